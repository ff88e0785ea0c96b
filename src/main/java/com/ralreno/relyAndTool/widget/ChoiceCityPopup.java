/*
 * City dropdown built on ChoicePopup; it only renames setChoices and turns the generic onChoice
 * into the city listener call.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;

import java.util.List;

/**
 * 快速预约里选择城市的下拉弹窗；点中城市后自行关闭并回传城市名和ID
 */
public class ChoiceCityPopup extends ChoicePopup<ChoiceCityPopup> {

    private OnCitySelectedListener listener;

    public ChoiceCityPopup(Context context) {
        super(context);
    }

    /**
     * cityNames and cityIds are parallel: the i-th name is shown and the i-th ID is reported when
     * that row is tapped.
     */
    public ChoiceCityPopup setCityData(List<String> cityNames, List<String> cityIds) {
        return setChoices(cityNames, cityIds);
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onChoice(String name, String id) {
        if (listener != null) {
            listener.onCitySelected(name, id);
        }
    }

    public interface OnCitySelectedListener {
        void onCitySelected(String cityName, String cityId);
    }
}
