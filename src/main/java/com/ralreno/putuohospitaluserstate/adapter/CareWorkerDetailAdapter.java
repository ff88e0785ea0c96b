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
 * 陪护详情市类型adapter
 */

public class CareWorkerDetailAdapter extends BaseAdapter {
    private Context context;
    private List<String> counts, titles;

    /**
     * Callers pass the lists in constructor order: titles fill the title view and counts the count
     * view; the counts list decides the row count.
     */
    public CareWorkerDetailAdapter(Context context, List<String> titles, List<String> counts) {
        this.context = context;
        this.counts = counts;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // Row count comes from the counts list, so the titles list must be at least as long.
        return counts.size();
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
        CareWorkerDetailViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.care_worker_detail_grideview_item_adapter, null);
            holder = new CareWorkerDetailViewHolder();
            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            holder.countView = convertView.findViewById(R.id.tv_type);
            holder.titleView = convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            holder = (CareWorkerDetailViewHolder) convertView.getTag();
        }
        holder.countView.setText(counts.get(position));
        holder.titleView.setText(titles.get(position));
        return convertView;
    }

    private class CareWorkerDetailViewHolder {
        TextView countView, titleView;
    }
}
