/*
 * Shows care types fetched from the server in a list and returns the one the user taps to the
 * screen that opened it. onCreate inflates the layout and calls initViews, which reads the session
 * values from the "userdata" preferences and starts requestTypes. requestTypes signs the
 * parameters on a worker thread, then sends the request from the UI thread with typeHandler as the
 * callback. typeHandler refills the shared labels and prices lists and calls refreshUi, which
 * builds the adapter on the first load and only notifies it after that. Tapping a row sends that
 * row's label and price back with result code 2 and closes the screen.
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
import com.ralreno.putuohospitaluserstate.adapter.CareTypeAdapter2;
import com.ralreno.relyAndTool.base.ApplcationLike;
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

public class ChoiceTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //控件
    private TextView stateText, titleText, rightText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private CareTypeAdapter2 adapter;
    private ListView listView;

    //变量
    private Handler parseHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                response = JSON.parseObject(json);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    private String responseText;
    private SmartRefreshLayout refreshLayout;
    //页码数：
    private int page =1;
    private int pageNo = 1;
    /**
     * labels and prices are parallel lists: index i of both comes from the same item of the
     * reply's "list". The adapter and onItemClick both depend on the two lists keeping the same
     * length and order.
     */
    private List<String> labels = new ArrayList<>();
    private List<String> prices = new ArrayList<>();

    private String userId;
    private SharedPreferences prefs;
    private String sid, accessToken;
    /**
     * Holds the most recently parsed reply; typeHandler replaces it on every response.
     */
    private JSONObject response;
    private JSONArray list;
    private JSONObject item;
    private String label, price;
    private  Intent resultIntent;


    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.my_appointment_listview);//加载到adapter里面的listView
        refreshLayout = findViewById(R.id.refreshLayout);//下拉刷新控件
        // Each value falls back to "1" when it is not stored, so the request is still built and
        // signed with that default.
        prefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", "1");//userId
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        listView.setOnItemClickListener(this);
        //请求看护类型
        requestTypes();
    }

    /**
     * Runs after every successful load. The adapter wraps the same labels and prices instances, so
     * later loads change those lists in place and only need notifyDataSetChanged. The refresh
     * callback set here calls requestTypes again.
     */
    private void refreshUi() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        //3 标题栏内容
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("看护类型");
        returnButton.setOnClickListener(this);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }else {
            // 5. 加载到ListView
            adapter = new CareTypeAdapter2(this, labels, prices);
            listView.setAdapter(adapter);
        }
        //6 刷新机制
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestTypes();
            }
        });
    }

    /**
     * The sid, time_stamp and type entries must all be in the map before SignUtil.signParams runs,
     * because the signature is computed over whatever the map holds at that moment. The loading
     * dialog is kept in the shared static ApplcationLike.loadingDialog and is dismissed once the
     * signature is ready, before the reply arrives.
     */
    private void requestTypes() {
        final String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        params.put("type", "sl_his_careappoType");

        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        // sign is added only after signing, so the signature covers just the other
                        // three parameters.
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, ChoiceTypeActivity.this, "getTypeDate", 0, typeHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread with the raw reply text in msg.obj. If the reply is missing or has
     * no "list", the exception is caught, a toast tells the user, and the lists and UI keep their
     * previous contents.
     */
    private Handler typeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            responseText = (String) msg.obj;
            try {
                refreshLayout.finishRefresh();
                response = JSON.parseObject(responseText);
                System.out.println("选择看护类型获取到数据如下：" + responseText);
                //分装数据
                list = response.getJSONArray("list");
                // Emptying both lists before refilling them makes a reload replace the rows
                // instead of appending to them; a reply without "list" leaves them as they were.
                if(list != null) {
                    prices.clear();
                    labels.clear();
                }
                // For example, a list [{label:"A",price:"80"},{label:"B",price:"120"}] gives
                // labels ["A","B"] and prices ["80","120"].
                for (int i = 0; i < list.size(); i++) {
                    item = list.getJSONObject(i);
                    label = item.getString("label");
                    price = item.getString("price");
                    labels.add(label);
                    prices.add(price);
                }
                // Called only after both lists are filled, so the first call creates the adapter
                // with the data already in place.
                refreshUi();
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(ChoiceTypeActivity.this, "获取看护类型失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {  //返回按钮
            case R.id.return_title:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_type);
        // initViews must run after setContentView, because every findViewById call in it needs the
        // inflated layout.
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        resultIntent = new Intent();
        resultIntent.putExtra("label", labels.get(position));
        resultIntent.putExtra("price", prices.get(position));
        setResult(2,resultIntent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
