/*
 * Shows the screen after registration. Its complete button greets the user, opens MainActivity and
 * broadcasts an action asking the login screen that started registration to close; the from extra
 * decides which action is sent. onStop finishes the activity, so it never stays in the back stack
 * once hidden.
 */
package com.ralreno.putuohospitaluserstate.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.relyAndTool.base.BaseActivity;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView stateText;
    private ImageView returnButton;
    private TextView titleText;
    private TextView completeButton;
    private Intent launchIntent;
    private String from;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_success);
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.change_password_success_toolbar);
        stateText = findViewById(R.id.text_state);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        completeButton = findViewById(R.id.complete_change_pwd);
        initData();
    }


    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("注册");
        returnButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.complete_change_pwd:
                // If from equals Login, closeLoginActivity is sent; any other value sends
                // closeFastLoginActivity. A missing extra leaves from null, so equals throws
                // NullPointerException, the catch absorbs it and no broadcast goes out, while
                // MainActivity has already started and the screen still finishes.
                launchIntent=getIntent();
                from=launchIntent.getStringExtra("from");
                Toast.makeText(this, "恭喜，注册成功！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MainActivity.class));
                try{
                    if(from.equals("Login")){
                        Intent intent=new Intent();
                        intent.setAction("closeLoginActivity");
                        this.sendBroadcast(intent);
                    }else {
                        Intent intent=new Intent();
                        intent.setAction("closeFastLoginActivity");
                        this.sendBroadcast(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Repeats the complete button's steps for a message. It reads the from field, which only
     * onClick assigns; before that the field is null and the broadcast step ends in the caught
     * exception.
     */
    private Handler registerSuccessHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(RegisterSuccessActivity.this, "恭喜，注册成功！", Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(RegisterSuccessActivity.this,MainActivity.class);
            startActivity(intent);
            try{
                if(from.equals("Login")){
                    Intent closeLoginIntent=new Intent();
                    closeLoginIntent.setAction("closeLoginActivity");
                    RegisterSuccessActivity.this.sendBroadcast(closeLoginIntent);
                }else {
                    Intent closeFastLoginIntent=new Intent();
                    closeFastLoginIntent.setAction("closeFastLoginActivity");
                    RegisterSuccessActivity.this.sendBroadcast(closeFastLoginIntent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            finish();
            super.handleMessage(msg);
        }
    };
    /**
     * Finishing in onStop means that leaving this screen in any way, including moving the app to
     * the background, closes it for good.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
