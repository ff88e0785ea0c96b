/*
 * Drives the nurse home screen: it waits for the first location fix, then fetches signed home data
 * (unread count, banners, tips, care categories, distance choices), then fetches the nearby
 * company list, and only then fills every view. Both requests follow one pattern: build params
 * with sid and a timestamp, sign them with the access token on a worker thread, then send on the
 * UI thread with a Handler that parses the JSON reply into parallel string lists. homeHandler
 * always chains into loadCompanyList, and companyHandler always ends in updateViews. So a
 * pull-to-refresh repeats the whole chain, while a distance pick in the popup reloads only the
 * company list. The parallel lists are indexed by row position, which is how item clicks find the
 * matching id.
 */
package com.ralreno.putuohospitaluserstate.activity.Nuerse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.CareComp.CareCompActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingMapActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyNewsActivity;
import com.ralreno.putuohospitaluserstate.adapter.CompanyListAdapter;
import com.ralreno.putuohospitaluserstate.adapter.MainTipGridAdapter;
import com.ralreno.putuohospitaluserstate.adapter.NuserHomeTopViewPager;
import com.ralreno.putuohospitaluserstate.adapter.OneKmListAdapter;
import com.ralreno.putuohospitaluserstate.adapter.CareGridAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.PopupPositionHelper;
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

import me.relex.circleindicator.CircleIndicator;

/**
 * 护士主界面
 */
