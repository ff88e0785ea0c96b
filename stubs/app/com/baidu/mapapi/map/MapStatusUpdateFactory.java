package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * 百度地图SDK MapStatusUpdateFactory 的替身
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status, null);
    }

    /** 以范围的中心为地图中心 */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, bounds);
    }
}
