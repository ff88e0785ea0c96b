/*
 * Lists care items, each row showing a title and a price taken from the same index of two parallel
 * lists. The title list sets the row count, so the price list must be at least as long. A row
 * layout is inflated only when no view is recycled, and its views are found once in the holder
 * constructor and reused through the view tag.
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
 * 护理项自定义适配器
 */

public class CareTypeAdapter2 extends BaseAdapter {
    private Context context;
    private List<String> titles, prices;

    public CareTypeAdapter2(Context context, List<String> titles, List<String> prices) {
        this.context = context;
        this.titles = titles;
        this.prices = prices;
    }

    @Override
    public int getCount() {
        return titles.size();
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
        CareTypeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.care_type_adapter_item, null);
            holder = new CareTypeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CareTypeViewHolder) convertView.getTag();
        }
        holder.typeView.setText(titles.get(position));
        holder.priceView.setText(prices.get(position));
        return convertView;
    }

    /**
     * Looks up the type and price views once, so each rebind only sets text.
     */
    private class CareTypeViewHolder {
        TextView typeView, priceView;

        CareTypeViewHolder(View view) {
            typeView = view.findViewById(R.id.text_care_type);
            priceView = view.findViewById(R.id.text_care_price);
        }
    }
}
