package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * PickTime DatePickDialog 的替身：用代码搭的对话框（DatePicker，TYPE_YMDHM时加TimePicker），
 * 点确定把所选时间交给OnSureLisener
 */
public class DatePickDialog extends Dialog {
    private int yearLimt = 10;
    private String title;
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener changeLisener;
    private OnSureLisener sureLisener;
    private Date startDate = new Date();

    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView messageText;

    public DatePickDialog(Context context) {
        super(context);
    }

    /** 可选的年份：起始日期所在年的前后各yearLimt年 */
    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** 对话框上显示所选时间用的格式 */
    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener changeLisener) {
        this.changeLisener = changeLisener;
    }

    public void setOnSureLisener(OnSureLisener sureLisener) {
        this.sureLisener = sureLisener;
    }

    /** null：不改，仍为当前时间 */
    public void setStartDate(Date startDate) {
        if (startDate != null) {
            this.startDate = startDate;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(context);
        titleText.setText(title);
        root.addView(titleText);
        messageText = new TextView(context);
        root.addView(messageText);

        datePicker = new DatePicker(context);
        Calendar limit = Calendar.getInstance();
        limit.clear();
        limit.set(calendar.get(Calendar.YEAR) - yearLimt, Calendar.JANUARY, 1);
        datePicker.setMinDate(limit.getTimeInMillis());
        limit.set(calendar.get(Calendar.YEAR) + yearLimt, Calendar.DECEMBER, 31);
        datePicker.setMaxDate(limit.getTimeInMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        onSelectionChanged();
                    }
                });
        root.addView(datePicker);
        if (type == DateType.TYPE_YMDHM) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    onSelectionChanged();
                }
            });
            root.addView(timePicker);
        }

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancel);
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureLisener != null) {
                    sureLisener.onSure(getSelectedDate());
                }
            }
        });
        buttons.addView(sure);
        root.addView(buttons);
        setContentView(root);
        messageText.setText(new SimpleDateFormat(messageFormat).format(getSelectedDate()));
    }

    private void onSelectionChanged() {
        Date date = getSelectedDate();
        messageText.setText(new SimpleDateFormat(messageFormat).format(date));
        if (changeLisener != null) {
            changeLisener.onChanged(date);
        }
    }

    /** 所选时间：只选日期时取起始日期的时分 */
    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
