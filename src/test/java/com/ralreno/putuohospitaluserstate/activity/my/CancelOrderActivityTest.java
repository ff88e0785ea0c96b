/*
 * Cancels a booked care appointment from its detail page and checks both the server status and the
 * detail page after the result returns. A second test shows that a booking whose worker has
 * arrived cannot be cancelled. The same test shows that the other button only closes the page.
 * Care books the appointment and advances it to the status each case needs.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.activity.my.Care.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J17 取消预约：从预约详情进入，确认取消后预约为已取消 */
@RunWith(AppTestRunner.class)
public class CancelOrderActivityTest {

    @Test
    public void acceptedAppointmentIsCancelled() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        // Status 2 means a worker has accepted, which still allows cancelling.
        Care care = Care.book().to(2);
        OderDetailMapActivity detail = Care.detail(care.id);
        detail.findViewById(R.id.text_cacel_service).performClick();
        // Waits for the detail page to launch the cancel page; its intent must carry the assigned
        // worker's id.
        Intent intent = started(detail, CancelOrderActivity.class);
        assertEquals(care.worker, intent.getStringExtra("careWorkerId"));
        CancelOrderActivity cancel = Robolectric.buildActivity(CancelOrderActivity.class, intent).setup().get();
        cancel.findViewById(R.id.text_phone_num_change_next2).performClick();
        idleUntil(cancel::isFinishing, 5000);
        assertEquals("成功取消", ShadowToast.getTextOfLatestToast());
        // The server keeps status "8" for the cancelled booking.
        assertEquals("8", server().appointments(phone).get(0).getString("status"));

        // The two activities were built separately, so the cancel page's result is passed back to
        // the detail page by hand.
        shadowOf(detail).receiveResult(intent, shadowOf(cancel).getResultCode(), null);
        TextView closed = detail.findViewById(R.id.text_close_say_some);
        idleUntil(() -> closed.getText().toString().equals("订单已取消"), 5000);
    }

    @Test
    public void cancelIsRefusedOnceTheWorkerArrivedAndTheOtherButtonOnlyCloses() throws Exception {
        signIn(newPhone(), "abc12345");
        // Status 3, worker arrived, is the state the server refuses to cancel.
        Care care = Care.book().to(3);
        // The extras match what the detail page sends: booking id and careWorkerId.
        Intent intent = new Intent().putExtra("id", care.id).putExtra("careWorkerId", care.worker);
        CancelOrderActivity back = Robolectric.buildActivity(CancelOrderActivity.class, intent).setup().get();
        back.findViewById(R.id.text_phone_num_change_next).performClick();
        assertTrue(back.isFinishing());
        // The plain button finishes the page with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        CancelOrderActivity cancel = Robolectric.buildActivity(CancelOrderActivity.class, intent).setup().get();
        cancel.findViewById(R.id.text_phone_num_change_next2).performClick();
        idleUntil(() -> "错误：当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(cancel.isFinishing());
        // Takes the booking on to status 6, the last step Care.to knows, before the test ends.
        care.to(6);
    }
}
