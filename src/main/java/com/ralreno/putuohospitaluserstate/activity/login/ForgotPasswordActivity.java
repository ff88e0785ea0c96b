/*
 * Runs password reset for a phone number: the user requests an SMS code, enters it with a new
 * password twice and submits, and a successful reply opens ChangepasswordSuccessActivity.
 * sendCodeHandler starts a one-second Timer after a reply carrying verifyID. The Timer posts
 * what==1 to countdownHandler on the main thread, and the code button's label shows the seconds
 * left while also blocking new requests until it returns to an idle text. A spacer view is sized
 * to the status bar height so the content clears the translucent status bar.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.constants.ExtraKeys;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView stateText;
    private TextView getCodeButton;
    private TextView confirmButton;
    private int statusBarHeight;
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private String phone;
    private String verificationCode;
    private String password;
    private String passwordAgain;
    /**
     * Seconds left before another code may be requested; it is lowered once per tick and reset to
     * 300 at zero.
     */
    private int countdown=300;
    private Timer countdownTimer;
    private String phoneNumber;
    private Intent launchIntent;
    private String from;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        stateText = findViewById(R.id.text_state);
        getCodeButton = findViewById(R.id.get_verification_code);
        confirmButton = findViewById(R.id.btn_true);
        phoneInput = findViewById(R.id.input_phone_number);
        verificationCodeInput = findViewById(R.id.input_verification_code);
        passwordInput = findViewById(R.id.input_password);
        passwordAgainInput = findViewById(R.id.input_password_again);
        // initData reads the fields bound above, so it has to run after them.
        initData();
    }


    private void initData() {
        // The empty Toolbar title means only titleText names the screen once the toolbar becomes
        // the action bar.
        toolbar.setTitle("");
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("忘记密码");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        statusBarHeight=getStatusBarHeight();
        // The cast requires stateText to sit in a LinearLayout. Its height becomes the status bar
        // height, or 0 when the system dimension cannot be found.
        LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams) stateText.getLayoutParams(); //取控件textView当前的布局参数
        linearParams.height = statusBarHeight;// 控件的高设为状态栏高度
        stateText.setLayoutParams(linearParams);

        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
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
                    Toast.makeText(ForgotPasswordActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                } else if (getCodeButton.getText().equals("重新获取") || getCodeButton.getText().equals("获取验证码")) {
                    Toast.makeText(ForgotPasswordActivity.this, "请等待...", Toast.LENGTH_SHORT).show();
                    ApiRequest.requestInBackground(phoneNumber,ForgotPasswordActivity.this,1,sendCodeHandler);
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "请勿频繁获取验证码！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_true:
                phone = phoneInput.getText().toString().trim();
                verificationCode = verificationCodeInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                passwordAgain = passwordAgainInput.getText().toString().trim();

                // Checks stop at the first failure, each with one toast: matching passwords, phone
                // format, code format, then each password's format.
                if (password.equals(passwordAgain)) {
                    if (!ValidateUtil.isPhoneNumber(phone)) {
                        Toast.makeText(ForgotPasswordActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    }else if(!ValidateUtil.isVerificationCode(verificationCode)){
                        Toast.makeText(ForgotPasswordActivity.this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
                    }else if(!ValidateUtil.isPassword(password)){
                        Toast.makeText(ForgotPasswordActivity.this, "请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！", Toast.LENGTH_SHORT).show();
                    }else if(!ValidateUtil.isPassword(passwordAgain)){
                        Toast.makeText(ForgotPasswordActivity.this, "请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！", Toast.LENGTH_SHORT).show();
                    }else {
                        // In the reset request the new password goes under newPassword and the
                        // account type is fixed to patient; the reply goes to
                        // resetPasswordHandler.
                        Map<String, String> resetParams=new HashMap<String, String>();
                        resetParams.put("mobile",phone);
                        resetParams.put("verifyServID", ExtraKeys.fromFastverifyServIdKey);
                        resetParams.put("sms_code",verificationCode);
                        resetParams.put("newPassword",password);
                        resetParams.put("rememberMe","false");
                        resetParams.put("type","patient");
                        ApiRequest.requestWithLoading(resetParams,ForgotPasswordActivity.this,"forgot_pwd",0,resetPasswordHandler);
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    //获取验证码倒计时
    Handler countdownHandler = new Handler() {
        // Runs on the main looper because the handler is created during construction on the main
        // thread. Example: from 300 the first tick shows 299s; the 300th tick restores the retry
        // label, cancels the Timer and resets the count to 300.
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countdown--;
                getCodeButton.setText(countdown + "s");
                if (countdown == 0) {
                    getCodeButton.setText("重新获取");
                    countdownTimer.cancel();
                    countdown = 300;
                }
            }
            super.handleMessage(msg);
        }
    };

    //发送短信处理
    private Handler sendCodeHandler=new Handler(){
        // A reply with a verifyID key starts a Timer that posts what==1 every second after a
        // one-second delay, in place of any Timer an earlier reply started. A missing key makes JSONObject.get throw JSONException, which is
        // caught, so no countdown starts.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;           //返回的json字符串
            try {
                JSONObject jsonObject = new JSONObject(result);
                Object verifyId=jsonObject.get("verifyID");
                if (verifyId == null) {
                } else {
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
    private Handler resetPasswordHandler =new Handler(){
        // ApiRequest hands over only a successful reply (ret 0); an error reply gets its toast
        // there and never reaches this handler. The reply opens ChangepasswordSuccessActivity and
        // finishes this screen. A reply that does not parse raises JSONException, which is
        // caught, so the form stays open.
        @Override
        public void handleMessage(Message msg) {
            String result=(String) msg.obj;
            try {
                JSONObject jsonObject=new JSONObject(result);
                Intent intent=new Intent(ForgotPasswordActivity.this,ChangepasswordSuccessActivity.class);
                startActivity(intent);
                launchIntent=getIntent();
                from=launchIntent.getStringExtra("from");
                finish();
            } catch (JSONException e) {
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
        super.onDestroy();
    }
}
