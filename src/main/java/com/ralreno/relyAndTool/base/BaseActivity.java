/*
 * Base Activity that lets content draw under a translucent status bar and sizes a placeholder view
 * to fill that gap. Subclasses call initStatusBar, then setStatusBarView with their placeholder,
 * so their content does not sit under the status bar.
 */
package com.ralreno.relyAndTool.base;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Activity基类：沉浸式状态栏
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 设置透明状态栏（API 19及以上）
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content now draws behind the status bar, which is why setStatusBarView's placeholder
            // is needed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 把界面上的状态栏占位控件的高度设为状态栏高度
     */
    protected void setStatusBarView(TextView stateView) {
        ViewGroup.LayoutParams layoutParams = stateView.getLayoutParams();
        // Assumes the view already has layout params; a view that is not yet in a layout has none
        // to edit.
        layoutParams.height = getStatusBarHeight();
        stateView.setLayoutParams(layoutParams);
    }

    /**
     *  获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's own dimension by name; if it is not found the id is 0 and the
        // height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
