/*
 * Shows care companies as rows of a round image and a name, each row taken from the same index of
 * two parallel lists. getView inflates a row layout only when no view is recycled, and keeps its
 * child views in a holder stored as the view's tag, so later binds skip the lookups. Each bind
 * sets the selected state, hands the image URL to ImageLoader and sets the name.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.widget.ZQImageViewRoundOval;

import java.util.ArrayList;
import java.util.List;

/**
 * 陪护公司Adapter
 */

public class CareCompAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> imageUrls = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    /**
     * Position whose row is drawn selected; -1 matches no row because positions start at 0.
     */
    private int selectedPosition = -1;

    /**
     * @param context   上下文对象
     * @param imageUrls 图片地址列表
     */
    public CareCompAdapter(Context context, List<String> names, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.names = names;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Row count comes from imageUrls, so names must hold at least as many entries or getView
        // throws IndexOutOfBoundsException.
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than row data; callers look data up in their own lists
        // by that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CareCompViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CareCompViewHolder();
            convertView = inflater.inflate(R.layout.care_comp_horizontal_adapter_item, null);
            viewHolder.imageView = convertView.findViewById(R.id.Image_care_comp);
            viewHolder.nameView = convertView.findViewById(R.id.text_nice_girl_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CareCompViewHolder) convertView.getTag();
        }
        // Both branches set the state because a recycled view may still carry the previous row's
        // selection.
        if (position == selectedPosition) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        ImageLoader.loadImage(context, imageUrls.get(position), viewHolder.imageView);
        viewHolder.nameView.setText(names.get(position));
        return convertView;
    }

    private static class CareCompViewHolder {
        private ZQImageViewRoundOval imageView;
        private TextView nameView;

    }
}
