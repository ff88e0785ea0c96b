/*
 * Face-login confirmation that reuses ElsePlaceLogindialog unchanged, adapting its own one-method
 * Callback.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 刷脸登录的确认框：标题、内容、确认和取消
 */
public class Facedialog extends ElsePlaceLogindialog {

    public Facedialog(Context context, int themeResId, String contentText, Callback callback) {
        // The method reference wraps onResult as the parent's callback, so both buttons arrive as
        // (dialog, confirm).
        super(context, themeResId, contentText, callback::onResult);
    }

    /**
     * confirm为true表示点了确认
     */
    public interface Callback {
        void onResult(Dialog dialog, boolean confirm);
    }
}
