/*
 * Hosts the app's main screen of three fragment pages and runs start-up work: it links a ViewPager
 * to a bottom navigation bar in both directions, asks the server for the newest app version and
 * offers a download, and registers broadcast receivers. onCreate calls initViews, which calls
 * getLocalVer before the pager is built and reads the stored user id, token and sid at its end.
 * onResume then uses those values to send the push registration id until uploadHandler gets a
 * reply. Server replies arrive through Handlers, so parsing and dialogs run on the main thread.
 * Receivers registered at start-up are unregistered in onDestroy.
 */
package com.ralreno.putuohospitaluserstate.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingForPayOverMapActivity;
import com.ralreno.putuohospitaluserstate.adapter.ViewPagerAdapter;
import com.ralreno.putuohospitaluserstate.fragment.CharacteristicMedicineFragment;
import com.ralreno.putuohospitaluserstate.fragment.HomepageFragment;
import com.ralreno.putuohospitaluserstate.fragment.MyFragment;
import com.ralreno.putuohospitaluserstate.recevier.CloseMainactivity;
import com.ralreno.putuohospitaluserstate.recevier.MyReceiver;
import com.ralreno.putuohospitaluserstate.services.DownloadServiceNew;
import com.ralreno.relyAndTool.navigation.BottomNavigationHelper;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.Mydialog;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    /**
     * Menu item last checked by onPageSelected; null until the first page change.
     */
    private MenuItem selectedMenuItem;
    private Mydialog mDialog;
    private CloseMainactivity closeMainactivity;
    /**
     * Set true in onResume and false in onPause; public and static, so it can be read without an
     * instance of this activity.
     */
    public static boolean isForeground = false;

    //定义查询版本信息相关变量
    private String versionText;
    private String versionCodeText;
    /**
     * Server version code parsed in versionHandler; an update is offered only when it is greater
     * than localVersionCode.
     */
    private int versionCodeNumber;
    private String description;
    private String fixBugs;
    private String size;
    /**
     * Megabytes derived from size in showUpdateDialog by integer division.
     */
    private int sizeMb;
    private String platform;
    private String filePath;
    private JSONObject versionJson;
    private String versionName;
    /**
     * Installed versionCode from getVersionCode; it falls back to 1 when the package lookup fails.
     */
    private int localVersionCode;

    private MyReceiver mReceiver;

    private SharedPreferences userPrefs;


    /**
     * Order matters: getLocalVer runs first, then the navigation and page listeners, then the
     * adapter and receiver, and the stored credentials are read last.
     */
    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        //禁用BottomNavigationView的动画
        BottomNavigationHelper.disableShiftingMode(bottomNavigation);


        // Also registers the close receiver, asks for storage permission and starts the version
        // request, all before the pager adapter is set.
        getLocalVer();

        //初始化一个监听器，用来监听底部导航栏哪个条目被选中了
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Item ids map to pages 0, 1 and 2. Changing the page fires onPageSelected, which
                // does the checking.
                switch (item.getItemId()){
                    case R.id.item_news:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.item_lib:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.item_find:
                        viewPager.setCurrentItem(2);
                        break;
                }
                // Returning false stops the bar from checking the item itself. The check comes
                // from onPageSelected, so taps and swipes mark items through one path.
                return false;
            }
        });


        //初始化一个页面改变的监听器
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            //显示当前切换到的页面选择项
            @Override
            public void onPageSelected(int position) {
                // Unchecks the previous item. Before any page change the first item is treated as
                // the checked one.
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }

                // The page position is used directly as the menu index, so the fragment order in
                // setupViewPager must match the menu order.
                selectedMenuItem = bottomNavigation.getMenu().getItem(position);
                selectedMenuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
        setupViewPager(viewPager);


        // 注册接收消息广播
        registerMessageReceiver();
        // A missing value defaults to "1". onResume treats userId "1" as a user who is not logged
        // in.
        userPrefs = getSharedPreferences("userdata",MODE_PRIVATE);
        userId = userPrefs.getString("userId","1");
        accessToken = userPrefs.getString("access_token","1");
        sid = userPrefs.getString("sid","1");
    }


    private String userId = "";
    /**
     * Gets the get_version reply as a JSON string in msg.obj and reads its appVersion object.
     * Example: installed code 5 and server "7" shows the dialog; server "5" shows nothing.
     */
    private Handler versionHandler = new Handler() {
        public void handleMessage(Message msg){
            String versionmessage = (String) msg.obj;
            // A parse failure is only logged. The fields keep their earlier values and the version
            // comparison below still runs.
            try {
                versionJson = JSONObject.parseObject(versionmessage);
                JSONObject appVersionData = versionJson.getJSONObject("appVersion");
                description = appVersionData.getString("description");
                filePath = appVersionData.getString("filepath");
                fixBugs = appVersionData.getString("fixbugs");

                platform = appVersionData.getString("platform");
                size = appVersionData.getString("size");
                versionText = appVersionData.getString("version");
                versionCodeText = appVersionData.getString("versionCode");
                // A non-numeric versionCode makes parseInt throw, and the catch below handles it.
                versionCodeNumber = Integer.parseInt(versionCodeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //开始判断是否该更新
            if (localVersionCode<versionCodeNumber) {
                showUpdateDialog();

            }

            super.handleMessage(msg);
        }
    };

    /**
     * For the app's MESSAGE_RECEIVED_ACTION it passes the intent extras to showNotification
     * through activity. Other actions do nothing, and any exception is swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {
        MainActivity activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                System.out.println("此时的行为"+intent.getAction());
                if ("com.ralreno.putuohospitaluserstate.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    activity.showNotification(context,bundle);


                } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                }
            }catch (Exception e){

            }
        }
    }

    private String accessToken = "";
    private String sid = "";
    /**
     * Set by uploadHandler. Once it is true, onResume stops calling uploadJgId.
     */
    private boolean jgIdUploaded = false;

    /**
     * Any message from the putJGIdTo request marks the upload as done.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            System.out.println("数据上传成功才");
            jgIdUploaded = true;
            super.handleMessage(msg);
        }
    };

    private String sign;
    /**
     * Builds sid, time_stamp, registrationId, userId and appType, signs them with accessToken on a
     * worker thread, then adds sign and sends putJGIdTo on the UI thread. The sign is made before
     * it is added, so it covers only the other five entries. context must be an Activity because
     * it is cast for runOnUiThread.
     */
    private void uploadJgId(Context context) {
        String timeStamp = TimeUtil.getTimestamp();
        Map<String,String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", timeStamp);
        params.put("registrationId",ApplcationLike.registrationId);
        params.put("userId", userId);
        params.put("appType", "1");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // params is only read here. It is changed only afterwards, in the posted runnable,
                // so the two threads never touch the map at the same time.
                sign = SignUtil.signParams(params,accessToken);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign );
                        ApiRequest.startRequest(params, context, "putJGIdTo", 0, uploadHandler);
                    }
                });
            }
        }).start();
    }

    //普通的通知
    private void showNotification(Context context,Bundle bundle) {
        // Builds a custom-layout notification with a fixed title and the bundle's message. Tapping
        // it opens FindNursingForPayOverMapActivity. The notification id and request code are both
        // 0, so each new message replaces the previous notification, and FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);
        String message = bundle.getString("message");
        bundle.getString("cn.jpush.android.EXTRA");
        RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.mynotification);
        remoteViews.setTextViewText(R.id.titleTV,"普陀区医院");
        remoteViews.setTextViewText(R.id.textTV,message);
        System.out.println(bundle.toString());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.mipmap.logo_round)
                .setAutoCancel(true)
                .setContent(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_round))//设置通知的大图标
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);
        Intent intent = new Intent(context,FindNursingForPayOverMapActivity.class);
        // Request code 0 together with FLAG_UPDATE_CURRENT updates any existing PendingIntent for
        // this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(0, mBuilder.build());
    }



    /**
     * Pages are added in the order home, characteristic medicine, mine. The indexes 0 to 2 are
     * shared with the bottom menu.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(HomepageFragment.newInstance("主页",this));
        adapter.addFragment(CharacteristicMedicineFragment.newInstance("特色中医",this));
        adapter.addFragment(MyFragment.newInstance("我的",this));
        viewPager.setAdapter(adapter);
    }

    /**
     * 注册极光消息推送的时候调用的方法
     */
    private void registerMessageReceiver() {
        // Registers MyReceiver for the app's two message actions. onDestroy unregisters it.
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only decides order for ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.ralreno.putuohospitaluserstate.MESSAGE_RECEIVED_ACTION");
        filter.addAction("com.ralreno.putuohospitaluserstate.MESSAGE_REGISTRATION_ID");
        registerReceiver(mReceiver, filter);
    }

    private SharedPreferences.Editor prefsEditor;
    /**
     * size is expected to be a numeric byte count. Integer division floors it: "15728640" gives 15
     * M, and anything under 1048576 gives 0 M.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("升级提示");
        sizeMb = Integer.parseInt(size)/1024/1024;
        builder.setMessage("版本："+versionText +"\n"+"大小："+sizeMb+"M"+"\n"+"修改Bug:"+fixBugs+"\n"+"增加功能: "+description);
        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Writes sid "1" and isFirst "1" to userdata before starting DownloadServiceNew with the
        // base URL plus filepath as its url extra.
        builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefsEditor = MainActivity.this.getSharedPreferences("userdata",MODE_PRIVATE).edit();
                prefsEditor.putString("sid","1");
                prefsEditor.putString("isFirst","1");
                // commit writes synchronously, so the values are stored before the download
                // service starts.
                prefsEditor.commit();
                MainActivity.this.getSharedPreferences("userdata",MODE_PRIVATE).getString("sid","1");

                dialog.dismiss();
                //调用下载的service服务
                Intent intent = new Intent(MainActivity.this, DownloadServiceNew.class);
                intent.putExtra("url",ApplcationLike.IMAGE_BASE_UIL+filePath);
                startService(intent);
            }
        });
        builder.show();
    }

    /**
     * Sets a translucent status bar on API 19 and up, registers the close receiver, and asks for
     * storage write permission on API 23 and up. It then records the installed version name and
     * code and starts the version request answered in versionHandler.
     */
    private void getLocalVer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        registerCloseReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否拥有存储写入权限
            int writeStoragePermission = ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStoragePermission!= PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Request code 1 is the one onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }
            }
        }

        versionName = getVersionName();
        localVersionCode = getVersionCode();
        //开始请求版本信息
        requestVersion();
    }

    /**
     * Listens for closeMainActivity and putJSIDToService. onDestroy unregisters it.
     */
    private void registerCloseReceiver() {
        closeMainactivity = new CloseMainactivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("closeMainActivity");
        intentFilter.addAction("putJSIDToService");
        registerReceiver(closeMainactivity, intentFilter);
    }

    /**
     * Asks for the version with platform and type both "1", passing versionHandler to get the
     * reply.
     */
    private void requestVersion() {
        Map<String,String> mapRequest = new HashMap<String, String>();
        mapRequest.put("platform","1");
        mapRequest.put("type","1");
        ApiRequest.requestWithLoading(mapRequest,this,"get_version", 0,versionHandler);
    }


    /**
     * Returns the installed versionName, or a fixed message text when the package lookup fails.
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
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "can not find version!";
        }
    }



    /**
     * Returns the installed versionCode, or 1 when the package lookup fails.
     */
    private int getVersionCode() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();

// getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        int versioncode = 1;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packInfo.versionName;
            versioncode = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ActivityHolder.getInstance().setActivity(this);


        initViews();
    }

    /**
     * Replaces the default back action with a confirm dialog. Confirming opens the home screen and
     * then ends the process with System.exit(0). On API 7 and below it uses restartPackage
     * instead.
     */
    @Override
    public void onBackPressed() {
        mDialog = new Mydialog(MainActivity.this, R.style.dialog,"是否要退出！", new Mydialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    mDialog.dismiss();
                    System.gc();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        System.exit(0);
                    } else {
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        am.restartPackage(getPackageName());
                    }
                }else{     //按否后
                    mDialog.dismiss();
                }

            }
        });
        mDialog.setTitleText("温馨提示您");
        mDialog.show();
    }

    @Override
    protected void onResume() {
        // Three cases: the upload is already done, so it only logs; a user is logged in and a
        // registration id exists, so it uploads; otherwise it logs the current id.
        isForeground = true;
        if(jgIdUploaded){
            Log.d("JIGUANG-Example", "[CloseMainactivity] 访问接口成功");
        }else  if (!userId.equals("1") && !ApplcationLike.registrationId.equals("")) {
            uploadJgId(this);//上传极光ID
        } else {
            Log.d("JIGUANG-Example", "[CloseMainactivity] 当前用户还为登录此时的JGID 为：" + ApplcationLike.registrationId);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that comes before initViews has registered the
        // receivers.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (closeMainactivity != null) {
            unregisterReceiver(closeMainactivity);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 comes from getLocalVer. On a denial it asks again only while the system
        // still allows a rationale, so "don't ask again" does not loop, and it always shows a
        // toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    //用户选了不再询问时系统立即拒绝，再请求只会不停循环
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    Toast.makeText(this, "请给出当前权限，谢谢配合", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
