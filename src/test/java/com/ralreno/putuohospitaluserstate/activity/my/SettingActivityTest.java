/*
 * Robolectric tests for the settings screen, run on the shared Steps helpers. The first test logs
 * out from settings and checks what changes in prefs, that the login screen is started, and that
 * settings and the main screen both close. A guest who then opens settings is asked to log in
 * first. The second test walks the face-login switch through its dialogs: the face collection
 * needed on first use, and the confirmation needed before turning it off.
 * ShadowRegisteredReceiver.track() runs before each test, ahead of any screen being built.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.Steps.dialog;
import static com.ralreno.putuohospitaluserstate.activity.Steps.next;
import static com.ralreno.putuohospitaluserstate.activity.Steps.open;
import static com.ralreno.putuohospitaluserstate.activity.Steps.prefs;
import static com.ralreno.putuohospitaluserstate.activity.Steps.started;
import static com.ralreno.putuohospitaluserstate.activity.Steps.text;
import static com.ralreno.putuohospitaluserstate.TestUtil.text;
import static com.ralreno.putuohospitaluserstate.activity.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.TestUtil;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.ShadowRegisteredReceiver;
import com.ralreno.putuohospitaluserstate.activity.login.CollectMessageActivity;
import com.ralreno.relyAndTool.widget.Facedialog;
import com.ralreno.relyAndTool.widget.Mydialog;

import ch.ielse.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J26 设置与退出：退出清会话、开登录页、关主页，之后要会话的入口先请登录；J5 设置里的刷脸开关与面部采集 */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        ShadowRegisteredReceiver.track();
    }

    /** 主页翻到“我的”，点设置 */
    private static MainActivity mine() {
        // Opens a new main screen and moves its ViewPager to page 2, which holds the user name and
        // the settings row.
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        return main;
    }

    @Test
    public void logOutClearsSessionOpensLoginClosesMainAndThenSettingsAskToLogIn() throws Exception {
        String phone = TestUtil.newPhone();
        TestUtil.signIn(phone, "abc12345");
        MainActivity main = mine();
        // Waits until the page shows a name instead of the guest label, so settings is opened with
        // a loaded session.
        idleUntil(() -> !text(main, R.id.text_user_name).equals("登录/注册"), 5000);
        click(main, R.id.ll_setting);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.cacel_this_function);
        // After logout, the "sid" pref reads "1".
        assertEquals("1", prefs().getString("sid", ""));
        started(LoginActivity.class);
        assertTrue(setting.isFinishing());
        idleUntil(main::isFinishing, 5000);

        MainActivity guest = mine();
        click(guest, R.id.ll_setting);
        // Without a session, the settings row shows a login prompt instead of opening settings.
        // Confirming it starts the login screen and closes the guest main screen.
        Mydialog ask = dialog(Mydialog.class);
        assertEquals("是否要登录账号！", text(ask, R.id.content));
        ask.findViewById(R.id.submit).performClick();
        started(LoginActivity.class);
        assertTrue(guest.isFinishing());
    }

    @Test
    public void faceSwitchCollectsFaceOnFirstUseAndAsksBeforeTurningOff() throws Exception {
        TestUtil.signIn(TestUtil.newPhone(), "abc12345");
        SettingActivity setting = open(SettingActivity.class);
        SwitchView face = setting.findViewById(R.id.swith_button);
        face.performClick();
        // Turning the switch on shows this toast first. Because the face has not been collected
        // yet, a collection dialog follows.
        toast("打开人脸识别功能");
        Facedialog collect = dialog(Facedialog.class);
        assertEquals("确认采集", text(collect, R.id.title));
        assertEquals("由于您初次使用人脸识别登录需要采集您的人脸信息！", text(collect, R.id.content));
        collect.findViewById(R.id.cancel).performClick();
        // Cancelling the collection dialog leaves the switch off.
        assertFalse(face.isOpened());

        face.performClick();
        dialog(Facedialog.class).findViewById(R.id.submit).performClick();
        // Confirming leads through the collection screen to the success screen. The switch is on
        // only after the success screen's finish button is clicked.
        CollectMessageActivity message = next(CollectMessageActivity.class);
        assertEquals("收集面部信息", text(message, R.id.toolbar_title_text));
        click(message, R.id.face_frame);
        CollectSucessedActivity done = next(CollectSucessedActivity.class);
        click(done, R.id.finished);
        assertTrue(done.isFinishing());
        assertTrue(face.isOpened());

        face.performClick();
        toast("关闭人脸识别功能");
        Facedialog off = dialog(Facedialog.class);
        assertEquals("您确定要关闭刷脸登录功能吗？！", text(off, R.id.content));
        off.findViewById(R.id.cancel).performClick();
        // Turning the switch off needs confirmation: cancelling keeps it on, and only submit turns
        // it off. The settings screen stays open either way.
        assertTrue(face.isOpened());
        face.performClick();
        dialog(Facedialog.class).findViewById(R.id.submit).performClick();
        assertFalse(face.isOpened());
        assertFalse(setting.isFinishing());
    }
}
