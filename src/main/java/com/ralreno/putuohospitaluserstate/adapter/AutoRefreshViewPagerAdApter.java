/*
 * Shows a fixed list of prebuilt page views in a ViewPager, each showing one expert doctor. When a
 * page is instantiated, its view is attached and given two things: a click on the doctor area that
 * opens WebActivity with that page's web URL, and an image loaded from that page's image URL. The
 * page count comes from views, so webUrls and imageUrls must each be at least as long as views.
 * The doctorLayout, doctorImage and currentView fields are shared by all pages and are overwritten
 * on every instantiateItem call, so they only refer to the most recently built page.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

public class AutoRefreshViewPagerAdApter extends PagerAdapter {
    private Context context;
    private List<View> views;
    private LinearLayout doctorLayout;
    private ImageView doctorImage;

    private List<String> webUrls;
    private List<String> imageUrls;

    private View currentView;

    public AutoRefreshViewPagerAdApter(Context context, List<View> views, List<String> webUrls, List<String> imageUrls) {
        this.context = context;
        this.views = views;
        this.webUrls = webUrls;
        this.imageUrls = imageUrls;
    }

    /**
     * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same list entry that instantiateItem returned for this position. That view
        // then has no parent, so it can be added again when the pager rebuilds the page.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view at this position must not be in another parent here, because addView throws
        // IllegalStateException for a child that already has one. destroyItem is what detaches it
        // between uses.
        container.addView(views.get(position));
        currentView = views.get(position);
        doctorLayout = currentView.findViewById(R.id.ll_expert_doctor);
        // The listener is attached again each time the page is built. Because webUrls is read when
        // the click happens, it uses whatever URL sits at that index at click time.
        doctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web", "doctor_bannar_item");
                intent.putExtra("title", "专家详情");
                intent.putExtra("webUil", webUrls.get(position));
                context.startActivity(intent);
            }
        });
        doctorImage = currentView.findViewById(R.id.doctor_image);
        ImageLoader.loadImage(context, imageUrls.get(position), doctorImage);
        return views.get(position);
    }

}
