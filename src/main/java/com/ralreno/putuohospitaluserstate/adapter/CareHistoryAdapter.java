/*
 * Binds care-record rows for a list, pairing each entry of a time list with the entry at the same
 * index in a content list. getView converts the stored timestamp into an hour:minute:second label
 * and indents the content text. It reuses recycled row views through a holder stored as the view's
 * tag.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CareHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Both lists are read by the same position, so contents must be at least as long as times,
     * which alone sets the row count.
     */
    private List<String> times,contents;//护理记录的时间和内容
    /**
     * Scratch fields rewritten on every getView call rather than per-row state; hour, minute and
     * second keep whatever the last successful parse left in them.
     */
    private String currentTime;
    //用于显示护理记录时间(HH:mm:ss)
    private int hour,minute,second;

    public CareHistoryAdapter(Context context, List<String> times, List<String> contents) {
        this.context = context;
        this.times = times;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Parses times.get(i) with the pattern yyyy-MM-dd HH:mm:ss and shows only its clock part;
     * "2020-01-01 09:05:03" yields hour 9, minute 5, second 3 and is shown as "9:5:3", because the
     * ints are concatenated without zero padding.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final CareHistoryViewHolder holder;

        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.care_history_detail_adapter_item,null);

            holder=new CareHistoryViewHolder(convertView);

            convertView.setTag(holder);
        }else{
            holder=(CareHistoryViewHolder)convertView.getTag();
        }
        currentTime=times.get(i);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date time=sdf.parse(currentTime);
            hour=time.getHours();
            minute=time.getMinutes();
            second=time.getSeconds();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.timeView.setText(hour+":"+minute+":"+second);
        // The content is prefixed with two full-width spaces to give it a first-line indent.
        holder.contentView.setText("　　"+contents.get(i));
        return convertView;
    }

    private class CareHistoryViewHolder{
        TextView timeView,contentView;

        CareHistoryViewHolder(View view){
            timeView=view.findViewById(R.id.tv_time);
            contentView=view.findViewById(R.id.tv_contant);
        }
    }
}
