/*
 * Tests for the home tab of MainActivity, for a guest and a signed-in user: what the home data
 * fills in, where each link leads, the dialogs shown before calling 120 or using nursing, loading
 * dialogs on requests, and pull-to-refresh. openHome waits for the first data and drains the
 * startup intents. started then turns the next launched intent into one comparable string, and tap
 * and tapItem use it after a click. pullDown is package-level and static so other fragment tests
 * can reuse it.
 */
package com.ralreno.putuohospitaluserstate.fragment;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.http.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J8 主页：游客与登录用户的主页数据、下拉刷新、各处点击打开的页面 */
@RunWith(AppTestRunner.class)
public class HomepageFragmentTest {

    private MainActivity main;

    /** 像用户那样打开主界面，等主页数据到来 */
    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banner = main.findViewById(R.id.home_Top_viewPager);
        idleUntil(() -> banner.getAdapter() != null, 10000);
        // Each call removes one queued intent, so this loop discards the intents from startup
        // before any tap is checked.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 启动时的权限请求
        }
    }

    /** 打开的页面：网页为 web 与 webUil，否则为类名（或 action 与 data）加 type */
    private String started() {
        // Lets posted click work run before reading the intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(main).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        // A web page is identified by its webUil extra. Anything else gives the component's short
        // class name, or action plus data for an implicit intent, followed by the type extra when
        // present, e.g. ".activity.Nuerse.NuersMainActivity standard".
        if (i.hasExtra("webUil")) {
            return i.getStringExtra("web") + " " + i.getStringExtra("webUil");
        }
        String name = i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName();
        return i.hasExtra("type") ? name + " " + i.getStringExtra("type") : name;
    }

    private String tap(View v) {
        v.performClick();
        return started();
    }

    private String tapItem(int gridId, int position) {
        AdapterView<?> grid = main.findViewById(gridId);
        // Clicks the item through the AdapterView with a freshly built row view, passing the
        // position as the id as well.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return started();
    }

    /** 手指下拉刷新：按下、向下滑 600px、松开 */
    static void pullDown(View refreshLayout) {
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int k = 1; k <= 10; k++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 100, 100 + k * 60, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 700, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String base() {
        return "http://" + System.getProperty("server.address") + "/";
    }

    private String sid() {
        // The session id saved in the userdata preferences, so requests can be compared with the
        // current login.
        return main.getSharedPreferences("userdata", 0).getString("sid", "");
    }

    @Test
    public void guestSeesHomePageAndOpensBanner() {
        openHome();
        Map<String, String> sent = server().lastParams("getUserHomePageData");
        assertEquals("1", sent.get("hospitalId"));
        // As a guest, the home request sends hospitalId "1" and no sid.
        assertNull(sent.get("sid"));
        ViewPager banner = main.findViewById(R.id.home_Top_viewPager);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.expert_recommendation_viewpager)).getAdapter().getCount());
        assertEquals(3, ((AdapterView<?>) main.findViewById(R.id.Top_120_grideView)).getCount());
        AdapterView<?> nursing = main.findViewById(R.id.nursing_grideView);
        assertEquals(2, nursing.getCount());
        // Each nursing cell is expected to show a short name and a full name, in that order.
        assertEquals(List.of("标护", "标准护理"), texts(nursing.getChildAt(0)));
        assertEquals(List.of("重症护理", "重症监护"), texts(nursing.getChildAt(1)));
        assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.news_list)).getCount());
        View home = main.findViewById(R.id.refreshLayout_home);
        // The indicator dot counts match the pages: 2 banner pages and 3 expert pages.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.little_btn_viewpager)).getChildCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.doctor_viewpager_cic)).getChildCount());
        assertTrue(texts(home).containsAll(List.of("内科专家门诊停诊通知", "下周一上午停诊",
                "120", "预约挂号", "排队叫号", "王建华", "主任医师", "冬季老人如何预防感冒", "注意保暖，适量运动", "高血压患者的饮食建议", "2018-11-20")));
        assertEquals("top_pic_bannaer " + base() + "h5/banner.html?id=1", tap(banner.getChildAt(0)));
    }

    @Test
    public void eachLinkOpensItsWebPage() {
        openHome();
        String b = base();
        ViewFlipper notices = main.findViewById(R.id.flipper_scrollTitle);
        assertEquals(2, notices.getChildCount());
        // The second notice in the flipper opens its own page, with id=2.
        assertEquals("stop_treatment " + b + "h5/notice.html?id=2", tap(notices.getChildAt(1).findViewById(R.id.ll_shop_Treatment)));
        // Cells 1 and 2 of the top grid open web pages; cell 0 is the 120 call, which is tested
        // separately.
        assertEquals("appointment " + b + "h5/reg.html?from=app", tapItem(R.id.Top_120_grideView, 1));
        assertEquals("line_and_callNum " + b + "h5/queue.html?from=app", tapItem(R.id.Top_120_grideView, 2));
        ViewPager experts = main.findViewById(R.id.expert_recommendation_viewpager);
        assertEquals("doctor_bannar_item " + b + "h5/doctor.html?id=1", tap(experts.getChildAt(0).findViewById(R.id.ll_expert_doctor)));
        assertEquals("see_more_doctor " + b + "h5/doctors.html", tap(main.findViewById(R.id.ll_see_more_doctor)));
        String images = ApplcationLike.IMAGE_BASE_UIL;
        // Points images elsewhere to show that the headline article URL is built from the web page
        // address; restored in finally.
        ApplcationLike.IMAGE_BASE_UIL = b + "img/"; // 图片在另一处时，头条文章仍在网页地址上
        try {
            assertEquals("new_have_pic " + b + "h5/article.html?id=1", tap(main.findViewById(R.id.ll_big_new)));
        } finally {
            ApplcationLike.IMAGE_BASE_UIL = images;
        }
        for (int row = 0; row < 4; row++) {
            // Rows 0 to 3 map to tags new0 to new3 and article ids 2 to 5; for example, row 2
            // gives new2 with id=4.
            assertEquals("new" + row + " " + b + "h5/article.html?id=" + (row + 2), tapItem(R.id.news_list, row));
        }
        assertEquals("see_moer_news " + b + "h5/articles.html", tap(main.findViewById(R.id.ll_see_moer_news)));
    }

    @Test
    public void first120CellAsksThenOpensDialerWith120() {
        openHome();
        // The first cell starts nothing by itself; it shows a confirmation dialog. Cancel starts
        // nothing, and submit starts a DIAL intent for tel:120.
        assertNull(tapItem(R.id.Top_120_grideView, 0));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("是否拨打120呼救！"));
        ask.findViewById(R.id.cancel).performClick();
        assertNull(started());
        tapItem(R.id.Top_120_grideView, 0);
        assertEquals("android.intent.action.DIAL tel:120", tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit)));
    }

    @Test
    public void nursingCellsAskGuestToLogInAndOpenNursingForUser() throws Exception {
        openHome();
        for (int cell = 0; cell < 2; cell++) {
            // As a guest, each nursing cell asks first and starts nothing; cancelling leaves
            // everything as it was.
            assertNull(tapItem(R.id.nursing_grideView, cell));
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(texts(ask.getWindow().getDecorView()).contains("是否要登录账号！"));
            ask.findViewById(R.id.cancel).performClick();
            assertNull(started());
        }
        tapItem(R.id.nursing_grideView, 1);
        // Confirming the login question opens LoginActivity and finishes the main screen.
        assertEquals(".activity.LoginActivity", tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit)));
        assertTrue(main.isFinishing());

        // After signing in, openHome builds a new main screen, whose request must carry the stored
        // sid. The nursing cells then open their activities with type standard or severe.
        signIn(newPhone(), "abc123");
        openHome();
        assertEquals(sid(), server().lastParams("getUserHomePageData").get("sid"));
        assertEquals(".activity.Nuerse.NuersMainActivity standard", tapItem(R.id.nursing_grideView, 0));
        assertEquals(".activity.Map.FindNursingMapActivity severe", tapItem(R.id.nursing_grideView, 1));
    }

    @Test
    public void requestsCloseTheirOwnLoadingDialogAndFailuresWithoutOneDoNotCrash() throws Exception {
        openHome();
        List<Object> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(m.obj));
        // Two requests that each show a loading dialog. The first dialog is captured before the
        // second replaces it as the latest, and once both replies arrive neither dialog is
        // showing.
        ApiRequest.startRequest(Map.of("type", "userApp"), main, "getOutUil", 0, handler);
        Dialog first = ShadowDialog.getLatestDialog();
        ApiRequest.startRequest(Map.of("type", "userApp"), main, "getOutUil", 0, handler);
        idleUntil(() -> replies.size() == 2, 10000);
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 不显示加载框的请求：出错和连不上都不崩溃
        server().replyNext("getUserHomePageData", "{\"ret\":\"1\",\"retMsg\":\"医院不存在\"}");
        ApiRequest.startRequest(Map.of("hospitalId", "1"), main, "Home_fragment", 0, handler);
        idleUntil(() -> ShadowToast.showedToast("错误：医院不存在"), 10000);
        String base = ApplcationLike.BASE_UIL;
        // Port 1 on loopback makes the connection fail, which should give the connection failure
        // toast. The base URL is restored in finally.
        ApplcationLike.BASE_UIL = "http://127.0.0.1:1/";
        try {
            ApiRequest.startRequest(Map.of("hospitalId", "1"), main, "Home_fragment", 0, handler);
            idleUntil(() -> ShadowToast.showedToast("服务器链接失败！"), 10000);
        } finally {
            ApplcationLike.BASE_UIL = base;
        }
    }

    @Test
    public void pullDownReloadsWithTheCurrentSession() throws Exception {
        openHome();
        ViewPager banner = main.findViewById(R.id.home_Top_viewPager);
        Object before = banner.getAdapter();
        // Signs in after the first load, so the reload triggered by pullDown must send the new
        // sid.
        signIn(newPhone(), "abc123");
        pullDown(main.findViewById(R.id.refreshLayout_home));
        idleUntil(() -> banner.getAdapter() != before, 10000);
        assertEquals(sid(), server().lastParams("getUserHomePageData").get("sid"));
        // The notice text appearing exactly once shows that the reload replaced the old views
        // instead of adding to them.
        assertEquals(1, Collections.frequency(texts(main.findViewById(R.id.refreshLayout_home)), "内科专家门诊停诊通知"));
    }
}
