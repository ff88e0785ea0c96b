/*
 * Tests for the "my" tab, for a signed-in user and a guest. For a signed-in user, the header shows
 * the profile, the nickname is edited through account management, and a new photo is uploaded from
 * the photo screen. Each screen is opened from the one before with the TestUtil helpers, and the
 * finished child is handed back so its parent sees the result. For a guest, coupons open directly,
 * while other entries first ask whether to log in.
 */
package com.ralreno.putuohospitaluserstate.fragment;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static com.ralreno.putuohospitaluserstate.TestUtil.click;
import static com.ralreno.putuohospitaluserstate.TestUtil.open;
import static com.ralreno.putuohospitaluserstate.TestUtil.handBack;
import static com.ralreno.putuohospitaluserstate.TestUtil.toast;
import static com.ralreno.putuohospitaluserstate.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.my.AccountManagementActivity;
import com.ralreno.putuohospitaluserstate.activity.my.ContentChangeActivity;
import com.ralreno.putuohospitaluserstate.activity.my.HeadPhotoShowActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyCouponActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** J23 个人信息：“我的”页头部、账户管理改昵称、头像页上传新头像；未登录时各入口先问是否登录 */
@RunWith(AppTestRunner.class)
public class MyFragmentTest {

    @Test
    public void headerShowsProfileAndEditedNicknameAndNewPhoto() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc12345");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // item_find selects the "my" tab.
        click(main, R.id.item_find);
        TextView name = main.findViewById(R.id.text_user_name);
        // The default nickname is "用户" plus the phone from index 7; for an 11-digit number that is
        // its last four digits. The test waits because the profile arrives from the server.
        idleUntil(() -> name.getText().toString().equals("用户" + phone.substring(7)), 5000);

        click(main, R.id.ll_function_administration);
        AccountManagementActivity account = open(main, AccountManagementActivity.class);
        TextView nick = account.findViewById(R.id.nick_name_text);
        assertEquals("用户" + phone.substring(7), nick.getText().toString());
        assertEquals(phone, ((TextView) account.findViewById(R.id.mobild_text)).getText().toString());

        click(account, R.id.ll_nickname);
        ContentChangeActivity edit = open(account, ContentChangeActivity.class);
        assertEquals("用户" + phone.substring(7), ((TextView) edit.findViewById(R.id.conent_change_eid)).getText().toString());
        // Types the new nickname and saves it with the toolbar's right text; the edit screen
        // finishes after the server confirms.
        type(edit, R.id.conent_change_eid, "小明");
        click(edit, R.id.right_text_toolbar);
        idleUntil(edit::isFinishing, 5000);
        assertEquals("修改成功！", toast());
        // Returns the edit screen's result to account management, which then shows the new
        // nickname.
        handBack(account, edit);
        idleUntil(() -> nick.getText().toString().equals("小明"), 5000);

        click(account, R.id.ll_head_photo);
        HeadPhotoShowActivity photo = open(account, HeadPhotoShowActivity.class);
        click(photo, R.id.right_text_toolbar);
        // Saving on the photo screen asks for content with ACTION_GET_CONTENT and waits for a
        // result.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is registered as the content behind the picked URI, so the activity can read
        // a real image when the result arrives.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(photo.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idleUntil(photo::isFinishing, 5000);
        assertEquals("修改成功！", toast());
        // The server stores the uploaded photo under a path starting with "upload/".
        String uploaded = server().user(phone).getString("photo");
        assertTrue(uploaded.startsWith("upload/"));
        handBack(account, photo);

        // Pausing and resuming MainActivity makes the header reload and show the edited nickname.
        controller.pause().resume();
        idleUntil(() -> name.getText().toString().equals("小明"), 5000);
        click(main, R.id.ll_function_administration);
        // Account management is now launched with photoUrl set to the image base plus the uploaded
        // path.
        assertEquals(ApplcationLike.IMAGE_BASE_UIL + uploaded, shadowOf(main).getNextStartedActivity().getStringExtra("photoUrl"));
    }

    @Test
    public void guestIsAskedToLogInExceptForCoupons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.item_find);
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.text_user_name)).getText().toString());

        // As a guest, coupons open without a login question, tagged ISFrom=MyFragment.
        click(main, R.id.ll_my_coupon);
        Intent coupons = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCouponActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("MyFragment", coupons.getStringExtra("ISFrom"));

        // Settings asks whether to log in; confirming opens LoginActivity and finishes the main
        // screen.
        click(main, R.id.ll_setting);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否要登录账号！", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        ask.findViewById(R.id.submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
