/*
 * Shows a paginated list of care workers from the "getAllCareWorker" API and lets the user narrow
 * it with a care-type dropdown, a score-sort toggle and a right-hand drawer for gender, age,
 * native place and education. onCreate calls initViews, which reads the session values and the
 * company id, then calls loadWorkers for page 1. loadWorkers builds the request map from the
 * current filter fields, signs it off the main thread and sends it with workerListHandler as the
 * callback. The handler fills parallel string lists from the response and calls bindAdapters,
 * which creates the adapters once and only refreshes them after that. Drawer choices go through
 * the static SearchFilter fields and only reach the request when the confirm button copies them
 * into this activity's fields.
 */
package com.ralreno.putuohospitaluserstate.activity.CareComp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Nuerse.DetailCareWorkerActivity;
import com.ralreno.putuohospitaluserstate.adapter.CareTypeAdapter;
import com.ralreno.putuohospitaluserstate.adapter.CareWorkerListAdapter;
import com.ralreno.putuohospitaluserstate.adapter.SelectOptionAdapter;
import com.ralreno.putuohospitaluserstate.adapter.SelectOptionGridAdapter;
import com.ralreno.putuohospitaluserstate.adapter.SelectOptionListAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.constants.SearchFilter;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.EasyPopupMach;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过顶部分类以及侧边栏进行筛选
 */
