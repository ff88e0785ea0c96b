/*
 * Tests the update check that LoginActivity and MainActivity run when opened. update has the
 * server publish version 2 "2.0", opens the screen and waits for the AlertDialog with the release
 * notes. In finally it restores version 1, so screens opened afterwards see no newer version.
 * press clicks a dialog button and drains the main looper. The tests then read the "sid" and
 * "isFirst" preferences and the services and activities started on the application shadow.
 */
package com.ralreno.putuohospitaluserstate.activity;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.activity.Steps.dialog;
import static com.ralreno.putuohospitaluserstate.activity.Steps.loaded;
import static com.ralreno.putuohospitaluserstate.activity.Steps.open;
import static com.ralreno.putuohospitaluserstate.activity.Steps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.services.DownloadServiceNew;
import com.ralreno.relyAndTool.base.ApplcationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J2 版本检查：登录页、主页打开时问版本；服务器的更高时升级对话框，马上更新退出登录并下载安装包；不更高时不提示（关于页的检查见 AboutActivityTest） */
@RunWith(AppTestRunner.class)
public class VersionCheckTest {

    /**
     * Appended to IMAGE_BASE_UIL to form the download url expected in the service Intent.
     */
    private static final String APK = "download/app-release.apk";

    /** 服务器发布 2.0 时打开界面，等到升级对话框 */
    private static AlertDialog update(Class<? extends Activity> screen) {
        server().setAppVersion(2, "2.0");
        try {
            open(screen);
            AlertDialog d = dialog(AlertDialog.class);
            assertEquals("版本：2.0\n大小：1M\n修改Bug:无\n增加功能: 首个版本",
                    ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            return d;
        } finally {
            // Runs even when the message assertion fails, so a failed check cannot leave version 2
            // in place for later opens.
            server().setAppVersion(1, "1.0");
        }
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling the main looper lets work posted by the click handler finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionOnLoginOffersUpdateThatLogsOutAndDownloadsTheApk() {
        prefs().edit().putString("sid", "a-session").commit();
        AlertDialog d = update(LoginActivity.class);
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        // Updating sets the session to "1", the value these tests use to mean signed out. The
        // stored "a-session" is gone.
        assertEquals("1", prefs().getString("sid", ""));
        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadServiceNew.class.getName(), download.getComponent().getClassName());
        assertEquals(ApplcationLike.IMAGE_BASE_UIL + APK, download.getStringExtra("url"));

        // Clears earlier started activities, such as the login screen's own, so the wait below can
        // only be met by the service's install Intent.
        shadowOf(app).clearNextStartedActivities();
        // Runs the download service by hand with flags 0 and start id 1, as the system would after
        // startService.
        Robolectric.buildService(DownloadServiceNew.class, download).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk must have been written, non-empty, as update.apk in the app's external files
        // directory.
        assertTrue(new File(app.getExternalFilesDir(null), "update.apk").length() > 0);
    }

    @Test
    public void newerVersionOnMainCanWaitOrUpdate() {
        prefs().edit().putString("sid", "a-session").putString("isFirst", "0").commit();
        Application app = RuntimeEnvironment.getApplication();
        AlertDialog later = update(MainActivity.class);
        press(later, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(later.isShowing());
        // Choosing to wait starts no download and keeps the session.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        assertEquals("a-session", prefs().getString("sid", ""));

        // update opens a fresh MainActivity and sets version 2 again, because the first call
        // already restored version 1 when it returned.
        press(update(MainActivity.class), AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", prefs().getString("sid", ""));
        assertEquals("1", prefs().getString("isFirst", ""));
        assertEquals(ApplcationLike.IMAGE_BASE_UIL + APK, shadowOf(app).getNextStartedService().getStringExtra("url"));
    }

    @Test
    public void sameVersionShowsNoUpdateDialog() {
        open(LoginActivity.class);
        // loaded waits until the version request's loading dialog has closed, so an update dialog
        // would already be showing by then.
        loaded();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));
        // The default is also "1", so this passes whether "sid" is missing or set to "1". Either
        // way, no session was written.
        assertEquals("1", prefs().getString("sid", "1"));
    }
}
