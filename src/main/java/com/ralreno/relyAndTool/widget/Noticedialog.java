package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cb.ratingbar.R;

/**
 * Same shape as Mydialog without a content field; the title id comes from the ratingbar R class,
 * while the button and layout ids come from the app's R.
 */
public class Noticedialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView titleView,submitView,cancelView;
    private String submitText;
    private String cancelText;
    private String titleText;
    private OnButtonClickListener listener;

    public Noticedialog(Context context) {
        super(context);
        this.context = context;
    }

    public Noticedialog(Context context, int themeResId, OnButtonClickListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs from onCreate, so the setters below only take effect if called before the dialog is
     * first shown.
     */
    private void initViews(){
        titleView = findViewById(R.id.title);
        submitView = findViewById(com.ralreno.putuohospitaluserstate.R.id.submit);
        submitView.setOnClickListener(this);
        cancelView = findViewById(com.ralreno.putuohospitaluserstate.R.id.cancel);
        cancelView.setOnClickListener(this);

        if(!TextUtils.isEmpty(submitText))submitView.setText(submitText);
        if(!TextUtils.isEmpty(cancelText))cancelView.setText(cancelText);
        if(!TextUtils.isEmpty(titleText))titleView.setText(titleText);

    }

    /**
     * Setters return this so calls can be chained before show().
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
            // Fully qualified ids are needed because the imported R is the ratingbar library's
            // class.
            case com.ralreno.putuohospitaluserstate.R.id.cancel:
                if (listener != null) {
                    listener.onButtonClick(this, false);
                }
                dismiss();
                break;
            // Submit leaves the dialog open; only cancel dismisses it.
            case com.ralreno.putuohospitaluserstate.R.id.submit:
                if (listener != null) {
                    listener.onButtonClick(this, true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralreno.putuohospitaluserstate.R.layout.dialog_notice);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public interface OnButtonClickListener {
        public void onButtonClick(Dialog dialog, boolean isSubmitBtnClick);
    }
}
