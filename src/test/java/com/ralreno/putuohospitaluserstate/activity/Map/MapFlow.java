/*
 * Helpers shared by the tests of this package. newUser, addCared and addAddress set up server data
 * for a freshly signed-in phone. openForm starts on the nurse-finding map, checks that booking
 * without a service is refused, optionally picks a start date, picks a service from the popup and
 * waits for the booking form. chooseCaredAddressAndContact then fills that form through the
 * cared-people and address screens. rows, find, pickPopup and pickDate locate views by polling or
 * by walking the view tree, because these screens fill in after server replies.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import static com.ralreno.putuohospitaluserstate.TestUtil.*;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** 本包测试共用：新用户和他在服务器上的数据、跟着界面跳转、弹窗列表、日期对话框 */
final class MapFlow {

    /**
     * Static helpers only; no instances.
     */
    private MapFlow() {
    }

    /** 注册并登录一个新号码，返回号码 */
    static String newUser() throws Exception {
        String phone = newPhone();
        // Every new user gets the same password.
        signIn(phone, "abc123");
        return phone;
    }

    static String addCared(String name, String sex, String selfCare) throws Exception {
        // Age, illness and an empty remark are fixed; only name, sex and self-care level vary.
        // Returns the id from the server's reply.
        return call("addBeCaredPeople", "name", name, "age", "80", "sex", sex, "selfCareAbility", selfCare,
                "diseaseInfo", "高血压", "remarks", "").getString("id");
    }

    static void addAddress() throws Exception {
        // Adds one address with a fixed district and fixed coordinates, so the address list later
        // holds one row.
        call("addCareAppointmentAddress", "addressRegion", "上海市普陀区", "addressDetail", "1号",
                "longitude", "121.40", "latitude", "31.25");
    }

    /** 等列表有 n 行 */
    static ListView rows(Activity screen, int listId, int n) {
        ListView list = screen.findViewById(listId);
        // Polls for up to 5000 ms, because the adapter stays null until the screen has loaded.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n, 5000);
        return list;
    }

    /** 点最近弹出的下拉列表（EasyMorePopup）的第 position 项 */
    static void pickPopup(int position) {
        // Reads the list from the popup window the application shadow saw last. performItemClick
        // receives position both as position and as row id.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_popup);
        list.performItemClick(null, position, position);
    }

    /** 在最近的日期对话框里选今天起第 days 天，点确定 */
    static void pickDate(int days) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For example, days 2 on the 10th of a month picks the 12th, and Calendar rolls over month
        // ends.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        find(dialog.getWindow().getDecorView(), DatePicker.class, null)
                .updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The confirm button is found by its label, after the date is set on the first DatePicker
        // in the dialog.
        find(dialog.getWindow().getDecorView(), TextView.class, "确定").performClick();
    }

    static String label(View view) {
        return ((TextView) view).getText().toString();
    }

    /** 视图树里第一个该类型（text 非 null 时还须是这段文字）的视图 */
    static <T> T find(View view, Class<T> type, String text) {
        // label is read only when text is non-null, so types that are not TextViews, such as
        // DatePicker, must be searched with null text.
        if (type.isInstance(view) && (text == null || text.equals(label(view)))) {
            return type.cast(view);
        }
        // Searches depth first, children in order, so the first match in layout order wins;
        // returns null when nothing matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 从找护工地图（分类或重症入口所开）选第 service 个服务，今天开始，打开预约页并等表单可用 */
    static NewsOrderMapActivity openForm(Intent mapIntent, int service) {
        // Keeps today as the start date by picking no date.
        return openForm(mapIntent, service, 0);
    }

    /** 同上，开始时间在地图上选为今天起第 startDays 天 */
    static NewsOrderMapActivity openForm(Intent mapIntent, int service, int startDays) {
        FindNursingMapActivity map = Robolectric.buildActivity(FindNursingMapActivity.class, mapIntent).setup().get();
        // Reset so the toast read next comes from this tap: booking before a service is chosen
        // must be refused.
        ShadowToast.reset();
        map.findViewById(R.id.tv_book_now).performClick();
        assertEquals("请选择服务", ShadowToast.getTextOfLatestToast());
        if (startDays > 0) {
            map.findViewById(R.id.ll_choice_time).performClick();
            pickDate(startDays);
        }
        // The service list arrives after a server reply, so the tap is repeated until a popup
        // window exists.
        idleUntil(() -> {
            map.findViewById(R.id.ll_choice_service).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        }, 5000);
        pickPopup(service);
        map.findViewById(R.id.tv_book_now).performClick();
        // Takes the booking form the map started and returns it once formReady has seen it load.
        return formReady(open(map, NewsOrderMapActivity.class));
    }

    static NewsOrderMapActivity formReady(NewsOrderMapActivity form) {
        // The form counts as ready once its title shows.
        idleUntil(() -> "预约信息".equals(text(form, R.id.toolbar_title_text)), 5000);
        return form;
    }

    /** 在预约页经被护理人列表选第一个人，经服务地址列表选第一个地址，填联系人 */
    static void chooseCaredAddressAndContact(NewsOrderMapActivity form) {
        // Each list must hold exactly one row. Its choice comes back through handBack before the
        // next step starts.
        form.findViewById(R.id.ll_been_care_people).performClick();
        BeenCarePeopleListActivity people = open(form, BeenCarePeopleListActivity.class);
        row(rows(people, R.id.my_medical_card_listview, 1), 0).findViewById(R.id.ll_my_appointment_item).performClick();
        handBack(form, people);
        form.findViewById(R.id.ll_place_select).performClick();
        ServiceAddressActivity places = open(form, ServiceAddressActivity.class);
        rows(places, R.id.my_appointment_listview, 1).performItemClick(null, 0, 0);
        handBack(form, places);
        // Contact name and phone are typed last, after both list choices are back.
        type(form, R.id.edit_name_contact, "李四");
        type(form, R.id.edit_phone_contact, "13912345678");
    }
}
