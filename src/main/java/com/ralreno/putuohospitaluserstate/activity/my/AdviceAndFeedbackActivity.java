/*
 * Sends the user's advice text and a contact value as the "adviceAndFeed" request. onClick
 * validates both fields and stores them in adviceText and telephone, and submitAdvice then reads
 * them to build the parameter map. The map is signed on a worker thread with the stored access
 * token. The sign is added and the request started on the UI thread, and resultHandler shows a
 * thank-you toast and closes the screen.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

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

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class AdviceAndFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView toolbarTitle;

    private TextView submitButton;
    private EditText adviceEdit;
    private EditText phoneEdit;
    private LoadingDialog loadingDialog;

    private SharedPreferences preferences;
    private String userId;
    private String accessToken;
    private String sid;
    private String sign;
    private String adviceText;
    private String telephone;

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        // Installs the toolbar as the action bar before initData fills in the title view.
        setSupportActionBar(toolbar);

        submitButton = findViewById(R.id.text_phone_num_change_next);

        adviceEdit = findViewById(R.id.eid_advice);
        phoneEdit = findViewById(R.id.eid_advice_phone);
        initData();
    }

    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);

        returnButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("建议");

        submitButton.setText("提交");

        returnButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each value missing from the "userdata" preferences falls back to "1", and accessToken is
        // what the worker thread signs with.
        preferences = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = preferences.getString("userId", "1");
        accessToken = preferences.getString("access_token", "1");
        sid = preferences.getString("sid", "1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.text_phone_num_change_next:
                // Both inputs are trimmed and kept in fields so submitAdvice can read them without
                // arguments, which means they must be set before it runs.
                adviceText = adviceEdit.getText().toString().trim();
                telephone = phoneEdit.getText().toString().trim();
                if (adviceText == "" || adviceText.length() <= 0) {
                    Toast.makeText(AdviceAndFeedbackActivity.this, "提交的内容请不要是空的，谢谢", Toast.LENGTH_SHORT).show();
                } else if (telephone.length() <= 0 || !ValidateUtil.isLettersDigitsOrUnderscore(telephone)) {
                    Toast.makeText(AdviceAndFeedbackActivity.this, "请输入英文字母大小写，数字或者下划线！谢谢", Toast.LENGTH_SHORT).show();
                } else {
                    submitAdvice();
                }
                break;
        }
    }

    private void submitAdvice() {
        String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        params.put("opinionText", adviceText);
        params.put("telephone", telephone);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signed before "sign" is added, so the sign never covers itself.
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed as soon as signing ends, before the
                        // request is sent.
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, AdviceAndFeedbackActivity.this, "adviceAndFeed", 0, resultHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_and_feedback);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * Finishing on stop means the screen never survives being left, and any typed advice is
     * discarded with it.
     */
    @Override
    protected void onStop() {
        finish();
        super.onStop();
    }

    /**
     * Every message is treated as success; its contents are not read.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(AdviceAndFeedbackActivity.this, "您的建议已成功提交！谢谢您的反馈", Toast.LENGTH_SHORT).show();
            finish();
            super.handleMessage(msg);
        }
    };
}
