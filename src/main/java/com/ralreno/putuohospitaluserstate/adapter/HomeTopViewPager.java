/*
 * Home-page top banner pager that creates a new ImageView for each position, loading its image
 * from imageUrls. A tap opens WebActivity with WEB_BASE_UIL + the link at that position, unless
 * the link is empty. The count comes from linkUrls, so imageUrls must hold at least that many
 * entries. The imageView field is reassigned for every page, so after a swipe it refers only to
 * the newest page, not the visible one.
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
 * 头部viewpager
 */

public class HomeTopViewPager extends PagerAdapter {
    /**
     * 声明变量
     */
    private Context context;
    private ImageView imageView;
    private List<String> imageUrls;
    private List<String> linkUrls;

    /**
     * 构造方法
     */
    public HomeTopViewPager(Context context, List<String> imageUrls, List<String> linkUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.linkUrls = linkUrls;
    }

    @Override
    public int getCount() {
        // Pages exist for each link. For example, 3 links and 3 images give 3 pages, while 3 links
        // and 2 images throw IndexOutOfBoundsException when position 2 is built.
        return linkUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 销毁预加载以外的view对象
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page's ImageView is created here and is not kept anywhere else, so removing the
        // passed object is enough.
        container.removeView((View) object);
    }

    /**
     * 创建一个view, 就像ListView里面的getView()方法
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
                // An empty string blocks the launch, but a null entry would throw
                // NullPointerException on equals. The link is read when the tap happens, not when
                // the page is built.
                if (!linkUrls.get(position).equals("")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("web", "top_pic_bannaer");
                    intent.putExtra("title", "头部bannar子界面");
                    intent.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + linkUrls.get(position));
                    context.startActivity(intent);
                }
            }
        });
        return imageView;
    }
}
