/*
 * Fills a grid of image-and-title tiles from two parallel string lists. getCount takes its size
 * from the title list, and getView uses the same position to load the image URL through
 * ImageLoader and to set the title. Each newly inflated tile keeps its child views in a
 * CareGridHolder stored as the view tag, so a recycled tile skips the findViewById lookups.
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
 * CareGridAdapter 关怀服务 GridView Adapter
 */
public class CareGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> extraList;     // 备用集合
    private List<String> imageUrlList;  // 图片路径集合
    private List<String> titleList;     // 标题集合

    /**
     * The lists are kept by reference, so the caller's later changes show up after the grid
     * refreshes. imageUrlList needs at least as many entries as titleList, or getView throws
     * IndexOutOfBoundsException at the extra positions.
     */
    public CareGridAdapter(Context context, List<String> titleList, List<String> imageUrlList) {
        this.context = context;
        this.titleList = titleList;
        this.extraList = extraList;
        this.imageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the title at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 标签内部类
     */
    private class CareGridHolder {
        ImageView imageView;
        TextView titleText, textView;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CareGridHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nuser_maney_care_grideview_item_adapter, null);
            holder = new CareGridHolder();

            holder.imageView = view.findViewById(R.id.item_imag);
            holder.titleText = view.findViewById(R.id.item_title);
            holder.textView = view.findViewById(R.id.item_text);

            view.setTag(holder);
        } else {
            // A recycled tile already has its holder in the tag from the inflate branch above.
            holder = (CareGridHolder) view.getTag();
        }

        ImageLoader.loadImage(context, imageUrlList.get(position), holder.imageView);

        holder.titleText.setText(titleList.get(position));

        return view;
    }
}
