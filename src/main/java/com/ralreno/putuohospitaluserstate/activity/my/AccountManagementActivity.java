/*
 * Shows and edits the signed-in user's account details: avatar, nickname, real name, sex, mobile
 * number and ID card number. initViews reads userId, access_token and sid from the userdata
 * preferences. initData then fills the fields from intent extras, keeping the placeholder defaults
 * where an extra is absent, and links each row to an editor screen started for a result. When an
 * editor returns RESULT_OK, or the refresh layout's callback fires, loadUserInfo signs the request
 * off the UI thread and sends it; updateHandler parses the reply into the same fields, and
 * refreshViews redraws them.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class AccountManagementActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView toolbarTitle;

    private LinearLayout headPhotoLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout genderLayout;
    private LinearLayout phoneLayout;
    private LinearLayout idCardLayout;
    private LinearLayout realNameLayout;

    private SharedPreferences userPrefs;
    private Intent intent;
    /**
     * Placeholder values stay on screen when neither an extra nor the server supplies a value.
     */
    private String nickname = "昵称";
    private String realName = "真实姓名";
    /**
     * Holds either a server code, where "1" means 男, or an already converted label. initData and
     * refreshViews both overwrite it with the label.
     */
    private String sex = "1";
    private String mobile = "888****8888";
    private String idCard = "888888********8888";
    /**
     * patientInfo stays null until a reply contains patientInfo. Reading pidCard from it then
     * throws, and the catch in updateHandler leaves idCard unchanged.
     */
    private JSONObject response, userInfo, patientInfo;

    private String photoUrl;
    private RoundImageView avatarImage;
    private TextView nickNameText;
    private TextView realNameText;
    private TextView sexText;
    private TextView mobileText;
    private TextView pidText;
    private SmartRefreshLayout refreshLayout;
    private String userId;
    private LoadingDialog loadingDialog;
    private String sid;
    private String accessToken;

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);

        headPhotoLayout = findViewById(R.id.ll_head_photo);
        nicknameLayout = findViewById(R.id.ll_nickname);
        realNameLayout = findViewById(R.id.ll_realname);
        genderLayout = findViewById(R.id.ll_gender);
        phoneLayout = findViewById(R.id.ll_phonenum);
        idCardLayout = findViewById(R.id.ll_ID_card_num);
        avatarImage = findViewById(R.id.image);
        nickNameText = findViewById(R.id.nick_name_text);
        realNameText = findViewById(R.id.real_name_text);
        sexText = findViewById(R.id.sex_text);
        mobileText = findViewById(R.id.mobild_text);
        pidText = findViewById(R.id.pid_text);
        refreshLayout = findViewById(R.id.refreshLayout_my);

        // Each missing key falls back to "1", so the request is still sent with those values when
        // the user data was never stored.
        userPrefs = this.getSharedPreferences("userdata", MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sid = userPrefs.getString("sid", "1");

        initData();
    }


    //非接口返回更新页面
    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("账户");
        intent = getIntent();

        // Normally only the photoUrl extra is read here. The inner blocks run only if reading it
        // throws, and the plain reads below set the other fields in every case.
        try {
            if (intent.getStringExtra("photoUrl") != null)
                photoUrl = intent.getStringExtra("photoUrl");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (intent.getStringExtra("realName") != null)
                    realName = intent.getStringExtra("realName");
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    if (intent.getStringExtra("sex") != null) {
                        sex = intent.getStringExtra("sex");
                        if (sex.equals("1")) {
                            sex = "男";
                            sexText.setText(sex);
                        } else {
                            sex = "女";
                            sexText.setText(sex);
                        }
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    try {
                        if (intent.getStringExtra("pidCard") != null)
                            idCard = intent.getStringExtra("pidCard");
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }

        if (intent.getStringExtra("realName") != null)
            realName = intent.getStringExtra("realName");
        // Maps the sex extra to a label: "1" gives 男, any other value gives 女, and a missing extra
        // also gives 男.
        if (intent.getStringExtra("sex") != null) {
            sex = intent.getStringExtra("sex");
            if (sex.equals("1")) {
                sex = "男";
            } else {
                sex = "女";
            }
        } else {
            sex = "男";
        }
        if (intent.getStringExtra("pidCard") != null)
            idCard = intent.getStringExtra("pidCard");
        if (intent.getStringExtra("name") != null)
            nickname = intent.getStringExtra("name");
        if (intent.getStringExtra("mobile") != null)
            mobile = intent.getStringExtra("mobile");

        // photoUrl is still null here when the intent carried no photoUrl extra.
        ImageLoader.loadImage(AccountManagementActivity.this, photoUrl, avatarImage);
        nickNameText.setText(nickname);
        realNameText.setText(realName);
        sexText.setText(sex);
        mobileText.setText(mobile);
        pidText.setText(idCard);

        returnButton.setOnClickListener(this);
        headPhotoLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            // The callback does nothing but reload the account data from the server.
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshAndLoad) {
                loadUserInfo();
            }
        });
    }

    /**
     * Builds userId, sid and time_stamp, shows a loading dialog and computes the signature on a
     * new thread. It then returns to the UI thread to add the sign and send the Account_management
     * request, whose reply goes to updateHandler.
     */
    private void loadUserInfo() {
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);

        // A new LoadingDialog is created on every call, and that same dialog is dismissed just
        // before the request starts.
        final LoadingDialog dialog = new LoadingDialog(this);
        loadingDialog = dialog;
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is computed before the sign key is added, so it covers only
                // userId, sid and time_stamp, keyed with accessToken.
                final String sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, AccountManagementActivity.this, "Account_management", 0, updateHandler);
                    }
                });
            }
        }).start();
    }

    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String result = (String) message.obj;

            //获取数据
            try {
                refreshLayout.finishRefresh();
                response = JSON.parseObject(result);
                // userInfo arrives as a nested value that is parsed a second time into its own
                // JSONObject.
                String infoResponse = response.getString("userInfo");
                userInfo = JSON.parseObject(infoResponse);

                try {
                    String infoPatient = response.getString("patientInfo");
                    patientInfo = JSON.parseObject(infoPatient);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nickname = userInfo.getString("name");
                mobile = userInfo.getString("mobile");
                // The photo value is a path relative to IMAGE_BASE_UIL; when it is absent, the
                // previous photoUrl is kept.
                if (userInfo.getString("photo") != null)
                    photoUrl = ApplcationLike.IMAGE_BASE_UIL + userInfo.getString("photo");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the first block failed before userInfo was set, userInfo is null or left over
            // from an earlier reply. This lookup then throws or reuses old data, and either way
            // the catch keeps realName.
            try {
                if (userInfo.getString("realName") != null)
                    realName = userInfo.getString("realName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (userInfo.getString("sex") != null)
                    sex = userInfo.getString("sex");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (patientInfo.getString("pidCard") != null)
                    idCard = patientInfo.getString("pidCard");
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshViews();
            super.handleMessage(message);
        }
    };

    /**
     * Redraws every field from the current values. Any exception, such as sex being null, is
     * logged and stops the remaining updates.
     */
    private void refreshViews() {
        try {
            ImageLoader.loadImage(AccountManagementActivity.this, photoUrl, avatarImage);
            nickNameText.setText(nickname);
            realNameText.setText(realName);
            // Example: the code "1", or the label 男 kept from earlier, shows 男; "2" shows 女.
            if (sex.equals("1") || sex.equals("男")) {
                sex = "男";
                sexText.setText(sex);
            } else {
                sex = "女";
                sexText.setText(sex);
            }
            mobileText.setText(mobile);
            pidText.setText(idCard);
            pidText.setText(idCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK triggers a reload. Request codes 1, 2, 3, 4 and 6 match the avatar, nickname,
     * real name, sex and ID card editors started in onClick; code 5 from the phone screen reloads
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadUserInfo();
                    break;
                case 2:
                    loadUserInfo();
                    break;
                case 3:
                    loadUserInfo();
                    break;
                case 4:
                    loadUserInfo();
                    break;
                case 6:
                    loadUserInfo();
                    break;
                default:
                    break;
            }
        }
        // The superclass is called after the switch, whatever the result code is.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        // Each row opens its editor with the current value and a distinct request code, which
        // onActivityResult uses to decide whether to reload.
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.ll_head_photo:
                Intent intentPhoto = new Intent(AccountManagementActivity.this, HeadPhotoShowActivity.class);
                intentPhoto.putExtra("photoUrl", photoUrl);
                startActivityForResult(intentPhoto, 1);
                break;
            case R.id.ll_nickname:
                Intent intentNickname = new Intent(AccountManagementActivity.this, ContentChangeActivity.class);
                // ContentChangeActivity serves several fields; the which_page extra tells it which
                // one is being edited.
                intentNickname.putExtra("which_page", "nick_name");
                intentNickname.putExtra("hint_text", "昵称");
                intentNickname.putExtra("editText", nickname);
                startActivityForResult(intentNickname, 2);
                break;
            case R.id.ll_realname:
                Intent intentRealName = new Intent(AccountManagementActivity.this, ContentChangeActivity.class);
                intentRealName.putExtra("which_page", "realname");
                intentRealName.putExtra("hint_text", "姓名");
                intentRealName.putExtra("editText", realName);
                startActivityForResult(intentRealName, 3);
                break;
            case R.id.ll_gender:
                Intent intentGender = new Intent(AccountManagementActivity.this, GenderActivity.class);
                // By this point sex holds the display label (男 or 女), not the server code.
                intentGender.putExtra("sex", sex);
                startActivityForResult(intentGender, 4);
                break;
            case R.id.ll_phonenum:
                Intent intentPhone = new Intent(AccountManagementActivity.this, PhoneNumChangeActivity.class);
                intentPhone.putExtra("mobile", mobile);
                startActivityForResult(intentPhone, 5);
                break;
            case R.id.ll_ID_card_num:
                Intent intentCardNum = new Intent(AccountManagementActivity.this, ContentChangeActivity.class);
                intentCardNum.putExtra("which_page", "idCardNum");
                intentCardNum.putExtra("hint_text", "身份证号码");
                intentCardNum.putExtra("editText", idCard);
                startActivityForResult(intentCardNum, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Views must exist before initViews runs, so setContentView comes first; the activity is then
     * registered with the ActivityHolder singleton.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountmanagement);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
