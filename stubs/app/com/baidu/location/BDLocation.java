package com.baidu.location;

/**
 * 百度定位SDK BDLocation 的替身：一次定位结果（bd09ll经纬度、精度半径）
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;

    /**
     * The SDK's BDLocation has a no-argument constructor and setters instead.
     */
    public BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
