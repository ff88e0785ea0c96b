/*
 * Opens screens that are not reachable from the app's navigation, each built directly with
 * Robolectric, and checks their titles and buttons. It checks the toasts and finishing behaviour
 * of the two payment result screens, the title and return button of the two cared-person screens,
 * and whether the push screen registers itself in ActivityHolder.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.StanderActivity;
import com.ralreno.putuohospitaluserstate.activity.push.reciveActivity;
import com.ralreno.putuohospitaluserstate.activity.web.TestMockActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J31 没有入口的界面：打开后标题和按钮照代码做 */
@RunWith(AppTestRunner.class)
public class RemainingScreensTest {

    private static String title(Activity screen) {
        // Every screen here uses the shared toolbar, so its title is read from
        // R.id.toolbar_title_text.
        return ((TextView) screen.findViewById(R.id.toolbar_title_text)).getText().toString();
    }

    @Test
    public void payResultScreensShowTheirTitleAndButtons() {
        PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class).setup().get();
        assertEquals("支付失败", title(fail));
        click(fail, R.id.pay_again);
        assertEquals("重新支付", toast());
        click(fail, R.id.reson_pay_fail);
        assertEquals("还在编写", toast());
        click(fail, R.id.pay_cancel);
        // Only the cancel button closes the failure screen. The other two buttons just show a
        // toast.
        assertTrue(fail.isFinishing());

        PaySuccessedActivity done = Robolectric.buildActivity(PaySuccessedActivity.class).setup().get();
        assertEquals("支付成功", title(done));
        // The success screen reuses the id R.id.text_phone_num_change_next for its "完成" button.
        TextView finish = done.findViewById(R.id.text_phone_num_change_next);
        assertEquals("完成", finish.getText().toString());
        finish.performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void emptyCaredPersonAndPushScreensOpen() {
        StanderActivity stander = Robolectric.buildActivity(StanderActivity.class).setup().get();
        assertEquals("被护理人信息", title(stander));
        click(stander, R.id.return_title);
        assertTrue(stander.isFinishing());

        TestMockActivity mock = Robolectric.buildActivity(TestMockActivity.class).setup().get();
        assertEquals("被护理人信息", title(mock));
        click(mock, R.id.return_title);
        // Although it has the same title as StanderActivity, the mock screen stays open when
        // return_title is clicked.
        assertFalse(mock.isFinishing());

        reciveActivity recive = Robolectric.buildActivity(reciveActivity.class).setup().get();
        // Building the push screen makes it the activity that ActivityHolder returns.
        assertSame(recive, ActivityHolder.getInstance().getActivity());
    }
}
