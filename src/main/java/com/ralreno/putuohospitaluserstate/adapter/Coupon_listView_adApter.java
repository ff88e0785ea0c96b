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
 * Coupon rows backed by four parallel lists. The count comes from ages, so prices, details and
 * downDetails must each be at least that long.
 */
public class Coupon_listView_adApter extends BaseAdapter {
    private Context context;
    private List<String> ages;
    private List<String> prices;
    private List<String> details;
    private List<String> downDetails;

    /**
     * This constructor leaves the lists null, so getCount throws if the adapter is attached before
     * the lists are set.
     */
    public Coupon_listView_adApter(Context context) {
        this.context = context;
    }

    public Coupon_listView_adApter(Context context, List<String> ages, List<String> prices, List<String> details, List<String> downDetails) {
        this.context = context;
        this.ages = ages;
        this.prices = prices;
        this.details = details;
        this.downDetails = downDetails;
    }

    @Override
    public int getCount() {
        // Rows are counted from ages even though ages is never displayed.
        return ages.size();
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
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_coupon_price);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_coupon_detail);
            holder.downDetailView = (TextView) convertView.findViewById(R.id.tv_coupon_down_detail);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder that was stored on first inflation, which skips the
            // findViewById lookups.
            holder = (CouponViewHolder) convertView.getTag();
        }
        holder.priceView.setText(prices.get(position));
        // The detail view gets downDetails and the down-detail view gets details. Keep this
        // crossing in mind when changing either list.
        holder.detailView.setText(downDetails.get(position));
        holder.downDetailView.setText(details.get(position));
        return convertView;
    }

    private class CouponViewHolder {
        TextView priceView, detailView, downDetailView;
    }
}
