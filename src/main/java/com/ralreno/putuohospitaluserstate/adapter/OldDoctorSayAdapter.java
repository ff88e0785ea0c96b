/*
 * Lists articles with a title, a summary and an image, each drawn from the same index of parallel
 * lists, and opens WebActivity for the tapped row. Titles set the row count; contents, images and
 * urls must each be at least as long, with urls read only when a row is tapped. Views are found
 * once per inflated row and reused through the holder tag.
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
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 老中医说adapter
 */
public class OldDoctorSayAdapter extends BaseAdapter {
    private Context context;
    private List<String> images, titles, contents, urls;

    /**
     * @param context  上下文对象
     * @param titles   标题列表
     * @param contents 内容列表
     * @param images   图片地址列表
     * @param urls     地址列表
     */
    public OldDoctorSayAdapter(Context context, List<String> titles, List<String> contents, List<String> images, List<String> urls) {
        this.context = context;
        this.titles = titles;
        this.contents = contents;
        this.images = images;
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
        OldDoctorSayViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.old_doctor_say_item_adapter, null);
            holder = new OldDoctorSayViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.contentView = convertView.findViewById(R.id.content);
            holder.imageView = convertView.findViewById(R.id.image);
            holder.layout = convertView.findViewById(R.id.ll_old_doctor_say_item);
            convertView.setTag(holder);
        } else {
            holder = (OldDoctorSayViewHolder) convertView.getTag();
        }
        holder.titleView.setText(titles.get(position));
        holder.contentView.setText(contents.get(position));
        // FIT_XY stretches the image to fill the view regardless of its aspect ratio; it is
        // applied on every bind before loading.
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadImage(context, images.get(position), holder.imageView);
        // The whole row layout takes the tap, and a fresh listener on each bind keeps the captured
        // position in step with a recycled row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras carry the "old_doctor_say" web tag, the row's URL under "webUil", and a
                // fixed title rather than the row's own title.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web", "old_doctor_say");
                intent.putExtra("webUil", urls.get(position));
                intent.putExtra("title", "老中医说详情界面");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class OldDoctorSayViewHolder {
        TextView titleView, contentView;
        ImageView imageView;
        LinearLayout layout;
    }
}
