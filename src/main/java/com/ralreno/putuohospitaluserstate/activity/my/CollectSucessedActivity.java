/*
 * Shows the success screen of face-login enrollment under the title "刷脸登录设置". Both the back arrow
 * and the finish button just close it. Like the failure screen, it finishes itself in onStop, so
 * leaving it in any way, including going home, closes it instead of keeping it in the back stack.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

public class CollectSucessedActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateText;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleText, finishButton;


    /**
     * All views are looked up before setupView is called, since setupView attaches click listeners
     * to them.
     */
    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.face_login_toolbar);
        backButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        finishButton = findViewById(R.id.finished);
        setupView();
    }

    private void setupView() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("刷脸登录设置");
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both wired ids lead to finish, so the two buttons behave the same.
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.finished:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_message_succed);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means a later return to the app never lands back on this screen.
        finish();
    }
}
