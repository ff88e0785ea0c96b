package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 快速预约里选择城市的下拉弹窗；点中城市后自行关闭并回传城市名和ID
 */
public class ChoiceCityPopup extends BasePopup {

    private List<String> cityNames, cityIds;
    private OnCitySelectedListener listener;

    public ChoiceCityPopup(Context context) {
        super(context);
    }

    public ChoiceCityPopup setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public ChoiceCityPopup setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public ChoiceCityPopup setFocusAndOutsideEnable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public ChoiceCityPopup createPopup() {
        create();
        return this;
    }

    public ChoiceCityPopup setCityData(List<String> cityNames, List<String> cityIds) {
        this.cityNames = cityNames;
        this.cityIds = cityIds;
        setItems(cityNames);
        return this;
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        show(anchor, vertGravity, horizGravity, x, y);
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        if (listener != null) {
            listener.onCitySelected(cityNames.get(position), cityIds.get(position));
        }
    }

    public interface OnCitySelectedListener {
        void onCitySelected(String cityName, String cityId);
    }
}
