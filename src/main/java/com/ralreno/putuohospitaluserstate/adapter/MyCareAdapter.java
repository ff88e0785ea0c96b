/*
 * Lists the user's care orders, each row built from the same index of seven parallel lists. A
 * status code is turned into a label, a date is cut from the time text, three address parts are
 * joined into one line, and the care type name is shown. Tapping the history area opens
 * CareHistoryActivity with the row's care id. The intent, part and parts fields are shared scratch
 * space, overwritten on every bind or tap.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.my.CareHistoryActivity;

import java.util.List;

/**
 * 我的看护
 */

public class MyCareAdapter extends BaseAdapter {
    private Context context;
    private List<String> statuses, times, addressDetails, addressRegions, addressStreets;
    private List<String> careIds, careTypeNames;
    /**
     * Rebuilt on every tap, so it holds only the latest history intent.
     */
    private Intent intent;
    private String part;
    /**
     * Result of splitting the most recently bound time; only its first element is shown.
     */
    private String[] parts;

    public MyCareAdapter(Context context, List<String> statuses, List<String> times, List<String> addressDetails, List<String> addressRegions, List<String> addressStreets, List<String> careIds,
                         List<String> careTypeNames) {
        this.context = context;
        this.statuses = statuses;
        this.times = times;
        this.addressDetails = addressDetails;
        this.addressRegions = addressRegions;
        this.addressStreets = addressStreets;
        this.careIds = careIds;
        this.careTypeNames = careTypeNames;
    }

    /**
     * @return 返回条目的数量
     */
    @Override
    public int getCount() {
        // statuses sets the row count; times, addressDetails, addressRegions, addressStreets,
        // careIds and careTypeNames must each be at least as long.
        return statuses.size();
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
        MyCareViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_care_adapter_item, null);
            holder = new MyCareViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyCareViewHolder) convertView.getTag();
        }
        // Codes map as follows: "0", "7" and any unknown code show closed, "1" through "5" show
        // unfinished, "6" finished and "8" cancelled; for example "3" shows 未完成. A null status
        // throws NullPointerException at the first check.
        if (statuses.get(position).equals("0")) {
            holder.typeView.setText("已关闭");
        } else if (statuses.get(position).equals("1")) {
            holder.typeView.setText("未完成");
        } else if (statuses.get(position).equals("2")) {
            holder.typeView.setText("未完成");
        } else if (statuses.get(position).equals("3")) {
            holder.typeView.setText("未完成");
        } else if (statuses.get(position).equals("4")) {
            holder.typeView.setText("未完成");
        } else if (statuses.get(position).equals("5")) {
            holder.typeView.setText("未完成");
        } else if (statuses.get(position).equals("6")) {
            holder.typeView.setText("已完成");
        } else if (statuses.get(position).equals("7")) {
            holder.typeView.setText("已关闭");
        } else if (statuses.get(position).equals("8")) {
            holder.typeView.setText("已取消");
        } else {
            holder.typeView.setText("已关闭");
        }

        // Keeps the text before the first space, so "2018-05-02 10:30" shows "2018-05-02". A null
        // or empty time shows nothing.
        if (times.get(position) != null && !times.get(position).equals("")) {
            parts = times.get(position).split(" ");
            part = parts[0];
            holder.timeView.setText(part);
        } else {
            holder.timeView.setText("");
        }
        // The three parts are joined with no separator, in the order region, street, detail; a
        // null part shows as the text "null".
        holder.liveView.setText(addressRegions.get(position) + addressStreets.get(position) + addressDetails.get(position));
        // A listener is set on each bind, so a recycled row opens the care id of the row it now
        // shows.
        holder.historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, CareHistoryActivity.class);
                // The care id is passed under the key "careId".
                intent.putExtra("careId", careIds.get(position));
                context.startActivity(intent);
            }
        });
        holder.typeNameView.setText(careTypeNames.get(position));
        return convertView;
    }

    private class MyCareViewHolder {
        TextView typeView, timeView, liveView, typeNameView;
        LinearLayout historyLayout;

        MyCareViewHolder(View view) {
            typeView = view.findViewById(R.id.text_type);
            timeView = view.findViewById(R.id.text_time);
            liveView = view.findViewById(R.id.text_live);
            typeNameView = view.findViewById(R.id.tv_care_type_name);
            historyLayout = view.findViewById(R.id.ll_see_care_history);
        }
    }
}
