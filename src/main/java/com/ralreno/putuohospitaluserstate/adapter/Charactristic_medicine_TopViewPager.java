/*
 * Banner pager for the 特色中医 page that builds a new full-bleed ImageView for each position. Each
 * image is loaded from imageUrls at that position. Tapping an image opens WebActivity on the app's
 * web base URL joined with the matching linkUrls entry; an empty link makes the tap do nothing.
 * The page count comes from linkUrls, so imageUrls must be at least as long. The imageView field
 * only holds the most recently built page.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 特色中医
 */

public class Charactristic_medicine_TopViewPager extends PagerAdapter {
    private Context context;
    private ImageView imageView;
    private List<String> imageUrls;
    private List<String> linkUrls;

    public Charactristic_medicine_TopViewPager(Context context, List<String> imageUrls, List<String> linkUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.linkUrls = linkUrls;
    }

    @Override
    public int getCount() {
        // Counting from linkUrls means a link list shorter than imageUrls hides the extra images.
        // A longer one makes imageUrls.get throw IndexOutOfBoundsException.
        return linkUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page view is created fresh, so the object passed in is the view to remove; the
        // lists are not involved.
        container.removeView((View) object);
    }

    /**
     * 创建一个view， 跟ListView的getView()方法类似
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        imageView = new ImageView(context);
        //设置图片属性
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //scaleType这个属性会让宽充满，高自适应;FIT_XY会让宽高都充满,造成变形
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadImage(context, imageUrls.get(position), imageView);
        //添加到容器中
        container.addView(imageView);
        //给图片添加点击事件
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at click time. For example, a link "news/1" opens WEB_BASE_UIL
                // + "news/1", while "" leaves the tap without effect.
                if (!linkUrls.get(position).equals("")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("web", "top_pic_bannaer_charactristic");
                    intent.putExtra("title", "特色中医头部广告页");
                    intent.putExtra("webUil", ApplcationLike.WEB_BASE_UIL+linkUrls.get(position));
                    context.startActivity(intent);
                }
            }
        });
        return imageView;
    }

}
