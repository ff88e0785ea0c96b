/*
 * Lists the user's coupons under two tabs, usable and unusable, and returns a tapped usable coupon
 * to the screen that opened it. initViews reads the session values and the "TotolMoney" and
 * "ISFrom" extras, then calls requestUsableCoupons. Its handler fills the four usable lists and
 * then always calls requestUnusableCoupons. That handler fills the five unusable lists and calls
 * refreshViews. A full load is therefore two signed requests in a fixed order, and the screen
 * refreshes only after the second one. The tab clicks recolor the tab headers, swap which ListView
 * is visible and reload data. A row tap returns the coupon's id, name, discount and full price
 * with result code 3.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.Coupon_No_listView_adApter;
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

public class CouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView cancelText;
    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView canUseLabel;//可用优惠劵文字
    private TextView noUseLabel;//不可用优惠劵文字
    private TextView canUseCount;// 可用优惠卷多少张
    private TextView noUseCount;//不可用优惠卷的张数
    private TextView canColumn1;
    private TextView canColumn2;
    private TextView canColumn3;
    private TextView noColumn1;
    private TextView noColumn2;
    private TextView noColumn3;

    private ListView couponListView;
    private ListView noCouponListView;
    private LinearLayout noUseTab;//不可用选卡
    private LinearLayout canUseTab;//可用选卡
    private LinearLayout inputCouponLayout;
    private LinearLayout redLineLayout;


    private Coupon_listView_adApter couponAdapter;
    private Coupon_No_listView_adApter noCouponAdapter;
    /**
     * These are the counts shown in the two tab headers. Each is set from the size of its name
     * list after that list is parsed.
     */
    private int noUseTotal = 0, canUseTotal = 0;//默认不可用优惠卷张数是0

    //***优惠卷数据列表
    private String id, discountPrice, name, fullPrice, couponImage;

    /**
     * The four usable lists are parallel: index i in each describes the same coupon. couponAdapter
     * is built over these same instances, so they are cleared and refilled in place rather than
     * replaced.
     */
    private List<String> usableIds = new ArrayList<String>();
    private List<String> usableDiscounts = new ArrayList<String>();
    private List<String> usableFullPrices = new ArrayList<String>();
    private List<String> usableNames = new ArrayList<String>();
    /**
     * The unusable lists are parallel in the same way, with one extra entry per coupon for its
     * image. noCouponAdapter holds these instances.
     */
    private List<String> unusableIds = new ArrayList<String>();
    private List<String> unusableDiscounts = new ArrayList<String>();
    private List<String> unusableFullPrices = new ArrayList<String>();
    private List<String> unusableNames = new ArrayList<String>();
    private List<String> unusableImages = new ArrayList<String>();

    private SharedPreferences prefs;
    private String accessToken, sid;
    private JSONObject response;
    private JSONArray list;
    private JSONObject item, unusableItem;
    private JSONObject coupon;
    private JSONArray unusableList;

    private Intent intent;
    private String city = "上海";
    private int pageNo = 1;
    /**
     * Sent as the "status" parameter of the usable-coupon request. The unusable request sends
     * "statusList" instead.
     */
    private String status = "2";
    private boolean enabled = true;
    /**
     * totalMoney comes from the "TotolMoney" extra. totalMoneyValue is its parsed form, used to
     * decide whether the requests filter by order amount.
     */
    private String userId, totalMoney = "0";
    private double totalMoneyValue;
    private String fromPage = "";


    private void initViews() {
        cancelText = findViewById(R.id.cacel_find_place);
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        canUseLabel = findViewById(R.id.tv_can_use);
        noUseLabel = findViewById(R.id.tv_no_use);
        canUseCount = findViewById(R.id.tv_can_use_num);
        noUseCount = findViewById(R.id.tv_no_use_num);
        canColumn1 = findViewById(R.id.tv_can_1);
        canColumn2 = findViewById(R.id.tv_can_2);
        canColumn3 = findViewById(R.id.tv_can_3);
        noColumn1 = findViewById(R.id.tv_no_1);
        noColumn2 = findViewById(R.id.tv_no_2);
        noColumn3 = findViewById(R.id.tv_no_3);
        setSupportActionBar(toolbar);
        couponListView = findViewById(R.id.coupon_list);
        noCouponListView = findViewById(R.id.no_coupon_list);
        noUseTab = findViewById(R.id.ll_no_use);
        canUseTab = findViewById(R.id.ll_can_use);
        inputCouponLayout = findViewById(R.id.ll_input_coupon);
        redLineLayout = findViewById(R.id.ll_down_red_line);
        prefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");


        intent = getIntent();
        totalMoney = intent.getStringExtra("TotolMoney");
        // If "ISFrom" is absent, fromPage is null and equals throws. The exception is caught, so
        // both layouts keep the visibility set in the layout file.
        try {
            intent = getIntent();
            fromPage = intent.getStringExtra("ISFrom");
            // When opened from "MyFragment", the coupon input row is shown and the red line layout
            // is hidden.
            if(fromPage.equals("MyFragment")) {
                inputCouponLayout.setVisibility(View.VISIBLE);
                redLineLayout.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e1) {
            e1.printStackTrace();
        }
        // Starts the usable-then-unusable request chain that ends in refreshViews.
        requestUsableCoupons();
    }


    //请求可用优惠券
    private void requestUsableCoupons() {
        final String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        //pageNo 页号  /和  pageSize一页条数
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "500");
        params.put("status", status);

        // If "TotolMoney" is missing or not a number, parseDouble throws and the exception is
        // caught, so the request is sent without the amount filter and ordering. For example,
        // "150" parses to 150.0, which is at least 0, so coupon.endFullPrice="150" and the orderBy
        // entry are added. A value of "-1" adds neither.
        try {
            intent = getIntent();
            totalMoney = intent.getStringExtra("TotolMoney");
            totalMoneyValue = Double.parseDouble(totalMoney);
            if(totalMoneyValue>=0) {
                params.put("coupon.endFullPrice", totalMoney);
                params.put("orderBy","c.discount_price desc");   //从大到小
            }

        }catch (Exception e1) {
            e1.printStackTrace();
        }

        // Each request dismisses its own dialog once signing finishes, before the server replies.
        final LoadingDialog loading = ApplcationLike.loadingDialog = new LoadingDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {  //得到签名就发送请求参数到服务器上
                        loading.dismiss();
                        // sign must be added after signParams returns, so the signature covers
                        // only the other parameters.
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, CouponActivity.this, "getCouponList", 0, usableHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread with the reply text in msg.obj. If parsing fails, the exception is
     * caught and canUseTotal keeps its previous value.
     */
    private Handler usableHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                response = JSON.parseObject(json);
                System.out.println("优惠券列表" + String.valueOf(response));
                //分装数据
                list = response.getJSONArray("list");
                // Emptying all four lists before refilling keeps them parallel and makes a reload
                // replace the earlier rows.
                if (!(usableIds == null)) {
                    usableIds.clear();
                    usableDiscounts.clear();
                    usableFullPrices.clear();
                    usableNames.clear();
                }
                // id is read from the outer item, while the discount, full price and name come
                // from its nested "coupon" object. For example,
                // {id:"7",coupon:{discountPrice:"10",fullPrice:"100",name:"N"}} appends "7", "10",
                // "100" and "N" to the four lists.
                for (int i = 0; i < list.size(); i++) {
                    item = list.getJSONObject(i);
                    id = item.getString("id");
                    coupon = item.getJSONObject("coupon");
                    discountPrice = coupon.getString("discountPrice");
                    fullPrice = coupon.getString("fullPrice");
                    name = coupon.getString("name");
                    usableIds.add(id);
                    usableDiscounts.add(discountPrice);
                    usableFullPrices.add(fullPrice);
                    usableNames.add(name);
                }
                canUseTotal = usableNames.size();//可用优惠卷总张数
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // This call sits outside the try block, so the unusable request always follows, even
            // when this reply failed to parse. As a result, reloading the usable tab also reloads
            // the unusable list.
            requestUnusableCoupons();
            super.handleMessage(msg);
        }
    };

    private void requestUnusableCoupons() {
        final String timestamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("time_stamp", timestamp);
        //pageNo 页号  /和  pageSize一页条数
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "500");
        // This request sends a status list instead of the single status, plus checkFullPrice
        // instead of coupon.endFullPrice, when the order amount parses to a non-negative number.
        params.put("statusList", "1,3,4,5,6");
        try {
            intent = getIntent();
            totalMoney = intent.getStringExtra("TotolMoney");//订单的总金额
            totalMoneyValue = Double.parseDouble(totalMoney);
            if(totalMoneyValue>=0) {
                params.put("checkFullPrice", totalMoney);
                params.put("orderBy","c.discount_price desc");   //从大到小
            }

        }catch (Exception e1) {
            e1.printStackTrace();
        }

        final LoadingDialog loading = ApplcationLike.loadingDialog = new LoadingDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {  //得到签名就发送请求参数到服务器上
                        loading.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, CouponActivity.this, "getCouponList", 0, unusableHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Same shape as usableHandler, but it also collects each item's "image". It ends the load
     * chain by calling refreshViews.
     */
    private Handler unusableHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                response = JSON.parseObject(json);
                System.out.println("优惠券列表" + String.valueOf(response));
                //分装数据
                unusableList = response.getJSONArray("list");
                if (!(unusableIds == null)) {
                    unusableIds.clear();
                    unusableDiscounts.clear();
                    unusableFullPrices.clear();
                    unusableNames.clear();
                    unusableImages.clear();
                }
                for (int i = 0; i < unusableList.size(); i++) {
                    unusableItem = unusableList.getJSONObject(i);
                    id = unusableItem.getString("id");
                    // The image is read from the outer item, not from the nested "coupon" object.
                    couponImage = unusableItem.getString("image");
                    coupon = unusableItem.getJSONObject("coupon");
                    discountPrice = coupon.getString("discountPrice");
                    fullPrice = coupon.getString("fullPrice");
                    name = coupon.getString("name");
                    unusableIds.add(id);
                    unusableDiscounts.add(discountPrice);
                    unusableFullPrices.add(fullPrice);
                    unusableNames.add(name);
                    unusableImages.add(couponImage);
                }
                noUseTotal = unusableNames.size();//不可用优惠卷总张数
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Called outside the try block, so the views refresh even when parsing failed. In that
            // case they show whatever the lists and counts currently hold.
            refreshViews();
            super.handleMessage(msg);
        }
    };

    /**
     * Runs after every completed two-request load. The listeners are set again on each call, and
     * each call replaces the previous listener.
     */
    private void refreshViews() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        //3 标题栏内容
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("优惠券列表");
        returnButton.setOnClickListener(this);
        //优惠卷状态选卡  设置点击事件
        noUseTab.setOnClickListener(this);
        canUseTab.setOnClickListener(this);
        couponListView.setOnItemClickListener(this);

        //  4    加载到ListView
        if (couponAdapter == null && noCouponAdapter == null) {
            couponAdapter = new Coupon_listView_adApter(this, usableIds, usableDiscounts, usableFullPrices, usableNames);
            noCouponAdapter = new Coupon_No_listView_adApter(this, unusableIds, unusableDiscounts, unusableFullPrices, unusableNames, unusableImages);
            couponListView.setAdapter(couponAdapter);
            noCouponListView.setAdapter(noCouponAdapter);
        } else {
            couponAdapter.notifyDataSetChanged();
            noCouponAdapter.notifyDataSetChanged();
        }
        //5 设置可用张数和不可用张数
        canUseCount.setText("" + canUseTotal);
        noUseCount.setText("" + noUseTotal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            // The usable tab shows its label and list and colors its header red while dimming the
            // other header. Its reload runs the full chain, so both lists refresh.
            case R.id.ll_can_use:
                canUseLabel.setVisibility(View.VISIBLE);
                noUseLabel.setVisibility(View.INVISIBLE);
                noCouponListView.setVisibility(View.GONE);
                couponListView.setVisibility(View.VISIBLE);
                //可用优惠卷颜色修改
                canColumn1.setTextColor(getResources().getColor(R.color.Red));
                canColumn2.setTextColor(getResources().getColor(R.color.Red));
                canUseCount.setTextColor(getResources().getColor(R.color.Red));
                canColumn3.setTextColor(getResources().getColor(R.color.Red));
                //不可用优惠卷颜色修改
                noColumn1.setTextColor(getResources().getColor(R.color.text_main_color));
                noColumn2.setTextColor(getResources().getColor(R.color.text_main_color));
                noUseCount.setTextColor(getResources().getColor(R.color.text_main_color));
                noColumn3.setTextColor(getResources().getColor(R.color.text_main_color));
                //刷新数据
                requestUsableCoupons();
                break;
            // The unusable tab reverses the visibility and colors. It reloads only the unusable
            // list before refreshViews runs.
            case R.id.ll_no_use:
                canUseLabel.setVisibility(View.INVISIBLE);
                noUseLabel.setVisibility(View.VISIBLE);
                noCouponListView.setVisibility(View.VISIBLE);
                couponListView.setVisibility(View.GONE);
                //可用优惠卷颜色修改
                canColumn1.setTextColor(getResources().getColor(R.color.text_main_color));
                canColumn2.setTextColor(getResources().getColor(R.color.text_main_color));
                canUseCount.setTextColor(getResources().getColor(R.color.text_main_color));
                canColumn3.setTextColor(getResources().getColor(R.color.text_main_color));
                //不可用优惠卷颜色修改
                noColumn1.setTextColor(getResources().getColor(R.color.Red));
                noColumn2.setTextColor(getResources().getColor(R.color.Red));
                noUseCount.setTextColor(getResources().getColor(R.color.Red));
                noColumn3.setTextColor(getResources().getColor(R.color.Red));
                //刷新数据
                requestUnusableCoupons();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // initViews must run after setContentView, because it looks up views in the inflated
        // layout.
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        intent.putExtra("CouponId", usableIds.get(position));
        intent.putExtra("CouponName", usableNames.get(position));
        intent.putExtra("CoupondisPrice", usableDiscounts.get(position));
        intent.putExtra("CouponMaxPrice", usableFullPrices.get(position));
        setResult(3, intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
