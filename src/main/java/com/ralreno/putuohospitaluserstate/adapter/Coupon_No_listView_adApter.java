/*
 * Wraps each row of the parent coupon adapter in a coupon_no_adapter_item layout. It then loads a
 * state image into that layout from IMAGE_BASE_UIL plus the row's relative path.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 不可用优惠券列表：行同可用优惠券，另在右侧叠加状态图（images为相对地址）
 */
public class Coupon_No_listView_adApter extends Coupon_listView_adApter {

    private Context context;
    private List<String> images;

    public Coupon_No_listView_adApter(Context context, List<String> ids, List<String> discountPrices, List<String> fullPrices,
                                      List<String> names, List<String> images) {
        super(context, ids, discountPrices, fullPrices, names);
        this.context = context;
        this.images = images;
    }

    /**
     * 外层为coupon_no_adapter_item，首个子项是父类的优惠券行
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On first use, the parent's row is inflated fresh and inserted as child 0. On reuse, the
        // parent rebinds that same child, which depends on child 0 always being the parent's row.
        ViewGroup row = (ViewGroup) convertView;
        if (row == null) {
            row = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.coupon_no_adapter_item, null);
            row.addView(super.getView(position, null, row), 0);
        } else {
            super.getView(position, row.getChildAt(0), row);
        }
        // The state image is loaded on every bind, so a recycled row shows the image for its new
        // position.
        ImageLoader.loadImage(context, ApplcationLike.IMAGE_BASE_UIL + images.get(position),
                (ImageView) row.findViewById(R.id.img_coupon_state));
        return row;
    }
}
