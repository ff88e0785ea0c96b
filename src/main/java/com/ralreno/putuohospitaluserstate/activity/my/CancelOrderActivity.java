/*
 * Confirms cancellation of an appointment and sends it as the "CancelService" request. The confirm
 * tap sets result code 1 and reads the order id and optional care worker id from the launching
 * intent. submitCancel then builds the parameter map and signs it on a worker thread before
 * starting the request on the UI thread. cancelHandler reports success and closes the screen,
 * while the back arrow and the cancel button simply close it.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class CancelOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView toolbarTitle;
    private TextView rightText;

    private JSONObject orderResult;
    private SharedPreferences preferences;
    private String userId;
    private String accessToken;
    private String sid;
    private String sign;
    private String orderId;

    private TextView cancelButton;
    private TextView confirmButton;
    private Intent intent;
    private String careWorkerId = "";

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);

        cancelButton = findViewById(R.id.text_phone_num_change_next);
        confirmButton = findViewById(R.id.text_phone_num_change_next2);
        setSupportActionBar(toolbar);
        initData();
    }

    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);

        returnButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("取消预约");

        returnButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Each value missing from the "userdata" preferences falls back to "1"; sid and
        // accessToken feed the request and its signature.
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
                //取消按钮
            case R.id.text_phone_num_change_next:
                // Closes without calling setResult, so the caller gets the default canceled result
                // rather than code 1.
                finish();
                break;
            //确认取消
            case R.id.text_phone_num_change_next2:
                System.out.println("确认取消");
                // Result code 1 is set as soon as confirm is tapped, before the request is sent or
                // answered.
                setResult(1,new Intent());

                try {
                    // Extras are read only at confirm time. A missing "id" extra leaves orderId
                    // null, and it is still put into the map.
                    intent = getIntent();
                    orderId = intent.getStringExtra("id");
                    careWorkerId = intent.getStringExtra("careWorkerId");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                submitCancel();
                break;
        }
    }

    private void submitCancel() {
        String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        params.put("id", orderId);
        // The care worker id is sent only when the intent supplied one, under the key
        // "careworkerId".
        if (careWorkerId!=null){
            params.put("careworkerId", careWorkerId);
        }

        // The dialog is stored in the shared ApplcationLike.loadingDialog field, and the worker's
        // UI-thread step dismisses whatever that field holds at that moment.
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        // Added after signing, so the signed values never include "sign" itself.
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, CancelOrderActivity.this, "CancelService", 0,
                                cancelHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Parses a string payload into orderResult. A parse failure is only printed and leaves
     * orderResult unchanged.
     */
    private Handler parseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            try {
                orderResult = JSON.parseObject(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    private int pendingCount = 1;
    private int retryCount = 1;
    /**
     * Any message counts as a successful cancellation; its payload is not read.
     */
    private Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(CancelOrderActivity.this, "成功取消", Toast.LENGTH_SHORT).show();
            finish();
        }
    };
}
