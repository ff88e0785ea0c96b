package com.baidu.mapapi.map;

import android.view.View;

/**
 * 百度地图SDK BitmapDescriptor 的替身：只记下图像的来源（资源id或View），不生成位图
 */
public class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** 由fromResource造出时的资源id，否则为0 */
    public int getResourceId() {
        return resourceId;
    }

    /** 由fromView造出时的View，否则为null */
    public View getView() {
        return view;
    }

    /**
     * Does nothing in this stub, while the SDK frees the descriptor's bitmap here.
     */
    public void recycle() {
    }
}
