/*
 * Lists paste (膏方) appointment records from a dozen parallel string lists read at the same
 * position. getView fills the row's text fields and turns the state code into a label. A tap opens
 * WebActivity on that record's detail URL. Each row's views are built once in PasteHolder and
 * recycled through the view tag.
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
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;

import java.util.List;

/**
 * PasteAdapter 膏方列表 Adapter
 */

public class PasteAdapter extends BaseAdapter {
    private Context context;                    // 上下文

    /**
     * Package-private, unlike the other lists. Its URL at a given position is opened when that row
     * is tapped.
     */
    List<String> webUrlList;                    // 条目内部 web 展示路径集合

    // Data Fields
    private List<String> titleTimeList;         // 头部时间集合
    private List<String> doctorNameList;        // 医生名称集合
    private List<String> doctorTitleList;       // 医生职称集合
    private List<String> departmentList;        // 科室集合
    private List<String> placeList;             // 区域集合
    private List<String> hospitalList;          // 院区集合
    private List<String> patientNameList;       // 患者姓名
    private List<String> dayTimeList;           // 预约日期集合
    private List<String> hourTimeList;          // 预约时间集合
    private List<String> stateList;             // 挂号状态
    private List<String> signUpDayList;         // 挂号日期集合

    /**
     * Every list is stored by reference. titleTimeList sets the row count, so every other list
     * must be at least that long, or getView throws IndexOutOfBoundsException.
     */
    public PasteAdapter(Context context, List<String> webUrlList, List<String> titleTimeList, List<String> doctorNameList, List<String> doctorTitleList,
                        List<String> departmentList, List<String> placeList, List<String> hospitalList, List<String> patientNameList, List<String> dayTimeList,
                        List<String> hourTimeList, List<String> stateList, List<String> signUpDayList) {
        this.context = context;
        this.webUrlList = webUrlList;
        this.titleTimeList = titleTimeList;
        this.doctorNameList = doctorNameList;
        this.doctorTitleList = doctorTitleList;
        this.departmentList = departmentList;
        this.placeList = placeList;
        this.hospitalList = hospitalList;
        this.patientNameList = patientNameList;
        this.dayTimeList = dayTimeList;
        this.hourTimeList = hourTimeList;
        this.stateList = stateList;
        this.signUpDayList = signUpDayList;
    }

    @Override
    public int getCount() {
        // The count comes from titleTimeList alone.
        return titleTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PasteHolder {

        // 成员变量
        TextView titleTimeText, doctorNameText, doctorTitleText, departmentText, placeText, hospitalText, patientNameText,
                dayTimeText, hourTimeText, stateText, signUpDayText, signUpHourText;
        LinearLayout itemLayout;

        /**
         * Looks up every child view once, when the row is first inflated.
         */
        PasteHolder(View view) {
            titleTimeText = view.findViewById(R.id.title_time);
            doctorNameText = view.findViewById(R.id.doctor_name);
            doctorTitleText = view.findViewById(R.id.doctor_title);
            departmentText = view.findViewById(R.id.department_paste);
            placeText = view.findViewById(R.id.place);
            hospitalText = view.findViewById(R.id.hospital);
            patientNameText = view.findViewById(R.id.patient_name);
            dayTimeText = view.findViewById(R.id.day_time_department);
            hourTimeText = view.findViewById(R.id.hour_time_department);
            stateText = view.findViewById(R.id.state_paste);
            signUpDayText = view.findViewById(R.id.sign_up_time_day);
            signUpHourText = view.findViewById(R.id.hour_time_sign_up);
            itemLayout = view.findViewById(R.id.ll_my_paste_item);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PasteHolder holder;
        if (view == null) {
            // A new row builds its holder and stores it in the tag. A recycled row takes the
            // stored holder back, so the findViewById calls run once per row view.
            view = LayoutInflater.from(context).inflate(R.layout.my_paste_adapter_item,null);
            holder = new PasteHolder(view);
            view.setTag(holder);
        } else {
            holder = (PasteHolder) view.getTag();
        }

        holder.titleTimeText.setText(titleTimeList.get(position));
        holder.doctorNameText.setText(doctorNameList.get(position));
        holder.doctorTitleText.setText(doctorTitleList.get(position));
        holder.departmentText.setText(departmentList.get(position));
        holder.placeText.setText(placeList.get(position));
        holder.hospitalText.setText(hospitalList.get(position));
        holder.patientNameText.setText(patientNameList.get(position));
        holder.dayTimeText.setText(dayTimeList.get(position));
        holder.hourTimeText.setText(hourTimeList.get(position));

        // "1" shows booked-but-unpaid and "2" shows registered-and-paid. Any other non-null value,
        // such as "0" or "3", shows expired. A null entry throws NullPointerException here.
        if (stateList.get(position).equals("1")) {
            holder.stateText.setText("已预约  未付款");
        } else if (stateList.get(position).equals("2")) {
            holder.stateText.setText("已挂号  已付款");
        } else {
            holder.stateText.setText("已过期");
        }

        holder.signUpDayText.setText(signUpDayList.get(position));

        // The listener is set on every bind so that a recycled row opens the URL for its current
        // position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // The keys "web", "title" and "webUil" are plain strings, so renaming one here
                // needs the same change where WebActivity reads it.
                intent.putExtra("web", "paste_detial");
                intent.putExtra("title", "膏方详情");
                intent.putExtra("webUil", webUrlList.get(position));
                context.startActivity(intent);
            }
        });

        return view;
    }
}
