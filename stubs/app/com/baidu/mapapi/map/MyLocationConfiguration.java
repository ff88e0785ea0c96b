package com.baidu.mapapi.map;

/**
 * 百度地图SDK MyLocationConfiguration 的替身：定位图层的显示方式
 */
public class MyLocationConfiguration {

    /**
     * The SDK enum also has FOLLOWING, which this stub lacks.
     */
    public enum LocationMode {
        NORMAL, COMPASS
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
