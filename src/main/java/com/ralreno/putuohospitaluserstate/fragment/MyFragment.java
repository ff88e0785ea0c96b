/*
 * Shows the user's profile page: it reads the saved user id, access token and session id from the
 * "userdata" preferences, fetches the user's profile from the server and fills in the name and
 * avatar. Fetches run only when a session id other than the "1" default is stored. They happen on
 * every resume and on each pull-to-refresh. Each request signs its parameters on a background
 * thread, sends them through ApiRequest on the UI thread, and gets the reply in messageHandler,
 * which copies the JSON into fields that showUserInfo and the click handler read. initData sets
 * sessionId during onCreateView, so it is ready before onResume checks it.
 */
package com.ralreno.putuohospitaluserstate.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.my.AboutActivity;
import com.ralreno.putuohospitaluserstate.activity.my.AccountManagementActivity;
import com.ralreno.putuohospitaluserstate.activity.my.AdviceAndFeedbackActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyAppointmentActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyCareActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyCouponActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyMedicalCardActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyOrderActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyPasteActivity;
import com.ralreno.putuohospitaluserstate.activity.my.SettingActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseFragment;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.ObjectUtil;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.Mydialog;
import com.ralreno.relyAndTool.widget.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Menu rows; each one routes its clicks to onClick, which tells them apart by view id.
     */
    private LinearLayout functionLayout,appointmentLayout,medicalCardLayout,pasteLayout,settingLayout,adviceLayout,aboutLayout,myCareLayout;
    private LinearLayout myOrderLayout,myCouponLayout;
    private SharedPreferences prefs;
    private SmartRefreshLayout refreshLayout;
    private TextView userNameText,stateText,toolbarTitle;
    private RoundImageView userImage;
    /**
     * sessionId starts at "1", the value onResume treats as no session, so no profile request is
     * made. sign holds the signature that the background thread computes for the latest request.
     */
    private String userId,sign,sessionId = "1";
    private Mydialog loginDialog;
    private Intent couponIntent;
    private LoadingDialog loadingDialog;
    private String accessToken;
    /**
     * Set by setUserVisibleHint from the visibility flag the host passes in.
     */
    private boolean userVisible = false;
    /**
     * Parsed JSON from the most recent reply. It is kept across requests, so a later reply that
     * fails to parse leaves the earlier objects in place.
     */
    private JSONObject response,userInfo,patientInfo;
    /**
     * Profile values taken from the reply. showUserInfo displays them, and the account-management
     * row passes them on as extras.
     */
    private String photoUrl,mobile,pidCard,userName,realName,sex;
    private Toolbar toolbar;
    /**
     * Neither title nor context is stored. The fragment gets an empty argument bundle.
     */
    public static MyFragment newInstance(String title, Context context) {
        Bundle bundle = new Bundle();
        MyFragment fragment = new MyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Binds every view and then calls initData, which attaches the listeners, so all views must be
     * found first. The cast requires the host to be MainActivity, whose action bar becomes this
     * fragment's toolbar.
     */
    private void initView(View view) {
        stateText = view.findViewById(R.id.text_state);
        toolbar = view.findViewById(R.id.my_toolbar);
        toolbarTitle = view.findViewById(R.id.toolbar_title_text);
        toolbarTitle.setText("我的");
        ((MainActivity)getActivity()).setSupportActionBar(toolbar);
        functionLayout = view.findViewById(R.id.ll_function_administration);
        appointmentLayout = view.findViewById(R.id.ll_my_appointment);
        medicalCardLayout = view.findViewById(R.id.ll_my_medical_card);
        pasteLayout = view.findViewById(R.id.ll_my_paste);
        settingLayout = view.findViewById(R.id.ll_setting);
        adviceLayout = view.findViewById(R.id.advice_and_feedback);
        aboutLayout = view.findViewById(R.id.ll_about);
        myCareLayout = view.findViewById(R.id.ll_my_care);
        myOrderLayout = view.findViewById(R.id.ll_my_order);
        myCouponLayout = view.findViewById(R.id.ll_my_coupon);
        refreshLayout = view.findViewById(R.id.refreshLayout_my);
        userNameText = view.findViewById(R.id.text_user_name);
        userImage = view.findViewById(R.id.imag_user);
        initData();
    }
    /**
     * Picks the display name. userName wins when ValidateUtil says it is not empty; otherwise a
     * non-empty realName is used; otherwise userName is shown as it is. For example, userName ""
     * with realName "X" displays "X". Any exception, including one from the image loader, is
     * printed and swallowed.
     */
    private void showUserInfo() {
        try {
            if (!ValidateUtil.isEmpty(userName)) {
                userNameText.setText(userName);
            } else {
                if (realName != null) {
                    if (!realName.equals("")) {
                        userNameText.setText(realName);
                    } else {
                        userNameText.setText(userName);
                    }
                } else {
                    userNameText.setText(userName);
                }
            }
            //显示头像
            ImageLoader.loadImage(getActivity(),photoUrl,userImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies the translucent status bar and pads stateText to its height, registers this fragment
     * as the click listener for all ten rows, then loads the request credentials.
     */
    private void initData() {
        super.setTranslucentStatus();
        super.applyStatusBarPadding(stateText);
        functionLayout.setOnClickListener(this);
        appointmentLayout.setOnClickListener(this);
        medicalCardLayout.setOnClickListener(this);
        pasteLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        myCareLayout.setOnClickListener(this);
        myOrderLayout.setOnClickListener(this);
        myCouponLayout.setOnClickListener(this);
        //初始化获取个人信息所用参数
        prefs = getActivity().getSharedPreferences("userdata", getActivity().MODE_PRIVATE);
        // userId and accessToken fall back to "1" when absent, the same default used for the
        // session id.
        userId = prefs.getString("userId","1");
        accessToken = prefs.getString("access_token","1");
        // Any missing sid or lookup failure leaves sessionId at "1", which keeps onResume from
        // sending requests.
        try {
            if(prefs.getString("sid","1")==null){
                sessionId = "1";
            }else{
                sessionId = prefs.getString("sid","1");
            }
        }catch (Exception e){
            e.printStackTrace();
            sessionId="1";
        }
    }
    // 请求个人信息数据
    private void requestUserInfo(){
        // 时间戳
        final String timestamp = TimeUtil.getTimestamp();
        // Builds userId, sid and a timestamp into the parameter map and shows a loading dialog
        // while the signature is computed off the UI thread with accessToken. Back on the UI
        // thread it adds the signature and sends the request, and the reply lands in
        // messageHandler.
        final Map<String, String> params = new HashMap<>();
        params.put("userId",userId);
        params.put("sid",sessionId);
        params.put("time_stamp",timestamp);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // 后台线程里 getActivity() 可能已是 null（界面已关闭），先取好
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Written to the field so the UI-thread runnable below can read it after this
                // thread finishes.
                sign = SignUtil.signParams(params, accessToken);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked on the UI thread because the fragment may have detached while
                        // the signature was being computed.
                        if (getActivity() == null) {
                            // 界面已关闭（对话框随之关闭），不再请求
                            return;
                        }
                        // The dialog is dismissed once the request is handed off, so it covers
                        // only the signing step and not the network call.
                        loadingDialog.dismiss();
                        // 把签名加入请求参数
                        params.put("sign",sign);
                        // The tag and code 0 go to ApiRequest along with the handler, which
                        // receives the reply text as msg.obj.
                        ApiRequest.startRequest(params, getActivity(), "My_fragment", 0, messageHandler);
                    }
                });
            }
        }).start();
    }
    //获取网络数据的handler
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply arrives as a string. A reply of exactly "1" only ends the refresh spinner
            // and leaves every field and the display unchanged.
            String result = (String)msg.obj;
            if(result.equals("1")){
                refreshLayout.finishRefresh();
            }else{
                try{
                    refreshLayout.finishRefresh();
                    // Each profile field is read in its own try block, so one failing lookup
                    // leaves the others to proceed. A field whose key is missing keeps its earlier
                    // value.
                    response = JSON.parseObject(result);
                    String userInfoString = ObjectUtil.toStringSafe(response.getString("userInfo"));
                    userInfo = JSON.parseObject(userInfoString);
                    System.out.println("假的数据测试2");
                    try{
                        String patientInfoString = ObjectUtil.toStringSafe(response.getString("patientInfo"));
                        // If patientInfo is missing or fails to parse, patientInfo keeps any
                        // earlier object and pidCard is not updated.
                        patientInfo = JSON.parseObject(patientInfoString);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    userName = ObjectUtil.toStringSafe(userInfo.getString("name"));
                    mobile = ObjectUtil.toStringSafe(userInfo.getString("mobile"));
                    if(userInfo.getString("photo") != null){
                        // The relative photo path is joined to the image base URL; a path "a.png"
                        // becomes IMAGE_BASE_UIL followed by "a.png". With no photo key, the
                        // previous photoUrl is kept.
                        photoUrl = ApplcationLike.IMAGE_BASE_UIL + userInfo.getString("photo"); //用户头像 url
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(userInfo.getString("realName") != null){
                        realName = userInfo.getString("realName");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(userInfo.getString("sex") != null){
                        sex = userInfo.getString("sex");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(patientInfo.getString("pidCard") != null){
                        pidCard = patientInfo.getString("pidCard");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the view then shows whatever the fields
                // already held.
                showUserInfo();
                super.handleMessage(msg);
            }
        }
    };
    /**
     * Request code 1 is the one used when the account-management screen is launched; on that
     * result the profile is fetched again. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //用来判断是哪个页面返回
            case 1:
                // 刷新个人信息
                requestUserInfo();
                break;
        }
    }
    @Override
    public void onClick(View view) {
        // Nearly every row is gated. While the name view still shows the 登录/注册 text, the row
        // offers a login dialog instead of opening its screen. Confirming the dialog starts
        // LoginActivity and finishes the host activity.
        Intent intent;
        switch (view.getId()){
            case R.id.ll_function_administration:
                //账号管理
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    // Passes the profile fields from the last reply as extras, so any field not
                    // yet received goes through as null.
                    intent = new Intent(getActivity(), AccountManagementActivity.class);
                    intent.putExtra("photoUrl",photoUrl);
                    intent.putExtra("name",userName);
                    intent.putExtra("realName",realName);
                    intent.putExtra("sex",sex);
                    intent.putExtra("mobile",mobile);
                    intent.putExtra("pidCard",pidCard);
                    // Started from the activity rather than the fragment with request code 1, the
                    // code onActivityResult checks.
                    getActivity().startActivityForResult(intent, 1);
                }
                break;
            case R.id.ll_my_appointment:
                //我的约诊
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), MyAppointmentActivity .class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_my_care:
                // 我的关注
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), MyCareActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_my_medical_card:
                // 我的诊疗卡
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), MyMedicalCardActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_my_paste:
                // 我的帖子
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), MyPasteActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_my_order:
                // 我的订单
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_my_coupon:
                // 我的优惠券
                    couponIntent = new Intent(getActivity(),MyCouponActivity.class);
                    couponIntent.putExtra("ISFrom", "MyFragment");
                    startActivity(couponIntent);
                break;
            case R.id.ll_setting:
                //设置
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), SettingActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.advice_and_feedback:
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), AdviceAndFeedbackActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_about:
                //关于页面
                if(userNameText.getText().equals("登录/注册")){
                    loginDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！", new Mydialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                loginDialog.dismiss();
                                System.gc();
                            } else {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.setTitleText("温馨提示您");
                    loginDialog.show();
                }else{
                    intent = new Intent(getActivity(), AboutActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout parameters from XML are
        // not applied against the container.
        View view = inflater.inflate(R.layout.fragment_my, null);
        initView(view);
        return view;
    }
    /**
     * Fetches the profile on every resume while a session id is stored. The pull-to-refresh
     * listener is attached only in that case, so without a session the refresh gesture has no
     * listener set here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 已保存 sid 时才请求个人信息
        if(!sessionId.equals("1")){
            requestUserInfo();
            // Re-setting the listener on each resume replaces the earlier one rather than adding
            // another.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(final com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                    requestUserInfo();
                }
            });
        }
    }
    /**
     * Stores the host's visibility flag in userVisible after the base class records it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
        } else {
            userVisible = false;
        }
    }
}
