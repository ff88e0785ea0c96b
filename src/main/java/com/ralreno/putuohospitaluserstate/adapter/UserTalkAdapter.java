/*
 * Builds review rows that show a title, user name, creation time and content, plus a rating of up
 * to five star images. All five values come from parallel lists at the same index. The rating
 * string chooses how many stars, counted from the left, are visible, while the others are made
 * invisible so the row keeps its width. Rows are recycled through a holder kept in the view's tag.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

import java.util.List;

public class UserTalkAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parallel lists: position i in each describes the same review, and titles sets the row count.
     */
    private List<String>  titles,stars,userNames,createTimes,contents;

    public UserTalkAdapter(Context context, List<String> titles, List<String> stars, List<String> userNames, List<String> createTimes,List<String> contents) {
        this.context = context;
        this.titles = titles;
        this.stars = stars;
        this.userNames = userNames;
        this.createTimes = createTimes;
        this.contents=contents;
    }

    @Override
    public int getCount() {
        // Only titles is measured, so the other four lists need at least titles.size() entries.
        return titles.size();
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final UserTalkViewHolder holder;
        if (convertView == null) {
            // On first inflation the holder caches the four text views and all five star images.
            convertView = LayoutInflater.from(context).inflate(R.layout.user_talk_adapter_item, null);

            holder = new UserTalkViewHolder();
            holder.titleView=convertView.findViewById(R.id.tv_title);
            holder.userNameView=convertView.findViewById(R.id.tv_user_name);
            holder.createTimeView=convertView.findViewById(R.id.tv_creatTime);
            holder.contentView=convertView.findViewById(R.id.tv_content);
            //评分星级
            holder.star1=convertView.findViewById(R.id.start_have_1);
            // The five star images are laid out in order, so showing the first n of them displays
            // a rating of n.
            holder.star2=convertView.findViewById(R.id.start_have_2);
            holder.star3=convertView.findViewById(R.id.start_have_3);
            holder.star4=convertView.findViewById(R.id.start_have_4);
            holder.star5=convertView.findViewById(R.id.start_have_5);

            convertView.setTag(holder);
        }else {
            holder=(UserTalkViewHolder)convertView.getTag();
        }

        // The rating string decides star visibility: "3" shows stars 1–3 and hides 4–5. Only the
        // exact strings "0" to "5" match, and any other string changes no star.
        switch (stars.get(i)){
            case "5":
                holder.star1.setVisibility(View.VISIBLE);
                holder.star2.setVisibility(View.VISIBLE);
                holder.star3.setVisibility(View.VISIBLE);
                holder.star4.setVisibility(View.VISIBLE);
                holder.star5.setVisibility(View.VISIBLE);
                break;
            case "4":
                holder.star1.setVisibility(View.VISIBLE);
                holder.star2.setVisibility(View.VISIBLE);
                holder.star3.setVisibility(View.VISIBLE);
                holder.star4.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden stars' space, so row layout does not
                // shift with the rating.
                holder.star5.setVisibility(View.INVISIBLE);
                break;
            case "3":
                holder.star1.setVisibility(View.VISIBLE);
                holder.star2.setVisibility(View.VISIBLE);
                holder.star3.setVisibility(View.VISIBLE);
                holder.star4.setVisibility(View.INVISIBLE);
                holder.star5.setVisibility(View.INVISIBLE);
                break;
            case "2":
                holder.star1.setVisibility(View.VISIBLE);
                holder.star2.setVisibility(View.VISIBLE);
                holder.star3.setVisibility(View.INVISIBLE);
                holder.star4.setVisibility(View.INVISIBLE);
                holder.star5.setVisibility(View.INVISIBLE);
                break;
            case "1":
                holder.star1.setVisibility(View.VISIBLE);
                holder.star2.setVisibility(View.INVISIBLE);
                holder.star3.setVisibility(View.INVISIBLE);
                holder.star4.setVisibility(View.INVISIBLE);
                holder.star5.setVisibility(View.INVISIBLE);
                break;
            // A rating of "0" hides all five stars.
            case "0":
                holder.star1.setVisibility(View.INVISIBLE);
                holder.star2.setVisibility(View.INVISIBLE);
                holder.star3.setVisibility(View.INVISIBLE);
                holder.star4.setVisibility(View.INVISIBLE);
                holder.star5.setVisibility(View.INVISIBLE);
                break;
        }


        // The text fields are set after the stars and are rebound on every call, so recycled rows
        // always show the current review.
        holder.titleView.setText(titles.get(i));
        holder.userNameView.setText(userNames.get(i));
        holder.createTimeView.setText(createTimes.get(i));
        holder.contentView.setText(contents.get(i));
        return convertView;
    }

    private class UserTalkViewHolder {
        TextView titleView,userNameView,createTimeView,contentView;
        ImageView star1,star2,star3,star4,star5;
    }
}
