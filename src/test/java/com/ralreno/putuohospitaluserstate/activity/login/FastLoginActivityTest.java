/*
 * Tests login with a phone number and SMS code. getCode types a number, requests a code and waits
 * for the countdown to start. The tests then read the code the test server issued through
 * lastSmsCode. They check the session written to preferences, the local checks with their toasts,
 * and the offer to register for an unknown number. setUp calls ShadowRegisteredReceiver.track
 * before any screen is built, so receivers registered by screens get their own activity as
 * context.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.Steps.dialog;
import static com.ralreno.putuohospitaluserstate.activity.Steps.loaded;
import static com.ralreno.putuohospitaluserstate.activity.Steps.next;
import static com.ralreno.putuohospitaluserstate.activity.Steps.open;
import static com.ralreno.putuohospitaluserstate.activity.Steps.prefs;
import static com.ralreno.putuohospitaluserstate.activity.Steps.rejected;
import static com.ralreno.putuohospitaluserstate.activity.Steps.replied;
import static com.ralreno.putuohospitaluserstate.activity.Steps.started;
import static com.ralreno.putuohospitaluserstate.activity.Steps.text;
import static com.ralreno.putuohospitaluserstate.TestUtil.text;
import static com.ralreno.putuohospitaluserstate.activity.Steps.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.TestUtil;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.ShadowRegisteredReceiver;
import com.ralreno.putuohospitaluserstate.activity.Steps;
import com.ralreno.relyAndTool.widget.Mydialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J4 手机号加短信验证码登录：取验证码并倒计时，验证码登录进主页；未注册的号码转去注册（预填）；各项检查 */
@RunWith(AppTestRunner.class)
public class FastLoginActivityTest {

    @Before
    public void setUp() {
        ShadowRegisteredReceiver.track();
    }

    /** 填号码、取验证码，等倒计时走起来 */
    static void getCode(Activity a, int phoneField, String phone) {
        // getCode also serves FastRegisterActivityTest, so it only uses the shared id
        // get_verification_code for the button.
        type(a, phoneField, phone);
        click(a, R.id.get_verification_code);
        toast("获取成功，验证码将随后发送到您的手机上！请查收..");
        // Waits for the button text to turn into a count such as "299s", which shows the countdown
        // has started after the success toast.
        idleUntil(() -> text(a, R.id.get_verification_code).matches("\\d+s"), 3000);
    }

    @Test
    public void smsCodeLogsInAndOpensMain() throws Exception {
        // registered leaves an account with this password on the server and no session in the app.
        String phone = Steps.registered("abc12345");
        LoginActivity login = open(LoginActivity.class);
        loaded();
        click(login, R.id.fast_login);
        // The login screen finishes itself when it opens the quick login screen.
        assertTrue(login.isFinishing());
        FastLoginActivity fast = next(FastLoginActivity.class);
        getCode(fast, R.id.phone_num_fast_login, phone);
        // A second request while the countdown runs is refused on the device, with no server call.
        rejected(fast, R.id.get_verification_code, "请勿频繁获取验证码！");
        type(fast, R.id.code_fast_login, server().lastSmsCode(phone));
        click(fast, R.id.login);
        toast("登录成功！");
        started(MainActivity.class);
        assertTrue(fast.isFinishing());
        JSONObject user = server().user(phone);
        // Every session field in preferences must mirror the server's record for this user,
        // including the token saved as "access_token".
        assertEquals(user.getString("sid"), prefs().getString("sid", ""));
        assertEquals(user.getString("token"), prefs().getString("access_token", ""));
        assertEquals(user.getString("id"), prefs().getString("userId", ""));
        assertEquals(user.getString("name"), prefs().getString("name", ""));
        assertEquals(phone, prefs().getString("mobile", ""));
    }

    @Test
    public void phoneAndCodeAreCheckedAndAWrongCodeIsRefused() throws Exception {
        FastLoginActivity fast = open(FastLoginActivity.class);
        // This number fails the local phone check on both buttons.
        type(fast, R.id.phone_num_fast_login, "2380000000");
        rejected(fast, R.id.get_verification_code, "请输入正确的手机号！");
        rejected(fast, R.id.login, "请输入正确的手机号！");
        String phone = Steps.registered("abc12345");
        type(fast, R.id.phone_num_fast_login, phone);
        // A five-digit code is refused locally before any request is sent.
        type(fast, R.id.code_fast_login, "12345");
        rejected(fast, R.id.login, "请输入正确的验证码！");
        getCode(fast, R.id.phone_num_fast_login, phone);
        String code = server().lastSmsCode(phone);
        // Picks a six-digit code that cannot equal the issued one. If the server issued 000000,
        // 000001 is typed instead.
        type(fast, R.id.code_fast_login, code.equals("000000") ? "000001" : "000000");
        replied(fast, R.id.login, "短信验证码错误，请重试");
        // A refused login leaves "sid" at the signed-out value "1".
        assertEquals("1", prefs().getString("sid", "1"));
    }

    @Test
    public void unregisteredPhoneIsOfferedRegistrationPrefilled() {
        String phone = TestUtil.newPhone();
        FastLoginActivity fast = open(FastLoginActivity.class);
        getCode(fast, R.id.phone_num_fast_login, phone);
        String code = server().lastSmsCode(phone);
        type(fast, R.id.code_fast_login, code);
        click(fast, R.id.login);
        // A valid code for a number with no account brings up a Mydialog offering registration
        // instead of signing in.
        Mydialog offer = dialog(Mydialog.class);
        assertEquals("首次登录用户请先注册，之后才可以使用手机号快速登录功能", text(offer, R.id.content));
        // The button with id cancel is the one that leads to registration.
        offer.findViewById(R.id.cancel).performClick();
        Intent intent = started(FastRegisterActivity.class);
        // timeNum is the countdown's remaining seconds out of 300. Strictly between 290 and 300
        // means a few seconds have passed and the count was not restarted.
        int timeNum = Integer.parseInt(intent.getStringExtra("timeNum"));
        assertTrue(timeNum > 290 && timeNum < 300);
        FastRegisterActivity register = open(FastRegisterActivity.class, intent);
        assertEquals(phone, text(register, R.id.input_phone_number));
        assertEquals(code, text(register, R.id.input_verification_code));
        // The register screen continues the countdown from timeNum, so its next tick shows timeNum
        // - 1. For example, 297 becomes "296s".
        idleUntil(() -> text(register, R.id.get_verification_code).equals((timeNum - 1) + "s"), 3000);
        loaded();
        type(register, R.id.input_password, "abc12345");
        type(register, R.id.input_password_again, "abc12345");
        click(register, R.id.checkbox_register);
        click(register, R.id.btn_register);
        started(RegisterSuccessActivity.class);
        // The server stores the password exactly as it was typed on the register screen.
        assertEquals("abc12345", server().user(phone).getString("password"));
    }
}
