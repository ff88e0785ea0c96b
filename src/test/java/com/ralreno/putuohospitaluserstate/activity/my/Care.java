/*
 * Books a care appointment on the server with the parameters the order page sends, then moves it
 * forward through fixture hooks and client API calls. An instance keeps the booking id and order
 * number from the save reply, plus the worker chosen when the booking is accepted. to() re-reads
 * the current status from the server on every call, so repeated calls run only the steps still
 * missing. The static helpers support screen tests: they wait for a started intent, build that
 * screen, wait for the detail page to load, and trigger paging.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.call;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** 测试用：按下单页发的参数在服务器上预约护理，再用服务器的钩子和用户端的确认推进状态 */
final class Care {

    /** 预约 id、订单号 */
    final String id, orderNo;
    /** 接单的护工 id */
    String worker;

    /**
     * Both ids come from the data object returned by saveCareAppointmentAndOrder.
     */
    private Care(JSONObject data) throws Exception {
        id = data.getString("careAppoId");
        orderNo = data.getString("orderNo");
    }

    /**
     * Reads what the app stored for the signed-in user. It returns "" when a key is absent, so
     * book() needs signIn to have run first.
     */
    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /** 已登录的用户预约 3 天生活护理（未付款，720.00） */
    static Care book() throws Exception {
        // Creates the cared person first; its id links the booking to that person.
        String cared = call("addBeCaredPeople", "name", "王大爷", "age", "80", "sex", "1",
                "selfCareAbility", "2", "diseaseInfo", "高血压", "remarks", "").getString("id");
        return new Care(call("saveCareAppointmentAndOrder", "user.id", pref("userId"), "category", "1",
                "type", "C11", "fromTime", "2030-1-05", "priceAddCoefficient", "1.00", "timeType", "1",
                "caredPeopleCoefficient", "1.20", "dayNum", "3", "longitude", "121.40", "latitude", "31.25",
                "addressRegion", "上海市普陀区", "addressDetail", "真北路1号", "contactName", "张三",
                "contactMobile", pref("mobile"), "caredId", cared, "payType", "1"));
    }

    /** 推进到状态 1..6（从当前状态起：付款、接单、到岗、用户确认到岗、护工完成、用户确认完成） */
    Care to(int status) throws Exception {
        // The current status comes from the server's list for this user; get() throws if the
        // booking is not listed.
        int now = Integer.parseInt(server().appointments(pref("mobile")).stream()
                .filter(a -> a.getString("id").equals(id)).findFirst().get().getString("status"));
        // Runs each step after the current status up to the target. For example, from 1, to(3)
        // runs assign then markArrived; at or past the target it does nothing. The default branch
        // serves 6, and any higher target would repeat it.
        for (int s = now + 1; s <= status; s++) {
            switch (s) {
                case 1: server().notifyPaid(orderNo); break;
                case 2: assign(); break;
                case 3: server().markArrived(id); break;
                case 4: call("confirmCareWorkerArrivedSecond", "id", id); break;
                case 5: server().markFinished(id); break;
                default: call("confirmFinishCareAppointment", "id", id); break;
            }
        }
        return this;
    }

    /** 由一个空闲的护工接单：先找 W7（远处公司 HC4 的，评价改它的评分和评价，不碰别的测试看的护工和公司） */
    private void assign() {
        // Tries W7 down to W1 and keeps the first one the server accepts.
        for (int i = 7; i >= 1; i--) {
            try {
                server().assignWorker(id, "W" + i);
                worker = "W" + i;
                return;
            } catch (IllegalStateException busy) {
                // 换下一个护工
            }
        }
        // All seven workers were refused.
        throw new AssertionError("no idle worker");
    }

    /** 等到界面打开 screen 页面（null = 拨号），返回它的 Intent（其间别的页面，如权限申请，略过） */
    static Intent started(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda keep the intent it last checked.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent, so screens that do not match are consumed and
        // skipped. A null screen matches a dial intent instead of a component.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && (screen == null
                ? Intent.ACTION_DIAL.equals(next[0].getAction())
                : next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName())), 5000);
        return next[0];
    }

    /** 打开预约详情，等它载完 */
    static OderDetailMapActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OderDetailMapActivity.class).putExtra("id", id);
        OderDetailMapActivity detail = Robolectric.buildActivity(OderDetailMapActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.toolbar_title_text);
        // The detail page counts as loaded once its toolbar title reads "订单信息".
        idleUntil(() -> title.getText().toString().equals("订单信息"), 5000);
        return detail;
    }

    /** 打开 from 启动的 screen 页面 */
    static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Builds the screen from the intent found by started(), so it gets the same extras.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** 上拉加载更多 */
    static void loadMore(Activity screen) {
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Advances simulated time by one second so the load-more request and its UI update can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

}
