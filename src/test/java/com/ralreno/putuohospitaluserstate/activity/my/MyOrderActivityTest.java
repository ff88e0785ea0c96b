/*
 * Robolectric tests for the order list and order detail screens, run against the test server.
 * Orders are created through the Care helper or direct posts, and each order's state on the server
 * is read back with status() so the screen can be compared with it. Payment always goes through
 * the bottom sheet that payWithAlipay drives. The outcome depends on the PayTask shadow the test
 * declares: with none, the tests expect the failure toast, PaidPayTask gives success and
 * PendingPayTask gives 8000. replyNext is used to force a reply, and it is set before the request
 * it should answer.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.call;
import static com.ralreno.putuohospitaluserstate.TestUtil.row;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.post;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.activity.my.Care.open;
import static com.ralreno.putuohospitaluserstate.activity.my.Care.started;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.PaidPayTask;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** J17 我的订单：列表按状态的按钮（取消、删除、支付、护理记录）、分页、订单详情 */
@RunWith(AppTestRunner.class)
public class MyOrderActivityTest {

    /**
     * These are the action labels that can appear on a list row. Filtering a row's texts against
     * this list ignores every other text, and the labels keep the order in which texts() returns
     * them.
     */
    private static final List<String> BUTTONS = List.of("取消订单", "护理记录", "删除订单", "立即支付");

