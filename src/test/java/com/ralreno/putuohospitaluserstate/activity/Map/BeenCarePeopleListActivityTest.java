/*
 * Exercises the cared-people list together with its add and edit form. Adding through the form
 * saves a record on the server, and the list reloads when the form hands back. Editing changes the
 * self-care level, and with it the price factor; tapping a row returns that person to the caller
 * as the activity result; deleting empties both the list and the server array. A second test
 * checks the order of the form's save checks. save() taps the toolbar save text and returns the
 * latest toast, or null when the tap showed none.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import static com.ralreno.putuohospitaluserstate.TestUtil.*;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.activity.Map.MapFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J16 被护理人：列表、新增、编辑、选中返回预约页（带价格系数）、删除；保存前的检查 */
@RunWith(AppTestRunner.class)
public class BeenCarePeopleListActivityTest {

    @Test
    public void addEditChooseAndDeleteCaredPeople() throws Exception {
        // A new user has no cared people, so the list starts with zero rows.
        String phone = newUser();
        BeenCarePeopleListActivity list = Robolectric.buildActivity(BeenCarePeopleListActivity.class).setup().get();
        rows(list, R.id.my_medical_card_listview, 0);
        // The toolbar image starts the form, and open() takes the activity that the list started.
        list.findViewById(R.id.right_Image_toolbar).performClick();
        BeenCarePeopleMapActivity add = open(list, BeenCarePeopleMapActivity.class);
        type(add, R.id.edit_been_care_name, "王芳");
        type(add, R.id.edit_been_care_age, "78");
        add.findViewById(R.id.text_gender_women).performClick();
        add.findViewById(R.id.text_half_self).performClick();
        type(add, R.id.edit_character_illness, "糖尿病");
        type(add, R.id.edit_remark, "需夜间陪护");
        // Null means the tap raised no validation toast; the success toast only follows the server
        // reply.
        assertEquals(null, save(add));
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && add.isFinishing(), 5000);
        JSONArray cared = server().user(phone).getJSONArray("cared");
        // The women and half-self-care choices are stored as sex 2 and selfCareAbility 2, and that
        // level gives the factor 1.20.
        assertEquals("王芳 78 2 2 糖尿病 需夜间陪护 1.20", String.join(" ", cared.getJSONObject(0).getString("name"),
                cared.getJSONObject(0).getString("age"), cared.getJSONObject(0).getString("sex"),
                cared.getJSONObject(0).getString("selfCareAbility"), cared.getJSONObject(0).getString("diseaseInfo"),
                cared.getJSONObject(0).getString("remarks"), cared.getJSONObject(0).getString("caredPeopleCoefficient")));

        // handBack delivers the form's result to the list, which then reloads to one row.
        handBack(list, add);
        ListView rows = rows(list, R.id.my_medical_card_listview, 1);
        // The first four texts of a row are name, gender as a word, age and self-care level.
        assertEquals("[王芳, 女, 78, 2]", texts(row(rows, 0).findViewById(R.id.ll_my_appointment_item)).subList(0, 4).toString());
        row(rows, 0).findViewById(R.id.ll_edit).performClick();
        BeenCarePeopleMapActivity edit = open(list, BeenCarePeopleMapActivity.class);
        assertEquals("王芳|78|糖尿病", text(edit, R.id.edit_been_care_name) + "|" + text(edit, R.id.edit_been_care_age)
                + "|" + text(edit, R.id.edit_character_illness));
        // Only the self-care level is changed; the prefilled name, age and illness are saved
        // unchanged.
        edit.findViewById(R.id.text_can_not_self).performClick();
        save(edit);
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && edit.isFinishing(), 5000);
        handBack(list, edit);
        // The row refreshes after the reply, so this polls until its level reads 3.
        idleUntil(() -> "3".equals(label(row(rows, 0).findViewById(R.id.text_crae_self))), 5000);

        row(rows, 0).findViewById(R.id.ll_my_appointment_item).performClick();
        // A row tap sets the result: code 1, gender 2, level 3, and factor 1.50 under both
        // care_self_num and carepriceid.
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals("1 王芳 2 3 1.50 1.50", shadowOf(list).getResultCode() + " " + chosen.getStringExtra("name") + " "
                + chosen.getStringExtra("gender") + " " + chosen.getStringExtra("care_self") + " "
                + chosen.getStringExtra("care_self_num") + " " + chosen.getStringExtra("carepriceid"));

        // A new list instance loads again from the server and shows the edited person.
        BeenCarePeopleListActivity again = Robolectric.buildActivity(BeenCarePeopleListActivity.class).setup().get();
        row(rows(again, R.id.my_medical_card_listview, 1), 0).findViewById(R.id.ll_delet).performClick();
        rows(again, R.id.my_medical_card_listview, 0);
        // The array fetched before the edits is expected to be emptied, so the server must change
        // it in place.
        assertEquals(0, cared.size());
    }

    /**
     * Each check is reached only once the earlier fields pass: name, then age, then illness. The
     * age must be a number, so Chinese numerals fail the same way an empty age does.
     */
    @Test
    public void saveChecksNameThenAgeThenIllness() {
        BeenCarePeopleMapActivity add = Robolectric.buildActivity(BeenCarePeopleMapActivity.class).setup().get();
        assertEquals("名字不可为空！", save(add));
        type(add, R.id.edit_been_care_name, "王芳");
        assertEquals("年龄为数字且不可为空！", save(add));
        type(add, R.id.edit_been_care_age, "七十八");
        assertEquals("年龄为数字且不可为空！", save(add));
        type(add, R.id.edit_been_care_age, "78");
        assertEquals("病症信息不可为空！", save(add));
    }

    private static String save(BeenCarePeopleMapActivity screen) {
        // Clears toasts first, so a null return means the click showed no toast.
        ShadowToast.reset();
        screen.findViewById(R.id.right_text_toolbar).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
