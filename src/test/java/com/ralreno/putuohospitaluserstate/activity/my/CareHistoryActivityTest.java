/*
 * Covers the care-history flow: the list of days with records, the records of one day, and the way
 * back from a record to its booking. The second test seeds twelve distinct days and eleven
 * same-day records. It checks that both screens page ten at a time and reload from the first page
 * when resumed. It also checks that a reply without a list keeps the rows shown. The history
 * helper builds the day list for any booking id, so empty and filled bookings use the same path.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.row;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.activity.my.Care.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J18 护理记录：有记录的日期、某天的记录、点记录回到预约 */
@RunWith(AppTestRunner.class)
public class CareHistoryActivityTest {

    @Test
    public void recordsOfADayLeadBackToTheAppointment() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        // Status 1 is paid with no worker yet, which the detail page later shows as waiting for a
        // worker.
        Care care = Care.book().to(1);
        server().addCareRecord(care.id, "已为老人测量血压");
        // The first ten characters of recordTime are the yyyy-MM-dd date that the day list shows.
        String day = server().appointments(phone).get(0).getJSONArray("records").getJSONObject(0)
                .getString("recordTime").substring(0, 10);

        MyCareActivity list = Robolectric.buildActivity(MyCareActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> rows.getChildCount() == 1, 5000);
        rows.getChildAt(0).findViewById(R.id.ll_see_care_history).performClick();
        CareHistoryActivity days = open(CareHistoryActivity.class, list);
        ListView dayList = days.findViewById(R.id.my_appointment_listview);
        idleUntil(() -> dayList.getChildCount() == 1, 5000);
        assertEquals(day, ((TextView) dayList.getChildAt(0).findViewById(R.id.tv_care_day)).getText().toString());
        dayList.performItemClick(dayList.getChildAt(0), 0, 0);

        CareHistoryDetailActivity records = open(CareHistoryDetailActivity.class, days);
        ListView recordList = records.findViewById(R.id.my_appointment_listview);
        // The single record is expected to give the list two child views.
        idleUntil(() -> recordList.getChildCount() == 2, 5000);
        assertEquals(day, ((TextView) records.findViewById(R.id.tv_time_day)).getText().toString());
        // Record text is shown after two full-width spaces.
        assertTrue(texts(recordList).contains("　　已为老人测量血压"));
        recordList.performItemClick(recordList.getChildAt(0), 0, 0);

        OderDetailMapActivity detail = open(OderDetailMapActivity.class, records);
        TextView waiting = detail.findViewById(R.id.text_say_some);
        idleUntil(() -> waiting.getText().toString().equals("订单未完成等待护工接单"), 5000);
    }

    @Test
    public void daysAndRecordsPageByTen() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        // The first booking gets no records, so its history must show the no-data view.
        Care empty = Care.book(), care = Care.book();
        CareHistoryActivity days = history(empty.id).get();
        idleUntil(() -> days.findViewById(R.id.tv_no_date).getVisibility() == View.VISIBLE, 5000);

        for (int i = 1; i <= 11; i++) {
            server().addCareRecord(care.id, "第" + i + "天的记录");
        }
        // Holds the server's lock while the stored records are rewritten, so the fixture does not
        // touch them mid-edit.
        synchronized (server()) {
            for (int i = 0; i < 11; i++) {
                JSONObject record = server().appointments(phone).get(0).getJSONArray("records").getJSONObject(i);
                // Index i gets day i + 1: the first eleven records move to 2020-01-01 through
                // 2020-01-11, eleven separate past days.
                record.put("recordTime", String.format("2020-01-%02d 09:00:00", i + 1));
            }
        }
        // Eleven more records are added now, making twelve days in all: today plus the eleven old
        // ones.
        for (int i = 1; i <= 11; i++) {
            server().addCareRecord(care.id, "今天的第" + i + "条记录");
        }
        ActivityController<CareHistoryActivity> shown = history(care.id);
        CareHistoryActivity paged = shown.get();
        ListView dayList = paged.findViewById(R.id.my_appointment_listview);
        // The first page holds ten of the twelve days.
        idleUntil(() -> dayList.getAdapter() != null && dayList.getAdapter().getCount() == 10, 5000);
        // The newest day, today, heads the list and is reused below for the detail screen.
        String today = ((TextView) row(dayList, 0).findViewById(R.id.tv_care_day)).getText().toString();
        Care.loadMore(paged);
        idleUntil(() -> dayList.getAdapter().getCount() == 12, 5000);
        // After loading more, all twelve rows show, with the oldest day, 2020-01-01, at index 11.
        assertEquals("2020-01-01", ((TextView) row(dayList, 11).findViewById(R.id.tv_care_day)).getText().toString());
        shown.pause().stop().restart().start().resume(); // 回来时从第一页重读，不重复
        idleUntil(() -> dayList.getAdapter().getCount() == 10, 5000);
        // The next getCareRecordsDateList call gets a reply whose data has no list.
        server().replyNext("getCareRecordsDateList", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        shown.pause().resume(); // 回复缺 list：不清空，提示失败
        idleUntil(() -> "获取数据失败".equals(toast()), 5000);
        assertEquals(10, dayList.getAdapter().getCount());

        ActivityController<CareHistoryDetailActivity> detail = Robolectric.buildActivity(CareHistoryDetailActivity.class,
                new Intent().putExtra("careId", care.id).putExtra("time", today)).setup();
        CareHistoryDetailActivity records = detail.get();
        ListView recordList = records.findViewById(R.id.my_appointment_listview);
        // Today's eleven records come as a page of ten, then one more.
        idleUntil(() -> recordList.getAdapter() != null && recordList.getAdapter().getCount() == 10, 5000);
        Care.loadMore(records);
        idleUntil(() -> recordList.getAdapter().getCount() == 11, 5000);
        detail.pause().stop().restart().start().resume();
        idleUntil(() -> recordList.getAdapter().getCount() == 10, 5000);
    }

    /**
     * Builds the day-list screen for a booking id and returns its controller, so tests can replay
     * lifecycle steps.
     */
    private static ActivityController<CareHistoryActivity> history(String careId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CareHistoryActivity.class).putExtra("careId", careId);
        return Robolectric.buildActivity(CareHistoryActivity.class, intent).setup();
    }
}
