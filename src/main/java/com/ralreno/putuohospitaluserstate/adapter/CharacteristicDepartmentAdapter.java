/*
 * Lists department features by title; tapping a title opens WebActivity for that row. Titles drive
 * the row count while URLs are read only on click, so a shorter URL list still shows every row.
 * The click extras are a "web" tag naming this screen, the row's title, and its URL under the
 * "webUil" key.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;

import java.util.List;

/**
 * 科室特色adapter
 */

public class CharacteristicDepartmentAdapter extends BaseAdapter {
    private Context context;
    private List<String> titles;
    private List<String> urls;

    public CharacteristicDepartmentAdapter(Context context, List<String> titles, List<String> urls) {
        this.context = context;
        this.titles = titles;
        this.urls = urls;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CharacteristicDepartmentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.charactristic_depart_item_adapter, null);
            holder = new CharacteristicDepartmentViewHolder();
            holder.titleView = convertView.findViewById(R.id.title_item);
            convertView.setTag(holder);
        } else {
            holder = (CharacteristicDepartmentViewHolder) convertView.getTag();
        }
        holder.titleView.setText(titles.get(position));
        // A new listener replaces the old one on each bind, so a recycled view opens the row it
        // now shows; the captured position is why the parameter is declared final.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web", "charactristic_department");
                intent.putExtra("title", titles.get(position));
                // When urls has no entry at this index, the exception is printed and the activity
                // still starts, only without the webUil extra.
                try {
                    intent.putExtra("webUil", urls.get(position));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class CharacteristicDepartmentViewHolder {
        TextView titleView;
    }
}
