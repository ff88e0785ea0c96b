/*
 * Opens the post-payment tracking map for a paid appointment and drives it through server changes
 * and WebSocket messages. Nearby-worker markers appear, and reminders are accepted until the
 * booking is cancelled. An assigned worker fills the panel and enables dialing. Arrival draws one
 * route line and then lets the user confirm, which opens the order detail and sets the server
 * status to 4. Workers W1 to W6 are shared by the whole JVM, so the main test frees its worker in
 * a finally block. closeMap tears the activity down after every test. click() returns the toast a
 * tap produced, or null.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import static com.ralreno.putuohospitaluserstate.TestUtil.*;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.post;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.activity.Map.MapFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.my.CancelOrderActivity;
import com.ralreno.putuohospitaluserstate.activity.my.OderDetailMapActivity;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J13 付款后在地图上跟踪预约：WebSocket、附近护工、接单护工和步行路线、系统催单、确认到岗、取消、联系护工 */
@RunWith(AppTestRunner.class)
public class FindNursingForPayOverMapActivityTest {

    @Test
    public void followAppointmentFromNearbyWorkersToConfirmedArrival() throws Exception {
        String phone = newUser();
        String id = paidAppointment();
        try {
            FindNursingForPayOverMapActivity map = open(id);
            BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
            // Waiting for the first markers ensures the screen has finished its first load before
            // any tap.
            idleUntil(() -> count(baiduMap, Marker.class) > 0, 5000);
            // Before any worker is assigned, both confirming arrival and calling are refused with
            // toasts.
            assertEquals("请确保护工端已确认到岗！", click(map, R.id.text_make_true));
            assertEquals("护工电话获取失败，请关闭并重新打开当前界面！", click(map, R.id.text_call_care_worker));
            // The reminder toast follows a server reply, and the latest dialog must be closed
            // afterwards.
            click(map, R.id.right_text_toolbar);
            idleUntil(() -> "已提醒附近护工尽快接单".equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // The assignment made on the server reaches the screen, which then shows the worker
            // panel.
            String worker = assignIdleWorker(id);
            View panel = map.findViewById(R.id.ll_have_care_worker);
            idleUntil(() -> panel.getVisibility() == View.VISIBLE, 5000);
            // The expected name comes from the server's worker detail, whose data field is a JSON
            // string holding the careworker object.
            String name = new JSONObject(post("getCareWorkerDetail", "id", worker).getString("data"))
                    .getJSONObject("careworker").getString("name");
            assertEquals(name, text(map, R.id.text_care_worker_name));
            // Still refused, because the assigned worker has not arrived yet.
            assertEquals("请确保护工端已确认到岗！", click(map, R.id.text_make_true));
            // With a worker assigned, the call button starts a dial intent to a tel: number
            // instead of showing a toast.
            click(map, R.id.text_call_care_worker);
            Intent dial = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertTrue(dial.getData().toString().matches("tel:\\d+"));

            server().markArrived(id);
            // After arrival, the screen draws exactly one polyline.
            idleUntil(() -> count(baiduMap, Polyline.class) == 1, 5000);
            // 到岗（状态 3）的推送到达前，确认到岗仍被拒绝
            idleUntil(() -> click(map, R.id.text_make_true) == null, 5000);
            // The success toast can lag behind the accepted click, so it is polled for separately.
            idleUntil(() -> "确认到岗成功！".equals(ShadowToast.getTextOfLatestToast()), 5000);
            Intent detail = shadowOf(map).getNextStartedActivity();
            assertEquals(OderDetailMapActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(id + " " + worker, detail.getStringExtra("id") + " " + detail.getStringExtra("careWorkerId"));
            assertEquals("4", server().appointments(phone).get(0).getString("status"));
        } finally {
            // Runs even when an assertion fails, so the shared worker is never left busy for later
            // tests.
            release(phone, id);
        }
    }

    @Test
    public void cancelOpensCancelScreenAndReminderIsRefusedOnceCancelled() throws Exception {
        newUser();
        String id = paidAppointment();
        FindNursingForPayOverMapActivity map = open(id);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
        idleUntil(() -> count(baiduMap, Marker.class) > 0, 5000);
        // Cancel only opens the cancel screen with the appointment id; the test then cancels
        // through the server itself.
        map.findViewById(R.id.text_cacel).performClick();
        Intent cancel = shadowOf(map).getNextStartedActivity();
        assertEquals(CancelOrderActivity.class.getName() + " " + id, cancel.getComponent().getClassName() + " "
                + cancel.getStringExtra("id"));
        call("cancelCareAppointment", "id", id);
        // Once cancelled, the server refuses the reminder, and the screen shows that error as a
        // toast.
        click(map, R.id.right_text_toolbar);
        idleUntil(() -> "错误：当前状态无需催单".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** 接单消息里护工没有性别：面板照常填好 */
    @Test
    public void grabMessageWithoutSexFillsThePanel() throws Exception {
        newUser();
        FindNursingForPayOverMapActivity map = open(paidAppointment());
        idleUntil(() -> count(((MapView) map.findViewById(R.id.mapview)).getMap(), Marker.class) > 0, 5000);
        // The private socket client is read by reflection so that a grab message without a sex
        // field can be injected.
        Field socket = FindNursingForPayOverMapActivity.class.getDeclaredField("webSocketClient");
        socket.setAccessible(true);
        WebSocketClient client = (WebSocketClient) socket.get(map);
        // The message is delivered on another thread, as the socket library's own callbacks are.
        // The panel is then polled until the age appears.
        new Thread(() -> client.onMessage("{\"method\":\"grabResultForUser\",\"data\":{\"distance\":\"80\",\"careAppoInfo\":{},"
                + "\"careWorkerAddr\":{\"loc\":[121.4,31.25]},\"careWorkerInfo\":{\"name\":\"李四\",\"age\":\"45\"}}}")).start();
        idleUntil(() -> "45".equals(text(map, R.id.text_care_worker_age)), 5000);
    }

    /** 已付款、等待接单的预约 */
    private static String paidAppointment() throws Exception {
        // Saves an appointment for a new cared person, then has the server mark its order paid.
        // The method returns the appointment id, not the order number.
        String caredId = addCared("张三", "1", "1");
        JSONObject saved = call("saveCareAppointmentAndOrder", "category", "1", "type", "C11", "fromTime", "2030-1-05",
                "timeType", "1", "dayNum", "2", "caredId", caredId, "longitude", "121.4038", "latitude", "31.2551",
                "addressRegion", "上海市普陀区", "addressDetail", "1号", "contactName", "李四", "payType", "1");
        server().notifyPaid(saved.getString("orderNo"));
        return saved.getString("careAppoId");
    }

    /**
     * Set by open() and left null when a test fails before opening, hence the null check in
     * closeMap.
     */
    private ActivityController<FindNursingForPayOverMapActivity> controller;

    /** 关掉地图：停定位、计时器和 WebSocket */
    @After
    public void closeMap() {
        if (controller != null) {
            // Walks the activity through pause, stop and destroy, the order an activity takes when
            // it leaves.
            controller.pause().stop().destroy();
        }
    }

    /** 如付款后的预约页所开：预约 id 和服务地址的经纬度 */
    private FindNursingForPayOverMapActivity open(String id) {
        // The coordinates are passed as string extras, matching the values used in
        // paidAppointment.
        controller = Robolectric.buildActivity(FindNursingForPayOverMapActivity.class, new Intent().putExtra("id", id)
                .putExtra("mCurrentLat", "31.2551").putExtra("mCurrentLon", "121.4038")).setup();
        return controller.get();
    }

    /** 由一个空闲的护工接单（护工为整个 JVM 共用） */
    private static String assignIdleWorker(String id) {
        // Tries W1 to W6 in turn and returns the first accepted one. assignWorker signals a busy
        // worker with IllegalStateException.
        for (int i = 1; i <= 6; i++) {
            try {
                server().assignWorker(id, "W" + i);
                return "W" + i;
            } catch (IllegalStateException busy) {
                // 护工正忙，换下一个
            }
        }
        // Reached only when all six workers are busy.
        throw new AssertionError("no idle worker");
    }

    /** 让预约走完，护工重新空闲 */
    private static void release(String phone, String id) throws Exception {
        // Brings the appointment to a finished state so the worker becomes idle again. Status 1 or
        // 2 is simply cancelled. Status 3 first gets the second arrival confirmation. Any status
        // but 5 is then marked finished on the server before the user confirms completion. For
        // example, from status 4 the appointment is marked finished and then confirmed.
        String status = server().appointments(phone).get(0).getString("status");
        if (status.equals("1") || status.equals("2")) {
            call("cancelCareAppointment", "id", id);
            return;
        }
        if (status.equals("3")) {
            call("confirmCareWorkerArrivedSecond", "id", id);
        }
        if (!status.equals("5")) {
            server().markFinished(id);
        }
        call("confirmFinishCareAppointment", "id", id);
    }

    private static String click(FindNursingForPayOverMapActivity map, int id) {
        // Reset first, so null means the tap produced no toast.
        ShadowToast.reset();
        map.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Counts overlays that are instances of type, subclasses included.
     */
    private static int count(BaiduMap map, Class<? extends Overlay> type) {
        int n = 0;
        for (Overlay overlay : map.getOverlays()) {
            n += type.isInstance(overlay) ? 1 : 0;
        }
        return n;
    }
}
