/*
 * Tests the medical-card pages: the list starts empty, a card added through the form shows in the
 * list, and a long press deletes it. The second test steps through the form's checks in their
 * order: empty name, no sex, bad phone, bad ID, non-digit card number. It ends on the server
 * refusing a card already added. A reply missing its list is fed straight to the list adapter's
 * handler to check it keeps the current rows.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.post;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.myTab;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.TestUtil.handBack;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.row;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** J20 就诊卡：列表、添加（各项检查）、长按删除 */
@RunWith(AppTestRunner.class)
public class MyMedicalCardActivityTest {

    @Test
    public void addsACardAndDeletesItByLongPress() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        MainActivity main = myTab();
        click(main, R.id.ll_my_medical_card);
        MyMedicalCardActivity cards = open(main, MyMedicalCardActivity.class);
        ListView list = cards.findViewById(R.id.my_medical_card_listview);
        idleUntil(() -> list.getAdapter() != null, 5000);
        // A fresh account has no cards.
        assertEquals(0, list.getAdapter().getCount());

        click(cards, R.id.right_Image_toolbar);
        AddCardActivity add = open(cards, AddCardActivity.class);
        type(add, R.id.eid_name, "李华");
        click(add, R.id.check_woman);
        type(add, R.id.eid_phone_num, phone);
        type(add, R.id.eid_id_num, "31010119900101123X");
        click(add, R.id.ll_card_type);
        // The card-type dialog's second choice is the self-paid card shown on the row later.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_second_choice).performClick();
        type(add, R.id.eid_card_num, "80012345");
        click(add, R.id.text_my_card_save);
        idleUntil(add::isFinishing, 5000);
        assertEquals("添加成功！", toast());
        // Returns the add page's result to the list page so it reloads.
        handBack(cards, add);
        idleUntil(() -> list.getAdapter().getCount() == 1, 5000);
        View card = row(list, 0);
        // Row texts in display order: card type, name, then labelled card number, ID number and
        // phone.
        assertEquals(Arrays.asList("自费卡", "李华", "卡号", "80012345", "身份证号", "31010119900101123X", "手机号", phone), texts(card));
        // Choosing the female option shows the female marker on the row.
        assertEquals(View.VISIBLE, card.findViewById(R.id.woman).getVisibility());
        // 重新加载的回复缺 list：卡片不清空
        Handler reload = ReflectionHelpers.getField(list.getAdapter(), "listHandler");
        // Sends the handler a message with what 0 and an empty JSON object directly, as if the
        // reload reply had come back without a list.
        reload.handleMessage(Message.obtain(reload, 0, "{}"));
        assertEquals(1, list.getAdapter().getCount());

        card.performLongClick();
        // The long-press dialog's first choice deletes the card on the server, and the list
        // reloads to zero.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_first_choice).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 0, 5000);
    }

    @Test
    public void eachFieldCheckShowsItsMessageAndTheServerRefusalIsShown() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        String sid = RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("sid", "");
        // Adds a card with this number ahead of time through the server, so the form's final save
        // hits the duplicate refusal.
        post("addMedicalCard", "sid", sid, "name", "李华", "sex", "2", "mobile", phone, "idCard", "310101900101123",
                "type", "1", "medicalCardNo", "80012345");
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        click(add, R.id.text_hou_get_card_num);
        // The help link under the card number only shows a placeholder toast.
        assertEquals("请给我一个网页去显示！", toast());

        // Each save below fails the first check not yet satisfied, so the fields are filled one at
        // a time in check order.
        click(add, R.id.text_my_card_save);
        assertEquals("姓名不得为空", toast());
        type(add, R.id.eid_name, "李华");
        click(add, R.id.text_my_card_save);
        assertEquals("请您选择性别", toast());
        click(add, R.id.check_man);
        // Six digits are too short for a phone number.
        type(add, R.id.eid_phone_num, "138001");
        click(add, R.id.text_my_card_save);
        assertEquals("请输入正确的手机号", toast());
        type(add, R.id.eid_phone_num, phone);
        // Eighteen characters, but month 13 makes it an invalid ID.
        type(add, R.id.eid_id_num, "310101199013011234");
        click(add, R.id.text_my_card_save);
        assertEquals("身份证号码错误", toast());
        // A 15-digit ID passes, so the still-empty card number is checked next and gets the
        // digits-only message.
        type(add, R.id.eid_id_num, "310101900101123");
        click(add, R.id.text_my_card_save);
        assertEquals("就诊卡号应全部为数字！", toast());
        // A letter in the card number gives the same message as an empty one.
        type(add, R.id.eid_card_num, "8001a");
        click(add, R.id.text_my_card_save);
        assertEquals("就诊卡号应全部为数字！", toast());
        type(add, R.id.eid_card_num, "80012345");
        click(add, R.id.text_my_card_save);
        // Every local check passes, and the server refuses the duplicate card; the page stays
        // open.
        idleUntil(() -> "错误：该就诊卡已添加".equals(toast()), 5000);
        assertFalse(add.isFinishing());
    }
}
