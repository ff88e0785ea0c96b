/*
 * Checks the care company detail screen against the shared server's seeded data: company info and
 * recommended workers appear, the comment list matches the server count and an empty second page
 * adds nothing, a reply lacking fields does not crash, leaving mid-request leaves no loading
 * dialog referenced, and a company without comments shows its empty view and working phone, intro,
 * map and worker-list buttons. open signs in a fresh user, builds the screen for a company ID and
 * waits until the comment list has an adapter. loadMore and commentCount are public static for
 * reuse by other tests.
 */
package com.ralreno.putuohospitaluserstate.activity.CareComp;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.post;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Steps;
import com.ralreno.putuohospitaluserstate.activity.Nuerse.DetailCareWorkerActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.widget.HorizontalListViewText;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** J10 护理公司详情：公司信息、推荐护工、分页的用户评价、电话、介绍和地图页面 */
@RunWith(AppTestRunner.class)
public class CareCompActivityTest {

    private static CareCompActivity open(String companyId) throws Exception {
        // A new phone number per call gives each test its own user.
        signIn(newPhone(), "abc123");
        CareCompActivity company = Robolectric.buildActivity(CareCompActivity.class,
                new Intent().putExtra("ID", companyId)).setup().get();
        ListView talks = company.findViewById(R.id.list_user_talk);
        // The adapter is only set once the comment reply has been handled, so this is the signal
        // that the first load finished.
        idleUntil(() -> talks.getAdapter() != null, 10000);
        return company;
    }

    /**
     * 上拉加载下一页，等到这一页收完（布局里没有页脚时先装一个：2.x 的 SmartRefreshLayout 没有页脚就不加载）
     */
    public static void loadMore(SmartRefreshLayout layout) {
        if (layout.getRefreshFooter() == null) {
            // The footer must be attached by an idle before autoLoadMore, otherwise no load starts
            // and the assertion below fails.
            layout.setRefreshFooter(new ClassicsFooter(layout.getContext()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // autoLoadMore returns false when it could not start a load.
        assertTrue(layout.autoLoadMore());
        long deadline = System.currentTimeMillis() + 10000;
        // Each step advances the looper clock 100 ms while a real 10 s limit guards the wait; the
        // loop ends when the layout is back in the None state.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(System.currentTimeMillis() < deadline);
        } while (layout.getState() != RefreshState.None);
    }

    /** 服务器上的评价条数（别的测试会给护工、公司加评价，条数以服务器为准） */
    public static int commentCount(String route, String key, String id) throws Exception {
        // Only page 1 with pageSize 10 is asked for, so a count above 10 would be reported as 10.
        return new JSONObject(post(route, key, id, "pageNo", "1", "pageSize", "10").getString("data"))
                .getJSONArray("list").length();
    }

    @Test
    public void detailWorkersAndPagedComments() throws Exception {
        CareCompActivity company = open("HC1");
        // containsAll ignores order and any extra strings on the screen.
        assertTrue(texts(company.getWindow().getDecorView()).containsAll(Arrays.asList(
                "安康护理服务有限公司", "用心守护每一位老人", "李秀英", "王建国")));
        ListView talks = company.findViewById(R.id.list_user_talk);
        int count = commentCount("getHospitalCompanyCommentList", "hmCompanyId", "HC1");
        // At least 2 is required because the row at count - 2 is read below.
        assertTrue(count >= 2);
        assertEquals(count, talks.getAdapter().getCount());
        assertEquals(View.GONE, company.findViewById(R.id.ll_no_talk).getVisibility());
        // The seeded comment is expected at position count - 2, e.g. with 3 comments at position
        // 1, however many other tests added.
        TextView seeded = talks.getAdapter().getView(count - 2, null, talks).findViewById(R.id.tv_content);
        assertEquals("护工很专业，态度也好", seeded.getText().toString());

        // 第 2 页是空的：已有的评价留着，不重复
        loadMore((SmartRefreshLayout) company.findViewById(R.id.refreshLayout));
        assertEquals(count, talks.getAdapter().getCount());

        HorizontalListViewText workers = company.findViewById(R.id.horizontal_List);
        // Position 1 is the second recommended worker, which must open the detail screen for W2.
        workers.performItemClick(null, 1, 1);
        Intent next = shadowOf(company).getNextStartedActivity();
        assertEquals(DetailCareWorkerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("W2", next.getStringExtra("careWorkerID"));
    }

    @Test
    public void companyReplyWithoutItsDataAndReplyAfterLeaving() throws Exception {
        // 公司回复里没有护工列表和公司信息：不崩溃，评价照常列出
        server().replyNext("getHospitalCompanyDetail", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        open("HC1");

        // 请求还在路上就离开：回复到了不再弹加载框，静态字段也不再留着这个界面的加载框
        int shown = ShadowDialog.getShownDialogs().size();
        synchronized (server()) { // 服务器等界面关闭后才回复
            // Build, setup and finish all happen while the server's lock is held, so the reply
            // reaches an activity that is already finishing.
            Robolectric.buildActivity(CareCompActivity.class, new Intent().putExtra("ID", "HC1")).setup().get().finish();
        }
        Steps.loaded();
        // Exactly two more dialogs than before; a dialog shown when the late reply arrived would
        // raise the count.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        // The first dialog from the finished screen must not be the one still held in the static
        // ApplcationLike.loadingDialog.
        assertNotSame(ShadowDialog.getShownDialogs().get(shown), ApplcationLike.loadingDialog);
    }

    @Test
    public void companyWithoutCommentsShowsNoCommentsAndItsButtons() throws Exception {
        // HC3 is seeded with no comments, so the empty view shows and the list is hidden.
        CareCompActivity company = open("HC3");
        assertEquals(View.VISIBLE, company.findViewById(R.id.ll_no_talk).getVisibility());
        assertEquals(View.GONE, company.findViewById(R.id.list_user_talk).getVisibility());

        company.findViewById(R.id.ll_comp_telphone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        call.findViewById(R.id.tv_first_choice).performClick();
        Intent dial = shadowOf(company).getNextStartedActivity();
        // ACTION_DIAL only fills the dialer and needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-00000003", dial.getDataString());
        // Choosing the first option also closes the dialog.
        assertTrue(!call.isShowing());

        company.findViewById(R.id.ll_comp_interduce).performClick();
        Intent page = shadowOf(company).getNextStartedActivity();
        assertEquals("Comp_interduction", page.getStringExtra("web"));
        // Both web pages are WEB_BASE_UIL plus a page path and the company id, e.g.
        // "h5/company.html?id=HC3".
        assertEquals(ApplcationLike.WEB_BASE_UIL + "h5/company.html?id=HC3", page.getStringExtra("webUil"));
        company.findViewById(R.id.ll_comp_map).performClick();
        page = shadowOf(company).getNextStartedActivity();
        assertEquals("Comp_map", page.getStringExtra("web"));
        assertEquals(ApplcationLike.WEB_BASE_UIL + "h5/companyMap.html?id=HC3", page.getStringExtra("webUil"));

        company.findViewById(R.id.ll_comp_recomment).performClick();
        Intent list = shadowOf(company).getNextStartedActivity();
        // These are the extras CareWorkerListActivityTest uses to open the company's worker list.
        assertEquals("isComp", list.getStringExtra("Type"));
        assertEquals("HC3", list.getStringExtra("ID"));
    }
}
