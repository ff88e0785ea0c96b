/*
 * Base for route overlays. setRouteLine flattens a RouteLine into one ordered point list: the
 * start location, then each step's way points, then the terminal location. addToMap draws that
 * list as a polyline of width 10 in the subclass's colour, with optional start and end markers.
 * zoomToSpan fits the camera to the same points.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线图层基类：把一条路线画成折线，并在起终点画标记（图标由子类给出）
 */
public abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap baiduMap;
    /** 路线依次经过的点 */
    private final List<LatLng> points = new ArrayList<>();

    public RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    protected void setRouteLine(RouteLine routeLine) {
        // For a route with two steps of three way points each, the list ends with 1 + 6 + 1 = 8
        // points.
        points.clear();
        points.add(routeLine.getStarting().getLocation());
        for (RouteStep step : routeLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        points.add(routeLine.getTerminal().getLocation());
    }

    /** 折线颜色（ARGB） */
    protected abstract int getLineColor();

    /** 起点图标，null为不画起点标记 */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** 终点图标，null为不画终点标记 */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * Each call adds new overlays; nothing here removes the ones added before.
     */
    public void addToMap() {
        if (points.isEmpty()) {
            return;
        }
        baiduMap.addOverlay(new PolylineOptions().points(points).color(getLineColor()).width(10));
        BitmapDescriptor startIcon = getStartMarker();
        if (startIcon != null) {
            baiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(startIcon).zIndex(10));
        }
        BitmapDescriptor terminalIcon = getTerminalMarker();
        if (terminalIcon != null) {
            // The last point is always the terminal location, because setRouteLine appends it
            // last.
            baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(terminalIcon).zIndex(10));
        }
    }

    /**
     * 把地图移到能看到整条路线的位置
     */
    public void zoomToSpan() {
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /** 起终点标记的点击不另作处理 */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
