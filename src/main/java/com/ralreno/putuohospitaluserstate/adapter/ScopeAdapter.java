/*
 * Shows one service-category row per entry in catNames, each with a background image, an icon and
 * the name. The image lists hold relative paths that get IMAGE_BASE_UIL prepended. A holder caches
 * the child views so recycled rows skip findViewById.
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
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 服务范围分类Adapter：横版背景图上显示分类图标和名称（图片为相对地址）
 */
public class ScopeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parallel lists read by row position; catNames sets the count, so backgrounds and icons need
     * at least as many entries.
     */
    private List<String> backgrounds, icons, catNames, ids;

    public ScopeAdapter(Context context, List<String> backgrounds, List<String> icons, List<String> catNames, List<String> ids) {
        this.context = context;
        this.backgrounds = backgrounds;
        this.icons = icons;
        this.catNames = catNames;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return catNames.size();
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
        ScopeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scope_adapter_item, null);
            holder = new ScopeViewHolder();
            holder.backgroundView = convertView.findViewById(R.id.img_scope_background);
            holder.iconView = convertView.findViewById(R.id.img_scope_icon);
            holder.nameView = convertView.findViewById(R.id.tv_scope_name);
            convertView.setTag(holder);
        } else {
            holder = (ScopeViewHolder) convertView.getTag();
        }
        // Both images are loaded on every bind, so a recycled row shows the pictures of its new
        // position.
        ImageLoader.loadImage(context, ApplcationLike.IMAGE_BASE_UIL + backgrounds.get(position), holder.backgroundView);
        ImageLoader.loadImage(context, ApplcationLike.IMAGE_BASE_UIL + icons.get(position), holder.iconView);
        holder.nameView.setText(catNames.get(position));
        return convertView;
    }

    /**
     * Stored in the row's tag and created once per inflated row.
     */
    private static class ScopeViewHolder {
        ImageView backgroundView, iconView;
        TextView nameView;
    }
}
