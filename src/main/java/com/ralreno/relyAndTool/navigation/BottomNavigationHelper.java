/*
 * Helper for configuring a BottomNavigationView.
 */
package com.ralreno.relyAndTool.navigation;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * 底部导航栏工具类
 */
public class BottomNavigationHelper {

    /**
     * 关闭底部导航栏的位移动画，所有条目始终显示文字
     */
    public static void disableShiftingMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Stops items from sliding sideways when one is selected, as shifting mode would.
        view.setItemHorizontalTranslationEnabled(false);
    }
}
