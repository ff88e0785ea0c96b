/*
 * Shows the user's orders as a paged list from the myOrderList request, in two row shapes chosen
 * by orderType. onResume reads the session from the userdata preferences and calls loadOrders.
 * loadOrders signs the parameters on a worker thread and sends the request from the UI thread with
 * handler as the receiver. handler parses the reply into twelve parallel lists, clearing them
 * first when pageNo is 1, and refreshList binds or notifies the adapter and registers the
 * callbacks that reset or advance pageNo. onItemClick reads the status and id at the clicked
 * position to open the detail screen. Rows of any other orderType are left out.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.MyOrderAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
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

//订单列表页面
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Rows of the last reply. order, careWorker and the single-value fields below hold the row
     * being parsed and are overwritten for each row.
     */
    private JSONArray orders;

    private JSONObject order;

    private JSONObject careWorker;

    private String orderType;

    private String orderNo;

    private String status;

    private String defaultIcon;


    private String catName;

    private String workerPhoto;

    private String workerName;

    private String fromTime;

    private String planEndTime;

    private String createDate;

    private String advancePrice;

    private String totalPrice;

    /**
     * Read in its own try block, so a failure reading it does not skip the row; see the price
     * choice below.
     */
    private String tailPrice;

    private String orderId;

    private LoadingDialog loadingDialog;

    private SmartRefreshLayout refreshLayout;

    private MyOrderAdapter adapter;

    private SharedPreferences userPrefs;

    private String userId;

    private String accessToken;

    private String sid;

    /**
     * Parallel lists: index i in each list describes the same order. The adapter holds these
     * instances, so every row adds to every list, using placeholders where a type has no value,
     * and the lists are only cleared in place.
     */
    private  List<String> orderNos = new ArrayList<>();

    private  List<String> catNames = new ArrayList<>();

    private  List<String> workerNames = new ArrayList<>();

    private List<String> orderIds = new ArrayList<>();

    private  List<String> prices = new ArrayList<>();

    private List<String> workerNotes = new ArrayList<>();

    private List<String> orderTypes = new ArrayList<>();

    private List<String> fromTimes = new ArrayList<>();

    private List<String> planEndTimes = new ArrayList<>();

    private List<String> createDates = new ArrayList<>();



    private String sign;

    private List<String> statuses = new ArrayList<>();

    private String response;

    private TextView stateText;

    private Toolbar toolbar;

    private ImageView returnIcon;

    private TextView titleText;

    private ListView listView;

    private TextView rightText;

    /**
     * With 1, the lists are cleared before adding; each higher page appends up to ten rows.
     */
    private int pageNo=1;

    private  List<String> icons = new ArrayList<>();

    private JSONObject responseJson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initViews();
        ActivityHolder.getInstance().setActivity(this);

    }
    private void initViews(){
        stateText = this.findViewById(R.id.text_state);
        toolbar = this.findViewById(R.id.account_management_toolbar);
        returnIcon = this.findViewById(R.id.return_title);
        rightText = this.findViewById(R.id.right_text_toolbar);
        titleText = this.findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        listView = this.findViewById(R.id.my_appointment_listview);
        refreshLayout = findViewById(R.id.refreshLayout) ;

        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sid = userPrefs.getString("sid", "1");

    }

    @Override
    protected void onResume() {
        // Re-read on each resume so the next request is signed with the session currently stored.
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sid = userPrefs.getString("sid", "1");
        // 回到本界面时从第一页重新读取
        pageNo = 1;
        loadOrders();
        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    private void loadOrders()
    {
        // All values go in as strings. sign is added only after signing, so it is not part of its
        // own input.
        final Map params = new HashMap();
        final String timestamp= TimeUtil.getTimestamp();
        params.put("sid",sid);
        params.put("time_stamp",timestamp);
        params.put("pageNo",""+pageNo);
        params.put("pageSize","10");

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing runs off the main thread; the map is written again only in the posted UI
                // runnable, after signing returns.
                sign= SignUtil.signParams(params,accessToken);
                MyOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign",sign);
                        ApiRequest.startRequest(params, MyOrderActivity.this,"myOrderList",0,handler);
                    }
                });
            }
        }).start();
    }

    /**
     * Built on the main thread with the activity, so replies posted here run on that thread.
     * msg.obj must be the reply body as a String.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            response=(String) msg.obj;
            try {
                responseJson = JSONObject.parseObject(response);
                // For example, after a pull sets pageNo to 1, all twelve lists are emptied before
                // the page's rows are added; for pageNo 2, the rows follow those of the first
                // page.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                    //第一页刷新的时候，回复带有list才清空下面这些东西
                    if (responseJson.getJSONArray("list") != null) {
                        statuses.clear();
                        orderNos.clear();
                        icons.clear();
                        orderIds.clear();
                        catNames.clear();
                        workerNames.clear();
                        workerNotes.clear();
                        orderTypes.clear();
                        fromTimes.clear();
                        planEndTimes.clear();
                        createDates.clear();
                        prices.clear();
                    }
                } else
                {
                    refreshLayout.finishLoadMore();
                }
                orders = responseJson.getJSONArray("list");
                for (int i = 0;i < orders.size();i++) {
                    order = orders.getJSONObject(i);
                    // Read outside the inner try; a missing orderType makes the equals call below
                    // throw inside that try.
                    orderType = order.getString("orderType");
                    //单条订单解析出错时只跳过这一条，继续解析后面的订单
                    try {
                        // "05" rows carry a nested careWorker object that supplies the worker name
                        // and photo, plus an id kept for the detail screen.
                        if (orderType.equals("05")) {
                            orderNo = order.getString("orderNo");
                            status = order.getString("status");
                            catName = order.getString("catName");
                            careWorker = order.getJSONObject("careWorker");
                            workerPhoto = careWorker.getString("photo");
                            workerName = careWorker.getString("name");
                            fromTime = order.getString("fromTime");
                            planEndTime = order.getString("planEndTime");
                            createDate = order.getString("createDate");
                            try {
                                tailPrice = order.getString("tailPrice");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            totalPrice = order.getString("totalPrice");
                            orderId = order.getString("id");
                            orderNos.add(orderNo);
                            statuses.add(status);
                            catNames.add(catName);
                            // The icon is the path from the reply prefixed with
                            // ApplcationLike.IMAGE_BASE_UIL. For "06" rows, defaultIcon is used
                            // instead of a worker photo.
                            icons.add(ApplcationLike.IMAGE_BASE_UIL + workerPhoto);
                            workerNames.add(workerName);
                            fromTimes.add(fromTime);
                            planEndTimes.add(planEndTime);
                            createDates.add(createDate);
                            // The shown price is tailPrice when it is present and non-empty, and
                            // totalPrice otherwise. For example, tailPrice "30" with totalPrice
                            // "100" shows 30, while an empty tailPrice shows 100.
                            if (tailPrice != null) {
                                if (!tailPrice.equals("")) {
                                    prices.add(tailPrice);
                                } else {
                                    prices.add(totalPrice);
                                }
                            } else {
                                prices.add(totalPrice);
                            }
                            orderIds.add(orderId);
                            orderTypes.add(orderType);
                        }
                        else if (orderType.equals("06")) {
                            orderNo = order.getString("advanceOrderNo");
                            status = order.getString("status");
                            defaultIcon = order.getString("defaultIcon");
                            catName = order.getString("catName");
                            createDate = order.getString("createDate");
                            advancePrice = order.getString("advancePrice");
                            orderNos.add(orderNo);
                            statuses.add(status);
                            icons.add(ApplcationLike.IMAGE_BASE_UIL + defaultIcon);
                            workerNames.add("");
                            fromTimes.add("");
                            planEndTimes.add("");
                            catNames.add(catName);
                            createDates.add(createDate);
                            prices.add(advancePrice);
                            orderIds.add("");
                            orderTypes.add(orderType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            refreshList();
            super.handleMessage(msg);
        }
    };

    /**
     * Runs after every reply. The adapter is built once around the twelve lists and afterwards
     * only notified, so it always shows their current content.
     */
    private void refreshList(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnIcon.setVisibility(View.VISIBLE);
        titleText.setText("订单列表");
        returnIcon.setOnClickListener(this);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new MyOrderAdapter(MyOrderActivity.this, orderNos, statuses, catNames, icons,workerNames,fromTimes,planEndTimes, createDates, prices,orderIds,orderTypes);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        //下拉刷新第一页，上拉加载下一页
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNo = pageNo + 1;
                loadOrders();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,OderDetailMapActivity.class);
        intent.putExtra("type",statuses.get(position));
        intent.putExtra("id",orderIds.get(position));
        startActivity(intent);
    }
}
