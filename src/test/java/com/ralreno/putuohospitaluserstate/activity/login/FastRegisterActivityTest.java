/*
 * Tests the registration screen. The first test follows the user agreement page, then a full
 * registration from LoginActivity, and checks that the login screen closes once registration
 * completes. Further tests cover the order of the local checks, repeated code requests with an
 * already registered number, and which screen the completion button closes. setUp calls
 * ShadowRegisteredReceiver.track first, so the broadcast that closes the login screens reaches the
 * right activity.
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
import static com.ralreno.putuohospitaluserstate.activity.Steps.started;
import static com.ralreno.putuohospitaluserstate.activity.Steps.text;
import static com.ralreno.putuohospitaluserstate.TestUtil.text;
import static com.ralreno.putuohospitaluserstate.activity.Steps.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static com.ralreno.putuohospitaluserstate.activity.login.FastLoginActivityTest.getCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.TestUtil;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.ShadowRegisteredReceiver;
import com.ralreno.putuohospitaluserstate.activity.Steps;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.util.PasswordUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J6 注册：用户协议、取验证码、两次密码、勾选协议，注册成功后进主页并关掉来时的登录页；检查的先后与提示；重复取验证码（只一个倒计时）、已注册的号码 */
@RunWith(AppTestRunner.class)
public class FastRegisterActivityTest {

    /**
     * The toast shown when a password fails the format check.
     */
    private static final String RULE = "请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！";

    @Before
    public void setUp() {
        ShadowRegisteredReceiver.track();
    }

    /**
     * Fills both password fields. Several checks compare them, so tests always set them together.
     */
    private static void passwords(FastRegisterActivity a, String first, String again) {
        type(a, R.id.input_password, first);
        type(a, R.id.input_password_again, again);
    }

    @Test
    public void registerFromLoginOpensMainClosesLoginAndTheNewUserCanLogIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        loaded();
        click(login, R.id.fast_register);
        FastRegisterActivity register = next(FastRegisterActivity.class);
        loaded();
        click(register, R.id.User_agreement);
        Intent agreement = started(WebActivity.class);
        // The agreement page url is the base url plus "h5/agreement.html". The "web" extra is
        // "userservice".
        assertEquals(ApplcationLike.IMAGE_BASE_UIL + "h5/agreement.html", agreement.getStringExtra("webUil"));
        assertEquals("userservice", agreement.getStringExtra("web"));
        WebActivity web = open(WebActivity.class, agreement);
        assertEquals("用户协议", text(web, R.id.toolbar_title_text));
        // WebActivity loads the url with IsFrom set to the "web" extra.
        assertEquals(ApplcationLike.IMAGE_BASE_UIL + "h5/agreement.html?IsFrom=userservice",
                shadowOf((WebView) web.findViewById(R.id.jsWebView)).getLastLoadedUrl());

        String phone = TestUtil.newPhone();
        getCode(register, R.id.input_phone_number, phone);
        type(register, R.id.input_verification_code, server().lastSmsCode(phone));
        passwords(register, "Abc12345", "Abc12345");
        click(register, R.id.checkbox_register);
        click(register, R.id.btn_register);
        Intent success = started(RegisterSuccessActivity.class);
        // "from" is "Login" because registration was opened from LoginActivity. The completion
        // button later uses this value.
        assertEquals("Login", success.getStringExtra("from"));
        assertTrue(register.isFinishing());
        JSONObject user = server().user(phone);
        assertEquals(user.getString("sid"), prefs().getString("sid", ""));
        assertEquals(user.getString("token"), prefs().getString("access_token", ""));
        assertEquals(user.getString("id"), prefs().getString("userId", ""));
        assertEquals(phone, prefs().getString("mobile", ""));
        // The password is saved encrypted under "pwd". Decrypting it must give back the exact
        // typed text.
        assertEquals("Abc12345", PasswordUtil.decrypt(prefs().getString("pwd", "")));

