/*
 * Shows past appointments, each row built from the same index of several parallel lists: an image,
 * the date, the hour, the type and its description, and the doctor's name. The images list sets
 * the row count, so dates, types, typeContents, hours and doctorNames must each be at least as
 * long. Views are looked up once per inflated row and kept in a holder on the view's tag.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 历史预约adapter
 */

public class HistoryAppointmentAdapter extends BaseAdapter {
    private Context context;
    private List<String> images;
    private List<String> types, typeContents, doctorTitles, hours, doctorNames, dates;
    /**
     * Overwritten on each getView call with the position just bound.
     */
    private int position;

    /**
     * Lists are taken in the order images, types, doctorNames, doctorTitles, dates, hours,
     * typeContents, which differs from the field declarations, so callers must pass them in this
     * order.
     */
    public HistoryAppointmentAdapter(Context context, List<String> images, List<String> types, List<String> doctorNames, List<String> doctorTitles, List<String> dates, List<String> hours,
                                     List<String> typeContents) {
        this.context = context;
        this.images = images;
        this.types = types;
        this.doctorNames = doctorNames;
        this.doctorTitles = doctorTitles;
        this.dates = dates;
        this.hours = hours;
        this.typeContents = typeContents;
    }

    @Override
    public int getCount() {
        // Count follows images; extra entries in any longer list are not shown.
        return images.size();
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
        HistoryAppointmentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_appointment_adapter_item, null);
            holder = new HistoryAppointmentViewHolder();
            holder.imageView = convertView.findViewById(R.id.history_appointment_item_img);
            holder.timeView = convertView.findViewById(R.id.history_appointment_time);
            holder.typeView = convertView.findViewById(R.id.history_appointment_type);
            holder.typeContentView = convertView.findViewById(R.id.history_appointment_type_content);
            holder.itemLayout = convertView.findViewById(R.id.ll_history_appointment_item);
            holder.doctorNameView = convertView.findViewById(R.id.history_appointment_doctor_name);
            holder.hourView = convertView.findViewById(R.id.history_appointment_time_hour);
            convertView.setTag(holder);
        } else {
            holder = (HistoryAppointmentViewHolder) convertView.getTag();
        }
        // Every field is set on each bind because a recycled view still shows the previous row's
        // values.
        ImageLoader.loadImage(context, images.get(position), holder.imageView);
        // The time view shows dates; the doctorTitles list is stored but never displayed.
        holder.timeView.setText(dates.get(position));
        holder.typeView.setText(types.get(position));
        holder.typeContentView.setText(typeContents.get(position));
        holder.hourView.setText(hours.get(position));
        // On null the name is cleared, so a recycled row does not show another row's doctor name.
        if (doctorNames.get(position) != null) {
            holder.doctorNameView.setText(doctorNames.get(position));
        } else {
            holder.doctorNameView.setText("");
        }
        this.position = position;

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views, including the item layout that takes the click listener.
     */
    private class HistoryAppointmentViewHolder {
        ImageView imageView;
        TextView timeView, typeView, typeContentView, doctorNameView, hourView;
        LinearLayout itemLayout;
    }
}
