/*
 * Draws a driving route: setData passes a DrivingRouteLine to RouteOverlay, which builds the point
 * list, and this class supplies the polyline colour.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 驾车路线图层
 */
public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        setRouteLine(routeLine);
    }

    @Override
    protected int getLineColor() {
        // Semi-transparent ARGB colour with alpha 0xAA, used by RouteOverlay.addToMap for the
        // polyline.
        return 0xAA1E88E5;
    }
}
