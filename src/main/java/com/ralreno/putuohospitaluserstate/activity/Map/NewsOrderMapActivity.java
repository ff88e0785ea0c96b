/*
 * Collects a care-service booking, prices it on the device and takes it through order submission
 * and Alipay payment. Start-up loads the service catalogue and the surcharge options from the
 * server; setupViews then seeds the form from SelectionState and the launch intent into the shared
 * static OrderFormState. Billing-mode taps, date pickers, dialogs and returning child screens
 * recompute totalMoney as unit price × count × surcharge coefficient × cared-person factor, minus
 * a coupon once its threshold is met, and refresh the two amount labels. Each server call signs
 * its parameters on a worker thread and answers through a Handler, so payment runs submitHandler,
 * prepayHandler, payV2, payResultHandler, then verifyHandler or the failure report.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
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
import com.ralreno.putuohospitaluserstate.recevier.CloseNewsOrderMapactivity;
import com.ralreno.relyAndTool.constants.OrderFormState;
import com.ralreno.relyAndTool.constants.SelectionState;
import com.ralreno.relyAndTool.constants.ServerConfig;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.Adddialog;
import com.ralreno.relyAndTool.widget.EasyMorePopup;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.PaybottomDialog;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable row, button and the pay label share this class as their listener, so all user
 * actions go through the single onClick switch on the view id. Pricing state lives partly in the
 * fields below and partly in OrderFormState, and both must be kept in step.
 */
public class NewsOrderMapActivity extends BaseActivity implements View.OnClickListener{

	private String orderType;
	private DecimalFormat decimalFormat=new DecimalFormat("0.##");// 最多保留两位小数

	/**
	 * Reassigned from getIntent() in several methods; it always refers to the intent that started
	 * this screen.
	 */
	private Intent launchIntent;
	/**
	 * orderNumText shows the total before any coupon and realMoneyText the amount actually
	 * payable. timeNumText and numDayText both show the current count of days, months or times for
	 * the selected billing mode.
	 */
	private TextView stateText, placeText, dayTabText, monthText, timesText,
			priceOfOneText, addNumText, timeNumText, standardText,
			standardNumText, standardUnitText, errorText, serviceCountLabel,
			monthStartText, monthEndText, dayStartText, dayEndText, hoursText,
			numDayText, realMoneyText, carePersonNameText, reduceText, addText,
			yearBeginText, yearEndText, addPriceText, workerNameText,
			orderNumText, payMoneyText, couponText;
	/**
	 * Badges for the day, month and times tabs, in that order. Their background marks the state:
	 * round_shape when the service has no price for that mode, round_shape_orige_have when it can
	 * be chosen, and round_shape_oriange for the selected mode.
	 */
	private TextView dayBadgeText, monthBadgeText, numBadgeText;
	private TextView titleText;
	private PaybottomDialog payDialog;
	private EasyMorePopup filterPopup;
	private Adddialog addPriceDialog;
	/**
	 * These layouts only become clickable targets once setupViews registers this activity as their
	 * listener, which happens after the catalogue response arrives.
	 */
	private LinearLayout beenCarePeopleLayout, standardCareLayout,
			errorCareLayout, choiceServiceTimeLayout, choiceTimeEndLayout,
			couponListLayout, choiceTypeLayout, byDayLayout, byMonthLayout,
			byNumberLayout, serviceNumDayLayout,addPriceLayout, placeSelectLayout;
	private Resources resources;

	private Toolbar toolbar;
	private ImageView returnButton;
	private ImageView serviceTypeImage;
	private ColorStateList colorMain;
	private ColorStateList colorHave;
	private DatePickDialog datePickDialog;
	private Date startDate;

	/**
	 * 1 after the standard-care row is tapped or a returned label equals the standard-care text, 2
	 * for any other returned label. Pricing does not read it; it is only printed when the pay
	 * label is tapped.
	 */
	private int serviceTypeIndex=1;
	/**
	 * Price of one day, month or time for the billing mode in use, parsed from the matching
	 * OrderFormState price string. An empty price string sets it to 0.0 in the tab handlers, so
	 * every formula then yields 0.
	 */
	private double unitPrice = 0.0;
	/**
	 * The count multiplied by unitPrice: dayNum comes from calcDayDiff, while monthNum and
	 * timesNum are changed by the add and reduce buttons. The guards in the handlers keep monthNum
	 * and timesNum from going below zero.
	 */
	private int dayNum = 0, monthNum = 0, timesNum = 0;
	/**
	 * totalMoney is the running amount after the coupon, if one was applied; the coupon list
	 * handler temporarily adds the coupon back before opening the coupon page.
	 */
	private double totalMoney = 0.0, baseMoney = 0.0;
	/**
	 * Holds the undiscounted total read back from totalMoneyStr when a new cared person replaces
	 * an earlier one.
	 */
	private double originalMoney;
	/**
	 * Surcharge multiplier parsed from OrderFormState.addCoefficient, for example 1.20 for a 20 %
	 * surcharge. When that string is empty the formulas leave this factor out entirely instead of
	 * multiplying by it.
	 */
	private double addPriceCoefficient;
	
	/**
	 * Only the payment-verification request keeps a reference to its worker thread; the other
	 * requests start anonymous threads.
	 */
	private Thread loadThread;

	/**
	 * Parallel lists filled from the serviceList response: the element at index i of each list
	 * belongs to the same service, so the popup position can be used to read its day, month and
	 * times prices.
	 */
	private List<String> catNames = new ArrayList<String>();
	private List<String> catIds = new ArrayList<String>();
	private List<String> dayPrices = new ArrayList<String>();
	private List<String> monthPrices = new ArrayList<String>();
	private List<String> timesPrices = new ArrayList<String>();
	/**
	 * Parallel label and price lists from addPriceCoefficientList, handed to Adddialog as its
	 * choices.
	 */
	private List<String> addLabels = new ArrayList<String>();
	private List<String> addPrices = new ArrayList<String>();
	/**
	 * Label and price returned by a child screen with result code 2; the label decides
	 * serviceTypeIndex and the price becomes unitPrice.
	 */
	private String selectedLabel;
	private String selectedPrice;
	private String addPriceLabel, addPriceValue;
	private String serviceCatName;
	private String serviceCatId;
	/**
	 * Temporaries reused for each catalogue entry while the lists are filled; after the loop they
	 * hold the last entry's values.
	 */
	private String stdPriceDay, stdPriceMonth, stdPriceTimes;
	private String addPriceStr;
	/**
	 * Name and discount amount of the coupon returned by the coupon page, as strings;
	 * couponDisPrice is parsed each time the discount is applied.
	 */
	private String couponName, couponDisPrice;
	/**
	 * Formatted total before the coupon. It stays null until the first computation, which is why
	 * every display step falls back to payMoneyStr for orderNumText while it is null.
	 */
	private String totalMoneyStr;
	/**
	 * Formatted amount the user pays after the coupon; shown in realMoneyText.
	 */
	private String payMoneyStr;

	/**
	 * The value of "prepay_id" from the prepay response, passed unchanged to PayTask.payV2 as the
	 * order information string.
	 */
	private String prepayId;

	/**
	 * appointId is the booking id from "careAppoId" in the submit response; it goes to the prepay
	 * and failure-report requests and to the finished page. orderStatus is read from the verify
	 * response.
	 */
	private String appointId;
	private String orderStatus;

	/**
	 * careSelfNum is the cared-person price factor as a string. Its start value "0.00" means no
	 * factor has been chosen, and the pricing branches treat "0.00" exactly like null by leaving
	 * the factor out. carePersonId must be non-null before the pay label will submit.
	 */
	private String carePersonId = null, carePersonName, carePersonAge, carePersonGender,
			careSelf, careSelfNum = "0.00", illnessMessage, remark, carePriceId, couponId = "";
	/**
	 * startDateStr and endDateStr use year-month-day with the month not zero-padded, such as a
	 * month of "3" and a day of "05". endDateStr stays empty until an end date is picked, which
	 * the by-day tab checks. dayCount is the string from calcDayDiff, "-1" on error.
	 */
	private String monthNumber, startDateStr = "", endDateStr = "",
			endDateTime, startDateTime = "", dayCount="0", timeString;
	private EditText contactNameEdit, contactPhoneEdit;
	private String workerId = null;
	private String workerName = "";

	/**
	 * couponMaxPrice is the spend a total must reach before the coupon applies; careSelfCount is
	 * the factor last applied to totalMoney, 0.0 until a cared person is picked, and is used to
	 * divide that factor back out.
	 */
	private double couponDiscount = 0.0, couponMaxPrice = 0.0, careSelfCount = 0.0;
	private String couponMaxPriceStr = "";
	/**
	 * Results of the last calcDayDiff call, as a number and as the string that was parsed into it.
	 */
	private int dayDiffInt;
	private String dayDiffString;
	/**
	 * Address and coordinates of the service place, first copied from SelectionState and the
	 * launch intent, then replaced by the address page result; latitude and longitude go into the
	 * order and to the finished page.
	 */
	private String addressRegion, addressDetail, addressRegionTemp,
			addressDetailTemp, latitude, longitude;
	private JSONObject resultJson;
	private String orderNo;
	/**
	 * Key handed to SignUtil.signParams for every request, read from the "userdata" preferences.
	 */
	private String accessToken;
	private String totalPriceStr;
	private JSONObject verifyJson;
	private Intent payIntent;
	
	/**
	 * Shown surcharge portion, the coefficient minus one, such as 0.2 for a coefficient of 1.20.
	 */
	private double addCoefficientMinusOne=0.0;
	/**
	 * userId, accessToken and sid are read from "userdata" with "1" as the fallback when a key is
	 * missing.
	 */
	private SharedPreferences userPrefs;
	private String userId;
	private String parentServiceCatId;
	/**
	 * Shared by all requests: each worker thread writes it and the following UI-thread runnable
	 * reads it into the parameter map.
	 */
	private String sign;
	private String sid;
	
	/**
	 * Parse results of the catalogue response, kept as fields while the lists are rebuilt.
	 */
	private JSONObject appointJsonObj;
	private JSONArray serviceList;
	private JSONObject currentServiceItem;
	private JSONArray addPriceList;
	private JSONObject addPriceItem;

	/**
	 * Created and registered at the end of setupViews for the "closeNewsOrderMapactivity" action;
	 * onDestroy unregisters it only if it was created.
	 */
	private CloseNewsOrderMapactivity closeReceiver;


	/**
	 * Receives the result map that payWithAlipay's worker thread posts as message 1; only that
	 * message code is handled, on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message message){
			switch (message.what) {
			case 1:
				@SuppressWarnings("unchecked")
				PayResult pr = new PayResult((Map<String, String>) message.obj);
				pr.parse();
				// "9000" is Alipay's success status and "8000" means still being confirmed. In both
				// cases the server is asked to confirm the payment before the order counts as paid.
				if (TextUtils.equals(pr.getResultStatus(), "9000") || TextUtils.equals(pr.getResultStatus(), "8000")) {
					requestServiceMoneyVerify();// 验证服务器是否真的收到付款
				} else {
					reportPayFailure();
				}
			}
		}
	};
	
	/**
	 * Handles the server's answer to verifyServiceGetMoney, sent as a JSON string in msg.obj.
	 */
	private Handler verifyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// orderStatus "1" means the order is still being processed, and the screen closes
			// without moving on. Only "2" counts as paid and opens the finished page; any other
			// status, or none, is shown as a failed payment.
			verifyJson = JSON.parseObject(msg.obj.toString());
			System.out.println("验证服务器是否收到钱的回调" + verifyJson);

			orderStatus = verifyJson.getString("orderStatus");
			
