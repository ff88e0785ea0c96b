/*
 * Follows a booking from the form into the coupon screen and back. A new user redeems three codes,
 * adds a cared person and an address, and fills the form to a total of 96. The coupon screen
 * receives that total and splits the coupons into one usable and two unusable. Returning the
 * usable one brings the payable amount to 0, so paying skips the payment dialog and opens the
 * tracking map. The server then records a total of 0.00 against an initial 96.00.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import static com.ralreno.putuohospitaluserstate.TestUtil.*;
import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.activity.Map.MapFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** J19 预约时选优惠券：按订单总价分可用和不可用，选中的券回到预约页并降低价格；降到 0 时不经付款直接进地图 */
@RunWith(AppTestRunner.class)
public class CouponActivityTest {

    @Test
    public void chosenCouponLowersThePriceAndAZeroTotalSkipsPayment() throws Exception {
        String phone = newUser();
        for (String code : new String[]{"NEW2018", "SAVE50", "FREE200"}) {
            call("exchangeCoupon", "exchangeCode", code);
        }
        addCared("王芳", "2", "2");
        addAddress();
        NewsOrderMapActivity form = openForm(new Intent().putExtra("ID", "C1"), 0);
        // These two taps set the quantity choice that, with the chosen person, address and
        // contact, gives the 96 asserted below.
        form.findViewById(R.id.ll_by_number).performClick();
        form.findViewById(R.id.image_add).performClick();
        chooseCaredAddressAndContact(form);
        assertEquals("96", text(form, R.id.text_real_money));

        form.findViewById(R.id.ll_coupon_list).performClick();
        CouponActivity coupons = open(form, CouponActivity.class);
        // The coupon screen gets the total as a string with one decimal place.
        assertEquals("96.0", coupons.getIntent().getStringExtra("TotolMoney"));
        // Both counts load after a server reply. One coupon fits a total of 96 and two do not.
        idleUntil(() -> "1|2".equals(text(coupons, R.id.tv_can_use_num) + "|" + text(coupons, R.id.tv_no_use_num)), 5000);
        coupons.findViewById(R.id.ll_no_use).performClick();
        ListView unusable = rows(coupons, R.id.no_coupon_list, 2);
        assertEquals(View.VISIBLE, unusable.getVisibility());
        // A spend-500-save-50 coupon is unusable here because 96 is below 500.
        assertTrue(texts(row(unusable, 0)).contains("满500减50"));
        coupons.findViewById(R.id.ll_can_use).performClick();
        ListView usable = rows(coupons, R.id.coupon_list, 1);
        assertTrue(texts(row(usable, 0)).contains("护理体验券"));
        // Picking the row sets the result that handBack then delivers to the form.
        usable.performItemClick(null, 0, 0);
        handBack(form, coupons);
        // The order total stays 96 while the payable amount drops to 0 under the chosen coupon's
        // name.
        assertEquals("96|0|护理体验券", text(form, R.id.text_num_order) + "|" + text(form, R.id.text_real_money)
                + "|" + text(form, R.id.tv_coupon_name));

        form.findViewById(R.id.text_pay_money).performClick();
        // The next activity is started only after a server call, so this waits for it.
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 5000);
        assertEquals(FindNursingForPayOverMapActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The latest dialog is not a PaybottomDialog, which shows that payment was skipped.
        assertEquals(false, ShadowDialog.getLatestDialog() instanceof com.ralreno.relyAndTool.widget.PaybottomDialog);
        JSONObject appo = server().appointments(phone).get(0);
        // The appointment is stored with status 1, and the discount applies to totalPrice only.
        assertEquals("1 0.00 96.00", appo.getString("status") + " " + appo.getString("totalPrice") + " " + appo.getString("initialPrice"));
    }
}
