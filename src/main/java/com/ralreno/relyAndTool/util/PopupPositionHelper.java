/*
 * Computes screen coordinates for a popup anchored to a view. The popup is measured unconstrained
 * to get its natural size. It is then right-aligned to the screen and placed just below the
 * anchor, or just above it when the space below is smaller than the popup's height.
 */
package com.ralreno.relyAndTool.util;

import android.view.View;

/**
 * 根据屏幕计算弹窗位置
 */
public class PopupPositionHelper {

    /**
     * 根据屏幕计算弹窗位置
     *
     * @param anchorView 锚点View
     * @param contentView 弹窗View
     */
    public static int[] calculatePopupLocation(View anchorView, View contentView) {
        //弹窗最终位置
        int popupLocation[] = new int[2];

        int anchorLeftAndTop[] = new int[2];

        //定义获取到的值为View左上角的坐标，是绝对坐标值;
        anchorView.getLocationOnScreen(anchorLeftAndTop);

        //获取View的高
        int anchorHeight = anchorView.getHeight();
        //屏幕的高度
        int screenHeight = ScreenUtil.getScreenHeight(anchorView.getContext());
        //屏幕的宽度
        int screenWidth = ScreenUtil.getScreenWidth(anchorView.getContext());
        //测量弹窗View
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //保存测量的高度
        int contentHeight = contentView.getMeasuredHeight();
        //保存测量的宽度
        int contentWidth = contentView.getMeasuredWidth();
        //判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = ((screenHeight - anchorLeftAndTop[1] - anchorHeight) < contentHeight);

        // Example: screen height 1920, anchor top 1500, anchor height 100 and popup height 400
        // leave 320 below, which is less than 400, so y = 1500 - 400 = 1100. With the anchor top
        // at 500 there are 1320 below, so y = 600.
        if (isNeedShowUp) {
            // x is the same in both branches: screen width minus popup width puts the popup's
            // right edge on the screen edge, e.g. 1080 - 300 = 780.
            popupLocation[0] = screenWidth - contentWidth;//左
            popupLocation[1] = anchorLeftAndTop[1] - contentHeight;//上
        } else {
            popupLocation[0] = screenWidth - contentWidth;//左
            popupLocation[1] = anchorLeftAndTop[1] + anchorHeight;//上
        }

        return popupLocation;
    }
}
