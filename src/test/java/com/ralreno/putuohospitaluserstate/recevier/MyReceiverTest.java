/*
 * Tests push handling end to end under Robolectric: each case broadcasts a JPush-style intent to
 * this app, idles the main looper so the receiver runs, then checks what followed. A registration
 * intent must set the static ApplcationLike.registrationId, which the fake server must later list
 * for the signed-in user once MainActivity resumes. Notification intents carry a nested JSON
 * payload. A received one must raise a dialog on the foreground activity, and an opened one must
 * start the target page directly. Started activities are read one at a time from the application
 * shadow's queue, so the order of the checks matters.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingForPayOverMapActivity;
import com.ralreno.putuohospitaluserstate.activity.my.OderDetailMapActivity;
import com.ralreno.putuohospitaluserstate.activity.my.PaySuccessedActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/** J30 推送：极光的注册 id 保存并上传；抢单、到岗通知在当前界面弹框并打开地图或预约；点开通知直接打开 */
@RunWith(AppTestRunner.class)
public class MyReceiverTest {

    /**
     * Robolectric's application; broadcasts are sent through it and its shadow records every
     * activity started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** 像极光 SDK 那样向本应用发广播 */
    private void jpush(Intent intent) {
        // The package category and the explicit package limit delivery to this app's receivers
        // whose filter lists that category.
        app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        // Delivery is queued on the main looper, so idling runs the receiver and whatever it posts
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void notice(String action, String msgType) {
        // The EXTRA_EXTRA value is JSON whose "extra" field is itself a JSON string; its msgType,
        // id A9, worker name and coordinates 31.25/121.4 feed the assertions below.
        jpush(new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"extra\":\"{\\\"msgType\\\":\\\"" + msgType + "\\\",\\\"id\\\":\\\"A9\\\",\\\"careWorkerName\\\":\\\"张三\\\","
                        + "\\\"latitude\\\":\\\"31.25\\\",\\\"longitude\\\":\\\"121.4\\\"}\"}"));
    }

    private Intent started() {
        // Pops the next recorded start, or gives null when none is left; each call consumes one
        // intent.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String title(Dialog dialog) {
        // Fails with an exception when the dialog layout has no TextView under R.id.title.
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void registrationIdIsKeptAndUploadedWhenMainResumes() throws Exception {
        String phone = newPhone(), id = "reg" + phone;
        signIn(phone, "abc12345");
        try {
            // Sent before MainActivity starts, so the id is already saved when main resumes.
            jpush(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, id));
            assertEquals(id, ApplcationLike.registrationId);
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits, up to the 5000 limit, until the fake server's user record lists the id in
            // regIds; the upload does not finish synchronously.
            idleUntil(() -> server().user(phone).getJSONArray("regIds").contains(id), 5000);
        } finally {
            // The field is static and shared by every test in the run, so it is cleared even when
            // an assertion fails.
            ApplcationLike.registrationId = "";
        }
    }

    @Test
    public void grabAndArrivedNoticesAskOnTheCurrentScreenThenOpenTheirPages() {
        // A foreground activity other than main; the dialog must attach to it.
        PaySuccessedActivity current = Robolectric.buildActivity(PaySuccessedActivity.class).setup().get();
        notice(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "GrabResultForUser");
        Dialog grab = ShadowDialog.getLatestDialog();
        // The dialog's context wraps this activity, which shows it was raised on the current
        // screen rather than on the application.
        assertSame(current, ((ContextWrapper) grab.getContext()).getBaseContext());
        assertEquals("恭喜您，你的预约已经成功，被张三护理员抢单。", title(grab));
        grab.findViewById(R.id.submit).performClick();
        Intent map = started();
        assertEquals(FindNursingForPayOverMapActivity.class.getName(), map.getComponent().getClassName());
        // Joining four extras checks them at once: id A9, latitude 31.25 and longitude 121.4 from
        // the payload, and whichActivity orderDetail.
        assertEquals("A9 31.25 121.4 orderDetail", map.getStringExtra("id") + " " + map.getStringExtra("mCurrentLat") + " "
                + map.getStringExtra("mCurrentLon") + " " + map.getStringExtra("whichActivity"));

        notice(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "ArrivedResultForUser");
        Dialog arrived = ShadowDialog.getLatestDialog();
        assertEquals("您预约的护理人员已到岗（或距离您100米以内）马上回为您开始服务。", title(arrived));
        arrived.findViewById(R.id.cancel).performClick();
        assertFalse(arrived.isShowing());
        // Null means cancel started nothing; the map start above was already consumed by
        // started().
        assertNull(started());
        // A fresh arrived notice is needed because the first dialog was dismissed.
        notice(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "ArrivedResultForUser");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals(OderDetailMapActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void openedNotificationsGoStraightToTheirPages() {
        Robolectric.buildActivity(PaySuccessedActivity.class).setup();
        // Opened notifications skip the dialog, so a start is already recorded right after the
        // broadcast.
        notice(JPushInterface.ACTION_NOTIFICATION_OPENED, "GrabResultForUser");
        assertEquals("orderDetail", started().getStringExtra("whichActivity"));
        notice(JPushInterface.ACTION_NOTIFICATION_OPENED, "ArrivedResultForUser");
        assertEquals(OderDetailMapActivity.class.getName(), started().getComponent().getClassName());
        notice(JPushInterface.ACTION_NOTIFICATION_OPENED, "FinishedResultForUser");
        Intent finished = started();
        assertEquals(OderDetailMapActivity.class.getName(), finished.getComponent().getClassName());
        assertEquals("A9", finished.getStringExtra("id"));

        notice(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "FinishedResultForUser");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("您的订单已完成，请为当前护工评价，谢谢", title(rate));
        rate.findViewById(R.id.submit).performClick();
        assertEquals("A9", started().getStringExtra("id"));
    }

    @Test
    public void operationResultsArePassedToTheHelper() {
        // Created directly instead of through a broadcast, so the four operation callbacks are
        // called on it one by one.
        MyJPushMessageReceiver receiver = new MyJPushMessageReceiver();
        receiver.onAliasOperatorResult(app, new JPushMessage());
        receiver.onTagOperatorResult(app, new JPushMessage());
        receiver.onCheckTagOperatorResult(app, new JPushMessage());
        receiver.onMobileNumberOperatorResult(app, new JPushMessage());
        assertEquals(4, ShadowLog.getLogsForTag("JPushOperatorHelper").size());
        // The stub message leaves sequence and errorCode at 0 and alias null, which gives this
        // text.
        assertEquals("alias sequence=0, errorCode=0, alias=null", ShadowLog.getLogsForTag("JPushOperatorHelper").get(0).msg);
    }
}
