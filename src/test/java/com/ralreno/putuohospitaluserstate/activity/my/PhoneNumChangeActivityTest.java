/*
 * Robolectric tests for the two-step phone number change, run against the test server. stepOne
 * signs in and enters the first step from account management with the old number filled in.
 * getCode taps the code button, waits for the server's confirmation toast and returns the code the
 * server sent. next submits a code and opens the second step. The tests then check the new-number
 * login, the local checks on phone and code, and the server refusals for a wrong code and for a
 * number already taken.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.ShadowRegisteredReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J24 更换手机号：旧号验证码 → 新号验证码 → 用新号登录；手机号、验证码的检查和服务器的错误 */
@RunWith(AppTestRunner.class)
public class PhoneNumChangeActivityTest {

    /**
     * The toast is compared with equals, so this text must match the screen's message character
     * for character, or every getCode wait times out.
     */
    private static final String SENT = "获取成功，验证码将随后发送到您的手机上！请查收..";

    /** 从账户管理的手机号一栏进入第一步（旧号已填好） */
    private PhoneNumChangeActivity stepOne(String phone) throws Exception {
        signIn(phone, "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class).putExtra("mobile", phone);
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class, intent).setup().get();
        click(account, R.id.ll_phonenum);
        PhoneNumChangeActivity step = open(account, PhoneNumChangeActivity.class);
        assertEquals(phone, ((TextView) step.findViewById(R.id.phone_num_fast_login)).getText().toString());
        return step;
    }

    /** 点获取验证码，等服务器发出 */
    private static String getCode(Activity screen, String phone) {
        click(screen, R.id.get_verification_code);
        idleUntil(() -> SENT.equals(toast()), 5000);
        // Reads the most recent code that the test server recorded for this phone. That is why the
        // call waits for the toast first.
        return server().lastSmsCode(phone);
    }

    private static PhoneNumChangeNewActivity next(PhoneNumChangeActivity step, String code) {
        type(step, R.id.code_fast_login, code);
        click(step, R.id.text_phone_num_change_next);
        // The first step finishes itself after the server accepts the code, and only then is the
        // second step opened from it.
        idleUntil(step::isFinishing, 5000);
        return open(step, PhoneNumChangeNewActivity.class);
    }

    @Test
    public void changesPhoneThenLogsInWithTheNewOne() throws Exception {
        ShadowRegisteredReceiver.track();
        String old = newPhone(), fresh = newPhone();
        PhoneNumChangeActivity step = stepOne(old);
        PhoneNumChangeNewActivity stepTwo = next(step, getCode(step, old));

        type(stepTwo, R.id.phone_num_fast_login, fresh);
        type(stepTwo, R.id.code_fast_login, getCode(stepTwo, fresh));
        click(stepTwo, R.id.text_phone_num_change_over);
        idleUntil(stepTwo::isFinishing, 5000);
        assertEquals("更换完成！", toast());
        // The server now stores the new number under that user. The password is unchanged, so the
        // login below uses it with the new number.
        assertEquals(fresh, server().user(fresh).getString("mobile"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.function_login_phonenum_eid, fresh);
        type(login, R.id.function_login_pwd_edi, "abc12345");
        click(login, R.id.login);
        idleUntil(() -> "登录成功！".equals(toast()), 5000);
        open(login, MainActivity.class);
    }

    @Test
    public void phoneAndCodeChecksShowTheirMessages() throws Exception {
        String phone = newPhone();
        PhoneNumChangeActivity step = stepOne(phone);
        // The seven-digit number is rejected on the device, without a request. The toast can
        // therefore be asserted immediately, with no idle wait.
        type(step, R.id.phone_num_fast_login, "1380000");
        click(step, R.id.get_verification_code);
        assertEquals("请输入正确的手机号！", toast());
        // A well-formed six-digit code is still refused here, because the bad phone number is
        // checked before the code.
        type(step, R.id.code_fast_login, "123456");
        click(step, R.id.text_phone_num_change_next);
        assertEquals("请输入正确的手机号！", toast());

        type(step, R.id.phone_num_fast_login, phone);
        // With a valid phone number, a five-digit code fails the code check instead.
        type(step, R.id.code_fast_login, "12345");
        click(step, R.id.text_phone_num_change_next);
        assertEquals("请输入正确的验证码！", toast());

        getCode(step, phone);
        TextView button = step.findViewById(R.id.get_verification_code);
        // The button text switches to a countdown that ends in "s". While it runs, a second
        // request is refused locally.
        idleUntil(() -> button.getText().toString().endsWith("s"), 3000);
        click(step, R.id.get_verification_code);
        assertEquals("请勿频繁获取验证码！", toast());
    }

    @Test
    public void wrongCodeAndTakenNumberAreRefused() throws Exception {
        String phone = newPhone(), taken = newPhone();
        signIn(taken, "abc12345");
        PhoneNumChangeActivity step = stepOne(phone);
        String code = getCode(step, phone);
        // Picks a code that cannot match the one the server sent, whatever that code turns out to
        // be.
        type(step, R.id.code_fast_login, code.equals("000000") ? "111111" : "000000");
        click(step, R.id.text_phone_num_change_next);
        idleUntil(() -> "短信验证码错误，请重试".equals(toast()), 5000);

        // The first step stays open after the refusal, so the real code can be submitted to it
        // next.
        PhoneNumChangeNewActivity stepTwo = next(step, code);
        type(stepTwo, R.id.phone_num_fast_login, taken);
        type(stepTwo, R.id.code_fast_login, getCode(stepTwo, taken));
        click(stepTwo, R.id.text_phone_num_change_over);
        idleUntil(() -> "用户名已经被使用".equals(toast()), 5000);
        // The taken number is refused: the second step stays open, and the old user still has the
        // old number on the server.
        assertFalse(stepTwo.isFinishing());
        assertEquals(phone, server().user(phone).getString("mobile"));
    }
}
