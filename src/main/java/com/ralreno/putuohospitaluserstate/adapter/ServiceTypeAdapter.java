/*
 * Shows one TextView per service-type string in textList, with the row count taken from that list.
 * Row views are inflated once, and their holder is reused through the view tag.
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
 * ServiceTypeAdapter 服务类型列表 Adapter
 */
public class ServiceTypeAdapter extends BaseAdapter {
    private Context context;
    private List<String> textList, timeList;

    /**
     * textList is stored by reference, so the caller's later changes appear after a refresh.
     */
    public ServiceTypeAdapter(Context context, List<String> textList) {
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
        // Returns the position, not the service-type string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 标签内部类
     */
    private class ServiceTypeHolder {
        TextView textView, timeText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ServiceTypeHolder holder;
        if (view == null) {
            // Uses the same row layout as ServiceTypeListAdapter.
            view = LayoutInflater.from(context).inflate(R.layout.nuers_service_type_list_adapter_item, null);
            holder = new ServiceTypeHolder();

            holder.textView = view.findViewById(R.id.new_item_text);
            holder.timeText = view.findViewById(R.id.new_item_time);

            view.setTag(holder);
        } else {
            holder = (ServiceTypeHolder) view.getTag();
        }
        // The text is shown unchanged, with no suffix added.
        holder.textView.setText(textList.get(position));

        return view;
    }
}
