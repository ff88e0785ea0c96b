/*
 * Shows a paged list of care records for one care appointment and opens a detail screen for a
 * tapped record. onResume reloads the credentials and the careId extra and calls loadData, which
 * signs the page request on a worker thread and sends "careHostoryList" from the UI thread.
 * resultHandler parses the reply into historyItems, replacing the list for page 1 and appending
 * for later pages. It then calls updateView to refresh the list, the empty text and the refresh
 * listeners. pageNo is shared by the loaders and the handler, which reads it to choose between
 * replacing and appending.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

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
import com.ralreno.putuohospitaluserstate.adapter.CareHistoryAdapter2;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CareHistoryActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView toolbarTitle;
    private ListView historyListView;
    private TextView rightText;
    private SmartRefreshLayout refreshLayout;

    private SharedPreferences preferences;
    private String userId;
    private String accessToken;
    private String sid;
    private String sign;
    private String responseText;
    private JSONObject responseObject;
    private JSONArray listArray;
    private String currentItem;
    private LoadingDialog loadingDialog;
    private CareHistoryAdapter2 historyAdapter;
    private Intent intent;
    private String careId;
    private TextView emptyText;

    private void initViews(){
        stateText= findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        rightText = findViewById(R.id.right_text_toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title_text);

        emptyText = findViewById(R.id.tv_no_date);

        setSupportActionBar(toolbar);
        historyListView = findViewById(R.id.my_appointment_listview);
        refreshLayout = findViewById(R.id.refreshLayout);

        // These values are read again in onResume, which runs before any request is made.
        preferences=getSharedPreferences("userdata",MODE_PRIVATE);
        userId=preferences.getString("userId","1");
        accessToken=preferences.getString("access_token","1");
        sid = preferences.getString("sid","1");
    }

    @Override
    protected void onResume() {
        // Credentials and careId are re-read on every resume, and each return to this screen
        // refetches from page 1.
        preferences=getSharedPreferences("userdata",MODE_PRIVATE);
        userId=preferences.getString("userId","1");
        accessToken=preferences.getString("access_token","1");
        sid = preferences.getString("sid","1");

        try {
            intent = getIntent();
            careId = intent.getStringExtra("careId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 回到本界面时从第一页重新读取
        pageNo = 1;
        loadData();
        super.onResume();
    }

    /**
     * Each entry is one element of the reply's "list" array stored as a string, and that same
     * string is passed on as the "time" extra when the entry is tapped.
     */
    private List<String> historyItems = new ArrayList<>();
    private int pageNo = 1;

    private void loadData() {
        String timestamp = TimeUtil.getTimestamp();
        final Map<String,String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        // pageNo is sent as text with a fixed page size of 10; for page 2 the map holds
        // "pageNo"="2" and "pageSize"="10".
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "10");
        params.put("careappoId", careId);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signed before "sign" is added, so the sign does not cover itself.
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, CareHistoryActivity.this, "careHostoryList", 0, resultHandler);
                    }
                });

            }
        }).start();
    }

    /**
     * Called only from resultHandler, so the title, the back-button listener and the adapter
     * appear only after the first reply arrives.
     */
    private void updateView(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("护理记录");

        returnButton.setOnClickListener(this);

        // The empty text shows whenever no records are held, for example when a page-1 reply
        // cleared the list and had no entries.
        if (historyItems.size()==0){
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.INVISIBLE);
        }

        // The adapter is built once over historyItems and afterwards only notified, so it always
        // shows this same list object.
        if (historyAdapter!=null){
            historyAdapter.notifyDataSetChanged();
        } else {
            historyAdapter = new CareHistoryAdapter2(this,historyItems);
            historyListView.setAdapter(historyAdapter);
            historyListView.setOnItemClickListener(this);
        }

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadData();
            }
        });

        // 上拉加载
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNo++;
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_history);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            responseText = (String) msg.obj;
            try {
                responseObject = JSON.parseObject(responseText);
                listArray = responseObject.getJSONArray("list");
                // Page 1 clears the list so a refresh replaces earlier results, while any later
                // page appends. For example, page 1 with 10 records leaves 10 items, and page 2
                // with 4 more leaves 14. A reply without "list" clears nothing.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                    if (listArray!=null) {
                        historyItems.clear();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }

                for (int i = 0; i < listArray.size(); i++) {
                    currentItem = listArray.getString(i);
                    historyItems.add(currentItem);
                }

            } catch (Exception e) {
                Toast.makeText(CareHistoryActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // 这一页没读到，退回页码，下次上拉仍取这一页
                if (pageNo > 1) {
                    pageNo--;
                }
                e.printStackTrace();
            }
            updateView();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,CareHistoryDetailActivity.class);
        intent.putExtra("careId",careId);
        // position indexes historyItems directly, which matches the adapter because the adapter
        // was built over the same list.
        intent.putExtra("time",historyItems.get(position));
        startActivity(intent);
    }
}
