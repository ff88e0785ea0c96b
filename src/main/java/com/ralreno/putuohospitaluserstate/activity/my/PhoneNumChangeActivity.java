/*
 * Verifies the user's current phone number with an SMS code, as the first step of changing it.
 * Tapping the code button sends the number through requestHandler; a reply with a verifyID starts
 * a one-second Timer that drives timerHandler, which counts the button label down. Tapping next
 * signs the parameters on a worker thread and posts the request back on the UI thread. A reply
 * with what == 1 that carries updateMobileVerifyID stores that ID in the static ExtraKeys field,
 * opens PhoneNumChangeNewActivity with the old number and closes this screen. The click handlers,
 * both handlers and the worker thread share the oldPhone, sign, countdown and timer fields.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.constants.ExtraKeys;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneNumChangeActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView stateText;
    private TextView nextButton;

    private EditText phoneInput;
    private TextView codeButton;
    private TextView codeView;

    private Intent intent;
    /**
     * Filled only from the "mobile" extra, and used only to prefill the phone input.
     */
    private String mobile;
    /**
     * Reread from the input on every click, so requestHandler forwards whatever number was entered
     * at the most recent click.
     */
    private String oldPhone;
    private String smsCode;

    private SharedPreferences prefs;
    private String userId;
    private String  sid;
    private String accessToken;
    /**
     * Written by the signing thread and read by the UI-thread runnable that it posts afterwards.
     */
    private String sign;
    private LoadingDialog loadingDialog;

    /**
     * Seconds left before a new code may be requested. The timer ticks every 1000 ms, so 300 ticks
     * take five minutes; the value goes back to 300 when it reaches zero.
     */
    private int countdown = 300;
    /**
     * Replaced each time a code reply arrives, and cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Must run after setContentView, because it looks up views in that layout; it calls setupViews
     * last, which uses the views found here.
     */
    private void findViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        nextButton = findViewById(R.id.text_phone_num_change_next);
        phoneInput = findViewById(R.id.phone_num_fast_login);
        codeButton = findViewById(R.id.get_verification_code);
        codeView = findViewById(R.id.code_fast_login);
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        // When a key is missing, each of these reads falls back to "1".
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");

        setupViews();
    }

    private void setupViews() {

        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("修改当前手机号");
        returnButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        intent = getIntent();
        // The input is prefilled only when the launching Intent carried a "mobile" extra;
        // otherwise it stays as the layout defines it.
        if(intent.getStringExtra("mobile")!=null){
            mobile = intent.getStringExtra("mobile");
            phoneInput.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.return_title:
                finish();
                break;
            case R.id.text_phone_num_change_next:
                // The phone number is checked first and the code second, so an invalid number
                // shows only the phone toast, even if the code is also wrong.
                oldPhone = phoneInput.getText().toString().trim();
                smsCode = codeView.getText().toString().trim();
                if(ValidateUtil.isPhoneNumber(oldPhone)){
                    if(ValidateUtil.isVerificationCode(smsCode)){
                        String  timestamp = TimeUtil.getTimestamp();
                        final Map<String, String> params = new HashMap<>();
                        params.put("oldMobile", oldPhone);
                        params.put("verifyServID", ExtraKeys.fromFastverifyServIdKey);
                        params.put("sms_code", smsCode);
                        params.put("sid", sid);
                        params.put("time_stamp", timestamp);
                        params.put("type", "patient");
                        // The dialog covers only the signing step and is dismissed just before the
                        // request is sent.
                        loadingDialog = new LoadingDialog(this);
                        loadingDialog.show();
                        // Sign the parameters off the UI thread, then send the request on it
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The signature is computed before the "sign" key is added, so it
                                // covers only the six fields put above.
                                sign = SignUtil.signParams(params, accessToken);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        params.put("sign", sign);
                                        ApiRequest.requestWithLoading(params, PhoneNumChangeActivity.this,
                                                "phoneNumChange", countdown, requestHandler);
                                    }
                                });
                            }
                        }).start();
                    }else {
                        Toast.makeText(this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.get_verification_code:
                oldPhone = phoneInput.getText().toString().trim();
                if(oldPhone != null && ValidateUtil.isPhoneNumber(oldPhone)){
                    // The button label serves as the rate gate. During a countdown it reads like
                    // "299s", which matches neither idle text, so a new request is refused until
                    // the label returns to the retry text.
                    if(codeButton.getText().equals("重新获取")||codeButton.getText().equals("获取验证码")){
                        Toast.makeText(this, "请等待...", Toast.LENGTH_SHORT).show();
                        ApiRequest.requestInBackground(oldPhone, this, 1, requestHandler);
                    }else {
                        Toast.makeText(this, "请勿频繁获取验证码！", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_num_change);
        findViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so that no more messages are posted to timerHandler for a destroyed
        // screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    // Counts the verification code button down once per timer tick
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Worked example: the first tick turns 300 into 299 and shows "299s". After 300 ticks
            // the value is 0, the label changes to the retry text, the timer stops, and countdown
            // is reset for the next request.
            if(msg.what==1){
                countdown -= 1;
                codeButton.setText(countdown+"s");
                if (countdown == 0){
                    codeButton.setText("重新获取");
                    timer.cancel();
                    countdown = 300;
                }
            }
            super.handleMessage(msg);
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler requestHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String updateMobileVerifyID;
            String result = (String)msg.obj;
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                if (msg.what == 1){
                    if (jsonObject.get("updateMobileVerifyID") != null){
                        updateMobileVerifyID = (String) jsonObject.get("updateMobileVerifyID");
                        // The ID is kept in a static field so that the next screen can send it
                        // with the new number.
                        ExtraKeys.updateMobileVerifyIdKey = updateMobileVerifyID;
                        Intent intent = new Intent(PhoneNumChangeActivity.this,
                                PhoneNumChangeNewActivity.class);
                        intent.putExtra("oldPhone", oldPhone);
                        startActivity(intent);
                        // Finishing here means pressing back on the next screen skips this step.
                        finish();
                    }

                }else {
                    if (jsonObject.get("verifyID") != null){
                        // The old timer is cancelled before it is replaced; otherwise two timers
                        // would each decrement countdown and the label would count down twice as
                        // fast.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                timerHandler.sendMessage(message);
                            }
                        };
                        // The first tick comes after one second and then every second. TimerTask
                        // runs on the Timer's thread, so it posts a message to timerHandler, which
                        // touches the view on the thread that created the handler.
                        timer.schedule(timerTask, 1000, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            super.handleMessage(msg);
        }

    };
}
