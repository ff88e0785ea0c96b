/*
 * Shows comment rows for a care worker, each built from a user name, a date and a content string
 * taken at the same index from three parallel lists. Rows are recycled through a holder kept in
 * the view tag, and the strings are shown as given.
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

public class CareWorkerTalkAdapter extends BaseAdapter {

    private Context context;
    private List<String> userNames;
    private List<String> dates;
    private List<String> contents;

    public CareWorkerTalkAdapter(Context context, List<String> userNames, List<String> dates, List<String> contents) {
        this.context=context;
        this.userNames=userNames;
        this.dates=dates;
        this.contents=contents;
    }

    @Override
    public int getCount() {
        // The row count comes from userNames, so dates and contents must hold at least as many
        // entries or getView will index past their end.
        return userNames.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        CareWorkerTalkViewHolder holder;

        // A new row is inflated only when no recycled view is offered, and its three TextViews are
        // cached in the holder.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.care_worker_talk_adapter_item,null);

            holder=new CareWorkerTalkViewHolder();
            holder.userNameView=convertView.findViewById(R.id.tv_user_name);
            holder.dateView=convertView.findViewById(R.id.tv_date);
            holder.contentView=convertView.findViewById(R.id.tv_content);


            convertView.setTag(holder);
        }else{
            holder=(CareWorkerTalkViewHolder)convertView.getTag();
        }
        // All three fields are set on each bind, so a recycled row never keeps text from the item
        // it showed before.
        holder.userNameView.setText(userNames.get(i));
        holder.dateView.setText(dates.get(i));
        holder.contentView.setText(contents.get(i));

        return convertView;
    }

    private class CareWorkerTalkViewHolder {
        TextView userNameView,dateView,contentView;
    }
}
