package com.ralreno.relyAndTool.base;

import android.support.v4.app.Fragment;
import android.widget.TextView;

/**
 * Fragment基类：沉浸式状态栏，交给所在的BaseActivity
 */
public class BaseFragment extends Fragment {

    /**
     * 设置所在Activity的透明状态栏
     */
    protected void setTranslucentStatus() {
        ((BaseActivity) getActivity()).initStatusBar();
    }

    /**
     * 把界面上的状态栏占位控件的高度设为状态栏高度
     */
    protected void applyStatusBarPadding(TextView stateView) {
        ((BaseActivity) getActivity()).setStatusBarView(stateView);
    }
}
