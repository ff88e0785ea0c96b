/*
 * Lets the user create or edit a saved address made of a region picked on a separate screen, a
 * typed detail line, and coordinates geocoded from the region. When launched with an "id" extra it
 * fetches that address from the server and fills the form, and Save sends an edit request; without
 * the extra Save sends a new-address request. The longitude and latitude fields are written by the
 * fetched address and by each successful geocode, and are read only at save time. Every server
 * call signs its parameters on a worker thread, then starts the request on the UI thread with a
 * Handler that receives the reply.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图
 */
public class AllPlaceActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {


    /**
     * 定位功能
     */
    private GeoCoder geoCoder;

    /**
     * Both stay 0.0 until a fetched address or a successful geocode sets them, so a new address
     * saved before any geocode succeeds sends "0.0" for each.
     */
    private double longitude;
    private double latitude;

    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView stateText;
    private TextView rightText;

    private String sign;
    private SharedPreferences prefs;
    private String userId;
    private String accessToken;
    private String sessionId;

    private TextView regionText;
    private EditText detailEdit;
    private LinearLayout generalPlaceLayout;


    private Intent intent;
    private JSONObject addressJson;
    private String addressDetail;
    /**
     * Whether this is null picks edit or new in onClick; it is set from the launch intent and
     * again from the fetched reply.
     */
    private String addressId;
    private String addressRegion;
    private String pickedPlace;


    /**
     * Created on the main thread with no explicit Looper, so it runs there and can touch views;
     * msg.obj is read as the JSON text of one address.
     */
    private  Handler addressHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            String json = (String)msg.obj;
            // Fields are read in order, so an exception from parsing or from a missing field (such
            // as unboxing a null coordinate) is only printed, earlier fields keep their new
            // values, and the form is not filled.
            try {
                addressJson = JSON.parseObject(json);
                addressDetail = addressJson.getString("addressDetail");
                addressRegion = addressJson.getString("addressRegion");
                // Replaces the id taken from the intent with the server's value, so a later save
                // edits the id the server returned.
                addressId = addressJson.getString("id");
                latitude = addressJson.getDouble("latitude");
                longitude = addressJson.getDouble("longitude");
                showAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 页面展示从服务器获取的地址数据
     */
    private void showAddress(){
        regionText.setText(addressRegion);
        detailEdit.setText(addressDetail);
    }

    /**
     * 根据输入的地名地址解析经纬度
     * @param item
     */
    private void geocodeAddress(String item) {
        // The lookup is limited to the city in ApplcationLike.LoacationPlace, and its answer
        // arrives later through onGetGeoCodeResult rather than as a return value.
        geoCoder.geocode(new GeoCodeOption().city(ApplcationLike.LoacationPlace).address(item));
    }

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        regionText = findViewById(R.id.text_general_place);
        setSupportActionBar(toolbar);
        detailEdit = findViewById(R.id.editText_detail_address);
        generalPlaceLayout = findViewById(R.id.ll_general_place);
        // Must run after every findViewById above, because setupViews reads stateText and attaches
        // listeners to these views.
        setupViews();



    }

    private void setupViews() {
        //初始化沉浸式状态栏
        super.initStatusBar();
        //修改沉浸式状态栏高度
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("添加新地址");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        //为View控件添加监听器
        returnButton.setOnClickListener(this);
        generalPlaceLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
        //从data中获取
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        // Missing values fall back to the string "1" rather than null, so the request maps built
        // later never receive a null from here.
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sessionId = prefs.getString("sid", "1");

        //获取地址解析的类
        geoCoder = GeoCoder.newInstance();
        //为监听器设置监听类
        geoCoder.setOnGetGeoCodeResultListener(this);
        // The "id" extra decides the mode: present means edit and fetches at once, absent means a
        // new address.
        try{
            intent = getIntent();
            addressId = intent.getStringExtra("id");
            if(addressId != null){
                // Runs after the preferences are read because the request uses sessionId and
                // accessToken.
                loadAddress();
                System.out.println("编辑进入");
            } else {
                System.out.println("id为空没有异常");
            }
        }catch (Exception e){
            System.out.println("id为空异常");
            e.printStackTrace();
        }
    }

