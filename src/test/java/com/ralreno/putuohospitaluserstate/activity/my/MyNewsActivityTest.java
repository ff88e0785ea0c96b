/*
 * Robolectric tests for the message screen, run against the test server that TestUtil exposes.
 * Each test signs in a fresh phone number and pushes messages to the server before any screen is
 * built, so the first load already sees them. The first test goes from the nursing home's unread
 * marker, through the message icon, to the appointment detail, and then back to the home screen.
 * The second test checks paging and the reload on returning to the screen. Both tests wait on
 * adapter or observer state, not on fixed delays.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.activity.CareComp.CareCompActivityTest.loadMore;
import static com.ralreno.putuohospitaluserstate.activity.Nuerse.NuersMainActivityTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Nuerse.NuersMainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J22 我的消息：从护理主页的消息图标进入，分页，预约消息点开预约详情 */
@RunWith(AppTestRunner.class)
public class MyNewsActivityTest {

    /**
     * Builds a new home screen on every call and blocks for up to 10 s until R.id.news_list has an
     * adapter. By then the screen has loaded from the server, so the unread marker shows the
     * current server state. Calling it again later creates a fresh screen that does not reuse the
     * earlier one.
     */
    private static NuersMainActivity nursingHome() {
        NuersMainActivity home = Robolectric.buildActivity(NuersMainActivity.class).setup().get();
        ListView companies = home.findViewById(R.id.news_list);
        idleUntil(() -> companies.getAdapter() != null, 10000);
        return home;
    }

    @Test
    public void messageIconOpensMessagesAndAnAppointmentMessageOpensIt() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc123");
        // The third argument links the message to appointment "A42". The two fixed messages that
        // the server adds, and the messages pushed with "", have no id.
        server().pushMessage(phone, "护工已接单，请留意护工到岗", "A42");
        NuersMainActivity home = nursingHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_unread).getVisibility());
        home.findViewById(R.id.img_my_news).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyNewsActivity.class.getName(), next.getComponent().getClassName());

        MyNewsActivity news = Robolectric.buildActivity(MyNewsActivity.class, next).setup().get();
        ListView list = news.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> list.getAdapter() != null, 10000);
        // The pushed message comes first, ahead of the two messages the server always adds, which
        // puts the newest message on top.
        assertEquals(Arrays.asList("护工已接单，请留意护工到岗", "春节期间护理服务照常提供。", "欢迎使用护理服务，首次下单可使用新用户立减券。"),
                column(list, R.id.tv_contant));
        // Row 1 is one of the fixed messages and has no appointment id, so clicking it must start
        // nothing. Only row 0, which carries "A42", opens OderDetailMapActivity with that id in
        // the "id" extra.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_Item).performClick();
        assertNull(shadowOf(news).getNextStartedActivity());
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_Item).performClick();
        next = shadowOf(news).getNextStartedActivity();
        assertEquals(OderDetailMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A42", next.getStringExtra("id"));

        // 读过之后护理主页不再显示未读标记
        assertEquals(View.INVISIBLE, nursingHome().findViewById(R.id.ll_unread).getVisibility());
    }

    @Test
    public void pagesOfTenAndReloadOnReturn() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc123");
        // Eleven messages plus the server's two fixed ones make 13 in all, one more than a single
        // page of ten can show.
        for (int i = 1; i <= 11; i++) {
            server().pushMessage(phone, "消息" + i, "");
        }
        ActivityController<MyNewsActivity> controller = Robolectric.buildActivity(MyNewsActivity.class).setup();
        MyNewsActivity news = controller.get();
        ListView list = news.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> list.getAdapter() != null, 10000);
        List<String> first = column(list, R.id.tv_contant);
        // The first page holds ten messages, newest first: index 0 is 消息11 and index 9 is 消息2.
        assertEquals(10, first.size());
        assertEquals("消息11", first.get(0));
        assertEquals("消息2", first.get(9));

        loadMore((SmartRefreshLayout) news.findViewById(R.id.refreshLayout));
        List<String> all = column(list, R.id.tv_contant);
        // Loading more appends the remaining three (消息1 and the two fixed messages) after the ten
        // already shown, for 10 + 3 = 13.
        assertEquals(13, all.size());
        assertEquals(Arrays.asList("消息1", "春节期间护理服务照常提供。", "欢迎使用护理服务，首次下单可使用新用户立减券。"), all.subList(10, 13));

        // 从别的界面回来时重新读取，不重复已有的消息
        AtomicInteger replies = new AtomicInteger();
        // The observer is registered only after the first load, so any onChanged it sees comes
        // from the reload that the lifecycle cycle below triggers.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies.incrementAndGet();
            }
        });
        // Drives onPause through onRestart to onResume, as when the user comes back from another
        // screen.
        controller.pause().stop().restart().start().resume();
        idleUntil(() -> replies.get() > 0, 10000);
        List<String> again = column(list, R.id.tv_contant);
        // After the reload the list must again equal the first page of ten, not 13 or 23. This
        // shows the reload starts from page one and replaces the rows instead of appending them.
        assertEquals(first, again);
    }
}
