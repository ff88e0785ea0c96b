/*
 * Shows a paged list of past appointments fetched from the server. onCreate builds the views,
 * reads session values from the "userdata" preferences and calls requestAppointments. That method
 * signs the request parameters on a worker thread, then starts the API call from the UI thread
 * with messageHandler as the reply target. The handler parses the JSON reply into seven parallel
 * lists, replacing them on page 1 and appending otherwise, and then calls showData to bind them.
 * pageNo is the state shared by the two listeners and the handler: the listeners set it before
 * each request, and the handler reads it to choose between replacing and appending.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.HistoryAppointmentAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAppointmentActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView backIcon;
    private TextView titleText;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    private SharedPreferences prefs;
    /**
     * Session values are read once in initViews, and each falls back to "1" when its key is
     * missing.
     */
    private String userId;
    private String accessToken;
    private String sid;
    /**
     * Written by the worker thread in requestAppointments and read inside the runOnUiThread block,
     * which is posted only after the assignment, so it is always set by then.
     */
    private String sign;
    private LoadingDialog loadingDialog;

    private JSONObject responseJson;
    private JSONArray listArray;
    private JSONObject itemJson;

    /**
     * Seven parallel lists with one entry per appointment row; index i in every list describes the
     * same row, so each reply item adds to all seven in the same order.
     */
    private List<String> deptIcons=new ArrayList<>();
    private List<String> deptNames=new ArrayList<>();
    private List<String> doctorNames=new ArrayList<>();
    private List<String> doctorTitles=new ArrayList<>();
    private List<String> regDates=new ArrayList<>();
    private List<String> regTimes=new ArrayList<>();
    private List<String> regTypes=new ArrayList<>();

    /**
     * 1-based page number sent with every request; 1 means the handler replaces the rows, and any
     * larger value means it appends.
     */
    private int pageNo=1;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs there and may touch views directly.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The reply body is expected as a String in msg.obj; this cast sits outside the try
            // block.
            String responseText= (String) msg.obj;
            try {
                responseJson= JSON.parseObject(responseText);
                listArray=responseJson.getJSONArray("list");
                if (pageNo==1){
                    refreshLayout.finishRefresh();
                    // Page 1 starts from empty lists when the reply holds its "list"; e.g. with 20
                    // rows loaded, a reset to page 1 clears them and leaves at most the 10 rows of
                    // the new reply.
                    if (listArray!=null){
                        deptIcons.clear();
                        deptNames.clear();
                        doctorNames.clear();
                        doctorTitles.clear();
                        regDates.clear();
                        regTimes.clear();
                        regTypes.clear();
                    }
                }else {
                    refreshLayout.finishLoadMore();
                }
                for (int i=0;i<listArray.size();i++){
                    itemJson=listArray.getJSONObject(i);
                    // The icon path is appended to the image base address; a missing deptIcon is
                    // concatenated as the text "null".
                    deptIcons.add(ApplcationLike.IMAGE_BASE_UIL+itemJson.get("deptIcon"));
                    deptNames.add(itemJson.getString("deptName"));
                    doctorNames.add(itemJson.getString("doctorName"));
                    doctorTitles.add(itemJson.getString("doctorTitle"));
                    regDates.add(itemJson.getString("regDate"));
                    regTimes.add(itemJson.getString("regTime"));
                    regTypes.add(itemJson.getString("regType"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 这一页没读到：收起刷新，下次加载仍请求这一页
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (pageNo > 1) {
                    pageNo--;
                }
            }
            // Runs after every reply, so the title, back button, adapter and both listeners are
            // set up again each time.
            showData();

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_appointment);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews(){
        stateText= findViewById(R.id.text_state);
        toolbar= findViewById(R.id.account_management_toolbar);
        backIcon= findViewById(R.id.return_title);
        titleText= findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        listView= findViewById(R.id.history_appointment_listview);
        refreshLayout= findViewById(R.id.refreshLayout);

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
        // pageSize is fixed at 10, and status "3" is what separates this query from the
        // current-appointment screen, which sends "1,2".
        params.put("pageNo",pageNo+"");
        params.put("pageSize","10");
        params.put("status","3");
        params.put("user.id",userId);
        loadingDialog=new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing runs off the main thread while params has no "sign" key yet, so the
                // signature covers exactly sid, time_stamp, pageNo, pageSize, status and user.id.
                sign= SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed as soon as signing ends, before the API call
                        // starts.
                        loadingDialog.dismiss();
                        params.put("sign",sign);
                        // The reply to this call is handed to messageHandler.
                        ApiRequest.startRequest(params,HistoryAppointmentActivity.this,"HistoryAppointment",0,messageHandler);
                    }
                });
            }
        }).start();
    }

    private void showData(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backIcon.setVisibility(View.VISIBLE);
        titleText.setText("我的预约");
        backIcon.setOnClickListener(this);

        // A new adapter is built over the same list objects on every reply, so the list view is
        // rebound to the current rows each time.
        HistoryAppointmentAdapter adapter=new HistoryAppointmentAdapter(this,
                deptIcons,deptNames,doctorNames,doctorTitles,
                regDates,regTimes,regTypes);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the handler clear all seven lists before adding the reply's
                // rows.
                pageNo=1;
                requestAppointments(); //请求更新数据
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request so the handler sees a value above 1 and appends;
                // e.g. after the first page this asks for page 2.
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
        }
    }

    @Override
    protected void onStop() {
        // Finishing here removes the screen as soon as it is hidden instead of keeping it in the
        // back stack.
        finish();
        super.onStop();
    }
}
