/*
 * Shows one nursing order and drives the user's next step on it. initViews reads the order id and
 * stored credentials, then loadOrderDetail sends a signed "datafororder" request.
 * orderDetailHandler copies the reply into fields and views, sets actionType from the status, and
 * calls getCustomerServicePhone. That reply's handler saves the phone and runs setupViews, which
 * attaches listeners and calls connectWebSocket. Websocket messages, pull-to-refresh and returns
 * from child screens opened with request code 1 all call loadOrderDetail again, so the whole chain
 * repeats on every reload. onClick uses actionType and status to choose between confirming
 * arrival, finishing, rebooking, rating and calling support.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingForPayOverMapActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.NewsOrderMapActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * 这是订单详情地图模式界面
 */

public class OderDetailMapActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateText, serviceNameText;
    private Toolbar toolbar;
    private ImageView returnImage;
    private SmartRefreshLayout refreshLayout;
    private TextView titleText, rightToolbarText, careTypeText, orderTimeText,
            saySomeText, haveOverSomeText, closeSomeText, nurseNameText, nurseSexText,
            nurseAgeText, serviceNumText, scoreText, allPriceText, oneDayPriceText,
            serviceDaysText, timeText, liveText, serviceDayText, oneDayText, numText,
            allMoneyText, orderNumText, payTypeText, leftButton, rightButton, orderCloseText,
            seeMapText, unitAgeText, addNumText, beenCareNumText, addText, careText, unitText, cancelServiceText;
    private ImageView nurseImage;
    private LinearLayout noOverLayout, haveOverLayout, closeLayout, carePeopleLayout, careHistoryLayout;
    /**
     * Most of these are filled from the detail reply in orderDetailHandler and read later by
     * onClick and the other handlers. userId, accessToken and sid come from the "userdata"
     * preferences instead. sign is overwritten by whichever request last finished signing.
     */
    private String userId, accessToken, sign, orderId, orderDetailResponse, addressDetail,
            latitude, longitude, addressRegion, arriveTime, finishTime, createDate, sid, caredAge,
            catPrice, totalPrice, priceAddCoefficient, caredPeopleCoefficient, appointmentComment,
            dayNum, catName, orderNo, payTime, payMethod, fromTime, status,
            photoUrl, careWorkerName, customerServiceResponse, customerPhone, timeType;
    /**
     * Holds fromTime split on spaces; only the first piece is shown.
     */
    private String[] timeParts;
    private JSONObject orderDetail, orderJson, customerServiceJson, careWorkerJson;
    private int dayCount;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    //线程
    private Thread requestThread;
    private int pageIndex = 1, pageSize = 1;
    //护工的基本信息
    private String sex = "", age = "", score = "5.0", serviceNum = "0", nameInitial = "";
    /**
     * Picks the meaning of the left and right buttons in onClick: 4 confirms arrival, 2 finishes
     * the service or calls support, 3 rebooks or rates. The default 1 matches no case, so both
     * buttons do nothing until a status from 3 to 6 has been loaded. Statuses 1, 2, 7, 8 and 0
     * leave the previous value in place.
     */
    private int actionType = 1;//状态码默认值1
    /**
     * Shared by initViews, which reads the launch extras from it once, and by every navigation,
     * which then replaces it.
     */
    private Intent intent;
    private JSONObject takeOverResult;
    //careworkerId，这里找到护工以后返回的是careWorkerId
    private String careWorkerId = "";
    /**
     * connectWebSocket appends the stored userId to this prefix to form the connection URI.
     */
    private static final String webSocketUrlPrefix = ApplcationLike.WEB_SOCKET_UIL + "/f/interface/websocket/userApp?userId=";
    private Gson gson; // g s o n 解析框架
    private URI webSocketUri;
    /**
     * Null until the load chain first reaches connectWebSocket; later calls reuse it while it is
     * open or connecting and replace it once it is closed.
     */
    private org.java_websocket.client.WebSocketClient webSocketClient;
    private Thread webSocketThread;
    /**
     * The "method" field of the last websocket text message, used to choose whether to reload.
     */
    private String method;
    //接单请求返回的结果
    private Handler takeOverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            try {
                takeOverResult = JSONObject.parseObject(message);
                intent = new Intent(OderDetailMapActivity.this, CompateServiceActivity.class);
                intent.putExtra("id", orderId);
                intent.putExtra("img", ApplcationLike.IMAGE_BASE_UIL + photoUrl);
                intent.putExtra("name", careWorkerName);
                intent.putExtra("sex", sex);
                intent.putExtra("age", age);
                intent.putExtra("score", score);
                intent.putExtra("serviceNum", serviceNum);
                intent.putExtra("price", totalPrice);
                intent.putExtra("arriveTime", arriveTime);
                intent.putExtra("cancelTime", finishTime);
                intent.putExtra("careWorkerId", careWorkerId);
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    //确认到岗请求返回的结果
    private Handler confirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(OderDetailMapActivity.this, "确认到岗成功！", Toast.LENGTH_SHORT).show();
            loadOrderDetail();
        }
    };
    //请求订单详情
    private Handler orderDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            orderDetailResponse = (String) msg.obj;
            try {
                orderDetail = JSONObject.parseObject(orderDetailResponse);
                refreshLayout.finishRefresh();
                //获取护工、地址、价格等信息
                orderId = orderDetail.getString("id");
                try {
                    careWorkerId = orderDetail.getString("careworkerId");
                } catch (Exception e) {
                    carePeopleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // An empty id means no worker is attached yet, so the worker block is hidden; once a
                // worker is attached it is shown again.
                if (careWorkerId.equals("")) {
                    carePeopleLayout.setVisibility(View.GONE);
                } else {
                    carePeopleLayout.setVisibility(View.VISIBLE);
                }
                //获取服务地址和经纬度
                addressDetail = orderDetail.getString("addressDetail");
                addressRegion = orderDetail.getString("addressRegion");
                try {
                    // These coordinates are only passed on to the map screen opened from
                    // seeMapText.
                    latitude = orderDetail.getString("latitude");
                    longitude = orderDetail.getString("longitude");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取服务开始时间，创建时间
                try {
                    arriveTime = orderDetail.getString("arriveTime");
                    finishTime = orderDetail.getString("finishTime");
                    createDate = orderDetail.getString("createDate");//订单创建的时间
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取护工服务的收费，基本费用和总费用
                catPrice = orderDetail.getString("catPrice");//基本收费
                totalPrice = orderDetail.getString("totalPrice");//总收费
                priceAddCoefficient = orderDetail.getString("priceAddCoefficient");//加价系数
                caredPeopleCoefficient = orderDetail.getString("caredPeopleCoefficient");//被护人数系数
                //护理预约说明
                try {
                    appointmentComment = orderDetail.getString("careAppoComment");//护理预约说明
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //服务用户的年龄
                caredAge = orderDetail.getString("caredAge");
                //服务天数
                dayNum = orderDetail.getString("dayNum");
                //护理类型
                catName = orderDetail.getString("catName");
                //服务订单号
                orderNo = orderDetail.getString("orderNo");
                //支付完成时间
                try {
                    payTime = orderDetail.getString("payTime");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取来服务的时间
                fromTime = orderDetail.getString("fromTime");
                //判断是什么类型的服务方式，1.天 2.月 3.次
                timeType = orderDetail.getString("timeType");
                //护工基本信息：头像，身份信息,服务数量，评分，还有姓名的第一个字给提取出来
                try {
                    // A missing careWorker object makes the reads below fail, which hides the
                    // worker block and leaves photoUrl, careWorkerName and serviceNum at their
                    // earlier values.
                    careWorkerJson = orderDetail.getJSONObject("careWorker");
                    photoUrl = careWorkerJson.getString("photo");//头像地址
                    try {
                        careWorkerName = careWorkerJson.getString("name");//护工姓名
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    serviceNum = careWorkerJson.getString("serviceNum");//服务数量
                } catch (Exception e) {
                    carePeopleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // sex, age and score are read in separate blocks so that each failure stays local.
                // If careWorkerJson is null, all three fail and keep their earlier values.
                try {
                    sex = careWorkerJson.getString("sex");//护工性别
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    age = careWorkerJson.getString("age");//护工年龄
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    score = careWorkerJson.getString("score");//护工顾客评分
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //订单详细信息
                orderJson = orderDetail.getJSONObject("order");
                //支付信息
                try {
                    //支付类型：alipay为支付宝，其他为微信
                    payMethod = orderJson.getString("payMethod");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //订单状态
                try {
                    status = orderDetail.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //1.订单未完成,等待护工接单
                if (status.equals("1")) {
                    noOverLayout.setVisibility(View.VISIBLE);
                    haveOverLayout.setVisibility(View.INVISIBLE);
                    closeLayout.setVisibility(View.INVISIBLE);
                    //隐藏查看地图按钮
                    seeMapText.setVisibility(View.GONE);
                    saySomeText.setText("订单未完成等待护工接单");
                } else if (status.equals("2")) {
                    noOverLayout.setVisibility(View.VISIBLE);
                    haveOverLayout.setVisibility(View.INVISIBLE);
                    closeLayout.setVisibility(View.INVISIBLE);
                    saySomeText.setText("订单未完成等待护工到岗");
                    seeMapText.setVisibility(View.VISIBLE);
                } else if (status.equals("3")) {
                    noOverLayout.setVisibility(View.INVISIBLE);
                    haveOverLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.INVISIBLE);
                    haveOverSomeText.setText("订单未完成：护工已到岗");
                    leftButton.setText("确认到岗");
                    rightButton.setText("联系客服");
                    // actionType 4 makes the left button call confirmArrival and the right button
                    // call support.
                    actionType = 4;
                } else if (status.equals("4")) {
                    noOverLayout.setVisibility(View.INVISIBLE);
                    haveOverLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.INVISIBLE);
                    haveOverSomeText.setText("订单未完成：服务进行中..");
                    leftButton.setText("完成服务");
                    rightButton.setText("联系客服");
                    // Statuses 4 and 5 share actionType 2. onClick tells them apart by status and
                    // refuses to finish while the status is still 4.
                    actionType = 2;
                } else if (status.equals("5")) {
                    noOverLayout.setVisibility(View.INVISIBLE);
                    haveOverLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.INVISIBLE);
                    haveOverSomeText.setText("订单未完成：护工已确认完成服务");
                    leftButton.setText("完成服务");
                    rightButton.setText("联系客服");
                    actionType = 2;
                } else if (status.equals("6")) {
                    noOverLayout.setVisibility(View.INVISIBLE);
                    haveOverLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.INVISIBLE);
                    haveOverSomeText.setText("已完成");
                    leftButton.setText("再次预约");
                    rightButton.setText("评价");
                    // actionType 3 turns the buttons into rebook and rate.
                    actionType = 3;
                } else if (status.equals("7")) {
                    closeLayout.setVisibility(View.VISIBLE);
                    noOverLayout.setVisibility(View.INVISIBLE);
                    haveOverLayout.setVisibility(View.INVISIBLE);
                    closeSomeText.setText("订单关闭");
                } else if (status.equals("8")) {
                    closeLayout.setVisibility(View.VISIBLE);
                    noOverLayout.setVisibility(View.INVISIBLE);
                    haveOverLayout.setVisibility(View.INVISIBLE);
                    closeSomeText.setText("订单已取消");
                } else if (status.equals("0")) {
                    closeLayout.setVisibility(View.VISIBLE);
                    noOverLayout.setVisibility(View.INVISIBLE);
                    haveOverLayout.setVisibility(View.INVISIBLE);
                    closeSomeText.setText("订单关闭");
                    orderCloseText.setVisibility(View.GONE);
                }
                //接着，设置UI
/*                1.先是护工基本信息：头像，名字，性别，服务数量，评分
                姓名的第一个字，比如：张护工*/
                try {
                    // The worker labels have their own try block, so a failure here skips the
                    // remaining worker labels but not the order fields below.
                    ImageLoader.loadImage(OderDetailMapActivity.this, ApplcationLike.IMAGE_BASE_UIL + photoUrl, nurseImage);
                    try {
                        // Only the first character of the name is shown, followed by "护工". An
                        // empty or missing name leaves nameInitial at its previous value, which is
                        // "" on the first load.
                        nameInitial = careWorkerName.substring(0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //性别
                    if (sex.equals("1")) {
                        nurseSexText.setText("男");
                    } else if (sex.equals("")) {
                        nurseSexText.setVisibility(View.GONE);
                    } else {
                        nurseSexText.setText("女");
                    }
                    nurseNameText.setText(nameInitial + "护工");
                    if (age.equals("")) {
                        nurseAgeText.setVisibility(View.GONE);
                        unitAgeText.setVisibility(View.GONE);
                    } else {
                        nurseAgeText.setText(age);
                    }
                    serviceNumText.setText(serviceNum);
                    if (score.equals("")) {
                        scoreText.setVisibility(View.GONE);
                    } else {
                        scoreText.setText(score);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A dayNum that is not an integer throws here and, through the outer catch, leaves
                // every view below unchanged.
                dayCount = Integer.parseInt(dayNum);
                careTypeText.setText(catName);//护理类型
                // The base price and both coefficients are each shown in two places in the layout.
                oneDayPriceText.setText(catPrice);//一天的价格
                oneDayText.setText(catPrice);
                addNumText.setText(priceAddCoefficient);
                beenCareNumText.setText(caredPeopleCoefficient);
                addText.setText(priceAddCoefficient);
                careText.setText(caredPeopleCoefficient);
                allMoneyText.setText(totalPrice);//总的价格
                allPriceText.setText(totalPrice);
                serviceDaysText.setText(dayNum);
                //只显示服务开始时间的日期部分
                if (fromTime != null && !fromTime.equals("")) {
                    timeParts = fromTime.split(" ");
                    fromTime = timeParts[0];
                    timeText.setText(fromTime);
                }
                liveText.setText(addressRegion + addressDetail);//家庭地址
                serviceDayText.setText(dayNum);
                numText.setText(dayNum);
                orderNumText.setText(orderNo);
                orderTimeText.setText(createDate);
                // Any value other than "alipay", including an empty one, is labelled 微信.
                if (payMethod.equals("alipay")) {
                    payTypeText.setText("支付宝");
                } else {
                    payTypeText.setText("微信");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            getCustomerServicePhone();
        }
    };

    /**
     * Handles the "getConfigUrlsByType" reply. cusTel is kept in customerPhone for callPhone and
     * written to the "userdata" preferences with commit, which writes synchronously on this
     * thread. setupViews runs afterwards even if parsing failed, so the screen is rewired on every
     * detail load.
     */
    private Handler customerServiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            customerServiceResponse = (String) msg.obj;
            try {
                customerServiceJson = JSONObject.parseObject(customerServiceResponse);
                System.out.println("客服的电话"+String.valueOf(customerServiceJson));
                customerPhone = customerServiceJson.getString("cusTel");
                editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
                editor.putString("cusTel", customerPhone);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupViews();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_map);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * 获取控件
     */
    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnImage = findViewById(R.id.return_title);
        refreshLayout = findViewById(R.id.refreshLayout_my);
        titleText = findViewById(R.id.toolbar_title_text);
        rightToolbarText = findViewById(R.id.right_text_toolbar);
        saySomeText = findViewById(R.id.text_say_some);
        haveOverSomeText = findViewById(R.id.text_have_over_say_some);
        closeSomeText = findViewById(R.id.text_close_say_some);
        nurseNameText = findViewById(R.id.text_nuerse_name);
        nurseSexText = findViewById(R.id.text_nuerse_sex);
        nurseAgeText = findViewById(R.id.text_nuerse_age);
        serviceNumText = findViewById(R.id.text_service_num);
        scoreText = findViewById(R.id.text_get_score);
        allPriceText = findViewById(R.id.text_all_price);
        oneDayPriceText = findViewById(R.id.text_service_one_day);
        serviceDaysText = findViewById(R.id.text_service_days);
        timeText = findViewById(R.id.text_time);
        liveText = findViewById(R.id.text_live);
        careTypeText = findViewById(R.id.text_care_type);
        serviceDayText = findViewById(R.id.text_service_day);
        oneDayText = findViewById(R.id.text_one_day);
        numText = findViewById(R.id.text_num);
        allMoneyText = findViewById(R.id.text_all_money);
        orderNumText = findViewById(R.id.text_prder_num);
        orderTimeText = findViewById(R.id.text_order_time);
        payTypeText = findViewById(R.id.text_pay_type);
        leftButton = findViewById(R.id.text_left_btn);
        rightButton = findViewById(R.id.text_right_btn);
        orderCloseText = findViewById(R.id.text_order_close);
        seeMapText = findViewById(R.id.text_see_map);
        unitAgeText = findViewById(R.id.text_unit_age);
        addNumText = findViewById(R.id.text_add_num);
        beenCareNumText = findViewById(R.id.text_been_care_num);
        addText = findViewById(R.id.text_add);
        careText = findViewById(R.id.text_care);
        unitText = findViewById(R.id.tv_byte);
        serviceNameText = findViewById(R.id.tv_service_name);
        cancelServiceText = findViewById(R.id.text_cacel_service);//取消预约
        setSupportActionBar(toolbar);
        nurseImage = findViewById(R.id.img_nuerse);//护工头像
        noOverLayout = findViewById(R.id.ll_no_over);//订单未结束模块
        haveOverLayout = findViewById(R.id.ll_have_over);//订单已结束模块
        closeLayout = findViewById(R.id.ll_close);//订单已关闭模块
        carePeopleLayout = findViewById(R.id.ll_care_people);//护工的信息
        careHistoryLayout = findViewById(R.id.ll_care_history);//护理记录
        // orderId and careWorkerId start from the launching intent's extras and are overwritten by
        // the first detail reply.
        intent = getIntent();
        try {
            orderId = intent.getStringExtra("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            careWorkerId = intent.getStringExtra("careWorkerId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing credentials fall back to "1", so requests are still sent rather than skipped.
        // connectWebSocket rereads userId with "" as its default.
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        //请求网络获取数据
        loadOrderDetail();
    }

    /**
     * 设置控件
     */
    private void setupViews() {
        // Runs after every detail load, not once, so the refresh callback and click listeners are
        // set again each time. Setting a click listener replaces the previous one.
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnImage.setVisibility(View.VISIBLE);
        titleText.setText("订单信息");
        // The callback only reloads the order, and each reload in turn ends with setupViews.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                loadOrderDetail();
            }
        });
        returnImage.setOnClickListener(this);
        orderCloseText.setOnClickListener(this);
        seeMapText.setOnClickListener(this);
        careHistoryLayout.setOnClickListener(this);
        cancelServiceText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        //服务时长的单位（回复里没有时为 null，保持原样）
        if (timeType != null) switch (timeType) {
            case "1":
                unitText.setText("天");
                serviceNameText.setText("服务天数");
                break;
            case "2":
                unitText.setText("月");
                serviceNameText.setText("服务月数");
                break;
            case "3":
                unitText.setText("次");
                serviceNameText.setText("服务次数");
                break;
        }
        //连接websocket
        connectWebSocket();
    }

    /**
     * 请求订单详情
     */
    private void loadOrderDetail() {
        // Sends sid, time_stamp and id to "datafororder". Signing runs on a new thread, then the
        // UI thread dismisses the dialog, adds the sign and starts the request; the reply goes to
        // orderDetailHandler. The sign entry is added only after signParams returns, so the map
        // being signed never contains it.
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("id", orderId);
        // The dialog is kept in a shared static field on ApplcationLike. It is dismissed as soon
        // as signing ends, before the request itself is started.
        ApplcationLike.loadingDialog = new LoadingDialog(OderDetailMapActivity.this);
        ApplcationLike.loadingDialog.show();
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                // The request is started on the UI thread. The handlers that receive replies are
                // field initializers, so they are bound to the thread that built the activity.
                OderDetailMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //取消请求动画
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, OderDetailMapActivity.this, "datafororder", 0, orderDetailHandler);
                    }
                });
            }
        });
        requestThread.start();
    }


    /**
     * 连接websocket
     */
    private void connectWebSocket() {
        // Builds the URI and client on a background thread. A new client, with the URI built from
        // the userId read at that call, replaces one that has closed.
        try {
            webSocketThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // userId is reread here with "" as its default, unlike the "1" used in
                        // initViews.
                        SharedPreferences preferences = getSharedPreferences("userdata", MODE_PRIVATE);
                        userId = preferences.getString("userId", "");
                        gson = new Gson();
                        try {
                            webSocketUri = new URI(webSocketUrlPrefix + userId);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        // A closed client cannot connect again, so a new client is built whenever
                        // there is none or the last one is closing or closed; an open or connecting
                        // client is kept.
                        if (webSocketClient == null || webSocketClient.isClosing() || webSocketClient.isClosed()) {
                            webSocketClient = new org.java_websocket.client.WebSocketClient(webSocketUri, new org.java_websocket.drafts.Draft_6455()) {
                                //接收连接打开
                                @Override
                                public void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
                                    System.out.println("打开链接");
                                }

                                //接收消息
                                @Override
                                public void onMessage(String message) {
                                    // Expects a JSON object with a "method" field.
                                    // grabResultForUser, arrivedResultForUser and
                                    // finishedResultForUser each reload the order on the UI
                                    // thread, because loadOrderDetail touches views and shows a
                                    // dialog. Other names are ignored, and a missing field or
                                    // non-JSON text throws into the catch.
                                    System.out.println("收到消息" + message);
                                    try {
                                        JSONObject jsonObject = JSONObject.parseObject(message);
                                        method = jsonObject.getString("method");
                                        switch (method) {
                                            case "grabResultForUser":
                                                System.out.println("收到消息：grabResultForUser");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadOrderDetail();
                                                    }
                                                });
                                                break;
                                            case "arrivedResultForUser":
                                                System.out.println("收到消息：arrivedResultForUser");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadOrderDetail();
                                                    }
                                                });
                                                break;
                                            case "finishedResultForUser":
                                                System.out.println("收到消息：finishedResultForUser");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadOrderDetail();
                                                    }
                                                });
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                //接收连接关闭，不是本界面关闭的（onStop 会先置空）就用新的客户端重新连接
                                @Override
                                public void onClose(int code, String reason, boolean remote) {
                                    if (remote && this == webSocketClient) {
                                        connectWebSocket();
                                    }
                                    System.out.println("链接已关闭");
                                }

                                //接收发生错误的时候
                                @Override
                                public void onError(Exception ex) {
                                    ex.printStackTrace();
                                    System.out.println("发生错误已关闭");
                                }

                                //接收字节消息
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
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webSocketThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接单
     */
    private void takeOverOrder() {
        // Sends sid, time_stamp, id and careworkerId to "takeoverorder", in the same
        // sign-then-request order as loadOrderDetail; takeOverHandler receives the reply. It is
        // reached only from the left button, when actionType is 2 and status is not "4".
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("id", orderId);
        params.put("careworkerId", careWorkerId);
        ApplcationLike.loadingDialog = new LoadingDialog(OderDetailMapActivity.this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                OderDetailMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //取消请求动画
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, OderDetailMapActivity.this, "takeoverorder", 0, takeOverHandler);
                    }
                });
            }
        }).start();

    }

    //预约订单地址页面用户确认护工到岗
    private void confirmArrival() {
        // Unlike the other requests, it rereads userId, the access token and sid from preferences
        // before signing. It then posts id and careworkerId to "makeSureCareCome", and
        // confirmHandler reloads the order afterwards.
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("id", orderId);
        params.put("careworkerId", careWorkerId);
        ApplcationLike.loadingDialog = new LoadingDialog(OderDetailMapActivity.this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                OderDetailMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //取消请求动画
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, OderDetailMapActivity.this, "makeSureCareCome", 0, confirmHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 页面跳转回来后刷新订单详情
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen opened here with request code 1 (service completion, cancel, rating)
        // triggers a reload on return, whatever the result code.
        switch (requestCode) {
            //预约订单待接单跳转响应
            case 1:
                loadOrderDetail();
                break;
            default:
                break;
        }
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回按钮
            case R.id.return_title:
                finish();
                break;
            //取消预约
            case R.id.text_cacel_service:
                System.out.println("取消预约");
                intent = new Intent(OderDetailMapActivity.this, CancelOrderActivity.class);
                intent.putExtra("id", orderId);
                if (careWorkerId != "") {
                    intent.putExtra("careWorkerId", careWorkerId);
                }
                startActivityForResult(intent, 1);
                break;
            //左边的按钮
            case R.id.text_left_btn:
                // Depends on actionType from the last load; with the default 1, nothing happens.
                switch (actionType) {
                    //完成服务和再次预约
                    case 2:
                        // Status 4 means the worker has not yet confirmed finishing, so the user
                        // is only asked to wait. At status 5, takeOverOrder proceeds and its reply
                        // opens the completion screen.
                        if (status.equals("4")) {
                            System.out.println("完成服务");
                            Toast.makeText(OderDetailMapActivity.this, "请确保护工端已确认完成服务，谢谢", Toast.LENGTH_SHORT).show();
                        } else {
                            System.out.println("完成服务");
                            takeOverOrder();
                        }
                        break;
                    case 3:
                        System.out.println("再次预约");
                        intent = new Intent(OderDetailMapActivity.this, NewsOrderMapActivity.class);
                        intent.putExtra("workerId", careWorkerId);
                        intent.putExtra("workerName", careWorkerName);
                        startActivity(intent);
                        break;
                    case 4:
                        System.out.println("确认到岗");
                        confirmArrival();
                        break;

                }
                break;
            //右边的按钮
            case R.id.text_right_btn:
                // Right button: a support call for actionType 2 and 4, and rating for 3.
                switch (actionType) {
                    case 2:
                        System.out.println("联系客服");
                        // customerPhone stays null until a customer-service reply has been parsed.
                        callPhone(customerPhone);
                        break;
                    case 3:
                        System.out.println("评价");
                        intent = new Intent(OderDetailMapActivity.this, EvaluateActivity.class);
                        intent.putExtra("id", orderId);
                        intent.putExtra("img", ApplcationLike.IMAGE_BASE_UIL + photoUrl);
                        intent.putExtra("name", careWorkerName);
                        intent.putExtra("sex", sex);
                        intent.putExtra("age", age);
                        intent.putExtra("score", score);
                        intent.putExtra("serviceNum", serviceNum);
                        intent.putExtra("careWorkerId", careWorkerId);
                        intent.putExtra("price", totalPrice);
                        intent.putExtra("arriveTime", arriveTime);
                        intent.putExtra("cancelTime", finishTime);
                        startActivityForResult(intent, 1);
                        break;
                    case 4:
                        System.out.println("联系客服");
                        callPhone(customerPhone);
                        break;
                }
                break;
            //订单已结束的再次预约
            case R.id.text_order_close:
                intent = new Intent(OderDetailMapActivity.this, NewsOrderMapActivity.class);
                intent.putExtra("workerId", careWorkerId);
                intent.putExtra("workerName", careWorkerName);
                startActivity(intent);
                break;
            //查看护理记录
            case R.id.ll_care_history:
                intent = new Intent(OderDetailMapActivity.this, CareHistoryActivity.class);
                intent.putExtra("careId", orderId);
                startActivity(intent);
                break;
            //查看护理地图
            case R.id.text_see_map:
                // The map screen gets the order id, the "orderDetail" origin tag and the saved
                // coordinates. This screen finishes right away, so leaving the map does not return
                // here.
                intent = new Intent(OderDetailMapActivity.this, FindNursingForPayOverMapActivity.class);
                intent.putExtra("id", orderId);
                intent.putExtra("whichActivity", "orderDetail");
                intent.putExtra("mCurrentLat", latitude);
                intent.putExtra("mCurrentLon", longitude);
                startActivityForResult(intent, 1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 拨打客服电话
     */

    private void callPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. If no app handles the intent, the exception is caught and a toast is shown.
        try {
            //启动拨号界面
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "模拟器没有打电话操作！谢谢", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求客服电话
     */
    private void getCustomerServicePhone() {
        // Requests the "userApp" config through "getConfigUrlsByType", in the same
        // sign-then-request order as loadOrderDetail; customerServiceHandler uses the reply's
        // cusTel. It is called at the end of each detail reply, so the phone is fetched again on
        // every reload.
        final String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("type", "userApp");
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                OderDetailMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, OderDetailMapActivity.this, "getConfigUrlsByType", 0, customerServiceHandler);
                    }
                });
            }
        });
        requestThread.start();
    }


    /**
     * 销毁时关闭websocket
     */
    @Override
    protected void onDestroy() {
        // The check is needed because webSocketClient only exists after the load chain has reached
        // connectWebSocket.
        if (webSocketClient != null) {
            webSocketClient.close();
        }
        super.onDestroy();
    }

    /**
     * 停止时关闭websocket
     */
    @Override
    protected void onStop() {
        // Makes the same guarded client call as onDestroy, but each time the screen stops, and
        // drops the client so that its close is not taken for a server close; onRestart connects
        // a new client.
        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }
        super.onStop();
    }

    /**
     * 回到本界面时重新连接websocket
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        connectWebSocket();
    }
}
