/*
 * Shows the result screen after a failed password change, titled 修改密码, with a toolbar back arrow
 * and a completion button. onCreate inflates the layout, then initViews looks up the views and
 * hands off to setupViews, which sends both controls to the single onClick. Back closes the screen
 * and the completion button opens ForgotPasswordActivity. Because onStop finishes the activity, it
 * leaves the back stack as soon as another screen covers it.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;

public class ChangepasswordFailActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView stateText;
    private ImageView returnButton;
    private TextView titleText;
    private TextView completeButton;

    private void initViews(){
        toolbar = findViewById(R.id.change_password_success_toolbar);
        stateText = findViewById(R.id.text_state);
        returnButton = findViewById(R.id.return_title);
        titleText =findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        completeButton = findViewById(R.id.complete_change_pwd);
        setupViews();
    }

    private void setupViews(){
        initStatusBar();
        setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("修改密码");
        returnButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.return_title:
                finish();
                break;
            case R.id.complete_change_pwd:
                startActivity(new Intent(this,ForgotPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView has to run before initViews, because every findViewById there searches
        // the inflated layout and would return null without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_fail);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means that pressing Back in ForgotPasswordActivity does not bring this
        // screen back.
        finish();
    }
}
