/*
 * Checks the About screen against the server fixture: the version label, the reply to an update
 * check, the share intent, and the upgrade dialog shown when the server advertises a newer build.
 * The second test changes the app version held by the shared server fixture, so it restores it in
 * a finally block. Otherwise a timeout would leave later tests seeing an update. Async replies are
 * awaited with idleUntil and a 5-second limit.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.myTab;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.apshare.ShareEntryActivity;
import com.ralreno.putuohospitaluserstate.services.DownloadServiceNew;
import com.ralreno.relyAndTool.base.ApplcationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J28 关于：版本名、检查更新（最新 / 有新版时提示并下载）、分享；支付宝分享回调页能打开 */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionChecksForUpdateAndShares() throws Exception {
        signIn(newPhone(), "abc12345");
        MainActivity main = myTab();
        click(main, R.id.ll_about);
        AboutActivity about = open(main, AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.show_version)).getText().toString());
        click(about, R.id.version_about);
        // With the server at version 1.0, the check ends in the already-latest toast.
        idleUntil(() -> "目前版本已是最新！".equals(toast()), 5000);

        click(about, R.id.right_text_toolbar);
        // Share opens a chooser; the real ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("下载", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("示例诊所用户端\nhttp://www.vendor.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share callback screen only has to survive a full lifecycle setup without finishing.
        assertFalse(Robolectric.buildActivity(ShareEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateThatLogsOutAndDownloads() throws Exception {
        signIn(newPhone(), "abc12345");
        // Built directly instead of through the My tab; signIn alone provides the session.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Code 2 and name "1.1" are newer than the "1.0" shown above, which should make the check
        // raise the upgrade dialog.
        server().setAppVersion(2, "1.1");
        try {
            click(about, R.id.version_about);
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        } finally {
            // Runs even if the wait fails, because the server fixture outlives this test.
            server().setAppVersion(1, "1.0");
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The support-library AlertDialog keeps its title in appcompat's alertTitle view, not in
        // android's own title view.
        assertEquals("升级提示", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("版本：1.1\n大小：1M\n修改Bug:无\n增加功能: 首个版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before the preferences and services are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the update is checked by the stored sid reading "1" afterwards.
        assertEquals("1", about.getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("sid", ""));
        Intent download = shadowOf(about).getNextStartedService();
        assertEquals(DownloadServiceNew.class.getName(), download.getComponent().getClassName());
        // The download URL is the image base URL plus the apk path, passed in the "url" extra.
        assertEquals(ApplcationLike.IMAGE_BASE_UIL + "download/app-release.apk", download.getStringExtra("url"));
    }
}
