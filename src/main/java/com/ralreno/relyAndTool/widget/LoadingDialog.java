/*
 * A loading dialog that is fully built in its constructor. The constructor applies the
 * transparent_dialog style, then initView inflates by_self_progress_dialog, starts the animation
 * on its progress1 view and sets the inflated view as the content, so the dialog can be shown as
 * soon as it is constructed.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.transparent_dialog);
        initView(context);
    }

    private ProgressDialog progressBar;

    private void initView(Context context) {

        View loadingView = LayoutInflater.from(context).inflate(R.layout.by_self_progress_dialog, null);

        progressBar = loadingView.findViewById(R.id.progress1);

        // The animation is requested at construction time, not when the dialog is shown.
        progressBar.startAnimation();

        setCanceledOnTouchOutside(false);
        // Outside touches are disabled above, so this listener runs only for other cancels, such
        // as the back key or a cancel() call.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, "取消加载!", Toast.LENGTH_SHORT).show();
            }
        });
        // MATCH_PARENT for both width and height, so the inflated layout fills the dialog window.
        setContentView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
