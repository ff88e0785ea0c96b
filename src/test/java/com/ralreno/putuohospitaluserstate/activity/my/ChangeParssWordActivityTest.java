/*
 * Tests the change-password flow from the settings page: code entry, the new password entered
 * twice, then re-login with the new password after the success dialog. The helper toNewPassword
 * walks settings → code page → new-password page, and stores the code page in the field `change`
 * because its intent is later needed as the request. Results are handed back to the settings page
 * by the test itself. The second test also checks that leaving midway shows no dialog, checks each
 * validation message, and confirms the server password is still the old one after every refused
 * attempt.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.TestUtil.handBack;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J25 修改密码：设置 → 验证码 → 两次新密码（加密保存）→ 提示后用新密码重新登录；中途退出不提示；各项检查的提示 */
@RunWith(AppTestRunner.class)
public class ChangeParssWordActivityTest {

    /** 验证码一页（设置页为打开它的请求收结果，结果由设置新密码一页转交） */
    private ChangeParssWordActivity change;

    /**
     * Reads the same "userdata" preferences the app writes its sid into, so tests can compare the
     * session before and after re-login.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE);
    }

    /** 设置 → 修改密码 → 获取验证码 → 下一步，到设置新密码一页 */
    private ParssWordActivity toNewPassword(SettingActivity setting, String phone) {
        // Each call reassigns the `change` field, so after a second trip it refers to the newest
        // code page.
        click(setting, R.id.ll_change_password);
        change = open(setting, ChangeParssWordActivity.class);
        click(change, R.id.get_verification_code);
        // The SMS code only exists on the server after the "获取成功" toast, so typing it earlier
        // would read nothing.
        idleUntil(() -> toast().startsWith("获取成功"), 5000);
        // Reads the code the test server last sent to this phone, so the test needs no real SMS.
        type(change, R.id.code_fast_login, server().lastSmsCode(phone));
        click(change, R.id.text_phone_num_change_next);
        // The code page finishes itself when the code is accepted, and that finish is the signal
        // that the next page was started.
        idleUntil(change::isFinishing, 5000);
        return open(change, ParssWordActivity.class);
    }

    @Test
    public void changesPasswordAndLogsInAgainWithIt() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        // Default "" keeps the comparison at the end meaningful even if no sid was stored.
        String oldSid = prefs().getString("sid", "");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ParssWordActivity password = toNewPassword(setting, phone);
        type(password, R.id.input_pwd, "xyz98765");
        type(password, R.id.input_pwd_again, "xyz98765");
        click(password, R.id.text_phone_num_change_next);
        idleUntil(password::isFinishing, 5000);
        // Scans every stored preference value for the plain new password, so a password saved as
        // plain text would fail here.
        assertFalse(prefs().getAll().toString().contains("xyz98765"));
        // 验证码一页带 FORWARD_RESULT 打开本页，本页的结果交回设置页
        assertTrue((password.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The code page opened the new-password page with FORWARD_RESULT, so the password page's
        // result code reaches the settings page under the code page's request. Passing
        // `change.getIntent()` lets Robolectric match that original request.
        shadowOf(setting).receiveResult(change.getIntent(), shadowOf(password).getResultCode(), null);

        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("您的密码已修改成功", ((TextView) done.findViewById(R.id.content)).getText().toString());
        done.findViewById(R.id.submit).performClick();
        idleUntil(() -> "登录成功！".equals(toast()), 5000);
        // The dialog's confirm button signs in again and then opens the main screen from the
        // settings page.
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // After re-login with the new password, a different sid is stored.
        assertNotEquals(oldSid, prefs().getString("sid", "1"));
    }

    @Test
    public void codeAndPasswordChecksShowTheirMessages() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.ll_change_password);
        ChangeParssWordActivity first = open(setting, ChangeParssWordActivity.class);
        // Leaves through the title's back button before entering any code.
        click(first, R.id.return_title);
        // Hands the closed page's result back to the settings page; a null latest dialog shows
        // that leaving midway prompts nothing.
        handBack(setting, first);
        assertNull(ShadowDialog.getLatestDialog());
        click(setting, R.id.ll_change_password);
        first = open(setting, ChangeParssWordActivity.class);
        // Five digits fail the six-digit length check.
        type(first, R.id.code_fast_login, "12345");
        click(first, R.id.text_phone_num_change_next);
        // Asserted right after the click without idling, so this message has to be shown during
        // the click.
        assertEquals("请输入正确的六位数验证码", toast());
        // Six digits pass the length check, but they do not match the code the server sent, so a
        // different message follows.
        type(first, R.id.code_fast_login, "123456");
        click(first, R.id.text_phone_num_change_next);
        assertEquals("请输入正确验证码", toast());

        // Starts a fresh trip through settings, which also replaces `change` with the new code
        // page.
        ParssWordActivity password = toNewPassword(setting, phone);
        type(password, R.id.input_pwd, "xyz98765");
        // The two entries differ only in the last digit, so only the match check can refuse them.
        type(password, R.id.input_pwd_again, "xyz98766");
        click(password, R.id.text_phone_num_change_next);
        assertEquals("请确保两次输入的密码一致！", toast());
        // Both entries match now, but the first character is a digit, so the first-letter rule
        // refuses them.
        type(password, R.id.input_pwd, "98765xyz");
        type(password, R.id.input_pwd_again, "98765xyz");
        click(password, R.id.text_phone_num_change_next);
        assertEquals("请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！", toast());
        // Neither refused attempt reached the server: the stored password is still the one used at
        // sign-in.
        assertEquals("abc12345", server().user(phone).getString("password"));
    }
}
