/*
 * Runs the face-login screen, titled 刷脸登录, which FastLoginActivity opens from its face tab.
 * Tapping the face frame leads to FaceLoginSuccessedActivity, and the back arrow closes the
 * screen. Setup follows a fixed order: onCreate inflates activity_face_login and initViews looks
 * up the views. setupViews then installs the toolbar, passes the spacer view to the BaseActivity
 * status-bar helpers and attaches the click listener. onStop finishes the activity, so Back from
 * the result screen skips this one.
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

public class FaceLoginActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView stateText;
    private ImageView returnButton;
    private TextView titleText;
    private TextView faceFrame;

    private void initViews(){
        toolbar= findViewById(R.id.toolbar);
        stateText = findViewById(R.id.text_state);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        faceFrame = findViewById(R.id.face_frame);
        setupViews();
    }

    private void setupViews(){
        setSupportActionBar(toolbar);
        initStatusBar();
        setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("刷脸登录");
        returnButton.setOnClickListener(this);
        faceFrame.setOnClickListener(this);
    }

    /**
     * One listener serves both controls and dispatches on the view id; any id not listed falls
     * through to default and is ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.return_title:
                finish();
                break;
            case R.id.face_frame:
                Boolean res = true;
                if (res){
                    startActivity(new Intent(this,FaceLoginSuccessedActivity.class));
                }else{
                    startActivity(new Intent(this,FaceLoginFailActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_login);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
