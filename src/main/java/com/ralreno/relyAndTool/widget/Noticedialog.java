/*
 * A two-button dialog with a title and no message. The three-argument constructor stores the click
 * listener, and the chained setters store the title and button labels. onCreate inflates
 * dialog_notice and applies any non-empty labels that were stored. Cancel reports false and
 * dismisses; submit reports true and leaves closing to the listener.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

/**
 * Same shape as Mydialog without a content field.
 */
public class Noticedialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * These views are looked up in initViews, so they stay null until the dialog is first created.
     */
    private TextView titleView,submitView,cancelView;
    private String submitText;
    private String cancelText;
    private String titleText;
    private OnButtonClickListener listener;

    public Noticedialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * With the one-argument constructor the listener stays null: cancel still dismisses, and
     * submit does nothing.
     */
    public Noticedialog(Context context, int themeResId, OnButtonClickListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    private void initViews(){
        titleView = findViewById(R.id.title);
        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        // A null or empty value keeps the label that dialog_notice defines.
        if(!TextUtils.isEmpty(submitText))submitView.setText(submitText);
        if(!TextUtils.isEmpty(cancelText))cancelView.setText(cancelText);
        if(!TextUtils.isEmpty(titleText))titleView.setText(titleText);

    }

    /**
     * Each setter returns this for chaining. The value reaches the views only if it is set before
     * the first show, because initViews reads the fields once from onCreate.
     */
    public Noticedialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }
    public Noticedialog setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }
    public Noticedialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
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
        // dialog_notice must provide the title, submit and cancel ids, or initViews fails on a
        // null view.
        setContentView(R.layout.dialog_notice);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public interface OnButtonClickListener {
        public void onButtonClick(Dialog dialog, boolean isSubmitBtnClick);
    }
}
