/*
 * Shows one care order and lets the user pay, cancel or delete it, or open its care records.
 * initViews reads the saved credentials and the intent's order number, then loadOrderDetail
 * fetches the order. orderDetailHandler parses the reply into fields, and showOrderDetail turns
 * those fields into text and button visibility for order type "05" or "06". The payment path runs
 * from the pay dialog through requestAlipayOrder, prepayHandler, payWithAlipay and alipayHandler
 * to verifyPayment or reportPayFailure, and a confirmed or processing result reloads the detail.
 * Each request builds its params on the UI thread, signs them on a worker thread, then adds the
 * sign and starts the request back on the UI thread.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.constants.ServerConfig;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.PaybottomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for its own buttons in onClick by view id, and keeps the parsed order in fields
 * that the handlers fill and later methods read.
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView returnView;
    private TextView titleView;
    private TextView rightTextView;//右边按钮
    /**
     * The text view holds orderNo from the reply, while orderNum from the intent is only used to
     * request the detail.
     */
    private TextView orderNumView;//订单号
    private LinearLayout firstPayLayout;
    private TextView statusTextView;//状态
    private TextView careTypeView;
    private TextView userNameView;
    private TextView beginTimeView;
    private TextView endTimeView;
    private TextView personPriceView;
    private TextView allPriceView;
    private TextView couponPriceView;
    private TextView realPayPriceView;
    private TextView putDownOrderView;
    private TextView cancelOrderView;
    private TextView payView;
    private TextView careListView;
    private TextView deleteView;
    private ImageView photoView;
    private TextView callNameView;
    private TextView firstPayPriceView;
    private TextView tipTextView;
    private RelativeLayout redLayout;
    /**
     * Holds the launching intent at first, and is replaced by the care history intent when that
     * screen is opened.
     */
    private Intent intent;
    /**
     * Order number passed in by the caller under "orderNum"; loadOrderDetail sends it as "orderNo"
     * on every load and reload.
     */
    private String orderNum;
    /**
     * Starts as the intent's "orderType" extra, but orderDetailHandler overwrites it with the
     * reply's value before showOrderDetail or the pay button reads it.
     */
    private String orderType;
    //用来保存用户信息的
    private SharedPreferences prefs;
    //用户的唯一身份ID UID
    private String userId;
    //身份验证的key
    private String accessToken;
    //请求的序列化id
    private String sid;
    /**
     * Holds only the thread started by verifyPayment; the other requests start unnamed threads.
     */
    private Thread workThread;
    /**
     * Shared by every request: the worker thread writes it, and the UI-thread runnable it queues
     * afterwards reads it into the params.
     */
    private String sign;
    private String detailJson;
    /**
     * Order number from the detail reply, taken from "orderNo" for type "05" or "advanceOrderNo"
     * for type "06", and sent by the cancel, delete, pay and verify requests.
     */
    private String orderNo;
    private String[] beginTimeParts;
    private String[] endTimeParts;
    /**
     * Whole parsed reply; only its "detailInfo" object is read.
     */
    private JSONObject detailResult;
    private JSONObject detailInfo;
    private JSONObject careWorker;
    private String workerName;
    private String photoUrl;
    private String fromTime;
    private String planEndTime;
    private String createDate;
    private String initialPrice;
    private String couponAmount;
    private String tailPrice;
    private String advancePrice;
    private String totalPrice;
    private String catName;
    private int pageIndex = 1;
    private int pageSize = 1;
    private String status;
    private PaybottomDialog payDialog;
    /**
     * Amount handed to PaybottomDialog, parsed from tailPrice, totalPrice or advancePrice in
     * onClick.
     */
    private double payAmount;
    /**
     * Value of "prepay_id" from the prepay reply, passed unchanged to the Alipay SDK as its order
     * string.
     */
    private String prepayId;
    private JSONObject prepayResult;
    private JSONObject verifyResult;
    /**
     * Read from the verify reply and switched on as a string, so a missing value becomes "null".
     */
    private String orderStatus;
    private TextView stateView;
    /**
     * 异步调取支付宝支付结果
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is the only code payWithAlipay sends; any other code is ignored.
            switch (msg.what) {
                case 1:
                    // resultStatus "9000" (success) and "8000" (still being confirmed) lead to a
                    // server-side check; every other status, including cancellation, is reported to
                    // the server as a failure through reportPayFailure.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，“8000”为处理中，都向服务器查询结果
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                        verifyPayment();
                    } else {
                        reportPayFailure();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 接收支付请求Hand
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is turned into a string and parsed as JSON; a reply without orderStatus is
            // switched on as "null" and takes the default branch.
            verifyResult = JSON.parseObject(msg.obj.toString());
            System.out.println("验证服务器是否收到钱的回调" + String.valueOf(verifyResult));
            orderStatus = verifyResult.getString("orderStatus");
            // Status "1" only shows a toast and does not reload, so the screen keeps the unpaid
            // view until the user leaves or pays again. Only "2" is shown as success; any other
            // status is not a confirmed payment and shows the processing toast. Both reload the
            // order detail.
            switch (String.valueOf(orderStatus)) {
                case "1":
                    Toast.makeText(MyOrderDetailActivity.this, "处理中~~", Toast.LENGTH_SHORT).show();
                    break;
                case "2":
                    Toast.makeText(MyOrderDetailActivity.this, "支付成功~~", Toast.LENGTH_SHORT).show();
                    loadOrderDetail();
                    break;
                default:
                    Toast.makeText(MyOrderDetailActivity.this, "处理中~~", Toast.LENGTH_SHORT).show();
                    loadOrderDetail();
            }
        }
    };

    /**
     * 接收支付错误Handler
     */
    private Handler payFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses whichever loading dialog was last stored in the shared static field, if
            // one was ever created.
            if (ApplcationLike.loadingDialog != null) {
                ApplcationLike.loadingDialog.dismiss();
            }
            Toast.makeText(MyOrderDetailActivity.this, "支付失败~~~~", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Starts empty and is only set for type "05" orders, so reportPayFailure sends an empty "id"
     * for type "06" orders.
     */
    private String orderId = "";
    /**
     * 获取订单详情数据Handler
     */
    private Handler orderDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply is cast straight to String, so a non-string obj throws before the try
            // block and is not caught there.
            detailJson = (String) msg.obj;
            try {
                // If the response fails to parse, showOrderDetail is skipped and the screen keeps
                // what it showed before (the layout defaults on the first load).
                detailResult = JSON.parseObject(detailJson);
                // A missing "detailInfo" or "orderType" gives null, and the NullPointerException
                // that follows is caught below, so the screen is not redrawn.
                detailInfo = detailResult.getJSONObject("detailInfo");
                orderType = detailInfo.getString("orderType");//订单类型，05护工 ，06预付金--判断页面显示
                status = detailInfo.getString("status");//订单状态
                //根据orderType的不同取不同的数据
                if (orderType.equals("05")) {
                    orderNo = detailInfo.getString("orderNo");//订单号
                    careWorker = detailInfo.getJSONObject("careWorker");
                    workerName = careWorker.getString("name");
                    photoUrl = careWorker.getString("photo");
                    fromTime = detailInfo.getString("fromTime");//开始时间
                    planEndTime = detailInfo.getString("planEndTime");//结束时间
                    createDate = detailInfo.getString("createDate");//订单生成时间
                    initialPrice = detailInfo.getString("initialPrice");//人员单位单价
                    // The key is "coupuseAmount"; the reply sends an empty string when no coupon
                    // was used, which showOrderDetail shows as "0.00".
                    couponAmount = detailInfo.getString("coupuseAmount");//优惠券的金额   没有返回“”
                    tailPrice = detailInfo.getString("tailPrice");//尾款，需支付时使用
                    advancePrice = detailInfo.getString("advancePrice");//首付金额
                    totalPrice = detailInfo.getString("totalPrice");//订单总价
                    // Record id, used for the care history screen and the failure report.
                    orderId = detailInfo.getString("id");
                } else if (orderType.equals("06")) {
                    orderNo = detailInfo.getString("advanceOrderNo");//订单号
                    createDate = detailInfo.getString("createDate");//订单生成时间
                    advancePrice = detailInfo.getString("advancePrice");//预付金额
                    photoUrl = detailInfo.getString("defaultIcon");
                }
                // Read for both order types and any other type, and shown in careTypeView.
                catName = detailInfo.getString("catName");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Runs only when every read above succeeded, so showOrderDetail can rely on orderType
            // and the chosen branch's fields being set from this reply.
            showOrderDetail();
        }
    };

    /**
     * 获取订单详情
     */
    private void loadOrderDetail() {
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("orderNo", orderNum);
        // Signing runs off the UI thread, but the request must start on the UI thread, hence the
        // runOnUiThread hop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sign is added only after signing, so it is not part of the signed
                        // parameters.
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, MyOrderDetailActivity.this, "getOrderDetailDate", 0, orderDetailHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 验证支付
     */
    private void verifyPayment() {
        String time_stamp = TimeUtil.getTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        // Uses the server's order number from the last detail reply, not the intent's orderNum.
        params.put("orderNo", orderNo);
        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, MyOrderDetailActivity.this, "verifyServiceGetMoney", 0, verifyHandler);
                    }
                });
            }
        });
        workThread.start();
    }

    /**
     * 调起阿里支付
     */
    private void payWithAlipay(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MyOrderDetailActivity.this);
                // The second argument asks the SDK to show its own loading view while paying.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // what 1 is the code alipayHandler's switch handles.
                msg.what = 1;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 反馈支付宝支付失败
     */
    private void reportPayFailure() {
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("id", orderId);
        params.put("orderNo", orderNo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, MyOrderDetailActivity.this, "payFaillToService", 0, payFailHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String orderNu) {
        String time_stamp = TimeUtil.getTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("orderNo", orderNu);
        // Stores a new dialog in the application-wide static field, which payFailHandler and the
        // other requests also use.
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the request starts, so it only covers the
                        // signing step, not the network call.
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, MyOrderDetailActivity.this, "cancelOrder", 0, cancelHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Reloads whatever the cancel reply contained, so a refused cancel also redraws the current
     * status.
     */
    private Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadOrderDetail();
            super.handleMessage(msg);
        }
    };

    /**
     * Finds every view and reads the credentials and intent extras; the views are filled only
     * later, when the first detail reply arrives.
     */
    private void initViews() {
        stateView= findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnView = findViewById(R.id.return_title);
        photoView = findViewById(R.id.img_order_detail_photo);
        titleView = findViewById(R.id.toolbar_title_text);
        rightTextView = findViewById(R.id.right_text_toolbar);
        orderNumView = findViewById(R.id.tv_order_detail_num);
        statusTextView = findViewById(R.id.text_order_detail_type);
        careTypeView = findViewById(R.id.tv_order_detail_care_type);
        userNameView = findViewById(R.id.tv_order_detail_nuser_name);
        callNameView = findViewById(R.id.tv_call_name);
        beginTimeView = findViewById(R.id.tv_order_detail_begin_time);
        endTimeView = findViewById(R.id.tv_order_detail_end_time);
        personPriceView = findViewById(R.id.tv_order_detail_person_price);
        allPriceView = findViewById(R.id.tv_order_detail_all_price);
        couponPriceView = findViewById(R.id.tv_order_detail_coupon_price);
        realPayPriceView = findViewById(R.id.tv_order_detail_real_pay_price);
        putDownOrderView = findViewById(R.id.tv_order_detail_put_down_order);
        cancelOrderView = findViewById(R.id.tv_order_detail_cacel_order);
        payView = findViewById(R.id.tv_order_detail_pay);
        careListView = findViewById(R.id.tv_order_detail_care_list);
        deleteView = findViewById(R.id.tv_order_detail_delete);
        tipTextView = findViewById(R.id.tv_text);
        firstPayPriceView = findViewById(R.id.tv_first_pay_price);
        redLayout = findViewById(R.id.re_order_detail_red);
        firstPayLayout = findViewById(R.id.ll_first_pay);
        setSupportActionBar(toolbar);

        //初始化uId和accessToken
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        // If getIntent or an extra fails, orderNum stays null and that null is sent as the order
        // number.
        try {
            intent = getIntent();
            orderNum = intent.getStringExtra("orderNum");
            orderType = intent.getStringExtra("orderType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, so all views are found before orderDetailHandler can call showOrderDetail.
        loadOrderDetail();
    }

    /**
     * @param :orderNu 订单号
     */
    private void deleteOrder(String orderNu) {
        String time_stamp = TimeUtil.getTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("orderNo", orderNu);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, MyOrderDetailActivity.this, "deleteOrder", 0, deleteHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 删除Hand
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
            super.handleMessage(msg);
        }
    };

    /**
     * Called only after a successful parse; it redraws the whole screen from the fields, so it
     * runs again on each reload.
     */
    private void showOrderDetail() {
        super.initStatusBar();
        super.setStatusBarView(stateView);

        returnView.setVisibility(View.VISIBLE);
        titleView.setText("订单详情");
        returnView.setOnClickListener(this);
        // Any orderType other than "05" or "06" skips both branches and only sets the picture,
        // listeners and category.
        if (orderType.equals("05")) {
            orderNumView.setText(orderNo);
            // Statuses "-1" and "0" offer cancel and pay, "1" and "2" cancel only, "3" to "6" the
            // care records, "7" to "9" delete; a status outside this list leaves the buttons as
            // they were.
            switch (status) {
                case "-1"://待付全款
                    cancelOrderView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    cancelOrderView.setText("取消订单");
                    payView.setText("立即支付");
                    statusTextView.setText("待付全款");
                    break;
                case "0"://未付款
                    cancelOrderView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    cancelOrderView.setText("取消订单");
                    payView.setText("立即支付");
                    statusTextView.setText("未付款");
                    break;
                case "1"://未接单
                    cancelOrderView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    cancelOrderView.setText("取消订单");
                    statusTextView.setText("未完成，未接单");
                    break;
                case "2"://未到岗
                    cancelOrderView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    cancelOrderView.setText("取消订单");
                    statusTextView.setText("未完成，未到岗");
                    break;
                case "3"://护工已确认到岗
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.VISIBLE);
                    careListView.setText("护理记录");
                    statusTextView.setText("未完成，护工已确认到岗");
                    break;
                case "4"://用户已确认护工到岗
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.VISIBLE);
                    careListView.setText("护理记录");
                    statusTextView.setText("未完成，用户已确认护工到岗");
                    break;
                case "5"://护工已确认完成
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.VISIBLE);
                    careListView.setText("护理记录");
                    statusTextView.setText("护工已确认完成");
                    break;
                case "6"://已完成
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.VISIBLE);
                    careListView.setText("护理记录");
                    statusTextView.setText("用户已确认护工完成");
                    break;
                case "7"://已关闭
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    deleteView.setText("删除订单");
                    statusTextView.setText("已关闭");
                    break;
                case "8"://已取消
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    deleteView.setText("删除订单");
                    statusTextView.setText("已取消");
                    break;
                case "9"://已被拒
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    deleteView.setText("删除订单");
                    statusTextView.setText("已被拒");
                    break;

            }
            callNameView.setVisibility(View.VISIBLE);
            beginTimeView.setVisibility(View.VISIBLE);
            tipTextView.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
            // Keeps only the part before the first space, e.g. "X Y" shows "X"; a value with no
            // space is shown whole.
            beginTimeParts = fromTime.split(" ");
            beginTimeView.setText(beginTimeParts[0]);
            endTimeParts = planEndTime.split(" ");
            endTimeView.setText(endTimeParts[0]);
            userNameView.setText(workerName);
            personPriceView.setText(initialPrice);
            // The unit price view shows initialPrice and the total price view totalPrice.
            allPriceView.setText(totalPrice);
            // An empty coupon amount is shown as "0.00" rather than a blank.
            if (couponAmount.equals("")) {
                couponPriceView.setText("0.00");
            } else {
                couponPriceView.setText(couponAmount);
            }
            // A non-empty tail price means a first payment was made: e.g. tailPrice "80.00" and
            // advancePrice "20.00" show "80.00" as the amount to pay and reveal the first payment
            // row with "20.00". A null or empty tail price shows totalPrice instead.
            if (tailPrice != null) {
                if (!tailPrice.equals("")) {
                    realPayPriceView.setText(tailPrice);
                    firstPayPriceView.setText(advancePrice);
                    firstPayLayout.setVisibility(View.VISIBLE);
                } else {
                    realPayPriceView.setText(totalPrice);
                }
            } else {
                realPayPriceView.setText(totalPrice);
            }
            putDownOrderView.setText(createDate);
        } else if (orderType.equals("06")) {
            orderNumView.setText(orderNo);
            callNameView.setVisibility(View.GONE);
            beginTimeView.setVisibility(View.INVISIBLE);
            tipTextView.setVisibility(View.INVISIBLE);
            endTimeView.setVisibility(View.INVISIBLE);
            userNameView.setText("预付金支付");
            // An advance payment has a single amount, so unit price, total and amount to pay all
            // show advancePrice, and the coupon is fixed at "0.00".
            personPriceView.setText(advancePrice);
            allPriceView.setText(advancePrice);
            couponPriceView.setText("0.00");
            realPayPriceView.setText(advancePrice);
            putDownOrderView.setText(createDate);
            // Status "1" offers cancel and pay, "2" and "3" cancel only, "4" to "6" delete; other
            // values leave the buttons unchanged.
            switch (status) {
                case "1":
                    cancelOrderView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    cancelOrderView.setText("取消订单");
                    payView.setText("立即支付");
                    statusTextView.setText("未付款");
                    break;
                case "2":
                    cancelOrderView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    cancelOrderView.setText("取消订单");
                    statusTextView.setText("已付款，待处理");
                    break;
                case "3":
                    cancelOrderView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.GONE);
                    redLayout.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    cancelOrderView.setText("取消订单");
                    statusTextView.setText("已付款，已处理");
                    break;
                case "4":
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    deleteView.setText("删除订单");
                    statusTextView.setText("已取消");
                    break;
                case "5":
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    deleteView.setText("删除订单");
                    statusTextView.setText("不可取消");
                    break;
                case "6":
                    cancelOrderView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                    careListView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    redLayout.setVisibility(View.VISIBLE);
                    deleteView.setText("删除订单");
                    statusTextView.setText("已完结");
                    break;
            }
        }
        // The picture address is the app's image base joined with the worker photo or the default
        // icon.
        ImageLoader.loadImage(this, ApplcationLike.IMAGE_BASE_UIL + photoUrl, photoView);
        // Listeners are set again on each redraw; setOnClickListener replaces the earlier one, so
        // clicks are not doubled.
        cancelOrderView.setOnClickListener(this);
        payView.setOnClickListener(this);
        careListView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        careTypeView.setText(catName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.tv_order_detail_cacel_order://取消订单
                // Uses the server's order number, the same one that was displayed.
                cancelOrder(orderNo);
                break;
            case R.id.tv_order_detail_pay:
                // Picks the amount the same way as the amount-to-pay view: e.g. tailPrice "" or
                // null pays totalPrice, and tailPrice "80.00" pays 80.0.
                if (orderType.equals("05")) {
                    if (tailPrice != null) {
                        if (!tailPrice.equals("")) {
                            payAmount = Double.parseDouble(tailPrice);
                        } else {
                            payAmount = Double.parseDouble(totalPrice);
                        }
                    } else {
                        payAmount = Double.parseDouble(totalPrice);
                    }
                    payDialog = new PaybottomDialog(this, R.style.ActionSheetDialogStyle, payAmount);
                    payDialog.initView(this);
                    payDialog.show();
                    payDialog.setListener(new PaybottomDialog.OnPayActionListener() {
                        @Override
                        public void onConfirmPay() {
                            payDialog.dismiss();
                            // serverType 1 only prints a message here; any other value starts the
                            // Alipay path.
                            if (ServerConfig.serverType == 1) {
                                System.out.println("微信支付");
                            } else {
                                System.out.println("支付宝支付");
                                requestAlipayOrder();
                            }
                        }

                        @Override
                        public void onCancel() {
                            payDialog.dismiss();
                        }
                    });
                } else if (orderType.equals("06")) {
                    // An advance payment order always pays its full advancePrice.
                    payAmount = Double.parseDouble(advancePrice);
                    payDialog = new PaybottomDialog(this, R.style.ActionSheetDialogStyle, payAmount);
                    payDialog.initView(this);
                    payDialog.show();
                    payDialog.setListener(new PaybottomDialog.OnPayActionListener() {
                        @Override
                        public void onConfirmPay() {
                            payDialog.dismiss();
                            if (ServerConfig.serverType == 1) {
                                System.out.println("微信支付");
                            } else {
                                System.out.println("支付宝支付");
                                requestAlipayOrder();
                            }
                        }

                        @Override
                        public void onCancel() {
                            payDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.tv_order_detail_care_list:
                intent = new Intent(this, CareHistoryActivity.class);
                // The care records button is only shown for type "05" statuses "3" to "6", where
                // orderId was set from the reply.
                intent.putExtra("careId", orderId);
                startActivity(intent);
                break;
            case R.id.tv_order_detail_delete:
                deleteOrder(orderNo);
                break;
        }
    }

    /**
     * 向服务器发请求调起阿里支付宝支付 加载对话框
     */
    private void requestAlipayOrder() {
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("payMethod", "alipay");
        params.put("orderNo", orderNo);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, MyOrderDetailActivity.this, "getOrderNu", 0, prepayHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 接收调起阿里支付宝支付
     */
    private Handler prepayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String orderInfo = (String) msg.obj;
            try {
                prepayResult = JSON.parseObject(orderInfo);
                prepayId = prepayResult.getString("prepay_id");
                // Same serverType test as onConfirmPay, so the SDK only starts when the Alipay
                // path was chosen.
                if (ServerConfig.serverType != 1) {//阿里支付
                    payWithAlipay(prepayId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (!ApplcationLike.ISUSEEAliPAyForReal) {//切换到支付宝沙箱环境
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_my);
        initViews();
        // Called after the layout and first load request are set up, handing this activity to the
        // shared ActivityHolder.
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
