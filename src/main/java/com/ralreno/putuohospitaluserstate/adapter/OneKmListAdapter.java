/*
 * Lists distance choices, turning each string in textList into one row that ends in "公里以内". The
 * row count comes from textList. Each row's TextViews are cached in a holder stored in the view's
 * tag.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

import java.util.List;

/**
 * OneKmListAdapter 距离范围列表 Adapter
 */
public class OneKmListAdapter extends BaseAdapter {
    private Context context;
    private List<String> textList, timeList;

    // 当前条目视图
    private View view;

    /**
     * textList is kept by reference and is the only source of row data.
     */
    public OneKmListAdapter(Context context, List<String> textList) {
        this.context = context;
        this.textList = textList;
        this.timeList = timeList;
    }

    @Override
    public int getCount() {
        return textList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 标签内部类
     */
    private class OneKmListHolder {
        TextView textView, timeText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OneKmListHolder holder;
        if (view== null) {
            // A new row is written into the view field, which only ever holds the row from the
            // latest getView call.
            this.view= LayoutInflater.from(context).inflate(R.layout.nuers_one_km_list_adapter_item, null);
            holder = new OneKmListHolder();

            holder.textView = this.view.findViewById(R.id.new_item_text);
            holder.timeText = this.view.findViewById(R.id.new_item_time);

            // 将 View 存入 Tag
            this.view.setTag(holder);
        } else {
            // A recycled row is copied into the field so the return below hands it back.
            this.view = view;
            holder = (OneKmListHolder) this.view.getTag();
        }
        // The entry is joined to the suffix, so "3" becomes "3公里以内" and a null entry becomes
        // "null公里以内".
        holder.textView.setText(textList.get(position)+"公里以内");

        return this.view;
    }
}
