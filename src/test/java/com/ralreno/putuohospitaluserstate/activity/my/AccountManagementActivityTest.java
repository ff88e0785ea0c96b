/*
 * Edits three account fields and checks that each new value appears on the account screen.
 * account() signs in and builds the screen with the extras it reads. edit() performs the open,
 * type, save and hand-back round trip that real name and ID card share. Gender uses its own
 * picker, so it is handled inline. Displayed texts are polled with idleUntil, because they change
 * only after the edit screen's result is handed back.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.TestUtil.handBack;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J23 账户管理：姓名、身份证、性别各自保存并在返回后显示 */
@RunWith(AppTestRunner.class)
public class AccountManagementActivityTest {

    private AccountManagementActivity account(String phone) throws Exception {
        signIn(phone, "abc12345");
        // The extras describe a fresh account: a display name built from the phone from index 7 on
        // (the last four digits of an 11-digit number), empty real name and ID card, and sex "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class)
                .putExtra("name", "用户" + phone.substring(7)).putExtra("realName", "").putExtra("sex", "1")
                .putExtra("mobile", phone).putExtra("pidCard", "");
        return Robolectric.buildActivity(AccountManagementActivity.class, intent).setup().get();
    }

    /**
     * Opens the editor from the given row, saves through the toolbar text, waits for the editor to
     * finish, then hands its result back to the account screen.
     */
    private void edit(AccountManagementActivity account, int row, String value) {
        click(account, row);
        ContentChangeActivity edit = open(account, ContentChangeActivity.class);
        type(edit, R.id.conent_change_eid, value);
        click(edit, R.id.right_text_toolbar);
        // Saving waits on the server, so the editor finishes only later; the limit is 5 seconds.
        idleUntil(edit::isFinishing, 5000);
        assertEquals("修改成功！", toast());
        handBack(account, edit);
    }

    @Test
    public void realNameIdCardAndGenderAreSavedAndShown() throws Exception {
        String phone = newPhone();
        AccountManagementActivity account = account(phone);
        TextView realName = account.findViewById(R.id.real_name_text);
        TextView idCard = account.findViewById(R.id.pid_text);
        TextView sex = account.findViewById(R.id.sex_text);
        // Sex "1" from the intent is shown as "男".
        assertEquals("男", sex.getText().toString());

        edit(account, R.id.ll_realname, "王小明");
        idleUntil(() -> realName.getText().toString().equals("王小明"), 5000);
        edit(account, R.id.ll_ID_card_num, "310101199001011234");
        idleUntil(() -> idCard.getText().toString().equals("310101199001011234"), 5000);

        click(account, R.id.ll_gender);
        GenderActivity gender = open(account, GenderActivity.class);
        // The picker opens with the current gender, male, selected.
        assertEquals(View.VISIBLE, gender.findViewById(R.id.selector_man).getVisibility());
        click(gender, R.id.ll_gender_woman);
        // Tapping the woman row moves the visible selector before anything is saved.
        assertEquals(View.VISIBLE, gender.findViewById(R.id.selector_woman).getVisibility());
        click(gender, R.id.right_text_toolbar);
        idleUntil(gender::isFinishing, 5000);
        assertEquals("修改成功！", toast());
        // handBack delivers the picker's result, which the account screen needs before it shows
        // "女".
        handBack(account, gender);
        idleUntil(() -> sex.getText().toString().equals("女"), 5000);
    }
}
