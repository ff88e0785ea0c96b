package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 快速预约里选择护理类型的下拉弹窗；点中后自行关闭并回传类型名和ID
 */
public class ChoiceCityPopup1 extends BasePopup {

    private List<String> careTypeNames, careTypeIds;
    private OnCareTypeSelectedListener listener;

    public ChoiceCityPopup1(Context context) {
        super(context);
    }

    public ChoiceCityPopup1 setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public ChoiceCityPopup1 setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public ChoiceCityPopup1 setFocusAndOutsideEnable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public ChoiceCityPopup1 createPopup() {
        create();
        return this;
    }

    public ChoiceCityPopup1 setCareTypeData(List<String> careTypeNames, List<String> careTypeIds) {
        this.careTypeNames = careTypeNames;
        this.careTypeIds = careTypeIds;
        setItems(careTypeNames);
        return this;
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        show(anchor, vertGravity, horizGravity, x, y);
    }

    public void setOnCareTypeSelectedListener(OnCareTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        if (listener != null) {
            listener.onCareTypeSelected(careTypeNames.get(position), careTypeIds.get(position));
        }
    }

    public interface OnCareTypeSelectedListener {
        void onCareTypeSelected(String careTypeName, String careTypeId);
    }
}
