/*
 * Runs the account login screen. onCreate calls initViews, which binds views and asks for storage
 * permission on API 23+ when it is not granted. It then calls initToolbarAndListeners, which sets
 * up the toolbar and click handlers, starts the version check, registers CloseLoginactivity and
 * prefills saved credentials. The get_version reply reaches versionHandler, which may call
 * showUpdateDialog and start DownloadServiceNew. A login tap posts function_login through
 * ApiRequest, and loginResultHandler either calls the static loginCallback and finishes, or opens
 * MainActivity and broadcasts closeLoginActivity; credentials and sid live in the "userdata"
 * preferences shared with GuideActivity.
 */
package com.ralreno.putuohospitaluserstate.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.login.FaceLoginActivity;
import com.ralreno.putuohospitaluserstate.activity.login.FastLoginActivity;
import com.ralreno.putuohospitaluserstate.activity.login.FastRegisterActivity;
import com.ralreno.putuohospitaluserstate.activity.login.ForgotPasswordActivity;
import com.ralreno.putuohospitaluserstate.callback.LoginCallback;
import com.ralreno.putuohospitaluserstate.recevier.CloseLoginactivity;
import com.ralreno.putuohospitaluserstate.services.DownloadServiceNew;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.NetworkUtil;
import com.ralreno.relyAndTool.util.PasswordUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.Mydialog;

