/*
 * Lists service-scope sections, each with a title row and a detail area holding people, daily-life
 * and care text from four parallel lists. Tapping the header toggles that row's detail area,
 * rotates an arrow 90 degrees and records the row's state in an int flag array. Every bind resets
 * the row to collapsed, hides its detail and clears the arrow animation, so a row rebound by
 * scrolling or a data refresh loses any expanded state.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.widget.MyGrideView;

import java.util.List;

public class ServiceScopeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Four parallel lists indexed by the same row position; peopleList sets the row count.
     */
    private List<String> titleList,peopleList,lifeList,careList;
    //记录每一项的展开状态（0 收起，1 展开）
    private  int[] expandedFlags;
    private boolean allExpanded =true;//每次点击时切换

    public ServiceScopeAdapter(Context context, List<String> peopleList, List<String> lifeList, List<String> careList, List<String> titleList) {
        this.context=context;
        this.peopleList=peopleList;
        this.lifeList=lifeList;
        this.careList=careList;
        this.titleList=titleList;  //标题
        // The second assignment replaces the first, so the flag array ends up with careList.size()
        // entries, all 0, meaning collapsed.
        expandedFlags = new int[peopleList.size()];
        expandedFlags = new int[careList.size()];
    }

    @Override
    public int getCount() {
        // Row count comes from peopleList alone, so titleList, lifeList and careList must have at
        // least as many entries.
        return peopleList.size();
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
        final ServiceScopeViewHolder holder;

        //先缓存，然后再读取缓存实现复用，提升性能
        if(convertView==null){
            // A new row is inflated only when no recycled view is offered, and the holder
            // constructor caches all child views.
            convertView= LayoutInflater.from(context).inflate(R.layout.service_scope_detail_adapter_item,null);

            holder=new ServiceScopeViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ServiceScopeViewHolder)convertView.getTag();
        }

        // All four texts are set on every bind so a recycled row shows this item's data.
        holder.titleView.setText(titleList.get(i));
        holder.peopleView.setText(peopleList.get(i));
        holder.lifeView.setText(lifeList.get(i));
        holder.serviceView.setText(careList.get(i));

        //始终设置为收起状态
        expandedFlags[i] = 0;
        // Goes with the flag reset above: the detail is hidden and the arrow animation is cleared,
        // so a reused view never shows another row's expanded detail or rotated arrow.
        holder.detailLayout.setVisibility(View.GONE);
        holder.arrowImage.clearAnimation(); // 清除动画


        // The click handler reads and writes expandedFlags[i] for the captured position i, so each
        // header toggles only its own row.
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {

                                                       // 切换展开状态
                                                       if (expandedFlags[i] == 0) {


                                                           //展开详细信息
                                                           holder.detailLayout.setVisibility(View.VISIBLE);
                                                           // Flag 1 marks the row expanded, so the next tap
                                                           // takes the collapse branch.
                                                           expandedFlags[i] = 1;
                                                           allExpanded = !allExpanded;

                                                           // 旋转动画（顺时针）
                                                           Animation clockwise = AnimationUtils.loadAnimation(context, R.anim.turn_90);
                                                           // setFillAfter keeps the arrow in its rotated end
                                                           // position after the animation finishes instead of
                                                           // snapping back.
                                                           clockwise.setFillAfter(true);
                                                           holder.arrowImage.startAnimation(clockwise);
                                                       } else {

                                                           // 旋转动画（逆时针）
                                                           Animation counterClockwise = AnimationUtils.loadAnimation(context, R.anim.turn_fu_90);
                                                           // Keeps the arrow at the end of the reverse
                                                           // rotation, back at its collapsed angle.
                                                           counterClockwise.setFillAfter(true);
                                                           holder.arrowImage.startAnimation(counterClockwise);

                                                           //收起详细信息
                                                           holder.detailLayout.setVisibility(View.GONE);
                                                           allExpanded = !allExpanded;

                                                           // Flag 0 marks the row collapsed, so the next tap
                                                           // takes the expand branch.
                                                           expandedFlags[i] = 0;
                                                       }
                                                   }
                                               }
        );

                return convertView;
    }

    private class ServiceScopeViewHolder {
        TextView titleView,peopleView,lifeView,serviceView;
        MyGrideView peopleGrid,lifeGrid,serviceGrid;
        ImageView arrowImage;
        LinearLayout detailLayout,headerLayout;
        ServiceScopeViewHolder(View view){
            titleView=view.findViewById(R.id.tv_title);
            peopleView=view.findViewById(R.id.tv_people);
            lifeView=view.findViewById(R.id.tv_life);
            serviceView=view.findViewById(R.id.tv_service_care);
            arrowImage=view.findViewById(R.id.img_jiao);
            detailLayout=view.findViewById(R.id.ll_down);
            headerLayout=view.findViewById(R.id.ll_title);
            peopleGrid=view.findViewById(R.id.Item_people_grideView);
            lifeGrid=view.findViewById(R.id.Item_life_care_grideView);
            serviceGrid=view.findViewById(R.id.Item_care_service_grideView);


        }
    }
}
