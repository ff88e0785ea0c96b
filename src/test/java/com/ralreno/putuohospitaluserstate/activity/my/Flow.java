/*
 * Shared steps for the "my" page tests: reaching the signed-in "my" tab and getting a list row
 * with its views built.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;

import org.robolectric.Robolectric;

/** 测试步骤：切到“我的”页、列表的行 */
public final class Flow {

    /**
     * Holds only static helpers, so no instance is made.
     */
    private Flow() {
    }

    /** 主界面切到“我的”页，等头部显示出已登录用户的名字（各入口据此不再要求登录） */
    public static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.item_find);
        TextView name = main.findViewById(R.id.text_user_name);
        // Waits until the header shows a real user name, not empty and not the "登录/注册"
        // placeholder, since entries on the page behave as signed-in only after that.
        idleUntil(() -> name.getText().length() > 0 && !name.getText().toString().equals("登录/注册"), 5000);
        return main;
    }

    /** 列表第 i 行（按列表当前的数据排好行） */
    public static View row(ListView list, int i) {
        // Robolectric does not lay out ListView children by itself; populateItems builds them from
        // the current adapter so getChildAt(i) returns a row.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

}
