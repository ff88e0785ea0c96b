/*
 * Lets the user pick a care service and a start time on a map screen, then opens
 * NewsOrderMapActivity with those choices. initViews reads the session from the "userdata"
 * preferences and the intent extras. initMap then starts a location client whose callback stores
 * the latest coordinates and centres the map once. requestServices signs its parameters off the
 * main thread and posts a "getAppointDate" request, and serviceHandler unpacks the reply into five
 * parallel lists. Clicking the service row shows those lists in a popup, and selectService copies
 * the choice into SelectionState. Booking needs both a chosen service and a first location fix.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.constants.SelectionState;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.EasyMorePopup;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找护工：地图上显示用户位置，选服务（"getAppointDate"按"ID"即护理分类作parentServiceCatId取服务及价格）
 * 和开始时间后打开预约页：所选写入SelectionState，intent带time（Date.toString()）、mCurrentLat、
 * mCurrentLon、parentServiceCatId和type
 */
public class FindNursingMapActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText, titleText, rightText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LinearLayout serviceLayout, timeLayout;
    private TextView serviceText, timeText, bookText;
    private EasyMorePopup servicePopup;
    private LoadingDialog loadingDialog;

    private LocationClient locationClient;
    /**
     * Cleared on the first fix, so the camera moves to the user only once; later fixes only update
     * the location dot.
     */
    private boolean firstLocate = true;
    /** 定位到之前为null */
    private String latitude, longitude;

    /**
     * sign is written by the background thread in requestServices and read back on the main thread
     * when the request is posted.
     */
    private String accessToken, sid, sign;
    /**
     * Both come from the launching intent and may be null; parentServiceCatId narrows the service
     * request, and both are passed on to the order screen.
     */
    private String parentServiceCatId, type;
    /**
     * Set only by selectService; openOrderForm refuses to continue until it is true.
     */
    private boolean serviceChosen = false;
    /**
     * Starts as the moment the screen was created and is replaced only when the date picker is
     * confirmed.
     */
    private Date startTime = new Date();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /** 服务列表：同一下标为同一服务，价格""表示不提供该计价方式 */
    private List<String> catNames = new ArrayList<>(), catIds = new ArrayList<>(), dayPrices = new ArrayList<>(),
            monthPrices = new ArrayList<>(), timesPrices = new ArrayList<>();

    /**
     * Runs on the main thread with the raw response text in msg.obj and rebuilds all five lists
     * together, so index i means the same service in each. If the body cannot be parsed, the
     * exception comes before the clears and the old lists stay. If "serviceList" is missing, the
     * lists are cleared and then left empty. Either way the exception is only printed.
     */
    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONArray serviceList = JSON.parseObject((String) msg.obj).getJSONArray("serviceList");
                catNames.clear();
                catIds.clear();
                dayPrices.clear();
                monthPrices.clear();
                timesPrices.clear();
                for (int i = 0; i < serviceList.size(); i++) {
                    JSONObject item = serviceList.getJSONObject(i);
                    catNames.add(item.getString("catName"));
                    catIds.add(item.getString("careserviceCatId"));
                    dayPrices.add(item.getString("stdpriceDay"));
                    monthPrices.add(item.getString("stdpriceMonth"));
                    timesPrices.add(item.getString("stdpriceTimes"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_nursing_map);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        mapView = findViewById(R.id.mapview);
        serviceLayout = findViewById(R.id.ll_choice_service);
        timeLayout = findViewById(R.id.ll_choice_time);
        serviceText = findViewById(R.id.tv_service_name);
        timeText = findViewById(R.id.tv_start_time);
        bookText = findViewById(R.id.tv_book_now);
        setSupportActionBar(toolbar);

        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("找护工");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("服务范围");
        timeText.setText(timeFormat.format(startTime));
        returnButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        bookText.setOnClickListener(this);

        SharedPreferences prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        // Missing session values fall back to "1".
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        parentServiceCatId = getIntent().getStringExtra("ID");
        type = getIntent().getStringExtra("type");

        // Built once and refilled from the current lists on every click of the service row; the
        // item callback hands the chosen row's fields to selectService.
        servicePopup = new EasyMorePopup(this).setLayoutId(R.layout.layout_center_pop_mach)
                .setAnimStyle(R.style.WeiboPopAnim).setFocusable(true).build();
        servicePopup.setPopupItemListener(new EasyMorePopup.PopupItemListener() {
            @Override
            public void onItemSelected(String label, String id, String dayPrice, String monthPrice,
                                       String timesPrice, int position) {
                selectService(label, id, dayPrice, monthPrice, timesPrice);
            }
        });

        // Runs after the preferences and extras are read, because the request uses sid,
        // accessToken and parentServiceCatId.
        initMap();
        requestServices();
    }

    /**
     * Asks for a fix every 1000 ms with GPS on and bd09ll coordinates, so the dot and the stored
     * coordinates follow the user until onDestroy stops the client.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // onDestroy sets mapView to null, so this drops any fix that arrives after
                // teardown.
                if (location == null || mapView == null) {
                    return;
                }
                // Kept as strings because they travel as intent string extras; a non-null latitude
                // is how openOrderForm knows a fix exists.
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                baiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
                        .latitude(location.getLatitude()).longitude(location.getLongitude()).build());
                // 首次定位时把地图移到用户位置
                if (firstLocate) {
                    firstLocate = false;
                    LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Centres on the user at zoom level 15 with an animation.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                            new MapStatus.Builder().target(myLatLng).zoom(15.0f).build()));
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * 请求可选的服务及价格；没有"ID"（如重症入口）时取全部服务
     */
    private void requestServices() {
        // Only sid, time_stamp and, when present, parentServiceCatId are signed; sign itself is
        // added after signing.
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", TimeUtil.getTimestamp());
        if (parentServiceCatId != null) {
            params.put("parentServiceCatId", parentServiceCatId);
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Signing runs on a worker thread. The dialog dismissal and the request go back through
        // runOnUiThread, because the views and serviceHandler belong to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the request starts, so it covers only the
                        // signing step.
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, FindNursingMapActivity.this, "getAppointDate", 0, serviceHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 记下所选服务；计价方式预选第一个有价格的（按天、按月、按次）
     */
    private void selectService(String name, String id, String dayPrice, String monthPrice, String timesPrice) {
        serviceChosen = true;
        serviceText.setText(name);
        SelectionState.serviceName = name;
        SelectionState.serviceType = id;
        SelectionState.dayPrice = dayPrice;
        SelectionState.monthPrice = monthPrice;
        SelectionState.timesPrice = timesPrice;
        // Picks the first pricing mode that has a price: day is 1, month is 2, times is 3. For
        // example, day "", month "3000" and times "200" give 2; all three empty give -1.
        SelectionState.timeType = !dayPrice.equals("") ? 1 : !monthPrice.equals("") ? 2 : !timesPrice.equals("") ? 3 : -1;
    }

    /**
     * The picker opens on the current startTime with setYearLimt(5); only its confirm callback
     * changes startTime and the label.
     */
    private void chooseStartTime() {
        DatePickDialog dialog = new DatePickDialog(this);
        dialog.setYearLimt(5);
        dialog.setTitle("选择时间");
        dialog.setType(DateType.TYPE_YMDHM);
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        dialog.setStartDate(startTime);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                startTime = date;
                timeText.setText(timeFormat.format(date));
            }
        });
        dialog.show();
    }

    /**
     * 打开预约页；服务地址留空，由用户在预约页选择
     */
    private void openOrderForm() {
        // The service check comes before the location check; either failure shows a toast and
        // stays on this screen.
        if (!serviceChosen) {
            Toast.makeText(this, "请选择服务", Toast.LENGTH_SHORT).show();
            return;
        }
        if (latitude == null) {
            Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        // 预约页的开始日期格式为yyyy-M-dd
        SelectionState.startDate = new SimpleDateFormat("yyyy-M-dd").format(startTime);
        // SelectionState fields are static, so they are emptied here to stop an address from an
        // earlier booking reaching the form.
        SelectionState.addressRegion = "";
        SelectionState.addressDetail = "";
        Intent intent = new Intent(this, NewsOrderMapActivity.class);
        intent.putExtra("time", startTime.toString());
        intent.putExtra("mCurrentLat", latitude);
        intent.putExtra("mCurrentLon", longitude);
        intent.putExtra("parentServiceCatId", parentServiceCatId);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The service row shows a toast instead of the popup while the lists are empty. This is
        // the case before the getAppointDate reply is handled, or after a failed reply.
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                startActivity(new Intent(this, ServiceScopeActivity.class));
                break;
            case R.id.ll_choice_service:
                if (catNames.isEmpty()) {
                    Toast.makeText(this, "暂无可选服务", Toast.LENGTH_SHORT).show();
                } else {
                    servicePopup.setData(catNames, catIds, dayPrices, monthPrices, timesPrices);
                    servicePopup.showAt(serviceLayout, 2, 0, 0, 0);
                }
                break;
            case R.id.ll_choice_time:
                chooseStartTime();
                break;
            case R.id.tv_book_now:
                openOrderForm();
                break;
        }
    }

    /**
     * MapView must be told of the activity's lifecycle to resume and pause its rendering.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map is destroyed, and mapView becomes null so that a
        // late callback returns early.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }
}
