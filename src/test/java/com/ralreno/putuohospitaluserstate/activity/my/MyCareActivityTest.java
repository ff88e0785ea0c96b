/*
 * Tests the nursing-care appointments: the list, the detail page's texts and buttons for each
 * state, finishing a service, and rating it. Care (same package) books appointments and moves them
 * between states on the test server. Several checks wait for the detail page's WebSocket client to
 * be open before changing state, because the page is expected to redraw from a pushed message
 * rather than a reload. One test drives the detail's lifecycle to check pushes still arrive after
 * leaving and returning. Another checks paging by ten, reloading on return, and a failed reload
 * that keeps the rows.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.row;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.post;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.activity.my.Care.open;
import static com.ralreno.putuohospitaluserstate.activity.my.Care.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingForPayOverMapActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.NewsOrderMapActivity;
import com.ralreno.putuohospitaluserstate.adapter.MyCareAdapter;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** J14 我的护理：列表、预约详情按状态的操作（WebSocket 推送刷新）、完成服务、评价 */
@RunWith(AppTestRunner.class)
public class MyCareActivityTest {

    /**
     * Walks one appointment from arrival through completion to a stored rating, all through the
     * UI.
     */
    @Test
    public void appointmentIsConfirmedFinishedAndEvaluated() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        // A state-3 appointment shows "确认到岗" as the detail page's left button.
        Care care = Care.book().to(3);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).findViewById(R.id.item_find).performClick();
        TextView name = main.findViewById(R.id.text_user_name);
        // The header shows "用户" plus the phone from index 7 on; for an 11-digit number, that is
        // its last four digits.
        idleUntil(() -> name.getText().toString().equals("用户" + phone.substring(7)), 5000);
        main.findViewById(R.id.ll_my_care).performClick();
        MyCareActivity list = open(MyCareActivity.class, main);
        ListView rows = list.findViewById(R.id.my_appointment_listview);
        // Waits on laid-out children rather than the adapter count, so the row at index 0 exists
        // for clicking.
        idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 1, 5000);
        assertEquals("未完成", ((TextView) rows.getChildAt(0).findViewById(R.id.text_type)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        OderDetailMapActivity detail = open(OderDetailMapActivity.class, list);
        TextView left = detail.findViewById(R.id.text_left_btn), state = detail.findViewById(R.id.text_have_over_say_some);
        idleUntil(() -> text(detail, R.id.toolbar_title_text).equals("订单信息"), 5000);
        assertEquals("确认到岗", left.getText().toString());
        left.performClick();
        idleUntil(() -> state.getText().toString().equals("订单未完成：服务进行中.."), 5000);
        // The confirmation toast must have been shown by the time the state text changed.
        assertEquals("确认到岗成功！", ShadowToast.getTextOfLatestToast());

        WebSocketClient socket = ReflectionHelpers.getField(detail, "webSocketClient");
        // The server's finish notice is pushed, so the client must be connected first or the
        // change would not reach the page.
        idleUntil(() -> socket != null && socket.isOpen(), 5000);
        server().markFinished(care.id);
        idleUntil(() -> state.getText().toString().equals("订单未完成：护工已确认完成服务"), 5000);
        // After the worker has confirmed, the left button opens the completion page instead of
        // toasting.
        left.performClick();
        CompateServiceActivity done = open(CompateServiceActivity.class, detail);
        assertEquals("订单完成", ((TextView) done.findViewById(R.id.toolbar_title_text)).getText().toString());
        done.findViewById(R.id.text_phone_num_change_next).performClick();

        EvaluateActivity evaluate = open(EvaluateActivity.class, done);
        // Four stars for service and three for attitude; the attitude rating's label reads "满意".
        evaluate.findViewById(R.id.start_have_4).performClick();
        evaluate.findViewById(R.id.start_have_attitude_3).performClick();
        assertEquals("满意", ((TextView) evaluate.findViewById(R.id.text_good)).getText().toString());
        ((EditText) evaluate.findViewById(R.id.edit_evaluate)).setText("照顾得很细心");
        evaluate.findViewById(R.id.text_phone_num_change_next).performClick();
        idleUntil(evaluate::isFinishing, 5000);
        assertEquals("保存成功，谢谢您的点评！", ShadowToast.getTextOfLatestToast());

        // The server now holds the appointment at status 6 with the chosen scores. The major score
        // was never tapped and is stored as 5.
        var appo = server().appointments(phone).get(0);
        assertEquals("6", appo.getString("status"));
        assertEquals("4", appo.getString("serviceScore"));
        assertEquals("3", appo.getString("attitudeScore"));
        assertEquals("5", appo.getString("majorScore"));
        // The worker's public comment list contains the text, so the rating reached it.
        String comments = post("getCareCommentList", "careworkerId", care.worker, "pageNo", "1", "pageSize", "50")
                .getString("data");
        assertTrue(comments.contains("照顾得很细心"));
    }

    @Test
    public void detailOffersTheButtonsOfEachState() throws Exception {
        signIn(newPhone(), "abc12345");
        Care care = Care.book();
        // The reply has an empty data object, so the first detail opens without a timeType.
        server().replyNext("getCareAppointmentDetail", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        Care.detail(care.id); // 回复里没有 timeType 也不崩溃
        OderDetailMapActivity detail = Care.detail(care.id);
        // An appointment that was only booked shows the closed text with the rebook button hidden.
        assertEquals("订单关闭", text(detail, R.id.text_close_say_some));
        assertEquals(View.GONE, detail.findViewById(R.id.text_order_close).getVisibility());

        // Keeps the controller so the test can drive this page through stop and restart later.
        ActivityController<OderDetailMapActivity> shown = Robolectric.buildActivity(OderDetailMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OderDetailMapActivity.class).putExtra("id", care.to(1).id)).setup();
        detail = shown.get();
        idleUntil(() -> text(shown.get(), R.id.toolbar_title_text).equals("订单信息"), 5000);
        assertEquals("订单未完成等待护工接单", text(detail, R.id.text_say_some));
        // In state 1 no worker has taken the order, so the worker section and the map link are
        // hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_care_people).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.text_see_map).getVisibility());
        detail.findViewById(R.id.text_cacel_service).performClick();
        // Cancelling passes the appointment id to the cancel page.
        assertEquals(care.id, started(detail, CancelOrderActivity.class).getStringExtra("id"));
        OderDetailMapActivity live = detail;
        idleUntil(() -> socketOpen(live), 5000);
        // 离开再回来后推送仍到达（关闭过的客户端不能重连）
        shown.pause().stop().restart().start().resume();
        idleUntil(() -> socketOpen(live), 5000);
        // Each state change below reaches the open page only through the socket.
        care.to(2);
        idleUntil(() -> text(live, R.id.text_say_some).equals("订单未完成等待护工到岗"), 5000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.text_see_map).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_care_people).getVisibility());
        care.to(3);
        idleUntil(() -> text(live, R.id.text_left_btn).equals("确认到岗"), 5000);
        assertEquals("订单未完成：护工已到岗", text(live, R.id.text_have_over_say_some));
        live.findViewById(R.id.text_right_btn).performClick();
        // The right button starts a dial intent for the service number.
        assertEquals("tel:021-00000000", started(live, null).getDataString());

        // A fresh detail for state 4, where the worker has not confirmed completion.
        detail = Care.detail(care.to(4).id);
        assertEquals("完成服务", text(detail, R.id.text_left_btn));
        // Without that confirmation, "完成服务" only toasts instead of opening the completion page.
        detail.findViewById(R.id.text_left_btn).performClick();
        assertEquals("请确保护工端已确认完成服务，谢谢", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.text_right_btn).performClick();
        assertEquals("tel:021-00000000", started(detail, null).getDataString());

        detail = Care.detail(care.to(6).id);
        assertEquals("已完成", text(detail, R.id.text_have_over_say_some));
        assertEquals("再次预约", text(detail, R.id.text_left_btn));
        detail.findViewById(R.id.text_left_btn).performClick();
        // Rebooking passes the same worker's id to the booking map.
        assertEquals(care.worker, started(detail, NewsOrderMapActivity.class).getStringExtra("workerId"));
        detail.findViewById(R.id.ll_care_history).performClick();
        assertEquals(care.id, started(detail, CareHistoryActivity.class).getStringExtra("careId"));
        detail.findViewById(R.id.text_see_map).performClick();
        Intent map = started(detail, FindNursingForPayOverMapActivity.class);
        assertEquals("orderDetail", map.getStringExtra("whichActivity"));
        // The map receives the source tag and the appointment's latitude, and the detail page
        // finishes once the map opens.
        assertEquals("31.25", map.getStringExtra("mCurrentLat"));
        assertTrue(detail.isFinishing());
        detail.findViewById(R.id.text_right_btn).performClick();
        EvaluateActivity evaluate = open(EvaluateActivity.class, detail);
        ((EditText) evaluate.findViewById(R.id.edit_evaluate)).setText("  ");
        evaluate.findViewById(R.id.text_phone_num_change_next).performClick();
        assertEquals("请填写对此护工的点评，谢谢", ShadowToast.getTextOfLatestToast());
        assertFalse(evaluate.isFinishing());
    }

    @Test
    public void closedAndCancelledAppointmentsOfferRebooking() throws Exception {
        signIn(newPhone(), "abc12345");
        String sid = Care.pref("sid");
        // One booking gets a failed payment and the other is cancelled, both by direct server
        // calls with the stored sid.
        Care failed = Care.book(), cancelled = Care.book();
        post("payCareAppointmentFail", "sid", sid, "id", failed.id, "orderNo", failed.orderNo);
        post("cancelCareAppointment", "sid", sid, "id", cancelled.id);
        OderDetailMapActivity detail = Care.detail(failed.id);
        assertEquals("订单关闭", text(detail, R.id.text_close_say_some));
        detail = Care.detail(cancelled.id);
        assertEquals("订单已取消", text(detail, R.id.text_close_say_some));
        // The rebook button shown for a cancelled order opens the booking map.
        detail.findViewById(R.id.text_order_close).performClick();
        started(detail, NewsOrderMapActivity.class);
    }

    @Test
    public void listPagesByTen() throws Exception {
        signIn(newPhone(), "abc12345");
        // Eleven bookings make one full page of ten plus one extra row.
        for (int i = 0; i < 11; i++) {
            Care.book();
        }
        ActivityController<MyCareActivity> shown = Robolectric.buildActivity(MyCareActivity.class).setup();
        MyCareActivity list = shown.get();
        ListView rows = list.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10, 5000);
        // Loading more appends the eleventh row, which shows "已关闭".
        Care.loadMore(list);
        idleUntil(() -> rows.getAdapter().getCount() == 11, 5000);
        assertEquals("已关闭", ((TextView) row(rows, 10).findViewById(R.id.text_type)).getText().toString());
        shown.pause().stop().restart().start().resume(); // 回来时从第一页重读，不重复
        idleUntil(() -> rows.getAdapter().getCount() == 10, 5000);
        server().replyNext("getCareAppointmentList", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":\"\"}"); // 空回复：不清空，提示失败
        // Pausing and resuming triggers a reload, so the prepared empty reply is used.
        shown.pause().resume();
        idleUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(10, rows.getAdapter().getCount());

        // 复用的行遇到没有时间的记录，不显示上一条的日期
        List<String> one = Arrays.asList("1", "1");
        // Only the time list differs between the two rows: a timestamp for row 0, null for row 1.
        MyCareAdapter adapter = new MyCareAdapter(list, one, Arrays.asList("2030-01-05 08:00:00", null), one, one, one, one, one);
        View recycled = adapter.getView(0, null, rows);
        // Row 1 reuses row 0's view, and its time field must read empty rather than keep row 0's
        // date.
        assertEquals("", ((TextView) adapter.getView(1, recycled, rows).findViewById(R.id.text_time)).getText().toString());
    }

    /**
     * Reads the detail page's private client by reflection; the socket counts as open only if the
     * field is set and connected.
     */
    private static boolean socketOpen(OderDetailMapActivity detail) {
        WebSocketClient socket = ReflectionHelpers.getField(detail, "webSocketClient");
        return socket != null && socket.isOpen();
    }

    /**
     * Reads a TextView on the detail page as a plain string.
     */
    private static String text(OderDetailMapActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
