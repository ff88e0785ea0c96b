/*
 * Lists service-type strings, one row each, with the count taken from textList. The row holding
 * the text is built once and recycled through the view tag. Each call also stores the row being
 * returned in the view field, which is then handed back.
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
 * ServiceTypeListAdapter 服务类型列表 Adapter
 */
public class ServiceTypeListAdapter extends BaseAdapter {
    private Context context;            // 上下文
    private List<String> textList;      // 标题集合
    private List<String> timeList;      // 日期集合

    // 当前条目视图
    private View view;

    /**
     * textList is kept by reference and is the only data the rows read.
     */
    public ServiceTypeListAdapter(Context context, List<String> textList) {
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
        // The position is returned as an Integer rather than the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 标签内部类
     */
    private class ServiceTypeListHolder {
        TextView textView, timeText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ServiceTypeListHolder holder;
        if (view== null) {
            // A new row is assigned to the field; the field holds only the row from the latest
            // getView call.
            this.view= LayoutInflater.from(context).inflate(R.layout.nuers_service_type_list_adapter_item, null);
            holder = new ServiceTypeListHolder();

            holder.textView = this.view.findViewById(R.id.new_item_text);
            holder.timeText = this.view.findViewById(R.id.new_item_time);

            // 将 View 存入 Tag
            this.view.setTag(holder);
        } else {
            // A recycled row is copied into the field so that the return below hands back the row
            // the list passed in.
            this.view = view;
            holder = (ServiceTypeListHolder) this.view.getTag();
        }
        // The entry is shown unchanged; a null entry leaves the row empty.
        holder.textView.setText(textList.get(position));

        return this.view;
    }
}
