/*
 * Displays a failed face-login result under the 刷脸登录 title. onCreate inflates
 * activity_face_login_fail, initViews finds the views and installs the toolbar, and setupViews
 * applies the status-bar helpers and makes the back arrow visible and clickable. The back arrow is
 * the only control handled, and onStop finishes the screen once it is hidden.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;

public class FaceLoginFailActivity extends BaseActivity implements View.OnClickListener{

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView loginButton;

    private void initViews(){
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.face_login_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        loginButton = findViewById(R.id.make_sure_login);
        setupViews();
    }

    private void setupViews(){
        initStatusBar();
        setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("刷脸登录");
        returnButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow reaches this switch, because it is the only view given this
        // listener.
        switch(v.getId()){
            case R.id.return_title:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_login_fail);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
