/*
 * A two-button confirm dialog. The four-argument constructor stores the message and click
 * listener, setTitleText can be chained before showing, and onCreate inflates dialog_commom and
 * copies the stored text into the views. Cancel reports false to the listener and dismisses;
 * submit reports true and leaves the dialog open.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

public class Mydialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String contentText;
    private TextView contentView,cancelView,submitView,titleView;
    private String submitText;
    private String cancelText;
    private String titleText;
    private OnButtonClickListener listener;

    public Mydialog(Context context) {
        super(context);
        this.context = context;
    }

    public Mydialog(Context context, int themeResId, String contentText, OnButtonClickListener listener) {
        super(context, themeResId);
        this.context = context;
        this.contentText = contentText;
        this.listener = listener;
    }

    private void initViews(){
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.title);
        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        // contentText is null when the one-argument constructor was used, and the TextView then
        // shows empty text.
        contentView.setText(contentText);

        // Null and empty values both keep the labels that the layout defines.
        if(!TextUtils.isEmpty(submitText))submitView.setText(submitText);
        if(!TextUtils.isEmpty(cancelText))cancelView.setText(cancelText);
        if(!TextUtils.isEmpty(titleText))titleView.setText(titleText);
    }

    /**
     * The title reaches the view only if it is set before onCreate, which runs once on first show.
     */
    public Mydialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (listener != null) {
                    listener.onButtonClick(this, false);
                }
                dismiss();
                break;
            // Submit does not dismiss, so the listener must dismiss the dialog it receives if the
            // dialog should close.
            case R.id.submit:
                if (listener != null) {
                    listener.onButtonClick(this, true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define content, title, submit and cancel, because initViews calls a
        // method on each view it finds.
        setContentView(R.layout.dialog_commom);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public interface OnButtonClickListener {
        public void onButtonClick(Dialog dialog, boolean isSubmitBtnClick);
    }
}
