/*
 * Fills the top grid cells, each with an image, a title and a text drawn from the same index of
 * three parallel lists. The titles list sets the cell count, so texts and images must each hold at
 * least that many entries or getView throws IndexOutOfBoundsException. Views are found once when a
 * cell is inflated and reused through the holder on the view's tag.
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
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 顶部gridView的Adapter
 */
public class HomeTopGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> images;
    private List<String> titles, texts;

    /**
     * @param context 上下文对象
     * @param titles  标题list
     * @param texts   内容list
     * @param images  图片地址list
     */
    public HomeTopGridAdapter(Context context, List<String> titles, List<String> texts, List<String> images) {
        this.context = context;
        this.titles = titles;
        this.texts = texts;
        this.images = images;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeTopGridViewHolder holder;
        if (convertView == null) {
            holder = new HomeTopGridViewHolder();
            // Inflating with a null parent means the layout_ attributes on the item's root are not
            // applied from the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.home_top_grideview_item_adapter, null);
            holder.imageView = convertView.findViewById(R.id.item_imag);
            holder.titleView = convertView.findViewById(R.id.item_title);
            holder.textView = convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (HomeTopGridViewHolder) convertView.getTag();
        }
        ImageLoader.loadImage(context, images.get(position), holder.imageView);
        holder.titleView.setText(titles.get(position));
        holder.textView.setText(texts.get(position));
        return convertView;
    }

    private class HomeTopGridViewHolder {
        ImageView imageView;
        TextView titleView, textView;
    }
}
