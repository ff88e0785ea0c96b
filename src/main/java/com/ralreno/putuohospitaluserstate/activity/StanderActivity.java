/*
 * Shows the screen for the cared-for person's information: it sets up the toolbar and status bar,
 * makes the back button finish the screen, and reads the stored user id, token and sid. onCreate
 * inflates the layout, then calls initViews, which calls initData once the views are found.
 * dataHandler stores a parsed JSON reply in detailJson. saveHandler shows a toast and closes the
 * screen.
 */
package com.ralreno.putuohospitaluserstate.activity;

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

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

public class StanderActivity extends BaseActivity implements View.OnClickListener{

    private TextView stateText;

    //工具栏toolbar
    private Toolbar toolbar ;
    private ImageView returnButton;//返回按钮
    private TextView toolbarTitle;
    private TextView rightText;



    /**
     * Only the back button is handled, and it finishes the activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.return_title:
                finish();
                break;

            default:
                break;
        }
    }

    private JSONObject detailJson;
    private SharedPreferences userPrefs;
    private String userId ;
    private String accessToken ;
    private String sid ;
    /**
     * Parses msg.obj as JSON. On failure it only logs, and detailJson keeps its previous value.
     */
    private Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            String strDetail = (String) msg.obj;
            try {
                detailJson = JSONObject.parseObject(strDetail);
            }catch (Exception e){
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        //工具栏Toolbar初始化
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        setSupportActionBar(toolbar);
        initData();
    }

    private int pageNumber = 1;
    private int pageSize = 1;




    /**
     * Needs the views found by initViews, since it uses stateText and returnButton. A missing
     * stored value defaults to "1".
     */
    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("被护理人信息");
        returnButton.setOnClickListener(StanderActivity.this);


        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId","1");
        accessToken = userPrefs.getString("access_token","1");
        sid = userPrefs.getString("sid","1");




    }


    /**
     * Any message counts as success: it shows the saved toast and finishes, whatever the message
     * holds.
     */
    private Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(StanderActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_map);
        initViews();
        // Registered with ActivityHolder only after the views are set up.
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
