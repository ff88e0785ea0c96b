/*
 * Fills the nursing grid, where each tile shows an image, a title and a subtitle taken from three
 * parallel lists at the same position. The tile count comes from imageList, and the image is
 * loaded through ImageLoader. Each tile's child views are cached in a NursingGridHolder kept in
 * the view tag.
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
 * NursingGridAdapter  护理 GridView Adapter
 */

public class NursingGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> titleList, subtitleList, imageList;

    /**
     * The lists are stored by reference. titleList and subtitleList must each be at least as long
     * as imageList, which sets the count, or getView throws IndexOutOfBoundsException.
     */
    public NursingGridAdapter(Context context, List<String> titleList, List<String> subtitleList, List<String> imageList) {
        this.context = context;
        this.titleList = titleList;
        this.subtitleList = subtitleList;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 标签内部类
     */
    private class NursingGridHolder {
        ImageView imageView;
        TextView titleText, numText;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        NursingGridHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nuring_grideview_item_adapter, null);
            holder = new NursingGridHolder();

            holder.imageView = view.findViewById(R.id.item_imag);
            holder.titleText = view.findViewById(R.id.item_title_degree);
            // numText is the view that shows the subtitle string.
            holder.numText = view.findViewById(R.id.item_num_text);

            view.setTag(holder);
        } else {
            holder = (NursingGridHolder) view.getTag();
        }

        ImageLoader.loadImage(context, imageList.get(position), holder.imageView);
        holder.titleText.setText(titleList.get(position));
        // The subtitle is shown as given, with no formatting.
        holder.numText.setText(subtitleList.get(position));
        return view;
    }
}
