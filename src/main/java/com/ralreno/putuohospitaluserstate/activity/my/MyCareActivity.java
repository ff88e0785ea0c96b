/*
 * Shows the user's care orders as a paged list and opens a detail screen for a tapped row. Unlike
 * the appointment screens, the request is made from onResume rather than initViews. It is
 * therefore sent again, with freshly read session values, each time the screen returns to the
 * foreground, for example after the detail screen closes. requestCareList signs the parameters off
 * the main thread and starts the call on the UI thread; messageHandler parses the reply into seven
 * parallel lists and calls showData, which creates the adapter once and notifies it afterwards.
 * pageNo decides whether a reply replaces the rows (page 1) or is appended.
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
import com.ralreno.putuohospitaluserstate.adapter.MyCareAdapter;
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

public class MyCareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView backIcon;
    private TextView rightText;
    private TextView titleText;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    private SharedPreferences prefs;
    private String userId;
    private String accessToken;
    private String sid;
    private String sign;
    private LoadingDialog loadingDialog;

    private String response;
    private JSONObject json;
    private JSONArray listArray;
    private JSONObject itemJson;

    private MyCareAdapter adapter;

    /**
     * Parallel lists, one entry per care order; onItemClick reads statuses and ids at the tapped
     * position, so all seven must keep the same length and order.
     */
    private List<String> statuses=new ArrayList<>();
    private List<String> fromTimes=new ArrayList<>();
    private List<String> addressDetails=new ArrayList<>();
    private List<String> ids=new ArrayList<>();
    private List<String> catNames=new ArrayList<>();
    private List<String> addressRegions=new ArrayList<>();
    private List<String> addressStreets=new ArrayList<>();

    /**
     * 1-based page sent with each request; 1 means replace the rows, larger values mean append.
     */
    private int pageNo=1;
    /**
     * Built while the activity is constructed on the main thread, so replies are handled on the
     * main thread and may update views.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            response= (String) msg.obj;
            try {
                json= JSON.parseObject(response);
                // Read before the indicator closes as done, so an empty reply (null) fails first;
                // page 1 is cleared only when the reply holds its "list" array.
                listArray=json.getJSONArray("list");
                if (pageNo==1){
                    refreshLayout.finishRefresh();
                    if (listArray!=null){
                        statuses.clear();
                        fromTimes.clear();
                        addressDetails.clear();
                        ids.clear();
                        catNames.clear();
                        addressRegions.clear();
                        addressStreets.clear();
                    }
                }else {
                    refreshLayout.finishLoadMore();
                }
                for (int i=0;i<listArray.size();i++){
                    itemJson=listArray.getJSONObject(i);
                    statuses.add((String) itemJson.get("status"));
                    fromTimes.add((String) itemJson.get("fromTime"));
                    addressDetails.add((String) itemJson.get("addressDetail"));
                    // Every field is cast to String, so a reply value of another JSON type throws
                    // and is caught below.
                    ids.add((String) itemJson.get("id"));
                    catNames.add((String) itemJson.get("catName"));
                    addressRegions.add((String) itemJson.get("addressRegion"));
                    addressStreets.add((String) itemJson.get("addressStreet"));
                }
            } catch (Exception e) {
                // showData still runs after an error, with whatever the lists then hold; the
                // refresh or load-more indicator is closed as failed and the failure is shown.
                Toast.makeText(MyCareActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // 这一页没读到，退回页码，下次上拉仍取这一页
                if (pageNo > 1) {
                    pageNo--;
                }
                e.printStackTrace();
            }
            showData();

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_care);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews(){
        stateText= findViewById(R.id.text_state);
        toolbar= findViewById(R.id.account_management_toolbar);
        backIcon= findViewById(R.id.return_title);
        rightText= findViewById(R.id.right_text_toolbar);
        titleText= findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        // The list is looked up under the same id the current-appointment screen uses, so
        // activity_my_care must declare a view with that id.
        listView= findViewById(R.id.my_appointment_listview);
        refreshLayout= findViewById(R.id.refreshLayout);

        prefs=getSharedPreferences("userdata", MODE_PRIVATE);
        userId=prefs.getString("userId","1");
        accessToken=prefs.getString("access_token","1");
        // No request is made here; onResume runs after onCreate and sends the first one.
        sid=prefs.getString("sid","1");
    }

    private void requestCareList(){
        String time= TimeUtil.getTimestamp();
        final Map<String,String> params=new HashMap<>();
        params.put("sid",sid);
        params.put("time_stamp",time);
        params.put("pageNo",pageNo+"");
        params.put("pageSize","10");
        // No status filter is sent, unlike the two appointment screens; pageSize stays fixed at
        // 10.
        params.put("user.id",userId);
        loadingDialog=new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signed before "sign" is added, so the signature covers sid, time_stamp, pageNo,
                // pageSize and user.id.
                sign= SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign",sign);
                        // The reply to this call is handed to messageHandler.
                        ApiRequest.startRequest(params,MyCareActivity.this,"MyCareList",0,messageHandler);
                    }
                });
            }
        }).start();
    }

    private void showData(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backIcon.setVisibility(View.VISIBLE);
        titleText.setText("我的护理");
        backIcon.setOnClickListener(this);

        if (adapter!=null){
            // The lists were changed in place, so notifying redraws them; e.g. a load-more reply
            // of 10 orders grows a 10-row list to 20.
            adapter.notifyDataSetChanged();
        }else {
            // The argument order differs from the field declaration order and must match the
            // adapter's constructor parameters.
            adapter=new MyCareAdapter(this,statuses,fromTimes,addressDetails,
                    addressRegions,addressStreets,ids,catNames);
            listView.setAdapter(adapter);
            // Item clicks are registered only once, together with the adapter.
            listView.setOnItemClickListener(this);
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the handler clear the lists before adding the new rows.
                pageNo=1;
                requestCareList(); //请求更新数据
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented first, so the handler sees a page above 1 and appends.
                pageNo++;
                requestCareList();  //加载更多数据
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.return_title:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the parallel lists directly; e.g. tapping the third row sends
        // statuses.get(2) under "type" and ids.get(2) under "id".
        Intent intent=new Intent(this,OderDetailMapActivity.class);
        intent.putExtra("type",statuses.get(position));
        intent.putExtra("id",ids.get(position));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Session values are read again before each request, so values changed while this screen
        // was hidden are used.
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        // 回到本界面时从第一页重新读取
        pageNo = 1;
        requestCareList();  //请求数据
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Only defers to the superclass, so the screen stays in the back stack while the detail
        // screen is shown, and onResume reloads the list on return.
        super.onStop();
    }
}