public class CareWorkerListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Holds the right-hand filter drawer (drawerContent), which the filter header opens and the
     * confirm button closes.
     */
    private DrawerLayout drawerLayout;//左右滑动布局
    private TextView textState;
    //加载栏目
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView toolbarTitle;
    private TextView rightText;
    //工人数据相关
    private List<String> photoUrls = new ArrayList<>();
    /**
     * Together with photoUrls, these lists are parallel: entry i of each one describes the i-th
     * worker in response order. onItemClick reads workerIds at the clicked row position, so every
     * list must grow and clear in step.
     */
    private List<String> workerNames = new ArrayList<>();
    private List<String> grades = new ArrayList<>();
    private List<String> sexes = new ArrayList<>();
    private List<String> ages = new ArrayList<>();
    private List<String> nativePlaces = new ArrayList<>();
    private List<String> serviceNums = new ArrayList<>();
    private List<String> scores = new ArrayList<>();
    private List<String> workerIds = new ArrayList<>();//工人id
    //护理类型
    private List<String> catNames = new ArrayList<>();
    /**
     * Parallel to catNames. The care-type list shows an extra "all" row at position 0, so row p
     * maps to index p - 1 here.
     */
    private List<String> catIds = new ArrayList<>();
    //年龄数据
    private List<String> ageLabels = new ArrayList<>();
    /**
     * Parallel to ageLabels and handed to the age adapter together with the "age" tag.
     */
    private List<String> ageIds = new ArrayList<>();
    //地址数据
    private List<String> areaNames = new ArrayList<>();
    /**
     * Parallel to areaNames. The address adapter gets both lists and the "address" tag.
     */
    private List<String> areaIds = new ArrayList<>();
    //文化程度
    private List<String> educationLabels = new ArrayList<>();
    /**
     * Parallel to educationLabels. The education adapter gets both lists and the "education" tag.
     */
    private List<String> educationValues = new ArrayList<>();
    private ListView workerListView;
    private ListView careTypeListView;
    private CareWorkerListAdapter workerAdapter;//listview适配器
    private CareTypeAdapter careTypeAdapter;
    private SelectOptionListAdapter ageAdapter;
    private SelectOptionAdapter areaAdapter;
    private SelectOptionGridAdapter educationAdapter;
    private EasyPopupMach popupMach;
    //控件
    private LinearLayout llCareType;
    private LinearLayout llGoodSort;
    private LinearLayout llChoice;
    private LinearLayout llPutWindowTop;
    private LinearLayout llMan;
    private LinearLayout llWoman;
    private ImageView careTypeIcon;
    private ImageView goodIcon;
    private TextView careTypeText;
    private TextView manText;
    private TextView womenText;
    private TextView noResultText;
    private SmartRefreshLayout refreshLayout;//刷新控件
    //网格布局(年龄段、文化程度、地址)
    private GridView ageGrid;
    private GridView addressGrid;
    private GridView educationGrid;
    private LinearLayout drawerContent;//右侧滑动抽屉
    private TextView confirmText;
    /**
     * The "userdata" preferences supply userId, access_token and sid for each request.
     */
    private SharedPreferences userPrefs;
    //请求参数
    private String userId;
    private String accessToken;
    private String sid;
    //回调数据
    private JSONObject parsedResult;
    private String workerListJson;
    private JSONObject workerListResult;
    private JSONArray careWorkerList;
    //遍历数据临时对象
    private JSONObject currentWorker;//当前工人
    private String workerPhoto;
    private String workerName;
    private String grade;
    private String sex;
    private String age;
    /**
     * Used for two things. It is the per-worker temporary, and it is also the native-place filter
     * sent by loadWorkers. Only the confirm button assigns it; the parsing loop reads
     * "nativePlace" straight from JSON and never writes this field.
     */
    private String nativePlace;
    private int serviceNum;
    private String score;
    //全部数据
    private JSONObject baseData;
   //护理类型数据
    private JSONArray careServiceList;
    private JSONObject careServiceItem;
    private String catName;
    private String catId;
    //年龄数据
    private JSONArray ageList;
    private JSONObject ageItem;
    private String ageLabel;
    private String ageId;
    //地址数据
    private JSONArray areaList;
    private JSONObject areaItem;
    private String areaName;
    private String areaId;
    //文化程度
    private JSONArray educationList;
    private JSONObject educationItem;
    private String educationLabel;
    private String educationValue;
    //工人id
    private String workerId;

    /**
     * First holds the launching intent, then each intent built in onItemClick to open a worker's
     * detail page.
     */
    private Intent intent;

    //请求参数
    private String companyId = "";
    //排序规则
    private String orderBy = "";

    /**
     * 侧边栏参数初始化
     */
    private String beginAge;
    /**
     * Set together with beginAge when the confirm button is tapped. Both stay as they are until
     * the next confirm with a non-empty age range.
     */
    private String endAge;
    //地址为String类型的nativePlace
    private String educationFilter;

    /**
     * Parses msg.obj into parsedResult. A parse failure is printed and leaves the previous value
     * in place.
     */
    private Handler workerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String workerList = (String) msg.obj;
            try {
                parsedResult = JSON.parseObject(workerList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    };

    private int pageNumber = 1;
    private int currentPage = 1;



    //分页

    private int pageNo = 1;//请求页面
    /**
     * Receives the getAllCareWorker response string in msg.obj. It was created on the main thread
     * without a Looper argument, so it runs there and can touch views and adapters.
     */
    private Handler workerListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            workerListJson = (String) msg.obj;
            try {
                workerListResult = JSON.parseObject(workerListJson);
                System.out.println("所有护工的数据为："+workerListResult);
                // "list" holds the workers on the current page. If it is missing, the size() call
                // below throws into the catch, and nothing further is parsed.
                careWorkerList = workerListResult.getJSONArray("list");
                // Page 1 means a fresh query (first load, pull-to-refresh, a new sort, a new care
                // type or a drawer confirm), so all lists are emptied before refilling. A later
                // page is appended instead. For example, a load-more raises pageNo to 2, and up to
                // 10 more rows follow the first 10.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                    if (photoUrls != null || workerNames != null) {
                        photoUrls.clear();
                        workerNames.clear();
                        grades.clear();
                        sexes.clear();
                        ages.clear();
                        nativePlaces.clear();
                        serviceNums.clear();
                        scores.clear();
                        workerIds.clear();
                    }
                    if(catNames!=null){
                        catNames.clear();
                    }
                    if(ageLabels!=null){
                        ageLabels.clear();
                        ageIds.clear();
                    }
                    if(areaNames!=null){
                        areaNames.clear();
                        areaIds.clear();
                    }
                    if(educationLabels!=null){
                        educationLabels.clear();
                        educationValues.clear();
                    }
                } else {
                    // Stops the load-more spinner that SmartRefreshLayout showed for pageNo > 1.
                    refreshLayout.finishLoadMore();
                }
                // Each field is read by key with fastjson. getIntValue gives 0 for a missing
                // serviceNum, and that number is stored as a string for the adapter.
                for (int i = 0; i < careWorkerList.size(); i++) {
                    currentWorker = careWorkerList.getJSONObject(i);
                    workerPhoto = currentWorker.getString("photo");
                    workerName = currentWorker.getString("name");
                    grade = currentWorker.getString("grade");
                    sex = currentWorker.getString("sex");
                    age = currentWorker.getString("age");
                    serviceNum = currentWorker.getIntValue("serviceNum");
                    score = currentWorker.getString("score");
                    workerId = currentWorker.getString("id");
                    // The photo value is a path, so it is prefixed with the image base URL before
                    // being handed to the adapter.
                    photoUrls.add(ApplcationLike.IMAGE_BASE_UIL + workerPhoto);
                    workerNames.add(workerName);
                    grades.add(grade);
                    sexes.add(sex);
                    ages.add(age);
                    nativePlaces.add(currentWorker.getString("nativePlace"));
                    serviceNums.add(serviceNum + "");
                    scores.add(score);
                    workerIds.add(workerId);
                }
                //筛选数据相关
                baseData = workerListResult.getJSONObject("baseData");
                //护理类型
                careServiceList = baseData.getJSONArray("careServiceList");
                // Cleared again even after the page-1 clear, so a load-more response replaces the
                // care types rather than duplicating them.
                if(catIds!=null){
                    catIds.clear();
                    catNames.clear();
                }
                for (int i = 0; i < careServiceList.size(); i++) {
                    careServiceItem = careServiceList.getJSONObject(i);
                    catName = careServiceItem.getString("catName");
                    catId = careServiceItem.getString("id");
                    catIds.add(catId);
                    catNames.add(catName);
                }
                //年龄数据
                ageList = baseData.getJSONArray("ageList");
                // Same replace-not-append rule for the age options.
                if (ageLabels != null) {
                    ageLabels.clear();
                    ageIds.clear();
                }
                for (int i = 0; i < ageList.size(); i++) {
                    ageItem = ageList.getJSONObject(i);
                    ageLabel = ageItem.getString("label");
                    ageId = ageItem.getString("id");
                    ageLabels.add(ageLabel);
                    ageIds.add(ageId);
                }
                //地址
                areaList = baseData.getJSONArray("areaList");
                // Same replace-not-append rule for the address options.
                if(areaNames!=null){
                    areaNames.clear();
                    areaIds.clear();
                }
                for (int i = 0; i < areaList.size(); i++) {
                    areaItem = areaList.getJSONObject(i);
                    areaName = areaItem.getString("areaName");
                    areaId = areaItem.getString("areaId");
                    areaNames.add(areaName);
                    areaIds.add(areaId);
                }
                //文化程度
                educationList = baseData.getJSONArray("educationList");
                // Same replace-not-append rule for the education options.
                if (educationLabels != null) {
                    educationLabels.clear();
                    educationValues.clear();
                }
                for (int i = 0; i < educationList.size(); i++) {
                    educationItem = educationList.getJSONObject(i);
                    educationLabel = educationItem.getString("label");
                    educationValue = educationItem.getString("value");
                    educationLabels.add(educationLabel);
                    educationValues.add(educationValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every response, even a failed parse, so the list always shows whatever
            // the lists now hold.
            bindAdapters();
        }
    };
    /**
     * True while the care-type dropdown (llPutWindowTop) is hidden. The sort, header and item
     * handlers flip it together with that view's visibility.
     */
    private boolean careTypeClosed = true;
    /**
     * Tells what the next tap on the sort header will request: true sends "score desc" and rotates
     * the icon, false sends "score asc" and resets it.
     */
    private boolean sortDescending = true;
    /**
     * Set only by the drawer's confirm button. loadWorkers sends it as "sex" when it is not 0.
     */
    private int genderFilter;//0不限，1男2女
    /**
     * Empty means every care type. Otherwise it is a catIds entry chosen in the dropdown.
     */
    private String careCatId="";
    private String extraFilter="";
    private int screenWidth;

    /**
     * setContentView and initViews run before super.onCreate, so the first request is already
     * started when the base class's onCreate runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_care_work_list);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * SearchFilter's fields are static and outlive this instance. They are reset here so drawer
     * choices do not leak into the next list screen.
     */
    @Override
    protected void onDestroy() {
        SearchFilter.reset();
        super.onDestroy();
    }

    /**
     * 加载控件
     */
    private void initViews() {
        // Every lookup below depends on setContentView having run first in onCreate.
        textState = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        backButton = findViewById(R.id.return_title);
        careTypeIcon = findViewById(R.id.img_care_type);
        goodIcon = findViewById(R.id.img_good);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        careTypeText = findViewById(R.id.text_text_care_type);
        noResultText = findViewById(R.id.tx_nothing);
        manText = findViewById(R.id.tv_man);
        womenText = findViewById(R.id.tv_women);
        confirmText = findViewById(R.id.text_phone_num_change_next);
        setSupportActionBar(toolbar);
        //加载listview
        workerListView = findViewById(R.id.news_list);
        careTypeListView = findViewById(R.id.news_list_top);
        //三个栏目
        llCareType = findViewById(R.id.ll_care_type);
        llGoodSort = findViewById(R.id.ll_gender);
        llChoice = findViewById(R.id.ll_choice_somthing);
        llPutWindowTop=findViewById(R.id.ll_put_window_top);
        //右侧滑动抽屉
        drawerContent = findViewById(R.id.ll_will_open);
        //性别

        llMan = findViewById(R.id.ll_man);
        llWoman = findViewById(R.id.ll_woman);
        //刷新控件
        refreshLayout = findViewById(R.id.refreshLayout);
        //侧滑布局
        drawerLayout = findViewById(R.id.drawerla_right);
        //侧边栏网格
        ageGrid = findViewById(R.id.H_interduce);
        addressGrid = findViewById(R.id.H_address);
        educationGrid = findViewById(R.id.H_education);
        //初始化弹窗
        initPopupWindow();

        // A missing key falls back to "1" for userId, access_token and sid, so a request is still
        // sent and signed.
        userPrefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sid = userPrefs.getString("sid", "1");
        // A missing "ID" extra leaves companyId null. loadWorkers then leaves hmCompanyId out.
        try {
            intent = getIntent();
            companyId = intent.getStringExtra("ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pageNo starts at 1, so the first response takes the clear-and-fill branch.
        loadWorkers();

    }

    /**
     * 绑定适配器
     */
    private void bindAdapters() {
        // Called after each response, so the status bar setup and every listener below are applied
        // again each time. Setting the same listener twice just replaces it.
        super.initStatusBar();
        super.setStatusBarView(textState);
        backButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("所有护工");
        backButton.setOnClickListener(this);
        llCareType.setOnClickListener(this);
        llGoodSort.setOnClickListener(this);
        llChoice.setOnClickListener(this);
        careTypeListView.setOnItemClickListener(this);
        workerListView.setOnItemClickListener(this);
        drawerContent.setOnClickListener(this);
        llMan.setOnClickListener(this);
        llWoman.setOnClickListener(this);
        noResultText.setOnClickListener(this);
        confirmText.setOnClickListener(this);//确定按钮
        //监听器
        //刷新监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadWorkers();
            }
        });
        // Asks for the next page. The handler then appends its rows and calls finishLoadMore.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNo++;
                loadWorkers();
            }
        });
        // The adapters keep references to the field lists, which are only cleared and refilled and
        // never replaced. Because of that, notifyDataSetChanged is enough after the first response
        // creates them.
        if (workerAdapter != null) {
            workerAdapter.notifyDataSetChanged();
        } else {
            workerAdapter = new CareWorkerListAdapter(this, photoUrls, workerNames, grades, sexes, ages, nativePlaces, serviceNums, scores);
            // The adapter's more-click callback is given a listener that does nothing.
            workerAdapter.setMoreListener(new CareWorkerListAdapter.OnMoreClickListener() {
                @Override
                public void onPrivateMsgClick() {
                }
            });
            workerListView.setAdapter(workerAdapter);
        }
        if(careTypeAdapter!=null){
            careTypeAdapter.notifyDataSetChanged();
        }else{
            careTypeAdapter = new CareTypeAdapter(this,catNames);
            careTypeListView.setAdapter(careTypeAdapter);
        }
        if (ageAdapter != null) {
            ageAdapter.notifyDataSetChanged();
        } else {
            ageAdapter = new SelectOptionListAdapter(this, ageLabels, ageIds, "age");
            ageGrid.setAdapter(ageAdapter);
        }
        if (areaAdapter != null) {
            areaAdapter.notifyDataSetChanged();
        } else {
            areaAdapter = new SelectOptionAdapter(this, areaNames, areaIds, "address");
            addressGrid.setAdapter(areaAdapter);
        }
        if (educationAdapter != null) {
            educationAdapter.notifyDataSetChanged();
        } else {
            educationAdapter = new SelectOptionGridAdapter(this, educationLabels, educationValues, "education");
            educationGrid.setAdapter(educationAdapter);
        }
    }

    private void initPopupWindow(){
        // 200 is passed as the popup height alongside the screen width, and 0.4f sets how far the
        // background dims.
        int height=200;
        screenWidth=getScreenWidth();
        popupMach=new EasyPopupMach(this).setContentView(R.layout.layout_center_pop_mach,screenWidth,height).setDimValue(0.4f).createPopup();
    }

    /**
     * 加载护工数据
     */
    private void loadWorkers() {
        //设置请求参数
        String timeStamp = TimeUtil.getTimestamp();
        // Only keys for active filters are added, so an unfiltered first page carries just sid,
        // time_stamp, pageNo and pageSize (plus hmCompanyId when present).
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("pageNo", pageNo + "");
        // Fixed page size of 10. Load-more pages advance by this many rows.
        params.put("pageSize", 10 + "");
        if(companyId!=null){
            params.put("hmCompanyId", companyId);
        }
        //护理类型
        if(careCatId!=""){
            // careCatId holds either the literal "" or an id taken from catIds, and only an id is
            // sent.
            params.put("careServiceCatId", careCatId);
        }
        // orderBy stays "" until the sort header is first tapped, so the server's default order
        // applies until then.
        if(orderBy!=""){
            params.put("orderBy",orderBy);
        }
        // Both branches send the same value: 1 for the male choice and 2 for the female choice, as
        // strings.
        if (genderFilter != 0) {
            if (genderFilter == 1) {//男
                params.put("sex","" + genderFilter);
            } else {
                params.put("sex", "" + genderFilter);
            }
        }
        //年龄
        if(!SearchFilter.ageRange.equals("")){
            // The check reads SearchFilter, but the values come from the last confirm. A range
            // picked without confirming is sent with beginAge and endAge from the previous
            // confirm.
            params.put("beginAge",beginAge);
            params.put("endAge",endAge);
        }

        //地址
        if (!SearchFilter.nativePlace.equals("")) {
            // Sends the field set by the last confirm, as with the age pair above.
            params.put("nativePlace", nativePlace);
        }
        //文化教育程度
        if (!SearchFilter.education.equals("")) {
            // educationFilter holds the education value copied at the last confirm.
            params.put("education", educationFilter);
        }

        // The dialog covers only the signing step, because it is dismissed on the UI thread just
        // before the request is started.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //开启线程
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        // workerListHandler is passed as the callback. Its handleMessage reads
                        // msg.obj as the response body.
                        ApiRequest.startRequest(params, CareWorkerListActivity.this, "getAllCareWorker", 0, workerListHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Example: the first tap sends "score desc" with a rotated icon, the second sends
            // "score asc" with the icon reset, and the third sends desc again. Either way, an open
            // care-type dropdown is closed and the list restarts at page 1.
            case R.id.ll_gender:
                //顶部排序
                if(sortDescending){
                    Animation animation=AnimationUtils.loadAnimation(this,R.anim.turn_90);
                    animation.setFillAfter(true);
                    goodIcon.startAnimation(animation);
                    sortDescending=!sortDescending;
                    if(!careTypeClosed){
                        careTypeClosed=!careTypeClosed;
                        careTypeIcon.clearAnimation();
                        llPutWindowTop.setVisibility(View.GONE);
                    }
                    orderBy="score desc";//降序
                    pageNo=1;
                    loadWorkers();
                }else{
                    //回正
                    goodIcon.clearAnimation();
                    sortDescending=!sortDescending;
                    orderBy="score asc";
                    if(!careTypeClosed){
                        careTypeClosed=!careTypeClosed;
                        careTypeIcon.clearAnimation();
                        llPutWindowTop.setVisibility(View.GONE);
                    }
                    pageNo=1;
                    loadWorkers();
                }
                break;
            // This only opens or closes the dropdown. No request is sent until a care type is
            // picked in onItemClick.
            case R.id.ll_care_type:
                    if(careTypeClosed){
                        Animation animation=AnimationUtils.loadAnimation(this,R.anim.turn_90);
                        animation.setFillAfter(true);
                        careTypeIcon.startAnimation(animation);
                        llPutWindowTop.setVisibility(View.VISIBLE);
                        careTypeClosed=!careTypeClosed;
                    }else{
                        //回正
                        careTypeClosed=!careTypeClosed;
                        careTypeIcon.clearAnimation();
                        llPutWindowTop.setVisibility(View.GONE);
                    }
                break;
            case R.id.ll_choice_somthing:
                // Opening the drawer sends no request. Choices inside it take effect only through
                // the confirm button.
                drawerLayout.openDrawer(drawerContent);//打开右侧侧滑栏
                break;
            case R.id.return_title:
                finish();
                break;
            // Confirm copies the drawer's SearchFilter choices into the request fields, closes the
            // drawer and reloads page 1.
            case R.id.text_phone_num_change_next:
                pageNo=1;
                drawerLayout.closeDrawer(drawerContent);//随手关闭抽屉布局
                // "男" maps to 1, "女" maps to 2, and any other value such as "不限" maps to 0. When
                // gender is still "", genderFilter keeps its previous value.
                if(SearchFilter.gender!=""){
                    if(SearchFilter.gender.equals("男")){
                        genderFilter=1;
                    }else if(SearchFilter.gender.equals("女")){
                        genderFilter=2;
                    }else{
                        genderFilter=0;
                    }
                }
                //年龄截取

                if(!SearchFilter.ageRange.equals("")){
                    // Takes the first two and last two characters, so a range such as "20-30"
                    // gives beginAge "20" and endAge "30". The range string must be at least two
                    // characters long.
                    beginAge=SearchFilter.ageRange.substring(0,2);
                    endAge=SearchFilter.ageRange.substring(SearchFilter.ageRange.length()-2,SearchFilter.ageRange.length());
                    System.out.println("开始和技术截取的数据为"+beginAge+"***"+endAge);
                }
                //地址
                if (!SearchFilter.nativePlace.equals("")) {
                    nativePlace = SearchFilter.nativePlace;
                }
                //教育
                if (!SearchFilter.education.equals("")) {
                    educationFilter = SearchFilter.education;
                }
                loadWorkers();//点击确定之后进行刷新
                break;
            // Only highlights the choice and records it in SearchFilter. genderFilter changes when
            // confirm is tapped.
            case R.id.ll_man:
                manText.setTextColor(getResources().getColor(R.color.text_have_color));
                noResultText.setTextColor(getResources().getColor(R.color.text_main_color));
                womenText.setTextColor(getResources().getColor(R.color.text_main_color));
                SearchFilter.gender = "男";
                break;
            // Same as the male choice: the highlight and SearchFilter change now, and the request
            // changes only at confirm.
            case R.id.ll_woman:
                womenText.setTextColor(getResources().getColor(R.color.text_have_color));
                noResultText.setTextColor(getResources().getColor(R.color.text_main_color));
                manText.setTextColor(getResources().getColor(R.color.text_main_color));
                SearchFilter.gender = "女";
                break;
            // "不限" makes the next confirm set genderFilter to 0, so "sex" is left out of the
            // request.
            case R.id.tx_nothing:
                noResultText.setTextColor(getResources().getColor(R.color.text_have_color));
                womenText.setTextColor(getResources().getColor(R.color.text_main_color));
                manText.setTextColor(getResources().getColor(R.color.text_main_color));
                SearchFilter.gender = "不限";
                break;

        }
    }

    /**
     * Returns the width in pixels, not dp. initPopupWindow uses it as the popup width.
     */
    public int getScreenWidth(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    /**
     * Handles taps on both list views, telling them apart by the parent's view id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.news_list:
                //每一个护工项目
                intent = new Intent(CareWorkerListActivity.this, DetailCareWorkerActivity.class);
                // The row position indexes workerIds directly, because the worker list has no
                // header row.
                intent.putExtra("careWorkerID", workerIds.get(position));
                startActivity(intent);
                break;
            // Picking a row means the dropdown was open, so the flag flips back to closed.
            // Example: position 3 shows catNames.get(2) and sends catIds.get(2), while position 0
            // shows "全部" and clears careCatId.
            case R.id.news_list_top:
                careTypeClosed=!careTypeClosed;
                pageNo=1;
                //更新text并且关闭一级菜单
                if (position == 0) {
                    careTypeText.setText("全部");
                } else {
                    careTypeText.setText(catNames.get(position - 1));
                }
                //护理项旋转动画停止
                    careTypeIcon.clearAnimation();
                //隐藏布局
                    llPutWindowTop.setVisibility(View.GONE);
                if(position==0){
                    careCatId="";
                }else{
                    careCatId=catIds.get(position-1);//这个ID便是请求参数
                }
                loadWorkers();
                break;
        }
    }
}
