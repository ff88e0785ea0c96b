/*
 * Fills care-worker rows from eight parallel string lists that are all read at the same position.
 * Each row loads an avatar from a URL and shows the name, grade, sex, age, native place, service
 * count and good-rating percentage. Empty grade and rating strings get default text. Sex codes are
 * turned into labels. A click on a row's "more" area prints the position to standard output.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.widget.RoundImageView;

import java.util.List;

//护工信息列表适配器
public class CareWorkerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parallel lists: index i in each one describes the same worker, and imageUrls sets the row
     * count, so every other list must be at least that long.
     */
    private List<String>  imageUrls,names,grades,sexes,ages,places,services,goodRates;
    //接口监听类
    private OnMoreClickListener moreListener;
    /**
     * Scratch value shared across calls, recomputed for each row that has a non-empty rating.
     */
    private int goodPercent;//好评百分比

    public CareWorkerListAdapter(Context context, List<String> imageUrls, List<String> names, List<String> grades,List<String> sexes,
                                 List<String> ages,List<String> places,List<String> services,List<String> goodRates) {
        this.context=context;
        this.imageUrls=imageUrls;
        this.names=names;
        this.grades=grades;
        this.sexes=sexes;
        this.ages=ages;
        this.places=places;
        this.services=services;
        this.goodRates=goodRates;
    }

    //给外部提供监听接口
    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // A new row inflates the layout and caches every child view in the holder; a recycled row
        // takes the holder back from its tag, which avoids repeated findViewById lookups.
        final CareWorkerListViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.care_worker_list_adapter_item,null);

            holder=new CareWorkerListViewHolder();
            holder.moreImage=convertView.findViewById(R.id.image_more);
            holder.moreLayout=convertView.findViewById(R.id.ll_care_worker_more);
            holder.showLayout=convertView.findViewById(R.id.ll_put_show);
            holder.avatarImage=convertView.findViewById(R.id.Image_care_comp);
            holder.nameView=convertView.findViewById(R.id.new_item_text);
            holder.gradeView=convertView.findViewById(R.id.tv_type);
            holder.sexView=convertView.findViewById(R.id.tx_sex);
            holder.ageView=convertView.findViewById(R.id.text_crae_comp_tel);
            holder.placeView=convertView.findViewById(R.id.tx_palce);
            holder.serviceView=convertView.findViewById(R.id.tx_service);
            holder.goodView=convertView.findViewById(R.id.tx_good);

            convertView.setTag(holder);
        }else{
            holder=(CareWorkerListViewHolder)convertView.getTag();
        }
        // The avatar is fetched asynchronously by the shared ImageLoader into a RoundImageView.
        ImageLoader.loadImage(this.context,imageUrls.get(i),holder.avatarImage);
        holder.nameView.setText(names.get(i));
        // An empty grade string is shown as the default "初级".
        if(grades.get(i).equals("")){
            holder.gradeView.setText("初级");
        }else{
            holder.gradeView.setText(grades.get(i));
        }
        // Sex codes: "2" becomes 女 and "1" becomes 男, while an empty string clears the field; any
        // other string matches no branch and changes nothing.
        if(sexes.get(i).equals("")){
            holder.sexView.setText("");
        }else if(sexes.get(i).equals("2")){
            holder.sexView.setText("女");
        }else if(sexes.get(i).equals("1")){
            holder.sexView.setText("男");
        }
        holder.ageView.setText(ages.get(i));
        holder.placeView.setText(places.get(i));
        holder.serviceView.setText(services.get(i));
        if(!goodRates.get(i).equals("")){
            // The rating is stored as a fraction and shown as a whole percentage, with the cast
            // truncating: "0.956" gives 95.6, shown as "95".
            goodPercent=(int)(100*(Double.parseDouble(goodRates.get(i))));
            holder.goodView.setText(goodPercent+"");
        }else{
            // An empty rating string shows the literal "0.00" instead of a computed percentage.
            holder.goodView.setText("0.00");
        }

        // A new listener is attached on each bind, so a recycled row's listener captures the
        // current position i.
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("护工点击事件"+i);
            }
        });

        return convertView;
    }

    private class CareWorkerListViewHolder {
        ImageView moreImage;
        LinearLayout moreLayout,showLayout;
        RoundImageView avatarImage;
        TextView nameView,gradeView,sexView,ageView,placeView,serviceView,goodView;
    }

    public interface OnMoreClickListener {
        void onPrivateMsgClick();
    }
}
