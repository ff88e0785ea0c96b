/*
 * Chooses, on every start, between a first-launch guide and a splash screen, based on the
 * "isFirst" value in the "userdata" preferences. decideStartPage runs from initViews after the
 * three guide layouts are inflated. On a first launch it shows them in a ViewPager and at once
 * writes isFirst="0" and sid="1". Otherwise it shows the splash image and after one second opens
 * MainActivity or LoginActivity depending on sid. Because the flag is written before the guide is
 * finished, onSaveInstanceState and onCreate carry the in-memory "1" across recreation, and onStop
 * finishes the activity only in the splash case.
 */
package com.ralreno.putuohospitaluserstate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.GuiViewPager;
import com.ralreno.relyAndTool.util.ActivityHolder;

import java.util.ArrayList;

/**
 *  项目引导
 */
public class GuideActivity extends Activity {
    /**
     * 引导图
     */
    private ImageView splashImage;
    /**
     * 引导页
     */
    private ViewPager guideViewPager;
    /**
     * 引导页面的数据源
     */
    private ArrayList<View> guidePages;
    /**
     * 引导页面的1号子布局
     */
    private View guidePage1;

    /**
     * 引导页面的2号子布局
     */
    private View guidePage2;

    /**
     * 引导页面的3号子布局
     */
    private View guidePage3;
    /**
     * 是否第一次打开程序的标识
     */
    private String firstLaunchFlag;
    /**
     * SharedPreferences的实体类，存放用户信息
     */
    private SharedPreferences userPrefs;
    /**
     * sid值
     */
    private String sid;

    /**
     * handler对象
     */
    private Handler handler=new Handler();
    /**
     * Adapter over guidePages, created only on the first-launch path.
     */
    private GuiViewPager guideAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //引导页重建（如旋转）时尚未看完，仍按首次启动显示
        if (savedInstanceState != null && "1".equals(savedInstanceState.getString("isFirst"))) {
            // decideStartPage stored "0" during the earlier creation, so without writing "1" back
            // before initViews the recreated activity would read "0" and take the splash path
            // instead of showing the guide again.
            getSharedPreferences("userdata", Context.MODE_PRIVATE).edit().putString("isFirst", "1").commit();
        }
        setContentView(R.layout.activity_guide);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //引导页（首次启动）不关闭，离开后回来仍可看完
        if ("0".equals(firstLaunchFlag)) {
            // If the user leaves before the one-second delay elapses, finishing here leads to
            // onDestroy, which drops the pending jump, so no activity is opened in the background.
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag as read at startup, not the updated preference: on a first launch this is
        // "1", which onCreate uses to restore the guide.
        outState.putString("isFirst", firstLaunchFlag);
    }

    @Override
    protected void onDestroy() {
        //移除未执行的跳转
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        splashImage= findViewById(R.id.splash_image);
        guideViewPager= findViewById(R.id.guide_viewpager);
        LayoutInflater inflater=getLayoutInflater();
        guidePage1=inflater.inflate(R.layout.guide_1,null);
        guidePage2=inflater.inflate(R.layout.guide_2,null);
        guidePage3=inflater.inflate(R.layout.guide_3,null);
        guidePages=new ArrayList<View>();
        guidePages.add(guidePage1);
        guidePages.add(guidePage2);
        guidePages.add(guidePage3);
        // Must run after the views are found and the pages inflated, since both branches of
        // decideStartPage use them.
        decideStartPage();
    }

    /**
     * 决定主页面
     */
    private void decideStartPage() {
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        // A missing key defaults to "1", so a fresh install counts as a first launch; any value
        // other than "0" also takes the guide path.
        firstLaunchFlag = userPrefs.getString("isFirst", "1");
        if(firstLaunchFlag.equals("0")){
            //非首次启动，显示启动图
            splashImage.setVisibility(View.VISIBLE);
            guideViewPager.setVisibility(View.INVISIBLE);
            //一秒后跳转
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // sid "1" (the default, and the value written on first launch) means no
                        // session and routes to login; any other value goes to MainActivity.
                        sid = userPrefs.getString("sid", "1");
                        if (!"1".equals(sid)) {
                            Intent it = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(it);
                        } else {
                            Intent it = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(it);
                        }
                    } catch (Exception e) {
                        // If the lookup or the start throws, the user is still sent to
                        // LoginActivity.
                        e.printStackTrace();
                        Intent it = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(it);
                    }
                }
            }, 1000);

        }else{
            //首次启动，显示引导页
            guideViewPager.setVisibility(View.VISIBLE);
            splashImage.setVisibility(View.INVISIBLE);
            SharedPreferences prefs = getSharedPreferences("userdata",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Written before the guide has been viewed, so the next cold start takes the splash
            // path, and sid "1" makes that path open LoginActivity.
            prefsEditor.putString("isFirst", "0");
            prefsEditor.putString("sid", "1");
            prefsEditor.commit();
            //展示引导页
            guideAdapter=new GuiViewPager(this,guidePages);
            guideViewPager.setAdapter(guideAdapter);
        }

    }

}
