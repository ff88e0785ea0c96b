/*
 * Tracks a care worker for the user on a map. It centers the map on a position passed in the
 * launching intent, then opens a WebSocket for the stored userId. Over that socket it asks either
 * for nearby workers or for the worker tied to an appointment id, and each reply is dispatched on
 * its "method" field. The handlers overwrite shared fields (worker details, coordinates, distance,
 * status) and then redraw the map: nearby workers get drop markers plus a Timer-driven
 * elapsed-time bubble, while an assigned worker gets a single marker, a distance bubble and a
 * walking route from the user. Order matters: the first location callback must set myLatLng and
 * post to locationHandler before connectWebSocket runs, because routeTo starts every route at
 * myLatLng. Toolbar and panel buttons send signed HTTP requests for reminders and arrival
 * confirmation.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.google.gson.Gson;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.my.CancelOrderActivity;
import com.ralreno.putuohospitaluserstate.activity.my.OderDetailMapActivity;
import com.ralreno.putuohospitaluserstate.services.DownloadServiceNew;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the sensor listener for the heading, the click handler for every button wired in
 * initMap, and the receiver of POI and suggestion search results; all map state lives in this one
 * instance and is shared between the UI thread, the socket thread and the Timer thread.
 */
public class FindNursingForPayOverMapActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener{

    private ImageView returnImage, locationImage, workerImage;

    private LinearLayout findPlaceLayout, workerLayout, formLayout;

    private EditText editText1, editText2;

    private TextView toolbarTitle, rightText, stateText;

    private Toolbar toolbar;

    private MapView mapView;

