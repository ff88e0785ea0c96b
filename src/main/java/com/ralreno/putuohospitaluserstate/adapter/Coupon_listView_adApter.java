package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

import java.util.List;

/**
 * Coupon rows backed by four parallel lists. The count comes from couponIds, so discountPrices,
 * fullPrices and couponNames must each be at least that long.
 */
public class Coupon_listView_adApter extends BaseAdapter {
    private Context context;
    private List<String> couponIds;
    private List<String> discountPrices;
    private List<String> fullPrices;
    private List<String> couponNames;

    /**
     * This constructor leaves the lists null, so getCount throws if the adapter is attached before
     * the lists are set.
     */
    public Coupon_listView_adApter(Context context) {
        this.context = context;
    }

    public Coupon_listView_adApter(Context context, List<String> couponIds, List<String> discountPrices, List<String> fullPrices, List<String> couponNames) {
        this.context = context;
        this.couponIds = couponIds;
        this.discountPrices = discountPrices;
        this.fullPrices = fullPrices;
        this.couponNames = couponNames;
    }

    @Override
    public int getCount() {
        // Rows are counted from couponIds even though the ids are never displayed.
        return couponIds.size();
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
        CouponViewHolder holder = null;
        if (convertView == null) {
            // A null parent means the root's layout params from the item XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_adapter_item, null);
            holder = new CouponViewHolder();
            holder.priceView = convertView.findViewById(R.id.tv_coupon_price);
            holder.detailView = convertView.findViewById(R.id.tv_coupon_detail);
            holder.downDetailView = convertView.findViewById(R.id.tv_coupon_down_detail);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder that was stored on first inflation, which skips the
            // findViewById lookups.
            holder = (CouponViewHolder) convertView.getTag();
        }
        holder.priceView.setText(discountPrices.get(position));
        // The detail view shows the coupon's name and the down-detail view its full price.
        holder.detailView.setText(couponNames.get(position));
        holder.downDetailView.setText(fullPrices.get(position));
        return convertView;
    }

    private class CouponViewHolder {
        TextView priceView, detailView, downDetailView;
    }
}
