/*
 * Receives the two button presses of fromBottonCompDialog: onCall for the upper action button,
 * onCancel for the lower one.
 */
package com.ralreno.relyAndTool.widget;

/**
 * 拨打电话框的回调
 */
public interface CallDialogListener {

    void onCall();

    void onCancel();
}
