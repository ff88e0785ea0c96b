/*
 * Settings screen with three actions: a face-login switch, a password change and logging out.
 * Toggling the switch shows a Facedialog; cancelling that dialog puts the switch back, and
 * confirming the opt-in starts CollectMessageActivity. Password change starts
 * ChangeParssWordActivity with request code 1, and onActivityResult handles only RESULT_OK.
 * Logging out and both outcomes of a successful password change overwrite "sid" in the "userdata"
 * preferences with "1", send a "closeMainActivity" broadcast and finish this screen.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.ielse.view.SwitchView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.login.CollectMessageActivity;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.PasswordUtil;
import com.ralreno.relyAndTool.widget.ElsePlaceLogindialog;
import com.ralreno.relyAndTool.widget.Facedialog;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView stateText;
    private SharedPreferences.Editor editor;
    private LinearLayout changePasswordLayout;
    private SwitchView faceSwitch;
    /**
     * Reassigned on every toggle. The callbacks dismiss through this field, so they act on the
     * most recently created dialog.
     */
    private Facedialog faceDialog;
    private ElsePlaceLogindialog loginDialog;

    private TextView cancelFunctionButton;

    /**
     * Must run after setContentView(R.layout.activity_set), because every lookup targets that
     * layout; it then calls setupViews.
     */
    private void findViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        faceSwitch = findViewById(R.id.swith_button);
        changePasswordLayout = findViewById(R.id.ll_change_password);
        cancelFunctionButton = findViewById(R.id.cacel_this_function);

        setupViews();
    }

    private void setupViews() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("设置");
        returnButton.setOnClickListener(this);
        faceSwitch.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        cancelFunctionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.return_title:
                finish();
                break;
            case R.id.swith_button:
                // The switch has already changed state when the click arrives, so isOpened() tells
                // which way the user moved it.
                if (faceSwitch.isOpened()){
                    Toast.makeText(this, "打开人脸识别功能", Toast.LENGTH_SHORT).show();
                    if (false){
                        faceDialog = new Facedialog(this, R.style.dialog,
                                "您确定要使用刷脸登录功能吗？！",
                                new Facedialog.Callback() {
                                    @Override
                                    public void onResult(Dialog dialog, boolean confirm) {
                                        if (confirm){
                                            faceDialog.dismiss();
                                            System.gc();
                                        }else{
                                            // Cancelling the opt-in turns the switch back off, so
                                            // its state matches what the user accepted.
                                            faceSwitch.setOpened(false);
                                            faceDialog.dismiss();
                                        }
                                    }
                                });
                        faceDialog.show();
                    }else {
                        // Confirming this dialog opens CollectMessageActivity; dismissing it only
                        // closes the dialog.
                        faceDialog = new Facedialog(this, R.style.dialog,
                                "由于您初次使用人脸识别登录需要采集您的人脸信息！",
                                new Facedialog.Callback() {
                                    @Override
                                    public void onResult(Dialog dialog, boolean confirm) {
                                        if (confirm){
                                            faceDialog.dismiss();
                                            System.gc();
                                            Intent intent = new Intent(SettingActivity.this,
                                                    CollectMessageActivity.class);
                                            startActivity(intent);
                                        }else{
                                            faceSwitch.setOpened(false);
                                            faceDialog.dismiss();
                                        }
                                    }
                                });
                        faceDialog.setTitle("确认采集");
                        faceDialog.show();
                    }

                }else {
                    Toast.makeText(this, "关闭人脸识别功能", Toast.LENGTH_SHORT).show();
                    faceDialog = new Facedialog(this, R.style.dialog,
                            "您确定要关闭刷脸登录功能吗？！",
                            new Facedialog.Callback() {
                                @Override
                                public void onResult(Dialog dialog, boolean confirm) {
                                    if (confirm){
                                        faceDialog.dismiss();
                                        System.gc();
                                    }else{
                                        // Cancelling the opt-out turns the switch back on.
                                        faceSwitch.setOpened(true);
                                        faceDialog.dismiss();
                                    }
                                }
                            });
                    faceDialog.show();
                }
                break;
            case R.id.ll_change_password:
                Intent intent = new Intent(this, ChangeParssWordActivity.class);
                // The request code 1 here must match the case in onActivityResult, or a successful
                // password change is not handled.
                startActivityForResult(intent, 1);
                break;
            case R.id.cacel_this_function:
                // Overwrites the stored sid with "1", the same value the phone-change screens fall
                // back to when no sid is stored.
                editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
                editor.putString("sid", "1");
                editor.commit();
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                // The login screen is started first, then this one finishes, then the broadcast
                // asks any receiver of "closeMainActivity" to close the main screen. Renaming the
                // action string requires the same change in the receiver.
                finish();
                Intent closeMainIntent = new Intent();
                closeMainIntent.setAction("closeMainActivity");
                sendBroadcast(closeMainIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                // A cancelled or failed password change leaves the session untouched and shows no
                // dialog.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Both buttons of this dialog log the user out. Confirm tries to log in again with
                // the stored credentials, and the other button opens LoginActivity.
                loginDialog = new ElsePlaceLogindialog(this, R.style.dialog,
                        "您的密码已修改成功", new ElsePlaceLogindialog.Callback() {
                    @Override
                    public void onButtonClick(Dialog dialog, boolean confirm) {
                        // The sid is cleared before the choice is checked, so the old session is
                        // dropped whichever button is pressed.
                        SharedPreferences prefs = getSharedPreferences("userdata", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("sid", "1");
                        editor.commit();
                        if (confirm){
                            loginDialog.dismiss();
                            System.gc();
                            prefs = getSharedPreferences("userdata", MODE_PRIVATE);
                            // The stored phone number and the decrypted stored password become the
                            // new login request; a missing key reads as an empty string.
                            String userName = prefs.getString("phoneNum", "");
                            String passWord = PasswordUtil.decrypt(prefs.getString("pwd", ""));
                            final Map<String, String> params = new HashMap<>();
                            params.put("loginFrom", "user_login");
                            params.put("loginName", userName);
                            params.put("password", passWord);
                            params.put("rememberMe", "false");
                            Intent closeMainIntent = new Intent();
                            closeMainIntent.setAction("closeMainActivity");
                            sendBroadcast(closeMainIntent);
                            // The reply goes to requestHandler, which only calls the base
                            // implementation, so this screen does not act on the result; it
                            // finishes right after sending.
                            ApiRequest.requestWithLoading(params, SettingActivity.this, "function_login_agin", 0,
                                    requestHandler);
                            finish();
                        }else {
                            loginDialog.dismiss();
                            System.gc();
                            Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                            startActivity(intent);
                            Intent closeMainIntent = new Intent();
                            closeMainIntent.setAction("closeMainActivity");
                            sendBroadcast(closeMainIntent);
                            finish();
                        }
                    }
                });
                loginDialog.setTitle("温馨提示您");
                loginDialog.show();
                break;
            default:
                break;
        }
        // The base implementation runs after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        findViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Declared static, so it holds no reference to the activity; it passes each message to the
     * base Handler and does nothing else.
     */
    private static Handler requestHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

        }
    };

}
