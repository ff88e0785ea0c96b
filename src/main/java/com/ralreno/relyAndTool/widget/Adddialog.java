/*
 * Shows a single-choice list of surcharge labels and, on confirm, stores the matching entry of
 * prices in the shared OrderFormState.addCoefficient before calling back. The list's initial check
 * comes from that same shared value, so reopening the dialog shows the last confirmed choice.
 * Title and content are held in fields and applied only in onCreate.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.constants.OrderFormState;

import java.util.List;

/**
 * 加价系数选择框：列出各加价项，确认时把所选系数写入OrderFormState.addCoefficient（"1.00"为不加价）
 */
public class Adddialog extends Dialog implements View.OnClickListener {

    private String contentText;
    private String titleText;
    private AddPriceCallback callback;
    /**
     * Parallel lists: labels[i] is the row shown and prices[i] is the coefficient stored for it,
     * so prices must be at least as long as labels.
     */
    private List<String> labels, prices;
    private ListView priceList;

    public Adddialog(Context context, int themeResId, String contentText, AddPriceCallback callback,
                     List<String> labels, List<String> prices) {
        super(context, themeResId);
        this.contentText = contentText;
        this.callback = callback;
        this.labels = labels;
        this.prices = prices;
    }

    /**
     * 须在show()之前设置
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title view does not exist until onCreate, so the text is only kept here.
        titleText = String.valueOf(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_price);
        setCanceledOnTouchOutside(false);
        TextView titleView = findViewById(R.id.tv_add_title);
        TextView contentView = findViewById(R.id.tv_add_content);
        if (!TextUtils.isEmpty(titleText)) titleView.setText(titleText);
        contentView.setText(contentText);
        // Null or empty content hides the text view entirely.
        contentView.setVisibility(TextUtils.isEmpty(contentText) ? View.GONE : View.VISIBLE);
        priceList = findViewById(R.id.lv_add_price);
        priceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        priceList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        // 勾上当前已选的系数
        int current = prices.indexOf(OrderFormState.addCoefficient);
        if (current >= 0) priceList.setItemChecked(current, true);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * 确认：未选任何项按不加价；确认后由调用方关闭。取消：不改系数并关闭
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // INVALID_POSITION (-1) when nothing is checked, which selects the "1.00" fallback
            // below.
            int position = priceList.getCheckedItemPosition();
            OrderFormState.addCoefficient = position >= 0 ? prices.get(position) : "1.00";
            if (callback != null) callback.onConfirm(this, true, OrderFormState.addCoefficient);
        } else {
            // Passes the shared value as it stood before the dialog, since cancel never writes it.
            if (callback != null) callback.onConfirm(this, false, OrderFormState.addCoefficient);
            dismiss();
        }
    }

    public interface AddPriceCallback {
        void onConfirm(Dialog dialog, boolean isButtonPositive, String add);
    }
}
