/*
 * Shows the failure screen of face-login enrollment under the title "刷脸登录设置". The back arrow
 * closes it, the finish button starts CollectMessageActivity, and tapping the reason text shows a
 * fixed toast. onStop finishes the activity, so any time it is hidden it is also closed rather
 * than kept in the back stack.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.login.CollectMessageActivity;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

public class CollectFailActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateText;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleText, finishButton, failReason;


    /**
     * setupView is called at the end because it attaches listeners to the views looked up here;
     * calling it earlier would leave them null.
     */
    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.face_login_toolbar);
        backButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        finishButton = findViewById(R.id.finished);
        failReason = findViewById(R.id.fail_reason);

        setupView();
    }

    private void setupView() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("刷脸登录设置");
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        failReason.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.finished:
                startActivity(new Intent(CollectFailActivity.this, CollectMessageActivity.class));
                break;
            // Shows a fixed message rather than a real reason. This case has no break, but it is
            // the last one, so nothing falls through.
            case R.id.fail_reason:
                Toast.makeText(this, "失败原因由服务器返回！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_message_fial);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        // Because of this finish, starting CollectMessageActivity hides and also closes this
        // screen, so back from there does not return here.
        super.onStop();
        finish();
    }
}
