/*
 * Drives the quick-booking screen. Region and care type are picked from popups, a time is
 * confirmed, and contact, address and notes are typed before submitting and acting on the pay
 * sheet. The screen field is set by open() and read by every helper, so each test calls open()
 * first. Outcomes are read from toasts and from the user's newest server order, fetched with the
 * stored sid. Where @Config installs PaidPayTask, the Alipay step succeeds and the notice flag
 * decides whether that order reaches status "2".
 */
package com.ralreno.putuohospitaluserstate.activity.Nuerse;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.post;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.PaidPayTask;
import com.ralreno.putuohospitaluserstate.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J12 快速预约：地区、护理类型、时间、联系方式、地址、其他要求 → 预约单 → 付款单 → 支付宝 */
@RunWith(AppTestRunner.class)
public class FastOrderActivityTest {

    /**
     * Set by open(); helpers called before open() would find it null.
     */
    private FastOrderActivity screen;

    /** 登录后打开快速预约，等基础数据（参考价格）到了 */
    private void open() throws Exception {
        signIn(newPhone(), "abc123");
        screen = Robolectric.buildActivity(FastOrderActivity.class).setup().get();
        TextView price = screen.findViewById(R.id.tv_money);
        // The reference price is filled in after the base data loads, so non-empty text marks the
        // screen as ready.
        idleUntil(() -> price.getText().length() > 0, 10000);
    }

    /** 点开某个下拉选择，选第 position 项 */
    private void choose(int layoutId, int position) {
        screen.findViewById(layoutId).performClick();
        // The latest popup window is the one the click just opened, and its lv_popup holds the
        // choices.
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_popup);
        shadowOf(items).performItemClick(position);
    }

    /** 在时间对话框里点"确定" */
    private void pickTime() {
        screen.findViewById(R.id.ll_choice_date).performClick();
        ArrayList<View> sure = new ArrayList<>();
        // The confirm button is found by its text inside the newest dialog's decor view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(sure, "确定", View.FIND_VIEWS_WITH_TEXT);
        sure.get(0).performClick();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** 点"提交预约"，返回提示 */
    private String submit() {
        ShadowToast.reset();
        screen.findViewById(R.id.text_phone_num_change_next).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** 提交完整的表单，等付款单弹出 */
    private Dialog submitAll() {
        choose(R.id.ll_choice_city, 1);
        choose(R.id.ll_choice_care_type, 0);
        pickTime();
        type(R.id.edit_num, "13800000000");
        type(R.id.edit_palce, "上海市长宁区示例路8号");
        type(R.id.edit_some_note, "需要会做饭");
        Dialog before = ShadowDialog.getLatestDialog();
        submit();
        // Wait for a newer dialog that contains the Alipay option, which marks it as the pay sheet
        // and not some other dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_alipay) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** 服务器上该用户最新的订单 */
    private JSONObject latestOrder() throws Exception {
        // The sid comes from the "userdata" preferences, with an empty string if it is missing.
        String sid = screen.getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("sid", "");
        JSONObject data = post("getUserOrderList", "sid", sid, "pageNo", "1", "pageSize", "10").getJSONObject("data");
        // The first item of page one is taken as the newest order.
        return data.getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void fastOrderGoesToPaySheetAndAlipayAnswersUnpaid() throws Exception {
        open();
        assertEquals("100.00", ((TextView) screen.findViewById(R.id.tv_money)).getText().toString());
        Dialog pay = submitAll();
        assertEquals("长宁区", ((TextView) screen.findViewById(R.id.tv_choice_city)).getText().toString());
        assertEquals("标准生活护理", ((TextView) screen.findViewById(R.id.tv_care_type)).getText().toString());
        // The sheet prints 100.00 as the double 100.0.
        assertEquals("100.0", ((TextView) pay.findViewById(R.id.text_will_pay)).getText().toString());
        JSONObject order = latestOrder();
        // Submitting already created the order, with type "06" and status "1", before any payment.
        assertEquals("06", order.getString("orderType"));
        assertEquals("1", order.getString("status"));
        assertEquals("长宁区", order.getString("province"));
        assertEquals("13800000000", order.getString("mobile"));
        assertEquals("需要会做饭", order.getString("otherDesc"));

        pay.findViewById(R.id.ll_alipay).performClick();
        ShadowToast.reset();
        pay.findViewById(R.id.delete).performClick();
        // Clicking delete closes the sheet and starts the payment.
        assertFalse(pay.isShowing());
        idleUntil(() -> "支付失败~~~~".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("1", latestOrder().getString("status"));
        // After the failure the order stays at "1" and the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void checksInTheCodesOrderWithTheirMessages() throws Exception {
        open();
        assertEquals("请选择地区", submit());
        choose(R.id.ll_choice_city, 0);
        assertEquals("请选择护理类型", submit());
        choose(R.id.ll_choice_care_type, 2);
        assertEquals("请选择护理开始时间", submit());
        pickTime();
        assertTrue(((TextView) screen.findViewById(R.id.tv_date)).getText().toString().matches("\\d{4}-\\d{1,2}-\\d{2}"));
        assertEquals("输入的联系方法不能为空哦", submit());
        type(R.id.edit_num, "  ");
        // Spaces alone are treated like an empty field.
        assertEquals("输入的联系方法不能为空哦", submit());
        type(R.id.edit_num, "白天打座机");
        // The contact has no format check, so free text such as 白天打座机 passes.
        assertEquals("输入的联系地址不能为空哦", submit());
        type(R.id.edit_palce, "上海市普陀区示例路1号");
        assertEquals("请填写您的其他要求，谢谢", submit());
        type(R.id.edit_some_note, "无");
        Dialog before = ShadowDialog.getLatestDialog();
        // All checks pass, so no toast is shown and submit() returns null.
        assertEquals(null, submit());
        idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.cacel) != null, 10000);
        Dialog pay = ShadowDialog.getLatestDialog();
        // cacel closes the sheet without paying, but the order already exists with status "1".
        pay.findViewById(R.id.cacel).performClick();
        assertFalse(pay.isShowing());
        JSONObject order = latestOrder();
        assertEquals("普陀区", order.getString("province"));
        assertEquals("白天打座机", order.getString("mobile"));
        assertEquals("1", order.getString("status"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidAtAlipayChecksTheServerAndCloses() throws Exception {
        // 第三次：服务器的回复里没有订单状态，不算支付成功
        for (int i = 0; i < 3; i++) {
            // Each pass signs in a new phone through open(), so latestOrder reads that pass's own
            // order. Only the second pass sets notice.
            boolean notify = i == 1;
            PaidPayTask.notice = notify;
            if (i == 2) {
                server().replyNext("getOrderStatus", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
            }
            open();
            Dialog pay = submitAll();
            pay.findViewById(R.id.ll_alipay).performClick();
            pay.findViewById(R.id.delete).performClick();
            idleUntil(() -> screen.isFinishing(), 10000);
            // Every pass closes the screen. Only with notice is the toast a success and the status
            // "2".
            assertEquals(notify ? "支付成功~~" : "处理中，请稍后~~", ShadowToast.getTextOfLatestToast());
            assertEquals(notify ? "2" : "1", latestOrder().getString("status"));
        }
    }
}
