/*
 * Provides grid cells for choosing an age range, education level or native place, with a final
 * "不限" cell meaning no filter. Tapping a cell writes its value into the matching static
 * SearchFilter field, chosen by optionType, and that filter state stays shared beyond this
 * adapter. The tapped position becomes the highlighted one and the whole grid is refreshed.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.constants.SearchFilter;

import java.util.List;

//选择年龄、地址、学历的选项适配器
public class SelectOptionGridAdapter extends BaseAdapter {
    /**
     * Highlighted cell index; the constructor sets it to items.size(), so "不限" starts selected.
     */
    private  int selectedIndex=0;
    private Context context;
    private List<String>items;
    /**
     * Stored values lined up with items by index; only the education and address branches read
     * them.
     */
    private List<String>values;
    private String optionType;
    public SelectOptionGridAdapter(Context context, List<String> items, List<String>values,String optionType) {
        this.context=context;
        this.items=items;
        this.values=values;
        selectedIndex=items.size();
        this.optionType=optionType;
    }

    @Override
    public int getCount() {
        // One more cell than items for "不限"; an empty items list still leaves that single cell, at
        // position 0.
        return items.size()+1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final SelectOptionGridViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.choice_age_grideview_item_adapter,null);

            holder=new SelectOptionGridViewHolder();

            holder.labelView=convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        }else{
            holder=(SelectOptionGridViewHolder)convertView.getTag();
        }
        //默认显示已选中不限
        if(selectedIndex==position){
            if (position==items.size()){
                holder.labelView.setText("不限");
            }else{
                holder.labelView.setText(items.get(position));
            }
            // Colours must be set in both branches because a recycled cell may still carry the
            // highlight from another position.
            holder.labelView.setTextColor(context.getResources().getColor(R.color.text_have_color));
        }else {
            if (position==items.size()){
                holder.labelView.setText("不限");
            }else{
                holder.labelView.setText(items.get(position));
            }
            holder.labelView.setTextColor(context.getResources().getColor(R.color.text_main_color));
        }

        // Each bind attaches a fresh listener bound to the current position, which keeps recycled
        // cells writing the right value.
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (optionType){
                    case "age":
                        if(position==items.size()){
                            // Choosing "不限" resets ageRange to an empty string; other age cells
                            // store the label text itself.
                            SearchFilter.ageRange="";
                        }else {
                            //给静态变量赋值
                            SearchFilter.ageRange=items.get(position);
                        }
                        break;
                    case "education":
                        if(position==items.size()){
                            SearchFilter.education="";
                        }else {
                            //给静态变量赋值
                            SearchFilter.education=values.get(position);
                        }
                        break;
                    case "address":
                        if(position==items.size()){
                            SearchFilter.nativePlace="";
                        }else {
                            //给静态变量赋值
                            SearchFilter.nativePlace = values.get(position);
                        }
                        break;
                }
                selectedIndex=position;//记录被点击的位置
                // Rebinding all cells reapplies the colours against the new selectedIndex.
                SelectOptionGridAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class SelectOptionGridViewHolder{
        TextView labelView;
    }
}
