/*
 * Drives the app from its manifest launcher activity to the screen it lands on, as a first-time
 * user would, then prints that screen's visible text and saves a PNG of it. It resolves the
 * launcher intent, builds that activity, pages the guide to its last page and clicks its image
 * when the pager is visible, runs queued main-looper work, follows one started activity, waits for
 * background replies, and finally renders the decor view.
 */
package com.ralreno.putuohospitaluserstate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 启动命令（不是测试）：在 Robolectric 里运行清单的启动界面 GuideActivity，首次启动时像用户一样翻到第三页点图片，
 * 打印到达的界面上看得见的文字，并把该界面存成 target/screenshots/launch.png。
 * mvn -q test -Dtest=LaunchApp -Dserver.address=127.0.0.1:8080 -Dserver.ws.address=127.0.0.1:8081
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric answers this from the merged manifest, so the activity class comes from the
        // launcher entry rather than being hard-coded.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
        ViewPager guide = screen.findViewById(R.id.guide_viewpager);
        // The pager is only visible on a first start; on later starts the guide steps are skipped
        // and the splash path is taken.
        if (guide != null && guide.getVisibility() == View.VISIBLE) {
            guide.setCurrentItem(2);
            // Idling lets the page change settle so the image of the third page (item 2) exists
            // before it is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            guide.findViewById(R.id.gui_3_image).performClick();
        }
        // idleFor advances the looper clock rather than waiting; GuideActivityTest advances 1000
        // ms before a later launch starts the next screen, so 1100 ms covers that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Only the first started activity is followed; screens that it starts in turn are not
        // built.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        // 300 rounds of idle plus a 10 ms real sleep give about 3 s for replies from background
        // threads to be posted and handled on the main thread.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : TestUtil.texts(root)) {
            System.out.println("  " + text);
        }
        // The 360x640 dp qualifier at xhdpi (2x) gives a window of about 720x1280 px, which sets
        // the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes draw produce real pixels rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launch.png");
        // The path is relative to the working directory; mkdirs creates target/screenshots on the
        // first run.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getPath());
    }
}
