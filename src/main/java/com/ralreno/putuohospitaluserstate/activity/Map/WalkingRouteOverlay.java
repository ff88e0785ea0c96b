/*
 * Draws a walking route: setData passes a WalkingRouteLine to RouteOverlay, which builds the point
 * list, and this class supplies the polyline colour.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 步行路线图层
 */
public class WalkingRouteOverlay extends RouteOverlay {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine routeLine) {
        setRouteLine(routeLine);
    }

    @Override
    protected int getLineColor() {
        // Semi-transparent ARGB colour with alpha 0xAA, used by RouteOverlay.addToMap for the
        // polyline.
        return 0xAA00A651;
    }
}
