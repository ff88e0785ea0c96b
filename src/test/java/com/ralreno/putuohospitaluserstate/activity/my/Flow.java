package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 测试步骤：像用户一样在界面间走（打开下一个界面、带结果返回、输入、点按） */
public final class Flow {

    private Flow() {
    }

    /** 主界面切到“我的”页，等头部显示出已登录用户的名字（各入口据此不再要求登录） */
    public static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.item_find);
        TextView name = main.findViewById(R.id.text_user_name);
        idleUntil(() -> name.getText().length() > 0 && !name.getText().toString().equals("登录/注册"), 5000);
        return main;
    }

    /** 列表第 i 行（按列表当前的数据排好行） */
    public static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** 在界面上某个输入框里输入 */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** 点界面上的某个控件 */
    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** 最近一次 Toast 的文字 */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 打开 from 刚启动的界面（含 startActivityForResult 启动的） */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** 把 screen 结束时设的结果交回用 startActivityForResult 启动它的 from */
    public static void returnResult(Activity from, Activity screen) {
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
