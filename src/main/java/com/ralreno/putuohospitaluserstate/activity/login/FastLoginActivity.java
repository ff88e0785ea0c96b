/*
 * Handles login by phone number and SMS verification code, with tabs that switch to password login
 * and face login. A code request goes out through ApiRequest with verifyHandler as its callback.
 * When the JSON reply parses, a java.util.Timer posts one message per second to countdownHandler,
 * which counts the button label down from 300 seconds and then offers a retry. The login button
 * validates both fields and sends the credential map with loginHandler as its callback, and that
 * handler reports success and closes the screen. The broadcast receiver and the timer are both
 * released in onDestroy.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.recevier.CloseFastLoginactivity;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.constants.ExtraKeys;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoginActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    /**
     * Measured once in setupViews and used as the height of the spacer view under the translucent
     * status bar.
     */
    private int statusBarHeight;
    private TextView titleText;
    private TextView functionLoginTab;
    private TextView fastLoginTab;
    private TextView faceLoginTab;
    private TextView verificationCodeButton;
    private TextView loginButton;
    private TextView forgotPasswordView;
    private TextView fastRegisterView;
    private ImageView leftIndicator;
    private ImageView noneIndicator;
    private ImageView rightIndicator;
    private TextView stateText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private String phone;
    private String code;
    /**
     * A new timer is created for each code reply that parses; it is cancelled when the count
     * reaches zero, before a replacement is made, and in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left before another code may be requested; countdownHandler decrements it on the
     * main thread and resets it to 300 when it reaches zero.
     */
    private int countdown = 300;
    private CloseFastLoginactivity closeReceiver;
    private boolean sendingFlag = false;

    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.toolbar_title_text);
        functionLoginTab = findViewById(R.id.function_login);
        fastLoginTab = findViewById(R.id.fast_login);
        faceLoginTab = findViewById(R.id.face_login);
        verificationCodeButton = findViewById(R.id.get_verification_code);
        loginButton = findViewById(R.id.login);
        forgotPasswordView = findViewById(R.id.forgot_password);
        fastRegisterView = findViewById(R.id.fast_register);
        leftIndicator = findViewById(R.id.imager_left);
        noneIndicator = findViewById(R.id.imager_none);
        rightIndicator = findViewById(R.id.imager_right);
        stateText = findViewById(R.id.text_state);
        phoneEdit = findViewById(R.id.phone_num_fast_login);
        codeEdit = findViewById(R.id.code_fast_login);
        setupViews();
    }

    private void setupViews(){
        statusBarHeight = getStatusBarHeight();
        titleText.setText("登录");
        setSupportActionBar(toolbar);
        /** 设置状态栏透明 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        functionLoginTab.setOnClickListener(this);
        fastLoginTab.setOnClickListener(this);
        faceLoginTab.setOnClickListener(this);
        verificationCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        fastRegisterView.setOnClickListener(this);
        // stateText works as a spacer: its height is set to the status bar height so the toolbar
        // starts just below the translucent bar. The cast requires its parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stateText.getLayoutParams();
        layoutParams.height = statusBarHeight;
        stateText.setLayoutParams(layoutParams);

        closeReceiver = new CloseFastLoginactivity();
        IntentFilter filter = new IntentFilter();
        // Registering for this action lets a broadcast with that action reach closeReceiver while
        // the activity is alive; onDestroy unregisters it so the registration does not outlive the
        // activity.
        filter.addAction("closeFastLoginActivity");
        registerReceiver(closeReceiver,filter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.get_verification_code:
                phone = phoneEdit.getText().toString().trim();
                if (phone == null || !ValidateUtil.isPhoneNumber(phone)){
                    Toast.makeText(FastLoginActivity.this,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
                }else if ((!verificationCodeButton.getText().equals("重新获取")) && (!verificationCodeButton.getText().equals("获取验证码"))){
                    Toast.makeText(FastLoginActivity.this,"请勿频繁获取验证码！",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(FastLoginActivity.this,"请等待...",Toast.LENGTH_SHORT).show();
                    // The reply is delivered to verifyHandler, which starts the countdown only
                    // once the reply has parsed.
                    ApiRequest.requestInBackground(phone,FastLoginActivity.this,1,verifyHandler);
                }
                break;
            case R.id.function_login:
                leftIndicator.setVisibility(View.VISIBLE);
                noneIndicator.setVisibility(View.INVISIBLE);
                rightIndicator.setVisibility(View.INVISIBLE);
                startActivity(new Intent(FastLoginActivity.this,LoginActivity.class));
                // Finishing here replaces this screen with LoginActivity instead of leaving it
                // underneath.
                finish();
                break;
            case R.id.fast_login:
                leftIndicator.setVisibility(View.INVISIBLE);
                noneIndicator.setVisibility(View.VISIBLE);
                rightIndicator.setVisibility(View.INVISIBLE);
                startActivity(new Intent(FastLoginActivity.this,FastLoginActivity.class));
                break;
            case R.id.face_login:
                leftIndicator.setVisibility(View.INVISIBLE);
                noneIndicator.setVisibility(View.INVISIBLE);
                rightIndicator.setVisibility(View.VISIBLE);
                startActivity(new Intent(FastLoginActivity.this,FaceLoginActivity.class));
                break;
            case R.id.login:
                phone = phoneEdit.getText().toString().trim();
                code = codeEdit.getText().toString().trim();
                // Both fields are checked before any network call; the phone is checked first, so
                // with a bad phone only the phone message appears.
                if (!ValidateUtil.isPhoneNumber(phone)){
                    Toast.makeText(FastLoginActivity.this,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
                }else if (!ValidateUtil.isVerificationCode(code)){
                    Toast.makeText(FastLoginActivity.this,"请输入正确的验证码！",Toast.LENGTH_SHORT).show();
                }else{
                    /** 调用登录接口 */
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("loginFrom","mobile_login");
                    map.put("mobile",phone);
                    map.put("verifyServID", ExtraKeys.fromFastverifyServIdKey);
                    map.put("sms_code",code);
                    map.put("rememberMe","false");

                    // countdown is passed at its current value, wherever the SMS timer has
                    // reached, and the reply is handled by loginHandler.
                    ApiRequest.requestWithLoading(map, FastLoginActivity.this, "mobile_login", countdown,loginHandler);
                }
                break;
            case R.id.forgot_password:
                Intent forgotPasswordIntent = new Intent(FastLoginActivity.this,ForgotPasswordActivity.class);
                forgotPasswordIntent.putExtra("from","fastLogin");
                startActivity(forgotPasswordIntent);
                break;
            case R.id.fast_register:
                Intent registerIntent = new Intent(FastLoginActivity.this,FastRegisterActivity.class);
                registerIntent.putExtra("from","fastLogin");
                startActivity(registerIntent);
                break;
            default:
                break;
        }
    }
    /**
     * Created on the main thread during construction, so it is bound to the main looper and may
     * update views even though the Timer thread sends the messages. Trace: the first tick turns
     * 300 into 299 and shows 299s; the 300th tick reaches 0, shows 重新获取, cancels the timer and
     * resets the count.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                countdown--;
                verificationCodeButton.setText(countdown+"s");
                if (countdown == 0){
                    verificationCodeButton.setText("重新获取");
                    timer.cancel();
                    countdown = 300;
                }
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Receives the code-request reply as a String in msg.obj and parses it as JSON.
     */
    Handler verifyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String respInfo = (String)msg.obj;
            try {
                JSONObject object = new JSONObject(respInfo);
                // org.json's get throws JSONException when verifyID is absent, so such a reply
                // ends in the catch block, as an unparsable one does, and the screen closes.
                Object verifyID = object.get("verifyID");
                if (verifyID != null){
                    if (timer != null) {
                        // Cancelling any earlier timer first keeps only one ticker alive; two
                        // would decrement the count twice per second.
                        timer.cancel();
                    }
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            android.os.Message message = new android.os.Message();
                            message.what = 1;
                            countdownHandler.sendMessage(message);
                        }
                    };
                    // The first tick comes after one second, then one every second.
                    timer.schedule(timerTask,1000,1000);
                }else{
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Treats any delivered message as success: it shows the 登录成功 toast and closes the screen
     * without reading msg.
     */
    Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(FastLoginActivity.this,"登录成功！",Toast.LENGTH_SHORT).show();
            finish();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, since window features cannot be changed once
        // content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fast_login);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (closeReceiver != null){
            unregisterReceiver(closeReceiver);
        }
        // Stops the timer thread so no more ticks are posted to countdownHandler after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