        click(open(RegisterSuccessActivity.class, success), R.id.complete_change_pwd);
        toast("恭喜，注册成功！");
        started(MainActivity.class);
        // The login screen closes only after completion, through the broadcast its receiver gets
        // once track has mapped it to that screen.
        TestUtil.idleUntil(login::isFinishing, 5000);
        // Server logins are case-sensitive. "Abc12345" succeeds with ret "0", while "abc12345" is
        // refused with "60005".
        assertEquals("0", TestUtil.post("loginForPatient", "loginName", phone, "password", "Abc12345").getString("ret"));
        assertEquals("60005", TestUtil.post("loginForPatient", "loginName", phone, "password", "abc12345").getString("ret"));
    }

    @Test
    public void checksRunInOrderWithTheirMessages() {
        FastRegisterActivity register = open(FastRegisterActivity.class);
        loaded();
        passwords(register, "abc12345", "abc12346");
        // Mismatched passwords are reported before anything else, even with an empty phone field.
        rejected(register, R.id.btn_register, "两次输入的密码不一致！");
        // "1bc12345" breaks the password rule, yet the agreement message comes first. The
        // agreement is therefore checked before the password format.
        passwords(register, "1bc12345", "1bc12345");
        rejected(register, R.id.btn_register, "请确保：用户服务协议被选中！");
        click(register, R.id.checkbox_register);
        type(register, R.id.input_phone_number, "12800000000");
        rejected(register, R.id.btn_register, "请输入正确的手机号！");
        rejected(register, R.id.get_verification_code, "请输入正确的手机号！");
        type(register, R.id.input_phone_number, TestUtil.newPhone());
        // A letter in the code, or seven digits, is refused. The code must be six digits.
        type(register, R.id.input_verification_code, "12a456");
        rejected(register, R.id.btn_register, "请输入正确的验证码！");
        type(register, R.id.input_verification_code, "1234567");
        rejected(register, R.id.btn_register, "请输入正确的验证码！");
        type(register, R.id.input_verification_code, "123456");
        // These break the rule in turn: a leading digit, 7 characters, 17 characters, an
        // underscore and a space.
        for (String bad : new String[]{"1bc12345", "abc1234", "abcdefgh123456789", "abc_12345", "abc 12345"}) {
            passwords(register, bad, bad);
            rejected(register, R.id.btn_register, RULE);
        }
        // The 8- and 16-character passwords starting with a letter pass every local check and
        // reach the server. The server refuses the code 123456 because no code was requested for
        // this number.
        for (String good : new String[]{"a1234567", "Abcdefgh12345678"}) {
            passwords(register, good, good);
            replied(register, R.id.btn_register, "短信验证码错误，请重试");
        }
        assertFalse(register.isFinishing());
    }

    @Test
    public void repeatedCodeRequestsAndAnAlreadyRegisteredNumberAreRefused() throws Exception {
        String phone = Steps.registered("abc12345");
        FastRegisterActivity register = open(FastRegisterActivity.class);
        loaded();
        // codeTappedTwice makes sure two quick requests run only one countdown.
        Steps.codeTappedTwice(register, R.id.input_phone_number, phone);
        rejected(register, R.id.get_verification_code, "请勿频繁获取验证码！");
        type(register, R.id.input_verification_code, server().lastSmsCode(phone));
        passwords(register, "abc54321", "abc54321");
        click(register, R.id.checkbox_register);
        // The server refuses an existing number, and the stored password stays "abc12345".
        replied(register, R.id.btn_register, "当前号码已经注册成功，请直接登录！");
        assertEquals("abc12345", server().user(phone).getString("password"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void completeClosesTheLoginScreenRegistrationCameFrom() {
        FastLoginActivity fast = open(FastLoginActivity.class);
        click(fast, R.id.fast_register);
        // Opened from FastLoginActivity, registration gets "fastLogin" as its "from" extra.
        assertEquals("fastLogin", started(FastRegisterActivity.class).getStringExtra("from"));
        Intent done = new Intent(RuntimeEnvironment.getApplication(), RegisterSuccessActivity.class);
        // A copy of done with "from" set to "fastLogin" makes completion close the quick login
        // screen.
        click(open(RegisterSuccessActivity.class, new Intent(done).putExtra("from", "fastLogin")), R.id.complete_change_pwd);
        started(MainActivity.class);
        TestUtil.idleUntil(fast::isFinishing, 5000);

        LoginActivity login = open(LoginActivity.class);
        // With no "from" extra, completing finishes only the success screen, and the login screen
        // stays open.
        RegisterSuccessActivity noFrom = open(RegisterSuccessActivity.class, done);
        click(noFrom, R.id.complete_change_pwd);
        started(MainActivity.class);
        assertTrue(noFrom.isFinishing());
        assertFalse(login.isFinishing());
    }
}
