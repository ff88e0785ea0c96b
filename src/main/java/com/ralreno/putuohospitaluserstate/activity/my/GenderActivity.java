/*
 * Lets the user pick male or female and sends the choice to the server. initData marks the current
 * choice from the sex extra and loads the session values. Tapping either row updates selectedSex
 * and the two check marks, and the toolbar's right-hand text calls submitGender. submitGender
 * signs the base parameters on a worker thread. On the UI thread it then adds the signature and
 * the chosen code and starts the request, whose reply goes to finishHandler. The result code is
 * RESULT_OK from onCreate, and leaving the foreground closes the screen.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Context;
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

public class GenderActivity extends BaseActivity implements View.OnClickListener{

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView rightText;
    private TextView titleText;

    private LinearLayout manLayout;//男
    private LinearLayout womanLayout;//女
    private ImageView manSelector;//男选择器
    private ImageView womanSelector;

    private String sign;
    private String accessToken;
    private String sid;

    private String sex;
    /**
     * The code sent to the server: "1" for male and "0" for female. initData always replaces the
     * default.
     */
    private String selectedSex = "1";

    private Intent intent;

    /**
     * Every message delivered here is handled as a saved change: a toast is shown and the screen
     * finishes, whatever the payload.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(GenderActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
            finish();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        // The caller receives RESULT_OK whether or not a change was submitted.
        setResult(RESULT_OK);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        rightText = findViewById(R.id.right_text_toolbar);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        manLayout = findViewById(R.id.ll_gender_man);
        womanLayout = findViewById(R.id.ll_gender_woman);
        manSelector = findViewById(R.id.selector_man);
        womanSelector = findViewById(R.id.selector_woman);
        initData();
    }

    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        titleText.setText("设置性别");
        intent = getIntent();
        // The sex extra is a display label, not a code, and it is required. It is compared with
        // the male label below, and a missing extra makes equals throw.
        sex = intent.getStringExtra("sex");
        selectedSex = sex;
        if (selectedSex.equals("男")){
            selectedSex = "1";
            manSelector.setVisibility(View.VISIBLE);
            womanSelector.setVisibility(View.INVISIBLE);
        }else {
            // Any label other than the male one selects female, so an unexpected label is
            // submitted as "0" unless the user taps a row.
            selectedSex = "0";
            manSelector.setVisibility(View.INVISIBLE);
            womanSelector.setVisibility(View.VISIBLE);
        }
        returnButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        manLayout.setOnClickListener(this);
        womanLayout.setOnClickListener(this);
        // Read here rather than in submitGender. Missing keys fall back to "1".
        SharedPreferences prefs = getSharedPreferences("userdata",
                Context.MODE_PRIVATE);
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
    }

    private void submitGender(){
        final String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", "patient");
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        // The dialog is kept in a static field of ApplcationLike, not in this activity, and the
        // UI-thread step below dismisses it through that field.
        ApplcationLike.loadingDialog=new LoadingDialog(GenderActivity.this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature covers only type, sid and time_stamp. The sign and sex keys are
                // added to the map after it is computed.
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        params.put("sex", selectedSex);//1表示男
                        ApiRequest.startRequest(params, GenderActivity.this, "gender", 0, finishHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                submitGender();
                break;
            // Selecting a row only updates the local state and the check marks. Nothing is sent
            // until the right-hand toolbar text is tapped.
            case R.id.ll_gender_man:
                selectedSex = "1";
                manSelector.setVisibility(View.VISIBLE);
                womanSelector.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_gender_woman:
                selectedSex = "0";
                manSelector.setVisibility(View.INVISIBLE);
                womanSelector.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStop() {
        // Leaving the foreground closes the screen, so an unsubmitted choice is dropped.
        finish();
        super.onStop();
    }
}