    /**
     * 根据id获取要编辑的地址
     */
    private void loadAddress(){
        // The loading dialog is dismissed as soon as the signature is ready and before the request
        // is started, so it only covers the signing step.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        //将所有参数放置在map中
        params.put("sid",sessionId);
        params.put("time_stamp",time_stamp);
        params.put("id",addressId);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        // Added after signing, so the sign entry itself is not part of the signed
                        // parameters.
                        params.put("sign",sign);
                        ApiRequest.startRequest(params, AllPlaceActivity.this, "getAddressDateWhithID",0, addressHandler);
                    }
                });
            }
        }).start();
    }



    /**
     * Onclick 方法的监听器
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //结束当前页面
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                //判断当前保存按钮执行的操作
                if(regionText.getText().toString().trim().equals("")){
                    Toast.makeText(this,"请选择地址！",Toast.LENGTH_SHORT).show();
                }else {
                    if(detailEdit.getText().toString().trim().equals("")){
                        Toast.makeText(this,"请填写详情地址！",Toast.LENGTH_SHORT).show();
                    }else {
                        try{
                            // Edit or new depends only on addressId, which came from the intent or
                            // from the fetched reply.
                            if(addressId != null){
                                System.out.println("修改");
                                submitEdit();
                            } else {
                                System.out.println("添加");
                                submitNew();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.ll_general_place:
                Intent intent = new Intent(this,ChoicePlaceActivity.class);
                // The picker's answer is handled in onActivityResult, which switches on
                // resultCode, not on this request code.
                startActivityForResult(intent,1);
                //调用选择地址页，并用requestCode 为1 来区别
                break;
        }
    }

    /**
     * 修改提交信息
     */
    private void submitEdit(){
        // Sends the same fields as submitNew plus id; the coordinates are whatever the last fetch
        // or geocode left, turned to text by concatenation.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid",sessionId);
        params.put("time_stamp",time_stamp);
        params.put("id",addressId);
        //将所有参数放置在map中
        params.put("addressRegion",regionText.getText().toString().trim());
        params.put("addressDetail",detailEdit.getText().toString().trim());
        params.put("longitude",""+longitude);
        params.put("latitude",""+latitude);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign",sign);
                        // Both saves reply to saveHandler, which closes the screen.
                        ApiRequest.startRequest(params, AllPlaceActivity.this, "repairAddress",0, saveHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 添加新的提交的信息保存
     */
    private void submitNew(){
        // Differs from submitEdit only by leaving out id and calling "saveAddressToService".
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid",sessionId);
        params.put("time_stamp",time_stamp);
        //将所有参数放置在map中
        params.put("addressRegion",regionText.getText().toString().trim());
        params.put("addressDetail",detailEdit.getText().toString().trim());
        params.put("longitude",""+longitude);
        params.put("latitude",""+latitude);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign",sign);
                        ApiRequest.startRequest(params, AllPlaceActivity.this, "saveAddressToService",0, saveHandler);
                    }
                });
            }
        }).start();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 方法的回调根据返回的resultCode的数值执行不同的操作
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 is acted on; any other result, including a cancelled picker, leaves
        // the form as it was. data is read without a null check, so case 1 needs the picker to
        // return an Intent.
        switch (resultCode) {
            case 1://自定义的位标示，不能和系统默认的重复
                pickedPlace = data.getStringExtra("place");//获取返回来的数据
                // The geocode is asynchronous: the region text changes at once while the
                // coordinates change only when the callback succeeds, so saving before then sends
                // the previous coordinates.
                geocodeAddress(pickedPlace);
                regionText.setText(pickedPlace);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_place_map);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }


    /**
     * 地址解析结果
     * @param geoCodeResult
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // On a null or failed result the coordinates are left unchanged, so the shown region and
        // the saved coordinates can belong to different places.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址没有找到
            Toast.makeText(AllPlaceActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        }else {
            String strInfo = String.format("纬度：%f 经度：%f",
                    geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);
            System.out.println("定下当前的选择的地址的经纬是："+strInfo);
            longitude = geoCodeResult.getLocation().longitude;
            latitude = geoCodeResult.getLocation().latitude;

        }
    }

    /**
     * geoCoder is only asked for forward geocodes here, so this callback has nothing to do.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }


    /**
     * Any message is treated as success, whatever its content: it shows the toast and finishes,
     * returning to the caller.
     */
    final private Handler saveHandler = new Handler() { //创建一个Handler对象 msg就是该handler收到的消息
        //以下代码 运行在主线程中
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(AllPlaceActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
            finish();
        }
    };
}
