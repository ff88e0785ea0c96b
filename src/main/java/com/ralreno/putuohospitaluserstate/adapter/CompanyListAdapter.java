/*
 * Binds five parallel lists into company rows, where index i of each list describes the same
 * company. names sets the row count, so the other lists need at least as many entries. A holder
 * caches the five child views when a row is first inflated, so recycled rows skip findViewById.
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
 * 附近陪护公司列表Adapter：图标、名称、电话、地址、距离（公里）
 */
public class CompanyListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parallel lists, read by position in getView.
     */
    private List<String> icons, names, mobiles, addresses, distances;

    /**
     * @param icons 图标的完整地址
     */
    public CompanyListAdapter(Context context, List<String> icons, List<String> names, List<String> mobiles,
                              List<String> addresses, List<String> distances) {
        this.context = context;
        this.icons = icons;
        this.names = names;
        this.mobiles = mobiles;
        this.addresses = addresses;
        this.distances = distances;
    }

    @Override
    public int getCount() {
        return names.size();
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
        CompanyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.company_list_adapter_item, null);
            holder = new CompanyViewHolder();
            holder.iconView = convertView.findViewById(R.id.img_company_icon);
            holder.nameView = convertView.findViewById(R.id.tv_company_name);
            holder.mobileView = convertView.findViewById(R.id.tv_company_mobile);
            holder.addressView = convertView.findViewById(R.id.tv_company_address);
            holder.distanceView = convertView.findViewById(R.id.tv_company_distance);
            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }
        // The icon is loaded on every bind, so a recycled row gets the icon for its new position.
        ImageLoader.loadImage(context, icons.get(position), holder.iconView);
        holder.nameView.setText(names.get(position));
        holder.mobileView.setText(mobiles.get(position));
        holder.addressView.setText(addresses.get(position));
        // Adds the unit suffix; for example, "1.2" is shown as "1.2km".
        holder.distanceView.setText(distances.get(position) + "km");
        return convertView;
    }

    /**
     * Stored in the row's tag and created once per inflated row.
     */
    private static class CompanyViewHolder {
        ImageView iconView;
        TextView nameView, mobileView, addressView, distanceView;
    }
}
