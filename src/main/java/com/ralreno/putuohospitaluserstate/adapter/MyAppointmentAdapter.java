/*
 * Lists the user's appointments, each row built from the same index of seven parallel lists, with
 * images setting the row count. The state string picks both the status label and whether a
 * register button appears; that button opens PayRegisterActivity. Row views are found once in the
 * holder constructor and reused through the view tag. Every bind resets text and visibility, so a
 * recycled row shows only its own data.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.my.PayRegisterActivity;
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 我的预约adapter
 */

public class MyAppointmentAdapter extends BaseAdapter {
    private Context context;
    private List<String> images, dates, hours, types, states, contents, doctorNames;

    /**
     * Parameter order is images, dates, hours, states, types, contents, doctorNames, and each is
     * stored under the matching field.
     */
    public MyAppointmentAdapter(Context context, List<String> images, List<String> dates, List<String> hours, List<String> states, List<String> types, List<String> contents,
                                List<String> doctorNames) {
        this.context = context;
        this.dates = dates;
        this.hours = hours;
        this.images = images;
        this.types = types;
        this.contents = contents;
        this.states = states;
        this.doctorNames = doctorNames;
    }

    @Override
    public int getCount() {
        // Row count follows images; the other six lists must each be at least that long.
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
        MyAppointmentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_appointment_adapter_item, null);
            holder = new MyAppointmentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyAppointmentViewHolder) convertView.getTag();
        }
        ImageLoader.loadImage(context, images.get(position), holder.imageView);
        holder.dateView.setText(dates.get(position));
        holder.typeView.setText(types.get(position));
        holder.typeContentView.setText(contents.get(position));
        // Only the exact string "1" counts as a booked appointment that can still register;
        // anything else, such as "2", shows the registered label and hides the button. A null
        // state throws NullPointerException here.
        if (states.get(position).equals("1")) {
            holder.stateView.setText("预约成功");
            holder.registerView.setVisibility(View.VISIBLE);
        } else {
            holder.stateView.setText("已挂号");
            holder.registerView.setVisibility(View.GONE);
        }
        holder.hourView.setText(hours.get(position));
        // Null hides the name, so a recycled row does not keep the previous appointment's doctor.
        if (doctorNames.get(position) != null) {
            holder.doctorNameView.setText(doctorNames.get(position));
            holder.doctorNameView.setVisibility(View.VISIBLE);
        } else {
            holder.doctorNameView.setVisibility(View.GONE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The button starts PayRegisterActivity without extras, so the opened screen receives
        // nothing identifying this row.
        holder.registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayRegisterActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views; the constructor must run on a freshly inflated row, since it searches
     * that view tree by id.
     */
    private class MyAppointmentViewHolder {
        ImageView imageView;
        TextView dateView, stateView, typeView, registerView, typeContentView, hourView, doctorNameView;
        LinearLayout itemLayout;

        MyAppointmentViewHolder(View view) {
            imageView = view.findViewById(R.id.my_appointment_item_img);
            dateView = view.findViewById(R.id.my_appointment_time);
            hourView = view.findViewById(R.id.my_appointment_time_hour);
            typeView = view.findViewById(R.id.my_appointment_type);
            typeContentView = view.findViewById(R.id.my_appointment_type_content);
            stateView = view.findViewById(R.id.appointmnet_state);
            registerView = view.findViewById(R.id.my_appointment_register_now);
            itemLayout = view.findViewById(R.id.ll_my_appointment_item);
            doctorNameView = view.findViewById(R.id.my_appointment_doctor_name);
        }
    }
}
