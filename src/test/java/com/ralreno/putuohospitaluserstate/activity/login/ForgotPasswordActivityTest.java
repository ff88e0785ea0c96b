/*
 * Drives the forgot-password screen against the test server fixture. One test reaches the screen
 * from the login page, resets the password with the SMS code the fixture recorded, and then checks
 * both the old and the new password with direct loginForPatient posts. The other test opens the
 * screen directly and walks through its checks in order. Each rejected step leaves the fields
 * filled so the next check gets past the earlier ones. Accounts are made per test with
 * Steps.registered, so no test depends on another's user.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.Steps.loaded;
import static com.ralreno.putuohospitaluserstate.activity.Steps.next;
import static com.ralreno.putuohospitaluserstate.activity.Steps.open;
import static com.ralreno.putuohospitaluserstate.activity.Steps.prefs;
import static com.ralreno.putuohospitaluserstate.activity.Steps.rejected;
import static com.ralreno.putuohospitaluserstate.activity.Steps.replied;
import static com.ralreno.putuohospitaluserstate.activity.Steps.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static com.ralreno.putuohospitaluserstate.activity.login.FastLoginActivityTest.getCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.TestUtil;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J7 忘记密码：验证码（倒计时第一跳前再取一次也只一个倒计时）加两次新密码，之后旧密码登录不了、新密码能登录（输错过多被锁的也解开）；检查与提示；未注册的号码、错的验证码 */
@RunWith(AppTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Fills both password fields; giving two different values reaches the mismatch check.
     */
    private static void passwords(ForgotPasswordActivity a, String first, String again) {
        type(a, R.id.input_password, first);
        type(a, R.id.input_password_again, again);
    }

    @Test
    public void resetWithSmsCodeReplacesThePassword() throws Exception {
        String phone = Steps.registered("abc12345");
        // Five wrong logins before the reset, so the final successful login also covers an account
        // that had too many failures.
        for (int i = 0; i < 5; i++) {
            TestUtil.post("loginForPatient", "loginName", phone, "password", "wrong1234");
        }
        LoginActivity login = open(LoginActivity.class);
        loaded();
        click(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        Steps.codeTappedTwice(forgot, R.id.input_phone_number, phone);
        // A further tap while the countdown still runs must be refused with the too-frequent
        // message.
        rejected(forgot, R.id.get_verification_code, "请勿频繁获取验证码！");
        // The code comes from what the server fixture last sent to this phone, so the test never
        // depends on how codes are generated.
        type(forgot, R.id.input_verification_code, server().lastSmsCode(phone));
        passwords(forgot, "xyz98765", "xyz98765");
        click(forgot, R.id.btn_true);
        toast("修改密码成功！");
        ChangepasswordSuccessActivity done = next(ChangepasswordSuccessActivity.class);
        assertTrue(forgot.isFinishing());
        // After the reset, the sid the app stored must match the one the server holds for this
        // user.
        assertEquals(server().user(phone).getString("sid"), prefs().getString("sid", ""));
        click(done, R.id.complete_change_pwd);
        assertTrue(done.isFinishing());
        // The old password must now get ret 60005. The new one gets "0", even after the five
        // failures above.
        assertEquals("60005", TestUtil.post("loginForPatient", "loginName", phone, "password", "abc12345").getString("ret"));
        assertEquals("0", TestUtil.post("loginForPatient", "loginName", phone, "password", "xyz98765").getString("ret"));
    }

    @Test
    public void checksWrongCodeAndUnregisteredNumber() throws Exception {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        // The mismatch check fires first, even though the phone field is still empty.
        passwords(forgot, "abc12345", "abc1234");
        rejected(forgot, R.id.btn_true, "两次输入的密码不一致！");
        passwords(forgot, "1bc12345", "1bc12345");
        // Ten digits, one short of an 11-digit mobile number, so both submit and get-code refuse
        // it.
        type(forgot, R.id.input_phone_number, "1390000000");
        rejected(forgot, R.id.btn_true, "请输入正确的手机号！");
        rejected(forgot, R.id.get_verification_code, "请输入正确的手机号！");
        String phone = Steps.registered("abc12345");
        type(forgot, R.id.input_phone_number, phone);
        // A five-digit code fails the code check; six digits passes it and exposes the password
        // rule next.
        type(forgot, R.id.input_verification_code, "12345");
        rejected(forgot, R.id.btn_true, "请输入正确的验证码！");
        type(forgot, R.id.input_verification_code, "123456");
        // "1bc12345" starts with a digit, so the first-character-letter rule fails.
        rejected(forgot, R.id.btn_true, "请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！");
        passwords(forgot, "abc54321", "abc54321");
        // All local checks now pass, so the made-up code "123456" reaches the server and its error
        // text is shown.
        replied(forgot, R.id.btn_true, "短信验证码错误，请重试");

        String stranger = TestUtil.newPhone();
        getCode(forgot, R.id.input_phone_number, stranger);
        type(forgot, R.id.input_verification_code, server().lastSmsCode(stranger));
        // Clears earlier toasts so the count below covers only this submit.
        ShadowToast.reset();
        click(forgot, R.id.btn_true);
        loaded();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(forgot.isFinishing());
        // The registered user's password is still the original after every attempt in this test.
        assertEquals("abc12345", server().user(phone).getString("password"));
    }
}
