/*
 * Plain popup configured by layout, size and dim amount; it adds nothing beyond what BasePopup
 * does with those fields.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;

/**
 * 按给定布局和宽高建的弹窗；dimValue为弹出时背后界面变暗的程度
 */
public class EasyPopupMach extends BasePopup {

    public EasyPopupMach(Context context) {
        super(context);
    }

    public EasyPopupMach setContentView(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Example: 0.4 dims the Activity window to alpha 0.6 while shown; 0 leaves it untouched.
     */
    public EasyPopupMach setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopupMach createPopup() {
        create();
        return this;
    }
}