    private SensorManager sensorManager;//感应器管理器
    private BaiduMap baiduMap;//地图相关
    private LocationClient locationClient;//定位相关
    /**
     * Created together with the activity so it already exists when initMap registers it with
     * locationClient; it is the only entry point that sets latitude, longitude and myLatLng.
     */
    public LocationReceiver locationListener = new LocationReceiver();
    private float accuracy;//定位精度
    private TextView redSeeText, cancelFindText, cancelText, careCancelText, callWorkerText, timeText, nameText, sexText, ageText, scoreText
            , serviceNumText, spentText, makeTrueText, distanceText;
    private double latitude;//当前纬度
    private double longitude;//当前经度
    private int direction = 0;//传感器获取的方向
    /**
     * Lets LocationReceiver act only on the first result after a start, since the client keeps
     * reporting every second; the locate button sets it back to true to force another recenter and
     * reconnect.
     */
    boolean firstLocate = true;
    /**
     * Holds the previous raw heading so onSensorChanged can skip updates that differ by one degree
     * or less.
     */
    private Double lastDirection = 0.0;//上一次更新时的方向
    private LocationMode locationMode;
    /**
     * 数据定位和显示模式数据类
     */
    private MyLocationData locationData;
    /**
     * A single descriptor shared by every worker marker; onDestroy recycles it, so no marker may
     * be built from it after that.
     */
    BitmapDescriptor locationIcon, markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.nuersing);
    private Marker marker;
    private MarkerOptions markerOptions;
    /**
     * myLatLng is set only on the first location result and is the start node of every route;
     * destLatLng is the end node built by routeTo.
     */
    private LatLng markerLatLng, myLatLng, destLatLng;
    /**
     * Each field holds part of the last parsed socket message and is overwritten by the next one,
     * so readers see only the most recent payload.
     */
    private JSONObject data, careWorkerAddr, careAppoInfo, careWorkerInfo, arrivedAddr;
    private JSONArray careWorkerAddrs, loc, locArray;
    private Double lng, lat;
    /**
     * Last parsed worker coordinates; showWorkerMarker and routeTo read them after each message
     * that sets them.
     */
    private double nowWorkerLng, nowWorkerLat;
    private InfoWindow infoWindow;
    /**
     * distanceMeters and distanceValue get the integer part of the server distance string, e.g.
     * "356.72" gives 356; seconds drives the elapsed-time bubble and is not reset by any shown
     * code, so it keeps counting across redraws.
     */
    private int distanceMeters, distanceValue, seconds = 0;
    private TextView hoursText, minutesText;
    /**
     * Shared between showNearbyWorkers, the socket callbacks and onDestroy; it is cancelled when a
     * worker is found or the socket closes.
     */
    private Timer timer;
    private Thread requestThread;
    private SharedPreferences prefs;
    private LoadingDialog loadingDialog;
    /**
     * 检索相关
     */
    private PoiSearch poiSearch;//POI检索
    private RoutePlanSearch routeSearch;//路线显示的检索
    private RouteLine routeLine;//路线
    private ArrayAdapter<String> suggestAdapter;//联想适配
    /**
     * Rebuilt from scratch on every suggestion result and handed to a new adapter each time.
     */
    private ArrayList<String> suggestions;
    private AutoCompleteTextView searchView = null;
    private String defaultCity = "上海";
    /**
     * Read only by the switch in onGetPoiResult, which has nothing but a default branch.
     */
    int searchFlag = 0;

    private URI webSocketUri;

    private WebSocketClient webSocketClient;

    /**
     * requestJson keeps the nearby-workers query built in onOpen so onMessage can send it again
     * when no worker is assigned yet.
     */
    private String userId, method, careWorkerId, workerMobile, appointmentId, takeOrderTime, orderType, sid, accessToken,
            sign, requestJson;

    /**
     * Starts as empty strings so the equals checks in onClick on status and workerPhone work
     * before any socket message arrives.
     */
    private String status = "", workerName = "", age = "", score = "", serviceNum = "", totalPrice = "", photo = "",
            workerPhone = "", sex = "", distance = "0", whichActivity = "", createDate = "", desc = "", price = "",
            addrName = "";

    /**
     * locMap is the "data" payload of the nearby query; requestMap is rebuilt for each outgoing
     * request.
     */
    private HashMap<Object, Object> locMap, requestMap;

    /**
     * The userId from shared preferences is appended to this prefix in connectWebSocket to form
     * the socket URI.
     */
    private static final String webSocketBaseUrl = ApplcationLike.WEB_SOCKET_UIL + "/f/interface/websocket/userApp?userId=";

    private Thread socketThread;

    private String[]  distanceParts = new String[0];

    private Gson gson;

    private SharedPreferences.Editor editor;

    private Intent intent;

    private String filePath, fixBugs, packageSize, platform, versionCodeText,  versionName,
            versionDescription;

    private int remoteVersionCode;

    private JSONObject appVersion;

    private int sizeMb;

    private int localVersionCode;

    /**
     * Ordered longitude first, then latitude, matching the "loc" arrays parsed from server
     * replies, where index 0 is read as longitude and index 1 as latitude.
     */
    private Double[] locationArray;

    private int scorePercent;

    /**
     * Parallel lists: index i of lngs and lats belong to the same nearby worker; both are cleared
     * at the start of every socket message.
     */
    private List<Double>  lngs =  new ArrayList<>(), lats = new ArrayList<>();


    /**
     * Handles a version-check reply whose obj is a JSON string containing an "appVersion" object;
     * it copies its fields and compares the integer versionCode with localVersionCode.
     */
    private Handler  versionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String)msg.obj;
            try {
                // If parsing or the integer conversion throws, the fields keep their previous
                // values, and remoteVersionCode starts at 0, so the comparison below still runs.
                appVersion = JSONObject.parseObject(result);
                JSONObject jsonVersion = appVersion.getJSONObject("appVersion");
                versionDescription = jsonVersion.getString("description");
                filePath = jsonVersion.getString("filepath");
                fixBugs = jsonVersion.getString("fixbugs");
                platform = jsonVersion.getString("platform");
                packageSize = jsonVersion.getString("size");
                versionName = jsonVersion.getString("version");
                versionCodeText = jsonVersion.getString("versionCode");
                remoteVersionCode = Integer.parseInt(versionCodeText);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Example: local 5 and remote 5 gives the "already latest" toast; local 5 and remote 6
            // opens the update dialog built from the fields parsed above.
            if (localVersionCode>=remoteVersionCode){
                Toast.makeText(FindNursingForPayOverMapActivity.this, "目前版本已是最新！", Toast.LENGTH_SHORT).show();
            }else {
                showUpdateDialog();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the what == 1 message posted by LocationReceiver after the first location result,
     * so the socket only connects once the user's coordinates are known.
     */
    private Handler locationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The appointment id is read here, before connecting, because onOpen sends it
                    // in the worker query.
                    intent = getIntent();
                    appointmentId = intent.getStringExtra("id");
                    connectWebSocket();
                    break;
            }
        }
    };

    /**
     * Runs when the makeSureCareCome request completes; it shows the success toast without
     * inspecting msg, then opens the order detail screen and closes this one.
     */
    private Handler confirmHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(FindNursingForPayOverMapActivity.this, "确认到岗成功！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(FindNursingForPayOverMapActivity.this, OderDetailMapActivity.class);
            // orderType is assigned only in the grabResultForUser branch of onMessage, so it holds
            // whatever that message last supplied.
            intent.putExtra("type", orderType);
            intent.putExtra("id", appointmentId);
            intent.putExtra("careWorkerId", careWorkerId);
            startActivity(intent);
            finish();

        }
    };

    /**
     * Target of the reminderCareAppo request; it takes no action on the result.
     */
    private Handler remindHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * webSocket链接
     */
    private void connectWebSocket(){
        try {
            socketThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The userId is read on each connection, so a change in stored user data
                        // is picked up on the next call.
                        SharedPreferences sharedPreferences = getSharedPreferences("userdata",
                                MODE_PRIVATE);
                        userId = sharedPreferences.getString("userId", "");
                        gson = new Gson();
                        try {
                            webSocketUri = new URI(webSocketBaseUrl + userId);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        // The anonymous subclass below supplies the callbacks; the UI text changes
                        // inside them are wrapped in runOnUiThread.
                        webSocketClient = new WebSocketClient(webSocketUri, new org.java_websocket.drafts.Draft_6455()) {
                            /**
                             * 当链接关闭时
                             */
                            @Override
                            public void onClose(int code, String reason, boolean remote) {
                                System.out.println("链接已关闭");
                                if (timer != null){
                                    timer.cancel();
                                    timer = null;
                                }
                                if (refreshTask != null){
                                    refreshTask.cancel();
                                    refreshTask = null;
                                }
                            }

                            /**
                             * 当连接发生错误时
                             */
                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                                System.out.println("发生错误已关闭");
                            }

                            /**
                             * 连接打开
                             */
                            @Override
                            public void onOpen(ServerHandshake handshake) {
                                System.out.println("打开链接");
                                locMap = new HashMap<>();
                                // Longitude comes first, e.g. {121.5, 31.2}, the same order the
                                // server uses in "loc".
                                locationArray = new Double[]{longitude, latitude};
                                locMap.put("loc", locationArray);
                                locMap.put("status", "1");
                                requestMap = new HashMap<>();
                                requestMap.put("method", "queryNearCareWorkers");
                                requestMap.put("userId", userId);
                                requestMap.put("type", "userApp");
                                requestMap.put("data", locMap);
                                // Saved for the re-poll in onMessage when the reply carries no
                                // worker status.
                                requestJson = gson.toJson(requestMap);
                                intent = getIntent();
                                try {
                                    whichActivity = intent.getStringExtra("whichActivity");
                                    // When the "whichActivity" extra is absent, equals on null
                                    // throws and the catch below sends the same worker query; so
                                    // both "orderDetail" and a missing extra send it, and any
                                    // other value sends nothing here.
                                    if (whichActivity.equals("orderDetail")){
                                        HashMap valueMap = new HashMap();
                                        valueMap.put("id", appointmentId);
                                        requestMap = new HashMap<>();
                                        requestMap.put("method", "queryCareWorkerByCareAppoId");
                                        requestMap.put("userId", userId);
                                        requestMap.put("type", "userApp");
                                        requestMap.put("data", valueMap);
                                        // This local requestJson shadows the field, so the field
                                        // keeps the nearby query.
                                        String requestJson = gson.toJson(requestMap);
                                        webSocketClient.send(requestJson);//请求护工位置
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    HashMap valueMap = new HashMap();
                                    valueMap.put("id", appointmentId);
                                    requestMap = new HashMap<>();
                                    requestMap.put("method", "queryCareWorkerByCareAppoId");
                                    requestMap.put("userId", userId);
                                    requestMap.put("type", "userApp");
                                    requestMap.put("data", valueMap);
                                    String requestJson = gson.toJson(requestMap);
                                    webSocketClient.send(requestJson);//请求护工位置
                                    System.out.println("获取一次护工请求： " + requestJson);
                                }

                            }

                            /**
                             * 接受到消息时
                             */
                            @Override
                            public void onMessage(final String message) {
                                System.out.println("收到消息" + message);
                                try {
                                    // Clearing here means a later queryNearCareWorkers reply
                                    // replaces, rather than appends to, the previous worker
                                    // positions.
                                    lngs.clear();
                                    lats.clear();
                                    JSONObject jsonObject = JSONObject.parseObject(message);
                                    method = jsonObject.getString("method");
                                    switch (method){
                                        case "queryCareWorkerByCareAppoId":
                                            System.out.println("方法执行queryCareWorkerByCareAppoId" + jsonObject.getJSONObject("data"));
                                            data = jsonObject.getJSONObject("data");
                                            appointmentId = data.getString("id");
                                            try {
                                                // Distance is truncated to whole units: "1204.9"
                                                // splits on the dot into "1204" and "9", and the
                                                // first part is parsed to 1204.
                                                distance = data.getString("distance");
                                                distanceParts = distance.split("\\.");
                                                distance = distanceParts[0];
                                                distanceMeters = Integer.parseInt(distance);
                                                distanceValue = distanceMeters;
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            try {
                                                // If careWorkerAddr or its status is missing, status
                                                // keeps its previous value, which starts as "".
                                                careWorkerAddr = data.getJSONObject("careWorkerAddr");
                                                workerName = careWorkerAddr.getString("name");
                                                status = careWorkerAddr.getString("status");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            // An empty status means no worker is attached yet, so
                                            // the saved nearby-workers query is sent and the reply
                                            // is handled by the queryNearCareWorkers branch.
                                            if (status.equals("")){
                                                webSocketClient.send(requestJson);
                                            }else {
                                                System.out.println("有护工" + workerName);
                                                addrName = careWorkerAddr.getString("addrName");

                                                try {
                                                    photo = careWorkerAddr.getString("photo");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    age = careWorkerAddr.getString("age");
                                                    desc = careWorkerAddr.getString("desc");
                                                    price = careWorkerAddr.getString("price");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    score = careWorkerAddr.getString("score");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                // The "loc" elements are turned into strings and
                                                // parsed, e.g. [121.47, 31.23] gives longitude
                                                // 121.47 and latitude 31.23.
                                                loc = careWorkerAddr.getJSONArray("loc");
                                                nowWorkerLng = Double.parseDouble("" + loc.get(0));
                                                nowWorkerLat = Double.parseDouble("" + loc.get(1));
                                                try {
                                                    // When careWorkerInfo is present, its values replace
                                                    // those read from careWorkerAddr; if reading stops
                                                    // at an exception, the remaining fields keep the
                                                    // earlier values.
                                                    careWorkerInfo = data.getJSONObject("careWorkerInfo");
                                                    photo = careWorkerInfo.getString("photo");
                                                    workerName = careWorkerInfo.getString("name");
                                                    score = careWorkerInfo.getString("score");
                                                    serviceNum = careWorkerInfo.getString("serviceNum");
                                                    workerPhone = careWorkerInfo.getString("mobile");
                                                    sex = careWorkerInfo.getString("sex");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                careAppoInfo = data.getJSONObject("careAppoInfo");
                                                try {
                                                    takeOrderTime = careAppoInfo.getString("takeOrderTime");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                totalPrice = careAppoInfo.getString("totalPrice");
                                                careWorkerId = careAppoInfo.getString("careworkerId");
                                                intent = getIntent();
                                                try {
                                                    whichActivity = intent.getStringExtra("whichActivity");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                // The route is requested only when no
                                                // "whichActivity" extra was passed; a launch from
                                                // the order detail screen shows the marker without a
                                                // route.
                                                if (whichActivity==null){
                                                    routeTo(nowWorkerLng, nowWorkerLat);
                                                }
                                                // Removes previous markers and bubbles so repeated
                                                // position messages do not stack markers on the map.
                                                clearOverlay(null);
                                                showWorkerMarker();
                                                System.out.println("实时位置更新~~~~" + distance);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        formLayout.setVisibility(View.GONE);
                                                        workerLayout.setVisibility(View.VISIBLE);
                                                        timeText.setText(takeOrderTime);
                                                        ImageLoader.loadImage(FindNursingForPayOverMapActivity.this, ApplcationLike.IMAGE_BASE_UIL + photo, workerImage);
                                                        nameText.setText(workerName);
                                                        // Sex is coded "1" or "2"; any other value leaves
                                                        // the text view unchanged.
                                                        if (sex!=null&&!sex.equals("")){
                                                            switch (sex){
                                                                case "1":
                                                                    sexText.setText("男");
                                                                    break;
                                                                case "2":
                                                                    sexText.setText("女");
                                                                    break;
                                                            }
                                                        }
                                                        ageText.setText(age);
                                                        serviceNumText.setText(serviceNum);
                                                        // The score arrives as a fraction and is shown as a
                                                        // truncated percentage, e.g. "0.957" gives 95; an
                                                        // empty score shows 100.
                                                        if (!score.equals("")){
                                                            scorePercent = (int)(Double.parseDouble(score) * 100);
                                                            scoreText.setText(scorePercent + "");
                                                        }else {
                                                            scoreText.setText("100");
                                                        }
                                                        spentText.setText(totalPrice);
                                                        // Stops the elapsed-time counter from the
                                                        // nearby-workers view now that a worker is shown.
                                                        if (timer != null){
                                                            timer.cancel();
                                                            timer = null;
                                                        }
                                                    }
                                                });
                                            }
                                            break;

                                        // Collects each nearby worker's "loc" pair into the
                                        // parallel lists, then redraws all markers and restarts
                                        // the elapsed-time bubble.
                                        case "queryNearCareWorkers":
                                            data = jsonObject.getJSONObject("data");
                                            careWorkerAddrs = data.getJSONArray("careWorkerAddrs");
                                            lngs.clear();
                                            lats.clear();
                                            for (int i=0;i<careWorkerAddrs.size();i++){
                                                JSONObject workerAddr = careWorkerAddrs.getJSONObject(i);
                                                loc = workerAddr.getJSONArray("loc");
                                                lng = Double.parseDouble(loc.get(0) + "");
                                                lat = Double.parseDouble(loc.get(1) + "");
                                                lngs.add(lng);
                                                lats.add(lat);
                                            }
                                            showNearbyWorkers();
                                            break;

                                        // Pushed when a worker takes the order; it fills the
                                        // worker panel, always requests a route to the worker and
                                        // sets orderType and careWorkerId for the later arrival
                                        // confirmation.
                                        case "grabResultForUser":
                                            data = jsonObject.getJSONObject("data");
                                            distance = data.getString("distance");
                                            try {
                                                distanceParts = distance.split("\\.");
                                                distance = distanceParts[0];
                                                distanceMeters = Integer.parseInt(distance);
                                                distanceValue = distanceMeters;
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            careAppoInfo = data.getJSONObject("careAppoInfo");
                                            createDate = careAppoInfo.getString("createDate");
                                            totalPrice = careAppoInfo.getString("totalPrice");
                                            // In this branch status comes from careAppoInfo, while
                                            // the other branches take it from careWorkerAddr; the
                                            // confirm button reads whichever was set last.
                                            status = careAppoInfo.getString("status");
                                            appointmentId = careAppoInfo.getString("id");
                                            orderType = careAppoInfo.getString("type");
                                            careWorkerAddr = data.getJSONObject("careWorkerAddr");
                                            locArray = careWorkerAddr.getJSONArray("loc");
                                            nowWorkerLng = Double.parseDouble("" + locArray.getDouble(0));
                                            nowWorkerLat = Double.parseDouble("" + locArray.getDouble(1));
                                            careWorkerInfo = data.getJSONObject("careWorkerInfo");
                                            workerName = careWorkerInfo.getString("name");
                                            workerPhone = careWorkerInfo.getString("mobile");
                                            careWorkerId = careWorkerInfo.getString("id");
                                            try {
                                                sex = careWorkerInfo.getString("sex");
                                                age = careWorkerInfo.getString("age");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            try {
                                                score = careWorkerInfo.getString("score");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            try {
                                                photo = careWorkerInfo.getString("photo");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            serviceNum = careWorkerInfo.getString("serviceNum");
                                            workerMobile = careWorkerInfo.getString("mobile");
                                            // Runs before the UI update below, so the route search
                                            // is already under way when the overlays are cleared
                                            // and the marker is drawn.
                                            routeTo(nowWorkerLng, nowWorkerLat);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    formLayout.setVisibility(View.GONE);
                                                    workerLayout.setVisibility(View.VISIBLE);
                                                    timeText.setText(createDate);
                                                    ImageLoader.loadImage(FindNursingForPayOverMapActivity.this, ApplcationLike.IMAGE_BASE_UIL + photo, workerImage);
                                                    nameText.setText(workerName);
                                                    switch (sex == null ? "" : sex){
                                                        case "1":
                                                            sexText.setText("男");
                                                            break;
                                                        case "2":
                                                            sexText.setText("女");
                                                            break;
                                                    }
                                                    ageText.setText(age);
                                                    serviceNumText.setText(serviceNum);
                                                    // The score is shown as received here, without the
                                                    // percentage conversion used in the
                                                    // queryCareWorkerByCareAppoId branch.
                                                    scoreText.setText(score);
                                                    spentText.setText(totalPrice);
                                                    clearOverlay(null);
                                                    showWorkerMarker();
                                                    if (timer != null){
                                                        timer.cancel();
                                                        timer = null;
                                                    }
                                                }
                                            });
                                            break;

                                        // Live position updates for an assigned worker: each one
                                        // requests a new route and rebuilds the marker with the
                                        // truncated distance, e.g. "87.4" is shown as "87".
                                        case "careWorkerAddr":
                                            data = jsonObject.getJSONObject("data");
                                            distance = data.getString("distance");
                                            try {
                                                distanceParts = distance.split("\\.");
                                                distance = distanceParts[0];
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            careWorkerAddr = data.getJSONObject("careWorkerAddr");
                                            addrName = careWorkerAddr.getString("addrName");
                                            workerName = careWorkerAddr.getString("name");
                                            try {
                                                photo = careWorkerAddr.getString("photo");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            try {
                                                age = careWorkerAddr.getString("age");
                                                desc = careWorkerAddr.getString("desc");
                                                price = careWorkerAddr.getString("price");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            try {
                                                score = careWorkerAddr.getString("score");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            loc = careWorkerAddr.getJSONArray("loc");
                                            nowWorkerLng = Double.parseDouble("" + loc.get(0));
                                            nowWorkerLat = Double.parseDouble("" + loc.get(1));
                                            // Because routeTo builds a new search each time, every
                                            // position message sends a new walking search.
                                            routeTo(nowWorkerLng, nowWorkerLat);
                                            clearOverlay(null);
                                            showWorkerMarker();
                                            if (timer != null){
                                                timer.cancel();
                                                timer = null;
                                            }
                                            System.out.println("实时位置更新~~~~" + distance);
                                            break;

                                        // Only the arrival status is updated; the confirm button
                                        // accepts it when it equals "3".
                                        case "arrivedResultForUser":
                                            data = jsonObject.getJSONObject("data");
                                            arrivedAddr = data.getJSONObject("careWorkerAddr");
                                            status = arrivedAddr.getString("status");
                                            break;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            /**
                             * 接受到消息时，返回的是ByteBuffer 类型
                             */
                            @Override
                            public void onMessage(ByteBuffer bytes) {
                                try {
                                    System.out.println(new String(bytes.array(), "utf-8"));

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }

                        };
                        webSocketClient.connect();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            // The socket work starts here; everything in the run method above executes on this new
            // thread.
            socketThread.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 显示护工的定位
     */
    private void showWorkerMarker(){
        // LatLng takes latitude first, so the stored latitude goes first even though the server
        // sends longitude first.
        markerLatLng = new LatLng(nowWorkerLat, nowWorkerLng);
        markerOptions = new MarkerOptions()
                .position(markerLatLng)
                .icon(markerIcon)
                .zIndex(9)
                .draggable(true);
        marker = (Marker)(baiduMap.addOverlay(markerOptions));
        // The bubble is built from a freshly inflated layout each time, so distanceText always
        // points to the newest bubble's view.
        View view = LayoutInflater.from(FindNursingForPayOverMapActivity.this).inflate(R.layout.layout_map_real_lacation, null);
        distanceText = view.findViewById(R.id.text_distance_num);
        distanceText.setText(distance);
        // Hides any bubble still open, such as the elapsed-time bubble, before showing the
        // distance one.
        if(baiduMap != null){
            baiduMap.hideInfoWindow();
        }
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), markerLatLng, -47, null);
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * 在地图上显示附近护工的位置，并在当前位置显示计时
     */
    private void showNearbyWorkers(){
        if(baiduMap != null){
            baiduMap.clear();
        }
        for (int i=0;i<lats.size();i++){
            // Entry i of lats and entry i of lngs form one worker's position; the lists must be
            // the same length or get throws.
            markerLatLng = new LatLng(lats.get(i), lngs.get(i));
            markerOptions = new MarkerOptions()
                    .position(markerLatLng)
                    .icon(markerIcon)
                    .zIndex(9)
                    .draggable(true);
            markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
            marker = (Marker)(baiduMap.addOverlay(markerOptions));
        }
        // The view is final because the timer task keeps rendering it into a new bitmap every
        // tick.
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_map_time, null);
        hoursText = view.findViewById(R.id.text_time_hours_pup);
        minutesText = view.findViewById(R.id.text_time_second_pup);
        // Reuses the existing Timer; onClose and the worker branches cancel it and set it to null,
        // so a new one is created then. A previous elapsed-time task is cancelled first.
        if(timer == null){
            timer = new Timer();
        }
        if (refreshTask != null){
            refreshTask.cancel();
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // hoursText receives whole minutes and minutesText the remaining seconds: at
                // seconds = 75 they show "01" and "15"; at 605 they show "10" and "05".
                seconds ++;
                if (seconds != 0){
                    if (seconds / 60 < 10){
                        hoursText.setText("0" + seconds / 60);
                    }else {
                        hoursText.setText("" + seconds / 60);
                    }
                    if (seconds % 60 < 10) {
                        minutesText.setText( "0" + seconds % 60);
                    }else {
                        minutesText.setText( "" + seconds % 60);
                    }
                    try {
                        // A new InfoWindow is needed each tick because the bitmap is captured from
                        // the view at construction, so changed text only appears in a rebuilt
                        // window.
                        if (infoWindow==null){
                            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), myLatLng, -47,
                                    null);
                        }else {
                            baiduMap.hideInfoWindow();
                            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), myLatLng, -47,
                                    null);
                        }
                        baiduMap.showInfoWindow(infoWindow);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        };
        // First run after 1000 ms, then every 1000 ms until the task or timer is cancelled.
        timer.schedule(refreshTask, 1000, 1000);

    }

    /**
     * The currently scheduled elapsed-time task; onClose cancels it and sets it to null.
     */
    private TimerTask refreshTask;



    /**
     * 初始化地图
     */
    private void initMap(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("上海市");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("系统催单");
        returnImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        redSeeText.setOnClickListener(this);
        cancelFindText.setOnClickListener(this);
        locationImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        makeTrueText.setOnClickListener(this);
        careCancelText.setOnClickListener(this);
        callWorkerText.setOnClickListener(this);
        // Only obtained here; the orientation listener is registered in onResume and removed in
        // onStop.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);//感应器
        locationMode = LocationMode.NORMAL;//定位模式，普通模式
        baiduMap = mapView.getMap();//获取BaiduMap
        // The location layer must be enabled for setMyLocationData in LocationReceiver and
        // onSensorChanged to show the user's dot.
        baiduMap.setMyLocationEnabled(true);//开启定位图层
        mapView.showScaleControl(true);//显示比例尺控件
        mapView.showZoomControls(true);//显示缩放控件
        baiduMap.setViewPadding(0, 0, 0, 100);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Results come in bd09ll coordinates, the system the Baidu map uses, so no conversion is
        // needed before display.
        option.setCoorType("bd09ll");//返回的定位类型
        // Asks for a result every 1000 ms; firstLocate makes LocationReceiver act only on the
        // first one.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Called from onCreate after setContentView, since every lookup needs the inflated layout; it
     * ends by calling initMap.
     */
    private void bindViews(){
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnImage = findViewById(R.id.return_title);
        locationImage = findViewById(R.id.imag_location);
        workerImage = findViewById(R.id.imag_care_worker);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        redSeeText = findViewById(R.id.Thered_see);
        cancelFindText = findViewById(R.id.cacel_find_place);
        cancelText = findViewById(R.id.text_cacel);
        callWorkerText = findViewById(R.id.text_call_care_worker);
        careCancelText = findViewById(R.id.text_care_cancel);
        timeText = findViewById(R.id.text_care_worker_time);
        nameText = findViewById(R.id.text_care_worker_name);
        sexText = findViewById(R.id.text_care_worker_sex);
        ageText = findViewById(R.id.text_care_worker_age);
        serviceNumText = findViewById(R.id.text_care_worker_service_num);
        scoreText = findViewById(R.id.text_care_worker_score);
        spentText = findViewById(R.id.text_care_worker_spent);
        makeTrueText = findViewById(R.id.text_make_true);
        editText1 = findViewById(R.id.edit_text1);
        editText2 = findViewById(R.id.edit_text2);
        setSupportActionBar(toolbar);
        mapView = findViewById(R.id.mapview);
        findPlaceLayout = findViewById(R.id.ll_find_place);
        workerLayout = findViewById(R.id.ll_have_care_worker);
        formLayout = findViewById(R.id.ll_form);
        searchView = findViewById(R.id.searchKey);
        toolbar.setVisibility(View.VISIBLE);
        // INVISIBLE hides the search area but keeps its space in the layout.
        findPlaceLayout.setVisibility(View.INVISIBLE);
        initMap();
    }

    /**
     * 路线显示相关
     */
    private RouteOverlay routeOverlay;

    /**
     * Starts an asynchronous walking-route search from the user's position to the given worker
     * coordinates; the result is drawn later in the listener, not when this method returns.
     */
    private void routeTo(double endLng, double endLat){
        /**
         * 路线显示
         */
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(FindNursingForPayOverMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }
                if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    AlertDialog.Builder builder = new AlertDialog.Builder(FindNursingForPayOverMapActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("检索地址有歧义，请重新设置。\n可通过getSuggestAddrInfo()接口获得建议查询信息");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
                // With several candidate routes only the first is drawn, and only once, guarded by
                // routeDrawn; with exactly one route it is drawn on every result.
                if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (walkingRouteResult.getRouteLines().size() > 1) {
                        walkingResult = walkingRouteResult;
                        if (!routeDrawn){
                            routeLine = walkingResult.getRouteLines().get(0);
                            IconWalkingRouteOverlay overlay = new IconWalkingRouteOverlay(baiduMap);
                            // The overlay becomes the map's marker click listener, so marker taps
                            // go to the latest route overlay.
                            baiduMap.setOnMarkerClickListener(overlay);
                            routeOverlay = overlay;
                            overlay.setData(walkingResult.getRouteLines().get(0));
                            overlay.addToMap();
                            overlay.zoomToSpan();
                            // Only this branch sets routeDrawn, which also blocks the
                            // several-routes branch of the driving callback, since both share the
                            // flag.
                            routeDrawn = true;
                        }
                    } else if (walkingRouteResult.getRouteLines().size() == 1) {
                        routeLine = walkingRouteResult.getRouteLines().get(0);
                        IconWalkingRouteOverlay overlay = new IconWalkingRouteOverlay(baiduMap);
                        routeOverlay = overlay;
                        baiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(walkingRouteResult.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    } else {
                        Log.d("route result", "结果数<0");
                        return;
                    }
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            // Mirrors the walking handler for driving results, using the custom driving overlay
            // and the same routeDrawn flag.
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(FindNursingForPayOverMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }
                if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    return;
                }
                if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (drivingRouteResult.getRouteLines().size() > 1) {
                        drivingResult = drivingRouteResult;
                        if (!routeDrawn) {
                            routeLine = drivingResult.getRouteLines().get(0);
                            DrivingRouteOverlay overlay = new IconDrivingRouteOverlay(baiduMap);
                            baiduMap.setOnMarkerClickListener(overlay);
                            routeOverlay = overlay;
                            overlay.setData(drivingResult.getRouteLines().get(0));
                            overlay.addToMap();
                            overlay.zoomToSpan();
                            routeDrawn = true;
                        }
                    } else if (drivingRouteResult.getRouteLines().size() == 1) {
                        routeLine = drivingRouteResult.getRouteLines().get(0);
                        DrivingRouteOverlay overlay = new IconDrivingRouteOverlay(baiduMap);
                        routeOverlay = overlay;
                        baiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(drivingRouteResult.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    } else {
                        Log.d("route result", "结果数<0");
                        return;
                    }
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
        // PlanNode takes a LatLng, so myLatLng from the first location result is the start point.
        PlanNode startNode = PlanNode.withLocation(myLatLng);
        // Arguments are swapped into latitude, longitude order because callers pass longitude
        // first.
        destLatLng = new LatLng(endLat, endLng);
        PlanNode endNode = PlanNode.withLocation(destLatLng);
        routeSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(startNode).to(endNode));
    }

    /**
     * Set only by the driving callback when it gets more than one route.
     */
    private DrivingRouteResult drivingResult = null;
    /**
     * Shared by the walking and driving handlers; clearOverlay resets it, so a multi-route result
     * is drawn once per cleared map.
     */
    private boolean routeDrawn = false;

    /**
     * 自定义驾车图层样式
     */
    class IconDrivingRouteOverlay extends DrivingRouteOverlay {

        public IconDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_en);
        }
    }

    /**
     * Set only by the walking callback when it gets more than one route.
     */
    private WalkingRouteResult walkingResult = null;

    /**
     * 自定义步行图层样式
     */
    class IconWalkingRouteOverlay extends WalkingRouteOverlay {

        public IconWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_en);
        }
    }


    String startStation = "金科路地铁站", endStation = "世纪大道地铁站";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_nursing_for_pay_over_map);
        bindViews();
        // Registers this screen with the shared ActivityHolder alongside the app's other
        // activities.
        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * onPause()当其它activity出现在当前activity之上时
     */
    @Override
    protected void onPause() {
        // The map view is told about the pause before the activity itself.
        mapView.onPause();
        super.onPause();
    }

    /**
     * onResume() 当重新进入当前activity时
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        if (webSocketClient != null){
            // On the first resume webSocketClient is still null, so no connection is attempted
            // here; the first one comes from locationHandler.
            if (webSocketClient.isClosed()) {
                connectWebSocket();
            }
        }
        /**
         * 为系统的方向传感器注册监听器
         */
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        //取消注册传感器监听
        sensorManager.unregisterListener(this);
        if (webSocketClient != null){
            webSocketClient.close();
        }
        super.onStop();
    }


    /**
     * onDestroy()  对应的是activity用户放弃使用当前activity并且系统回收当前activity资源时
     */
    @Override
    protected void onDestroy() {
        //退出时销毁定位
        locationClient.stop();
        //关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        markerIcon.recycle();
        if (timer != null){
            timer.cancel();
        }
        if (webSocketClient != null){
            webSocketClient.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                remindCareWorker();
                break;
            case R.id.Thered_see:
                // Toggles between NORMAL and COMPASS; when returning to NORMAL, overlook is reset
                // to 0 so the map goes flat.
                switch (locationMode) {
                    case NORMAL:
                        redSeeText.setText("罗盘");
                        locationMode = LocationMode.COMPASS;
                        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, locationIcon));
                        break;
                    case COMPASS:
                        redSeeText.setText("普通");
                        locationMode = LocationMode.NORMAL;
                        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, locationIcon));
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.overlook(0);
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        break;
                }
                break;

            case R.id.imag_location:
                // In NORMAL mode, setting firstLocate to true makes the next location result
                // recenter the map and post to locationHandler, which also calls connectWebSocket
                // again.
                switch (locationMode) {
                    case NORMAL:
                        firstLocate = true;
                        baiduMap.setMyLocationEnabled(true);
                        locationClient.start();
                        break;
                    case COMPASS:
                        // In COMPASS mode it only reapplies the configuration and flattens the
                        // tilt, without asking for a new location.
                        locationMode = LocationMode.COMPASS;
                        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, locationIcon));
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.overlook(0);
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        break;
                }
                break;

            case R.id.text_cacel:
                try {
                    intent = getIntent();
                    // Both cancel buttons reread the "id" extra, replacing any appointment id
                    // received over the socket, and open CancelOrderActivity with request code 3.
                    appointmentId = intent.getStringExtra("id");
                    Intent cancelIntent = new Intent(this, CancelOrderActivity.class);
                    if (appointmentId!=null){
                        cancelIntent.putExtra("id", appointmentId);
                    }
                    startActivityForResult(cancelIntent, 3);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.text_care_cancel:
                try {
                    intent = getIntent();
                    appointmentId = intent.getStringExtra("id");
                    Intent cancelIntent = new Intent(this, CancelOrderActivity.class);
                    if (appointmentId!=null){
                        cancelIntent.putExtra("id", appointmentId);
                    }
                    startActivityForResult(cancelIntent, 3);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Arrival can be confirmed only after the server has reported status "3"; any other
            // value, including the initial "", shows a toast instead.
            case R.id.text_make_true:
                System.out.println("此时的订单的状态值为： " + status);
                if (status.equals("3")){
                    confirmArrival();
                }else {
                    Toast.makeText(this, "请确保护工端已确认到岗！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_call_care_worker:
                // workerPhone is filled only from socket messages, so it stays "" until a worker's
                // details arrive.
                if (workerPhone.equals("")){
                    Toast.makeText(this, "护工电话获取失败，请关闭并重新打开当前界面！", Toast.LENGTH_SHORT).show();
                }else {
                    dial(workerPhone);
                }
                break;

        }
    }

    /**
     * 打电话
     * @param phone
     */
    private void dial(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        try{
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started for result with request code 3, which onActivityResult only logs.
            startActivityForResult(phoneIntent, 3);
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "模拟器没有打电话操作！谢谢", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 确认护工到岗
     */
    private void confirmArrival(){
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("id", appointmentId);
        params.put("careworkerId", careWorkerId);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The signature is computed on a background thread, and the request is then started on the
        // UI thread with the handler that receives the result.
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The sign is computed over the map before the "sign" key is added, so it never
                // covers itself.
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is closed before the request is started, so it covers
                        // only the signing step.
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, FindNursingForPayOverMapActivity.this,
                                "makeSureCareCome", 0, confirmHandler);
                    }
                });
            }
        });
        requestThread.start();
    }

    /**
     * 系统催单
     */
    private void remindCareWorker(){
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("id", appointmentId);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, FindNursingForPayOverMapActivity.this, "reminderCareAppo", 0,
                                remindHandler);
                    }
                });
            }
        });
        requestThread.start();
    }



    /**
     * 处理其它界面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                data.getStringExtra("place");
                break;
            case 3:
                System.out.println("webScoket重新链接 ");
                break;
        }
        switch(resultCode){
            case 1:
                finish();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 传感器获取的方向结果出来后执行
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION, values[DATA_X] is the azimuth in degrees.
        double lastX = event.values[SensorManager.DATA_X];
        // Only changes over one degree update the map: from 90.0, a reading of 90.6 is ignored,
        // while 91.7 sets direction to 91.
        if (Math.abs(lastX - lastDirection) > 1) {
            direction = (int) lastX;
            locationData = new MyLocationData.Builder()
                    .accuracy(accuracy)
                    .direction(direction)
                    .latitude(latitude)
                    .longitude(longitude)
                    .build();
            baiduMap.setMyLocationData(locationData);
        }
        // Updated on every event, so a slow drift of under one degree per event never reaches the
        // map.
        lastDirection = lastX;
    }

    /**
     * 百度定位后数据回调函数
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation != null && mapView != null){
                if (firstLocate){
                    try {
                        intent = getIntent();
                        // Missing "mCurrentLat" or "mCurrentLon" extras make this throw before
                        // firstLocate is cleared, so the same attempt repeats on each following
                        // result.
                        latitude = Double.valueOf(intent.getStringExtra("mCurrentLat"));
                        longitude = Double.valueOf(intent.getStringExtra("mCurrentLon"));
                        locationData = new MyLocationData.Builder()
                                .accuracy(bdLocation.getRadius())
                                .direction(direction)
                                .latitude(latitude)
                                .longitude(longitude)
                                .build();
                        baiduMap.setMyLocationData(locationData);

                        System.out.println("此刻的经纬度为：" + latitude + longitude);
                        //根据传入的用户位置更新地图
                        firstLocate = false;
                        // myLatLng is set here and nowhere else; routeTo and the timer bubble need
                        // it.
                        myLatLng = new LatLng(latitude, longitude);

                        MapStatus.Builder builder = new MapStatus.Builder();
                        // Centers on the user at zoom level 15.
                        builder.target(myLatLng).zoom(15.0f);
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        // Posts to locationHandler, which reads the appointment id and connects
                        // the socket on the handler's thread.
                        Message message = new Message();
                        message.what = 1;
                        locationHandler.sendMessage(message);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Draws POI search results with a marker overlay; a missing result or RESULT_NOT_FOUND only
     * shows a toast.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clears all overlays, including worker markers and routes, before adding the POI
            // markers.
            baiduMap.clear();
            PoiOverlay overlay = new PoiMarkerOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(poiResult);
            overlay.addToMap();
            overlay.zoomToSpan();
            switch (searchFlag){
                default:
                    break;
            }
        }  else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo city : poiResult.getSuggestCityList()) {
                strInfo += city.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // Shows the POI name and address on success, otherwise a not-found toast.
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, poiDetailResult.getName() + ": " + poiDetailResult.getAddress(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Replaces the search box's adapter with the non-null keys of the new suggestions; a null
     * result or null list leaves the old adapter in place.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            return;
        }
        suggestions = new ArrayList<String>();
        for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
            if (info.key != null) {
                suggestions.add(info.key);
            }
        }
        suggestAdapter = new ArrayAdapter<String>(
                FindNursingForPayOverMapActivity.this, R.layout.pupo_adapter, suggestions);
        searchView.setAdapter(suggestAdapter);
        suggestAdapter.notifyDataSetChanged();
    }



    /**
     * A POI overlay whose marker taps start a detail search by uid, which is answered in
     * onGetPoiDetailResult.
     */
    private class PoiMarkerOverlay extends PoiOverlay {
        public PoiMarkerOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public boolean onItemClick(int i) {
            // The parent handler runs first; returning true reports the tap as handled.
            super.onItemClick(i);
            PoiInfo info = getPoiResult().getAllPoi().get(i);
            poiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(info.uid));
            return true;
        }
    }

    /**
     * Shows the update dialog from the fields filled by versionHandler, which must have run first.
     */
    private void showUpdateDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("升级提示");
        // The size is given in bytes and shown in whole megabytes by integer division: 5767168 /
        // 1024 / 1024 gives 5.
        sizeMb = Integer.parseInt(packageSize) / 1024/ 1024;
        builder.setMessage("版本：" + versionName + "\n大小：" + sizeMb +"M" + "\n修改Bug:" + fixBugs
                +  "\n增加功能: " + versionDescription);
        // 点马上更新时启动下载服务下载新版本，点稍后再说时关闭对话框
        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
                // Overwrites the stored sid with "1", so later signed requests from confirmArrival
                // and remindCareWorker read that value.
                editor.putString("sid", "1");
                editor.commit();
                dialog.dismiss();
                Intent intent = new Intent(FindNursingForPayOverMapActivity.this, DownloadServiceNew.class);
                // The download URL is the image base URL plus the filepath from the version reply.
                intent.putExtra("url", ApplcationLike.IMAGE_BASE_UIL + filePath);
                startService(intent);
            }
        });
        builder.show();
    }

    /**
     * 清除所有Overlay
     * @param view
     */
    public void clearOverlay(View view){
        if(baiduMap != null){
            baiduMap.clear();
        }
        marker = null;
        routeDrawn = false;
    }

    /**
     * Redraws the nearby workers from the last parsed lists, which also schedules a new
     * elapsed-time task.
     */
    public void resetOverlay(View view){
        clearOverlay(null);
        showNearbyWorkers();
    }




}
