/*
 * Tests for the traditional Chinese medicine tab of MainActivity, for a guest and for a signed-in
 * user. openTcm switches to the second pager page, waits until the banner adapter appears after
 * getSpecialDoctorPageData answers, and discards the intents queued at startup. tap clicks a view
 * and reports the web page it launches as "web title webUil", so link checks are single string
 * comparisons. The signed-in test reuses HomepageFragmentTest.pullDown to trigger the refresh.
 */
package com.ralreno.putuohospitaluserstate.fragment;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/** J9 特色中医：轮播、特色科室、名老中医说，点击打开网页，下拉刷新 */
@RunWith(AppTestRunner.class)
public class CharacteristicMedicineFragmentTest {

    private MainActivity main;
    private View page;

    /** 打开主界面，点底部“特色中医”，等数据到来 */
    private ViewPager openTcm() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_lib).performClick();
        // The item_lib tab must select pager index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        page = main.findViewById(R.id.refreshLayout_chracteristic_medicine);
        ViewPager banner = page.findViewById(R.id.characteristic_medicine_title_bannar);
        idleUntil(() -> banner.getAdapter() != null, 10000);
        // getNextStartedActivity removes one intent per call, so this empty loop throws away
        // everything queued at startup; later taps then see only their own intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 启动时的权限请求
        }
        return banner;
    }

    /** 点击后打开的网页：web、title 与 webUil */
    private String tap(View v) {
        v.performClick();
        // Runs pending main-looper tasks, so a click handler that posts its work has started the
        // activity before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(main).getNextStartedActivity();
        // Null means the click started nothing.
        return i == null ? null : i.getStringExtra("web") + " " + i.getStringExtra("title") + " " + i.getStringExtra("webUil");
    }

    @Test
    public void guestBrowsesTcmPageAndOpensItsPages() {
        String b = "http://" + System.getProperty("server.address") + "/", images = ApplcationLike.IMAGE_BASE_UIL;
        // Points images at another address, to show that department page URLs are still built from
        // the web page address. It is restored in finally even if openTcm fails.
        ApplcationLike.IMAGE_BASE_UIL = b + "img/"; // 图片在另一处时，科室网页仍在网页地址上
        ViewPager banner;
        try {
            banner = openTcm();
        } finally {
            ApplcationLike.IMAGE_BASE_UIL = images;
        }
        assertEquals("1", server().lastParams("getSpecialDoctorPageData").get("hospitalId"));
        // A guest request carries hospitalId but no sid.
        assertNull(server().lastParams("getSpecialDoctorPageData").get("sid"));
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.little_btn_viewpager)).getChildCount());
        assertTrue(texts(page).containsAll(List.of("中医内科", "针灸推拿科", "中医妇科", "治未病中心",
                "冬令进补话膏方", "膏方适合哪些人", "春季养肝小贴士")));
        assertEquals("top_pic_bannaer_charactristic 特色中医头部广告页 " + b + "h5/tcm.html?id=1", tap(banner.getChildAt(0)));
        // The second banner item is expected to open nothing.
        assertNull(tap(banner.getChildAt(1)));
        GridView depts = page.findViewById(R.id.characteristic_medicine_gridview);
        assertEquals("charactristic_department 针灸推拿科 " + b + "h5/dept.html?id=2", tap(depts.getChildAt(1).findViewById(R.id.title_item)));
        GridView articles = page.findViewById(R.id.characteristic_medicine_botton_grideview);
        assertEquals("old_doctor_say 老中医说详情界面 " + b + "h5/tcmArticle.html?id=3",
                tap(articles.getChildAt(2).findViewById(R.id.ll_old_doctor_say_item)));
    }

    @Test
    public void userLoadSendsSessionAndPullDownReloads() throws Exception {
        signIn(newPhone(), "abc123");
        ViewPager banner = openTcm();
        assertEquals(main.getSharedPreferences("userdata", 0).getString("sid", ""),
                server().lastParams("getSpecialDoctorPageData").get("sid"));
        // Keeps the current adapter; a different instance after the pull proves that the reload
        // replaced the data.
        Object before = banner.getAdapter();
        HomepageFragmentTest.pullDown(page);
        idleUntil(() -> banner.getAdapter() != before, 10000);
        assertEquals("1", server().lastParams("getSpecialDoctorPageData").get("hospitalId"));
        // After the reload the department grid is expected to hold 4 entries.
        assertEquals(4, ((GridView) page.findViewById(R.id.characteristic_medicine_gridview)).getCount());
    }
}
