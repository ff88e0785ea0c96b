/*
 * Receives the two buttons of fromBottonMyMedicelCardDialog: onDelete for the upper delete button,
 * onCancel for the lower one.
 */
package com.ralreno.relyAndTool.widget;

/**
 * 就诊卡操作框的回调
 */
public interface MedicalCardListener {

    void onDelete();

    void onCancel();
}
