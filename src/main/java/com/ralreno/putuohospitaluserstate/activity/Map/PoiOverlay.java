/*
 * Puts one marker on the map for each located POI in a PoiResult and keeps the marker overlays, so
 * it can zoom to fit them and map a marker click back to the POI's list index. setData must come
 * before addToMap, and onMarkerClick is only called once the owner registers this object as the
 * map's marker click listener.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点图层：每个有位置的兴趣点画一个标记，点标记时回调onItemClick(兴趣点序号)
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private PoiResult poiResult;
    /**
     * Holds only markers added by addToMap; a second addToMap call appends more without removing
     * the earlier ones.
     */
    private final List<Overlay> markers = new ArrayList<>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    public void addToMap() {
        List<PoiInfo> pois = poiResult.getAllPoi();
        for (int i = 0; i < pois.size(); i++) {
            // POIs without a location are skipped, but the stored index is still the position in
            // getAllPoi(). For example, if POI 1 has no location, the second marker carries index
            // 2.
            if (pois.get(i).location == null) {
                continue;
            }
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("index", i);
            markers.add(baiduMap.addOverlay(new MarkerOptions().position(pois.get(i).location)
                    .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_dialog_map))
                    .extraInfo(extraInfo)));
        }
    }

    /**
     * 把地图移到能看到全部兴趣点的位置
     */
    public void zoomToSpan() {
        if (markers.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay marker : markers) {
            builder.include(((Marker) marker).getPosition());
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * 点了第index个兴趣点，返回true表示已处理
     */
    public boolean onItemClick(int index) {
        // By default clicks are ignored; subclasses override this to handle them.
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // contains is checked first, so extraInfo is read only from this overlay's markers;
        // markers from other overlays get false and are left to other handling.
        return markers.contains(marker) && onItemClick(marker.getExtraInfo().getInt("index"));
    }
}
