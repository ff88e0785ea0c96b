/*
 * Renders a choice list for age, education or native-place filtering and writes the tapped choice
 * into static SearchFilter fields. The optionType string picks the field. One extra trailing "不限"
 * (no limit) entry clears the field to an empty string. The selected position is highlighted, and
 * a tap on any label updates the filter, moves the highlight and redraws all rows.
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
public class SelectOptionAdapter extends BaseAdapter {
    /**
     * Position of the highlighted row; the constructor overwrites the 0 default with items.size(),
     * the trailing "不限" row.
     */
    private  int selectedIndex=0;
    private Context context;
    private List<String>items;
    /**
     * Values parallel to items, used for education and address, where the stored filter value
     * differs from the shown label.
     */
    private List<String>values;
    private String optionType;
    public SelectOptionAdapter(Context context, List<String> items,List<String>values,String optionType) {
        this.context=context;
        this.items=items;
        this.values=values;
        selectedIndex=items.size();
        this.optionType=optionType;
    }

    @Override
    public int getCount() {
        // Three items give four rows, with positions 0–2 for the items and position 3 for "不限".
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
        final SelectOptionViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.choice_age_grideview_item_adapter,null);

            holder=new SelectOptionViewHolder();

            holder.labelView=convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        }else{
            holder=(SelectOptionViewHolder)convertView.getTag();
        }
        //默认显示已选中不限
        if(selectedIndex==position){
            if (position==items.size()){
                holder.labelView.setText("不限");
            }else{
                holder.labelView.setText(items.get(position));
            }
            // The selected row uses text_have_color and every other row uses text_main_color, so
            // both branches must set a colour for recycled rows to refresh.
            holder.labelView.setTextColor(context.getResources().getColor(R.color.text_have_color));
        }else {
            if (position==items.size()){
                holder.labelView.setText("不限");
            }else{
                holder.labelView.setText(items.get(position));
            }
            holder.labelView.setTextColor(context.getResources().getColor(R.color.text_main_color));
        }

        // The listener captures this row's position; age stores the label from items, while
        // education and address store the matching entry from values.
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An optionType other than age, education or address matches no case, so no filter
                // field changes, but the highlight still moves below.
                switch (optionType){
                    case "age":
                        if(position==items.size()){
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
                // Redraws every visible row so the old selection loses its highlight colour and
                // the new one gains it.
                SelectOptionAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class SelectOptionViewHolder{
        TextView labelView;
    }
}
