package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度检索SDK RouteNode 的替身：路线上的节点（起点、终点）
 */
public class RouteNode {
    private LatLng location;

    public static RouteNode location(LatLng location) {
        RouteNode node = new RouteNode();
        node.location = location;
        return node;
    }

    public LatLng getLocation() {
        return location;
    }
}
