/*
 * Guide pager over prebuilt page views, where only the third page (index 2) does anything on tap.
 * Its gui_3_image starts MainActivity and then finishes the hosting activity, which must be a
 * GuideActivity because of the cast. Pages are attached and detached by list index, and each
 * page's view object is its own key.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.GuideActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;

import java.util.List;

public class GuiViewPager extends PagerAdapter {
    private Context context;
    private List<View> views;
    private ImageView imageView;
    private View currentView;

    public GuiViewPager(Context context, List<View> views) {
        this.context = context;
        this.views = views;

    }

    /**
     * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the list entry for this position, which is the same view instantiateItem
        // returned, so it can be added again later.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        container.addView(views.get(position));
        // The listener is set only on the page at index 2. With fewer than three views, no page
        // leaves the guide.
        if (position == 2) {
            currentView = views.get(position);
            imageView = currentView.findViewById(R.id.gui_3_image);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((Activity) GuiViewPager.this.context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                            ((GuideActivity) context).finish();
                        }
                    });

                }
            });

        }
        return views.get(position);
    }


}
