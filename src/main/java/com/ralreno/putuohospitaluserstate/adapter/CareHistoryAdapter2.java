/*
 * Adapter for a list of day strings, one row per entry, each shown in the row's tv_care_day text.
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
 * 护理记录日期列表Adapter：每行一天（yyyy-MM-dd）
 */
public class CareHistoryAdapter2 extends BaseAdapter {

    private Context context;
    private List<String> days;

    public CareHistoryAdapter2(Context context, List<String> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        // The row count follows the list passed in, so changes to that list appear after
        // notifyDataSetChanged.
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is replaced. The row is inflated
        // without a parent, so the list does not apply its root layout parameters.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.care_history_adapter_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_care_day)).setText(days.get(position));
        return convertView;
    }
}
