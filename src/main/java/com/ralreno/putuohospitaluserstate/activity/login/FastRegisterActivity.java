/*
 * Runs phone-number registration: the user requests an SMS code, types the code and a password
 * twice, ticks the agreement and submits, and a reply that parses as JSON opens
 * RegisterSuccessActivity. Network replies arrive as a String in Message.obj on handlers built on
 * the main thread. sendCodeHandler starts a one-second Timer whose ticks go to countdownHandler,
 * which rewrites the code button's label. That label also acts as the resend lock, since a request
 * is only sent while it shows one of its two idle texts. When the launch intent carries mobile,
 * verifyServID, smsCode and timeNum, the form is prefilled and a countdown resumes from timeNum
 * instead of sending a new code.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.constants.ExtraKeys;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FastRegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private TextView titleText;
    private Toolbar toolbar;
    private TextView verificationCodeButton;
    private TextView userAgreementText;
    private TextView registerButton;
    private TextView stateText;
    private CheckBox agreementCheckBox;
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private String phone;
    private String verificationCode;
    private String password;
    private String passwordAgain;
    /**
     * Seconds left on the countdown started after a code is sent; countdownHandler lowers it once
     * per tick and puts it back to 300 at zero, so every new countdown starts from 300.
     */
    private int countdown=300;
    /**
     * Seconds left on the countdown resumed from the launch intent's timeNum; only what==2 ticks
     * change it, and it is reset to 300 when it reaches zero.
     */
    private int resendCountdown=300;
    /**
     * Created by sendCodeHandler once a send succeeds; cancelled when its countdown ends, when a
     * later send replaces it, when a resend tick takes over the button label or when the screen
     * is destroyed.
     */
    private Timer countdownTimer;
    private String phoneNumber;
    private Intent launchIntent;
    private String from;
    /**
     * Relative path of the agreement page, set by agreementHandler; it is null until that reply
     * has arrived.
     */
    private String userAgreementUrl;
    private Timer resendTimer;
    private String mobile;
    private String verifyServId;
    private String smsCode;
    private String timeNum;
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_register);
        initViews();
    }

    /**
     * Binds every view field before calling initListeners, which reads those fields, so the call
     * has to stay last.
     */
    private void initViews() {
        returnButton = findViewById(R.id.return_title);
        returnButton.setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.toolbar_title_text);
        toolbar = findViewById(R.id.toolbar);
        verificationCodeButton = findViewById(R.id.get_verification_code);
        userAgreementText = findViewById(R.id.User_agreement);
        registerButton = findViewById(R.id.btn_register);
        stateText = findViewById(R.id.text_state);
        agreementCheckBox = findViewById(R.id.checkbox_register);
        phoneInput = findViewById(R.id.input_phone_number);
        verificationCodeInput = findViewById(R.id.input_verification_code);
        passwordInput = findViewById(R.id.input_password);
        passwordAgainInput = findViewById(R.id.input_password_again);
        initListeners();
    }


    private void initListeners() {
        titleText.setText("注册");
        setSupportActionBar(toolbar);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        verificationCodeButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        intent=getIntent();
        //传递过来的验证码不重新获取,重新加载验证码倒计时
        loadUserAgreement();
        // Prefill runs only when all four extras are present; if any one is missing this branch is
        // empty and the screen starts blank with the layout's button label.
        if (intent.getStringExtra("mobile") == null || intent.getStringExtra("verifyServID") == null || intent.getStringExtra("smsCode") == null||intent.getStringExtra("timeNum")==null) {
        } else {
            mobile = intent.getStringExtra("mobile");
            verifyServId = intent.getStringExtra("verifyServID");
            smsCode = intent.getStringExtra("smsCode");
            timeNum = intent.getStringExtra("timeNum");
            phoneInput.setText(mobile);
            verificationCodeInput.setText(smsCode);
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            try {
                // A timeNum that is not an integer makes parseInt throw before the Timer is
                // created, so no countdown runs. Example: timeNum "120" shows 119s after one
                // second and shows the retry label again after 120 ticks.
                resendCountdown = Integer.parseInt(timeNum);
                resendTimer = new Timer();
                TimerTask resendTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message resendMessage=new Message();
                        resendMessage.what=2;
                        countdownHandler.sendMessage(resendMessage);
                    }
                };
                // First tick after 1000 ms, then one every 1000 ms; the task only posts what==2,
                // so the label is changed on the main thread rather than on the Timer's thread.
                resendTimer.schedule(resendTask,1000,1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the agreement path with type userApp under the name getOutUil. The new thread hands
     * the call straight back through runOnUiThread, so requestWithLoading itself runs on the main
     * thread, and the result reaches agreementHandler.
     */
    private void loadUserAgreement() {
        TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", "userApp");
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequest.requestWithLoading(params,FastRegisterActivity.this,"getOutUil",0,agreementHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.get_verification_code:
                phoneNumber = phoneInput.getText().toString().trim();
                if (phoneNumber == null || !ValidateUtil.isPhoneNumber(phoneNumber)) {
                    Toast.makeText(FastRegisterActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                } else if (verificationCodeButton.getText().equals("重新获取") || verificationCodeButton.getText().equals("获取验证码")) {
                    // The reply goes to sendCodeHandler, which starts the countdown only if the
                    // reply contains verifyID.
                    ApiRequest.requestInBackground(phoneNumber,FastRegisterActivity.this,1,sendCodeHandler);
                } else {
                    Toast.makeText(FastRegisterActivity.this, "请勿频繁获取验证码！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.User_agreement:
                Intent intent=new Intent(FastRegisterActivity.this, WebActivity.class);
                intent.putExtra("web","userservice");
                intent.putExtra("title","用户协议");
                // Opens WebActivity on the base address followed by the path that agreementHandler
                // stored.
                intent.putExtra("webUil",ApplcationLike.IMAGE_BASE_UIL+userAgreementUrl);
                startActivity(intent);
                break;
            //注册按钮
            case R.id.btn_register:
                phone = phoneInput.getText().toString().trim();
                verificationCode = verificationCodeInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                passwordAgain = passwordAgainInput.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure, each showing one
                // toast: matching passwords, agreement ticked, phone format, code format, then
                // each password's format.
                if (password.equals(passwordAgain)) {
                    if (!agreementCheckBox.isChecked()) {
                        Toast.makeText(FastRegisterActivity.this, "请确保：用户服务协议被选中！", Toast.LENGTH_SHORT).show();
                    } else if (!ValidateUtil.isPhoneNumber(phone)) {
                        Toast.makeText(FastRegisterActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    } else if (!ValidateUtil.isVerificationCode(verificationCode)) {
                        Toast.makeText(FastRegisterActivity.this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
                    } else if (!ValidateUtil.isPassword(password)) {
                        Toast.makeText(FastRegisterActivity.this, "请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！", Toast.LENGTH_SHORT).show();
                    } else if (!ValidateUtil.isPassword(passwordAgain)) {
                        Toast.makeText(FastRegisterActivity.this, "请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The register request is built only once every check has passed; its
                        // reply is handled by registerHandler.
                        Map<String, String> registerParams = new HashMap<String, String>();
                        registerParams.put("mobile", phone);
                        registerParams.put("verifyServID", ExtraKeys.fromFastverifyServIdKey);
                        registerParams.put("sms_code", verificationCode);
                        registerParams.put("password", password);
                        registerParams.put("rememberMe", "false");
                        ApiRequest.requestWithLoading(registerParams,FastRegisterActivity.this,"register",countdown,registerHandler);
                    }
                } else {
                    Toast.makeText(FastRegisterActivity.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    //获取验证码倒计时
    Handler countdownHandler = new Handler() {
        // Built with the no-argument Handler constructor while the activity is constructed on the
        // main thread, so it runs on the main looper and may change views. what==1 ticks belong to
        // the countdown started after sending a code, and what==2 ticks to the one resumed from
        // the launch extras.
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // Example: starting at 300, the first tick shows 299s. The 300th tick reaches 0,
            // restores the retry label, stops the Timer and resets the count to 300.
            if (msg.what == 1) {
                countdown--;
                verificationCodeButton.setText(countdown + "s");
                if (countdown == 0) {
                    verificationCodeButton.setText("重新获取");
                    countdownTimer.cancel();
                    countdown = 300;
                }
            }else if(msg.what==2){
                // Each resend tick stops any countdown from a freshly sent code, so two Timers
                // never write the label at the same time.
                if(countdownTimer!=null){
                    countdownTimer.cancel();
                }
                resendCountdown--;
                verificationCodeButton.setText(resendCountdown + "s");
                if (resendCountdown == 0) {
                    verificationCodeButton.setText("重新获取");
                    resendTimer.cancel();
                    resendCountdown = 300;
                }
            }
            super.handleMessage(msg);
        }
    };

    //发送短信处理
    private Handler sendCodeHandler = new Handler() {
        // A reply holding a verifyID key counts as a successful send and starts a one-second
        // countdown Timer whose ticks post what==1. JSONObject.get throws JSONException when the
        // key is absent; that exception is caught here, so no countdown starts.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;           //返回的json字符串
            try {
                JSONObject jsonObject = new JSONObject(result);
                Object verifyId=jsonObject.get("verifyID");
                if (verifyId == null) {
                } else {                         //如果发送验证码成功,开始倒计时
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    countdownTimer = new Timer();
                    TimerTask countdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message countdownMessage=new Message();
                            countdownMessage.what=1;
                            countdownHandler.sendMessage(countdownMessage);
                        }
                    };
                    countdownTimer.schedule(countdownTask, 1000, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Any reply that parses as a JSON object is treated as success. It opens
     * RegisterSuccessActivity, passing on this screen's from extra so that screen can decide which
     * login screen to close, and then finishes. A reply that does not parse raises JSONException,
     * which is caught, so the form stays open.
     */
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result=(String) msg.obj;
            try {
                JSONObject jsonObject=new JSONObject(result);
                launchIntent=getIntent();
                try{
                    from=launchIntent.getStringExtra("from");
                    Intent intent=new Intent(FastRegisterActivity.this,RegisterSuccessActivity.class);
                    intent.putExtra("from",from);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the reply with fastjson and keeps the userAgreement string. Any failure is caught and
     * printed, and userAgreementUrl keeps its earlier value.
     */
    private Handler agreementHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result=(String) msg.obj;
            try{
                com.alibaba.fastjson.JSONObject jsonObject=JSON.parseObject(result);
                userAgreementUrl=jsonObject.getString("userAgreement");
            }catch (Exception e){
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }
}
