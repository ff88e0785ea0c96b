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
 * MainTipGridAdapter 主页提示 GridView Adapter
 */
public class MainTipGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> imageUrlList;  // 图片URL集合
    private List<String> titleList, textList;

    /**
     * Both lists are stored by reference and read together by position. With titles ["A","B"] and
     * a single URL, binding position 1 throws IndexOutOfBoundsException, so imageUrlList must be
     * at least as long as titleList.
     */
    public MainTipGridAdapter(Context context, List<String> titleList, List<String> imageUrlList) {
        this.context = context;
        this.titleList = titleList;
        this.textList = textList;
        this.imageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public Object getItem(int position) {
        // The position is returned as an Integer, not as the title string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 标签内部类
     */
    private class MainTipGridHolder {
        ImageView imageView;
        TextView titleText, textView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MainTipGridHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nuser_main_tip_grideview_item_adapter, null);
            holder = new MainTipGridHolder();

            holder.imageView = view.findViewById(R.id.item_imag);
            holder.titleText = view.findViewById(R.id.item_title);
            holder.textView = view.findViewById(R.id.item_text);

            view.setTag(holder);
        } else {
            holder = (MainTipGridHolder) view.getTag();
        }

        ImageLoader.loadImage(context, imageUrlList.get(position), holder.imageView);

        holder.titleText.setText(titleList.get(position));

        return view;
    }
}
