/*
 * Checks an SMS code sent to the user's stored mobile number, then hands the user on to
 * ParssWordActivity. Tapping the get-code button asks ApiRequest for a code. A reply carrying
 * "verifyID" starts a Timer that ticks countdownHandler once a second, and the button shows the
 * seconds left. The next button checks the typed code's format and that
 * ExtraKeys.fromFastverifyServIdKey is non-empty, then signs and sends "changePassWord".
 * jumpHandler answers a successful reply by starting ParssWordActivity with the code, mobile and
 * service id, passing on the settings screen's result. That service id is static shared state: initViews clears it, and the next button only
 * proceeds once it is filled again.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ralreno.relyAndTool.base.ApplcationLike;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeParssWordActivity extends BaseActivity implements View.OnClickListener {

    private TextView verifyCodeButton, stateText, titleText;
    private EditText codeInput;
    private TextView nextButton;
    private ImageView backButton;
    private int statusBarHeight;
    private Toolbar toolbar;
    private String code;
    /**
     * Counts down once per tick. The first tick shows "299s"; after 300 ticks, about five minutes,
     * it reaches 0, the label becomes "重新获取" and the value is reset to 300.
     */
    private int countdown = 300; // 验证码倒计时（秒）
    private SharedPreferences userPrefs;
    /**
     * Each value falls back to "1" when the "userdata" preferences lack its key; mobile is both
     * where the code is sent and part of the request.
     */
    private String userId, accessToken, sessionId, sign, mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects window
        // features requested after content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews() {
        toolbar = findViewById(R.id.login_toolbar);
        titleText = findViewById(R.id.toolbar_title_text);
        verifyCodeButton = findViewById(R.id.get_verification_code);
        codeInput = findViewById(R.id.code_fast_login);
        nextButton = findViewById(R.id.text_phone_num_change_next);
        backButton = findViewById(R.id.return_title);
        stateText = findViewById(R.id.text_state);

        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sessionId = userPrefs.getString("sid", "1");
        mobile=userPrefs.getString("mobile","1");
        // Clearing the static service id makes the next button refuse to submit until a
        // verification id is present again.
        ExtraKeys.fromFastverifyServIdKey = "";
        setupView();
    }

    private void setupView() {
        statusBarHeight = getStatusBarHeight();
        titleText.setText("设置密码");
        backButton.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These translucent flags let content draw under the status bar, which is why
            // stateText is later sized to the status bar height as a spacer.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        verifyCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) stateText.getLayoutParams();
        linearParams.height = statusBarHeight;
        stateText.setLayoutParams(linearParams);

    }

    /**
     * 请求修改密码
     */
    public void changePassword(String safeCode) {
        // Sends mobile, sms_code and the verification service id to "changePassWord", signed with
        // accessToken. The loading dialog lives in the static ApplcationLike.loadingDialog, and
        // the reply goes to jumpHandler.
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sessionId);
        params.put("time_stamp", timeStamp);
        params.put("mobile", mobile);
        params.put("verifyServID",ExtraKeys.fromFastverifyServIdKey);
        params.put("sms_code", safeCode);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show(); // LoadingDialog开启
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is computed off the main thread over every entry except "sign",
                // which is added only afterwards, on the UI thread.
                sign = SignUtil.signParams(params,
                        accessToken);
                ChangeParssWordActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params,
                                ChangeParssWordActivity.this
                                , "changePassWord", 0,
                                jumpHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_phone_num_change_next:
                code = codeInput.getText().toString().trim();
                // Two checks in order: the format test first, then a non-empty service id. Each
                // failure shows its own toast and sends nothing.
                if (ValidateUtil.isVerificationCode(code)) {
                    if (!ExtraKeys.fromFastverifyServIdKey.equals("")){
                        changePassword(code);
                    }
                    else {
                        Toast.makeText(this, "请输入正确验证码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入正确的六位数验证码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.return_title:
                finish();
                break;
            case R.id.get_verification_code:
                // The button label also serves as the countdown state. Only the two idle labels
                // allow a new request, so while it shows something like "120s" the tap is refused.
                // The code goes to the stored mobile, and the reply is handled by verifyHandler.
                if (verifyCodeButton.getText().equals("重新获取") || verifyCodeButton.getText().equals("获取验证码")) {
                    Toast.makeText(this, "请等待...", Toast.LENGTH_SHORT).show();
                    // 请求验证码
                    ApiRequest.requestInBackground(mobile, this, 1, verifyHandler);
                } else {
                    Toast.makeText(this, "请勿频繁获取验证码！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 倒计时计时器
     **/
    private Timer countdownTimer;
    /**
     * Timer tasks run off the main thread and cannot touch views, so each tick is posted here to
     * update the button. Tracing from 1: countdown becomes 0, "0s" is set and at once replaced by
     * "重新获取", the timer is cancelled and countdown returns to 300.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown--;
                    verifyCodeButton.setText(countdown + "s");
                    if (countdown == 0) {
                        verifyCodeButton.setText("重新获取");
                        countdownTimer.cancel();
                        // 计时完毕后重新赋值
                        countdown = 300;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 请求验证码获取后回调的Handler
    private Handler verifyHandler = new Handler() {
        // Starts the countdown, in place of any earlier one, only when the reply parses as JSON
        // with a "verifyID" key.
        // org.json's get throws JSONException when the key is absent, so that case, like a body
        // that is not JSON, ends in the catch and no countdown starts.
        @Override
        public void handleMessage(Message msg) {
            String responseBody = (String) msg.obj;
            try {
                JSONObject response = new JSONObject(responseBody);
                if (response.get("verifyID") != null) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    countdownTimer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            countdownHandler.sendMessage(message);
                        }
                    };
                    // First tick one second after scheduling, then one every second until
                    // cancelled.
                    countdownTimer.schedule(task, 1000, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    // 修改密码请求返回
    private Handler jumpHandler = new Handler() {
        // ApiRequest hands over only a successful reply (ret 0); a rejected code gets its toast
        // there and the screen stays. Moves on, passing the typed code, mobile and service id to
        // ParssWordActivity. This screen then finishes, so pressing back from the next screen
        // skips it.
        @Override
        public void handleMessage(Message msg) {
            Intent intent=new Intent(ChangeParssWordActivity.this,ParssWordActivity.class);
            // 设置新密码一页的结果（是否改成）交回打开本页的设置页
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("code",code);
            intent.putExtra("mobile",mobile);
            intent.putExtra("verifyServID",ExtraKeys.fromFastverifyServIdKey);
            startActivity(intent);
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // 销毁计时器
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
    super.onStop();
    }
}
