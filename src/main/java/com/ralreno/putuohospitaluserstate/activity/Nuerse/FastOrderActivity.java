/*
 * Runs the quick care-booking screen, from loading the choices through payment. On creation it
 * reads the saved session values and asks the server for area, care-type and price data. Click
 * handlers are wired only when that reply arrives. The chosen city, care type and start time go
 * into the static FastOrderInfo fields, and submitting sends them with the typed contact, address
 * and note to create an order. The order reply opens a pay dialog, then a prepay request, an
 * Alipay call on a worker thread, and finally a server check of the order status that closes the
 * screen. Each server call signs its parameters on a background thread, then starts the request on
 * the UI thread, and a Handler field receives the reply.
 */
package com.ralreno.putuohospitaluserstate.activity.Nuerse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.my.PayResult;
import com.ralreno.relyAndTool.constants.FastOrderInfo;
import com.ralreno.relyAndTool.constants.ServerConfig;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.ChoiceCityPopup;
import com.ralreno.relyAndTool.widget.ChoiceCityPopup1;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.PaybottomDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速预约页面
 */
public class FastOrderActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout cityLayout;
    private LinearLayout careTypeLayout;
    private LinearLayout dateLayout;
    private TextView submitText;

    /**
     * Both popups are built once in initViews and reused. Each open hands them the current list
     * data again and replaces the selection listener.
     */
    private ChoiceCityPopup cityPopup;
    private ChoiceCityPopup1 careTypePopup;

    private TextView cityText;
    private ImageView cityArrow;
    private Animation cityArrowAnim;

    private TextView stateText;
    private TextView careTypeText;
    private ImageView careTypeArrow;
    /**
     * Holds Date.toString() of the last confirmed pick, and only its character positions are read.
     */
    private String selectedDate;
    private TextView dateText;

    /**
     * Date text plus the HH:mm:ss part, stored into FastOrderInfo.fromTime and sent as the order
     * start time.
     */
    private String appointmentTime;

    private EditText contactEdit;
    private EditText addressEdit;
    private EditText noteEdit;
    private TextView moneyText;

    private Toolbar toolbar;
    private ImageView backImage;
    private TextView titleText;
    private TextView rightText;

    /**
     * Several reply handlers share this field, and each overwrites it with the reply it is
     * parsing; each reads it only inside its own handleMessage.
     */
    private JSONObject resultJson;
    /**
     * Set by the order reply and reused by requestPrepayId and verifyServicePayment, so those
     * calls carry a real order number only after a submit reply has been parsed.
     */
    private String orderNo;
    private String totalPrice;

    private PaybottomDialog payDialog; //支付的dialog
    private double payAmount; //支付金额

    /**
     * Only verifyServicePayment stores its thread here; the other requests start threads that are
     * not kept.
     */
    private Thread networkThread;
    private JSONObject payResult;
    private String orderStatus;

    private String prepayId;
    private String month;
    private String formattedDate;

    /**
     * Session values are read once in initViews. accessToken is the key passed to SignUtil for
     * every request, while sid and userId travel as request parameters.
     */
    private SharedPreferences prefs;
    private String userId;
    private String accessToken;
    private String sid;

    // 支付宝
    private Handler payHandler = new Handler() {
        // A field initializer creates this Handler while the activity is constructed on the main
        // thread, so it runs there. startAlipay's worker thread posts to it with what 1 and the
        // SDK result map.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The cast holds for the messages startAlipay sends, whose obj is the map
                    // returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // A resultStatus of "9000" (paid) or "8000" (still being confirmed) leads to the
                    // server check. Every other status shows a failure toast, and the order stays
                    // unpaid on this screen.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功，8000为处理中，都向服务器查询
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        verifyServicePayment();//先去验证订单的状态
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(FastOrderActivity.this, "支付失败~~~~", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    // 服务器验证支付结果的回调
    private Handler verifyHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply without "orderStatus" makes orderStatus null, which is switched on as "null"
            // and so takes the default branch.
            payResult = JSON.parseObject(msg.obj.toString());
            // The field payResult here is the server's parsed JSON reply, not the PayResult object
            // built in payHandler.
            System.out.println("验证服务器是否收到钱的回调" + String.valueOf(payResult));
            orderStatus = payResult.getString("orderStatus");
            // "1" means the server is still processing and "2" means it confirmed payment. Any
            // other value is not a confirmed payment either and shows the processing toast. In
            // every branch the activity finishes.
            switch (String.valueOf(orderStatus)) {

                case "1":
                    Toast.makeText(FastOrderActivity.this,"处理中，请稍后~~",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case "2":
                    Toast.makeText(FastOrderActivity.this,"支付成功~~",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    Toast.makeText(FastOrderActivity.this,"处理中，请稍后~~",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    //点击提交预下单
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the reply string passed in by ApiRequest. If parsing fails or a field is
            // missing, the catch only prints the trace, and no pay dialog appears.
            String jsonString = (String) msg.obj;
            try {
                resultJson = JSON.parseObject(jsonString);
                System.out.println("提交快速预约数据成功：" + String.valueOf(resultJson));
                orderNo = resultJson.getString("orderNo");
                totalPrice = resultJson.getString("totalPrice");
                // Example: a totalPrice of "120.00" becomes 120.0, which goes to the dialog
                // constructor. A null or non-numeric price throws here and stops the flow before
                // the dialog.
                payAmount = Double.parseDouble(totalPrice);

                // A new dialog is made for each order reply and its listener is attached after
                // show(). Confirming goes on to requestPrepayId only when ServerConfig.serverType
                // is not 1.
                payDialog = new PaybottomDialog(FastOrderActivity.this, R.style.ActionSheetDialogStyle, payAmount);
                payDialog.initView(FastOrderActivity.this);
                payDialog.show();

                payDialog.setListener(new PaybottomDialog.OnPayActionListener() {
                    @Override
                    public void onConfirmPay() {
                        payDialog.dismiss();
                        if (ServerConfig.serverType == 1) {
                            System.out.println("微信支付");
                        } else {
                            System.out.println("支付宝支付");
                            //网络请求获取 prepayId
                            requestPrepayId();
                        }
                    }

                    @Override
                    public void onCancel() {
                        payDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };


    //从网络请求得到prepayId
    private Handler prepayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The prepay_id string is passed unchanged to startAlipay as the order info for payV2.
            // If parsing throws, no payment starts.
            String jsonString = (String) msg.obj;
            try {
                resultJson = JSON.parseObject(jsonString);
                prepayId = resultJson.getString("prepay_id");
                if (ServerConfig.serverType == 1) {
                    //微信支付

                } else {
                    //支付宝
                    startAlipay(prepayId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    private String fastOrderJson;
    private JSONArray areaList;
    private JSONObject currentArea;
    private JSONArray careServiceList;
    private JSONObject currentCareService;
    private int pageIndex = 1;
    private int pageSize = 1;
    /**
     * Scratch values overwritten on each pass of the loops in fastOrderHandler, so afterwards they
     * hold the last entry of each list.
     */
    private String areaName;
    private String areaId;
    private String catId;
    private String catName;

    private Handler fastOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Fills parallel id and name lists from the reply, so index i of cityIds belongs to
            // index i of cityNames, and the same holds for careTypeIds and careTypeNames. Each
            // pair is handed to its popup together.
            fastOrderJson = (String) msg.obj;
            try {
                resultJson = JSON.parseObject(fastOrderJson);
                areaList = resultJson.getJSONArray("areaList");
                // The lists are cleared before filling, so a repeated reply replaces entries
                // instead of appending to them.
                if (cityNames != null || cityIds != null) {
                    cityIds.clear();
                    cityNames.clear();
                }
                // Example: an areaList of two entries yields two-element cityIds and cityNames in
                // the server's order. A missing areaList makes size() throw, and the catch leaves
                // the lists empty.
                for (int i = 0; i < areaList.size(); i++) { // 城市标签
                    currentArea = areaList.getJSONObject(i);
                    areaName = currentArea.getString("areaName");
                    areaId = currentArea.getString("areaId");
                    cityIds.add(areaId);
                    cityNames.add(areaName);
                }
                careServiceList = resultJson.getJSONArray("careServiceList");
                if (careTypeNames != null || careTypeIds != null) {
                    careTypeIds.clear();
                    careTypeNames.clear();
                    careTypeBuffer.clear();
                }
                for (int i = 0; i < careServiceList.size(); i++) {
                    currentCareService = careServiceList.getJSONObject(i);
                    catName = currentCareService.getString("catName");
                    catId = currentCareService.getString("id");
                    careTypeNames.add(catName);
                    careTypeIds.add(catId);
                }

                // The price string is shown as-is by setupViews. If an earlier step throws, price
                // keeps its earlier value, which is null on the first load.
                price = resultJson.getString("price");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setupViews runs whether or not parsing succeeded. It is the only place click
            // listeners are attached, so the form ignores taps until this reply arrives.
            setupViews();
        }
    };
    private String price;
    /**
     * These list objects are the same ones given to the popups at build time, and they are passed
     * to the popups again on every show.
     */
    private List<String> cityNames = new ArrayList<>();
    private List<String> cityIds = new ArrayList<>();
    private List<String> careTypeNames = new ArrayList<>();
    private List<String> careTypeIds = new ArrayList<>();
    private List<String> careTypeBuffer = new ArrayList();
    /**
     * Trimmed copies of the three inputs, refreshed on each submit tap before validation and sent
     * by submitFastOrder.
     */
    private String contact = "";
    private String address = "";
    private String otherDesc = "";

    //验证服务器是否收到付款
    private void verifyServicePayment() {
        // Asks the server whether the order in orderNo was paid. The reply goes to verifyHandler,
        // and each of its switch branches finishes the activity.
        final String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        params.put("orderNo", orderNo);

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        networkThread = new Thread(new Runnable() {
            // The loading dialog belongs to this request, not to a shared static slot. It is
            // dismissed when the request starts, not when the reply arrives.
            @Override
            public void run() {
                // Signing runs off the UI thread over a map holding sid, time_stamp and orderNo.
                // The sign key is added only after signing, so it is never part of the signed
                // data.
                final String sign = SignUtil.signParams(params, accessToken);
                FastOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // sign is this request's own value, so another request signing at the same
                        // time cannot replace it.
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, FastOrderActivity.this, "verifyServiceGetMoney", 0, verifyHandler);
                    }
                });
            }
        });
        networkThread.start();
    }


    /**
     * The popup gets the current lists before each show, so it reflects the latest
     * fastOrderHandler reply.
     */
    private void showCityPopup(View v) {
        cityPopup.setCityData(cityNames, cityIds);
        cityPopup.showAtAnchorView(v, 2, 0, 0, 0);
    }

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a new thread and touches no views.
     * Its result map goes to payHandler, and the second argument true asks the SDK to show its own
     * loading view.
     */
    private void startAlipay(String prepayId) {
        final String payInfo = prepayId;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(FastOrderActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                // what 1 is the only case payHandler acts on. Any other value falls into its
                // default branch and is ignored.
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Views are looked up here, but listeners are attached later in setupViews. The popups are
     * built before the first data request, so they start with the empty lists.
     */
    private void initViews() {
        stateText = findViewById(R.id.text_state);

        toolbar = findViewById(R.id.account_management_toolbar);
        backImage = findViewById(R.id.return_title);
        cityArrow = findViewById(R.id.img_choice_city);
        careTypeArrow = findViewById(R.id.img_care_type);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        submitText = findViewById(R.id.text_phone_num_change_next);
        cityText = findViewById(R.id.tv_choice_city);
        careTypeText = findViewById(R.id.tv_care_type);
        dateText = findViewById(R.id.tv_date);
        moneyText = findViewById(R.id.tv_money);
        setSupportActionBar(toolbar);

        contactEdit = findViewById(R.id.edit_num);
        addressEdit = findViewById(R.id.edit_palce);
        noteEdit = findViewById(R.id.edit_some_note);

        cityLayout = this.findViewById(R.id.ll_choice_city);
        careTypeLayout = this.findViewById(R.id.ll_choice_care_type);
        dateLayout = this.findViewById(R.id.ll_choice_date);

        buildCityPopup();
        buildCareTypePopup();
        // 在这儿清空上次预约的数据
        FastOrderInfo.clear();

        // 获取存储到本地的userId、access_token 和 sid
        prefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        // A missing key falls back to "1" for each of the three values.
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");

        // The first network step; the rest of the screen waits for its reply in fastOrderHandler.
        loadFastOrderData();
    }

    //显示护理类型的popup
    private void showCareTypePopup(View v) {

        careTypePopup.setCareTypeData(careTypeNames, careTypeIds);
        careTypePopup.showAtAnchorView(v, 2, 0, 0, 0);
    }

    //初始化页面上的信息
    private void setupViews() {
        // Status bar setup happens only after the first data reply, not directly in onCreate.
        super.initStatusBar();
        // 设置statu bar的高度
        super.setStatusBarView(stateText);

        backImage.setVisibility(View.VISIBLE);
        titleText.setText("快速预约");

        backImage.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        careTypeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);

        //护工价格
        moneyText.setText(price);
    }


    /**
     * Asks for Alipay order info for the current orderNo, with payMethod fixed to alipay. The
     * reply goes to prepayHandler, which starts the payment.
     */
    private void requestPrepayId() {
        final String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        params.put("payMethod", "alipay");
        params.put("orderNo", orderNo);

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                FastOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, FastOrderActivity.this, "getOrderNu", 0, prepayHandler);
                    }
                });

            }
        }).start();
    }

    /**
     * The city and care-type popups share one layout and animation style, but each holds its own
     * pair of lists.
     */
    private void buildCityPopup() {
        cityPopup = new ChoiceCityPopup(this).setLayout(R.layout.layout_center_find_pop_fast_order)
                .setAnimStyle(R.style.WeiboPopAnim).setFocusAndOutsideEnable(true).createPopup()
                .setCityData(cityNames, cityIds);
    }


    private void buildCareTypePopup() {

        careTypePopup = new ChoiceCityPopup1(this).setLayout(R.layout.layout_center_find_pop_fast_order)
                .setAnimStyle(R.style.WeiboPopAnim).setFocusAndOutsideEnable(true).createPopup()
                .setCareTypeData(careTypeNames, careTypeIds);
    }

    // 从网络获取数据
    private void loadFastOrderData() {
        // Sends only sid, time_stamp and the sign. The reply is expected to carry areaList,
        // careServiceList and price for fastOrderHandler.
        final String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                FastOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, FastOrderActivity.this, "getFastOrderDate", 0, fastOrderHandler);
                    }
                });
            }
        }).start();
    }

    //预下单进行中
    private void submitFastOrder() {
        // Builds the order from FastOrderInfo (care type id, city name and start time) and the
        // trimmed inputs. The city goes under the key province, and its id is not sent.
        final String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        params.put("user.id", userId);
        params.put("careserviceCatId", FastOrderInfo.careTypeId);
        params.put("province", FastOrderInfo.cityName);
        // 所填时间
        params.put("fromTime", FastOrderInfo.fromTime);
        params.put("mobile", contact);
        params.put("address", address);
        params.put("otherDesc", otherDesc);

        // Same pattern as the other requests: sign on a worker thread, then on the UI thread close
        // the dialog, add the sign and send. The reply goes to submitHandler.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                FastOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, FastOrderActivity.this, "putFastOrderDate", 0, submitHandler);
                    }
                });
            }
        }).start();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_title:
                //返回的点击事件
                finish();
                break;
            case R.id.ll_choice_city:
                //选择城市
                showCityPopup(cityLayout);

                //点击回传城市的id和name
                cityPopup.setOnCitySelectedListener(new ChoiceCityPopup.OnCitySelectedListener() {
                    @Override
                    public void onCitySelected(String cityStr, String cityId) {
                        cityText.setText(cityStr);
                        Animation arrowCityAnimation = AnimationUtils.loadAnimation(FastOrderActivity.this, R.anim.turn_fu_90);
                        arrowCityAnimation.setFillAfter(true);
                        cityArrow.startAnimation(arrowCityAnimation);
                        FastOrderInfo.cityName = cityStr;
                        FastOrderInfo.cityId = cityId;
                    }
                });

                // Opening rotates the arrow with turn_90. setFillAfter keeps the rotated pose
                // until the selection animation replaces it.
                cityArrowAnim = AnimationUtils.loadAnimation(this, R.anim.turn_90);
                cityArrowAnim.setFillAfter(true);
                cityArrow.startAnimation(cityArrowAnim);
                break;
            case R.id.ll_choice_care_type:
                //选择护理类型
                showCareTypePopup(careTypeLayout);
                //点击回传护理类型的name，和id
                careTypePopup.setOnCareTypeSelectedListener(new ChoiceCityPopup1.OnCareTypeSelectedListener() {
                    @Override
                    public void onCareTypeSelected(String careTypeStr, String careId) {
                        careTypeText.setText(careTypeStr);
                        Animation careTypeArrowAnim = AnimationUtils.loadAnimation(FastOrderActivity.this, R.anim.turn_fu_90);
                        careTypeArrowAnim.setFillAfter(true);
                        careTypeArrow.startAnimation(careTypeArrowAnim);
                        FastOrderInfo.careTypeName = careTypeStr;
                        FastOrderInfo.careTypeId = careId;
                    }
                });

                Animation careTypeArrowAnim = AnimationUtils.loadAnimation(this, R.anim.turn_90);
                careTypeArrowAnim.setFillAfter(true);
                careTypeArrow.startAnimation(careTypeArrowAnim);
                break;
            case R.id.ll_choice_date:
                //选择时间
                DatePickDialog dateTimePickDialog = new DatePickDialog(this);
                dateTimePickDialog.setYearLimt(5);
                dateTimePickDialog.setTitle("选择时间");
                dateTimePickDialog.setType(DateType.TYPE_YMDHM);
                dateTimePickDialog.setMessageFormat("yyyy-MM-dd HH:mm");
                //一下这些取消可以，给null
                dateTimePickDialog.setOnChangeLisener(null);
                dateTimePickDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Date.toString() has the fixed form day-of-week, month abbreviation,
                        // two-digit day, HH:mm:ss, zone, year. So the month is read at 4..7, the
                        // day at 8..10, the time at 11..19, and the year from the last four
                        // characters.
                        selectedDate = date.toString();
                        String year = selectedDate.substring(selectedDate.length() - 4, selectedDate.length());
                        String monthShort = selectedDate.substring(4, 7);
                        String day = selectedDate.substring(8, 10);
                        String time = selectedDate.substring(11, 19);
                        //月份：具体准确的

                        switch (monthShort) {
                            case "Jan":
                                month = "1";

                                break;
                            case "Feb":
                                month = "2";

                                break;
                            case "Mar":
                                month = "3";

                                break;
                            case "Apr":
                                month = "4";

                                break;
                            case "May":
                                month = "5";

                                break;
                            case "Jun":
                                month = "6";

                                break;
                            case "Jul":
                                month = "7";

                                break;
                            case "Aug":
                                month = "8";

                                break;
                            case "Sep":
                                month = "9";

                                break;
                            case "Oct":
                                month = "10";

                                break;
                            case "Nov":
                                month = "11";

                                break;
                            case "Dec":
                                month = "12";
                                break;
                        }

                        formattedDate = year + "-" + month + "-" + day;
                        dateText.setText(formattedDate);

                        // Example: a pick shown as year-3-05 with time 14:30:00 stores year-3-05
                        // 14:30:00 in fromTime, which is the value the submit check tests.
                        appointmentTime = formattedDate + " " + time;
                        FastOrderInfo.fromTime = appointmentTime;
                    }
                });
                dateTimePickDialog.show();
                break;
            case R.id.text_phone_num_change_next:
                //点击提交预约
                contact = contactEdit.getText().toString().trim();
                address = addressEdit.getText().toString().trim();
                otherDesc = noteEdit.getText().toString().trim();

                // Checks run in the order area, care type, start time, contact, address, note, and
                // only the first empty one gets a toast. The inputs were trimmed, so text of only
                // spaces counts as empty, and all six must be filled before submitFastOrder runs.
                if (!FastOrderInfo.cityName.equals("")) {
                    if (!FastOrderInfo.careTypeName.equals("")) {
                        if (!FastOrderInfo.fromTime.equals("")) {
                            if (!contact.equals("")) {
                                if (!address.equals("")) {
                                    if (!otherDesc.equals("")) {
                                        submitFastOrder();
                                    } else {
                                        Toast.makeText(this,"请填写您的其他要求，谢谢",Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this,"输入的联系地址不能为空哦",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this,"输入的联系方法不能为空哦",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this,"请选择护理开始时间",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this,"请选择护理类型",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,"请选择地区",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // When ISUSEEAliPAyForReal is false, the sandbox environment is set before super.onCreate
        // and before any PayTask is made on this screen.
        if (!ApplcationLike.ISUSEEAliPAyForReal) {
            // 使用SDK中提供的环境
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_order);
        initViews();
        // The activity registers itself with ActivityHolder after the views are set up and the
        // first request has started.
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
