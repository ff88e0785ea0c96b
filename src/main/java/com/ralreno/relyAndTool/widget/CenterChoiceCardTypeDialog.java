/*
 * Two-button centered dialog whose content is built by setActivity from the shared two-choice
 * layout, relabelled for medical and self-pay cards. Clicks go to the registered listener only;
 * the dialog never dismisses itself, so the listener decides when to close it.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

/**
 * 居中的卡类型选择框（医保卡/自费卡）；用前须调setActivity
 */
public class CenterChoiceCardTypeDialog extends Dialog implements View.OnClickListener {

    private OnCardTypeClickListener listener;

    public CenterChoiceCardTypeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Replaces the content view on each call; the Activity supplies the inflater context.
     */
    public void setActivity(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_two_choice, null);
        setContentView(contentView);
        TextView medicalView = contentView.findViewById(R.id.tv_first_choice);
        TextView selfPayView = contentView.findViewById(R.id.tv_second_choice);
        medicalView.setText("医保卡");
        selfPayView.setText("自费卡");
        medicalView.setOnClickListener(this);
        selfPayView.setOnClickListener(this);
    }

    public void setOnCardTypeClickListener(OnCardTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener both buttons do nothing.
        if (listener == null) {
            return;
        }
        // Any other view routed here, in practice the second choice, counts as self-pay.
        if (v.getId() == R.id.tv_first_choice) {
            listener.onMedicalCardClick();
        } else {
            listener.onSelfPayCardClick();
        }
    }

    public interface OnCardTypeClickListener {

        void onMedicalCardClick();

        void onSelfPayCardClick();
    }
}
