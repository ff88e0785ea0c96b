/*
 * Care-type dropdown built on ChoicePopup, shaped like ChoiceCityPopup but reporting through
 * OnCareTypeSelectedListener.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;

import java.util.List;

/**
 * 快速预约里选择护理类型的下拉弹窗；点中后自行关闭并回传类型名和ID
 */
public class ChoiceCityPopup1 extends ChoicePopup<ChoiceCityPopup1> {

    private OnCareTypeSelectedListener listener;

    public ChoiceCityPopup1(Context context) {
        super(context);
    }

    /**
     * Names and IDs are parallel lists; call after createPopup(), since setChoices fills the list
     * that creation builds.
     */
    public ChoiceCityPopup1 setCareTypeData(List<String> careTypeNames, List<String> careTypeIds) {
        return setChoices(careTypeNames, careTypeIds);
    }

    public void setOnCareTypeSelectedListener(OnCareTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onChoice(String name, String id) {
        // With no listener the tap still closes the popup but reports nothing.
        if (listener != null) {
            listener.onCareTypeSelected(name, id);
        }
    }

    public interface OnCareTypeSelectedListener {
        void onCareTypeSelected(String careTypeName, String careTypeId);
    }
}