			// String.valueOf turns a missing status into the text "null", so an answer without
			// orderStatus reaches the default branch instead of throwing in the switch.
			switch (String.valueOf(orderStatus)) {
			case "1":
				Toast.makeText(NewsOrderMapActivity.this, "处理中，请勿重复下单~",
						Toast.LENGTH_SHORT).show();
				NewsOrderMapActivity.this.finish();
				break;
			case "2":
				Toast.makeText(NewsOrderMapActivity.this, "支付成功~~",
						Toast.LENGTH_SHORT).show();
				
				// The finished page gets the booking id and the service coordinates; this screen
				// then closes so the back button does not return to a paid form.
				payIntent = new Intent(NewsOrderMapActivity.this,
						FindNursingForPayOverMapActivity.class);
				payIntent.putExtra("id", appointId);
				payIntent.putExtra("mCurrentLat", latitude);
				payIntent.putExtra("mCurrentLon", longitude);
				startActivity(payIntent);
				NewsOrderMapActivity.this.finish();
				break;
			default:
				Toast.makeText(NewsOrderMapActivity.this, "支付失败~~~~",
						Toast.LENGTH_SHORT).show();
				break;
			}
			

		}
	};
	
	
	
	/**
	 * Only shows a toast; the server's answer to payFaillToService is not read.
	 */
	private Handler payFailHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Toast.makeText(NewsOrderMapActivity.this, "支付失败~~~~", Toast.LENGTH_SHORT)
					.show();
		}
	};

	private String appointJson;
	/**
	 * Receives the getAppointDate answer: a JSON object with serviceList entries carrying the
	 * category name, id and three standard prices, and addPriceCoefficientList entries carrying a
	 * label and a price.
	 */
	private Handler appointDateHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			appointJson = (String) msg.obj;
			
			// 解析服务列表与加价系数列表
			
			try {
				appointJsonObj = JSON.parseObject(appointJson);
				serviceList = appointJsonObj.getJSONArray("serviceList");
				
				// The lists are cleared before refilling so that a second response replaces the
				// catalogue instead of appending duplicate entries.
				if (catNames != null){
					catNames.clear();
					catIds.clear();
					dayPrices.clear();
					monthPrices.clear();
					timesPrices.clear();
				}
				// Each serviceList entry adds one element to every one of the five lists, keeping
				// them the same length and aligned by index; a missing key adds null at that
				// index.
				for (int i=0 ; i<serviceList.size(); i++){
					currentServiceItem = serviceList.getJSONObject(i);
					serviceCatName = currentServiceItem.getString("catName");
					serviceCatId = currentServiceItem.getString("careserviceCatId");
					stdPriceDay = currentServiceItem.getString("stdpriceDay");
					stdPriceMonth = currentServiceItem.getString("stdpriceMonth");
					stdPriceTimes = currentServiceItem.getString("stdpriceTimes");
					
					catNames.add(serviceCatName);
					catIds.add(serviceCatId);
					dayPrices.add(stdPriceDay);
					monthPrices.add(stdPriceMonth);
					timesPrices.add(stdPriceTimes);
				}
				
				// Surcharge options are rebuilt the same way, one label and one price per entry.
				addPriceList = appointJsonObj.getJSONArray("addPriceCoefficientList");
				if (addLabels != null){
					addLabels.clear();
					addPrices.clear();
				}
				for (int i=0; i<addPriceList.size(); i++){
					addPriceItem = addPriceList.getJSONObject(i);
					addPriceLabel = addPriceItem.getString("label");
					addPriceValue = addPriceItem.getString("price");

					addLabels.add(addPriceLabel);
					addPrices.add(addPriceValue);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Listeners and initial form values are only set up here, after the catalogue has
			// arrived, so the form cannot be used before the prices exist.
			setupViews();

			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the putOrderTo answer: the booking id, order number and server-computed total price.
	 */
	private Handler submitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String submitResult = (String) msg.obj;
			try {
				resultJson = JSON.parseObject(submitResult);
				appointId = resultJson.getString("careAppoId");
				orderNo = resultJson.getString("orderNo");
				totalPriceStr = resultJson.getString("totalPrice");
				System.out.println("订单返回给的总的价格数据为："+totalPriceStr);
				// The server total, not the on-device totalMoney, decides the path. Only the exact
				// text "0.00" skips payment; a free order then goes straight to the finished page
				// while this screen stays open.
				if (totalPriceStr.equals("0.00")) {
					// 无需付款，直接进入支付完成页面
					Intent intent = new Intent(NewsOrderMapActivity.this,
							FindNursingForPayOverMapActivity.class);
					intent.putExtra("id", appointId);
					intent.putExtra("mCurrentLat", latitude);
					intent.putExtra("mCurrentLon", longitude);
					startActivity(intent);
				} else {
					// The pay dialog is built with the server total parsed to a double; a
					// non-numeric total throws and is swallowed by the catch below, so no dialog
					// appears.
					payDialog=new PaybottomDialog(NewsOrderMapActivity.this, R.style.ActionSheetDialogStyle,Double.parseDouble(totalPriceStr));
					payDialog.initView(NewsOrderMapActivity.this);
					payDialog.show();
					payDialog.setListener(new PaybottomDialog.OnPayActionListener() {
						
						@Override
						public void onConfirmPay() {
							payDialog.dismiss();
							// serverType 1 (WeChat Pay, not built in) starts no payment and submits
							// nothing again. Any other type fetches Alipay order info.
							if (ServerConfig.serverType == 1) {
								System.out.println("微信支付");
				
							} else {
								System.out.println("支付宝支付");
								// 支付宝支付
								requestAlipayPrepay();
							}
							
						}
						
						@Override
						public void onCancel() {
							payDialog.dismiss();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.handleMessage(msg);
			
		}
	};
	
	/**
	 * Handles the getOrderNu answer; the prepay id is used as the order string for the Alipay SDK.
	 */
	private Handler prepayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String prepayJson = (String) msg.obj;
			
			// 解析数据
			try {
				resultJson = JSON.parseObject(prepayJson);
				prepayId = resultJson.getString("prepay_id");
				if (ServerConfig.serverType == 1) {
					payWithWeChat();
				} else {
					// 执行支付宝支付
					payWithAlipay(prepayId);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The sandbox environment is selected before super.onCreate and before any PayTask exists, so
	 * all payments made from this screen use it when ISUSEEAliPAyForReal is false.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		//切换为沙箱测试支付宝支付
		if (!ApplcationLike.ISUSEEAliPAyForReal){
			EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_order_map);
		// bindViews also loads preferences and launches the catalogue request, so the form is
		// filled later by appointDateHandler.
		bindViews();

		ActivityHolder.getInstance().setActivity(this);
		// With the "0.##" pattern, amounts show at most two decimals and drop trailing zeros:
		// 1080.0 shows as "1080" and 7.5 as "7.5", rounded half up.
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);// 四舍五入
	}

	/**
	 * The receiver is registered only in setupViews, so the null check covers a screen closed
	 * before the catalogue arrived.
	 */
	@Override
	protected void onDestroy() {
		if(closeReceiver!=null){
			unregisterReceiver(closeReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Same request pattern as the other server calls: build the parameters on the main thread,
	 * show the shared loading dialog, sign on a worker thread, then on the main thread dismiss the
	 * dialog, add the signature and hand the map to ApiRequest with the handler that receives the
	 * answer.
	 */
	private void requestServiceMoneyVerify() {
		// 验证服务器是否收到钱
		String time_stamp = TimeUtil.getTimestamp();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("time_stamp", time_stamp);
		params.put("orderNo", orderNo);
		
		ApplcationLike.loadingDialog = new LoadingDialog(this);
		ApplcationLike.loadingDialog.show();
		loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The signature is computed over sid, time_stamp and orderNo only; "sign" is added
				// afterwards so it is not part of what it signs.
				sign = SignUtil.signParams(params, accessToken);
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ApplcationLike.loadingDialog.dismiss();
						params.put("sign", sign);
						ApiRequest.startRequest(params, NewsOrderMapActivity.this, "verifyServiceGetMoney", 0, verifyHandler);
						
					}
				});
			}
		});
		loadThread.start();

	}

	/**
	 * The popup gets the current lists again before it is shown, so it reflects the latest
	 * catalogue response.
	 */
	private void showCareCategoryPopup(View view) {
		filterPopup.setData(catNames, catIds, dayPrices, monthPrices, timesPrices);
		filterPopup.showAt(view, 2, 0, 0, 0);
	}

	/**
	 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread and the result
	 * map returns to the main thread through payResultHandler as message 1.
	 */
	private void payWithAlipay(final String bodyParam) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(NewsOrderMapActivity.this);
				Map<String, String> result = alipay.payV2(bodyParam, true);// bodyParam为订单信息

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payResultHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Called when Alipay returns a status other than success or pending; it tells the server the
	 * order with this id and order number was not paid.
	 */
	private void reportPayFailure() {
		String time_stamp = TimeUtil.getTimestamp();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("time_stamp", time_stamp);
		params.put("id", appointId);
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
						ApiRequest.startRequest(params, NewsOrderMapActivity.this, "payFaillToService", 0, payFailHandler);
					}
				});
			}
		}).start();

	}

	//支付宝支付
	private void requestAlipayPrepay() {
		// 支付宝支付获取prepay_id
		String time_stamp = TimeUtil.getTimestamp();
		// Prepay request for the submitted order: sid, timestamp, booking id, payment method and
		// order number, signed the same way as the other requests.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("time_stamp", time_stamp);
		params.put("id", appointId);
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
						ApiRequest.startRequest(params, NewsOrderMapActivity.this, "getOrderNu", 0, prepayHandler);
					}
				});
			}
		}).start();

	}

	private void payWithWeChat() {
		// 微信支付尚未实现

	}

	/**
	 * Binds all views, reads the launch extras and user preferences, builds the category popup and
	 * starts the catalogue request; setupViews finishes the form when that request answers.
	 */
	private void bindViews() {
		stateText = findViewById(R.id.text_state);

		toolbar = findViewById(R.id.account_management_toolbar);
		returnButton = findViewById(R.id.return_title);
		serviceTypeImage = findViewById(R.id.img_service_type);

		// 文字顺序为：按天，按月，按次
		dayBadgeText = findViewById(R.id.img_day);
		monthBadgeText = findViewById(R.id.img_mouth);
		numBadgeText = findViewById(R.id.img_num);

		titleText = findViewById(R.id.toolbar_title_text);
		setSupportActionBar(toolbar);

		standardText = findViewById(R.id.text_standard);
		standardNumText = findViewById(R.id.text_stanard_num);
		standardUnitText = findViewById(R.id.text_standard_unit);
		errorText = findViewById(R.id.text_error);
		monthStartText = findViewById(R.id.text_mouth);
		monthEndText = findViewById(R.id.text_mouth_end);
		dayStartText = findViewById(R.id.text_day);
		dayEndText = findViewById(R.id.text_day_end);
		hoursText = findViewById(R.id.text_hours);
		numDayText = findViewById(R.id.text_num_day);

		orderNumText = findViewById(R.id.text_num_order);
		realMoneyText = findViewById(R.id.text_real_money);
		payMoneyText = findViewById(R.id.text_pay_money);

		carePersonNameText = findViewById(R.id.text_cared_people_name);

		reduceText = findViewById(R.id.imag_reduce);
		addText = findViewById(R.id.image_add);

		yearBeginText = findViewById(R.id.tv_year_begin);
		yearEndText = findViewById(R.id.tv_year_end);

		addPriceText = findViewById(R.id.tv_add_price);
		workerNameText = findViewById(R.id.tv_worker_name);

		placeText = findViewById(R.id.tv_place);

		dayTabText = findViewById(R.id.tv_day);
		monthText = findViewById(R.id.tv_mouth);
		timesText = findViewById(R.id.tv_times);

		serviceCountLabel = findViewById(R.id.tv_service_text);
		couponText = findViewById(R.id.tv_coupon_name);
		priceOfOneText = findViewById(R.id.tv_price_of_one);

		addNumText = findViewById(R.id.tv_add_num);
		timeNumText = findViewById(R.id.tv_time_num);

		beenCarePeopleLayout = findViewById(R.id.ll_been_care_people);
		standardCareLayout = findViewById(R.id.ll_standard_care);
		errorCareLayout = findViewById(R.id.ll_error_care);
		choiceServiceTimeLayout = findViewById(R.id.ll_choice_service_time);
		couponListLayout = findViewById(R.id.ll_coupon_list);
		choiceTypeLayout = findViewById(R.id.ll_choice_type);
		byDayLayout = findViewById(R.id.ll_by_day);
		byMonthLayout = findViewById(R.id.ll_by_mouth);
		byNumberLayout = findViewById(R.id.ll_by_number);
		choiceTimeEndLayout = findViewById(R.id.ll_choice_service_time_end);
		serviceNumDayLayout = findViewById(R.id.ll_service_num_day);
		addPriceLayout = findViewById(R.id.ll_add_price);
		placeSelectLayout = findViewById(R.id.ll_place_select);
		
		contactNameEdit = findViewById(R.id.edit_name_contact);
		contactPhoneEdit = findViewById(R.id.edit_phone_contact);
		// Phone-type input so the keyboard offers digits; the number is still checked by
		// ValidateUtil when paying.
		contactPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		// workerId and workerName are null when the screen was opened without a chosen worker;
		// later code checks for both null and empty.
		try {
			launchIntent = getIntent();
			workerId = launchIntent.getStringExtra("workerId");
			workerName = launchIntent.getStringExtra("workerName");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取用户信息
		userPrefs = getSharedPreferences("userdata", Activity.MODE_PRIVATE);
		// The "1" fallbacks mean a missing login still produces requests, signed with "1" as the
		// key.
		userId = userPrefs.getString("userId", "1"); 
		accessToken = userPrefs.getString("access_token", "1");
		sid = userPrefs.getString("sid", "1");
		
		// The popup must exist before the catalogue answer arrives. The request only reaches
		// ApiRequest in a posted runnable, so OrderFormState.reset() below runs first and
		// setupViews copies SelectionState into the freshly reset state.
		initPopupMenu();
		
		// 请求显示相关的服务及各服务对应的计价方式
		requestAppointDate();
		
		
		// 重置订单表单状态
		OrderFormState.reset();

	}
	
	/**
	 * Asks the server for the catalogue. A chosen worker takes priority and sends careworkerId;
	 * without one the parentServiceCatId extra is sent when present. An empty workerId sends
	 * neither filter.
	 */
	private void requestAppointDate() {
		// 请求数据
		String time_stamp = TimeUtil.getTimestamp();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("time_stamp", time_stamp);
		// A non-null workerId skips the parent category entirely, even when it is empty.
		if (workerId != null) {
			if (!workerId.equals("")) {
				params.put("careworkerId", workerId);
			}
		} else {
			launchIntent = getIntent();
			try {
				parentServiceCatId = launchIntent.getStringExtra("parentServiceCatId");
				if (parentServiceCatId != null) {
					params.put("parentServiceCatId", parentServiceCatId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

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
						ApiRequest.startRequest(params, NewsOrderMapActivity.this, "getAppointDate", 0, appointDateHandler);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs once per catalogue answer: attaches listeners, shows the worker name, parses the start
	 * time from the "time" extra, copies the selection into OrderFormState, enables the billing
	 * tabs and shows the start date and address.
	 */
	private void setupViews() {
		super.initStatusBar();
		super.setStatusBarView(stateText);
		
		//显示返回按钮
		returnButton.setVisibility(View.VISIBLE);
		titleText.setText("预约信息");

		returnButton.setOnClickListener(this);
		beenCarePeopleLayout.setOnClickListener(this);
		standardCareLayout.setOnClickListener(this);
		errorCareLayout.setOnClickListener(this);
		choiceServiceTimeLayout.setOnClickListener(this);
		choiceTimeEndLayout.setOnClickListener(this);
		reduceText.setOnClickListener(this);
		addText.setOnClickListener(this);
		couponListLayout.setOnClickListener(this);
		payMoneyText.setOnClickListener(this);
		byDayLayout.setOnClickListener(this);
		byMonthLayout.setOnClickListener(this);
		byNumberLayout.setOnClickListener(this);
		addPriceLayout.setOnClickListener(this);
		placeSelectLayout.setOnClickListener(this);

		// ~~~~~~~~~~~~~~~~~~初始化数据~~~~~~~~~~~~~~~~~~~~~~
		// 设置护工名字
		try {
			// A null workerName throws here and is caught, leaving the label as laid out; the
			// time-handling block below sets the automatic-assignment text in any case.
			if (!workerName.equals("")){
				workerNameText.setText(workerName);
			} else {
				workerNameText.setText("系统自动分配护工");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 时间处理
		try {
			// The "time" extra is expected to be a Date.toString() string; a missing or shorter
			// extra throws and the catch skips the rest of the block, including the date, prices
			// and address.
			launchIntent = getIntent();
			timeString = launchIntent.getStringExtra("time");
			latitude = launchIntent.getStringExtra("mCurrentLat");
			longitude = launchIntent.getStringExtra("mCurrentLon");
			parentServiceCatId = launchIntent.getStringExtra("parentServiceCatId");
			
			//截取并得到年、月、日
			String year_comp = timeString.substring(timeString.length() - 4, timeString.length());
			// Date.toString() gives "EEE MMM dd HH:mm:ss zzz yyyy", so characters 4 to 6 are the
			// month abbreviation, 8 to 9 the day, 11 to 18 the time and the last four the year,
			// whatever the length of the zone name.
			String month_comp = timeString.substring(4, 7);
			String day_comp = timeString.substring(8, 10);
			String hourMinSec = timeString.substring(11, 19);

			// English month abbreviations become unpadded numbers; an unknown abbreviation leaves
			// monthNumber at its previous value.
			switch (month_comp) {
			case "Jan":
				monthNumber = "1";
				break;
			case "Feb":
				monthNumber = "2";
				break;
			case "Mar":
				monthNumber = "3";
				break;
			case "Apr":
				monthNumber = "4";
				break;
			case "May":
				monthNumber = "5";
				break;
			case "Jun":
				monthNumber = "6";
				break;
			case "Jul":
				monthNumber = "7";
				break;
			case "Aug":
				monthNumber = "8";
				break;
			case "Sep":
				monthNumber = "9";
				break;
			case "Oct":
				monthNumber = "10";
				break;
			case "Nov":
				monthNumber = "11";
				break;
			case "Dec":
				monthNumber = "12";
				break;

			default:
				break;
			}

			// For a month "3" and day "05" this gives year + "-3-05"; SimpleDateFormat in
			// calcDayDiff still parses the single-digit month.
			startDateStr = year_comp + "-" + monthNumber + "-" + day_comp;
			startDateTime = startDateStr + " " + hourMinSec;

			// 处理接收到的类型信息
			orderType = launchIntent.getStringExtra("type");

			// The label is reset to automatic assignment here whatever worker name was shown just
			// above.
			workerNameText.setText("系统自动分配护工");
			errorText.setText(SelectionState.serviceName);

			// The selection made on the previous screen becomes the starting order state: service
			// type, billing mode and the three prices.
			OrderFormState.serviceType = SelectionState.serviceType;
			OrderFormState.timeType = SelectionState.timeType;
			OrderFormState.timesPrice = SelectionState.timesPrice;
			OrderFormState.monthPrice = SelectionState.monthPrice;
			OrderFormState.dayPrice = SelectionState.dayPrice;


			// ～～～～～～进入页面时加载数据～～～～～～～～～
			if (OrderFormState.dayPrice.equals("")) {
				// An empty price means the service has no such billing mode, so its tab is
				// disabled and greyed; the same check repeats for month and times.
				byDayLayout.setClickable(false);
				dayTabText.setTextColor(getResources().getColor(
						R.color.text_fuzhu_color));
				dayBadgeText
						.setBackgroundResource(R.drawable.round_shape);
			} else {
				byDayLayout.setClickable(true);
				dayTabText.setTextColor(getResources().getColor(
						R.color.text_main_color));
			}

			if (OrderFormState.monthPrice.equals("")) {
				byMonthLayout.setClickable(false);
				monthText.setTextColor(getResources().getColor(
						R.color.text_fuzhu_color));
				monthBadgeText
						.setBackgroundResource(R.drawable.round_shape);
			} else {
				byMonthLayout.setClickable(true);
				monthText.setTextColor(getResources().getColor(
						R.color.text_main_color));
			}

			if (OrderFormState.timesPrice.equals("")) {
				byNumberLayout.setClickable(false);
				timesText.setTextColor(getResources().getColor(
						R.color.text_fuzhu_color));
				numBadgeText
						.setBackgroundResource(R.drawable.round_shape);
			} else {
				byNumberLayout.setClickable(true);
				timesText.setTextColor(getResources().getColor(
						R.color.text_main_color));
			}

			// The billing mode chosen earlier is preselected: its price shows as the unit price
			// and the matching date or count row is shown.
			if (SelectionState.timeType == 1) {
				// 按天
				if (OrderFormState.dayPrice.equals("")) {
					byDayLayout.setClickable(false);
					dayTabText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					dayBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					priceOfOneText.setText(OrderFormState.dayPrice);
					byDayLayout.setClickable(true);
					dayTabText.setTextColor(getResources().getColor(
							R.color.text_main_color));
					dayBadgeText
							.setBackgroundResource(R.drawable.round_shape_oriange);
				}
				// An empty price string here throws NumberFormatException, caught below, which
				// leaves the start date, address and receiver steps of this block undone.
				unitPrice = Double.parseDouble(OrderFormState.dayPrice);
				choiceTimeEndLayout.setVisibility(View.VISIBLE);
				serviceNumDayLayout.setVisibility(View.GONE);

			} else if (SelectionState.timeType == 2) {
				// 按月
				if (OrderFormState.monthPrice.equals("")) {
					byMonthLayout.setClickable(false);
					monthText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					monthBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					priceOfOneText.setText(OrderFormState.monthPrice);
					byMonthLayout.setClickable(true);
					monthText.setTextColor(getResources().getColor(
							R.color.text_main_color));
					monthBadgeText
							.setBackgroundResource(R.drawable.round_shape_oriange);
				}
				unitPrice = Double.parseDouble(OrderFormState.monthPrice);
				choiceTimeEndLayout.setVisibility(View.GONE);
				serviceNumDayLayout.setVisibility(View.VISIBLE);
				serviceCountLabel.setText("服务月数");

			} else if (SelectionState.timeType == 3) {
				// 按次
				if (OrderFormState.timesPrice.equals("")) {
					byNumberLayout.setClickable(false);
					timesText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					numBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					priceOfOneText.setText(OrderFormState.timesPrice);
					byNumberLayout.setClickable(true);
					timesText.setTextColor(getResources().getColor(
							R.color.text_main_color));
					numBadgeText
							.setBackgroundResource(R.drawable.round_shape_oriange);
				}
				unitPrice = Double.parseDouble(OrderFormState.timesPrice);
				choiceTimeEndLayout.setVisibility(View.GONE);
				serviceNumDayLayout.setVisibility(View.VISIBLE);
				serviceCountLabel.setText("服务次数");
			}

			// The start date from SelectionState replaces whatever OrderFormState held, since
			// calcDayDiff parses OrderFormState.startDate.
			OrderFormState.startDate = SelectionState.startDate;

			yearBeginText.setText(year_comp);
			monthStartText.setText(monthNumber);
			dayStartText.setText(day_comp);
			// Region and detail are shown joined with no separator.
			placeText.setText(SelectionState.addressRegion + SelectionState.addressDetail);
			addressRegion = SelectionState.addressRegion;
			addressDetail = SelectionState.addressDetail;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so the close receiver is registered even when parsing the launch data
		// failed.
		registerCloseReceiver();
	}

	/**
	 * Lets another screen close this one by broadcasting the "closeNewsOrderMapactivity" action.
	 */
	private void registerCloseReceiver() {
		closeReceiver=new CloseNewsOrderMapactivity();
		IntentFilter filter=new IntentFilter();
		filter.addAction("closeNewsOrderMapactivity");
		registerReceiver(closeReceiver, filter);
	}
	

	/**
	 * The popup is built once with references to the catalogue lists; showCareCategoryPopup passes
	 * them again before each display.
	 */
	private void initPopupMenu() {
		filterPopup = new EasyMorePopup(this)//
				.setLayoutId(R.layout.layout_center_pop_mach)
				.setAnimStyle(R.style.WeiboPopAnim)//
				.setFocusable(true)//
				.build().setData(catNames, catIds, dayPrices, monthPrices, timesPrices);

	}

	/**
	 * Returns whole days between OrderFormState.startDate and endDate as a string, or "-1" when
	 * the end is earlier or a date can't be parsed. Only a non-negative result is stored in
	 * OrderFormState.dayDiff; the negative case also shows a toast.
	 */
	private String calcDayDiff() {
		// 计算结束日期与开始日期相差的天数

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = new GregorianCalendar();
		try {
			Date endDate = df.parse(OrderFormState.endDate);
			Date startDate = df.parse(OrderFormState.startDate);

			// The millisecond difference is divided by 86,400,000 with long division, which drops
			// partial days: an end three days after the start gives 259,200,000 / 86,400,000 = 3,
			// and the same day gives 0.
			long diff = endDate.getTime() - startDate.getTime();
			System.out.println("相差的天数为：" + diff / (1000 * 60 * 60 * 24));
			dayDiffString = diff / (1000 * 60 * 60 * 24) + "";
			dayDiffInt = Integer.parseInt(dayDiffString);

			// Equal dates give 0, which passes here; the pay click later rejects a dayNum of 0 for
			// by-day billing.
			if (dayDiffInt < 0) {
				Toast.makeText(this, "请保证结束时间大于开始时间，谢谢", Toast.LENGTH_SHORT).show();
				return "-1";
			} else {
				OrderFormState.dayDiff = dayDiffString;

				return dayDiffString;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			return "-1";
		}

	}

	/**
	 * Sends the order to putOrderTo with the contact, worker, billing mode, count, coefficients,
	 * coupon and address; submitHandler then either finishes a free order or opens the pay dialog.
	 */
	private void submitOrder() {
		// 提交订单

		if (!contactNameEdit.getText().toString().trim().equals("")) {
			if (!contactPhoneEdit.getText().toString().trim().equals("")) {

				// Parameters carry the session id and timestamp like every other request; the user
				// id is sent as "user.id".
				String time_stamp = TimeUtil.getTimestamp();
				final Map<String, String> params = new HashMap<String, String>();
				params.put("sid", sid);
				params.put("time_stamp", time_stamp);

				params.put("user.id", userId);

				// A null workerId throws inside the try and reaches the catch, which also sends
				// category "1", so only a non-empty worker id yields category "2".
				try {
					if (!workerId.equals("")) {
						params.put("careworkerId", workerId);
						params.put("category", "2");// 指定了护工时为2
					} else {
						params.put("category", "1");// 未指定护工时为1
					}
				} catch (Exception e) {
					params.put("category", "1");// 未指定护工时为1
					e.printStackTrace();
				}

				// Service type, start date and surcharge come from OrderFormState, not from the
				// on-screen labels.
				params.put("type", OrderFormState.serviceType);
				params.put("fromTime", startDateStr);
				// No chosen surcharge is sent as the neutral coefficient "1.00".
				if (OrderFormState.addCoefficient.equals("")){
					params.put("priceAddCoefficient", "1.00");
				} else {
					params.put("priceAddCoefficient", OrderFormState.addCoefficient);
				}
				
				if (OrderFormState.timeType == -1) {
					Toast.makeText(this, "请选择时间类别", Toast.LENGTH_SHORT).show();
				} else {
					params.put("timeType", "" + OrderFormState.timeType);
				}
				
				// The coupon goes to the server only while OrderFormState.couponUsed is true; the
				// threshold checks above clear it when the total falls below the coupon's minimum.
				if (OrderFormState.couponUsed) {
					params.put("userCouponId", OrderFormState.couponId);
					params.put("coupuseAmount",	OrderFormState.couponAmount);
				}
				
				// The cared person's coefficient is sent as the price id returned by the
				// cared-person page, not as the numeric factor used on the device.
				params.put("caredPeopleCoefficient", OrderFormState.carePersonCoefficient);
				// ~~~~~~~~~~~~添加服务时长~~~~~~~~~~~~~~
				if (OrderFormState.timeType == 2) {
					// The count is always sent as dayNum: months for mode 2, days for mode 1,
					// times for mode 3; with no mode selected no count is sent.
					params.put("dayNum", "" + monthNum);// 按月，为服务月数
				} else if (OrderFormState.timeType == 1){
					params.put("dayNum", "" + dayNum);
				} else if (OrderFormState.timeType == 3){
					params.put("dayNum", "" + timesNum);// 按次，为次数
				}
				
				params.put("longitude", longitude);
				params.put("latitude", latitude);

				params.put("addressRegion", addressRegion);
				params.put("addressDetail", addressDetail);

				// 联系人信息
				params.put("contactName", contactNameEdit.getText().toString()
						.trim());
				params.put("contactMobile", contactPhoneEdit.getText()
						.toString().trim());
				
				// carePersonId is non-null here because the pay click refuses to submit without a
				// cared person.
				params.put("caredId", carePersonId);
				params.put("payType", "1");//支付钱的类型为1

				// Signed and sent with the same worker-thread pattern as the other requests.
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
								ApiRequest.startRequest(params, NewsOrderMapActivity.this, "putOrderTo", 0, submitHandler);
							}
						});
					}
				}).start();

			} else {
				Toast.makeText(this, "请务必填写联系人电话，谢谢", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "请填写联系人姓名，谢谢", Toast.LENGTH_SHORT).show();
		}

	}


	// ~~~~~~~~~~~~Activity数据传递接收~~~~~~~~~~~~~~~~~~~~~~~~~
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both switches run for every return: the first on the request code that opened the child
		// screen, the second on the result code it set. A coupon page returning code 3 for request
		// 4 first skips the re-subtraction below, then applies the new coupon.
		switch (requestCode) {
		case 1:// 选择被护理人；

			try {
				// A null data intent, as when the picker is left with back, throws here and the
				// catch restores the placeholder name.
				carePersonName = data.getStringExtra("name");
				carePersonAge = data.getStringExtra("age");
				carePersonId = data.getStringExtra("id");
				carePersonGender = data.getStringExtra("gender");
				careSelf = data.getStringExtra("care_self");
				
				// 先去掉上一位被护理人的价格系数
				if (careSelfCount != 0){
					// The previous person's factor is divided out of the undiscounted total: with
					// totalMoneyStr "1080" and a previous factor of 1.5, totalMoney becomes 720
					// before the new factor is applied.
					originalMoney = Double.parseDouble(totalMoneyStr);
					totalMoney = originalMoney/careSelfCount;
				}


				careSelfNum = data.getStringExtra("care_self_num");
				illnessMessage = data.getStringExtra("illness_message");
				remark = data.getStringExtra("remark");
				carePriceId = data.getStringExtra("carepriceid");

				// The label shows only the first character of the name plus a title chosen from
				// the gender code "1" or anything else; an empty name throws and resets the label.
				String firstChar = carePersonName.substring(0, 1);
				String genderText;
				if (carePersonGender.equals("1")) {
					genderText = "先生";
				} else {
					genderText = "女士";
				}
				carePersonNameText.setText(firstChar + genderText);

				OrderFormState.carePersonCoefficient = carePriceId;// 设置被护理人的价钱系数

				// 计算总价
				if (careSelfNum.equals("0.00")) {
					careSelfNum = "1.00";// 系数为0.00时按1.00计算
				}
				// The new factor multiplies the base: 720 × 1.2 = 864. A "0.00" factor was turned
				// into "1.00" above, so it leaves the total unchanged.
				careSelfCount = Double.parseDouble(careSelfNum);
				totalMoney = totalMoney * Double.parseDouble(careSelfNum);
				if (OrderFormState.couponId != "") {
					couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
					// The coupon applies only when the total reaches its minimum spend: with a 500
					// minimum and a 50 discount, 864 shows "864" before and "814" after the
					// coupon; below 500 the coupon is dropped and its id cleared.
					if (couponMaxPrice <= totalMoney) {
						couponDiscount = Double.parseDouble(couponDisPrice);

						totalMoneyStr = decimalFormat.format(totalMoney);

						totalMoney = totalMoney - couponDiscount;

						payMoneyStr = decimalFormat.format(totalMoney);

						OrderFormState.couponUsed = true;
						couponText.setText(couponName);

					} else {
						OrderFormState.couponUsed = false;
						OrderFormState.couponId = "";
						couponText.setText("请选择优惠券");
					}
				} else {
					totalMoneyStr = decimalFormat.format(totalMoney);
					payMoneyStr = decimalFormat.format(totalMoney);
				}
				// totalMoneyStr is null until some computation has run, so the pre-coupon label
				// then shows the payable amount instead.
				if (totalMoneyStr != null){
					orderNumText.setText(totalMoneyStr);
				} else {
					orderNumText.setText(payMoneyStr);
				}
				realMoneyText.setText(payMoneyStr);

			} catch (Exception e) {
				e.printStackTrace();
				carePersonNameText.setText("请选择被护理人");
			}
			break;

		case 2:// 选择服务地址
			try {
				// The address page returns region, detail and coordinates; these overwrite the
				// values copied from SelectionState and are what submitOrder sends.
				addressRegion = data.getStringExtra("addressRegion");
				addressDetail = data.getStringExtra("addressDetail");
				latitude = data.getStringExtra("latitude");
				longitude = data.getStringExtra("longitude");

				OrderFormState.addressRegion = addressRegionTemp;
				OrderFormState.addressDetail = addressDetailTemp;

				placeText.setText(addressRegion + addressDetail);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:// 优惠券页面未选择就返回：重新减去打开时加回的优惠
			if (resultCode != 3 && !OrderFormState.couponId.equals("")) {
				totalMoney = totalMoney - Double.parseDouble(OrderFormState.couponAmount);
			}
			break;
		default:
			break;
		}

		switch (resultCode) {
		case 2:
			// choice error care listener
			try {
				// Result code 2 returns a service label and price; a null data intent or a
				// non-numeric price throws and is caught, leaving the previous unit price.
				selectedLabel = data.getStringExtra("label");
				selectedPrice = data.getStringExtra("price");

				if (selectedLabel.equals("标准监护")) {
					serviceTypeIndex = 1;
				} else {
					serviceTypeIndex = 2;
				}

				// The returned price replaces unitPrice but no total is recomputed until a billing
				// tab, date or count changes.
				unitPrice = new Double(selectedPrice);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 3:
			// 优惠券

			try {
				// 优惠券页面传来数据
				couponId = data.getStringExtra("CouponId");
				// The coupon page returns its id, name, discount and minimum spend as strings; all
				// four are needed because the threshold is checked again on every later
				// recomputation.
				couponName = data.getStringExtra("CouponName");
				couponDisPrice = data.getStringExtra("CoupondisPrice");
				couponMaxPriceStr = data.getStringExtra("CouponMaxPrice");

				// OrderFormState carries the coupon into submitOrder; couponUsed is set directly
				// because the page only offers coupons for the total it was given.
				OrderFormState.couponId = couponId;
				OrderFormState.couponAmount = couponDisPrice;
				OrderFormState.couponUsed = true;

				couponText.setText(couponName);

				couponDiscount = Double.parseDouble(couponDisPrice);
				// Here the discount is taken off without checking the coupon's threshold; the
				// amount stops at 0.
				totalMoney = totalMoney - couponDiscount;
				if (totalMoney <= 0) {
					totalMoney = 0.00;
				}
				payMoneyStr = decimalFormat.format(totalMoney);

				if (totalMoneyStr != null){
					orderNumText.setText(totalMoneyStr);
				} else {
					orderNumText.setText(payMoneyStr);
				}
				realMoneyText.setText(payMoneyStr);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Dispatches every registered view; rows that open other screens use request codes 1 (cared
	 * person), 2 (address) and 4 (coupon), which onActivityResult switches on.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_been_care_people: {
			Intent intent = new Intent(NewsOrderMapActivity.this,
					BeenCarePeopleListActivity.class);
			startActivityForResult(intent, 1);
		}

			break;

		case R.id.return_title:
			NewsOrderMapActivity.this.finish();
			break;
			
		case R.id.ll_place_select: {
			Intent intent=new Intent(NewsOrderMapActivity.this,ServiceAddressActivity.class);
			startActivityForResult(intent, 2);
		}
			break;

		case R.id.ll_standard_care: {
			// Standard care only marks the row and redisplays the current amounts; it does not
			// recompute totalMoney.
			serviceTypeIndex = 1;
			// 显示当前总价（已含计费方式、系数和优惠券）

			payMoneyStr = decimalFormat.format(totalMoney);

			if (totalMoneyStr != null) {
				orderNumText.setText(totalMoneyStr);
			} else {
				orderNumText.setText(payMoneyStr);
			}

			realMoneyText.setText(payMoneyStr);
			standardCareLayout
					.setBackgroundResource(R.drawable.have_round_rectangle_orienge_5);
			// The colour lists are loaded on each tap; only the highlight colour is applied.
			resources = this.getBaseContext().getResources();
			colorHave = resources.getColorStateList(R.color.text_have_color);
			colorMain = resources.getColorStateList(R.color.text_main_color);
			if (colorHave != null) {
				standardText.setTextColor(colorHave);
				standardNumText.setTextColor(colorHave);
				standardUnitText.setTextColor(colorHave);
			}
			if (colorMain != null) {
			}

		}

			break;
		case R.id.ll_error_care: {

			// The popup is shown first and its listener set right after; the listener reads prices
			// by position from the aligned lists rather than the values passed in.
			showCareCategoryPopup(errorCareLayout);
			filterPopup.setPopupItemListener(new EasyMorePopup.PopupItemListener() {
				
				@Override
				public void onItemSelected(String label, String type, String dayPrice,
						String monthPrice, String timesPrice, int position) {
					
					// Choosing a category replaces all three prices, so each tab is re-enabled or
					// disabled from the new prices below.
					OrderFormState.dayPrice = dayPrices.get(position);
					OrderFormState.monthPrice = monthPrices.get(position);
					OrderFormState.timesPrice = timesPrices.get(position);
					
					if (dayPrices.get(position).equals("")) {
						byDayLayout.setClickable(false);
						dayTabText.setTextColor(getResources().getColor(
								R.color.text_fuzhu_color));
						dayBadgeText
								.setBackgroundResource(R.drawable.round_shape);
					} else {
						byDayLayout.setClickable(true);
						dayTabText.setTextColor(getResources().getColor(
								R.color.text_main_color));
						dayBadgeText
								.setBackgroundResource(R.drawable.round_shape_orige_have);
					}

					if (monthPrices.get(position).equals("")) {
						byMonthLayout.setClickable(false);
						monthText.setTextColor(getResources().getColor(
								R.color.text_fuzhu_color));
						monthBadgeText
								.setBackgroundResource(R.drawable.round_shape);
					} else {
						byMonthLayout.setClickable(true);
						monthText.setTextColor(getResources().getColor(
								R.color.text_main_color));
						monthBadgeText
								.setBackgroundResource(R.drawable.round_shape_orige_have);
					}

					if (timesPrices.get(position).equals("")) {
						byNumberLayout.setClickable(false);
						timesText.setTextColor(getResources().getColor(
								R.color.text_fuzhu_color));
						numBadgeText
								.setBackgroundResource(R.drawable.round_shape);
					} else {
						byNumberLayout.setClickable(true);
						timesText.setTextColor(getResources().getColor(
								R.color.text_main_color));
						numBadgeText
								.setBackgroundResource(R.drawable.round_shape_orige_have);
					}
					// Choosing a category clears the billing mode to -1, so the user has to pick
					// day, month or times again before paying.
					OrderFormState.timeType = -1;

					// Only the labels are zeroed; totalMoney, the counts and the formatted strings
					// keep their values until a billing tab recomputes them.
					priceOfOneText.setText("0.00");
					orderNumText.setText("0.00");
					realMoneyText.setText("0.00");
					choiceTimeEndLayout.setVisibility(View.GONE);
					serviceNumDayLayout.setVisibility(View.GONE);

					errorText.setText(label);
					// turn_fu_90 plays after a choice and turn_90 when the popup opens; fillAfter
					// keeps the arrow in its final rotation.
					Animation rotateAnimation = AnimationUtils
							.loadAnimation(NewsOrderMapActivity.this,
									R.anim.turn_fu_90);

					rotateAnimation.setFillAfter(true);

					serviceTypeImage.startAnimation(rotateAnimation);
					
					OrderFormState.serviceType = type;
					
				}
			});
			// 做一个初始的动画
			Animation rotateAnimation = AnimationUtils.loadAnimation(
					this, R.anim.turn_90);

			// Keeps the arrow turned while the popup is open.
			rotateAnimation.setFillAfter(true);

			serviceTypeImage.startAnimation(rotateAnimation);

		}

			break;
		case R.id.ll_add_price:
			// The dialog lists the server's surcharge options; its callback reports whether the
			// positive button was pressed.
			addPriceDialog = new Adddialog(NewsOrderMapActivity.this,
					R.style.dialog, "", new Adddialog.AddPriceCallback() {

						@Override
						public void onConfirm(Dialog customdialog,
								boolean isButtonPositive, String add) {
							if (isButtonPositive) {
								addPriceDialog.dismiss();
								System.gc();// 回收垃圾
								// The callback's add value is only printed; the pricing below
								// reads OrderFormState.addCoefficient instead.
								System.out.println("当前用户选择的加价系数为："+add);
								// 按加价系数设置提示背景
								if (OrderFormState.addCoefficient.equals("1.00")) {
									// 不加价
									addPriceText
											.setBackgroundResource(R.drawable.round_shape_orige_have);
									addPriceCoefficient = 0.00;
								} else {
									addPriceText
											.setBackgroundResource(R.drawable.round_shape_oriange);
								}

								if (OrderFormState.addCoefficient.equals("")) {
									addPriceCoefficient = 0.0;
								} else {
									addPriceCoefficient = Double
											.parseDouble(OrderFormState.addCoefficient);
								}

								// 界面上显示的加价部分
								addCoefficientMinusOne = addPriceCoefficient;
								// Shows the surcharge part: 1.20 becomes 0.2 and is shown as
								// "0.2"; a value between 0 and 1 such as 0.8 is shown unchanged;
								// zero or less shows 0.
								if (addCoefficientMinusOne >= 1) {
									addCoefficientMinusOne = addCoefficientMinusOne - 1;
								} else if (addCoefficientMinusOne <= 0) {
									addCoefficientMinusOne = 0.0;// 表示不加价的系数
								}
								addPriceStr = decimalFormat.format(addCoefficientMinusOne);
								
								
								// ~~~~~~~~~~~加价后重新计算各计价方式的费用~~~~~~~~~
								addNumText.setText(addPriceStr);
								// The total is rebuilt from scratch for the current mode with the
								// new coefficient; with no mode selected nothing is recomputed and
								// the old labels are redisplayed.
								switch (OrderFormState.timeType) {
								case 1:
									// 按天
									if (careSelfNum != null) {
										// Example for by-day billing: unit 200, 3 days,
										// coefficient 1.20 and factor 1.5 give 200 × 3 × 1.2 × 1.5
										// = 1080. Here the coefficient is always multiplied in, so
										// an empty coefficient yields 0.
										if (!careSelfNum.equals("0.00")) {
											careSelfCount = Double.parseDouble(careSelfNum);
											totalMoney = unitPrice * dayNum
													* addPriceCoefficient * careSelfCount;

											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);

										} else {
											totalMoney = unitPrice * dayNum
													* addPriceCoefficient;

											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										}
									} else {
										totalMoney = unitPrice * dayNum
												* addPriceCoefficient;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}

									if (OrderFormState.couponId != "") {
										// Minimum-spend check shared by every recomputation: with
										// a minimum of 500 and a discount of 50, 1080 keeps "1080"
										// as the pre-coupon text and pays 1030; a total under 500
										// drops the coupon and clears its id.
										couponMaxPrice = Double
												.parseDouble(couponMaxPriceStr);
										if (couponMaxPrice <= totalMoney) {
											couponDiscount = Double
													.parseDouble(couponDisPrice);

											totalMoneyStr = decimalFormat.format(totalMoney);

											totalMoney = totalMoney
													- couponDiscount;

											payMoneyStr = decimalFormat.format(totalMoney);

											OrderFormState.couponUsed = true;
											couponText.setText(couponName);

										} else {
											OrderFormState.couponUsed = false;
											OrderFormState.couponId = "";
											couponText.setText("请选择优惠券");
										}
									}

									break;
								case 2:
									// 按月
									if (careSelfNum != null) {
										if (!careSelfNum.equals("0.00")) {
											careSelfCount = Double
													.parseDouble(careSelfNum);
											totalMoney = unitPrice * monthNum
													* addPriceCoefficient
													* careSelfCount;

											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										} else {
											totalMoney = unitPrice * monthNum
													* addPriceCoefficient;

											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										}
									} else {
										totalMoney = unitPrice * monthNum
												* addPriceCoefficient;

										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}

									if (OrderFormState.couponId != "") {
										couponMaxPrice = Double
												.parseDouble(couponMaxPriceStr);
										if (couponMaxPrice <= totalMoney) {
											couponDiscount = Double
													.parseDouble(couponDisPrice);

											totalMoneyStr = decimalFormat.format(totalMoney);

											totalMoney = totalMoney
													- couponDiscount;

											payMoneyStr = decimalFormat.format(totalMoney);

											OrderFormState.couponUsed = true;
											couponText.setText(couponName);

										} else {
											OrderFormState.couponUsed = false;
											OrderFormState.couponId = "";
											couponText.setText("请选择优惠券");
										}
									}

									break;

								case 3:
									// 按次
									if (careSelfNum != null) {
										if (!careSelfNum.equals("0.00")) {
											careSelfCount = Double
													.parseDouble(careSelfNum);
											totalMoney = unitPrice * timesNum
													* addPriceCoefficient
													* careSelfCount;

											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										} else {
											totalMoney = unitPrice * timesNum
													* addPriceCoefficient;

											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										}
									} else {
										totalMoney = unitPrice * timesNum
												* addPriceCoefficient;

										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}

									if (OrderFormState.couponId != "") {
										couponMaxPrice = Double
												.parseDouble(couponMaxPriceStr);
										if (couponMaxPrice <= totalMoney) {
											couponDiscount = Double
													.parseDouble(couponDisPrice);

											totalMoneyStr = decimalFormat.format(totalMoney);

											totalMoney = totalMoney
													- couponDiscount;

											payMoneyStr = decimalFormat.format(totalMoney);

											OrderFormState.couponUsed = true;
											couponText.setText(couponName);

										} else {
											OrderFormState.couponUsed = false;
											OrderFormState.couponId = "";
											couponText.setText("请选择优惠券");
										}
									}

									break;
								default:
									break;
								}
								// Shared display step: pre-coupon label first, payable label
								// second.
								if (totalMoneyStr != null) {
									orderNumText.setText(totalMoneyStr);
								} else {
									orderNumText.setText(payMoneyStr);
								}
								realMoneyText.setText(payMoneyStr);

							} else {
								// Cancelling only restores the surcharge badge from the current
								// coefficient; "1.00" and empty both show the unselected style.
								addPriceDialog.dismiss();
								if (OrderFormState.addCoefficient
										.equals("1.00")) {
									addPriceText
											.setBackgroundResource(R.drawable.round_shape_orige_have);
								} else {
									if (OrderFormState.addCoefficient.equals("")) {
										addPriceText
												.setBackgroundResource(R.drawable.round_shape_orige_have);
									} else {
										addPriceText
												.setBackgroundResource(R.drawable.round_shape_oriange);
									}
								}
							}
						}
					}, addLabels, addPrices);

			// The title is set after construction and before show so it appears on the first
			// display.
			addPriceDialog.setTitle("温馨提示您");
			addPriceDialog.show();

			break;
			
		case R.id.ll_by_day:// 该服务的按天计算
			// By-day billing needs a service type; it then shows the end-date row and hides the
			// count row.
			if (OrderFormState.serviceType.equals("")) {
				Toast.makeText(this, "请选择服务类型", Toast.LENGTH_SHORT).show();
			} else {
				OrderFormState.timeType = 1;
				
				choiceTimeEndLayout.setVisibility(View.VISIBLE);
				serviceNumDayLayout.setVisibility(View.GONE);

				// ~~~~~~~~~~~~~~~~根据单价设置按月、按次的可选状态~~~~~~~~~~~~~~~~~~~~
				if (OrderFormState.monthPrice.equals("")) {
					// The other two tabs are re-enabled only when their prices exist; their text
					// colours are not reset here.
					byMonthLayout.setClickable(false);
					monthText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					monthBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					byMonthLayout.setClickable(true);
					monthBadgeText
							.setBackgroundResource(R.drawable.round_shape_orige_have);
				}

				if (OrderFormState.timesPrice.equals("")) {
					byNumberLayout.setClickable(false);
					timesText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					numBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					byNumberLayout.setClickable(true);
					numBadgeText
							.setBackgroundResource(R.drawable.round_shape_orige_have);
				}

				// Marks the day tab as selected.
				dayBadgeText
						.setBackgroundResource(R.drawable.round_shape_oriange);

				
				if (OrderFormState.dayPrice.equals("")) {
					priceOfOneText.setText("0");
				} else {
					priceOfOneText.setText(OrderFormState.dayPrice);
				}

				
				// An empty day price becomes a 0.0 unit price, so every later total in this mode
				// is 0.
				if (OrderFormState.dayPrice.equals("")){
					unitPrice = 0.0;
				} else {
					unitPrice = Double.parseDouble(OrderFormState.dayPrice);
				}
				
				// A total needs both dates; otherwise totalMoney and both labels are set to 0.0,
				// shown as "0.0".
				if (!endDateStr.equals("")) {
					if (!startDateStr.equals("")) {
						// Recomputed on every tab tap so a changed start or end date is picked up;
						// "-1" comes back for an end before the start.
						dayCount = calcDayDiff();

						if (!OrderFormState.addCoefficient.equals("")) {
							addPriceCoefficient = Double
									.parseDouble(OrderFormState.addCoefficient);

							// parseInt of "-1" gives -1, so the product goes negative: unit 200 ×
							// -1 = -200 shows "0.00" as payable while totalMoneyStr keeps its
							// previous text.
							dayNum = Integer.parseInt(dayCount);
							try {
								if (careSelfNum != null) {
									if (!careSelfNum.equals("0.00")) {
										careSelfCount = Double
												.parseDouble(careSelfNum);
										totalMoney = unitPrice
												* dayNum
												* addPriceCoefficient
												* careSelfCount;
														
										// Non-positive totals show "0.00" as payable; only
										// positive totals refresh both strings.
										if (totalMoney <= 0) {
											payMoneyStr = "0.00";
										} else {
											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);												
										}
									} else {
										totalMoney = unitPrice * dayNum
												* addPriceCoefficient;
														
										if (totalMoney <= 0) {
											payMoneyStr = "0.00";
										} else {
											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);												
										}
									}
								} else {
									totalMoney = unitPrice * dayNum
											* addPriceCoefficient;
														
									if (totalMoney <= 0) {
										payMoneyStr = "0.00";
									} else {
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);												
									}
								}

								// Same minimum-spend check; after the discount a total at or below
								// zero shows "0.00".
								if (OrderFormState.couponId != "") {
									couponMaxPrice = Double
											.parseDouble(couponMaxPriceStr);
									if (couponMaxPrice <= totalMoney) {
										couponDiscount = Double
												.parseDouble(couponDisPrice);

										totalMoneyStr = decimalFormat.format(totalMoney);
														
										totalMoney = totalMoney - couponDiscount;
										if (totalMoney <= 0) {
											payMoneyStr = "0.00";
														
										} else {
											payMoneyStr = decimalFormat.format(totalMoney);
										}
										OrderFormState.couponUsed = true;
										couponText.setText(couponName);

									} else {
										OrderFormState.couponUsed = false;
										OrderFormState.couponId = "";
										couponText.setText("请选择优惠券");
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
														
						} else {
							// Without a surcharge the formulas are unit × days × factor, or unit ×
							// days when no factor applies.
							dayNum = Integer.parseInt(dayCount);
												
							if (careSelfNum != null) {
								if (!careSelfNum.equals("0.00")) {
									careSelfCount = Double.parseDouble(careSelfNum);
									totalMoney = unitPrice * dayNum
															* careSelfCount;
														
									if (totalMoney <= 0) {
										payMoneyStr = "0.00";
									} else {
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);												
									}
								} else {
									totalMoney = unitPrice * dayNum;
													
									if (totalMoney <= 0) {
										payMoneyStr = "0.00";
									} else {
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);												
									}
								}
							} else {
								totalMoney = unitPrice * dayNum;
													
								if (totalMoney <= 0) {
									payMoneyStr = "0.00";
								} else {
									payMoneyStr = decimalFormat.format(totalMoney);
									totalMoneyStr = decimalFormat.format(totalMoney);												
								}
							}
												
							if (OrderFormState.couponId != "") {
								couponMaxPrice = Double
										.parseDouble(couponMaxPriceStr);
								if (couponMaxPrice <= totalMoney) {
									couponDiscount = Double
											.parseDouble(couponDisPrice);
															
									totalMoneyStr = decimalFormat.format(totalMoney);
													
									totalMoney = totalMoney - couponDiscount;
									if (totalMoney <= 0) {
										payMoneyStr = "0.00";
													
									} else {
										payMoneyStr = decimalFormat.format(totalMoney);
									}
									OrderFormState.couponUsed = true;
									couponText.setText(couponName);

								} else {
									OrderFormState.couponUsed = false;
									OrderFormState.couponId = "";
									couponText.setText("请选择优惠券");
								}
							}
						}

						// Display step for the by-day branch; it runs only when both dates were
						// set.
						if (totalMoneyStr != null) {
							orderNumText.setText(totalMoneyStr);
						} else {
							orderNumText.setText(payMoneyStr);
						}

						realMoneyText.setText(payMoneyStr);

					} else {
						totalMoney = 0.0;
						orderNumText.setText(totalMoney+"");
						realMoneyText.setText(totalMoney + "");
					}
				} else {
					totalMoney = 0.0;
					orderNumText.setText(totalMoney + "");
					realMoneyText.setText(totalMoney + "");
				}

			}
			break;

		case R.id.ll_by_mouth:// 该服务的按月计算
			// The label and count are updated before the service-type check, so they change even
			// when the toast asks for a service type.
			serviceCountLabel.setText("服务月数");
			numDayText.setText(monthNum + "");
			if (OrderFormState.serviceType.equals("")) {
				Toast.makeText(this, "请选择服务类型", Toast.LENGTH_SHORT).show();
			} else {
				OrderFormState.timeType = 2;
				choiceTimeEndLayout.setVisibility(View.GONE);
				serviceNumDayLayout.setVisibility(View.VISIBLE);
				// 根据单价设置按天、按次的可选状态
				if (OrderFormState.dayPrice.equals("")) {
					byDayLayout.setClickable(false);
					dayTabText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					dayBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					byDayLayout.setClickable(true);
					dayTabText.setTextColor(getResources().getColor(
							R.color.text_main_color));
					dayBadgeText
							.setBackgroundResource(R.drawable.round_shape_orige_have);
				}

				if (OrderFormState.timesPrice.equals("")) {
					byNumberLayout.setClickable(false);
					timesText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					numBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					byNumberLayout.setClickable(true);
					timesText.setTextColor(getResources().getColor(
							R.color.text_main_color));
					numBadgeText
							.setBackgroundResource(R.drawable.round_shape_orige_have);
				}
				monthBadgeText
						.setBackgroundResource(R.drawable.round_shape_oriange);

				if (OrderFormState.monthPrice.equals("")) {
					priceOfOneText.setText("0");
					unitPrice = 0.0;
				} else {
					priceOfOneText.setText(OrderFormState.monthPrice);
					unitPrice = Double.parseDouble(OrderFormState.monthPrice);
				}

				if (!OrderFormState.addCoefficient.equals("")) {
					
					addPriceCoefficient = Double
							.parseDouble(OrderFormState.addCoefficient);
					

					// 月的计价方式
					try {
						// Defensive clamp; monthNum is then used as is, and a count of 0 gives a
						// total of 0.
						if (monthNum < 0) {
							monthNum = 0;
						}
						if (careSelfNum != null) {
							if (!careSelfNum.equals("0.00")) {
								careSelfCount = Double.parseDouble(careSelfNum);
								totalMoney = unitPrice * monthNum
										* addPriceCoefficient * careSelfCount;

								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							} else {
								totalMoney = unitPrice * monthNum
										* addPriceCoefficient;

								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							}
						} else {
							totalMoney = unitPrice * monthNum
									* addPriceCoefficient;

							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}

						if (OrderFormState.couponId != "") {
							couponMaxPrice = Double
									.parseDouble(couponMaxPriceStr);
							if (couponMaxPrice <= totalMoney) {
								couponDiscount = Double
										.parseDouble(couponDisPrice);

								totalMoneyStr = decimalFormat.format(totalMoney);

								totalMoney = totalMoney - couponDiscount;

								payMoneyStr = decimalFormat.format(totalMoney);

								OrderFormState.couponUsed = true;
								couponText.setText(couponName);

							} else {
								OrderFormState.couponUsed = false;
								OrderFormState.couponId = "";
								couponText.setText("请选择优惠券");
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (monthNum < 0) {
						monthNum = 0;
					}

					if (careSelfNum != null) {
						if (!careSelfNum.equals("0.00")) {
							careSelfCount = Double.parseDouble(careSelfNum);
							totalMoney = unitPrice * monthNum * careSelfCount;

							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						} else {
							totalMoney = unitPrice * monthNum;

							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
					} else {
						totalMoney = unitPrice * monthNum;

						payMoneyStr = decimalFormat.format(totalMoney);
						totalMoneyStr = decimalFormat.format(totalMoney);
					}

					if (OrderFormState.couponId != "") {
						couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
						if (couponMaxPrice <= totalMoney) {
							couponDiscount = Double.parseDouble(couponDisPrice);

							totalMoneyStr = decimalFormat.format(totalMoney);

							totalMoney = totalMoney - couponDiscount;
							payMoneyStr = decimalFormat.format(totalMoney);

							OrderFormState.couponUsed = true;
							couponText.setText(couponName);

						} else {
							OrderFormState.couponUsed = false;
							OrderFormState.couponId = "";
							couponText.setText("请选择优惠券");
						}
					}
				}

				if (totalMoneyStr != null) {
					orderNumText.setText(totalMoneyStr);
				} else {
					orderNumText.setText(payMoneyStr);
				}

				realMoneyText.setText(payMoneyStr);
			}

			break;

		case R.id.ll_by_number:// 该服务的按次计算

			// Like by-month billing, the label and count change before the service-type check.
			serviceCountLabel.setText("服务次数");
			numDayText.setText(timesNum + "");
			if (OrderFormState.serviceType.equals("")) {
				Toast.makeText(this, "请选择服务类型", Toast.LENGTH_SHORT).show();
			} else {
				OrderFormState.timeType = 3;
				choiceTimeEndLayout.setVisibility(View.GONE);
				serviceNumDayLayout.setVisibility(View.VISIBLE);

				// 根据单价设置按天、按月的可选状态
				if (OrderFormState.dayPrice.equals("")) {
					byDayLayout.setClickable(false);
					dayTabText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					dayBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					byDayLayout.setClickable(true);
					dayBadgeText
							.setBackgroundResource(R.drawable.round_shape_orige_have);
				}

				if (OrderFormState.monthPrice.equals("")) {
					byMonthLayout.setClickable(false);
					monthText.setTextColor(getResources().getColor(
							R.color.text_fuzhu_color));
					monthBadgeText
							.setBackgroundResource(R.drawable.round_shape);
				} else {
					byMonthLayout.setClickable(true);
					monthBadgeText
							.setBackgroundResource(R.drawable.round_shape_orige_have);
				}
				numBadgeText
						.setBackgroundResource(R.drawable.round_shape_oriange);

				if (OrderFormState.timesPrice.equals("")) {
					unitPrice = 0.0;
					priceOfOneText.setText("0");
				} else {
					priceOfOneText.setText(OrderFormState.timesPrice);
					unitPrice = Double
							.parseDouble(OrderFormState.timesPrice);
				}
				if (!OrderFormState.addCoefficient.equals("")) {
					
					addPriceCoefficient = Double
							.parseDouble(OrderFormState.addCoefficient);
					

					// 次的计价方式
					try {
						if (timesNum < 0) {
							timesNum = 0;
						}
						if (careSelfNum != null) {
							if (!careSelfNum.equals("0.00")) {
								careSelfCount = Double.parseDouble(careSelfNum);
								totalMoney = unitPrice * timesNum
										* addPriceCoefficient * careSelfCount;

								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							} else {
								totalMoney = unitPrice * timesNum
										* addPriceCoefficient;

								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							}
						} else {
							totalMoney = unitPrice * timesNum
									* addPriceCoefficient;

							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}

						if (OrderFormState.couponId != "") {
							couponMaxPrice = Double
									.parseDouble(couponMaxPriceStr);
							if (couponMaxPrice <= totalMoney) {
								couponDiscount = Double
										.parseDouble(couponDisPrice);

								totalMoneyStr = decimalFormat.format(totalMoney);

								totalMoney = totalMoney - couponDiscount;
								
								payMoneyStr = decimalFormat.format(totalMoney);

								OrderFormState.couponUsed = true;
								couponText.setText(couponName);

							} else {
								OrderFormState.couponUsed = false;
								OrderFormState.couponId = "";
								couponText.setText("请选择优惠券");
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (timesNum < 0) {
						timesNum = 0;
					}

					if (careSelfNum != null) {
						if (!careSelfNum.equals("0.00")) {
							careSelfCount = Double.parseDouble(careSelfNum);
							totalMoney = unitPrice * timesNum * careSelfCount;

							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						} else {
							totalMoney = unitPrice * timesNum;

							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
					} else {
						totalMoney = unitPrice * timesNum;

						payMoneyStr = decimalFormat.format(totalMoney);
						totalMoneyStr = decimalFormat.format(totalMoney);
					}

					if (OrderFormState.couponId != "") {
						couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
						if (couponMaxPrice <= totalMoney) {
							couponDiscount = Double.parseDouble(couponDisPrice);

							totalMoneyStr = decimalFormat.format(totalMoney);

							totalMoney = totalMoney - couponDiscount;

							payMoneyStr = decimalFormat.format(totalMoney);

							OrderFormState.couponUsed = true;
							couponText.setText(couponName);

						} else {
							OrderFormState.couponUsed = false;
							OrderFormState.couponId = "";
							couponText.setText("请选择优惠券");
						}
					}
				}

				if (totalMoneyStr != null) {
					orderNumText.setText(totalMoneyStr);
				} else {
					orderNumText.setText(payMoneyStr);
				}

				realMoneyText.setText(payMoneyStr);

			}

			break;
			
		// The start picker is preset to the current start time; its result rewrites the start date
		// and recomputes the total for the active mode.
		case R.id.ll_choice_service_time:
			// 选择服务开始时间
			
			datePickDialog = new DatePickDialog(this);
			
			datePickDialog.setYearLimt(5);
			//设置标题
			datePickDialog.setTitle("选择时间");
			//设置类型
			datePickDialog.setType(DateType.TYPE_YMD);
			//设置日期格式
			datePickDialog.setMessageFormat("yyyy-MM-dd HH:mm");
			
			// No change listener, so only the confirm callback updates the form.
			datePickDialog.setOnChangeLisener(null);
			
			// startDateTime is never null, starting as an empty string, so this branch always
			// runs; an unparsable value leaves startDate as it was and the picker opens at that
			// value.
			if (startDateTime != null){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					startDate = formatter.parse(startDateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				datePickDialog.setStartDate(startDate);
			}
			
			datePickDialog.setOnSureLisener(new OnSureLisener() {
				@Override
				public void onSure(Date date) {
					//动态更新时间戳
					timeString = date.toString();

					//截取并得到年、月、日
					String year_comp = timeString.substring(timeString.length() - 4, timeString.length());
					// The picked Date is split with the same Date.toString() positions as the
					// launch time.
					String month_comp = timeString.substring(4, 7);
					String day_comp = timeString.substring(8, 10);
					String hourMinSec = timeString.substring(11, 19);

					switch (month_comp) {
					case "Jan":
						monthNumber = "1";
						break;
					case "Feb":
						monthNumber = "2";
						break;
					case "Mar":
						monthNumber = "3";
						break;
					case "Apr":
						monthNumber = "4";
						break;
					case "May":
						monthNumber = "5";
						break;
					case "Jun":
						monthNumber = "6";
						break;
					case "Jul":
						monthNumber = "7";
						break;
					case "Aug":
						monthNumber = "8";
						break;
					case "Sep":
						monthNumber = "9";
						break;
					case "Oct":
						monthNumber = "10";
						break;
					case "Nov":
						monthNumber = "11";
						break;
					case "Dec":
						monthNumber = "12";
						break;

					default:
						break;
					}

					// Stored in OrderFormState so calcDayDiff and submitOrder see the new start.
					startDateStr = year_comp + "-" + monthNumber + "-" + day_comp;
					OrderFormState.startDate = startDateStr;
					System.out.println("选择的开始的时间为：" + startDateStr);
					monthStartText.setText(monthNumber);
					dayStartText.setText(day_comp);
					hoursText.setText(hourMinSec);
					yearBeginText.setText(year_comp);
					startDateTime = startDateStr + " " + hourMinSec;

					// The new start is compared with the stored end date; with no parsable end
					// date this yields "-1".
					dayCount = calcDayDiff();
					// The raw result, including "-1", is shown as the day count here, unlike the
					// end picker which shows "0" for non-positive values.
					timeNumText.setText(dayCount);
					
					// Months and times do not depend on dates, but their totals are recomputed too
					// so the coupon threshold is checked again.
					switch (OrderFormState.timeType) {
					case 1:
						// 按天
						if (!OrderFormState.addCoefficient.equals("")) {
							addPriceCoefficient = Double.parseDouble(OrderFormState.addCoefficient);
							// Only by-day billing takes its count from the dates; a negative count
							// zeroes totalMoney but leaves both strings unchanged.
							dayNum = Integer.parseInt(dayCount);
							
							// 日期差为负数时总价置0
							if (dayNum < 0){
								totalMoney = 0.00;
							} else {
								try {
									if (careSelfNum != null) {
										if (!careSelfNum.equals("0.00")) {
											careSelfCount = Double.parseDouble(careSelfNum);
											totalMoney = unitPrice * dayNum * addPriceCoefficient * careSelfCount ;
											
											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										} else {
											totalMoney = unitPrice * dayNum * addPriceCoefficient;
											
											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										}
									} else {
										totalMoney = unitPrice * dayNum * addPriceCoefficient;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}
									
									// The coupon is re-checked against the new total; in this
									// picker the coupon name label is not refreshed on success.
									if (OrderFormState.couponId != "") {
										couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
										if (couponMaxPrice <= totalMoney) {
											couponDiscount = Double.parseDouble(couponDisPrice);
											
											totalMoneyStr = decimalFormat.format(totalMoney);
											
											totalMoney = totalMoney
													- couponDiscount;
											
											payMoneyStr = decimalFormat.format(totalMoney);
											
											OrderFormState.couponUsed = true;
										} else {
											OrderFormState.couponUsed = false;
											OrderFormState.couponId = "";
											couponText.setText("请选择优惠券");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							dayNum = Integer.parseInt(dayCount);
							if (dayNum < 0){
								totalMoney = 0.00;
							} else {
								if (careSelfNum != null) {
									if (!careSelfNum.equals("0.00")) {
										careSelfCount = Double.parseDouble(careSelfNum);
										totalMoney = unitPrice * dayNum * careSelfCount;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									} else {
										totalMoney = unitPrice * dayNum;

										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}
								} else {
									totalMoney = unitPrice * dayNum;
									
									payMoneyStr = decimalFormat.format(totalMoney);
									totalMoneyStr = decimalFormat.format(totalMoney);
								}
								
								if (OrderFormState.couponId != "") {
									couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
									if (couponMaxPrice <= totalMoney) {
										couponDiscount = Double.parseDouble(couponDisPrice);

										totalMoneyStr = decimalFormat.format(totalMoney);

										totalMoney = totalMoney
												- couponDiscount;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										
										OrderFormState.couponUsed = true;
									} else {
										OrderFormState.couponUsed = false;
										OrderFormState.couponId = "";
										couponText.setText("请选择优惠券");
									}
								}
							}
						}

						break;
					case 2:
						// 按月
						if (!OrderFormState.addCoefficient.equals("")) {
							addPriceCoefficient = Double.parseDouble(OrderFormState.addCoefficient);
							// The month and times branches use the counts set by the add and
							// reduce buttons; the negative guards mirror the day branch.
							if (monthNum < 0){
								totalMoney = 0.00;
							} else {
								try {
									if (careSelfNum != null) {
										if (!careSelfNum.equals("0.00")) {
											careSelfCount = Double.parseDouble(careSelfNum);
											totalMoney = unitPrice * monthNum * addPriceCoefficient * careSelfCount;
											
											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										} else {
											totalMoney = unitPrice * monthNum  * addPriceCoefficient;
											
											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										}
									} else {
										totalMoney = unitPrice * monthNum  * addPriceCoefficient;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}

									if (OrderFormState.couponId != "") {
										couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
										if (couponMaxPrice <= totalMoney) {
											couponDiscount = Double.parseDouble(couponDisPrice);

											totalMoneyStr = decimalFormat.format(totalMoney);

											totalMoney = totalMoney - couponDiscount;

											payMoneyStr = decimalFormat.format(totalMoney);

											OrderFormState.couponUsed = true;
										} else {
											OrderFormState.couponUsed = false;
											OrderFormState.couponId = "";
											couponText.setText("请选择优惠券");
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						} else {
							if (monthNum < 0){
								totalMoney = 0.00;
							} else {
								if (careSelfNum != null) {
									if (!careSelfNum.equals("0.00")) {
										careSelfCount = Double.parseDouble(careSelfNum);
										
										totalMoney = unitPrice * monthNum
												* careSelfCount;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									} else {
										totalMoney = unitPrice * monthNum;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}
								} else {
									totalMoney = unitPrice * monthNum;
									
									payMoneyStr = decimalFormat.format(totalMoney);
									totalMoneyStr = decimalFormat.format(totalMoney);
								}

								if (OrderFormState.couponId != "") {
									couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
									if (couponMaxPrice <= totalMoney) {
										couponDiscount = Double.parseDouble(couponDisPrice);

										totalMoneyStr = decimalFormat.format(totalMoney);

										totalMoney = totalMoney - couponDiscount;

										payMoneyStr = decimalFormat.format(totalMoney);

										OrderFormState.couponUsed = true;
									} else {
										OrderFormState.couponUsed = false;
										OrderFormState.couponId = "";
										couponText.setText("请选择优惠券");
									}
								}
							}
						}

						break;

					case 3:
						// 按次
						if (!OrderFormState.addCoefficient.equals("")) {
							addPriceCoefficient = Double.parseDouble(OrderFormState.addCoefficient);
							if (timesNum < 0){
								totalMoney = 0.00;
							} else {
								try {
									if (careSelfNum != null) {
										if (!careSelfNum.equals("0.00")) {
											careSelfCount = Double.parseDouble(careSelfNum);
											totalMoney = unitPrice * timesNum * addPriceCoefficient * careSelfCount;
											
											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										} else {
											totalMoney = unitPrice * timesNum * addPriceCoefficient;

											payMoneyStr = decimalFormat.format(totalMoney);
											totalMoneyStr = decimalFormat.format(totalMoney);
										}
									} else {
										totalMoney = unitPrice * timesNum * addPriceCoefficient;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}

									if (OrderFormState.couponId != "") {
										couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
										if (couponMaxPrice <= totalMoney) {
											couponDiscount = Double.parseDouble(couponDisPrice);

											totalMoneyStr = decimalFormat.format(totalMoney);

											totalMoney = totalMoney - couponDiscount;
											payMoneyStr = decimalFormat.format(totalMoney);

											OrderFormState.couponUsed = true;
										} else {
											OrderFormState.couponUsed = false;
											OrderFormState.couponId = "";
											couponText.setText("请选择优惠券");
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						} else {
							if (timesNum < 0) {
								totalMoney = 0.00;
							} else {
								if (careSelfNum != null) {
									if (!careSelfNum.equals("0.00")) {
										careSelfCount = Double.parseDouble(careSelfNum);
										totalMoney = unitPrice * timesNum * careSelfCount;

										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									} else {
										totalMoney = unitPrice * timesNum;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}
								} else {
									totalMoney = unitPrice * timesNum;
									
									payMoneyStr = decimalFormat.format(totalMoney);
									totalMoneyStr = decimalFormat.format(totalMoney);
								}

								if (OrderFormState.couponId != "") {
									couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
									if (couponMaxPrice <= totalMoney) {
										couponDiscount = Double.parseDouble(couponDisPrice);

										totalMoneyStr = decimalFormat.format(totalMoney);

										totalMoney = totalMoney - couponDiscount;
										payMoneyStr = decimalFormat.format(totalMoney);

										OrderFormState.couponUsed = true;
									} else {
										OrderFormState.couponUsed = false;
										OrderFormState.couponId = "";
										couponText.setText("请选择优惠券");
									}
								}
							}
						}

						break;
					default:
						break;
					}

					if (totalMoneyStr != null) {
						orderNumText.setText(totalMoneyStr);
					} else {
						orderNumText.setText(payMoneyStr);
					}

					realMoneyText.setText(payMoneyStr);
				}
			});
			
			datePickDialog.show();
			break;
			
		// The end picker always drives by-day pricing, whatever mode is active, since only by-day
		// billing uses an end date.
		case R.id.ll_choice_service_time_end:
			datePickDialog = new DatePickDialog(this);
			
			datePickDialog.setYearLimt(5);
			//设置标题
			datePickDialog.setTitle("选择时间");
			//设置类型
			datePickDialog.setType(DateType.TYPE_YMD);
			//设置日期格式
			datePickDialog.setMessageFormat("yyyy-MM-dd HH:mm");
			
			datePickDialog.setOnChangeLisener(null);
			
			// endDateTime stays null until an end date is picked; once set, the picker opens at it
			// through the shared startDate field.
			if (endDateTime != null){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					startDate = formatter.parse(endDateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				datePickDialog.setStartDate(startDate);
			}
			
			datePickDialog.setOnSureLisener(new OnSureLisener() {
				@Override
				public void onSure(Date date) {
					//动态更新时间戳
					timeString = date.toString();

					//截取并得到年、月、日
					String year_comp = timeString.substring(timeString.length() - 4, timeString.length());
					String month_comp = timeString.substring(4, 7);
					String day_comp = timeString.substring(8, 10);
					String hourMinSec = timeString.substring(11, 19);

					switch (month_comp) {
					case "Jan":
						monthNumber = "1";
						break;
					case "Feb":
						monthNumber = "2";
						break;
					case "Mar":
						monthNumber = "3";
						break;
					case "Apr":
						monthNumber = "4";
						break;
					case "May":
						monthNumber = "5";
						break;
					case "Jun":
						monthNumber = "6";
						break;
					case "Jul":
						monthNumber = "7";
						break;
					case "Aug":
						monthNumber = "8";
						break;
					case "Sep":
						monthNumber = "9";
						break;
					case "Oct":
						monthNumber = "10";
						break;
					case "Nov":
						monthNumber = "11";
						break;
					case "Dec":
						monthNumber = "12";
						break;

					default:
						break;
					}

					endDateStr = year_comp + "-" + monthNumber + "-" + day_comp;
					OrderFormState.endDate = endDateStr;
					System.out.println("选择的结束的时间为：" + endDateStr);
					monthEndText.setText(monthNumber);
					dayEndText.setText(day_comp);
					yearEndText.setText(year_comp);
					endDateTime = endDateStr + " " + hourMinSec;

					// The end date is compared with the stored start date; non-positive results
					// show "0" in the count label.
					dayCount = calcDayDiff();
					if (Double.parseDouble(dayCount) <= 0) {
						timeNumText.setText("0");

					} else {
						timeNumText.setText(dayCount + "");

					}


					// 按天计价
					if (!OrderFormState.addCoefficient.equals("")) {
						
						addPriceCoefficient = Double.parseDouble(OrderFormState.addCoefficient);
						
						// Example: an end three days after the start gives dayNum 3, and with unit
						// 200, no factor and no coefficient the total is 600.
						dayNum = Integer.parseInt(dayCount);
						
						// 日期差为负数时总价置0
						if (dayNum < 0) {
							totalMoney = 0.0;
						} else {
							try {
								if (careSelfNum != null) {
									if (!careSelfNum.equals("0.00")) {
										careSelfCount = Double.parseDouble(careSelfNum);
										totalMoney = unitPrice * dayNum
												* addPriceCoefficient * careSelfCount;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									} else {
										totalMoney = unitPrice * dayNum * addPriceCoefficient;
										
										payMoneyStr = decimalFormat.format(totalMoney);
										totalMoneyStr = decimalFormat.format(totalMoney);
									}
								} else {
									totalMoney = unitPrice * dayNum * addPriceCoefficient;
									
									payMoneyStr = decimalFormat.format(totalMoney);
									totalMoneyStr = decimalFormat.format(totalMoney);
								}
								
								if (OrderFormState.couponId != "") {
									couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
									if (couponMaxPrice <= totalMoney) {
										couponDiscount = Double.parseDouble(couponDisPrice);
										
										totalMoneyStr = decimalFormat.format(totalMoney);
										
										totalMoney = totalMoney- couponDiscount;
										payMoneyStr = decimalFormat.format(totalMoney);
										
										OrderFormState.couponUsed = true;
										couponText.setText(couponName);
									} else {
										OrderFormState.couponUsed = false;
										OrderFormState.couponId = "";
										couponText.setText("请选择优惠券");
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					
					} else {
						dayNum = Integer.parseInt(dayCount);
						if (dayNum < 0) {
							totalMoney = 0.0;
						} else {
							if (careSelfNum != null) {
								if (!careSelfNum.equals("0.00")) {
									careSelfCount = Double.parseDouble(careSelfNum);
									totalMoney = unitPrice * dayNum * careSelfCount;

									payMoneyStr = decimalFormat.format(totalMoney);
									totalMoneyStr = decimalFormat.format(totalMoney);
								} else {
									totalMoney = unitPrice * dayNum;
									
									payMoneyStr = decimalFormat.format(totalMoney);
									totalMoneyStr = decimalFormat.format(totalMoney);
								}
							} else {
								totalMoney = unitPrice * dayNum;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							}
							
							if (OrderFormState.couponId != "") {
								couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
								if (couponMaxPrice <= totalMoney) {
									couponDiscount = Double.parseDouble(couponDisPrice);
									
									totalMoneyStr = decimalFormat.format(totalMoney);
									
									totalMoney = totalMoney - couponDiscount;
									payMoneyStr = decimalFormat.format(totalMoney);
									
									OrderFormState.couponUsed = true;
									couponText.setText(couponName);
								} else {
									OrderFormState.couponUsed = false;
									OrderFormState.couponId = "";
									couponText.setText("请选择优惠券");
								}
							}
						}
					}

					if (totalMoneyStr != null) {
						orderNumText.setText(totalMoneyStr);
					} else {
						orderNumText.setText(payMoneyStr);
					}
					realMoneyText.setText(payMoneyStr);
				}
			});
			
			datePickDialog.show();
			break;

		// Reduce only works for months and times; at 0 the count stays 0 and only the labels are
		// redisplayed.
		case R.id.imag_reduce://减少月数或次数
			switch (OrderFormState.timeType) {
			case 2:
				if (monthNum <= 0) {
					monthNum = 0;
				} else {
					monthNum--;

					// The count is decremented before pricing, so 3 months at 500 become 2 × 500 =
					// 1000.
					timeNumText.setText(monthNum + "");

					if (OrderFormState.addCoefficient.equals("")) {
						numDayText.setText(monthNum + "");
						
						if (careSelfNum != null) {
							if (!careSelfNum.equals("0.00")) {
								careSelfCount = Double.parseDouble(careSelfNum);
								totalMoney = unitPrice * monthNum * careSelfCount;

								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							} else {
								totalMoney = unitPrice * monthNum;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							}
						} else {
							totalMoney = unitPrice * monthNum;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}

						if (OrderFormState.couponId != "") {
							couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
							if (couponMaxPrice <= totalMoney) {
								couponDiscount = Double.parseDouble(couponDisPrice);
								
								totalMoneyStr = decimalFormat.format(totalMoney);
								
								totalMoney = totalMoney - couponDiscount;
								payMoneyStr = decimalFormat.format(totalMoney);
								
								OrderFormState.couponUsed = true;
							} else {
								OrderFormState.couponUsed = false;
								OrderFormState.couponId = "";
								couponText.setText("请选择优惠券");
							}
						}

					} else {
						addPriceCoefficient = Double
								.parseDouble(OrderFormState.addCoefficient);
						
						numDayText.setText(monthNum + "");
						
						if (careSelfNum != null) {
							if (!careSelfNum.equals("0.00")) {
								careSelfCount = Double.parseDouble(careSelfNum);
								totalMoney = unitPrice * monthNum
										* addPriceCoefficient * careSelfCount;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							} else {
								totalMoney = unitPrice * monthNum
										* addPriceCoefficient;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							}
						} else {
							totalMoney = unitPrice * monthNum
									* addPriceCoefficient;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}

						if (OrderFormState.couponId != "") {
							couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
							if (couponMaxPrice <= totalMoney) {
								couponDiscount = Double.parseDouble(couponDisPrice);
								
								totalMoneyStr = decimalFormat.format(totalMoney);
								
								totalMoney = totalMoney
										- couponDiscount;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								
								OrderFormState.couponUsed = true;
							} else {
								OrderFormState.couponUsed = false;
								OrderFormState.couponId = "";
								couponText.setText("请选择优惠券");
							}
						}
					}
				}
				break;
			case 3:
				if (timesNum <= 0) {
					timesNum = 0;
				} else {
					timesNum--;
					timeNumText.setText(timesNum + "");
					if (OrderFormState.addCoefficient.equals("")) {
						numDayText.setText(timesNum + "");
						if (careSelfNum != null) {
							if (!careSelfNum.equals("0.00")) {
								careSelfCount = Double.parseDouble(careSelfNum);
								totalMoney = unitPrice * timesNum * careSelfCount;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							} else {
								totalMoney = unitPrice * timesNum;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							}
						} else {
							totalMoney = unitPrice * timesNum;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
						if (OrderFormState.couponId != "") {
							couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
							if (couponMaxPrice <= totalMoney) {
								couponDiscount = Double.parseDouble(couponDisPrice);
								
								totalMoneyStr = decimalFormat.format(totalMoney);
								
								totalMoney = totalMoney
										- couponDiscount;
								payMoneyStr = decimalFormat.format(totalMoney);
								
								OrderFormState.couponUsed = true;
							} else {
								OrderFormState.couponUsed = false;
								OrderFormState.couponId = "";
								couponText.setText("请选择优惠券");
							}
						}
					} else {
						addPriceCoefficient = Double.parseDouble(OrderFormState.addCoefficient);
						numDayText.setText(timesNum + "");
						if (careSelfNum != null) {
							if (!careSelfNum.equals("0.00")) {
								careSelfCount = Double.parseDouble(careSelfNum);
								totalMoney = unitPrice * timesNum
										* addPriceCoefficient * careSelfCount;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							} else {
								totalMoney = unitPrice * timesNum
										* addPriceCoefficient;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								totalMoneyStr = decimalFormat.format(totalMoney);
							}
						} else {
							totalMoney = unitPrice * timesNum
									* addPriceCoefficient;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
						
						if (OrderFormState.couponId != "") {
							couponMaxPrice = Double
									.parseDouble(couponMaxPriceStr);
							if (couponMaxPrice <= totalMoney) {
								couponDiscount = Double.parseDouble(couponDisPrice);
								
								totalMoneyStr = decimalFormat.format(totalMoney);
								
								totalMoney = totalMoney - couponDiscount;
								
								payMoneyStr = decimalFormat.format(totalMoney);
								
								OrderFormState.couponUsed = true;
							} else {
								OrderFormState.couponUsed = false;
								OrderFormState.couponId = "";
								couponText.setText("请选择优惠券");
							}
						}
					}
				}
				break;
			default:
				break;
			}
			// Shared display step for both counting modes; by-day mode only redisplays the current
			// strings.
			if (totalMoneyStr != null) {
				orderNumText.setText(totalMoneyStr);
			} else {
				orderNumText.setText(payMoneyStr);
			}

			realMoneyText.setText(payMoneyStr);

			break;
		// Add has no upper bound; each tap recomputes the total for months or times with the
		// current coefficient, factor and coupon threshold.
		case R.id.image_add:
			switch (OrderFormState.timeType) {
			case 2:
				// Example: from 2 months at 500 with coefficient 1.2 the next tap gives 3 × 500 ×
				// 1.2 = 1800.
				monthNum++;

				timeNumText.setText(monthNum + "");

				if (OrderFormState.addCoefficient.equals("")) {
					numDayText.setText(monthNum + "");
					
					if (careSelfNum != null) {
						if (!careSelfNum.equals("0.00")) {
							careSelfCount = Double.parseDouble(careSelfNum);
							totalMoney = unitPrice * monthNum * careSelfCount;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						} else {
							totalMoney = unitPrice * monthNum;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
					} else {
						totalMoney = unitPrice * monthNum;
						
						payMoneyStr = decimalFormat.format(totalMoney);
						totalMoneyStr = decimalFormat.format(totalMoney);
					}

					if (OrderFormState.couponId != "") {
						couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
						if (couponMaxPrice <= totalMoney) {
							couponDiscount = Double.parseDouble(couponDisPrice);
							
							totalMoneyStr = decimalFormat.format(totalMoney);
							
							totalMoney = totalMoney - couponDiscount;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							
							OrderFormState.couponUsed = true;
							couponText.setText(couponName);
						} else {
							OrderFormState.couponUsed = false;
							OrderFormState.couponId = "";
							couponText.setText("请选择优惠券");
						}
					}
				} else {
					addPriceCoefficient = Double.parseDouble(OrderFormState.addCoefficient);
					numDayText.setText(monthNum + "");
					if (careSelfNum != null) {
						if (!careSelfNum.equals("0.00")) {
							careSelfCount = Double.parseDouble(careSelfNum);
							totalMoney = unitPrice * monthNum
									* addPriceCoefficient * careSelfCount;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						} else {
							totalMoney = unitPrice * monthNum
									* addPriceCoefficient;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
					} else {
						totalMoney = unitPrice * monthNum
								* addPriceCoefficient;
						
						payMoneyStr = decimalFormat.format(totalMoney);
						totalMoneyStr = decimalFormat.format(totalMoney);
					}
					
					if (OrderFormState.couponId != "") {
						couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
						if (couponMaxPrice <= totalMoney) {
							couponDiscount = Double.parseDouble(couponDisPrice);
							
							totalMoneyStr = decimalFormat.format(totalMoney);
							
							totalMoney = totalMoney - couponDiscount;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							
							OrderFormState.couponUsed = true;
							couponText.setText(couponName);
						} else {
							OrderFormState.couponUsed = false;
							OrderFormState.couponId = "";
							couponText.setText("请选择优惠券");
						}
					}
				}

				break;
			case 3:
				timesNum++;

				timeNumText.setText(timesNum + "");

				if (OrderFormState.addCoefficient.equals("")) {
					numDayText.setText(timesNum + "");
					if (careSelfNum != null) {
						if (!careSelfNum.equals("0.00")) {
							careSelfCount = Double.parseDouble(careSelfNum);
							totalMoney = unitPrice * timesNum * careSelfCount;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						} else {
							totalMoney = unitPrice * timesNum;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
					} else {
						totalMoney = unitPrice * timesNum;
						
						payMoneyStr = decimalFormat.format(totalMoney);
						totalMoneyStr = decimalFormat.format(totalMoney);
					}
					if (OrderFormState.couponId != "") {
						couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
						if (couponMaxPrice <= totalMoney) {
							couponDiscount = Double.parseDouble(couponDisPrice);
							
							totalMoneyStr = decimalFormat.format(totalMoney);
							
							totalMoney = totalMoney - couponDiscount;
							payMoneyStr = decimalFormat.format(totalMoney);
							
							OrderFormState.couponUsed = true;
							couponText.setText(couponName);
						} else {
							OrderFormState.couponUsed = false;
							OrderFormState.couponId = "";
							couponText.setText("请选择优惠券");
						}
					}
				} else {
					addPriceCoefficient = Double.parseDouble(OrderFormState.addCoefficient);
					numDayText.setText(timesNum + "");
					if (careSelfNum != null) {
						if (!careSelfNum.equals("0.00")) {
							careSelfCount = Double.parseDouble(careSelfNum);
							totalMoney = unitPrice * timesNum
									* addPriceCoefficient * careSelfCount;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						} else {
							totalMoney = unitPrice * timesNum
									* addPriceCoefficient;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							totalMoneyStr = decimalFormat.format(totalMoney);
						}
					} else {
						totalMoney = unitPrice * timesNum
								* addPriceCoefficient;
						
						payMoneyStr = decimalFormat.format(totalMoney);
						totalMoneyStr = decimalFormat.format(totalMoney);
					}
					
					if (OrderFormState.couponId != "") {
						couponMaxPrice = Double.parseDouble(couponMaxPriceStr);
						if (couponMaxPrice <= totalMoney) {
							couponDiscount = Double.parseDouble(couponDisPrice);
							
							
							totalMoneyStr = decimalFormat.format(totalMoney);
							
							totalMoney = totalMoney - couponDiscount;
							
							payMoneyStr = decimalFormat.format(totalMoney);
							
							OrderFormState.couponUsed = true;
							couponText.setText(couponName);
						} else {
							OrderFormState.couponUsed = false;
							OrderFormState.couponId = "";
							couponText.setText("请选择优惠券");
						}
					}
				}

				break;
			default:
				break;
			}
			if (totalMoneyStr != null) {
				orderNumText.setText(totalMoneyStr);
			} else {
				orderNumText.setText(payMoneyStr);
			}

			realMoneyText.setText(payMoneyStr);

			break;

		case R.id.ll_coupon_list:
			// 选择优惠券
			Intent intent = new Intent(NewsOrderMapActivity.this,
					CouponActivity.class);

			// The held coupon's discount is added back so the coupon page receives the
			// undiscounted total to check thresholds against; onActivityResult takes it off again
			// when the page returns without a new coupon. The formatted result is not kept.
			if (!OrderFormState.couponId.equals("")) {
				// 如果已经使用过优惠卷，需要先加回去。

				totalMoney = totalMoney + Double.parseDouble(OrderFormState.couponAmount);

				decimalFormat.format(totalMoney);
			}

			// The extra key is spelled "TotolMoney"; the value is the double concatenated into
			// text, such as "1080.0".
			intent.putExtra("TotolMoney", "" + totalMoney);
			
			// Request code 4 lets onActivityResult take the re-added discount off again when no
			// new coupon comes back.
			startActivityForResult(intent, 4);

			break;

		// Checks run in order, stopping at the first failure: contact name, a valid phone, a cared
		// person, a billing mode, a start time, a positive count and an address; only then is the
		// order submitted.
		case R.id.text_pay_money://点击付款
			// 判断姓名和电话是否有输入，如果没有则进行弹出
			
			if (!contactNameEdit.getText().toString().trim().equals("")) {
				// An empty phone and a phone rejected by ValidateUtil both show the same
				// format-error toast.
				if (!contactPhoneEdit.getText().toString().trim().equals("")&&ValidateUtil.isPhoneNumber(contactPhoneEdit.getText().toString().trim())) {
					
					// 依次检查被护理人、服务时间和服务地址
					
					if (carePersonId != null) {
						// serviceTypeIndex is only logged; it does not change what gets submitted.
						System.out.println("此时的服务类型Wie：" + serviceTypeIndex);
						if (OrderFormState.timeType == 1) {
							// 按天的计算方式
							if (!startDateTime.equals("")) {

								// dayNum must be at least 1, so a same-day range (0) or an end
								// before the start (-1) is refused.
								if (dayNum > 0) {
									if (addressRegion != null) {
										submitOrder();
									} else {
										Toast.makeText(this, "请选择一个服务地址！", Toast.LENGTH_SHORT).show();
									}

								} else {

									Toast.makeText(this, "请确保开始时间小于结束时间！", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(this, "请选择服务开始时间！", Toast.LENGTH_SHORT).show();
							}

						} else if (OrderFormState.timeType == 2) {
							// 按月的计算方式
							if (!startDateTime.equals("")) {
								// Months and times need at least one unit, as set by the add
								// button.
								if (monthNum > 0) {
									if (addressRegion != null) {
										submitOrder();
									} else {
										Toast.makeText(this, "请选择一个服务地址！", Toast.LENGTH_SHORT).show();
									}

								} else {
									Toast.makeText(this, "请选择服务月数！", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(this, "请选择服务开始时间！", Toast.LENGTH_SHORT).show();
							}

						} else if (OrderFormState.timeType == 3) {
							// 按次的计算方式
							if (!startDateTime.equals("")) {
								if (timesNum > 0) {
									if (addressRegion != null) {
										submitOrder();
									} else {
										Toast.makeText(this, "请选择一个服务地址！", Toast.LENGTH_SHORT).show();
									}

								} else {
									Toast.makeText(this, "请选择服务次数！", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(this, "请选择服务开始时间！", Toast.LENGTH_SHORT).show();
							}

						} else {
							// Mode -1, set after a new category is chosen, or an unset mode lands
							// here.
							Toast.makeText(this, "请选择护理周期，谢谢", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请选择被护理人，谢谢", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "电话格式错误！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请务必填写联系人姓名，谢谢", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
