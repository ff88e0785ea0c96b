/*
 * Top banner pager for the caregiver home page, with one fresh FIT_XY ImageView per position,
 * loaded from imageUrls. Unlike the other banners, it adds no click listener; linkUrls is used
 * only to count pages, so imageUrls must be at least as long. A screen-width helper converts the
 * display width from pixels to dp using the display metrics of the window manager.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralreno.relyAndTool.util.ImageLoader;

import java.util.List;

/**
 * 头部viewpager(护工)
 */

public class NuserHomeTopViewPager extends PagerAdapter {
    /**
     * 声明变量
     */
    private Context context;
    private ImageView imageView;
    private List<String> imageUrls;
    private List<String> linkUrls;
    private int screenWidthDp; // 屏幕的宽度(dp)
    private int imageHeight;

    /**
     * 构造方法
     */
    public NuserHomeTopViewPager (Context context, List<String> imageUrls, List<String> linkUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.linkUrls = linkUrls;
    }

    /**
     * 将屏幕宽度从px转成dp
     */
    private int getScreenWidthDp() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // The division truncates toward zero. For example, 1080 px at density 3.0 gives 360 dp,
        // and 1080 px at density 2.625 gives 411.43, stored as 411.
        int screenWidthDp = (int) (width/density);
        return screenWidthDp;
    }
    @Override
    public int getCount() {
        // With no click handling, the link list only sets how many pages exist; its contents are
        // never read.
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
        // Removes the ImageView created for this page. No list holds the pages, so nothing else
        // needs clearing.
        container.removeView((View) object);
    }

    /**
     * 创建一个view, 就像ListView里面的getView()方法
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        imageView = new ImageView(context);
        screenWidthDp = getScreenWidthDp();
        imageHeight = screenWidthDp*3/8;
        //设置图片属性
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //scaleType这个属性会让宽充满，高自适应;FIT_XY会让宽高都充满,造成变形
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadImage(context, imageUrls.get(position), imageView);
        //添加到容器中
        container.addView(imageView);
        return imageView;
    }
}
