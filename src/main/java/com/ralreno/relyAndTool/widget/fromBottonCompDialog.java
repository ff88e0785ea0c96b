/*
 * Bottom-anchored two-button dialog: initView inflates the shared two-choice layout, labels the
 * upper button and pins the window full-width to the bottom, and clicks are forwarded to a
 * CallDialogListener. Subclasses change the action text by overriding initView(Context). The
 * dialog never dismisses itself on a click.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

/**
 * 底部弹出的拨打电话框（拨打电话/取消）；用前须调initView
 */
public class fromBottonCompDialog extends Dialog implements View.OnClickListener {

    private CallDialogListener listener;

    public fromBottonCompDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Public entry; fromBottonMyMedicelCardDialog overrides it to use a different label.
     */
    public void initView(Context context) {
        initView(context, "拨打电话");
    }

    /**
     * 上为操作按钮，下为取消按钮；窗口贴底、与屏幕同宽
     */
    protected void initView(Context context, String actionText) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_two_choice, null);
        setContentView(contentView);
        TextView actionView = contentView.findViewById(R.id.tv_first_choice);
        TextView cancelView = contentView.findViewById(R.id.tv_second_choice);
        actionView.setText(actionText);
        cancelView.setText("取消");
        actionView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Set to the screen's pixel width so the dialog spans the display.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(params);
    }

    public void setListener(CallDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Any other clicked view is treated as the cancel button.
        if (v.getId() == R.id.tv_first_choice) {
            listener.onCall();
        } else {
            listener.onCancel();
        }
    }
}
