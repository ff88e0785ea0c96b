/*
 * Lists the user's medical cards and opens a screen to add one. loadCards signs userId, sid and a
 * timestamp on a worker thread, then sends the request from the UI thread to loadHandler.
 * loadHandler fills seven parallel lists, one per card field, and updateView builds a new
 * MedicalCardAdapter over them each time. The "goback" intent extra decides which adapter
 * constructor is used. Returning from AddCardActivity, and the callback registered on the refresh
 * layout, both call loadCards again.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.MedicalCardAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.tinker.AppContextHolder;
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

/**
 * 我的就诊卡
 */

public class MyMedicalCardActivity extends BaseActivity implements View.OnClickListener {


    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private ImageView rightImageButton;
    private ListView medicalCardListView;
    private MedicalCardAdapter adapter;
    private SharedPreferences userData;
    private String userId, accessToken, sid, sign, responseBody;//签名信息
    private SmartRefreshLayout refreshLayout;
    private JSONObject responseJson, cardItem;
    private JSONArray cardList;
    private Intent intent;

    /**
     * These seven lists are parallel: index i in each is one card's type, name, card number, ID
     * card, mobile, sex and id.
     */
    private List<String> typeList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private List<String> cardNoList = new ArrayList<>();
    private List<String> idCardList = new ArrayList<>();
    private List<String> mobileList = new ArrayList<>();
    private List<String> sexList = new ArrayList<>();
    // 就诊卡ID
    private List<String> idList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_medical_card);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightImageButton = findViewById(R.id.right_Image_toolbar);
        setSupportActionBar(toolbar);
        refreshLayout = findViewById(R.id.refreshLayout);
        medicalCardListView = findViewById(R.id.my_medical_card_listview);


        userData = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = userData.getString("userId", "1");
        accessToken = userData.getString("access_token", "1");
        sid = userData.getString("sid", "1");



        // Any value other than "goback", including a missing extra, falls back to "11" and the
        // adapter is built without the goBack argument.
        intent = getIntent();
        try {
            goBack = intent.getStringExtra("goback");
            if (goBack == null) {
                goBack = "11";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadCards();
    }

    /**
     * 获取所有用户信息（就诊卡）
     */
    private void loadCards() {

        // Unlike the coupon query, this sends userId as well, and it is signed together with sid
        // and time_stamp.
        String timeStamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        ApplcationLike.loadingDialog = new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is computed off the UI thread and passed through the sign field;
                // the dialog is dismissed before the request is sent.
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);

                        ApiRequest.startRequest(params, MyMedicalCardActivity.this, "MyMedicineCard", 0, loadHandler);
                    }
                });
            }
        }).start();
    }

    private void updateView() {

        super.initStatusBar();
        super.setStatusBarView(stateText);


        returnButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.VISIBLE);
        titleText.setText("就诊卡管理");
        returnButton.setOnClickListener(this);
        rightImageButton.setOnClickListener(this);


        // The registered callback's onRefresh calls loadCards, so that trigger re-runs the whole signed
        // request; it is registered again on each updateView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadCards();
            }
        });
        // A new adapter is built and attached on every load, so the list always reflects the lists
        // just filled.
        if (goBack.equals("goback")) {

            adapter = new MedicalCardAdapter(this, typeList, sexList, nameList, cardNoList, idCardList, mobileList,idList, sid, accessToken, goBack);
            medicalCardListView.setAdapter(adapter);
        } else {
            adapter = new MedicalCardAdapter(this, typeList, sexList, nameList, cardNoList, idCardList, mobileList,idList, sid, accessToken);
            medicalCardListView.setAdapter(adapter);
        }
    }

    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // The raw JSON text is kept in responseBody; a parse failure is caught and updateView
            // still runs with whatever the lists hold.
            responseBody = (String) msg.obj;

            try {
                refreshLayout.finishRefresh();
                responseJson = JSON.parseObject(responseBody);
                cardList = responseJson.getJSONArray("list");

                // All seven lists are cleared together before refilling, keeping them the same
                // length and index-aligned; a reply without "list" keeps them.
                if (cardList != null) {
                    idCardList.clear();
                    cardNoList.clear();
                    mobileList.clear();
                    nameList.clear();
                    sexList.clear();
                    typeList.clear();
                    //清楚id
                    idList.clear();
                }
                for (int i = 0; i < cardList.size(); i++) {
                    cardItem = cardList.getJSONObject(i);
                    // Each field is read as text; a missing key adds null, and a non-string value
                    // such as a numeric id is added as its text.
                    idCardList.add(cardItem.getString("idCard"));
                    cardNoList.add(cardItem.getString("medicalCardNo"));
                    mobileList.add(cardItem.getString("mobile"));
                    nameList.add(cardItem.getString("name"));
                    sexList.add(cardItem.getString("sex"));
                    typeList.add(cardItem.getString("type"));
                    //就诊卡ID
                    idList.add(cardItem.getString("id"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Outside the try, so the screen is rebuilt even after a failed parse.
            updateView();
        }
    };

    /**
     * Shows the deletion toast and then reloads, so the list drops the removed card without the
     * user refreshing.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            Toast.makeText(AppContextHolder.context, "已删除，请刷新当前页面", Toast.LENGTH_SHORT).show();
            loadCards();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.right_Image_toolbar:
                // Request code 1 is what onActivityResult matches to reload after adding a card.
                startActivityForResult(new Intent(this, AddCardActivity.class), 1);
                break;

            case R.id.return_title:
                finish();
                break;
        }
    }

    private String goBack = "11";


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored: any return from request 1 reloads, even when the
        // add screen was cancelled.
        switch (requestCode) {
            case 1:
                loadCards();
                break;
            default:
                break;
        }
    }
}
