/*
 * Service dropdown: build() creates the popup, setData stores five parallel lists and shows the
 * names, and a row tap closes the popup then hands that row's value from every list to the
 * PopupItemListener. All five lists must cover every shown position.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 选择服务的下拉弹窗：列出服务名；点中后自行关闭并回传该服务的名称、ID、按天/按月/按次价格和位置
 */
public class EasyMorePopup extends BasePopup {

    /**
     * Index i of each list describes the same service; only names is displayed.
     */
    private List<String> names, ids, dayPrices, monthPrices, timesPrices;
    private PopupItemListener listener;

    public EasyMorePopup(Context context) {
        super(context);
    }

    public EasyMorePopup setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public EasyMorePopup setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public EasyMorePopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    /**
     * Must run before setData, whose setItems needs the list made here.
     */
    public EasyMorePopup build() {
        create();
        return this;
    }

    public EasyMorePopup setData(List<String> names, List<String> ids, List<String> dayPrices,
                                 List<String> monthPrices, List<String> timesPrices) {
        this.names = names;
        this.ids = ids;
        this.dayPrices = dayPrices;
        this.monthPrices = monthPrices;
        this.timesPrices = timesPrices;
        setItems(names);
        return this;
    }

    public void showAt(View anchor, int vertGravity, int horizGravity, int x, int y) {
        show(anchor, vertGravity, horizGravity, x, y);
    }

    public void setPopupItemListener(PopupItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        if (listener != null) {
            // The ID travels as the listener's type argument, and position lets the caller look up
            // anything else about the row.
            listener.onItemSelected(names.get(position), ids.get(position), dayPrices.get(position),
                    monthPrices.get(position), timesPrices.get(position), position);
        }
    }

    public interface PopupItemListener {
        void onItemSelected(String label, String type, String dayPrice, String monthPrice,
                            String timesPrice, int position);
    }
}
