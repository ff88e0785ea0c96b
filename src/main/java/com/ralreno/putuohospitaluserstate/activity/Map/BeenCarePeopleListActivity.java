/*
 * Shows the list of people cared for by the signed-in user, fetched from the server, and fetches
 * it again on pull-to-refresh and after returning from the add screen. Each reply is parsed into
 * parallel string lists, one per field, which are passed to BeenCarePeopleAdapter. setupViews runs
 * after every list reply rather than at creation, so the toolbar text, listeners and adapter
 * appear only once the first reply arrives. A "goback" extra equal to "goback" stops an adapter
 * from being attached.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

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
import com.ralreno.putuohospitaluserstate.adapter.BeenCarePeopleAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.tinker.AppContextHolder;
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

public class BeenCarePeopleListActivity extends BaseActivity implements View.OnClickListener {



    private SharedPreferences prefs;
    private String userId;
    private String sessionId;
    private String listJson;

    private String accessToken;
    private JSONObject listResponse;
    private JSONArray patientArray;
    private JSONObject patientItem;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView stateText;
    private ImageView rightImage;

    private List<String> pendingNames = new ArrayList<>();
    private List<String> pendingIds = new ArrayList<>();
    private List<String> pendingSexes = new ArrayList<>();
    private List<String> pendingAges = new ArrayList<>();
    private List<String> pendingRemarks = new ArrayList<>();
    private List<String> pendingDiseases = new ArrayList<>();
    private List<String> pendingCoefficients = new ArrayList<>();
    /**
     * ages, diseaseInfos, ids, names, selfCareAbilities, remarks, sexes and sortCoefficients are
     * cleared and refilled together on every list reply, entry i of each from the i-th item of the
     * server's "list".
     */
    private List<String> ages = new ArrayList<>();
    private List<String> diseaseInfos = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private List<String> selfCareAbilities = new ArrayList<>();
    private List<String> coefficients = new ArrayList<>();
    private List<String> remarks = new ArrayList<>();
    private List<String> sexes = new ArrayList<>();
    private List<String> sortCoefficients = new ArrayList<>();


    private Intent intent;


    /**
     * Handles a delete reply by showing a toast through AppContextHolder.context rather than this
     * Activity, then fetching the list again.
     */
    private Handler deleteHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(AppContextHolder.context,"已删除，请刷新当前页面",Toast.LENGTH_SHORT).show();
            loadList();
            super.handleMessage(msg);
        }
    };


    private BeenCarePeopleAdapter listAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 展示从服务器获取的被照理人列表数据
     */
    private Handler listHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            listJson = (String)msg.obj;
            try {
                refreshLayout.finishRefresh();
                listResponse = JSON.parseObject(listJson);
                patientArray = listResponse.getJSONArray("list");
                // Empties the lists before the loop so each reply replaces the previous entries
                // instead of adding to them.
                if(ages != null || diseaseInfos != null || ids != null || names != null||
                        selfCareAbilities != null || remarks != null || sexes != null){
                    ages.clear();
                    diseaseInfos.clear();
                    ids.clear();
                    names.clear();
                    selfCareAbilities.clear();
                    remarks.clear();
                    sexes.clear();
                    coefficients.clear();
                    sortCoefficients.clear();
                }
                for(int i = 0;i < patientArray.size();i++){
                    //遍历被照理人数据
                    patientItem  = (JSONObject)patientArray.get(i);
                    // age is joined to a string, so a number or a missing value still gives text
                    // ("null" when absent); the other fields are cast and must already be strings,
                    // otherwise the cast throws and the outer catch ends the loop partway, leaving
                    // the lists with different lengths.
                    ages.add("" + patientItem.get("age"));
                    diseaseInfos.add((String)patientItem.get("diseaseInfo"));
                    ids.add((String)patientItem.get("id"));

                    names.add((String)patientItem.get("name"));
                    selfCareAbilities.add((String)patientItem.get("selfCareAbility"));
                    coefficients.add((String)patientItem.get("caredPeopleCoefficient"));
                    sexes.add((String)patientItem.get("sex"));
                    // remarks has its own try, so a failed cast skips only that person's remark
                    // and the loop goes on, leaving remarks one entry shorter than the other
                    // lists.
                    try {
                        remarks.add((String)patientItem.get("remarks"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    sortCoefficients.add((String)patientItem.get("caredPeopleCoefficient"));

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Runs after every reply, even after a parse failure, so listeners and the adapter are
            // set up again each time.
            setupViews();
            super.handleMessage(msg);
        }
    };

    private ListView listView;

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightImage = findViewById(R.id.right_Image_toolbar);
        setSupportActionBar(toolbar);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.my_medical_card_listview);
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sessionId = prefs.getString("sid", "1");
        intent = getIntent();
        try{
            // A missing extra falls back to "11", the same as the field's initial value; only the
            // exact string "goback" changes what setupViews does.
            goBackFlag = intent.getStringExtra("goback");
            if(goBackFlag == null){
                goBackFlag = "11";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // First fetch; the toolbar and list are set up only when its reply reaches listHandler.
        loadList();

    }

    /**
     * Unlike the address calls, also sends userId. The signature is made on a worker thread from
     * the map before the sign entry is added, and the loading dialog closes when signing ends, not
     * when the reply arrives.
     */
    private void loadList(){
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        //将所有参数放置在map中
        params.put("userId",userId);
        params.put("sid",sessionId);
        params.put("time_stamp",time_stamp);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign",sign);
                        ApiRequest.startRequest(params, BeenCarePeopleListActivity.this, "beenCarePeopleList",0, listHandler);
                    }
                });
            }
        }).start();
    }


    private String  goBackFlag = "11";


    private void setupViews() {
        //初始化沉浸式状态栏
        super.initStatusBar();
        //修改沉浸式状态栏高度
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        titleText.setText("被照理人列表");
        //为View控件添加监听器
        returnButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);

        //下拉刷新时重新加载列表
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadList();
            }
        });



        // With "goback" no adapter is ever created, so on the first reply the list has none.
        // Otherwise each reply builds a new adapter over the same list objects.
        if(!goBackFlag.equals("goback")) {
            listAdapter = new BeenCarePeopleAdapter(this,ages,diseaseInfos,ids,names,selfCareAbilities,
                    coefficients,remarks,sexes,sessionId,accessToken,sortCoefficients);
            listView.setAdapter(listAdapter);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on requestCode, so any return from the add screen, including a cancel, reloads
        // the list.
        switch (requestCode) {
            case 1://自定义的位标示，不能和系统默认的重复
                loadList();
                break;
        }
    }

    /**
     * Onclick 方法的监听器
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //结束当前页面
            case R.id.return_title:
                finish();
                break;
            case R.id.right_Image_toolbar:
                Intent addIntent = new Intent(this, BeenCarePeopleMapActivity.class);
                // The reload after this screen closes happens in onActivityResult under request
                // code 1.
                startActivityForResult(addIntent, 1);
                //调用添加页，并用requestCode 为1 来区别
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_been_care_people_list);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
