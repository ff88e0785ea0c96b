/*
 * Backs a list of care-type labels, with a fixed "全部" entry ahead of the supplied types. Row 0 is
 * that entry, and every later row shows the type one index earlier.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;

import java.util.List;

//护工类型标签列表适配器
public class CareTypeAdapter extends BaseAdapter {
    private Context context;
    private List<String> types;

    public CareTypeAdapter(Context context, List<String> types) {
        this.context=context;
        this.types=types;
    }

    @Override
    public int getCount() {
        // The extra row is the leading "全部" entry, so an empty types list still yields one row.
        return types.size()+1;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        CareTypeViewHolder holder;

        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.care_type_list_adapter_item,null);

            holder=new CareTypeViewHolder();
            //控件ID
            holder.typeText=convertView.findViewById(R.id.text_item_care_type);

            convertView.setTag(holder);
        }else{
            holder=(CareTypeViewHolder)convertView.getTag();
        }
        // Positions are shifted by one against types: position 3 shows types.get(2).
        if(i==0){
            holder.typeText.setText("全部");
        }else {
            holder.typeText.setText(types.get(i - 1));
        }

        return convertView;
    }

    private class CareTypeViewHolder{
        TextView typeText;
    }
}
