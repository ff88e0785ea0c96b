/*
 * Tests the service-address screens against the test server: a list, an editor whose region comes
 * from a place-search screen, and a delete confirmation dialog. Assertions cover both the rows on
 * screen and the addresses stored for the user, with toasts read as outcomes and idleUntil polling
 * for replies. choosePlace and save are the shared steps for filling in and saving the editor.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import static com.ralreno.putuohospitaluserstate.TestUtil.*;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.activity.Map.MapFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15 服务地址：列表、新增（区域取自地点提示，经纬度取自地理编码）、编辑、选中返回、确认后删除 */
@RunWith(AppTestRunner.class)
public class ServiceAddressActivityTest {

    @Test
    public void addEditChooseAndDeleteAnAddress() throws Exception {
        String phone = newUser();
        ServiceAddressActivity list = Robolectric.buildActivity(ServiceAddressActivity.class).setup().get();
        rows(list, R.id.my_appointment_listview, 0);
        list.findViewById(R.id.text_phone_num_change_next).performClick();
        AllPlaceActivity place = open(list, AllPlaceActivity.class);
        choosePlace(place, "长寿路");
        type(place, R.id.editText_detail_address, "88号");
        save(place);
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        JSONArray addresses = server().user(phone).getJSONArray("addresses");
        JSONObject saved = addresses.getJSONObject(0);
        // All four stored values are checked in one joined string.
        assertEquals("长寿路 88号 31.2551 121.4038", saved.getString("addressRegion") + " " + saved.getString("addressDetail")
                + " " + saved.getString("latitude") + " " + saved.getString("longitude"));

        ServiceAddressActivity again = Robolectric.buildActivity(ServiceAddressActivity.class).setup().get();
        ListView rows = rows(again, R.id.my_appointment_listview, 1);
        // The row shows region and detail joined with no space between them.
        assertEquals("长寿路88号", label(row(rows, 0).findViewById(R.id.text_item_address)));
        row(rows, 0).findViewById(R.id.ll_edit_item).performClick();
        AllPlaceActivity edit = open(again, AllPlaceActivity.class);
        // The editor loads the existing detail asynchronously, so wait for it before typing over
        // it.
        idleUntil(() -> "88号".equals(text(edit, R.id.editText_detail_address)), 5000);
        assertEquals("长寿路", text(edit, R.id.text_general_place));
        type(edit, R.id.editText_detail_address, "99号");
        save(edit);
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The entry read before the edit is expected to show 99号 afterwards, with no second fetch.
        assertEquals("99号", saved.getString("addressDetail"));

        ServiceAddressActivity chooser = Robolectric.buildActivity(ServiceAddressActivity.class).setup().get();
        rows(chooser, R.id.my_appointment_listview, 1).performItemClick(null, 0, 0);
        Intent chosen = shadowOf(chooser).getResultIntent();
        // Tapping a row returns result code 1, with region, detail and coordinates as string
        // extras.
        assertEquals("1 长寿路 99号 31.2551 121.4038", shadowOf(chooser).getResultCode() + " " + chosen.getStringExtra("addressRegion")
                + " " + chosen.getStringExtra("addressDetail") + " " + chosen.getStringExtra("latitude") + " "
                + chosen.getStringExtra("longitude"));

        ServiceAddressActivity delete = Robolectric.buildActivity(ServiceAddressActivity.class).setup().get();
        row(rows(delete, R.id.my_appointment_listview, 1), 0).findViewById(R.id.ll_delete_item).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete first asks for confirmation, and only submit goes on to delete.
        assertEquals("是否要删除当前子条目！", label(confirm.findViewById(R.id.content)));
        confirm.findViewById(R.id.submit).performClick();
        idleUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        rows(delete, R.id.my_appointment_listview, 0);
        // After the delete, both the list and the addresses array read earlier are empty.
        assertEquals(0, addresses.size());
    }

    /** 删除框开着时列表重载（新地址排前），确认后删的仍是所点那条；删后重载的回复缺 list 时列表与数据一致 */
    @Test
    public void deleteTakesTheTappedAddressAndAFailedReloadKeepsTheList() throws Exception {
        String phone = newUser();
        addAddress();
        // The controller is kept so that pause and resume can reload the list while the confirm
        // dialog stays open.
        ActivityController<ServiceAddressActivity> screen = Robolectric.buildActivity(ServiceAddressActivity.class).setup();
        ListView rows = rows(screen.get(), R.id.my_appointment_listview, 1);
        row(rows, 0).findViewById(R.id.ll_delete_item).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A second address is added straight through the API, outside the screen.
        call("addCareAppointmentAddress", "addressRegion", "长寿路", "addressDetail", "2号", "longitude", "121.40", "latitude", "31.25");
        // After pause and resume the screen shows both addresses.
        screen.pause().resume();
        rows(screen.get(), R.id.my_appointment_listview, 2);
        // The reload after the delete gets a reply without a list.
        server().replyNext("getCareAppointmentAddressList", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        int shown = ShadowDialog.getShownDialogs().size();
        confirm.findViewById(R.id.submit).performClick();
        idleUntil(() -> ShadowDialog.getShownDialogs().size() == shown + 2 && !ShadowDialog.getLatestDialog().isShowing(), 5000);
        settle();
        // The remaining stored address is 2号, so the delete removed the row that was tapped, not
        // the one now at position 0.
        assertEquals("2号", server().user(phone).getJSONArray("addresses").getJSONObject(0).getString("addressDetail"));
        // After the failed reload the ListView's count must still match its adapter.
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
    }

    @Test
    public void saveNeedsRegionThenDetail() {
        AllPlaceActivity place = Robolectric.buildActivity(AllPlaceActivity.class).setup().get();
        // With nothing filled in the region check fails first; the detail check comes only after a
        // place is chosen.
        assertEquals("请选择地址！", save(place));
        choosePlace(place, "曹杨路");
        assertEquals("请填写详情地址！", save(place));
    }

    /** 点区域，在地点页输入，点提示里的第一项，结果交回 */
    private static void choosePlace(AllPlaceActivity place, String keyword) {
        place.findViewById(R.id.ll_general_place).performClick();
        ChoicePlaceActivity choice = open(place, ChoicePlaceActivity.class);
        AutoCompleteTextView search = choice.findViewById(R.id.searchKey);
        search.setText(keyword);
        // Suggestions arrive asynchronously, so wait until exactly one is offered.
        idleUntil(() -> search.getAdapter().getCount() == 1, 5000);
        search.showDropDown();
        ListPopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // Measuring and laying out the drop-down gives its list a size so its rows exist before
        // the click.
        dropDown.getListView().measure(0, 0);
        dropDown.getListView().layout(0, 0, 480, 200);
        dropDown.performItemClick(0);
        handBack(place, choice);
        // Idle the main looper so the handed-back place is applied before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(keyword, text(place, R.id.text_general_place));
    }

    private static String save(AllPlaceActivity place) {
        ShadowToast.reset();
        // The toolbar's right-hand text acts as the save button.
        place.findViewById(R.id.right_text_toolbar).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
