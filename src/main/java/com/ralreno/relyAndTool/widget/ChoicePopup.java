/*
 * Generic base for the name/ID dropdowns: its fluent setters return the concrete subclass type P
 * so chains keep subclass methods, and a tap on row i becomes onChoice(names[i], ids[i]). The
 * expected order is layout and options, createPopup(), then setChoices, then showAtAnchorView.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 快速预约里的下拉选择弹窗：列出名称，点中后自行关闭并回传该项的名称和ID
 */
abstract class ChoicePopup<P extends ChoicePopup<P>> extends BasePopup {

    private List<String> names, ids;

    ChoicePopup(Context context) {
        super(context);
    }

    /**
     * The unchecked cast holds because each subclass names itself as P, as in ChoiceCityPopup
     * extends ChoicePopup<ChoiceCityPopup>.
     */
    @SuppressWarnings("unchecked")
    private P self() {
        return (P) this;
    }

    public P setLayout(int layoutId) {
        this.layoutId = layoutId;
        return self();
    }

    public P setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return self();
    }

    public P setFocusAndOutsideEnable(boolean focusable) {
        this.focusable = focusable;
        return self();
    }

    public P createPopup() {
        create();
        return self();
    }

    protected P setChoices(List<String> names, List<String> ids) {
        this.names = names;
        this.ids = ids;
        setItems(names);
        return self();
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        show(anchor, vertGravity, horizGravity, x, y);
    }

    @Override
    protected void onItemClick(int position) {
        onChoice(names.get(position), ids.get(position));
    }

    /**
     * 点中了名为name、ID为id的一项
     */
    protected abstract void onChoice(String name, String id);
}
