/*
 * Sets up a toolbar screen, titled for the cared-for person's information, over the
 * activity_order_detail_map layout and reads the user id, access token and sid from the userdata
 * preferences. onCreate sets the layout, and then initViews binds the views and in turn calls
 * initData. Of its two handlers, one parses a JSON string message into responseJson, and the other
 * shows a save-success toast and closes the screen.
 */
package com.ralreno.putuohospitaluserstate.activity.web;

import android.content.Context;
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

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;

import org.json.JSONObject;

public class TestMockActivity extends BaseActivity {
    private TextView     stateText;
    private Toolbar      toolbar;
    private ImageView    returnIcon;
    private TextView     toolbarTitle;
    private TextView     rightText;
    private JSONObject   responseJson;
    private SharedPreferences userPrefs;
    private String               userId;
    private String               accessToken;
    private String               sid;

    /**
     * This needs setContentView to have run first. initData comes last because it uses returnIcon
     * and stateText, which are bound here.
     */
    private void initViews(){
        stateText    = findViewById(R.id.text_state);
        toolbar      = findViewById(R.id.account_management_toolbar);
        returnIcon   = findViewById(R.id.return_title);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        rightText     = findViewById(R.id.right_text_toolbar);
        setSupportActionBar(toolbar);
        initData();

    }
    private void  initData(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnIcon.setVisibility(View.VISIBLE);
        toolbarTitle.setText("被护理人信息");
        // Each key falls back to "1" when it is missing, so the three fields are never null after
        // this.
        userPrefs=getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId=userPrefs.getString("userId","1");
        accessToken=userPrefs.getString("access_token","1");
        sid=userPrefs.getString("sid","1");
    }
    private Handler jsonHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String. On a parse failure the error is only printed, and
            // responseJson keeps its earlier value.
            String json=(String)msg.obj;
            try {
                responseJson=new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    private int pageIndex = 1;
    private int pageCount =1;
    //保存数据
    private Handler saveHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any message triggers the toast and finish, and its content is ignored.
            Toast.makeText(TestMockActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
            finish();
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_map);
        initViews();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
