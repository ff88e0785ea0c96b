package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度检索SDK PlanNode 的替身：路线规划的起点或终点
 */
public class PlanNode {
    final LatLng location;

    private PlanNode(LatLng location) {
        this.location = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }
}
