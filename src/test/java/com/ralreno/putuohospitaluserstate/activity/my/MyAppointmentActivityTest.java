/*
 * Tests the appointment lists and the paste (膏方) orders for the booker account the test server
 * seeds. The tests sign in, open each page from the "my" tab, and wait for the list adapter to
 * reach the expected count. They check row texts and buttons, and that a reply missing its list
 * keeps the rows and toasts a failure. They also check that paging more keeps the same adapter and
 * that a paste row opens its formula web page. One test drives both appointment adapters directly
 * to check that a recycled row drops the previous doctor's name.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.refresh;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.myTab;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.row;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.activity.CareComp.CareCompActivityTest.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.putuohospitaluserstate.adapter.HistoryAppointmentAdapter;
import com.ralreno.putuohospitaluserstate.adapter.MyAppointmentAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** J21 我的预约（当前、历史、挂号支付页）和我的膏方（详情网页）；预约属于手机号 13900000001 */
@RunWith(AppTestRunner.class)
public class MyAppointmentActivityTest {

    /**
     * Only this phone has seeded appointments, so the tests sign in with it instead of a fresh
     * number.
     */
    private static final String BOOKER = "13900000001";

    @Test
    public void bookingsHistoryAndRegisterPayment() throws Exception {
        signIn(BOOKER, "abc12345");
        MainActivity main = myTab();
        click(main, R.id.ll_my_appointment);
        MyAppointmentActivity bookings = open(main, MyAppointmentActivity.class);
        ListView list = bookings.findViewById(R.id.my_appointment_listview);
        // Three seeded current appointments: the first is booked and can still be registered, the
        // second is already registered.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000);
        View first = row(list, 0);
        assertTrue(texts(first).containsAll(Arrays.asList("心血管内科", "王建华", "2019-01-07", "上午", "预约成功", "立即挂号")));
        View second = row(list, 1);
        assertTrue(texts(second).containsAll(Arrays.asList("呼吸内科", "已挂号")));
        // A row already "已挂号" hides the "立即挂号" button.
        assertEquals(View.GONE, second.findViewById(R.id.my_appointment_register_now).getVisibility());
        // 刷新的回复缺 list：已显示的预约不清空，并提示失败
        server().replyNext("getUserRegBookListThird", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        refresh(bookings);
        idleUntil(() -> "获取数据失败".equals(toast()), 5000);
        // Still 3 after the failed refresh: the rows from the first load remain.
        assertEquals(3, list.getAdapter().getCount());

        // Uses the first row built earlier, whose register button is visible.
        first.findViewById(R.id.my_appointment_register_now).performClick();
        PayRegisterActivity pay = open(bookings, PayRegisterActivity.class);
        click(pay, R.id.alipay_btn);
        // The Alipay button only toasts that online payment is not supported, asserted without
        // waiting.
        assertEquals("暂时不支持在线支付，请见谅！", toast());

        // The toolbar's right text opens the history page.
        click(bookings, R.id.right_text_toolbar);
        HistoryAppointmentActivity history = open(bookings, HistoryAppointmentActivity.class);
        ListView past = history.findViewById(R.id.history_appointment_listview);
        // History holds one past appointment.
        idleUntil(() -> past.getAdapter() != null && past.getAdapter().getCount() == 1, 5000);
        assertTrue(texts(row(past, 0)).containsAll(Arrays.asList("骨科", "陈志远", "2018-11-15")));
    }

    @Test
    public void recycledRowDropsThePreviousDoctorName() {
        List<String> two = Arrays.asList("a", "b");
        // Seven parallel lists, each two items long; only the last (doctor names) differs, with a
        // name for position 0 and null for position 1.
        MyAppointmentAdapter current = new MyAppointmentAdapter(RuntimeEnvironment.getApplication(), two, two, two,
                Arrays.asList("1", "2"), two, two, Arrays.asList("王建华", null));
        // Builds row 0 with the name, then passes it as the recycled view for row 1, whose name is
        // null. The name must not remain in the reused view.
        assertFalse(texts(current.getView(1, current.getView(0, null, null), null)).contains("王建华"));
        HistoryAppointmentAdapter history = new HistoryAppointmentAdapter(RuntimeEnvironment.getApplication(), two, two,
                Arrays.asList("陈志远", null), two, two, two, two);
        assertFalse(texts(history.getView(1, history.getView(0, null, null), null)).contains("陈志远"));
    }

    @Test
    public void pasteOrderOpensItsPage() throws Exception {
        signIn(BOOKER, "abc12345");
        MainActivity main = myTab();
        click(main, R.id.ll_my_paste);
        MyPasteActivity pastes = open(main, MyPasteActivity.class);
        ListView list = pastes.findViewById(R.id.my_paste_listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
        View paste = row(list, 0);
        assertTrue(texts(paste).containsAll(Arrays.asList("周德明", "治未病中心", "已挂号  已付款")));
        // The empty data object on the next list reply makes the refresh fail, and the toast and
        // unchanged count show that.
        server().replyNext("getUserRegBookList", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        refresh(pastes);
        idleUntil(() -> "获取数据失败".equals(toast()), 5000);
        assertEquals(1, list.getAdapter().getCount());

        // 上拉加载更多：仍是同一个列表适配器，不跳回顶部
        ListAdapter shown = list.getAdapter();
        // Loads more from the page's refresh layout; with only one order there is nothing to add.
        loadMore((SmartRefreshLayout) pastes.findViewById(R.id.refreshLayout));
        assertSame(shown, list.getAdapter());
        assertEquals(1, shown.getCount());

        paste.findViewById(R.id.ll_my_paste_item).performClick();
        WebActivity page = open(pastes, WebActivity.class);
        WebView web = page.findViewById(R.id.jsWebView);
        // The detail page loads the app's image base followed by the formula page, with id 1 and
        // the paste-detail source flag.
        assertEquals(ApplcationLike.IMAGE_BASE_UIL + "h5/formula.html?id=1&IsFrom=paste_detial", shadowOf(web).getLastLoadedUrl());
    }
}
