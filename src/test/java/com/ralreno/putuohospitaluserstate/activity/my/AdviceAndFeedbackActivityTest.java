/*
 * Submits feedback from the My tab and checks that the server fixture stored both the text and the
 * contact. A second test triggers each validation message in turn on a directly built screen.
 * Validation runs in a fixed order: the text is checked before the contact. So each step keeps the
 * other field valid to reach the message it targets.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.myTab;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/** J27 建议：内容和联系方式的检查，提交后致谢并关闭 */
@RunWith(AppTestRunner.class)
public class AdviceAndFeedbackActivityTest {

    @Test
    public void submitsFeedbackAndThanks() throws Exception {
        signIn(newPhone(), "abc12345");
        MainActivity main = myTab();
        click(main, R.id.advice_and_feedback);
        AdviceAndFeedbackActivity advice = open(main, AdviceAndFeedbackActivity.class);
        type(advice, R.id.eid_advice, "希望增加夜间护理");
        // The contact may use letters, digits and underscore; this value mixes all three.
        type(advice, R.id.eid_advice_phone, "li_hua2019");
        click(advice, R.id.text_phone_num_change_next);
        idleUntil(advice::isFinishing, 5000);
        assertEquals("您的建议已成功提交！谢谢您的反馈", toast());
        // The newest entry is taken as the last one in the server's feedback list.
        List<JSONObject> all = server().feedback();
        JSONObject last = all.get(all.size() - 1);
        assertEquals("希望增加夜间护理", last.getString("opinionText"));
        assertEquals("li_hua2019", last.getString("telephone"));
    }

    @Test
    public void textAndContactChecksShowTheirMessages() throws Exception {
        signIn(newPhone(), "abc12345");
        AdviceAndFeedbackActivity advice = Robolectric.buildActivity(AdviceAndFeedbackActivity.class).setup().get();
        // Whitespace-only text counts as empty; the valid phone only keeps the contact check from
        // firing.
        type(advice, R.id.eid_advice, "   ");
        type(advice, R.id.eid_advice_phone, "13800000000");
        click(advice, R.id.text_phone_num_change_next);
        assertEquals("提交的内容请不要是空的，谢谢", toast());
        type(advice, R.id.eid_advice, "很好");
        // An empty contact fails the contact rule.
        type(advice, R.id.eid_advice_phone, "");
        click(advice, R.id.text_phone_num_change_next);
        assertEquals("请输入英文字母大小写，数字或者下划线！谢谢", toast());
        // Chinese characters and '@' fall outside the allowed set.
        type(advice, R.id.eid_advice_phone, "李华@qq");
        click(advice, R.id.text_phone_num_change_next);
        assertEquals("请输入英文字母大小写，数字或者下划线！谢谢", toast());
        // No failed check closes the screen.
        assertFalse(advice.isFinishing());
    }
}
