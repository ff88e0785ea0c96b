/*
 * Shared machinery for the popup classes: a subclass fills the protected fields, calls create() to
 * build the PopupWindow, setItems() to fill the list and show() to place it. create() must run
 * before setItems() or show(), which both use objects it makes. Dimming the host Activity's window
 * on show and undoing it on dismiss are tied together through dimValue.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralreno.putuohospitaluserstate.R;

import java.util.List;

/**
 * 弹窗基类：按布局建PopupWindow；布局里的列表lv_popup点中某项后关闭弹窗并回调onItemClick
 */
abstract class BasePopup {

    protected final Context context;
    /**
     * layoutId, animStyle and focusable are read only by create(); width and height are also read
     * by show() to compute offsets.
     */
    protected int layoutId;
    protected int animStyle;
    protected int width = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected boolean focusable;
    /** 弹出时背后界面变暗的程度，0为不变暗 */
    protected float dimValue;
    protected PopupWindow popupWindow;
    private ListView listView;

    BasePopup(Context context) {
        this.context = context;
    }

    protected void create() {
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, width, height, focusable);
        popupWindow.setOutsideTouchable(focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        // Any dismissal, by item tap or outside touch, resets the window alpha; setBackgroundAlpha
        // makes this do nothing when no dimming was set.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // Only layouts containing lv_popup get item handling; otherwise listView stays null and
        // setItems must not be called.
        listView = contentView.findViewById(R.id.lv_popup);
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Closes before notifying, so the subclass callback runs with the popup
                    // already gone.
                    popupWindow.dismiss();
                    BasePopup.this.onItemClick(position);
                }
            });
        }
    }

    /**
     * 列表显示这些名称
     */
    protected void setItems(List<String> names) {
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.pupo_adapter, names));
    }

    /**
     * 点中列表第position项
     */
    protected void onItemClick(int position) {
    }

    /**
     * 在锚点旁弹出。vertGravity：1上方，2下方，其他与锚点居中；horizGravity：1左侧，2右侧，其他居中；x、y再偏移
     */
    protected void show(View anchor, int vertGravity, int horizGravity, int x, int y) {
        View contentView = popupWindow.getContentView();
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = width == ViewGroup.LayoutParams.MATCH_PARENT
                ? context.getResources().getDisplayMetrics().widthPixels
                : width > 0 ? width : contentView.getMeasuredWidth();
        int popupHeight = height > 0 ? height : contentView.getMeasuredHeight();
        // Example: anchor 200 px wide, popup 100 px; left gives -100, right gives 200, centered
        // gives 50.
        int xOff = horizGravity == 1 ? -popupWidth
                : horizGravity == 2 ? anchor.getWidth() : (anchor.getWidth() - popupWidth) / 2;
        // showAsDropDown already puts the popup under the anchor, so 2 needs 0; with anchor 40 and
        // popup 100 px high, above gives -140 and centered -70.
        int yOff = vertGravity == 1 ? -(anchor.getHeight() + popupHeight)
                : vertGravity == 2 ? 0 : -(anchor.getHeight() + popupHeight) / 2;
        popupWindow.showAsDropDown(anchor, xOff + x, yOff + y);
        setBackgroundAlpha(1f - dimValue);
    }

    private void setBackgroundAlpha(float alpha) {
        // Only an Activity has a window whose alpha can be changed here, and only a positive
        // dimValue means dimming was asked for.
        if (dimValue > 0 && context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }
}
