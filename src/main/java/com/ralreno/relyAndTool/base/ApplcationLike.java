/*
 * Tinker application delegate that holds app-wide static settings and runs startup setup. The URL
 * fields are computed once, when the class is initialised, from SERVER_ADDRESS and
 * WEB_SOCKET_ADDRESS, so assigning a new address later does not change BASE_UIL or the other URLs
 * derived from it. IMAGE_BASE_UIL and WEB_BASE_UIL start out equal to BASE_UIL. onCreate publishes
 * the Application context and installs a default refresh footer.
 */
package com.ralreno.relyAndTool.base;

import android.app.Application;
import android.content.Intent;

import com.ralreno.relyAndTool.tinker.AppContextHolder;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * Tinker的Application代理（MobApplication按类名加载），保存全局配置和状态
 */
public class ApplcationLike extends DefaultApplicationLike {

    /** 服务器地址（主机:端口），可由系统属性server.address指定 */
    public static String SERVER_ADDRESS = System.getProperty("server.address", "127.0.0.1:8080");
    /** WebSocket服务地址（主机:端口），可由系统属性server.ws.address指定 */
    public static String WEB_SOCKET_ADDRESS = System.getProperty("server.ws.address", "127.0.0.1:8081");
    /** 接口根地址（以/结尾） */
    public static String BASE_UIL = "http://" + SERVER_ADDRESS + "/";
    /** 图片、文件根地址 */
    public static String IMAGE_BASE_UIL = BASE_UIL;
    /** H5页面根地址 */
    public static String WEB_BASE_UIL = BASE_UIL;
    /** WebSocket根地址（不以/结尾） */
    public static String WEB_SOCKET_UIL = "ws://" + WEB_SOCKET_ADDRESS;
    /** 医院ID */
    public static String HospitalID = "1";
    /** 是否使用支付宝正式环境，false为沙箱环境 */
    public static boolean ISUSEEAliPAyForReal = false;
    /** 地理编码所用城市 */
    public static String LoacationPlace = "上海";
    /** 极光推送注册ID */
    public static String registrationId = "";
    /** 当前的加载对话框 */
    public static LoadingDialog loadingDialog;

    /**
     * Passes all Tinker launch arguments through unchanged to DefaultApplicationLike.
     */
    public ApplcationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                          long applicationStartElapsedTime, long applicationStartMillisTime,
                          Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        // Tinker's setup in super.onCreate must run before this class does its own.
        super.onCreate();
        // Published here so that code with no Context of its own can reach the Application; before
        // this line it is null.
        AppContextHolder.context = getApplication();
        // 列表布局里的 SmartRefreshLayout 没有写底部，上拉加载更多要有默认的底部
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }
}