public class NuersMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ImageView returnImage,myNewsImage,distanceArrowImage;
    private LinearLayout choiceCompLayout,fastOrderLayout,unreadLayout;
    private ViewPager topViewPager;
    private TextView distanceText,unreadMsgText;
    private CircleIndicator viewPagerIndicator;
    private GridView introGrid,careCatGrid;
    private SmartRefreshLayout refreshLayout;
    private ListView companyListView;

    /**
     * Scratch fields that are overwritten on each loop pass while parsing; the lists below keep
     * the parsed results.
     */
    private String bannerImage,distanceOption,unReadMsgNum,careCatId,careCatIcon,bannerHref,careCatName,tipImage,tipTitle;
    private JSONObject homeJson,bannerItem,tipItem,careCatItem;
    private JSONArray  navBarArray,bannerArray,tipArray,careCatArray,distanceList;


    private PopupWindow distancePopup;
    private ListView distanceListView;
    private OneKmListAdapter popupAdapter;
    private CompanyListAdapter companyAdapter;
    private  MainTipGridAdapter introAdapter;
    private  CareGridAdapter careCatAdapter;
    private NuserHomeTopViewPager topPagerAdapter;
    private SharedPreferences userPrefs;
    private Intent intent;
    private int screenWidthDp,topPagerHeight;
    /**
     * Session values are read from the "userdata" preferences in initViews; each request signs
     * into its own local value on its worker thread.
     */
    private  String userId,accessToken,sessionId,companyIcon,companyName,companyMobile,
            companyAddress,companyDistance,companyId,responseData;
    //公司的数据列表
    private List<String> companyIcons=new ArrayList<>(),companyNames=new ArrayList<>(),companyMobiles=new ArrayList<>(),
            companyAddresses=new ArrayList<>(),companyDistances=new ArrayList<>(),companyIds=new ArrayList<>();
    private JSONObject responseJson,companyItem;
    private  JSONArray companyList;
    /**
     * Receives the company list reply as a String in msg.obj. The six company lists are cleared
     * and refilled together, one entry per JSON item, so index i in each list describes the same
     * company and matches row i of the company list.
     */
    private Handler companyHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String data= (String) msg.obj;
            try {
                refreshLayout.finishRefresh();
                responseJson= JSONObject.parseObject(data);
                System.out.println("家政公司的数据为"+data);
                companyList=responseJson.getJSONArray("list");
                // The lists are created at field initialisation and never reassigned, so they are
                // cleared in place, keeping the same instances that were handed to the adapters.
                if(companyIcons!=null||companyNames!=null||companyMobiles!=null||companyAddresses!=null||
                        companyDistances!=null||companyIds!=null){
                    companyIcons.clear();
                    companyNames.clear();
                    companyMobiles.clear();
                    companyAddresses.clear();
                    companyDistances.clear();
                    companyIds.clear();
                }
                // Example: a reply with two companies yields two entries in every list, and an
                // icon value "a.png" is stored as IMAGE_BASE_UIL + "a.png".
                for(int i=0;i<companyList.size();i++){
                    companyItem=companyList.getJSONObject(i);
                    companyIcon=companyItem.getString("icon");
                    companyName=companyItem.getString("name");
                    companyMobile=companyItem.getString("mobile");
                    companyAddress=companyItem.getString("address");
                    companyDistance=companyItem.getString("distance");
                    companyId=companyItem.getString("id");
                    companyIcons.add(ApplcationLike.IMAGE_BASE_UIL+companyIcon);
                    companyNames.add(companyName);
                    companyMobiles.add(companyMobile);
                    companyAddresses.add(companyAddress);
                    companyDistances.add(companyDistance);
                    companyIds.add(companyId);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs outside the try, so views are refreshed even after a malformed reply, using
            // whatever the lists hold at that point.
            updateViews();
            super.handleMessage(msg);
        }
    };

    private int companyPage=1,companyPageSize=1;
    /**
     * Parallel lists filled by homeHandler; positions in careCatIds line up with the care grid's
     * names and icons, and distanceOptions feeds the distance popup.
     */
    private List<String> bannerImages=new ArrayList<>(),bannerUrls=new ArrayList<>(),tipImages=new ArrayList<>(),
            tipTitles=new ArrayList<>(),careCatIcons=new ArrayList<>(),careCatNames=new ArrayList<>(),
            careCatIds=new ArrayList<>(),pendingItems=new ArrayList<>(),distanceOptions=new ArrayList<>();

    /**
     * home界面的信息handler
     */
    private Handler homeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Sections are parsed in a fixed order: unread count, banna, tip, careServiceCatList,
            // hmCompanyDisList, navBar. An exception stops parsing at that point and leaves the
            // later lists with their previous contents, but the company load below runs either
            // way.
            responseData= (String) msg.obj;
                try {
                    homeJson= JSONObject.parseObject(responseData);
                    System.out.println("护工主页界面的数据为："+responseData);
                    unReadMsgNum=homeJson.getString("unReadMsgNum");
                    bannerArray=homeJson.getJSONArray("banna");
                    //添加banner的轮播图片
                    if(bannerImages!=null||bannerUrls!=null){
                        bannerImages.clear();
                        bannerUrls.clear();
                    }
                    // Each banner adds an image URL under IMAGE_BASE_UIL and a link under
                    // WEB_BASE_UIL at the same index, and NuserHomeTopViewPager receives them as a
                    // pair of lists.
                    for(int i=0;i<bannerArray.size();i++){
                        bannerItem=bannerArray.getJSONObject(i);
                        bannerHref=bannerItem.getString("href");
                        bannerImage=bannerItem.getString("image");
                        bannerImages.add(ApplcationLike.IMAGE_BASE_UIL+bannerImage);
                        bannerUrls.add(ApplcationLike.WEB_BASE_UIL+bannerHref);
                    }
                    tipArray=homeJson.getJSONArray("tip");
                    //添加介绍本网站的相关信息
                    if(tipImages!=null||tipTitles!=null){
                        tipImages.clear();
                        tipTitles.clear();
                    }
                    for(int i=0;i<tipArray.size();i++){
                        tipItem=tipArray.getJSONObject(i);
                        tipTitle=tipItem.getString("title");
                        tipImage=tipItem.getString("image");
                        tipImages.add(ApplcationLike.IMAGE_BASE_UIL+tipImage);
                        tipTitles.add(tipTitle);
                    }
                    careCatArray=homeJson.getJSONArray("careServiceCatList");
                    //护工关怀分类的信息
                    if(careCatIcons!=null||careCatNames!=null||careCatIds!=null){
                        careCatIcons.clear();
                        careCatNames.clear();
                        careCatIds.clear();
                    }
                    // homeIcon and catName drive the care grid; id is kept at the same index so
                    // onItemClick can pass it on for the tapped cell.
                    for(int i=0;i<careCatArray.size();i++){
                        careCatItem=careCatArray.getJSONObject(i);
                        careCatIcon=careCatItem.getString("homeIcon");
                        careCatName=careCatItem.getString("catName");
                        careCatId=careCatItem.getString("id");
                        careCatIcons.add(ApplcationLike.IMAGE_BASE_UIL+careCatIcon);
                        careCatNames.add(careCatName);
                        careCatIds.add(careCatId);
                    }
                    distanceList=homeJson.getJSONArray("hmCompanyDisList");
                    if(distanceOptions!=null){
                        distanceOptions.clear();
                    }
                    // Distance values are kept as raw strings; the popup shows them and parses the
                    // picked one with Integer.parseInt.
                    for (int i=0;i<distanceList.size();i++){
                        distanceOption =distanceList.getString(i);
                        distanceOptions.add(distanceOption);
                    }
                    navBarArray=homeJson.getJSONArray("navBar");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Always chained after the home reply, so the company list and the screen update
            // follow every home load, including pull-to-refresh. A screen that was left meanwhile
            // requests nothing more, so no dialog is shown on its closed window.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            loadCompanyList();
        }
    };

    /**
     * Sends maxDistance and the last known coordinates to "nuser_Main_Get_comp_date", and
     * companyHandler receives the reply. maxDistance starts at 1 and changes only when a distance
     * is picked in the popup.
     */
    private void loadCompanyList() {
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sid",sessionId);
        params.put("time_stamp", timeStamp);
        params.put("maxDistance", ""+maxDistance);
        params.put("longitude",""+longitude);
        params.put("latitude",""+latitude);
        // Each request gets its own dialog, not the shared static slot, so a closed screen is not
        // held by it; it is dismissed once signing finishes and before the request is sent, so it
        // covers only the signing step.
        final LoadingDialog loadingDialog = new LoadingDialog(NuersMainActivity.this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing runs off the UI thread over sid, time_stamp, maxDistance, longitude and
                // latitude. "sign" itself is put into the map afterwards, so it is not part of its
                // own input.
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        // update UI
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, NuersMainActivity.this,
                                "nuser_Main_Get_comp_date", 0, companyHandler);
                    }
                });
            }
        }).start();
    }
    //显示弹窗
    private void showDistancePopup(View view) {
        // The popup is built fresh on each open, with its list bound to the current
        // distanceOptions; the third constructor argument makes it focusable.
        View popupView=createPopupView();
        distancePopup=new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
               ,true);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        distancePopup.setBackgroundDrawable(new ColorDrawable());
        // PopupPositionHelper computes x and y for popupView relative to the anchor; x is then
        // moved 30 pixels left before the popup is shown at that absolute START|TOP position.
        int[] position = PopupPositionHelper.calculatePopupLocation(view, popupView);
        position[0]=position[0]-30;
        distancePopup.showAtLocation(view,Gravity.START|Gravity.TOP,position[0],position[1]);
    }
    /**
     * Binds views, loads session values and starts Baidu location updates. No data request is sent
     * here, because loadHomeData waits for the first fix in LocationCallback, which also dismisses
     * the loading dialog shown at the end.
     */
    private void initViews() {
        returnImage = this.findViewById(R.id.return_title);
        myNewsImage= findViewById(R.id.img_my_news);
        topViewPager= findViewById(R.id.home_Top_viewPager);
        viewPagerIndicator= findViewById(R.id.little_btn_viewpager);
        distanceText= findViewById(R.id.text_one_km);
        unreadMsgText= findViewById(R.id.tv_unreadMsg);
        introGrid= findViewById(R.id.H_interduce);
        careCatGrid= findViewById(R.id.Top_120_grideView);
        refreshLayout= findViewById(R.id.refreshLayout_home);
        companyListView= findViewById(R.id.news_list);
        distanceArrowImage= findViewById(R.id.image_one_km);
        choiceCompLayout= findViewById(R.id.ll_choice_comp_nuerse);
        fastOrderLayout= findViewById(R.id.ll_fast_order);
        unreadLayout= findViewById(R.id.ll_unread);

        initExtra();
        // Missing preferences fall back to "1" for userId, access_token and sid, and requests are
        // still signed and sent with those values.
        userPrefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken= userPrefs.getString("access_token", "1");
        sessionId = userPrefs.getString("sid", "1");
        locationClient=new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks for Baidu latitude/longitude coordinates, and setScanSpan(1000) asks for
        // repeated fixes about every second, which keeps latitude and longitude current for later
        // company loads.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
        ApplcationLike.loadingDialog = new LoadingDialog(NuersMainActivity.this);
        ApplcationLike.loadingDialog.show();
    }

    /**
     * Called only from companyHandler, so it sees both home and company data. It rebuilds the
     * banner pager and the company adapter on each call, but creates the tip and care grid
     * adapters once and afterwards just notifies them of list changes.
     */
    private void updateViews() {
        super.initStatusBar();
        ViewGroup.LayoutParams viewParams = topViewPager.getLayoutParams();
        screenWidthDp=this.getScreenWidthDp();
        // The height follows the width in dp: a 1080 px wide screen at density 3.0 gives 360 dp,
        // so the pager height becomes 360*10/9 = 400, which is assigned as the layout height.
        topPagerHeight=screenWidthDp*10/9;
        viewParams.height=topPagerHeight;
        topViewPager.setLayoutParams(viewParams);
        topPagerAdapter=new NuserHomeTopViewPager(this,bannerImages,bannerUrls);
        topViewPager.setAdapter(topPagerAdapter);

        // With exactly one banner, the indicator is not bound to the pager; any other count binds
        // it.
        if(bannerImages.size()!=1){
            viewPagerIndicator.setViewPager(topViewPager);
        }


        if(introAdapter!=null){
            introAdapter.notifyDataSetChanged();
        }else{
            introAdapter=new MainTipGridAdapter(this,tipTitles,tipImages);
            introGrid.setAdapter(introAdapter);
        }
        if(careCatAdapter!=null){
            careCatAdapter.notifyDataSetChanged();
        }else{
            careCatAdapter=new CareGridAdapter(this,careCatNames,careCatIcons);
            careCatGrid.setAdapter(careCatAdapter);
        }
        // A fresh CompanyListAdapter is built from the company lists on every call, and
        // setListViewHeight then measures its rows so the list shows every entry.
        companyAdapter = new CompanyListAdapter(this,companyIcons,companyNames,companyMobiles,companyAddresses,companyDistances);
        companyListView.setAdapter(companyAdapter);
        setListViewHeight(companyListView);
        // unReadMsgNum comes from the home reply, and is null when the reply lacks it; INVISIBLE
        // hides the unread layout while keeping its space in the layout.
        if(unReadMsgNum==null||unReadMsgNum.equals("0")){
            unreadLayout.setVisibility(View.INVISIBLE);
        }else{
            unreadLayout.setVisibility(View.VISIBLE);
        }


        careCatGrid.setOnItemClickListener(this);
        companyListView.setOnItemClickListener(this);
        // The callback passed here calls loadHomeData, so a refresh reruns the home load, the
        // company load and this method, which sets these listeners again on each pass.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
               loadHomeData();
            }
        });
        returnImage.setOnClickListener(this);
        myNewsImage.setOnClickListener(this);
        choiceCompLayout.setOnClickListener(this);
        fastOrderLayout.setOnClickListener(this);
    }
    /**
     * Converts the default display width from pixels to dp by dividing by density and truncating;
     * for example, 1080 px at density 2.75 gives 392.
     */
    private  int getScreenWidthDp(){
        WindowManager wm= (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        //屏幕宽度像素
        int widthPixels=dm.widthPixels;
        //屏幕密度
        float density=dm.density;
        //屏幕宽度dp
       return (int) (widthPixels / density);
    }

    private void initExtra() {
    }
    /* this is the choice of distance   */
    private View createPopupView() {
        // Picking row i dismisses the popup. For option "3" it shows "3公里以内", runs the turn_fu_90
        // arrow animation, sets maxDistance to 3 and reloads only the company list.
        LayoutInflater layoutInflater=LayoutInflater.from(this);
        final View view=layoutInflater.inflate(R.layout.layout_center_pop,null);
        distanceListView= view.findViewById(R.id.popupwindow_news_list);
        popupAdapter=new OneKmListAdapter(this,distanceOptions);
        distanceListView.setAdapter(popupAdapter);
        distanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is ignored unless distancePopup was assigned, which showDistancePopup
                // does before showing the popup.
                if(distancePopup!=null){
                    distancePopup.dismiss();
                    distanceText.setText(distanceOptions.get(position)+"公里以内");
                    Animation difAnimation = AnimationUtils.loadAnimation(NuersMainActivity.this,R.anim.turn_fu_90);
                    difAnimation.setFillAfter(true);
                    distanceArrowImage.startAnimation(difAnimation);
                    companyListView.setFocusable(true);
                    //发送网络请求，重新获取列表数据
                    try {
                        // If the option is not an integer, the exception is printed, maxDistance
                        // keeps its previous value, and the list is still reloaded with it.
                        maxDistance= Integer.parseInt(distanceOptions.get(position));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    loadCompanyList();
                }
            }
        });
        return view;
    }

    /**
     * 获取界面的数据
     */
    private void loadHomeData() {
        // Same sign-then-send sequence as loadCompanyList, but with only sid and time_stamp, aimed
        // at "nuser_Main_Get_date"; homeHandler then chains into the company load. Called on the
        // first location fix and again on each refresh.
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sessionId);
        params.put("time_stamp", timeStamp);
        final LoadingDialog loadingDialog = new LoadingDialog(NuersMainActivity.this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        // update UI
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, NuersMainActivity.this,
                                "nuser_Main_Get_date", 0, homeHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 按所有子项的高度设置ListView的高度，使其完整显示全部条目
     */
    public void setListViewHeight(ListView listView) {
        // 得到ListView的适配器
        CompanyListAdapter listAdapter = (CompanyListAdapter) listView.getAdapter();
        // 判断适配器是否空
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built through the adapter and measured with unspecified specs, so the
        // heights are the rows' natural sizes. For example, three 100 px rows with a 2 px divider
        // give 300 + 2*2 = 304.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
            // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int totalDivH=listView.getDividerHeight();
        params.height = totalHeight + totalDivH*Math.max(0,listAdapter.getCount()-1);// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        // Precondition: the parent supplies MarginLayoutParams, or the cast above throws
        // ClassCastException. The top and bottom margins of 10 are set on the same params object
        // before it is applied.
        mlp.setMargins(0, 10, 0, 10);
        listView.setLayoutParams(params);
    }
  /*获取用户的位置信息*/
    private double latitude,longitude;
    /**
     * latitude and longitude start at 0.0 and are overwritten by every non-null fix;
     * loadCompanyList reads whatever values are current when it runs.
     */
    private LocationClient locationClient;
    public LocationCallback locationListener=new LocationCallback();
    /**
     * Within this callback, only the first fix triggers loadHomeData; later fixes just update the
     * coordinates.
     */
    private boolean firstLocate=true;
    /**
     * Distance sent to the server, in the unit the popup labels as 公里; it starts at 1.
     */
    private int maxDistance=1;
    /**
     * Null fixes are ignored, so the dialog from initViews stays shown until a real location
     * arrives. Every non-null fix dismisses whichever dialog the shared slot currently holds.
     */
    public class LocationCallback implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location!=null){
                ApplcationLike.loadingDialog.dismiss();
                latitude=location.getLatitude();
                longitude=location.getLongitude();
                if(firstLocate){
                    loadHomeData();
                    firstLocate=false;
                    System.out.println("定位成功，当前的经纬度为："+latitude+longitude);
                }
            }

        }


    }


    /**
     * 生命周期回调函数
     */


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 退出时停止定位，定位结果不再送到已关闭的界面
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. These listeners are registered in updateViews, so none of these
        // taps respond until the first company reply has been handled.
        switch (v.getId()) {
            case R.id.return_title:
                this.finish();
                break;
            case R.id.img_my_news:
                intent=new Intent(NuersMainActivity.this,MyNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_fast_order:
                intent=new Intent(NuersMainActivity.this,FastOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_choice_comp_nuerse:
                // The popup is anchored to choiceCompLayout, and the arrow runs turn_90 with
                // fill-after, keeping its end state until a pick runs turn_fu_90.
                showDistancePopup(choiceCompLayout);
                Animation animation = AnimationUtils.loadAnimation(this,R.anim.turn_90);
                animation.setFillAfter(true);
                distanceArrowImage.startAnimation(animation);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run after setContentView so findViewById finds the layout's views; it
        // also starts location, which begins the data chain.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_nuers_main);
        initViews();
        ActivityHolder.getInstance().setActivity(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both clickable lists share this listener, so the parent id selects which parallel list
        // supplies the "ID" extra for the tapped position.
        switch (parent.getId()){
            case R.id.news_list:
                // position indexes companyIds because the company adapter was built from lists
                // filled in the same loop.
                System.out.println("当前点击的家政公司的ID为："+companyIds.get(position));
                intent=new Intent(NuersMainActivity.this,CareCompActivity.class);
                intent.putExtra("ID",companyIds.get(position));
                startActivity(intent);
                break;
            case R.id.Top_120_grideView:
                System.out.println("点击的是助老护理相关东西");
                intent=new Intent(NuersMainActivity.this,FindNursingMapActivity.class);
                // careCatIds lines up with the care grid's names and icons, which come from the
                // same careServiceCatList loop.
                intent.putExtra("ID",careCatIds.get(position));
                startActivity(intent);
                break;
        }
    }
}
