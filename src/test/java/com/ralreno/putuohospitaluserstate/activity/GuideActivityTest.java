/*
 * Covers first and later launches of GuideActivity. On a first launch the three guide pages
 * survive recreate, clicking the last page's image starts MainActivity and finishes the guide, the
 * guest session stores sid "1", a denied storage request is asked again with a toast, and the
 * bottom navigation items select pager pages 1, 2 and 0. On a later launch with isFirst "0" the
 * splash image shows, and after 1000 ms of looper time the screen started depends on the stored
 * sid.
 */
package com.ralreno.putuohospitaluserstate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1 首次启动：引导页、游客进入主页（拒绝存储权限时再请求存储）、底部导航；再次启动：闪屏后登录页或主页 */
@RunWith(AppTestRunner.class)
public class GuideActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void firstLaunchShowsGuideThenMainAsGuestWithBottomNavigation() {
        ActivityController<GuideActivity> shown = Robolectric.buildActivity(GuideActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change does, so
        // shown.get() below returns the new instance.
        shown.recreate(); // 旋转后仍是引导页
        GuideActivity guide = shown.get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.gui_3_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Built from the captured intent, so MainActivity receives whatever extras the guide put
        // in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Entering as a guest leaves sid "1" in userdata.
        assertEquals("1", main.getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("sid", ""));
        // 用户拒绝启动时请求的存储权限（还可再问）：再请求的仍是存储
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // Robolectric records the permission request as a started-for-result intent; answering it
        // with these extras reports STORAGE as denied to the activity.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("请给出当前权限，谢谢配合", ShadowToast.getTextOfLatestToast());
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        ViewPager pages = main.findViewById(R.id.viewpager);
        // Navigation items map to pager pages: item_lib to 1, item_find to 2, item_news to 0.
        navigation.findViewById(R.id.item_lib).performClick();
        assertEquals(1, pages.getCurrentItem());
        navigation.findViewById(R.id.item_find).performClick();
        assertEquals(2, pages.getCurrentItem());
        navigation.findViewById(R.id.item_news).performClick();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void laterLaunchOpensLoginWithoutSessionAndMainWithOne() {
        assertEquals(LoginActivity.class.getName(), laterLaunch("1"));
        // The stored sid "1" left by a guest leads to LoginActivity, while "a-session" leads to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), laterLaunch("a-session"));
    }

    private String laterLaunch(String sid) {
        // commit is synchronous, so GuideActivity reads these values when it is built next.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).edit()
                .putString("isFirst", "0").putString("sid", sid).commit();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.splash_image).getVisibility());
        // Advancing the looper clock 1000 ms runs the delayed start after the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // If nothing was started the call returns null and the test fails with a
        // NullPointerException.
        return shadowOf(guide).getNextStartedActivity().getComponent().getClassName();
    }
}