    @Test
    public void ordersArePaidCancelledDeletedAndOpened() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        // first is booked before second, and the list shows newest first, so second ends up in row
        // 0 and first in row 1.
        Care first = Care.book(), second = Care.book();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).findViewById(R.id.item_find).performClick();
        TextView name = main.findViewById(R.id.text_user_name);
        // Waits until the "mine" page shows the user name, which is "用户" followed by the phone
        // number from index 7 on. This proves the session is loaded before the order row is
        // clicked.
        idleUntil(() -> name.getText().toString().equals("用户" + phone.substring(7)), 5000);
        main.findViewById(R.id.ll_my_order).performClick();
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class,
                started(main, MyOrderActivity.class)).setup();
        MyOrderActivity orders = controller.get();
        ListView rows = orders.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> rows.getChildCount() == 2, 5000);
        assertEquals(second.orderNo, text(rows.getChildAt(0), R.id.tv_order_num));
        assertEquals("720.00", text(rows.getChildAt(0), R.id.tv_price));

        rows.getChildAt(0).findViewById(R.id.tv_red).performClick();
        // With no PayTask shadow configured, the payment fails, and the server keeps this order at
        // status "7".
        payWithAlipay();
        idleUntil(() -> "支付失败~~~~".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("7", status(phone, second));
        // Cancels the older order in row 1. The server then reports status "8".
        rows.getChildAt(1).findViewById(R.id.tv_cacel_order).performClick();
        idleUntil(() -> text(rows.getChildAt(1), R.id.text_type).equals("已取消"), 5000);
        assertEquals("8", status(phone, first));
        rows.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        // Deleting the cancelled order leaves one row: the order whose payment failed, which is
        // shown as 已关闭.
        idleUntil(() -> rows.getChildCount() == 1, 5000);
        assertEquals("已关闭", text(rows.getChildAt(0), R.id.text_type));

        rows.getChildAt(0).findViewById(R.id.ll_all_item).performClick();
        controller.pause().stop();
        MyOrderDetailActivity detail = open(MyOrderDetailActivity.class, orders);
        idleUntil(() -> text(detail, R.id.text_order_detail_type).equals("已关闭"), 5000);
        assertEquals(second.orderNo, text(detail, R.id.tv_order_detail_num));
        assertEquals("720.00", text(detail, R.id.tv_order_detail_real_pay_price));
        detail.findViewById(R.id.tv_order_detail_delete).performClick();
        idleUntil(detail::isFinishing, 5000);
        controller.restart().resume();
        // The detail screen deleted the last order, so the list reloads when it resumes and ends
        // up empty.
        idleUntil(() -> rows.getAdapter().getCount() == 0, 5000);
    }

    @Test
    public void rowsOfferTheButtonsOfTheirState() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        String sid = Care.pref("sid");
        // Eight orders in different states. failed and cancelled become so through the two posts
        // that follow, done is moved to status 6 and waiting to status 1. The three quick() orders
        // are 06 advance-payment orders: one stays unpaid, one is marked paid through notifyPaid,
        // and one is cancelled through cancelOrder.
        Care unpaid = Care.book(), failed = Care.book(), cancelled = Care.book();
        post("payCareAppointmentFail", "sid", sid, "id", failed.id, "orderNo", failed.orderNo);
        post("cancelCareAppointment", "sid", sid, "id", cancelled.id);
        Care done = Care.book().to(6), waiting = Care.book().to(1);
        String quick = quick(), paid = quick(), dropped = quick();
        server().notifyPaid(paid);
        post("cancelOrder", "sid", sid, "orderNo", dropped);

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView rows = orders.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8, 5000);
        // Rows are keyed by order number, so the assertions do not depend on the order in which
        // the list shows them. Each value is "status text:buttons", for example "未付款:取消订单,立即支付".
        Map<String, String> shown = new HashMap<>();
        Map<String, View> byNo = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            // Uses row() instead of getChildAt, so all eight rows can be read even when the
            // ListView has not laid them all out.
            View row = row(rows, i);
            byNo.put(text(row, R.id.tv_order_num), row);
            shown.put(text(row, R.id.tv_order_num), text(row, R.id.text_type) + ":"
                    + texts(row).stream().filter(BUTTONS::contains).collect(Collectors.joining(",")));
        }
        assertEquals("未付款:取消订单,立即支付", shown.get(unpaid.orderNo));
        assertEquals("未完成，未接单:取消订单", shown.get(waiting.orderNo));
        assertEquals("用户已确认护工完成:护理记录", shown.get(done.orderNo));
        assertEquals("已关闭:删除订单", shown.get(failed.orderNo));
        assertEquals("已取消:删除订单", shown.get(cancelled.orderNo));
        assertEquals("未付款:取消订单,立即支付", shown.get(quick));
        assertEquals("已付款，待处理:取消订单", shown.get(paid));
        assertEquals("已取消:删除订单", shown.get(dropped));

        byNo.get(done.orderNo).findViewById(R.id.tv_care_list).performClick();
        // The care-record button is shown only on a finished order. It starts CareHistoryActivity
        // with that appointment's id in the "careId" extra.
        assertEquals(done.id, started(orders, CareHistoryActivity.class).getStringExtra("careId"));
    }

    @Test
    public void detailOfAnAdvanceOrderIsPaidCancelledAndDeleted() throws Exception {
        signIn(newPhone(), "abc12345");
        String quick = quick();
        Intent intent = new Intent().putExtra("orderNum", quick).putExtra("orderType", "06");
        // The first detail build gets a reply whose data is empty. The only check on it is that
        // building the screen does not crash.
        server().replyNext("getUserOrderDetail", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup();
        Steps.loaded(); // 回复里没有详情：不崩溃
        // The second build gets the server's real reply for the same 06 order. It shows the
        // advance payment label in the nurse-name field and 100.00 as the amount to pay.
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        idleUntil(() -> text(detail, R.id.text_order_detail_type).equals("未付款"), 5000);
        assertEquals("预付金支付", text(detail, R.id.tv_order_detail_nuser_name));
        assertEquals("100.00", text(detail, R.id.tv_order_detail_real_pay_price));
        detail.findViewById(R.id.tv_order_detail_pay).performClick();
        payWithAlipay();
        idleUntil(() -> "支付失败~~~~".equals(ShadowToast.getTextOfLatestToast()), 5000);
        detail.findViewById(R.id.tv_order_detail_cacel_order).performClick();
        idleUntil(() -> text(detail, R.id.text_order_detail_type).equals("已取消"), 5000);
        // Once the order is cancelled, the detail screen swaps its buttons: delete becomes visible
        // and cancel is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_detail_delete).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_order_detail_cacel_order).getVisibility());
        detail.findViewById(R.id.tv_order_detail_delete).performClick();
        idleUntil(detail::isFinishing, 5000);
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paymentAcceptedByAlipayReloadsTheList() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        Care care = Care.book();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView rows = orders.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> rows.getChildCount() == 1, 5000);
        rows.getChildAt(0).findViewById(R.id.tv_red).performClick();
        payWithAlipay();
        idleUntil(() -> text(rows.getChildAt(0), R.id.text_type).equals("未完成，未接单"), 5000);
        assertEquals("支付成功~~", ShadowToast.getTextOfLatestToast());
        assertEquals("1", status(phone, care));
    }

    @Test
    @Config(shadows = PendingPayTask.class)
    public void detailOfACareOrderShowsItsTotalAndAPendingPayment() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        Care care = Care.book();
        JSONObject reply = call("getUserOrderDetail", "orderNo", care.orderNo);
        // Takes the server's real detail reply, sets detailInfo.initialPrice to 240.00, and queues
        // the modified reply so the detail screen receives it.
        reply.getJSONObject("detailInfo").put("initialPrice", "240.00");
        server().replyNext("getUserOrderDetail", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":" + reply + "}");
        Intent intent = new Intent().putExtra("orderNum", care.orderNo).putExtra("orderType", "05");
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        idleUntil(() -> text(detail, R.id.text_order_detail_type).equals("未付款"), 5000);
        assertEquals("240.00", text(detail, R.id.tv_order_detail_person_price));
        // The total, 720.00, is the same as the list price in the first test. The screen shows it
        // separately from the edited per-person price of 240.00.
        assertEquals("720.00", text(detail, R.id.tv_order_detail_all_price));
        // 支付宝答处理中（8000）：向服务器查询而不报失败；服务器答的状态不是已付款：不说支付成功
        server().replyNext("getOrderStatus", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{\"orderStatus\":\"3\"}}");
        detail.findViewById(R.id.tv_order_detail_pay).performClick();
        payWithAlipay();
        idleUntil(() -> "处理中~~".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Result 8000 only leads to a status query, and the server's reply is "3". The server-side
        // appointment therefore stays at "0" and no success toast is shown.
        assertEquals("0", status(phone, care));
    }

    @Test
    public void rowOfAnotherTypeIsLeftOut() throws Exception {
        signIn(newPhone(), "abc12345");
        Care care = Care.book();
        // The reply holds an 07 row first and then the 05 appointment. A count of 1 shows the 07
        // row is left out of the list.
        server().replyNext("getUserOrderList", withOtherType(care, "0"));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView rows = orders.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000);
        assertEquals("未付款", text(row(rows, 0), R.id.text_type));
        // Queued before the cancel click, this reply is what the list reload after the cancel
        // receives. Its status "8" is shown as 已取消.
        server().replyNext("getUserOrderList", withOtherType(care, "8"));
        row(rows, 0).findViewById(R.id.tv_cacel_order).performClick();
        idleUntil(() -> text(row(rows, 0), R.id.text_type).equals("已取消"), 5000);
    }

    @Test
    public void listPagesByTen() throws Exception {
        signIn(newPhone(), "abc12345");
        Care last = null;
        // Eleven bookings: ten on the first page, and one more that loadMore brings in. last is
        // the newest, so it is row 0.
        for (int i = 0; i < 11; i++) {
            last = Care.book();
        }
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity orders = controller.get();
        ListView rows = orders.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10, 5000);
        Care.loadMore(orders);
        idleUntil(() -> rows.getAdapter().getCount() == 11, 5000);
        // A pause followed by a resume has to bring the count back to 10. Resuming reloads from
        // page one and replaces the 11 rows instead of adding to them.
        controller.pause().resume(); // 回到本界面：从第一页重读，不重复追加
        idleUntil(() -> rows.getAdapter().getCount() == 10, 5000);
        rows.performItemClick(row(rows, 0), 0, 0);
        // A normal item click on row 0 opens the map detail screen with the newest appointment's
        // id in the "id" extra.
        assertEquals(last.id, started(orders, OderDetailMapActivity.class).getStringExtra("id"));
    }

    /** 支付宝答“处理中”（8000） */
    @Implements(PayTask.class)
    public static class PendingPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            // The result map holds only resultStatus. It has no result or memo entries.
            return Map.of("resultStatus", "8000");
        }
    }

    /** 订单列表的回复：一行别的类型（07）的订单，再一行该预约订单（状态 status） */
    private static String withOtherType(Care care, String status) {
        // Builds a getUserOrderList reply with two rows: an 07 row with order number "X1", then
        // the given appointment as an 05 row with the given status and an empty careWorker.
        return "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{\"list\":[{\"orderType\":\"07\",\"orderNo\":\"X1\"},"
                + "{\"orderType\":\"05\",\"orderNo\":\"" + care.orderNo + "\",\"status\":\"" + status
                + "\",\"id\":\"" + care.id + "\",\"careWorker\":{}}]}}";
    }

    /** 支付方式选支付宝，确认 */
    private static void payWithAlipay() {
        // Must run right after a pay button is clicked, because it acts on whichever dialog was
        // shown last. It selects Alipay first and then confirms through R.id.delete.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_alipay).performClick();
        sheet.findViewById(R.id.delete).performClick();
    }

    /** 快速预约一个 06 预付金订单，返回订单号 */
    private static String quick() throws Exception {
        // Books a quick appointment with fixed form values, using the session's sid, userId and
        // mobile from prefs.
        JSONObject reply = post("applyForQuickCareAppointment", "sid", Care.pref("sid"), "user.id", Care.pref("userId"),
                "careserviceCatId", "C11", "province", "普陀区", "fromTime", "2030-1-05 08:00:00",
                "mobile", Care.pref("mobile"), "address", "真北路1号", "otherDesc", "上午来");
        // The reply's data field is itself a JSON string, so it is parsed a second time to read
        // orderNo.
        return new JSONObject(reply.getString("data")).getString("orderNo");
    }

    /**
     * Reads the status string of the server-side appointment whose id matches care.id.
     * findFirst().get() throws NoSuchElementException if that appointment is not in the phone's
     * list.
     */
    private static String status(String phone, Care care) {
        return server().appointments(phone).stream().filter(a -> a.getString("id").equals(care.id)).findFirst().get()
                .getString("status");
    }

    /**
     * Reads the text of the TextView with this id under a list row or another view. The Activity
     * overload below does the same for a whole screen.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
