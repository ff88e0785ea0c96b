/*
 * Shows the app's about screen: the installed version name, a share action and a version row that
 * asks the server whether a newer build exists. During setup, requestVersionInfo sends a
 * get_version request, and versionInfoHandler parses the reply into the remote-version fields.
 * Tapping the version row sends the same request but routes the reply to updateCheckHandler, which
 * compares the remote version code with the installed one and either shows a toast or opens
 * showUpdateDialog. The dialog reads size, fixBugs, description and filePath from those shared
 * fields, and its confirm button passes the download URL to DownloadServiceNew.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.services.DownloadServiceNew;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView toolbarTitle;
    private TextView shareButton;

    private TextView versionText;
    private LinearLayout versionLayout;
    private String currentVersionName;
    private int currentVersionCode;
    /**
     * Holds the whole parsed get_version reply; the handlers then copy the nested appVersion
     * object's values into the string fields below.
     */
    private JSONObject appVersionInfo;
    private String fixBugs;
    private String description;
    private String platform;
    private String size;
    /**
     * Package size in whole megabytes, derived from size only when the update dialog is built.
     */
    private int sizeMb;
    private String remoteVersionName;
    private String remoteVersionCodeText;
    /**
     * Stays 0 until a reply parses, so when parsing stops early the comparison in
     * updateCheckHandler uses 0 or the value from an earlier reply.
     */
    private int remoteVersionCode;
    private String filePath;
    private SharedPreferences.Editor prefsEditor;


    //版本更新检查
    private Handler updateCheckHandler = new Handler() {
        // Runs on the main thread with the raw reply text in msg.obj, then decides between the
        // up-to-date toast and the update dialog.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            try {
                // A missing appVersion key, a missing field or a non-numeric versionCode throws
                // here; the catch only logs, so fields already assigned keep their new values and
                // the rest keep their old ones.
                appVersionInfo = JSON.parseObject(result);
                JSONObject appVersionData = appVersionInfo.getJSONObject("appVersion");
                description = appVersionData.getString("description");
                filePath = appVersionData.getString("filepath");
                fixBugs = appVersionData.getString("fixbugs");
                platform = appVersionData.getString("platform");
                size = appVersionData.getString("size");
                remoteVersionName = appVersionData.getString("version");
                remoteVersionCodeText = appVersionData.getString("versionCode");
                // The server sends the version code as text, e.g. "12" becomes 12 for the integer
                // comparison below.
                remoteVersionCode = Integer.parseInt(remoteVersionCodeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: installed code 11 and remote code 12 opens the dialog, while equal codes or
            // a higher installed code only show the toast.
            if (currentVersionCode >= remoteVersionCode) {
                //提示用户当前版本已经是最新
                Toast.makeText(AboutActivity.this, "目前版本已是最新！", Toast.LENGTH_SHORT).show();
            } else {
                //提示用户版本有更新；
                showUpdateDialog();
            }
            super.handleMessage(msg);
        }
    };

    //版本信息初始化
    private Handler versionInfoHandler = new Handler() {
        // Fills the same shared fields as updateCheckHandler but shows nothing, so the dialog has
        // data if it opens later.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            try {
                appVersionInfo = JSON.parseObject(result);
                JSONObject appVersionData = appVersionInfo.getJSONObject("appVersion");
                description = appVersionData.getString("description");
                filePath = appVersionData.getString("filepath");
                fixBugs = appVersionData.getString("fixbugs");
                platform = appVersionData.getString("platform");
                size = appVersionData.getString("size");
                remoteVersionName = appVersionData.getString("version");
                remoteVersionCodeText = appVersionData.getString("versionCode");
                remoteVersionCode = Integer.parseInt(remoteVersionCodeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };


    //初始化控件
    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        toolbarTitle = findViewById(R.id.toolbar_title_text);
        shareButton = findViewById(R.id.right_text_toolbar);
        setSupportActionBar(toolbar);
        versionText = findViewById(R.id.show_version);
        versionLayout = findViewById(R.id.version_about);
        setupViews();
    }

    //设置控件
    private void setupViews() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("关于");
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText("分享");
        requestVersionInfo();
        returnButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        String versionNameText = getVersionName();
        currentVersionCode = getVersionCode();
        versionText.setText(versionNameText);
    }


    /**
     * Reads versionName of this app's own package; if the lookup fails, it returns a fixed
     * fallback message instead of a version.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "can not find version!";
        }
        return version;
    }

    /**
     * Returns this app's versionCode, or 1 if the package lookup fails.
     */
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        String version = "";
        int versionCode = 1;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void showUpdateDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AboutActivity.this);
        alertDialog.setTitle("升级提示");
        // size is a byte count in decimal text. Integer division truncates, e.g. "15728640" gives
        // 15 and "1572864" gives 1.
        sizeMb = Integer.parseInt(size);
        sizeMb = sizeMb / 1024 / 1024;
        alertDialog.setMessage("版本：" + remoteVersionName + "\n"
                + "大小：" + sizeMb + "M\n"
                + "修改Bug:" + fixBugs + "\n"
                + "增加功能: " + description);
        alertDialog.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes sid "1" into the shared userdata preferences before the download starts;
                // AccountManagementActivity reads sid from the same file.
                prefsEditor = AboutActivity.this.getSharedPreferences("userdata", MODE_PRIVATE).edit();
                prefsEditor.putString("sid", "1");
                prefsEditor.commit();
                dialog.dismiss();
                Intent intent = new Intent(AboutActivity.this, DownloadServiceNew.class);
                // The download URL is IMAGE_BASE_UIL joined with the relative filepath from the
                // reply.
                intent.putExtra("url", ApplcationLike.IMAGE_BASE_UIL + filePath);
                startService(intent);
            }
        });
        alertDialog.show();
    }


    //请求检查更新
    private void requestUpdateCheck() {
        // Sends the same parameters as requestVersionInfo; the only difference is the handler that
        // receives the reply.
        Map<String, String> params = new HashMap<>();
        params.put("platform", "1");
        params.put("type", "1");
        ApiRequest.requestWithLoading(params, this, "get_version", 0, updateCheckHandler);
    }

    //请求服务器版本信息
    private void requestVersionInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "1");
        params.put("type", "1");
        ApiRequest.requestWithLoading(params, this, "get_version", 0, versionInfoHandler);
    }

    //分享
    private void showShareDialog() {
        // Builds a OnekeyShare dialog with a title, link, logo image and text. Each later setTitle
        // call replaces the earlier one, so the last value is the one shown.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("下载");
        oks.setTitle("分享");
        oks.setTitle("下载");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.vendor.example/");
        // imageUrl是图片的网络路径
        oks.setImageUrl(ApplcationLike.BASE_UIL + "static/hospitalCoustom/images/logo_round.png");
        oks.setText("示例诊所用户端");
        oks.setUrl("http://www.vendor.example/");
        // comment是我对这条分享的评论
        oks.setComment("示例诊所用户端");
        // site是分享此内容的网站名称
        oks.setSite("示例诊所用户端");
        oks.show(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: the version row checks for updates, the back icon
        // closes the screen and the toolbar's right text opens sharing.
        switch (v.getId()){
            case R.id.version_about:
                requestUpdateCheck();
                currentVersionName = getVersionName();
                break;
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * setContentView must run before initViews, because initViews looks up the views by id; the
     * activity is then registered with the ActivityHolder singleton.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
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
