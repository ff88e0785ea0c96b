/*
 * Tests the coupon page: redeeming a code adds a coupon to the usable list and raises the usable
 * count, the two tabs switch between lists, and blank or expired codes are refused. Both tests
 * wait for the usable list's adapter before acting, since the count and rows come from the first
 * load.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.texts;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.myTab;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.activity.my.Flow.row;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** J19 我的优惠券：兑换码换券后出现在可用列表；不可用一页；空码和过期码的提示 */
@RunWith(AppTestRunner.class)
public class MyCouponActivityTest {

    @Test
    public void exchangeCodeAddsTheCouponToTheUsableList() throws Exception {
        signIn(newPhone(), "abc12345");
        MainActivity main = myTab();
        click(main, R.id.ll_my_coupon);
        MyCouponActivity coupons = open(main, MyCouponActivity.class);
        // Opened from the "my" tab, the page shows the code input row.
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.ll_input_coupon).getVisibility());
        ListView usable = coupons.findViewById(R.id.coupon_list);
        TextView count = coupons.findViewById(R.id.tv_can_use_num);
        idleUntil(() -> usable.getAdapter() != null, 5000);
        // A fresh account starts with no usable coupons.
        assertEquals("0", count.getText().toString());

        type(coupons, R.id.edit_put_code, "NEW2018");
        click(coupons, R.id.tv_click_change);
        // The count rising to 1 shows the server accepted the code and the list reloaded.
        idleUntil(() -> count.getText().toString().equals("1"), 5000);
        // The redeemed coupon's row shows exactly these three texts, in display order.
        assertEquals(Arrays.asList("20.00", "新用户立减券", "100.00"), texts(row(usable, 0)));

        // The unusable tab shows its own list and hides the usable one; switching back restores
        // it.
        click(coupons, R.id.ll_no_use);
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.no_coupon_list).getVisibility());
        assertEquals(View.GONE, usable.getVisibility());
        click(coupons, R.id.ll_can_use);
        assertEquals(View.VISIBLE, usable.getVisibility());
    }

    @Test
    public void emptyAndExpiredCodesAreRefused() throws Exception {
        signIn(newPhone(), "abc12345");
        // Opens the page directly with the same source extra used when coming from the "my" page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class).putExtra("ISFrom", "MyFragment");
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, intent).setup().get();
        idleUntil(() -> ((ListView) coupons.findViewById(R.id.coupon_list)).getAdapter() != null, 5000);
        // Two spaces count as empty and are refused at once, without a request.
        type(coupons, R.id.edit_put_code, "  ");
        click(coupons, R.id.tv_click_change);
        assertEquals("兑换码为空", toast());
        // This code exists on the test server but has expired; the refusal toast has the "错误："
        // prefix and the count stays 0.
        type(coupons, R.id.edit_put_code, "OLD30");
        click(coupons, R.id.tv_click_change);
        idleUntil(() -> "错误：兑换码已过期".equals(toast()), 5000);
        assertEquals("0", ((TextView) coupons.findViewById(R.id.tv_can_use_num)).getText().toString());
    }
}
