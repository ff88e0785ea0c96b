/*
 * Shows the signed-in user's coupons and lets them redeem an exchange code or pick a coupon to
 * hand back to the caller. Signing data comes from the "userdata" preferences, and an optional
 * order total in the intent turns the list query into a full-price filter. loadCoupons and
 * exchangeCoupon sign their parameters on a worker thread, then send the request from the UI
 * thread. listHandler refills four parallel string lists and calls refreshView to redraw. After a
 * redemption, changeHandler starts loadCoupons again, so the list always reflects the server after
 * any action.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.Coupon_listView_adApter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private TextView stateText;
    private ImageView returnButton;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView canUseTab,
            noUseTab;
    private LinearLayout noUseLayout,
            canUseLayout;
    private ListView couponListView,
            noCouponListView;
    /**
     * The "1" and "2" texts with the count of each tab share a colour, so onClick recolours all
     * four of a tab together: red for the selected tab and text_main_color for the other.
     */
    private TextView canUseText1, canUseText2, canUseText3,          //可用字体颜色
            noUseText1, noUseText2, noUseText3,                      //不可用字体颜色
            canUseCountText, noUseCountText;                      //优惠券数目
    private TextView changeButton; //点击兑换按钮
    private LinearLayout inputCouponLayout, downRedLineLayout, showLayout;    //进入判断
    private EditText codeEdit; //兑换码
    private TextView cancelFindPlaceText;

    private SharedPreferences userData;     //本地信息
    private String userId, accessToken, sid;           //本地信息
    private Intent intent;

    /**
     * Only canUseCount is reassigned, from the size of the parsed list; noUseCount keeps its
     * initial 0 in this code.
     */
    private int noUseCount = 0, canUseCount = 0;         //个数
    /**
     * couponIds, discountPrices, fullPrices and couponNames are parallel: index i in each
     * describes the same coupon, so they must always be cleared and appended together.
     */
    private List<String> couponIds = new ArrayList<>();

    private List<String> discountPrices = new ArrayList<>();

    private List<String> fullPrices = new ArrayList<>();
    private List<String> couponNames = new ArrayList<>();

    private JSONObject couponResponse,  //优惠卷返回数据
            couponItem;//优惠卷列表子项
    private String couponId;  //优惠券ID
    private JSONArray couponList; //优惠券列表
    private JSONObject coupon; //优惠券基础信息
    private String discountPrice; //减免金额
    private String fullPrice;  //满多少钱可用
    private String couponName; //优惠券名字

    private Coupon_listView_adApter couponAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initViews();
        ActivityHolder.getInstance().setActivity(this);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        cancelFindPlaceText = findViewById(R.id.cacel_find_place);
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        canUseTab = findViewById(R.id.tv_can_use);
        noUseTab = findViewById(R.id.tv_no_use);
        couponListView = findViewById(R.id.coupon_list);
        canUseCountText = findViewById(R.id.tv_can_use_num);
        noUseCountText = findViewById(R.id.tv_no_use_num);
        canUseText1 = findViewById(R.id.tv_can_1);
        canUseText2 = findViewById(R.id.tv_can_2);
        canUseText3 = findViewById(R.id.tv_can_3);
        noUseText1 = findViewById(R.id.tv_no_1);
        noUseText2 = findViewById(R.id.tv_no_2);
        noUseText3 = findViewById(R.id.tv_no_3);
        changeButton = findViewById(R.id.tv_click_change);
        setSupportActionBar(toolbar);
        noCouponListView = findViewById(R.id.no_coupon_list);
        canUseLayout = findViewById(R.id.ll_can_use);
        noUseLayout = findViewById(R.id.ll_no_use);
        inputCouponLayout = findViewById(R.id.ll_input_coupon);
        downRedLineLayout = findViewById(R.id.ll_down_red_line);
        showLayout = findViewById(R.id.ll_show);
        codeEdit = findViewById(R.id.edit_put_code);


        // Missing keys fall back to "1", so a request is still built and signed when nothing is
        // stored.
        userData = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = userData.getString("userId", "1");
        accessToken = userData.getString("access_token", "1");
        sid = userData.getString("sid", "1");

        intent = getIntent();
        totalMoneyText = intent.getStringExtra("TotolMoney");


        // With no "ISFrom" extra, getStringExtra yields null and equals throws; the catch swallows
        // this and the layouts keep their XML visibility. Only "MyFragment" shows the code-entry
        // row and hides the other two layouts.
        try {
            intent = getIntent();
            fromPage = intent.getStringExtra("ISFrom");
            if (fromPage.equals("MyFragment")) {  //从个人中心进入
                inputCouponLayout.setVisibility(View.VISIBLE);
                downRedLineLayout.setVisibility(View.INVISIBLE);
                showLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadCoupons();  //加载可用优惠券等
    }

    /**
     * 获取优惠卷列表
     */
    private void loadCoupons() {


        // All coupons are asked for in one page (pageNo 1, size 5000); status "2" is the same
        // value as the status field's default for usable coupons.
        String timeStamp = TimeUtil.getTimestamp();

        final Map<String, String> params = new HashMap();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "5000");
        params.put("status", "2");

        try {

            intent = getIntent();
            totalMoneyText = intent.getStringExtra("TotolMoney");

            // The filter applies only to a positive total: "150.5" parses to 150.5 and adds
            // coupon.endFullPrice="150.5" with discount_price sorted descending. "0" adds nothing.
            // A missing or non-numeric extra throws inside the try and is ignored, so the query
            // goes out without the filter.
            totalMoney = Double.parseDouble(totalMoneyText);
            if (totalMoney > 0) {
                //满减参数
                params.put("coupon.endFullPrice", totalMoneyText);
                params.put("orderBy", "c.discount_price desc");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is also stored in the shared ApplcationLike.loadingDialog field; it covers only
        // the signing step and this request dismisses its own dialog before the request starts.
        final LoadingDialog loadingDialog = ApplcationLike.loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing runs off the UI thread, and its result is passed in a local to the
                // runnable posted back, so an overlapping request cannot replace it.
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // "sign" is added only after signing, so the signature covers every other
                        // parameter but not itself.
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, MyCouponActivity.this, "getCouponList", 0, listHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 兑换优惠卷
     */
    private void exchangeCoupon() {


        String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        // exchangeCode must already hold the trimmed, non-empty text, which onClick ensures before
        // calling this.
        params.put("exchangeCode", exchangeCode);

        final LoadingDialog loadingDialog = ApplcationLike.loadingDialog = new LoadingDialog(this);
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

                        ApiRequest.startRequest(params, MyCouponActivity.this, "changeCode", 0, changeHandler);
                    }
                });
            }
        }).start();
    }

    //刷新页面
    private void refreshView() {

        // Runs after every list response, so the status bar, title and click listeners are set
        // again on each load; rebinding the same listener is harmless.
        super.initStatusBar();
        super.setStatusBarView(stateText);

        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("优惠券列表");


        //设置监听
        returnButton.setOnClickListener(this);
        noUseLayout.setOnClickListener(this);
        canUseLayout.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        // The adapter is built once, from the same four list objects that listHandler clears and
        // refills in place. Later loads only signal a data change, so those lists must never be
        // replaced with new objects.
        if (couponAdapter != null) {
            couponAdapter.notifyDataSetChanged();
        } else {
            couponAdapter = new Coupon_listView_adApter(this, couponIds, discountPrices, fullPrices, couponNames);
            couponListView.setAdapter(couponAdapter);
        }
        // The count is the list size from the last parse: three coupons in "list" shows "3".
        canUseCountText.setText(canUseCount + "");
        noUseCountText.setText(noUseCount + "");
    }


    //标志位
    private String cityName = "上海";
    /**
     * Fixed at 1 and sent as text ("1") because one large page holds every coupon.
     */
    private int pageNo = 1; //默认加载第一页
    private String status = "2";  //默认加载可用优惠券
    private boolean canLoad = true;
    /**
     * Defaults to "0" and is overwritten from the "TotolMoney" extra, which may set it to null.
     */
    private String totalMoneyText = "0";    //总金额文本
    private double totalMoney = 0;          //总金额
    private String fromPage = "";
    private String exchangeCode = "";  //兑换码


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.return_title:
                finish();
                break;

            case R.id.ll_can_use:
                canUseTab.setVisibility(View.VISIBLE);
                noUseTab.setVisibility(View.INVISIBLE);
                // Choosing the usable tab always queries the server again, and the list keeps its
                // previous contents until listHandler replaces them.
                loadCoupons();
                noCouponListView.setVisibility(View.GONE);
                couponListView.setVisibility(View.VISIBLE);
                canUseText1.setTextColor(getResources().getColor(R.color.Red));
                canUseText2.setTextColor(getResources().getColor(R.color.Red));
                canUseCountText.setTextColor(getResources().getColor(R.color.Red));
                canUseText3.setTextColor(getResources().getColor(R.color.Red));
                noUseText1.setTextColor(getResources().getColor(R.color.text_main_color));
                noUseText2.setTextColor(getResources().getColor(R.color.text_main_color));
                noUseCountText.setTextColor(getResources().getColor(R.color.text_main_color));
                noUseText3.setTextColor(getResources().getColor(R.color.text_main_color));


                break;

            // Switching to the unusable tab starts no request; it only swaps which list view is
            // shown and the tab colours.
            case R.id.ll_no_use:
                canUseTab.setVisibility(View.INVISIBLE);
                noUseTab.setVisibility(View.VISIBLE);
                noCouponListView.setVisibility(View.VISIBLE);
                couponListView.setVisibility(View.GONE);
                canUseText1.setTextColor(getResources().getColor(R.color.text_main_color));
                canUseText2.setTextColor(getResources().getColor(R.color.text_main_color));
                canUseCountText.setTextColor(getResources().getColor(R.color.text_main_color));
                canUseText3.setTextColor(getResources().getColor(R.color.text_main_color));
                noUseText1.setTextColor(getResources().getColor(R.color.Red));
                noUseText2.setTextColor(getResources().getColor(R.color.Red));
                noUseCountText.setTextColor(getResources().getColor(R.color.Red));
                noUseText3.setTextColor(getResources().getColor(R.color.Red));
                break;

            case R.id.tv_click_change: //兑换按钮
                // Trimming means a code of only spaces counts as empty and shows the toast without
                // any request.
                exchangeCode = codeEdit.getText().toString().trim();
                if (!exchangeCode.equals("")) {
                    exchangeCoupon();  //兑换
                } else {
                    Toast.makeText(this, "兑换码为空", Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }

    //列表返回值
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // msg.obj carries the raw JSON text; any parse or missing-field error is caught below,
            // and the view still redraws.
            String response = (String) msg.obj;
            try {
                couponResponse = JSON.parseObject(response);
                System.out.println("优惠券列表" + couponResponse);
                couponList = couponResponse.getJSONArray("list"); //优惠券列表

                // Clearing all four lists before the loop makes a reload replace the data rather
                // than append to it.
                if (couponIds != null) {
                    couponIds.clear();
                    discountPrices.clear();
                    fullPrices.clear();
                    couponNames.clear();

                }

                // Each element's "id" is the list entry's own id, while price and name come from
                // its nested "coupon" object. An element without "coupon" throws, which stops the
                // loop and leaves the lists holding only the earlier items.
                for (int i = 0; i < couponList.size(); i++) {
                    couponItem = couponList.getJSONObject(i);
                    couponId = couponItem.getString("id");

                    coupon = couponItem.getJSONObject("coupon");
                    discountPrice = coupon.getString("discountPrice");
                    fullPrice = coupon.getString("fullPrice");
                    couponName = coupon.getString("name");

                    couponIds.add(couponId);
                    discountPrices.add(discountPrice);
                    fullPrices.add(fullPrice);
                    couponNames.add(couponName);
                }

                // Counted only after the loop finishes, so a failure part-way leaves the previous
                // count in place.
                canUseCount = couponNames.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called outside the try so the screen updates even when the response could not be
            // parsed.
            refreshView();

        }
    };

    //兑换返回值
    private Handler changeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The response is not inspected: success or failure, the coupon list is reloaded so
            // any new coupon appears.
            loadCoupons(); //加载优惠卷列表
        }
    };


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        intent = new Intent();
        // Position i indexes all four parallel lists, so the returned extras describe one coupon.
        intent.putExtra("CouponId", couponIds.get(i));
        intent.putExtra("CouponName", couponNames.get(i));
        intent.putExtra("CoupondisPrice", discountPrices.get(i));
        intent.putExtra("CouponMaxPrice", fullPrices.get(i));
        // Result code 3 and the four "Coupon…" extras are what the calling screen receives;
        // finishing right after returns them at once.
        setResult(3, intent);
        finish();//点击后传入优惠卷信息
    }
}
