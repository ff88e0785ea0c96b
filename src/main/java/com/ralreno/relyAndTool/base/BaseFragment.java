package com.ralreno.relyAndTool.base;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Fragment基类：沉浸式状态栏
 */
public class BaseFragment extends Fragment {

    /**
     * 设置所在Activity的透明状态栏（API 19及以上）
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 把界面上的状态栏占位控件的高度设为状态栏高度
     */
    protected void applyStatusBarPadding(TextView stateView) {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        ViewGroup.LayoutParams layoutParams = stateView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        stateView.setLayoutParams(layoutParams);
    }
}
