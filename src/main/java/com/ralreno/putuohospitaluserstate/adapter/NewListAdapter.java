/*
 * Shows messages as rows of a title and a time taken from the same index of two lists. The times
 * list sets the row count, so titles must be at least as long.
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
 * 消息 listViewAdapter
 **/

public class NewListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the view most recently returned by getView, either freshly inflated or the recycled
     * one.
     */
    private View rootView;
    private List<String> titles;
    private List<String> times;

    public NewListAdapter(Context context, List<String> titles, List<String> times) {
        this.context = context;
        this.titles = titles;
        this.times = times;
    }

    @Override
    public int getCount() {
        return times.size();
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
        NewListViewHolder holder;
        if (convertView == null) {
            // A new row is inflated and its holder attached only when nothing is recycled;
            // otherwise the recycled view and its tagged holder are reused.
            rootView = LayoutInflater.from(context).inflate(R.layout.new_list_adapter_item, null);
            holder = new NewListViewHolder();
            holder.textView = rootView.findViewById(R.id.new_item_text);
            holder.timeView = rootView.findViewById(R.id.new_item_time);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (NewListViewHolder) rootView.getTag();
        }
        holder.timeView.setText(times.get(position));
        holder.textView.setText(titles.get(position));
        return rootView;
    }

    private class NewListViewHolder {
        TextView textView;
        TextView timeView;
    }
}
