/*
 * Lists the top-level service-scope categories and opens a detail screen for the tapped one.
 * onResume rereads sid and the token from "userdata" and calls loadScopeList, which signs
 * parent.id 0 and status 1 on a worker thread and then starts the "serviceScopeList" request on
 * the UI thread with the handler. The handler fills four parallel lists (background, icon,
 * catName, id) and calls refreshUi, which builds ScopeAdapter once and registers the pull-down
 * listener. A tap passes that row's name and id to ServiceScopeDetailActivity, which sends the id
 * as its parent.id.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.ScopeAdapter;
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
 * 机构服务范围
 */
public class ServiceScopeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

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
    private String sign;
    private ScopeAdapter scopeAdapter;
    private SmartRefreshLayout refreshLayout;//smartRefreshLayout
    /**
     * Parallel lists indexed by row. They are cleared and refilled in place, because the adapter
     * is built over these objects only once.
     */
    private List<String> backgrounds=new ArrayList<>(),icons=new ArrayList<>();//首页图（横版），logo
    private List<String> catNames=new ArrayList<>();//类名
    private List<String> ids=new ArrayList<>();
    /**
     * Only the pull-down listener assigns it, and always to 1, and it is not sent with the
     * request, so every reply replaces the rows.
     */
    private int pageNo=1;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The cast is outside the try, so a msg.obj that is not a String is not caught.
            responseData = (String) msg.obj;//得到message 中的数据（json）
            try {
                responseJson = JSON.parseObject(responseData);
                // Always true here, so the lists are emptied first. Example: a reply with 6
                // categories leaves exactly 6 rows, even if the screen showed 8 before.
                if (pageNo==1){
                    refreshLayout.finishRefresh();
                    if (backgrounds!=null||icons!=null||catNames!=null){
                        backgrounds.clear();
                        icons.clear();
                        catNames.clear();
                        ids.clear();
                    }
                }
                // A missing "list" gives null from fastjson; size() then throws into the catch and
                // the cleared lists stay empty.
                listArray = responseJson.getJSONArray("list");
                for (int i=0;i<listArray.size();i++){
                    itemJson = listArray.getJSONObject(i);
                    // One value per field for each item keeps the four lists the same length; a
                    // missing field adds null.
                    backgrounds.add((String) itemJson.get("background"));
                    icons.add((String) itemJson.get("icon"));
                    catNames.add((String) itemJson.get("catName"));
                    ids.add((String) itemJson.get("id"));
                }
            } catch (Exception e) {
                // Errors are only printed; refreshUi still runs.
                e.printStackTrace();
            }
            //刷新UI
            refreshUi();
            super.handleMessage(msg);
        }
    };

    /**
     * Runs once from onCreate after setContentView. onResume reads the preferences again, so the
     * stored values are refreshed on each return.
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
    /**
     * parent.id "0" selects the top-level categories and status "1" goes with it. Both are signed
     * together with sid and time_stamp before "sign" is added.
     */
    private void loadScopeList(){
        final String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();//使用任何java平台都有的
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("parent.id",""+0);
        params.put("status",""+1);
        // A new dialog is made on each call and dismissed once the signature is ready, before the
        // request starts.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                ServiceScopeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, ServiceScopeActivity.this, "serviceScopeList", 0, handler);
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
        titleText.setText("服务范围");
        backButton.setOnClickListener(this);
        // The item listener is attached only when the adapter is first created, so it is set
        // exactly once.
        if (scopeAdapter!=null){
            scopeAdapter.notifyDataSetChanged();
        }
        else {
            scopeAdapter = new ScopeAdapter(this,backgrounds,icons,catNames,ids);
            listView.setAdapter(scopeAdapter);
            listView.setOnItemClickListener(this);
        }
        //下拉刷新
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down reloads the whole category list, because no page number is sent.
                pageNo=1;
                loadScopeList();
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
        setContentView(R.layout.activity_service_scope);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row index maps into catNames and ids. The detail screen reads "Name" as its title and
        // "id" as the parent.id of its own request.
        Intent intent = new Intent(ServiceScopeActivity.this,ServiceScopeDetailActivity.class);
        intent.putExtra("Name",catNames.get(position));
        intent.putExtra("id",ids.get(position));
        startActivity(intent);
    }
    /**
     * The preferences are reread before loading, so a sid or token saved after onCreate is used.
     * The list reloads each time the screen returns from the detail view.
     */
    @Override
    protected void onResume() {
        preferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);//获取共享参数
        userId = preferences.getString("userId", "1");//获取id
        accessToken = preferences.getString("access_token", "1");//获取token
        sid = preferences.getString("sid", "1");//获取sid
        loadScopeList();
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
