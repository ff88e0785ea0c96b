/*
 * Serves rows for a list-style filter picker over age, education or native place, with the last
 * row as "不限". A tapped row sets SearchFilter.ageRange from its label, or SearchFilter.education
 * or SearchFilter.nativePlace from the parallel values list, and clears it when "不限" is tapped.
 * The tapped position is then stored as the selection and the rows are rebuilt so the highlight
 * follows.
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

public class SelectOptionListAdapter extends BaseAdapter {
    /**
     * Tracks the highlighted row; the constructor sets it to items.size(), the "不限" row, which is
     * the default selection.
     */
    private  int selectedIndex=0;
    private Context context;
    private List<String>items;
    /**
     * Filter values aligned with items by index, read only for education and address selections.
     */
    private List<String>values;
    private String optionType;
    public SelectOptionListAdapter(Context context, List<String> items,List<String>values,String optionType) {
        this.context=context;
        this.items=items;
        this.values=values;
        selectedIndex=items.size();
        this.optionType=optionType;
    }

    @Override
    public int getCount() {
        // items.size()+1 rows, the extra trailing one being "不限".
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
        final SelectOptionListViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.choice_age_grideview_item_adapter,null);

            holder=new SelectOptionListViewHolder();

            holder.labelView=convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        }else{
            holder=(SelectOptionListViewHolder)convertView.getTag();
        }
        //默认显示已选中不限
        if(selectedIndex==position){
            if (position==items.size()){
                holder.labelView.setText("不限");
            }else{
                holder.labelView.setText(items.get(position));
            }
            // Highlight colour for the selected row; the else branch restores the normal colour
            // for views reused from a highlighted row.
            holder.labelView.setTextColor(context.getResources().getColor(R.color.text_have_color));
        }else {
            if (position==items.size()){
                holder.labelView.setText("不限");
            }else{
                holder.labelView.setText(items.get(position));
            }
            holder.labelView.setTextColor(context.getResources().getColor(R.color.text_main_color));
        }

        // The captured position decides both the filter value written and the new selectedIndex.
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        // Tapping "不限" clears nativePlace to an empty string; any other address
                        // row stores values.get(position).
                        if(position==items.size()){
                            SearchFilter.nativePlace="";
                        }else {
                            //给静态变量赋值
                            SearchFilter.nativePlace = values.get(position);
                        }
                        break;
                }
                selectedIndex=position;//记录被点击的位置
                // Forces every row to rebind so only the newly selected one keeps the highlight
                // colour.
                SelectOptionListAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class SelectOptionListViewHolder{
        TextView labelView;
    }
}
