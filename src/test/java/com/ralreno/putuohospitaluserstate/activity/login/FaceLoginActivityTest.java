/*
 * Tests the face-login screens. The first test goes from LoginActivity to the face screen, then to
 * the success screen, then to MainActivity, using next and started to take each launched Intent
 * and build the screen it names. The second test opens each failure screen on its own and checks
 * its title and buttons. back taps the title bar's return button and expects the screen to be
 * finishing.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.Steps.loaded;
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

import android.app.Activity;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.my.CollectFailActivity;
import com.ralreno.putuohospitaluserstate.activity.login.CollectMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J5 刷脸登录：点面部框即成功，确认登录进主页（仍是游客）；失败类界面能打开，按钮可用 */
@RunWith(AppTestRunner.class)
public class FaceLoginActivityTest {

    @Test
    public void faceLoginFromLoginScreenOpensMainWithoutSession() {
        LoginActivity login = open(LoginActivity.class);
        loaded();
        click(login, R.id.face_login);
        FaceLoginActivity face = next(FaceLoginActivity.class);
        assertEquals("刷脸登录", text(face, R.id.toolbar_title_text));
        // A tap on the face frame alone leads to the success screen, with no camera or server step
        // in the test.
        click(face, R.id.face_frame);
        FaceLoginSuccessedActivity success = next(FaceLoginSuccessedActivity.class);
        click(success, R.id.make_sure_login);
        started(MainActivity.class);
        // "sid" stays at the signed-out value "1", so face login stores no session.
        assertEquals("1", prefs().getString("sid", "1"));
        // The face screen is still open after the success chain. Its return button finishes only
        // that screen and leaves the login screen running.
        click(face, R.id.return_title);
        assertTrue(face.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void failureScreensOpenAndTheirButtonsWork() {
        // Opened directly with a plain Intent, not reached through a login flow.
        FaceLoginFailActivity faceFail = open(FaceLoginFailActivity.class);
        assertEquals("刷脸登录", text(faceFail, R.id.toolbar_title_text));
        click(faceFail, R.id.return_title);
        assertTrue(faceFail.isFinishing());

        ChangepasswordFailActivity pwdFail = open(ChangepasswordFailActivity.class);
        assertEquals("修改密码", text(pwdFail, R.id.toolbar_title_text));
        click(pwdFail, R.id.complete_change_pwd);
        // The button on the password failure screen leads to ForgotPasswordActivity.
        started(ForgotPasswordActivity.class);
        back(pwdFail);

        CollectFailActivity collectFail = open(CollectFailActivity.class);
        assertEquals("刷脸登录设置", text(collectFail, R.id.toolbar_title_text));
        click(collectFail, R.id.fail_reason);
        // toast waits until a toast with this text has been shown at any point, not only as the
        // latest one.
        toast("失败原因由服务器返回！");
        click(collectFail, R.id.finished);
        started(CollectMessageActivity.class);
        back(collectFail);
    }

    private static void back(Activity a) {
        click(a, R.id.return_title);
        assertTrue(a.isFinishing());
    }
}
