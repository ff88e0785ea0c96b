package com.baidu.mapapi.search.route;

/**
 * 百度检索SDK WalkingRoutePlanOption 的替身：步行路线规划的起终点
 */
public class WalkingRoutePlanOption {
    PlanNode from;
    PlanNode to;

    public WalkingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
