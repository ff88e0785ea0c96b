/*
 * Tests the nursing home screen and the screens it leads to, run under Robolectric against the
 * test server reached through TestUtil. Every test starts with openNursingHome, which signs in and
 * waits until the company list has rows. From there each step clicks a row or button and takes the
 * started Intent from the activity's shadow. It then builds the next screen from that Intent, so
 * the path company → worker list → worker detail → booking map is checked one Intent at a time.
 * column reads what each list row shows.
 */
package com.ralreno.putuohospitaluserstate.activity.Nuerse;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.CareComp.CareCompActivity;
import com.ralreno.putuohospitaluserstate.activity.CareComp.CareWorkerListActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingMapActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.NewsOrderMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10 护理主页：定位后的公司列表、距离选择、分类、公司 → 护工列表 → 护工详情 → 预约 */
@RunWith(AppTestRunner.class)
public class NuersMainActivityTest {

    /** 打开护理主页，等到附近的公司列出 */
    static NuersMainActivity openNursingHome() throws Exception {
        // Signs in a number from newPhone with password "abc123" before the screen is built, so
        // the home page requests go out as that user.
        signIn(newPhone(), "abc123");
        NuersMainActivity home = Robolectric.buildActivity(NuersMainActivity.class).setup().get();
        ListView companies = home.findViewById(R.id.news_list);
        // The list fills in only after the server replies. Waiting for a set adapter with at least
        // one row keeps callers from reading an empty list. 10000 is the time limit passed to
        // idleUntil.
        idleUntil(() -> companies.getAdapter() != null && companies.getAdapter().getCount() > 0, 10000);
        return home;
    }

    /** 列表每一行里某个文字控件的内容 */
    public static List<String> column(ListView list, int id) {
        List<String> values = new ArrayList<>();
        // An adapter with no rows gives an empty list. A null adapter throws here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for every position,
            // so rows off screen are read too. A row without the id would throw
            // NullPointerException.
            values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return values;
    }

    @Test
    public void companyThenWorkerThenDetailOpensBookingForThatWorker() throws Exception {
        NuersMainActivity home = openNursingHome();
        ListView companies = home.findViewById(R.id.news_list);
        assertEquals(Arrays.asList("安康护理服务有限公司", "真如家庭护理站"), column(companies, R.id.tv_company_name));
        // Distances are shown with two decimals and a "km" suffix. For example, the second company
        // is at 0.84km.
        assertEquals(Arrays.asList("0.80km", "0.84km"), column(companies, R.id.tv_company_distance));
        // Clicking the first row must start the company screen with that company's id, HC1, in the
        // "ID" extra.
        shadowOf(companies).performItemClick(0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("HC1", next.getStringExtra("ID"));

        CareCompActivity company = Robolectric.buildActivity(CareCompActivity.class, next).setup().get();
        TextView name = company.findViewById(R.id.tv_comp_name);
        // The company name arrives with a later reply. The field stays empty until then, which is
        // what the wait keys on.
        idleUntil(() -> name.getText().length() > 0, 10000);
        assertEquals("安康护理服务有限公司", name.getText().toString());
        company.findViewById(R.id.ll_comp_recomment).performClick();
        next = shadowOf(company).getNextStartedActivity();
        assertEquals(CareWorkerListActivity.class.getName(), next.getComponent().getClassName());

        CareWorkerListActivity workers = Robolectric.buildActivity(CareWorkerListActivity.class, next).setup().get();
        ListView rows = workers.findViewById(R.id.news_list);
        idleUntil(() -> rows.getAdapter() != null, 10000);
        assertEquals(Arrays.asList("李秀英", "王建国"), column(rows, R.id.new_item_text));
        // Position 1 is the second worker, 王建国, so the Intent must carry that worker's id, W2, as
        // "careWorkerID".
        shadowOf(rows).performItemClick(1);
        next = shadowOf(workers).getNextStartedActivity();
        assertEquals("W2", next.getStringExtra("careWorkerID"));

        DetailCareWorkerActivity detail = Robolectric.buildActivity(DetailCareWorkerActivity.class, next).setup().get();
        TextView workerName = detail.findViewById(R.id.tv_worker_name);
        idleUntil(() -> workerName.getText().length() > 0, 10000);
        assertEquals("王建国", workerName.getText().toString());
        // The booking button passes the worker's id and name on to NewsOrderMapActivity as
        // "workerId" and "workerName".
        detail.findViewById(R.id.text_phone_num_change_next).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsOrderMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("W2", next.getStringExtra("workerId"));
        assertEquals("王建国", next.getStringExtra("workerName"));
    }

    @Test
    public void homeDataDistanceChoiceAndCategoryGrid() throws Exception {
        NuersMainActivity home = openNursingHome();
        // texts collects text from the whole window, so the slogan and the three category labels
        // only need to appear somewhere on screen.
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("护工持证上岗，服务有保障", "生活护理", "医疗护理", "康复护理")));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_Top_viewPager)).getAdapter().getCount());
        assertEquals("1公里以内", ((TextView) home.findViewById(R.id.text_one_km)).getText().toString());

        ListView companies = home.findViewById(R.id.news_list);
        home.findViewById(R.id.ll_choice_comp_nuerse).performClick();
        // The application shadow's latest popup window is the distance chooser just opened by the
        // click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView distances = popup.getContentView().findViewById(R.id.popupwindow_news_list);
        assertEquals(4, distances.getAdapter().getCount());
        // Item 3 is the last of the four distance choices. It relabels the header as 10 km and
        // fetches again. The third company, at 3.49km, only appears with this wider range.
        shadowOf(distances).performItemClick(3);
        assertEquals("10公里以内", ((TextView) home.findViewById(R.id.text_one_km)).getText().toString());
        idleUntil(() -> companies.getAdapter().getCount() == 3, 10000);
        assertEquals("长风颐养护理中心", column(companies, R.id.tv_company_name).get(2));
        assertEquals("3.49km", column(companies, R.id.tv_company_distance).get(2));

        home.findViewById(R.id.ll_choice_comp_nuerse).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking item 0 goes back to 1 km, and the list must shrink to two rows again. A narrower
        // choice therefore replaces the rows rather than keeping the old ones.
        shadowOf((ListView) popup.getContentView().findViewById(R.id.popupwindow_news_list)).performItemClick(0);
        idleUntil(() -> companies.getAdapter().getCount() == 2, 10000);

        GridView categories = home.findViewById(R.id.Top_120_grideView);
        // Grid position 1 is the second category, and its id C2 is carried to
        // FindNursingMapActivity as "ID".
        shadowOf(categories).performItemClick(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FindNursingMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C2", next.getStringExtra("ID"));

        home.findViewById(R.id.ll_fast_order).performClick();
        assertEquals(FastOrderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeReplyWithoutUnreadCountAndLocationEndsWithTheScreen() throws Exception {
        // Queues an empty data object as the reply to the next getCareHomePageData call. With no
        // unread count in it, the unread badge must stay INVISIBLE.
        server().replyNext("getCareHomePageData", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        NuersMainActivity home = openNursingHome();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_unread).getVisibility());

        // 还没定位就离开：定位结果不再送到已关闭的界面，也不再请求主页数据
        Robolectric.buildActivity(NuersMainActivity.class).create().destroy();
        // Dialogs are counted before and after draining the main looper. An unchanged count shows
        // that work queued by the destroyed screen opens no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
