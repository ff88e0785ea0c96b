/*
 * Shows messages as rows of creation time and content, taken by position from parallel lists. The
 * row count comes from timeList. Each row's holder is cached in its view tag. When a row's flag is
 * "1", a tap opens OderDetailMapActivity with that message's id. Rows with any other flag ignore
 * taps.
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
import com.ralreno.putuohospitaluserstate.activity.my.OderDetailMapActivity;

import java.util.List;

/**
 * 消息 Adapter
 */

public class NewsAdapter extends BaseAdapter {
    private Context context;            // 上下文
    private List<String> contentList;   // 内容集合
    private List<String> timeList;      // 时间集合
    private List<String> flagList;      // flag 标签集合
    private List<String> idList;        // id 集合

    /**
     * The lists are stored by reference. contentList, flagList and idList must each be at least as
     * long as timeList, because getView reads all of them by the same position.
     */
    public NewsAdapter(Context context, List<String> timeList, List<String> contentList, List<String> flagList, List<String> idList) {
        this.context = context;
        this.contentList = contentList;
        this.timeList = timeList;
        this.flagList = flagList;
        this.idList = idList;
    }

    @Override
    public int getCount() {
        return timeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the message text.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class NewsHolder {

        TextView createTimeText, contentText;

        LinearLayout itemLayout; // Item的点击事件

        NewsHolder(View view) {
            createTimeText = view.findViewById(R.id.tv_creatTime);
            contentText = view.findViewById(R.id.tv_contant);
            itemLayout = view.findViewById(R.id.ll_Item);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        NewsHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.my_news_adapter_item, null);
            holder = new NewsHolder(view);
            view.setTag(holder);
        } else {
            holder = (NewsHolder) view.getTag();
        }

        holder.createTimeText.setText(timeList.get(position));
        holder.contentText.setText(contentList.get(position));

        // The tap listener is replaced on every bind, so a recycled row uses its current position.
        // A null flag entry throws NullPointerException on tap because equals is called on it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flagList.get(position).equals("1")) {
                    Intent intent = new Intent(context, OderDetailMapActivity.class);
                    // The id is passed under the key "id"; changing the key here means changing it
                    // where the detail screen reads it.
                    intent.putExtra("id", idList.get(position));
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }
}
