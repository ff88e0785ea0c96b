/*
 * Shows a paged list of the user's service addresses and hands the tapped one back to the screen
 * that opened it. onCreate binds the views and reads sid and the token from the "userdata"
 * preferences; onResume then calls loadAddressList, which signs the paging parameters on a worker
 * thread and starts the request from the UI thread with the shared handler. The handler parses the
 * JSON reply into five parallel lists (detail, region, latitude, longitude, id), replacing them on
 * page 1 and appending on later pages, then calls refreshUi to bind or notify the adapter and
 * register the pull listeners that change pageNo and reload. Item taps read one index from all the
 * lists, so the lists must stay equal in length.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.AddressListAdapter;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址列表
 */
public class ServiceAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private Toolbar toolbar;//toolBar
    private ImageView backButton;//返回按钮
    private TextView titleText,stateText,rightText;//标题，状态
    private LoadingDialog loadingDialog;//加载弹框
    private ListView listView;
    private String responseData;
    private JSONObject responseJson,itemJson;
    private JSONArray listArray;
    private SharedPreferences preferences;
    private String accessToken,userId,sid;
    private String sign;
    private AddressListAdapter adapter;
    private Intent resultIntent;
    private SmartRefreshLayout refreshLayout;//smartRefreshLayout

    private TextView nextText;
    /**
     * Parallel lists, one entry per row at the same index. After the first bind, refreshUi only
     * calls notifyDataSetChanged, so these fields are cleared and refilled in place and never
     * reassigned.
     */
    private List<String> addressDetails=new ArrayList<>(),addressRegions=new ArrayList<>();
    private List<String> latitudes=new ArrayList<>();
    private List<String> longitudes=new ArrayList<>();
    private List<String> ids=new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1. The handler replaces the rows when it is 1
     * and appends when it is higher.
     */
    private int pageNo=1;
    /**
     * Created during activity construction with the no-argument constructor, so messages are
     * handled on that thread's looper, where touching views and the lists is allowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The cast sits outside the try, so a msg.obj that is not a String throws here instead
            // of being caught.
            responseData = (String) msg.obj;//得到message 中的数据（json）
            System.out.println("地址列表数据："+responseData);
            try {
                responseJson = JSON.parseObject(responseData);
                // Example: page 1 returns 10 items, giving 10 rows; a pull-up sets pageNo to 2,
                // and 4 more items make 14 rows; a pull-down resets to 1, clears the lists and
                // shows only the new page.
                if (pageNo==1){
                    refreshLayout.finishRefresh();
                    if (addressDetails!=null||addressRegions!=null||ids!=null||latitudes!=null||longitudes!=null){
                        addressDetails.clear();
                        addressRegions.clear();
                        ids.clear();
                        latitudes.clear();
                        longitudes.clear();
                    }
                }
                else {
                    refreshLayout.finishLoadMore();
                }
                // fastjson returns null for a missing "list" key, so size() then throws into the
                // catch below and the rows stay as they were after any clearing.
                listArray = responseJson.getJSONArray("list");
                for (int i=0;i<listArray.size();i++){
                    itemJson = listArray.getJSONObject(i);
                    // Each item adds one value to every list, so index i lines up across them; a
                    // missing field adds null.
                    addressDetails.add((String) itemJson.get("addressDetail"));
                    addressRegions.add((String) itemJson.get("addressRegion"));
                    latitudes.add((String) itemJson.get("latitude"));
                    longitudes.add((String) itemJson.get("longitude"));
                    ids.add((String) itemJson.get("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //刷新UI
            refreshUi();
            super.handleMessage(msg);
        }
    };

    /**
     * Must run after setContentView so the lookups find views. Missing preference values fall back
     * to "1".
     */
    private void initViews(){
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        backButton = findViewById(R.id.return_title);
        rightText = findViewById(R.id.right_text_toolbar);
        titleText = findViewById(R.id.toolbar_title_text);
        nextText = findViewById(R.id.text_phone_num_change_next);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.my_appointment_listview);
        refreshLayout = findViewById(R.id.refreshLayout);

        preferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);//获取共享参数
        userId = preferences.getString("userId", "1");//获取id
        accessToken = preferences.getString("access_token", "1");//获取token
        sid = preferences.getString("sid", "1");//获取sid
    }
    /**
     * Builds sid, time_stamp, pageNo and a fixed pageSize of 10, signs them with the token on a
     * worker thread, then returns to the UI thread to add the signature and start the
     * "serviceAddressList" request. The reply reaches the handler, not this method.
     */
    private void loadAddressList(){
        final String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<String, String>();//使用任何java平台都有的
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("pageNo", ""+pageNo);
        params.put("pageSize", "10");

        // A new dialog is made on every call. It is dismissed as soon as signing ends, before the
        // request is sent.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);


                ServiceAddressActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        // The signature is added after signing, so it is not part of the values it
                        // was computed over.
                        params.put("sign", sign);

                        ApiRequest.startRequest(params, ServiceAddressActivity.this, "serviceAddressList", 0, handler);
                    }
                });
            }
        }).start();
    }

    /**
     * 刷新UI
     */
    private void refreshUi() {
        // Runs after every response. The adapter is built only on the first one; later calls
        // notify it so it picks up the refilled lists.
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("服务地址");
        backButton.setOnClickListener(this);
        nextText.setOnClickListener(this);
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new AddressListAdapter(this,addressDetails,addressRegions,ids);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(this);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the handler clear the lists before adding the reply.
                pageNo=1;
                loadAddressList();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Each pull-up asks for the next page of 10, for example page 2 and then page 3.
                pageNo++;
                loadAddressList();
            }
        });

    }

    /**
     * The result from AllPlaceActivity (request code 1) is not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.text_phone_num_change_next://添加地址
                Intent intent = new Intent(ServiceAddressActivity.this, AllPlaceActivity.class);
                // Request code 1 identifies the add-address screen; onStop finishes this activity
                // once that screen covers it.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_address);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * position indexes the parallel lists that the adapter was built with. The "" + prefix turns a
     * null region or detail into the text "null", while latitude and longitude are passed
     * unchanged and may be null. The caller receives result code 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //返回所点击的地址
        resultIntent = new Intent();
        resultIntent.putExtra("addressRegion",""+addressRegions.get(position));
        resultIntent.putExtra("addressDetail",""+addressDetails.get(position));
        resultIntent.putExtra("latitude",latitudes.get(position));
        resultIntent.putExtra("longitude",longitudes.get(position));
        setResult(1, resultIntent);
        finish();

    }

    @Override
    protected void onResume() {
        // Reloads each time the screen becomes visible, using whatever pageNo currently holds.
        loadAddressList();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Finishing in onStop means this screen is destroyed whenever another screen covers it or
        // the app goes to the background.
        finish();
        super.onStop();
    }
}
