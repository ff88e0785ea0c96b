/*
 * Reuses fromBottonCompDialog with a delete label and adapts a MedicalCardListener to the parent's
 * CallDialogListener.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

/**
 * 长按就诊卡时底部弹出的操作框（删除/取消）；用前须调initView
 */
public class fromBottonMyMedicelCardDialog extends fromBottonCompDialog {

    public fromBottonMyMedicelCardDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView(Context context) {
        initView(context, "删除");
    }

    public void setListener(final MedicalCardListener listener) {
        // The upper button's onCall becomes onDelete; the listener must not be null, since the
        // wrapper calls it without a check.
        setListener(new CallDialogListener() {
            @Override
            public void onCall() {
                listener.onDelete();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
