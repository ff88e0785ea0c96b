/*
 * Drives LoginActivity against the test server from TestUtil, covering several paths: what a
 * successful phone-and-password login leaves in shared preferences, which inputs and server
 * replies are refused, how a login requested by a web page returns its session to that page, and
 * the no-network prompt. Each test gets its screen from the login helpers, which open the
 * activity, wait for it to load and type both fields before any click. Server state, such as
 * registered users, locks and canned replies, is set and read through server(), so assertions
 * compare preferences with what the server issued.
 */
package com.ralreno.putuohospitaluserstate.activity;

import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.Steps.dialog;
import static com.ralreno.putuohospitaluserstate.activity.Steps.loaded;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.TestUtil;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.widget.ElsePlaceLogindialog;
import com.ralreno.relyAndTool.widget.Mydialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J3 账号密码登录：成功后存会话、进主页、关登录页，下次预填（密码加密保存）；手机号检查和服务器拒绝；网页要求的登录交回网页；无网络时仍可操作 */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the first activity that test opens.
        ShadowRegisteredReceiver.track();
    }

    /**
     * Opens the login screen with the given intent, waits through loaded(), then types phone and
     * password. Callers click login themselves so they can check toasts, dialogs and started
     * activities around the click.
     */
    private static LoginActivity login(Intent intent, String phone, String password) {
        LoginActivity login = open(LoginActivity.class, intent);
        loaded();
        type(login, R.id.function_login_phonenum_eid, phone);
        type(login, R.id.function_login_pwd_edi, password);
        return login;
    }

    /**
     * Uses a plain explicit intent with no IsFromWeb extra, so the ordinary login path is taken.
     */
    private static LoginActivity login(String phone, String password) {
        return login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), phone, password);
    }

    @Test
    public void loginStoresSessionOpensMainClosesLoginAndPrefillsNextTime() throws Exception {
        // registered() signs a user up with this password and returns the phone, so typing the
        // same pair should be accepted.
        String phone = Steps.registered("abc12345");
        LoginActivity login = login(phone, "abc12345");
        click(login, R.id.login);
        toast("登录成功！");
        started(MainActivity.class);
        // The login screen finishes after the main screen starts, so this polls for up to 5000 ms
        // instead of asserting at once.
        TestUtil.idleUntil(login::isFinishing, 5000);
        JSONObject user = server().user(phone);
        // Each stored value must equal the server's record for this user: sid as sid, token as
        // access_token, id as userId, and the phone as mobile.
        assertEquals(user.getString("sid"), prefs().getString("sid", ""));
        assertEquals(user.getString("token"), prefs().getString("access_token", ""));
        assertEquals(user.getString("id"), prefs().getString("userId", ""));
        assertEquals(phone, prefs().getString("mobile", ""));
        // The plaintext password must not appear anywhere in the preferences map, although the
        // next screen still prefills it.
        assertFalse(prefs().getAll().toString().contains("abc12345"));

        // A fresh login screen reads the saved phone and password back into both fields.
        LoginActivity again = open(LoginActivity.class);
        assertEquals(phone, text(again, R.id.function_login_phonenum_eid));
        assertEquals("abc12345", text(again, R.id.function_login_pwd_edi));

        // 在别处登录后确认重新登录：用保存的密码登录
        TestUtil.post("loginForPatient", "loginName", phone, "password", "abc12345");
        // The login posted above gives the server a new sid, so this request still carries the
        // stale stored one and is expected to raise ElsePlaceLogindialog. Pressing submit logs in
        // again with the saved password.
        ApiRequest.startRequest(Map.of("sid", prefs().getString("sid", "")), again, "My_fragment", 0, new Handler(Looper.getMainLooper()));
        dialog(ElsePlaceLogindialog.class).findViewById(R.id.submit).performClick();
        // Passes only once the re-login has stored the server's current sid.
        TestUtil.idleUntil(() -> server().user(phone).getString("sid").equals(prefs().getString("sid", "")), 5000);
    }

    @Test
    public void badPhoneUnknownPhoneWrongPasswordTooManyTriesAndLockedAreRefused() throws Exception {
        String phone = Steps.registered("abc12345");
        // A ten-digit number fails the phone check, producing the first refusal.
        LoginActivity login = login("1380000000", "abc12345");
        rejected(login, R.id.login, "请输入正确的手机号！");
        // A fresh number passes the format check but is not registered, so the server's reply is
        // shown.
        type(login, R.id.function_login_phonenum_eid, TestUtil.newPhone());
        replied(login, R.id.login, "用户未注册，请先去注册！谢谢");
        type(login, R.id.function_login_phonenum_eid, phone);
        // One extra digit makes the password wrong for a registered phone.
        type(login, R.id.function_login_pwd_edi, "abc123456");
        replied(login, R.id.login, "用户名或密码不正确，请重试");
        // With the wrong attempt above, these four posts make five wrong passwords in total. After
        // that, even the correct password gets the too-many-tries reply.
        for (int i = 0; i < 4; i++) {
            TestUtil.post("loginForPatient", "loginName", phone, "password", "wrong1234");
        }
        type(login, R.id.function_login_pwd_edi, "abc12345");
        replied(login, R.id.login, "账户异常，密码输入次数超出限制");
        // A second registered user is locked on the server to get the locked-account reply.
        String locked = Steps.registered("abc12345");
        server().lockUser(locked);
        type(login, R.id.function_login_phonenum_eid, locked);
        replied(login, R.id.login, "账户异常，账户状态被锁");
        // A non-zero ret makes the screen show the server's retMsg after a fixed prefix. The
        // latest dialog must not stay showing afterwards.
        server().replyNext("loginForPatient", "{\"ret\":\"-1\",\"retMsg\":\"系统繁忙\"}");
        replied(login, R.id.login, "服务器错误，错误信息为：系统繁忙");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A reply with ret 0 but no other fields still fails, with the connection-failed message.
        server().replyNext("loginForPatient", "{\"ret\":\"0\",\"retMsg\":\"ok\"}");
        replied(login, R.id.login, "服务器链接失败！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After every refusal the screen stays open and no sid was stored. The default "1" comes
        // back only when the key is absent.
        assertFalse(login.isFinishing());
        assertEquals("1", prefs().getString("sid", "1"));
    }

    @Test
    public void loginAskedForByWebPageIsHandedBackToThePage() throws Exception {
        String phone = Steps.registered("abc12345");
        // The web page is opened first so that LoginActivity is started from it and has a page to
        // hand the session back to.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("web", "userservice").putExtra("title", "用户协议")
                .putExtra("webUil", ApplcationLike.IMAGE_BASE_UIL + "h5/agreement.html");
        WebActivity web = open(WebActivity.class, page);
        LoginActivity login = login(new Intent(web, LoginActivity.class).putExtra("IsFromWeb", "IsFromWeb"), phone, "abc12345");
        // Cleared so the later null check proves that the login click itself started nothing.
        shadowOf(login).clearNextStartedActivities();
        click(login, R.id.login);
        toast("Login发送数据！");
        assertTrue(login.isFinishing());
        // Instead of opening the main screen, the login finishes and the page evaluates JavaScript
        // containing loginParam and the new sid.
        assertNull(shadowOf(login).getNextStartedActivity());
        String js = shadowOf((WebView) web.findViewById(R.id.jsWebView)).getLastEvaluatedJavascript();
        assertTrue(js.contains("loginParam"));
        assertTrue(js.contains(server().user(phone).getString("sid")));
    }

    @Test
    public void withoutNetworkOffersNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the screen is expected to show a Mydialog at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = open(LoginActivity.class);
        Mydialog offline = dialog(Mydialog.class);
        assertEquals("无网络链接，是否去设置网络！", text(offline, R.id.content));
        // In this dialog it is the cancel button that opens Wi-Fi settings.
        offline.findViewById(R.id.cancel).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(null).getAction());
        // The screen stays usable offline: the empty phone field still reaches the phone check.
        rejected(login, R.id.login, "请输入正确的手机号！");
    }
}
