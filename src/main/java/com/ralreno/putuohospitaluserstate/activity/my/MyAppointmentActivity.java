/*
 * Shows the user's current appointments as a paged list and opens the history screen from the
 * toolbar. initViews reads session values and calls requestAppointments, which signs the
 * parameters on a worker thread and starts the API call on the UI thread. The reply arrives at
 * messageHandler, which fills seven parallel lists and calls showData. Unlike the history screen,
 * the adapter is created only once and later replies just notify it, so the lists are always
 * changed in place and never reassigned. pageNo ties the listeners to the handler: page 1 replaces
 * the rows and larger pages append.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.MyAppointmentAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppointmentActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView backIcon;
    /**
     * Made visible only once the first reply has been shown; clicking it opens
     * HistoryAppointmentActivity.
     */
    private TextView rightText;
    private TextView titleText;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footerView;

    private SharedPreferences prefs;
    private String userId;
    private String accessToken;
    private String sid;
    private String sign;
    private LoadingDialog loadingDialog;

    /**
     * Raw string of the latest reply; json, listArray and itemJson hold its parsed forms and are
     * overwritten by each reply.
     */
    private String response;
    private JSONObject json;
    private JSONArray listArray;
    private JSONObject itemJson;

    /**
     * Null until the first showData; after that the same adapter is kept and only notified.
     */
    private MyAppointmentAdapter adapter;

    /**
     * Parallel per-row lists, all indexed by row; they are passed to the adapter constructor in
     * this declaration order, which must match its parameter order.
     */
    private List<String> deptIcons=new ArrayList<>();
    private List<String> regDates=new ArrayList<>();
    private List<String> regTimes=new ArrayList<>();
    private List<String> statuses=new ArrayList<>();
    private List<String> deptNames=new ArrayList<>();
    private List<String> regTypes=new ArrayList<>();
    private List<String> doctorNames=new ArrayList<>();

    private int pageNo=1;
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The reply is expected as a String in msg.obj; this cast sits outside the try block.
            response= (String) msg.obj;
            try {
                json= JSON.parseObject(response);
                if (pageNo==1){
                    refreshLayout.finishRefresh();
                    // Page 1 starts empty only when the reply holds its "list"; else the old rows
                    // stay and the reply fails below.
                    if (json.getJSONArray("list")!=null){
                        deptIcons.clear();
                        regDates.clear();
                        regTimes.clear();
                        statuses.clear();
                        deptNames.clear();
                        regTypes.clear();
                        doctorNames.clear();
                    }
                }else {
                    refreshLayout.finishLoadMore();
                }
                listArray=json.getJSONArray("list");
                for (int i=0;i<listArray.size();i++){
                    itemJson=listArray.getJSONObject(i);
                    // A missing deptIcon is concatenated as the text "null" after the image base
                    // address.
                    deptIcons.add(ApplcationLike.IMAGE_BASE_UIL+itemJson.getString("deptIcon"));
                    regDates.add(itemJson.getString("regDate"));
                    regTimes.add(itemJson.getString("regTime"));
                    statuses.add(itemJson.getString("status"));
                    deptNames.add(itemJson.getString("deptName"));
                    regTypes.add(itemJson.getString("regType"));
                    doctorNames.add(itemJson.getString("doctorName"));
                }
            } catch (Exception e) {
                // Parse or field errors end up here and are shown; showData still runs, so the list
                // shows whatever rows were added. A failed later page is asked for again next time.
                e.printStackTrace();
                Toast.makeText(MyAppointmentActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                if (pageNo > 1) {
                    pageNo--;
                }
            }
            // Runs after every reply, so the toolbar texts, click listeners and both listeners are
            // set again each time.
            showData();

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointment);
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
        listView= findViewById(R.id.my_appointment_listview);
        refreshLayout= findViewById(R.id.refreshLayout);
        footerView= findViewById(R.id.foot_refresh);

        prefs=getSharedPreferences("userdata", MODE_PRIVATE);
        userId=prefs.getString("userId","1");
        accessToken=prefs.getString("access_token","1");
        sid=prefs.getString("sid","1");

        requestAppointments();   //请求数据
    }

    private void requestAppointments(){
        String time= TimeUtil.getTimestamp();
        final Map<String,String> params=new HashMap<>();
        params.put("sid",sid);
        params.put("time_stamp",time);
        params.put("pageNo",pageNo+"");
        params.put("pageSize","10");
        // The status "1,2" filter is what separates this list from the history screen, which sends
        // "3"; pageSize stays fixed at 10.
        params.put("status","1,2");
        params.put("user.id",userId);
        loadingDialog=new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signed before "sign" is added, so the signature covers sid, time_stamp, pageNo,
                // pageSize, status and user.id.
                sign= SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign",sign);
                        // The reply to this call is handed to messageHandler.
                        ApiRequest.startRequest(params,MyAppointmentActivity.this,"MyAppointment",0,messageHandler);
                    }
                });
            }
        }).start();
    }

    private void showData(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backIcon.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        titleText.setText("我的预约");
        rightText.setText("历史预约");
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);

        if (adapter!=null){
            // Works because the lists were mutated in place; e.g. after a load-more reply appends
            // 10 entries to each list, this redraws with 20 rows.
            adapter.notifyDataSetChanged();
        }else {
            adapter=new MyAppointmentAdapter(this,
                    deptIcons,regDates,regTimes,statuses,deptNames,regTypes,doctorNames);
            listView.setAdapter(adapter);
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the handler clear the lists before adding the new rows.
                pageNo=1;
                requestAppointments(); //请求更新数据
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented first, so the handler sees a page above 1 and appends.
                pageNo++;
                requestAppointments();  //加载更多数据
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                // The history screen opens on top; this screen is not finished, so going back from
                // history returns here.
                Intent intent=new Intent(this,HistoryAppointmentActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onStop() {
        // Only defers to the superclass, so this screen stays in the back stack while the history
        // screen is shown.
        super.onStop();
    }
}
