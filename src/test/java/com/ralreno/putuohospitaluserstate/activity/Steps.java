/*
 * Shared steps for the login, register and settings screen tests. open runs an activity through
 * its whole setup lifecycle. started waits on the application's queue of started activities and
 * takes the matching Intent out of it; next chains started and open. toast, loaded and dialog poll
 * Robolectric's toast and dialog shadows through idleUntil with a 5000 limit. registered and prefs
 * work on the "userdata" SharedPreferences.
 */
package com.ralreno.putuohospitaluserstate.activity;

import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.TestUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 登录、注册、设置类界面测试的共用步骤：像用户一样填写、点击，等提示、对话框和打开的界面 */
public final class Steps {

    private Steps() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen to resumed and visible, so its views exist and its first requests
        // have been sent when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** 打开刚启动的那个界面 */
    public static <T extends Activity> T next(Class<T> screen) {
        // started removes the Intent from the queue, so it cannot be found again by a later wait.
        return open(screen, started(screen));
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** 服务器上注册一个新号码（不留会话），返回号码 */
    public static String registered(String password) throws Exception {
        String phone = TestUtil.newPhone();
        TestUtil.signIn(phone, password);
        // Clearing "userdata" drops the session the sign-in stored. The account then exists on the
        // server while the app starts signed out.
        prefs().edit().clear().commit();
        return phone;
    }

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The name "userdata" must match the file the app writes its
        // session to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", 0);
    }

    /** 等到出过这条提示 */
    public static void toast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text), 5000);
    }

    /** 只做了本地检查：最后的提示就是这一条 */
    public static void rejected(Activity a, int button, String text) {
        click(a, button);
        // Reads only the latest toast and does not wait. This fits checks whose toast is shown
        // during the click itself.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** 点按钮后等到服务器回复的这条提示 */
    public static void replied(Activity a, int button, String text) {
        // Resetting first stops a toast with the same text from an earlier step from ending the
        // wait at once.
        ShadowToast.reset();
        click(a, button);
        toast(text);
    }

    /** 取验证码的回复到了、倒计时第一跳前再点一次：3 秒后倒计时只走了约 3 跳（不是两个计时器一起走） */
    public static void codeTappedTwice(Activity a, int phoneField, String phone) throws InterruptedException {
        TestUtil.type(a, phoneField, phone);
        long start = System.currentTimeMillis();
        // Both taps get the success reply. The second lands before the countdown's first tick,
        // which is the case that could start a second timer.
        for (int i = 0; i < 2; i++) {
            replied(a, R.id.get_verification_code, "获取成功，验证码将随后发送到您的手机上！请查收..");
        }
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // The button shows the remaining seconds from 300, such as "297s", so 300 minus that
        // number is the ticks so far. After about 3.1 s, one timer gives 3 ticks and 3000 ≤ 3100
        // passes. Two timers would give about 6 ticks, and 6000 would exceed the elapsed time.
        int ticks = 300 - Integer.parseInt(TestUtil.text(a, R.id.get_verification_code).replace("s", ""));
        assertTrue(ticks + " ticks", ticks * 1000L <= System.currentTimeMillis() - start);
    }

    /** 等到启动了该界面（null：任一个），取出它的 Intent */
    public static Intent started(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(() -> {
            // peek leaves the Intent queued, and only the matching one is then taken by
            // getNextStartedActivity. Only the head of the queue is examined, so an unrelated
            // Intent ahead of the wanted one keeps the wait going until the limit.
            Intent i = shadowOf(app).peekNextStartedActivity();
            // With a null screen, any started Intent matches, even one without a component.
            return i != null && (screen == null
                    || i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
        }, 5000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** 等到加载框（请求）结束 */
    public static void loaded() {
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog must be a LoadingDialog that has been dismissed. If another dialog
            // opened after it, the wait does not end.
            return d instanceof LoadingDialog && !d.isShowing();
        }, 5000);
    }

    /** 等到显示着的最新对话框是该类，返回它 */
    public static <T extends Dialog> T dialog(Class<T> type) {
        // The type and showing checks both read the latest dialog, so a dialog opened later
        // replaces the one being waited for.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
