/*
 * Shows the details of a finished care order and lets the user go on to rate the carer or dial
 * customer service. onCreate inflates the layout and calls initViews, which binds the views and
 * then calls initData. initData reads the session values from the "userdata" preferences and the
 * order fields from the launching Intent, then fills the text views. onClick later forwards the
 * order id, image, name and carer id kept in fields to EvaluateActivity, which replaces this
 * screen. The activity registers itself with ActivityHolder only after its views are set up.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;

public class CompateServiceActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView toolbarTitleText;
    private TextView rightToolbarText;
    private TextView nextButton;//去评价
    private TextView callButton;//打电话

    private String userId;//用户id
    private String accessToken;//令牌
    /**
     * Session value read from preferences; like the other stored values it falls back to "1" when
     * the key is absent.
     */
    private String sid;

    private TextView nameText;//护士名
    private TextView sexText;//性别
    private TextView ageText;//年龄
    private TextView scoreText;//评分
    private TextView orderNumText;//服务次数
    private TextView priceText;//收费
    private TextView startText;//上门时间
    private TextView endText;//离开时间
    private ImageView nurseImage;//护士头像

    /**
     * Holds the last JSON object parsed by handler and stays null until a message has been parsed.
     */
    private JSONObject response;
    private SharedPreferences prefs;//配置文件
    private Intent intent;//路由
    private String customerTel;//客服电话号码

    private String imageUrl;//图片url
    private String nurseName;//护士名
    private String careWorkerId;//护士id
    private String sex;//性别
    private String age;//年龄
    private String score;//评分
    private String serviceNum;//服务次数
    private String price;//收费
    private String arriveTime;//上门时间
    private String cancelTime;//离开时间
    private String serviceId;//服务id
    private String nurseNameInitial;//护士姓


    /**
     * Parses the message's string payload as JSON into response. A payload that fails to parse is
     * caught and logged, and response keeps its previous value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            try {
                response = JSON.parseObject(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };


    private int pageIndex = 1;
    private int pageSize = 1;

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        toolbarTitleText = findViewById(R.id.toolbar_title_text);
        rightToolbarText = findViewById(R.id.right_text_toolbar);
        nextButton = findViewById(R.id.text_phone_num_change_next);
        callButton = findViewById(R.id.text_phone_num_change_next2);

        nameText = findViewById(R.id.text_name);
        sexText = findViewById(R.id.text_sex);
        ageText = findViewById(R.id.text_age);
        scoreText = findViewById(R.id.text_score);
        orderNumText = findViewById(R.id.text_order_num);
        priceText = findViewById(R.id.text_price);
        startText = findViewById(R.id.text_start);
        endText = findViewById(R.id.text_end);

        // The toolbar becomes the action bar here, before initData sets its title and return
        // arrow.
        setSupportActionBar(toolbar);

        nurseImage = findViewById(R.id.img_nuerse_care);
        // Must run last, because initData reads and configures every view bound above.
        initData();
    }

    /**
     * Uses ACTION_DIAL, so the dialer opens with the number filled in but the call is not placed
     * and no call permission is needed. If no app can handle the intent, the exception is caught
     * and a toast is shown instead.
     */
    private void callPhone(String phonenum) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenum));
            // Starts the dialer in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "模拟器没有打电话操作！谢谢", Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);

        returnButton.setVisibility(View.VISIBLE);
        toolbarTitleText.setText("订单完成");
        returnButton.setOnClickListener(this);

        nextButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        // Every value missing from userdata falls back to "1", so the fields below are never null
        // after this block.
        prefs = getSharedPreferences("userdata",
                Context.MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        customerTel = prefs.getString("cusTel", "1");


        // Each extra below is null if the caller did not supply it.
        intent = getIntent();
        serviceId = intent.getStringExtra("id");
        imageUrl = intent.getStringExtra("img");
        nurseName = intent.getStringExtra("name");
        careWorkerId = intent.getStringExtra("careWorkerId");
        sex = intent.getStringExtra("sex");
        age = intent.getStringExtra("age");
        try {
            score = intent.getStringExtra("score");
        } catch (Exception e) {
            e.printStackTrace();
        }
        serviceNum = intent.getStringExtra("serviceNum");
        price = intent.getStringExtra("price");
        arriveTime = intent.getStringExtra("arriveTime");
        cancelTime = intent.getStringExtra("cancelTime");

        ImageLoader.loadImage(CompateServiceActivity.this, imageUrl, nurseImage);

        // One try covers every display step. A null name or sex, or an empty name, throws and
        // skips every setText after that point, which leaves those views at their layout defaults.
        try {
            // Only the first character of the name is shown, followed by a fixed suffix. For
            // example, a name beginning with "A" is shown as "A" plus the suffix.
            nurseNameInitial = nurseName.substring(0, 1);
            nameText.setText(nurseNameInitial + "护工");
            // Sex arrives as a code. "1" shows the male label, and any other non-null value, such
            // as "0", shows the female label.
            if (sex.equals("1")) {
                sexText.setText("男");
            } else {
                sexText.setText("女");
            }
            ageText.setText(age);
            scoreText.setText(score);
            orderNumText.setText(serviceNum);
            priceText.setText(price);
            startText.setText(arriveTime);
            endText.setText(cancelTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_phone_num_change_next:

                // Passes on only id, img, name and careWorkerId. Because finish follows
                // startActivity, the evaluation screen takes this screen's place in the back
                // stack.
                intent = new Intent(this, EvaluateActivity.class);
                intent.putExtra("id", serviceId);
                intent.putExtra("img", imageUrl);
                intent.putExtra("name", nurseName);
                intent.putExtra("careWorkerId", careWorkerId);
                startActivity(intent);
                finish();
                break;
            case R.id.text_phone_num_change_next2:
                // The number comes from the "cusTel" preference, not from the order extras.
                callPhone(customerTel);
                break;
            case R.id.return_title:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpmpate_service);
        // setContentView must come first, because initViews looks up views in the inflated layout.
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Shows a toast and closes the screen on every message delivered to it, whatever the payload.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(CompateServiceActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    };
}
