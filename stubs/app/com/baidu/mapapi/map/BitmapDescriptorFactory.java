package com.baidu.mapapi.map;

import android.view.View;

/**
 * 百度地图SDK BitmapDescriptorFactory 的替身
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(0, view);
    }
}
