/*
 * Shows one care company's details, its list of care workers and a paged list of user reviews,
 * with actions to dial the company, open its intro and map pages, and open a worker's details.
 * onCreate reads the company id and stored credentials, then requestCompany signs the parameters
 * on a worker thread and sends them from the UI thread. The result goes to workerHandler, which
 * fills the worker lists and company fields and then calls requestTalks. talkHandler fills the
 * review lists and calls setupViews, so views are bound only after both responses arrive.
 * Pull-to-refresh and load-more call requestTalks again with a changed pageIndex.
 */
package com.ralreno.putuohospitaluserstate.activity.CareComp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Nuerse.DetailCareWorkerActivity;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.putuohospitaluserstate.adapter.CareCompAdapter;
import com.ralreno.putuohospitaluserstate.adapter.UserTalkAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.HorizontalListViewText;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.fromBottonCompDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the toolbar and company rows, and as the item listener for the
 * horizontal worker list.
 */
public class CareCompActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnIcon;
    private TextView titleText;
    private TextView rightText;

    private ImageView compImage;
    private TextView compName;
    private TextView compAddress;

    private HorizontalListViewText workerList;
    private CareCompAdapter workerAdapter;

    private ListView talkList;
    private UserTalkAdapter talkAdapter;

    private LinearLayout recommendLayout;
    private LinearLayout noTalkLayout;
    private LinearLayout phoneLayout;
    private LinearLayout introLayout;
    private LinearLayout mapLayout;
    private LinearLayout returnLayout;

    private SmartRefreshLayout refreshLayout;
    private SharedPreferences prefs;
    private String userId;
    private String accessToken;
    /**
     * Read once from the "userdata" preferences in initViews and sent in every request; the logged
     * copy of the parameters leaves it out.
     */
    private String sid;

    private String workerResponse;
    private JSONObject workerData;
    private JSONArray workerArray;
    private JSONObject workerItem;
    private String workerName;
    private String workerPhoto;
    private String workerId;

    private JSONObject companyData;
    private String companyIcon;
    private String companyName;
    private String companyPhone;
    private String companySlogan;
    private String companyMapUrl;
    private String companyHref;

    private Intent intent;
    private Intent webIntent;
    /**
     * Replaced in initViews by the "ID" extra, which is null when the launching intent has no such
     * extra; it is sent as "id" and "hmCompanyId".
     */
    private String compId="";

    private JSONObject talkResponse;
    private JSONArray talkArray;
    private JSONObject talkItem;
    private String talkComment;
    private String talkDate;
    private String talkScore;
    private String talkTitle;
    private JSONObject talkUser;
    private String talkUserName;

    /**
     * Five parallel lists: index i in each holds one field of the same review, so UserTalkAdapter
     * can read row i from all of them.
     */
    private List<String> talkTitles = new ArrayList<>();
    private List<String> talkScores = new ArrayList<>();
    private List<String> talkUserNames = new ArrayList<>();
    private List<String> talkDates = new ArrayList<>();
    private List<String> talkComments = new ArrayList<>();
    /**
     * Filled in the same loop in workerHandler, so position p in workerNames and workerImageUrls
     * matches workerIds.get(p) in onItemClick.
     */
    private List<String> workerNames = new ArrayList<>();
    private List<String> workerImageUrls = new ArrayList<>();
    private List<String> workerIds = new ArrayList<>();
    /**
     * Page requested by requestTalks; 1 means a fresh load that replaces the lists, and any larger
     * value appends.
     */
    private int pageIndex = 1;
    /**
     * Created while the activity is constructed, so it handles messages on the main thread and may
     * touch views and the adapter lists directly.
     */
    private Handler talkHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String talkResult = (String) msg.obj;
            try {
                talkResponse = JSON.parseObject(talkResult);
                // On page 1 the five lists are cleared before parsing, so a refresh replaces old
                // reviews. Later pages keep them and append, e.g. page 2 adds up to 10 more rows.
                if(pageIndex==1){
                    refreshLayout.finishRefresh();
                    talkTitles.clear();
                    talkScores.clear();
                    talkUserNames.clear();
                    talkDates.clear();
                    talkComments.clear();
                }else{
                    refreshLayout.finishLoadMore();
                }
                // Each entry must have a "user" object with a "name"; a parse failure anywhere
                // here is caught, and the reviews added before it are kept.
                talkArray = talkResponse.getJSONArray("list");
                for(int i=0;i<talkArray.size();i++){
                    talkItem = talkArray.getJSONObject(i);
                    talkComment = talkItem.getString("comment");
                    talkDate = talkItem.getString("createDate");
                    talkScore = talkItem.getString("score");
                    talkTitle = talkItem.getString("title");
                    talkUser = talkItem.getJSONObject("user");
                    talkUserName = talkUser.getString("name");

                    talkTitles.add(talkTitle);
                    talkScores.add(talkScore);
                    talkUserNames.add(talkUserName);
                    talkDates.add(talkDate);
                    talkComments.add(talkComment);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, so the views and listeners are bound on every review
            // response.
            setupViews();
            super.handleMessage(msg);
        }
    };
    private int pageNumber = 1;
    private int loadCount = 1;
    /**
     * Handles the company response; like talkHandler it catches parse errors, so a reply without
     * the worker list or company object leaves those fields empty instead of crashing.
     */
    private Handler workerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            workerResponse = (String) msg.obj;
            System.out.println("CareCompActivity中请求结果为："+workerResponse);
            try {
                workerData = JSON.parseObject(workerResponse);
                workerArray = workerData.getJSONArray("careWorkerList");
                /**
                 * 对名字进行轻量级的存储
                 */
                if(workerNames==null&&workerImageUrls==null){
                }else{
                    workerNames.clear();
                    workerImageUrls.clear();
                    workerIds.clear();
                }
                for(int i=0;i<workerArray.size();i++){
                    workerItem = workerArray.getJSONObject(i);
                    workerName = workerItem.getString("name");
                    workerPhoto = workerItem.getString("photo");
                    workerId = workerItem.getString("id");

                    workerNames.add(workerName);
                    // Photo paths arrive relative and get the ApplcationLike.IMAGE_BASE_UIL prefix
                    // here, while companyIcon keeps the bare path and gets the prefix in setupViews.
                    workerImageUrls.add(ApplcationLike.IMAGE_BASE_UIL+workerPhoto);
                    workerIds.add(workerId);
                }

                // These fields are read later by setupViews and onClick. Both run only after this
                // handler, because the click listeners are registered in setupViews.
                companyData = workerData.getJSONObject("hmCompany");
                companyIcon = companyData.getString("icon");
                companyName = companyData.getString("name");
                companyPhone = companyData.getString("mobile");
                companySlogan = companyData.getString("slogan");
                companyMapUrl = companyData.getString("thirdPartyUrl");
                companyHref = companyData.getString("href");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Review loading starts only after company data is stored, which fixes the order:
            // company request, then reviews, then setupViews. A screen that was left meanwhile
            // requests nothing more, so no dialog is shown on its closed window.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            requestTalks();
        }
    };

    /**
     * 初始化界面
     */
    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnIcon = findViewById(R.id.return_title);
        compImage = findViewById(R.id.img_comp);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        compName = findViewById(R.id.tv_comp_name);
        compAddress = findViewById(R.id.tv_comp_address);

        setSupportActionBar(toolbar);

        recommendLayout = findViewById(R.id.ll_comp_recomment);
        noTalkLayout = findViewById(R.id.ll_no_talk);
        phoneLayout = findViewById(R.id.ll_comp_telphone);
        introLayout = findViewById(R.id.ll_comp_interduce);
        mapLayout = findViewById(R.id.ll_comp_map);
        returnLayout = findViewById(R.id.ll_return);
        refreshLayout = findViewById(R.id.refreshLayout);

        workerList = findViewById(R.id.horizontal_List);
        talkList = findViewById(R.id.list_user_talk);

        // getIntent does not fail here; a missing extra just leaves compId null.
        try {
            intent = getIntent();
            compId = intent.getStringExtra("ID");
        } catch (Exception e) {
            e.printStackTrace();
        }


        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        // Each value falls back to "1" when nothing is stored, so requests are still signed and
        // sent with that value.
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        requestCompany();
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to start the
     * call. Any exception from startActivity is caught and shown as a toast.
     */
    private void callPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CareCompActivity.this, "模拟器没有打电话操作！谢谢", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化各组件
     */
    private void setupViews() {
        // Runs after every review page, so it recreates both adapters and re-registers every
        // listener each time instead of updating them.
        super.initStatusBar();
        super.setStatusBarView(stateText);

        returnIcon.setVisibility(View.VISIBLE);
        titleText.setText("");

        returnLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);

        workerAdapter = new CareCompAdapter(this,workerNames,workerImageUrls);
        workerList.setAdapter(workerAdapter);
        workerList.setOnItemClickListener(this);

        // The empty-review layout and the list are shown in turn: with no reviews only
        // noTalkLayout is visible.
        if(talkTitles.size()!=0){
            noTalkLayout.setVisibility(View.GONE);
            talkList.setVisibility(View.VISIBLE);
        }else {
            noTalkLayout.setVisibility(View.VISIBLE);
            talkList.setVisibility(View.GONE);
        }
        talkAdapter = new UserTalkAdapter(this,talkTitles,talkScores,talkUserNames,talkDates,talkComments);
        talkList.setAdapter(talkAdapter);
        // Must come after setAdapter, because setListViewHeight reads the adapter back from the
        // ListView.
        setListViewHeight(talkList);

        // The first listener resets pageIndex to 1, so talkHandler clears the lists. The second
        // increments it to fetch the next page of 10; after two load-more actions from a fresh
        // load, pageNo is sent as "3".
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestTalks();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageIndex++;
                requestTalks();
            }
        });

        ImageLoader.loadImage(this,ApplcationLike.IMAGE_BASE_UIL+companyIcon,compImage);
        compName.setText(companyName);
        compAddress.setText(companySlogan);
    }

    private void requestCompany() {
        // Each request gets a fresh timestamp, which is part of the parameters that are signed.
        String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("id", compId);

        final LoadingDialog loadingDialog = new LoadingDialog(CareCompActivity.this);
        // The dialog is kept per request, not in a static field, so a closed screen is not held
        // by it. It is dismissed once signing is done, before the network request is sent.
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing runs off the UI thread, and sending is posted back to the UI thread,
                // where ApiRequest.startRequest is called.
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // "sign" is added only after signing, so it is not one of the values it
                        // was computed from.
                        params.put("sign", sign);
                        // 日志中不输出会话和签名
                        Map<String, String> logParams = new HashMap<>(params);
                        logParams.remove("sid");
                        logParams.remove("sign");
                        System.out.println("CareCompActivity中请求参数为："+logParams);
                        // Results are delivered to workerHandler with "getCompDate" and 0 as the
                        // request arguments.
                        ApiRequest.startRequest(params, CareCompActivity.this, "getCompDate", 0, workerHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 请求评论列表
     */
    private void requestTalks() {
        String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("hmCompanyId", compId);
        // pageNo comes from pageIndex at call time, so the refresh listeners must update pageIndex
        // before calling this method.
        params.put("pageNo", pageIndex+"");
        params.put("pageSize", "10");

        final LoadingDialog loadingDialog = new LoadingDialog(CareCompActivity.this);
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        // 日志中不输出会话和签名
                        Map<String, String> logParams = new HashMap<>(params);
                        logParams.remove("sid");
                        logParams.remove("sign");
                        System.out.println("CareCompActivity中请求参数为："+logParams);
                        ApiRequest.startRequest(params, CareCompActivity.this, "getUseTalkDate", 0, talkHandler);
                    }
                });
            }
        }).start();
    }

    //各按钮的监听事件
    @Override
    public void onClick(View view) {
        // Company fields used below are set before any click can arrive, because the listeners are
        // registered only in setupViews.
        switch (view.getId()){
            case R.id.ll_return:
                finish();
                break;
            case R.id.return_title:
                finish();
                break;
            case R.id.ll_comp_recomment:
                // The worker list screen gets "isComp" as its Type and the same company id, so it
                // can list this company's workers.
                intent = new Intent(CareCompActivity.this,CareWorkerListActivity.class);
                intent.putExtra("Type","isComp");
                intent.putExtra("ID",compId);
                startActivity(intent);
                break;
            case R.id.ll_comp_telphone:
                // Dialing happens only through the dialog's onCall callback; both callbacks
                // dismiss the dialog.
                final fromBottonCompDialog dialog = new fromBottonCompDialog(CareCompActivity.this, R.style.ActionSheetDialogStyle);
                dialog.initView(CareCompActivity.this);
                dialog.setListener(new com.ralreno.relyAndTool.widget.CallDialogListener() {

                    @Override
                    public void onCall() {
                        callPhone(companyPhone);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.ll_comp_interduce:
                webIntent = new Intent(CareCompActivity.this,WebActivity.class);
                webIntent.putExtra("web","Comp_interduction");
                webIntent.putExtra("title","公司介绍");
                // companyHref is a relative path joined to ApplcationLike.WEB_BASE_UIL; the map
                // row does the same with companyMapUrl.
                webIntent.putExtra("webUil",ApplcationLike.WEB_BASE_UIL + companyHref);
                startActivity(webIntent);
                break;
            case R.id.ll_comp_map:
                webIntent = new Intent(CareCompActivity.this,WebActivity.class);
                webIntent.putExtra("web","Comp_map");
                webIntent.putExtra("title","公司地图");
                webIntent.putExtra("webUil",ApplcationLike.WEB_BASE_UIL + companyMapUrl);
                startActivity(webIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 设置 listViewde 的高度
     * @param listView  ListView
     */  
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        UserTalkAdapter listAdapter = (UserTalkAdapter) listView.getAdapter(); 
        if (listAdapter == null) {  
            return;  
        }  
  
        // Each row is inflated and measured unconstrained, and the heights are summed so the list
        // can be sized to show every row.
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);  // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }  

        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        int dividerHeight = listView.getDividerHeight();
        // Adds one divider between each pair of rows; e.g. 3 rows of 100 px with a 2 px divider
        // give 300 + 2 × 2 = 304 px, and no rows give 0.
        params.height = totalHeight + dividerHeight * Math.max(0, listAdapter.getCount() - 1);
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 10, 0, 10);
        listView.setLayoutParams(params);  
    }

    /**
     * 实现基类方法
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_care_comp_detail_map);
        
        // initViews needs the content view set first so findViewById finds the views, and it
        // starts the request chain at once.
        initViews();

        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * 设置护工列表的点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(CareCompActivity.this, DetailCareWorkerActivity.class);
        // The position from the horizontal list indexes workerIds directly, relying on the
        // parallel filling in workerHandler.
        intent.putExtra("careWorkerID",workerIds.get(position));
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
