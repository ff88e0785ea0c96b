/*
 * Drives the nursing-booking form through Robolectric against the test server. Each test signs up
 * a user, usually adds a cared person and an address, fills the form, and then checks both the
 * screen and the appointments the server stored. Form steps go through the shared MapFlow and
 * TestUtil helpers, and the private payWith, pay and paySheet helpers cover the payment sheet.
 * Toasts signal each outcome, so helpers reset ShadowToast before a click and poll with idleUntil
 * for asynchronous replies. Where @Config installs PaidPayTask, its static notice flag decides
 * whether the server's appointment stays at status "0" or moves to "1".
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import static com.ralreno.putuohospitaluserstate.TestUtil.*;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.activity.Map.MapFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.PaidPayTask;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.widget.PaybottomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** J11 预约护理并付款：找护工地图、预约表单、它的检查和价格、下单、付款面板、支付宝、未完成预约 60048 */
@RunWith(AppTestRunner.class)
public class NewsOrderMapActivityTest {

    /**
     * Entering from category C1 with no worker chosen, the form shows automatic assignment and
     * books type C11. Without the PaidPayTask shadow, the Alipay step ends in failure.
     */
    @Test
    public void bookCareFromCategoryMapAndAlipayAnswersUnpaid() throws Exception {
        String phone = newUser();
        addCared("张三", "1", "1");
        addAddress();
        NewsOrderMapActivity form = openForm(new Intent().putExtra("ID", "C1"), 0, 1);
        assertEquals("标准生活护理", text(form, R.id.text_error));
        assertEquals("200.00", text(form, R.id.tv_price_of_one));
        assertEquals("系统自动分配护工", text(form, R.id.tv_worker_name));
        form.findViewById(R.id.ll_choice_service_time_end).performClick();
        pickDate(4);
        // With pickDate(4) as the end date the form counts 3 days, and 200.00 per day × 3 gives
        // the 600 shown as the total.
        assertEquals("3", text(form, R.id.tv_time_num));
        assertEquals("600", text(form, R.id.text_real_money));
        chooseCaredAddressAndContact(form);
        assertEquals("张先生", text(form, R.id.text_cared_people_name));
        assertEquals("上海市普陀区1号", text(form, R.id.tv_place));

        form.findViewById(R.id.text_pay_money).performClick();
        PaybottomDialog pay = paySheet();
        // The sheet prints the total as a double, so the form's 600 reads "600.0" here.
        assertEquals("600.0", label(pay.findViewById(R.id.text_will_pay)));
        pay.findViewById(R.id.ll_alipay).performClick();
        pay.findViewById(R.id.delete).performClick();
        // Wait for the failure toast before reading the server, because the payment result arrives
        // asynchronously.
        idleUntil(() -> "支付失败~~~~".equals(ShadowToast.getTextOfLatestToast()), 5000);
        com.alibaba.fastjson.JSONObject appo = server().appointments(phone).get(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The stored start date is expected to be tomorrow; only the yyyy-MM-dd prefix of fromTime
        // is compared.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), appo.getString("fromTime").substring(0, 10));
        // One joined string checks status, total, day count, type, time type, contact and region
        // together. After the failed payment the appointment is still stored, with status "7".
        assertEquals("7 600.00 3 C11 1 李四 上海市普陀区", appo.getString("status") + " " + appo.getString("totalPrice") + " "
                + appo.getString("dayNum") + " " + appo.getString("type") + " " + appo.getString("timeType") + " "
                + appo.getString("contactName") + " " + appo.getString("addressRegion"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidOrderIsCheckedWithServerThenOpensTrackingMap() throws Exception {
        String phone = newUser();
        addCared("张三", "1", "1");
        addAddress();
        // payWith books two days by Alipay, and the PaidPayTask shadow makes that payment report
        // success.
        NewsOrderMapActivity form = payWith(R.id.ll_alipay);
        idleUntil(() -> "支付成功~~".equals(ShadowToast.getTextOfLatestToast()), 5000);
        Intent map = shadowOf(form).getNextStartedActivity();
        assertEquals(FindNursingForPayOverMapActivity.class.getName(), map.getComponent().getClassName());
        com.alibaba.fastjson.JSONObject appo = server().appointments(phone).get(0);
        // The tracking map receives the new appointment's id and the booking coordinates, all as
        // string extras.
        assertEquals(appo.getString("id") + " 31.25 121.40", map.getStringExtra("id") + " "
                + map.getStringExtra("mCurrentLat") + " " + map.getStringExtra("mCurrentLon"));
        // After the server confirms the payment, the appointment status is "1" and the form
        // finishes itself.
        assertEquals("1", appo.getString("status"));
        assertTrue(form.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paymentNotYetReceivedByServerClosesTheForm() throws Exception {
        String phone = newUser();
        addCared("张三", "1", "1");
        addAddress();
        // notice is static, so clearing it would leak into later tests; the finally block restores
        // it even if an assertion fails.
        PaidPayTask.notice = false;
        try {
            NewsOrderMapActivity form = payWith(R.id.ll_alipay);
            // Without the notice the form shows the processing toast and closes. It opens no map,
            // and the server appointment stays at "0".
            idleUntil(() -> "处理中，请勿重复下单~".equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertTrue(form.isFinishing());
            assertEquals(null, shadowOf(form).getNextStartedActivity());
            assertEquals("0", server().appointments(phone).get(0).getString("status"));
        } finally {
            PaidPayTask.notice = true;
        }
    }

    /** 从护工详情进入：表单为该护工；付款前的检查按代码的顺序，各有其提示 */
    @Test
    public void workerBookingRunsThePayChecksInOrder() throws Exception {
        String phone = newUser();
        // This cared person later appears as 王女士 and carries the 1.20 coefficient seen in the
        // stored appointment.
        addCared("王芳", "2", "2");
        addAddress();
        NewsOrderMapActivity form = formReady(Robolectric.buildActivity(NewsOrderMapActivity.class,
                new Intent().putExtra("workerId", "W1").putExtra("workerName", "李秀英")).setup().get());
        assertEquals("李秀英", text(form, R.id.tv_worker_name));
        form.findViewById(R.id.ll_by_day).performClick();
        // Choosing by-day before any service type is refused with a toast, so the care period is
        // still unset for the checks below.
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());

        // Each pay() returns the toast of the first failing check. Fields are filled one at a time
        // so that the next check surfaces.
        assertEquals("请务必填写联系人姓名，谢谢", pay(form));
        type(form, R.id.edit_name_contact, "李四");
        assertEquals("电话格式错误！", pay(form));
        type(form, R.id.edit_phone_contact, "1391234");
        // A 7-digit number fails the same phone format check as an empty one; only the 11-digit
        // number below gets past it.
        assertEquals("电话格式错误！", pay(form));
        type(form, R.id.edit_phone_contact, "13912345678");
        assertEquals("请选择被护理人，谢谢", pay(form));
        form.findViewById(R.id.ll_been_care_people).performClick();
        BeenCarePeopleListActivity people = open(form, BeenCarePeopleListActivity.class);
        row(rows(people, R.id.my_medical_card_listview, 1), 0).findViewById(R.id.ll_my_appointment_item).performClick();
        handBack(form, people);
        assertEquals("王女士", text(form, R.id.text_cared_people_name));
        // With a cared person chosen, the first failure moves on to the care period.
        assertEquals("请选择护理周期，谢谢", pay(form));

        form.findViewById(R.id.ll_error_care).performClick();
        pickPopup(0);
        assertEquals("标准生活护理", text(form, R.id.text_error));
        // Setting a service type alone does not set the period, so by-day has to be clicked again
        // now that a type exists.
        assertEquals("请选择护理周期，谢谢", pay(form));
        form.findViewById(R.id.ll_by_day).performClick();
        assertEquals("200.00", text(form, R.id.tv_price_of_one));
        assertEquals("请选择服务开始时间！", pay(form));
        form.findViewById(R.id.ll_choice_service_time).performClick();
        pickDate(1);
        // After only a start date is picked, the check fails on the start/end order rather than on
        // a missing end date.
        assertEquals("请确保开始时间小于结束时间！", pay(form));
        form.findViewById(R.id.ll_choice_service_time_end).performClick();
        pickDate(0);
        // An end date that is not after the start is refused when picked, so the pay check still
        // fails the same way.
        assertEquals("请保证结束时间大于开始时间，谢谢", ShadowToast.getTextOfLatestToast());
        assertEquals("请确保开始时间小于结束时间！", pay(form));
        form.findViewById(R.id.ll_choice_service_time_end).performClick();
        pickDate(3);
        assertEquals("2", text(form, R.id.tv_time_num));
        // The total is 2 days × 200.00 × the cared coefficient 1.20 = 480.
        assertEquals("480", text(form, R.id.text_real_money));
        assertEquals("请选择一个服务地址！", pay(form));
        form.findViewById(R.id.ll_by_mouth).performClick();
        // Switching to by-month or by-visit leaves that count unset, and each mode has its own
        // toast. The test returns to by-day afterwards.
        assertEquals("请选择服务月数！", pay(form));
        form.findViewById(R.id.ll_by_number).performClick();
        assertEquals("请选择服务次数！", pay(form));
        form.findViewById(R.id.ll_by_day).performClick();

        form.findViewById(R.id.ll_place_select).performClick();
        ServiceAddressActivity places = open(form, ServiceAddressActivity.class);
        // Clicking the first row returns that address to the form, after which pay opens the sheet
        // with 480.0.
        rows(places, R.id.my_appointment_listview, 1).performItemClick(null, 0, 0);
        handBack(form, places);
        form.findViewById(R.id.text_pay_money).performClick();
        assertEquals("480.0", label(paySheet().findViewById(R.id.text_will_pay)));
        com.alibaba.fastjson.JSONObject appo = server().appointments(phone).get(0);
        // The stored appointment records category "2", worker W1, type C11, 2 days and the cared
        // person's coefficient 1.20.
        assertEquals("2 W1 C11 2 1.20", appo.getString("category") + " " + appo.getString("careworkerId") + " "
                + appo.getString("type") + " " + appo.getString("dayNum") + " " + appo.getString("caredPeopleCoefficient"));
    }

    /** 价格 = 单价 × 天数/月数/次数 × 加价系数 × 被护理人系数 − 优惠券（达到门槛才用） */
    @Test
    public void priceByDayMonthAndVisitWithSurchargeCaredCoefficientAndCoupon() throws Exception {
        newUser();
        // For type severe, pickDate(3) as the end date gives a base of 600 before any surcharge or
        // coefficient.
        NewsOrderMapActivity form = openForm(new Intent().putExtra("type", "severe"), 0);
        form.findViewById(R.id.ll_choice_service_time_end).performClick();
        pickDate(3);
        assertEquals("600", text(form, R.id.text_real_money));

        form.findViewById(R.id.ll_add_price).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((ListView) add.findViewById(R.id.lv_add_price)).setItemChecked(1, true);
        add.findViewById(R.id.submit).performClick();
        assertEquals("0.2", text(form, R.id.tv_add_num));
        // Surcharge row 1 is 0.2, so the total becomes 600 × (1 + 0.2) = 720.
        assertEquals("720", text(form, R.id.text_real_money));

        form.findViewById(R.id.ll_been_care_people).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1, new Intent().putExtra("name", "赵六")
                .putExtra("gender", "1").putExtra("id", "x").putExtra("care_self_num", "1.50").putExtra("carepriceid", "1.50"));
        // A cared-person result carrying 1.50 multiplies the total again: 720 × 1.5 = 1080.
        assertEquals("1080", text(form, R.id.text_real_money));

        form.findViewById(R.id.ll_by_mouth).performClick();
        assertEquals("5000.00", text(form, R.id.tv_price_of_one));
        form.findViewById(R.id.image_add).performClick();
        form.findViewById(R.id.image_add).performClick();
        assertEquals("2", text(form, R.id.tv_time_num));
        // By month the unit price is 5000.00. Two taps make 2 months, so 5000 × 2 × 1.2 × 1.5 =
        // 18000.
        assertEquals("18000", text(form, R.id.text_real_money));

        form.findViewById(R.id.ll_by_number).performClick();
        form.findViewById(R.id.image_add).performClick();
        // By visit, one tap gives 144, so unit price × visits = 144 / (1.2 × 1.5) = 80.
        assertEquals("144", text(form, R.id.text_real_money));
        form.findViewById(R.id.ll_coupon_list).performClick();
        Intent coupons = shadowOf(form).getNextStartedActivity();
        // The coupon list receives the pre-coupon total as a string.
        assertEquals("144.0", coupons.getStringExtra("TotolMoney"));
        shadowOf(form).receiveResult(coupons, 3, new Intent().putExtra("CouponId", "c").putExtra("CouponName", "新用户立减券")
                .putExtra("CoupondisPrice", "20.00").putExtra("CouponMaxPrice", "100.00"));
        // The 20.00 coupon with a 100.00 threshold applies because 144 ≥ 100, giving 144 − 20 =
        // 124. text_num_order keeps the pre-coupon 144.
        assertEquals("144|124|新用户立减券", text(form, R.id.text_num_order) + "|" + text(form, R.id.text_real_money)
                + "|" + text(form, R.id.tv_coupon_name));
        for (int i = 0; i < 2; i++) { // 打开优惠券列表又返回：总价不变
            form.findViewById(R.id.ll_coupon_list).performClick();
            coupons = shadowOf(form).getNextStartedActivity();
            assertEquals("144.0", coupons.getStringExtra("TotolMoney"));
            // Result code 0 with no data stands for backing out of the coupon list.
            shadowOf(form).receiveResult(coupons, 0, null);
        }
        form.findViewById(R.id.ll_standard_care).performClick();
        // Clicking the standard-care row changes neither the priced total nor the coupon discount.
        assertEquals("144|124", text(form, R.id.text_num_order) + "|" + text(form, R.id.text_real_money));
        form.findViewById(R.id.imag_reduce).performClick();
        // Reducing to zero visits makes the total 0, which is below the threshold, so the coupon
        // is dropped and the placeholder shows again.
        assertEquals("0|请选择优惠券", text(form, R.id.text_real_money) + "|" + text(form, R.id.tv_coupon_name));
    }

    @Test
    public void pendingAppointmentOpensItsTrackingMapInstead() throws Exception {
        newUser();
        String caredId = addCared("张三", "1", "1");
        addAddress();
        // A first appointment is created and marked paid directly on the server, so the booking
        // made in the form runs into it.
        JSONObject first = call("saveCareAppointmentAndOrder", "category", "1", "type", "C31", "fromTime", "2030-1-05",
                "timeType", "3", "dayNum", "1", "caredId", caredId, "longitude", "121.40", "latitude", "31.25",
                "addressRegion", "上海市普陀区", "addressDetail", "1号", "contactName", "李四", "payType", "1");
        server().notifyPaid(first.getString("orderNo"));

        NewsOrderMapActivity form = openForm(new Intent().putExtra("ID", "C1"), 0);
        form.findViewById(R.id.ll_choice_service_time_end).performClick();
        pickDate(2);
        chooseCaredAddressAndContact(form);
        form.findViewById(R.id.text_pay_money).performClick();
        // Instead of showing the pay sheet, the form reports the unfinished appointment and opens
        // the map for the first appointment's careAppoId.
        idleUntil(() -> "您有一个未完成的护理预约".equals(ShadowToast.getTextOfLatestToast()), 5000);
        Intent map = shadowOf(form).getNextStartedActivity();
        assertEquals(FindNursingForPayOverMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(first.getString("careAppoId"), map.getStringExtra("id"));
    }

    /** 服务器核对为其它状态（如 3 失败）：提示支付失败，不进入地图 */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void otherServerPayStatusIsShownAsFailure() throws Exception {
        newUser();
        addCared("张三", "1", "1");
        addAddress();
        // replyNext scripts only the next getOrderStatus reply, here with orderStatus "3".
        server().replyNext("getOrderStatus", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{\"orderStatus\":\"3\"}}");
        NewsOrderMapActivity form = payWith(R.id.ll_alipay);
        idleUntil(() -> "支付失败~~~~".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    /** 选微信支付并确认：不再下第二个订单 */
    @Test
    public void weChatChoiceSubmitsNoSecondOrder() throws Exception {
        String phone = newUser();
        addCared("张三", "1", "1");
        addAddress();
        payWith(R.id.ll_weic_pay);
        settle();
        // After choosing WeChat and settling, the server still holds exactly one appointment, the
        // one made when the sheet opened.
        assertEquals(1, server().appointments(phone).size());
    }

    /** 预约两天，付款，选支付方式 */
    private static NewsOrderMapActivity payWith(int method) {
        // The booking is from category C1, with pickDate(2) as the end date and cared person,
        // address and contact filled by the shared helper. Clicking delete after the method is
        // what starts the payment; callers wait for the outcome toast themselves.
        NewsOrderMapActivity form = openForm(new Intent().putExtra("ID", "C1"), 0);
        form.findViewById(R.id.ll_choice_service_time_end).performClick();
        pickDate(2);
        chooseCaredAddressAndContact(form);
        form.findViewById(R.id.text_pay_money).performClick();
        PaybottomDialog pay = paySheet();
        pay.findViewById(method).performClick();
        pay.findViewById(R.id.delete).performClick();
        return form;
    }

    /** 点付款，返回提示 */
    private static String pay(NewsOrderMapActivity form) {
        // Reset first so that a click showing no toast returns null rather than an older message.
        ShadowToast.reset();
        form.findViewById(R.id.text_pay_money).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static PaybottomDialog paySheet() {
        // The sheet appears after an asynchronous step, so poll until the newest dialog is a
        // PaybottomDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaybottomDialog, 5000);
        return (PaybottomDialog) ShadowDialog.getLatestDialog();
    }

    /** 看护类型：下拉刷新的回复缺 list 时，已显示的类型照旧可选 */
    @Test
    public void careTypeReloadWithoutListKeepsTheRows() throws Exception {
        newUser();
        ChoiceTypeActivity types = Robolectric.buildActivity(ChoiceTypeActivity.class).setup().get();
        // Two care types must already be listed so that the second row still exists to click after
        // the reload.
        ListView rows = rows(types, R.id.my_appointment_listview, 2);
        // The next getOrderDictListByType reply has data but no list.
        server().replyNext("getOrderDictListByType", "{\"ret\":\"0\",\"retMsg\":\"\",\"data\":{}}");
        int shown = ShadowDialog.getShownDialogs().size();
        refresh(types);
        // Wait until two more dialogs have been shown and the newest one is closed, before
        // clicking.
        idleUntil(() -> ShadowDialog.getShownDialogs().size() == shown + 2 && !ShadowDialog.getLatestDialog().isShowing(), 5000);
        settle();
        rows.performItemClick(null, 1, 1);
        // Row 1 still answers with 重症监护 as the result label.
        assertEquals("重症监护", shadowOf(types).getResultIntent().getStringExtra("label"));
    }
}
