/*
 * Shows one care appointment's records for a single day as a paged list. onResume reads the care
 * id and day from the launching Intent and calls loadRecords. loadRecords signs the paging and
 * time-window parameters on a worker thread, then sends the "careHostoryListDetail" request from
 * the UI thread with responseHandler as the callback. responseHandler parses the "list" array into
 * two parallel lists that the adapter reads, then calls setupView to redraw. pageNo is the shared
 * state: the listeners in setupView set it before each load, and the response handler reads it to
 * decide between replacing and appending.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.CareHistoryAdapter;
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

public class CareHistoryDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView stateText, titleText, dayTimeText;
    private TextView rightText;
    private CareHistoryAdapter adapter;
    private LoadingDialog loadingDialog;
    private Intent intent;

    private ListView appointmentList;
    /**
     * recordTimes and recordContents are parallel lists: index i of each comes from the same
     * response entry. The adapter holds these same instances, so they are cleared and appended in
     * place and never reassigned.
     */
    private List<String> recordTimes = new ArrayList<>();
    private List<String> recordContents = new ArrayList<>();
    private SharedPreferences userPrefs;
    /**
     * Each credential falls back to "1" when the "userdata" preferences lack its key. accessToken
     * is used only as the signing key; sessionId is sent as "sid".
     */
    private String userId,accessToken,sessionId,sign,responseBody;
    private JSONObject responseJson, recordItem;
    private JSONArray recordList;
    private String recordTime,content;
    private String careId;
    /**
     * Page to request next. 1 means a fresh load that replaces the rows; any higher value appends.
     * pageSize is always "10".
     */
    private int pageNo = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Day string taken from the Intent's "time" extra. It prefixes both ends of the query window
     * and is also shown in dayTimeText.
     */
    private String selectedDate;

    /**
     * Runs on the main thread with the raw response string in msg.obj. A parse failure is caught
     * and printed, a next page's number is taken back, and setupView still runs, so the list shows
     * whatever rows were added before the failure.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            responseBody = (String) msg.obj;
            /*
             *    fastjson的使用
             */
            try {
                responseJson = JSON.parseObject(responseBody);
                // On page 1 the old rows are dropped before appending, so a reload never
                // duplicates entries; later pages keep them. A reply without "list" drops nothing.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                    if (responseJson.getJSONArray("list") != null) {
                        recordTimes.clear();
                        recordContents.clear();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }
                recordList = responseJson.getJSONArray("list");
                /*
                 * 解析返回的JSON数据
                 */
                for (int i = 0; i < recordList.size(); i++) {
                    // Each entry adds its "recordTime" and "content" at the same index of the two
                    // lists; a field missing from an entry is added as null.
                    recordItem = recordList.getJSONObject(i);
                    content = recordItem.getString("content");
                    recordTime = recordItem.getString("recordTime");
                    recordTimes.add(recordTime);
                    recordContents.add(content);

                }
            } catch (Exception e) {
                // 这一页没读到，退回页码，下次上拉仍取这一页
                if (pageNo > 1) {
                    pageNo--;
                }
                e.printStackTrace();
            }
            // setupView runs after every response, not once at startup, so the first response
            // creates the adapter and later ones only notify it.
            CareHistoryDetailActivity.this.setupView();
            super.handleMessage(msg);
        }
    };


    /**
     * Only looks up views and loads credentials; listeners are attached later, in setupView, once
     * a response has arrived.
     */
    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        backButton = findViewById(R.id.return_title);
        rightText = findViewById(R.id.right_text_toolbar);
        titleText = findViewById(R.id.toolbar_title_text);
        dayTimeText = findViewById(R.id.tv_time_day);
        setSupportActionBar(toolbar);
        appointmentList = findViewById(R.id.my_appointment_listview);
        refreshLayout = findViewById(R.id.refreshLayout);
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sessionId = userPrefs.getString("sid", "1");
    }

    //刷新列表
    private void loadRecords() {
        // The timestamp is taken on the calling thread and goes into the signed parameters.
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sessionId);
        params.put("time_stamp", timeStamp);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "10");
        params.put("careappoId", careId);
        // The window covers the whole selected day: a day D gives D 00:00:00 to D 23:59:59. If the
        // "time" extra was absent, string concatenation sends "null 00:00:00".
        params.put("beginRecordTime", selectedDate+" 00:00:00");
        params.put("endRecordTime", selectedDate+" 23:59:59");
        // Each call creates a new dialog; it is dismissed on the UI thread once signing finishes,
        // just before the request is sent.
        loadingDialog = new LoadingDialog(CareHistoryDetailActivity.this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // sign is computed from params before the "sign" entry exists, so the signature
                // never covers itself. The field is written here and read in the UI-thread block
                // queued just after.
                sign = SignUtil.signParams(params,
                        accessToken);
                CareHistoryDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params,
                                CareHistoryDetailActivity.this
                                , "careHostoryListDetail", 0,
                                responseHandler);
                    }
                });
            }
        }).start();

    }

    private void setupView() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("护理记录");
        backButton.setOnClickListener(this);
        dayTimeText.setText(selectedDate);
        // The adapter is built once over the shared lists; later calls only notify it, so the
        // ListView keeps the same adapter instance.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CareHistoryAdapter(this, recordTimes, recordContents);
            // 加载数据到listview中
            appointmentList.setAdapter(adapter);
            appointmentList.setOnItemClickListener(this);
        }
        // The first listener resets pageNo to 1 and reloads; the second advances pageNo and loads
        // the next page. Both are registered again on every setupView call.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNo++;
                loadRecords();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_history_detail);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row opens OderDetailMapActivity for the same careId; position and id are not used.
        Intent intent = new Intent(this, OderDetailMapActivity.class);
        intent.putExtra("id", careId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Credentials and Intent extras are reread on every resume, and a load from page 1 starts
        // each time, so returning to this screen refetches the records.
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sessionId = userPrefs.getString("sid", "1");
        try {
            intent = getIntent();
            careId = intent.getStringExtra("careId");
            selectedDate = intent.getStringExtra("time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 回到本界面时从第一页重新读取
        pageNo = 1;
        loadRecords();
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
