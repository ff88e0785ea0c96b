/*
 * Shows the sub-items of one service-scope category picked on the previous screen. onResume reads
 * sid and the token from "userdata" and takes the "Name" and "id" extras, then loadDetailList
 * requests "serviceScopeList" with parent.id set to that id and status 1; signing runs on a worker
 * thread and sending on the UI thread. The handler fills four parallel lists (suitable people,
 * living care, service content, category name) and refreshUi binds ServiceScopeAdapter once,
 * titles the toolbar with the category name and registers pull-down. The same endpoint serves the
 * category list, and only parent.id differs.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.ServiceScopeAdapter;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构服务范围详情
 */
public class ServiceScopeDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Toolbar toolbar;//toolBar
    private ImageView backButton;//返回按钮
    private TextView titleText,stateText,rightText;//标题，状态
    private LoadingDialog loadingDialog;//加载弹框
    private ListView listView;
    private String responseData;
    private JSONObject responseJson,itemJson;
    private JSONArray listArray;
    private SharedPreferences preferences;
    private String accessToken,userId,sid;
    private ServiceScopeAdapter detailAdapter;
    private Intent intent;
    /**
     * Both come from the launching intent in onResume. parentId must be set before loadDetailList
     * runs, and scopeName before refreshUi shows it.
     */
    private String scopeName,parentId;
    private SmartRefreshLayout refreshLayout;//smartRefreshLayout
    /**
     * Parallel lists, one entry per row. The JSON field "livingCare" is stored in livingCares.
     */
    private List<String> suitablePeople=new ArrayList<>(),livingCares=new ArrayList<>(),serviceContents=new ArrayList<>();
    private List<String> catNames=new ArrayList<>();//类名
    /**
     * Only pull-down assigns it, always to 1, so each reply replaces the rows.
     */
    private int pageNo=1;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The cast happens outside the try, so a non-String msg.obj is not caught.
            responseData = (String) msg.obj;//得到message 中的数据（json）
            try {
                responseJson = JSON.parseObject(responseData);
                // Always true here. Example: a category with 3 sub-items shows 3 rows after each
                // load, never an accumulation.
                if (pageNo==1) {
                    refreshLayout.finishRefresh();
                    if (suitablePeople != null || livingCares != null || serviceContents != null) {
                        suitablePeople.clear();
                        livingCares.clear();
                        serviceContents.clear();
                        catNames.clear();
                    }
                }
                // A missing "list" gives null, size() throws into the catch, and the cleared lists
                // stay empty.
                listArray = responseJson.getJSONArray("list");
                for (int i=0;i<listArray.size();i++){
                    itemJson = listArray.getJSONObject(i);
                    // Each item appends once to all four lists so indexes match; a missing field
                    // adds null.
                    suitablePeople.add((String) itemJson.get("suitablePeople"));
                    livingCares.add((String) itemJson.get("livingCare"));
                    serviceContents.add((String) itemJson.get("serviceContent"));
                    catNames.add((String) itemJson.get("catName"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                refreshLayout.finishRefresh();
                Toast.makeText(ServiceScopeDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
            //刷新UI
            refreshUi();
            super.handleMessage(msg);
        }
    };

    /**
     * Called from onCreate after setContentView. The intent extras are not read here but in
     * onResume.
     */
    private void initViews(){
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        backButton = findViewById(R.id.return_title);
        rightText = findViewById(R.id.right_text_toolbar);
        titleText = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.my_appointment_listview);
        refreshLayout = findViewById(R.id.refreshLayout);

        preferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);//获取共享参数
        userId = preferences.getString("userId", "1");//获取id
        accessToken = preferences.getString("access_token", "1");//获取token
        sid = preferences.getString("sid", "1");//获取sid
    }
    private void loadDetailList(){
        final String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();//使用任何java平台都有的
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        // The id of the row tapped on the category screen, so this request returns that category's
        // children.
        params.put("parent.id",parentId);
        params.put("status",""+1);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature covers sid, time_stamp, parent.id and status; "sign" is added only
                // afterwards.
                final String sign = SignUtil.signParams(params, accessToken);
                ServiceScopeDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, ServiceScopeDetailActivity.this, "serviceScopeList", 0, handler);
                    }
                });
            }
        }).start();
    }

    /**
     * 刷新UI
     */
    private void refreshUi() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backButton.setVisibility(View.VISIBLE);
        // The title comes from the "Name" extra; if it is missing, the text is set from null.
        titleText.setText(scopeName);
        backButton.setOnClickListener(this);
        // The adapter is created on the first response and only notified afterwards.
        if (detailAdapter!=null){
            detailAdapter.notifyDataSetChanged();
        }
        else {
            detailAdapter = new ServiceScopeAdapter(this,suitablePeople,livingCares,serviceContents,catNames);
            listView.setAdapter(detailAdapter);
        }
        //下拉刷新
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down reloads the same parent's children from scratch.
                pageNo=1;
                loadDetailList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        setContentView(R.layout.activity_service_scope_detail);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * The list never gets an item listener in this class, so the ListView does not call this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    /**
     * Preferences and extras are read on every resume before loading, because loadDetailList uses
     * sid, the token and parentId.
     */
    @Override
    protected void onResume() {
        preferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);//获取共享参数
        userId = preferences.getString("userId", "1");//获取id
        accessToken = preferences.getString("access_token", "1");//获取token
        sid = preferences.getString("sid", "1");//获取sid
        // getIntent returns the intent that started this activity, so the extras stay the same
        // across resumes.
        intent = getIntent();
        scopeName = intent.getStringExtra("Name");
        parentId = intent.getStringExtra("id");
        loadDetailList();
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