import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 自定义广播接收者，用于关闭登录页面
     */
    private CloseLoginactivity closeReceiver;
    /**
     * 登录成功时的回调实例
     */
    private static LoginCallback loginCallback;

    /**
     * Toolbar控件
     */
    private Toolbar toolbar;
    /**
     * toolbar上的title
     */
    private TextView toolbarTitle;
    /**
     * 账号登陆
     */
    private TextView functionLoginTab;
    /**
     * 快速登陆
     */
    private TextView fastLoginTab;
    /**
     * 人脸登录
     */
    private TextView faceLoginTab;
    /**
     * 登陆按钮
     */
    private TextView loginButton;
    /**
     * 忘记密码
     */
    private TextView forgotPasswordText;

    private TextView fastRegisterText;

    private ImageView leftImage;

    private ImageView noneImage;

    private ImageView rightImage;
    /**
     * 状态栏
     */
    private TextView stateText;

    private EditText phoneEdit;

    private EditText pwdEdit;

    /**
     * Captured from the edit fields on each login tap and read later by loginResultHandler when it
     * saves credentials.
     */
    private String phoneNum;

    private String password;

    /**
     * 状态栏的高度
     */
    private int statusBarHeight;

    /**
     * 网络设置对话框
     */
    private Mydialog networkDialog;

    private SharedPreferences.Editor prefsEditor;

    private Intent launchIntent;

    private JSONObject versionJson;

    /**
     * Parsed from the server's versionCode string; stays 0 until a parse succeeds, which keeps the
     * update dialog hidden.
     */
    private int remoteVersionCode;

    private String remoteVersionName;

    private String currentVersionName;

    private int currentVersionCode;

    private String versionDescription;

    private String downloadPath;

    private String fixBugs;

    private String platformName;

    private String apkSize;

    private String versionCodeText;

    /**
     * Server size in bytes, converted to whole megabytes by truncating division in
     * showUpdateDialog.
     */
    private int apkSizeMb;

    /**
     * 创建新的实例
     */
    public static LoginActivity newInstance() {
        return new LoginActivity();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        functionLoginTab = findViewById(R.id.function_login);
        fastLoginTab = findViewById(R.id.fast_login);
        faceLoginTab = findViewById(R.id.face_login);
        loginButton = findViewById(R.id.login);
        forgotPasswordText = findViewById(R.id.forgot_password);
        fastRegisterText = findViewById(R.id.fast_register);
        leftImage = findViewById(R.id.imager_left);
        noneImage = findViewById(R.id.imager_none);
        rightImage = findViewById(R.id.imager_right);
        stateText = findViewById(R.id.text_state);
        phoneEdit = findViewById(R.id.function_login_phonenum_eid);
        pwdEdit = findViewById(R.id.function_login_pwd_edi);

        // Runtime permission checks exist only from API 23; both branches send the same request
        // with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }

        // Failures in toolbar, listener, version or receiver setup are printed and swallowed, so
        // the screen still appears with whatever was set up before the throw.
        try {
            initToolbarAndListeners();
            if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                showNetworkDialog(LoginActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化 Toolbar和各控件绑定的listener
     */
    private void initToolbarAndListeners() {
        statusBarHeight = getStatusBarHeight();
        toolbar.setTitle("");
        toolbarTitle.setText("账号登录");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // A translucent status bar lets content draw beneath it; stateText, sized below to
            // statusBarHeight, acts as a spacer so the toolbar is not covered.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        /**
         * 给各控件绑定监听事件
         */
        functionLoginTab.setOnClickListener(this);
        fastLoginTab.setOnClickListener(this);
        faceLoginTab.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        fastRegisterText.setOnClickListener(this);


        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stateText.getLayoutParams();
        layoutParams.height = statusBarHeight;
        stateText.setLayoutParams(layoutParams);

        //版本升级
        currentVersionName = getVersionName();
        currentVersionCode = getVersionCode();
        // The reply arrives later on versionHandler, which compares against currentVersionCode, so
        // the two assignments above must come before this request.
        requestVersionInfo();

        closeReceiver = new CloseLoginactivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("closeLoginActivity");
        // Delivers closeLoginActivity broadcasts, including those this class sends after a login,
        // to CloseLoginactivity; onDestroy unregisters it.
        registerReceiver(closeReceiver, intentFilter);

        SharedPreferences loginPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        String phoneNumStr = loginPrefs.getString("phoneNum", "");
        // Prefills what the catch branch of loginResultHandler stored: the phone number in plain
        // text and the password encrypted with PasswordUtil, decrypted here.
        String pwdStr = PasswordUtil.decrypt(loginPrefs.getString("pwd", ""));
        phoneEdit.setText(phoneNumStr);
        // TYPE_CLASS_NUMBER is 2 and TYPE_CLASS_PHONE is 3, so the OR yields 3 and the field uses
        // the phone input class.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        pwdEdit.setText(pwdStr);

    }

    /**
     * 版本更新请求
     */
    private void requestVersionInfo() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("platform", "1");
        requestParams.put("type", "1");
        // Both platform and type are sent as "1"; the reply is delivered to versionHandler.
        ApiRequest.requestWithLoading(requestParams, this, "get_version", 0, versionHandler);
    }


    /**
     * 返回当前程序版本名
     */
    private String getVersionName() {
        PackageManager pm = getPackageManager();
        String versionName = "";
        try {
            versionName = pm.getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the caller gets this fixed message instead of a version name.
            versionName = "can not find version!";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 返回当前程序版本号
     */
    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        int versionCode = 1;
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 1, so a lookup failure still lets any server versionCode above 1
            // trigger the update dialog.
            versionCode = 1;
            e.printStackTrace();
        }
        return versionCode;
    }

    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is read as the raw JSON string of the get_version reply.
            String jsonStr = (String) msg.obj;
            try {
                // Every field comes from the nested appVersion object; a missing object or a
                // non-numeric versionCode throws, is only printed, and leaves the fields at their
                // earlier values.
                versionJson = JSONObject.parseObject(jsonStr);
                JSONObject appVersionData = versionJson.getJSONObject("appVersion");
                versionDescription = appVersionData.getString("description");
                downloadPath = appVersionData.getString("filepath");
                fixBugs = appVersionData.getString("fixbugs");
                platformName = appVersionData.getString("platform");
                apkSize = appVersionData.getString("size");
                remoteVersionName = appVersionData.getString("version");
                versionCodeText = appVersionData.getString("versionCode");
                remoteVersionCode = Integer.parseInt(versionCodeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: installed code 5 and server code 6 show the dialog; equal codes, or a
            // failed parse that leaves remoteVersionCode at 0, do not.
            if (currentVersionCode < remoteVersionCode) {
                //版本更新对话框
                showUpdateDialog();
            }
            super.handleMessage(msg);
        }
    };

    private void showUpdateDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("升级提示");
        // Example: 15728640 bytes gives 15 M, and 5000000 bytes gives 4 M, because both divisions
        // truncate.
        apkSizeMb = Integer.parseInt(apkSize) / 1024 / 1024;
        alertDialog.setMessage("版本：" + remoteVersionName + "\n大小：" + apkSizeMb + "M\n修改Bug:" + fixBugs + "\n增加功能: " + versionDescription);
        alertDialog.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefsEditor = getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
                // Resets sid to "1", which GuideActivity treats as no session, so the app starts
                // at LoginActivity after the update.
                prefsEditor.putString("sid", "1");
                prefsEditor.commit();
                dialog.dismiss();
                Intent intentUpdateApp = new Intent(LoginActivity.this, DownloadServiceNew.class);
                // The download URL is ApplcationLike.IMAGE_BASE_UIL with the server's filepath
                // appended.
                intentUpdateApp.putExtra("url", ApplcationLike.IMAGE_BASE_UIL + downloadPath);
                startService(intentUpdateApp);
            }
        });
        alertDialog.show();
    }


    /**
     * 显示用于设置网络的对话框
     */
    private void showNetworkDialog(final LoginActivity loginActivity) {
        networkDialog = new Mydialog(this, R.style.dialog,
                "无网络链接，是否去设置网络！", new Mydialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, boolean result) {
                // A false result opens network settings; true only dismisses the dialog.
                if (!result) {
                    Intent intent = null;
                    // ACTION_WIFI_SETTINGS is used from API 11 up; older releases open the
                    // WirelessSettings screen through an explicit component.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    startActivity(intent);
                    networkDialog.dismiss();
                    System.gc();
                } else {
                    networkDialog.dismiss();
                }
            }
        });
        networkDialog.setTitleText("温馨提示您");
        networkDialog.show();
    }


    /**
     * 设置LoginCallback的回调实例
     */
    public void setLoginCallback(LoginCallback callback) {
        // Stored in a static field, so the callback is shared by every LoginActivity instance and
        // outlives this one; loginResultHandler calls it only for launches marked IsFromWeb.
        loginCallback = callback;
    }


    /**
     * 各控件绑定的监听事件的总事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_login:
                // Starts another LoginActivity on top of this one, then switches the tab markers
                // on the current instance so only leftImage is visible.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                leftImage.setVisibility(View.VISIBLE);
                noneImage.setVisibility(View.INVISIBLE);
                rightImage.setVisibility(View.INVISIBLE);
                break;
            case R.id.fast_login:
                Intent fastLoginIntent = new Intent(this, FastLoginActivity.class);
                startActivity(fastLoginIntent);
                // Unlike the face-login branch, this one finishes the current screen, so back does
                // not return here.
                finish();
                break;
            case R.id.face_login:
                Intent faceLoginIntent = new Intent(this, FaceLoginActivity.class);
                startActivity(faceLoginIntent);
                break;
            case R.id.login:
                phoneNum = phoneEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                // Only the phone number is validated; the password is sent trimmed, even when
                // empty.
                if(ValidateUtil.isPhoneNumber(phoneNum)) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("loginFrom", "user_login");
                    hashMap.put("loginName", phoneNum);
                    hashMap.put("password", password);
                    hashMap.put("rememberMe", "false");
                    ApiRequest.requestWithLoading(hashMap, this, "function_login", 0, loginResultHandler);
                }else{
                    Toast.makeText(this,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forgot_password:
                Intent forgotPasswordIntent = new Intent(this, ForgotPasswordActivity.class);
                // Both this target and the register screen receive from="Login" as an extra.
                forgotPasswordIntent.putExtra("from", "Login");
                startActivity(forgotPasswordIntent);
                break;
            case R.id.fast_register:
                Intent registerIntent = new Intent(this, FastRegisterActivity.class);
                registerIntent.putExtra("from", "Login");
                startActivity(registerIntent);
                break;
            default:
                break;
        }
    }

    private Handler loginResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply in msg is not read; which of the two paths below runs depends only on the
            // launch intent and loginCallback.
            prefsEditor = getSharedPreferences("userdata",
                    Context.MODE_PRIVATE).edit();
            launchIntent = getIntent();
            try {
                // getStringExtra returns null when the IsFromWeb extra is absent, so equals throws
                // and the catch branch runs; a null loginCallback also lands there.
                if (launchIntent.getStringExtra("IsFromWeb").equals("IsFromWeb")) {
                    // Passes the literal "LoginActivity" to the callback and finishes, returning
                    // to the caller without saving credentials.
                    loginCallback.onLoginFinished("LoginActivity");
                    LoginActivity.this.finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    Intent closeLoginActivityIntent = new Intent();
                    closeLoginActivityIntent.setAction("closeLoginActivity");
                    // Reaches CloseLoginactivity in each LoginActivity instance that registered
                    // it, including this one.
                    sendBroadcast(closeLoginActivityIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only this branch remembers credentials: the phone number as entered and the
                // password through PasswordUtil.encrypt, read back by initToolbarAndListeners on
                // the next visit.
                prefsEditor.putString("phoneNum", phoneNum);
                prefsEditor.putString("pwd", PasswordUtil.encrypt(password));
                prefsEditor.commit();
                Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                Intent closeLoginActivityIntent = new Intent();
                closeLoginActivityIntent.setAction("closeLoginActivity");
                sendBroadcast(closeLoginActivityIntent);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same ending as the catch branch of loginResultHandler, but with no IsFromWeb check and no
     * saving of credentials.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT)
                    .show();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            Intent closeLoginActivityIntent = new Intent();
            closeLoginActivityIntent.setAction("closeLoginActivity");
            sendBroadcast(closeLoginActivityIntent);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // closeReceiver stays null when initToolbarAndListeners throws before creating it; the
        // check skips unregistering a receiver that was never registered.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }

        super.onDestroy();
    }
}
