/*
 * Opens the care-worker detail screen for fixed worker ids and checks the profile fields, the
 * label grid and the comment list. It also covers what a further page load changes and what
 * happens when the reply comes after the screen is left. Each open signs in a fresh phone number
 * and waits for the comment adapter before asserting.
 */
package com.ralreno.putuohospitaluserstate.activity.Nuerse;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.activity.CareComp.CareCompActivityTest.commentCount;
import static com.ralreno.putuohospitaluserstate.activity.CareComp.CareCompActivityTest.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Steps;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** J10 护工详情：资料、评价标签、分页的评价 */
@RunWith(AppTestRunner.class)
public class DetailCareWorkerActivityTest {

    private static DetailCareWorkerActivity open(String workerId) throws Exception {
        signIn(newPhone(), "abc123");
        DetailCareWorkerActivity detail = Robolectric.buildActivity(DetailCareWorkerActivity.class,
                new Intent().putExtra("careWorkerID", workerId)).setup().get();
        ListView comments = detail.findViewById(R.id.news_list);
        // The comment adapter being set marks the end of the first load; the wait limit is 10000.
        idleUntil(() -> comments.getAdapter() != null, 10000);
        return detail;
    }

    private static String text(DetailCareWorkerActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void profileLabelsAndCommentsKeptAcrossPages() throws Exception {
        DetailCareWorkerActivity detail = open("W1");
        // The expected comment count is read from the server's comment list for W1, and the screen
        // shows it in tv_num_day.
        int count = commentCount("getCareCommentList", "careworkerId", "W1");
        assertEquals("李秀英", text(detail, R.id.tv_worker_name));
        assertEquals("女", text(detail, R.id.tv_worker_sex));
        assertEquals("江苏", text(detail, R.id.tv_worker_address));
        assertEquals("96", text(detail, R.id.tv_good));
        assertEquals("已婚", text(detail, R.id.tv_marry_or_not));
        assertEquals("320102xxxxxxxx", text(detail, R.id.tv_card_id));
        assertEquals("8年护理经验", text(detail, R.id.tv_num_yaer));
        assertEquals(String.valueOf(count), text(detail, R.id.tv_num_day));
        GridView labels = detail.findViewById(R.id.Top_120_grideView);
        ListView comments = detail.findViewById(R.id.news_list);
        assertEquals(2, labels.getAdapter().getCount());
        // A label row is built straight from the adapter, with no view to reuse, to read its name
        // and its count of 18.
        View label = labels.getAdapter().getView(0, null, labels);
        assertEquals("服务周到", ((TextView) label.findViewById(R.id.item_title)).getText().toString());
        assertEquals("18", ((TextView) label.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(count, comments.getAdapter().getCount());
        // The last comment row holds both the commenter's name and the comment text.
        List<String> comment = texts(comments.getAdapter().getView(count - 1, null, comments));
        assertTrue(comment.containsAll(Arrays.asList("张先生", "照顾老人很耐心")));

        // 下一页：资料和标签重新读取（标签不重复），评价没有更多
        loadMore((SmartRefreshLayout) detail.findViewById(R.id.refreshLayout));
        // After loading more, the label grid still has 2 entries and the comment count is
        // unchanged.
        assertEquals(2, labels.getAdapter().getCount());
        assertEquals(count, comments.getAdapter().getCount());
        assertEquals("李秀英", text(detail, R.id.tv_worker_name));
    }

    @Test
    public void profileReplyAfterLeavingOpensNoDialog() throws Exception {
        signIn(newPhone(), "abc123");
        synchronized (server()) { // 服务器等界面关闭后才回复
            // The screen is built and then left with onBackPressed while the lock is held.
            Robolectric.buildActivity(DetailCareWorkerActivity.class,
                    new Intent().putExtra("careWorkerID", "W1")).setup().get().onBackPressed();
        }
        Steps.loaded();
        // 只有离开前的签名加载框和资料请求的加载框，评价不再请求
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNotSame(ShadowDialog.getShownDialogs().get(0), ApplcationLike.loadingDialog);
    }

    @Test
    public void unmarriedWorkerWithoutComments() throws Exception {
        // Worker W4 has no comments, so both the count field and the comment adapter are empty.
        DetailCareWorkerActivity detail = open("W4");
        assertEquals("陈丽", text(detail, R.id.tv_worker_name));
        assertEquals("未婚", text(detail, R.id.tv_marry_or_not));
        assertEquals("88", text(detail, R.id.tv_good));
        assertEquals("0", text(detail, R.id.tv_num_day));
        assertEquals(0, ((ListView) detail.findViewById(R.id.news_list)).getAdapter().getCount());
    }
}
