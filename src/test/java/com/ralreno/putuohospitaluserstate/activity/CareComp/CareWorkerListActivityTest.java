/*
 * Exercises the worker list of company HC1, which is seeded with two workers. open resets the
 * static SearchFilter, signs in, builds the list and then counts the adapter's change
 * notifications in replies. after and the menu steps snapshot that count, act, and wait for it to
 * rise, so each assertion reads the rows only after the reply for that action was applied; column,
 * from NuersMainActivityTest, reads each row's worker name.
 */
package com.ralreno.putuohospitaluserstate.activity.CareComp;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.activity.CareComp.CareCompActivityTest.loadMore;
import static com.ralreno.putuohospitaluserstate.activity.Nuerse.NuersMainActivityTest.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.constants.SearchFilter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J10 公司的护工列表：分类、好评排序、侧边栏筛选（性别、年龄段、籍贯、学历）各自缩小列表，分页 */
@RunWith(AppTestRunner.class)
public class CareWorkerListActivityTest {

    /**
     * The two workers in the order first listed, used wherever the list is expected unfiltered.
     */
    private static final List<String> BOTH = Arrays.asList("李秀英", "王建国");
    /**
     * An instance field, and JUnit makes a new instance per test, so each test starts counting at
     * 0.
     */
    private final AtomicInteger replies = new AtomicInteger();
    private CareWorkerListActivity screen;
    private ListView rows;

    /** 从公司详情的"推荐护工"打开安康护理（HC1：李秀英、王建国）的护工列表 */
    private void open() throws Exception {
        // SearchFilter holds static filter state, so without a reset choices from an earlier test
        // would narrow this list.
        SearchFilter.reset();
        signIn(newPhone(), "abc123");
        screen = Robolectric.buildActivity(CareWorkerListActivity.class,
                new Intent().putExtra("Type", "isComp").putExtra("ID", "HC1")).setup().get();
        rows = screen.findViewById(R.id.news_list);
        idleUntil(() -> rows.getAdapter() != null, 10000);
        // Registered only once the adapter exists; any notifyDataSetChanged raises the count.
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies.incrementAndGet();
            }
        });
    }

    /** 点一下，等列表按回复刷新，返回各行的护工名 */
    private List<String> after(int viewId) {
        // Taking the snapshot before the click keeps an earlier notification from satisfying the
        // wait.
        int before = replies.get();
        screen.findViewById(viewId).performClick();
        idleUntil(() -> replies.get() > before, 10000);
        return column(rows, R.id.new_item_text);
    }

    /** 点侧边栏某个网格的第 position 项（最后一项是"不限"） */
    private void option(int gridId, int position) {
        GridView grid = screen.findViewById(gridId);
        // The click goes to item_title inside a freshly built cell, because that view carries the
        // listener that records the choice.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_title).performClick();
    }

    @Test
    public void careTypeMenuAndGoodRateOrder() throws Exception {
        open();
        assertEquals(BOTH, column(rows, R.id.new_item_text));
        screen.findViewById(R.id.ll_care_type).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_put_window_top).getVisibility());
        ListView types = screen.findViewById(R.id.news_list_top);
        // The care-type menu offers six entries.
        assertEquals(6, types.getAdapter().getCount());
        int before = replies.get();
        // Position 3 picks a type under which only one of the two workers is listed, and closes
        // the menu.
        shadowOf(types).performItemClick(3);
        idleUntil(() -> replies.get() > before, 10000);
        assertEquals("重症监护", ((TextView) screen.findViewById(R.id.text_text_care_type)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_put_window_top).getVisibility());
        assertEquals(Arrays.asList("王建国"), column(rows, R.id.new_item_text));
        screen.findViewById(R.id.ll_care_type).performClick();
        int again = replies.get();
        // Position 0 restores the full label and both workers.
        shadowOf(types).performItemClick(0);
        idleUntil(() -> replies.get() > again, 10000);
        assertEquals("全部", ((TextView) screen.findViewById(R.id.text_text_care_type)).getText().toString());
        assertEquals(BOTH, column(rows, R.id.new_item_text));

        assertEquals(Arrays.asList("李秀英", "王建国"), after(R.id.ll_gender));
        // Each ll_gender click reloads the list; the first keeps the original order and the second
        // reverses it.
        assertEquals(Arrays.asList("王建国", "李秀英"), after(R.id.ll_gender));
        // 第 2 页没有更多护工：已有的行留着，不重复
        loadMore((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout));
        assertEquals(Arrays.asList("王建国", "李秀英"), column(rows, R.id.new_item_text));
    }

    @Test
    public void drawerFiltersEachNarrowTheList() throws Exception {
        open();
        // Opens the side drawer holding the filter grids and the confirm button
        // text_phone_num_change_next.
        screen.findViewById(R.id.ll_choice_somthing).performClick();

        screen.findViewById(R.id.ll_man).performClick();
        assertEquals(Arrays.asList("王建国"), after(R.id.text_phone_num_change_next));
        // After tx_nothing and an age choice the other worker is listed, so the gender limit no
        // longer applies.
        screen.findViewById(R.id.tx_nothing).performClick();
        option(R.id.H_interduce, 2);
        assertEquals(Arrays.asList("李秀英"), after(R.id.text_phone_num_change_next));
        // Position 4 is the last cell, which clears the age range before a region is chosen.
        option(R.id.H_interduce, 4);
        option(R.id.H_address, 1);
        assertEquals(Arrays.asList("李秀英"), after(R.id.text_phone_num_change_next));
        // 籍贯筛选在下一次加载（排序、下一页）里还是所选的地区
        assertEquals(Arrays.asList("李秀英"), after(R.id.ll_gender));
        // The region still limits the second page, so paging keeps just the one row.
        loadMore((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout));
        assertEquals(Arrays.asList("李秀英"), column(rows, R.id.new_item_text));
        option(R.id.H_address, 4);
        option(R.id.H_education, 1);
        assertEquals(Arrays.asList("王建国"), after(R.id.text_phone_num_change_next));
        option(R.id.H_education, 4);
        // Clearing education with its last cell as well brings back both workers.
        assertEquals(BOTH, after(R.id.text_phone_num_change_next));
    }
}
