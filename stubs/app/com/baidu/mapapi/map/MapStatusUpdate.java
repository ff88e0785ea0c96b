package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * 百度地图SDK MapStatusUpdate 的替身：地图状态的一次改变
 */
public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus old) {
        if (bounds != null) {
            // Keeps the old zoom; the SDK also zooms the map to fit the bounds.
            return new MapStatus(bounds.getCenter(), old.zoom, old.overlook);
        }
        return new MapStatus(status.target != null ? status.target : old.target,
                Float.isNaN(status.zoom) ? old.zoom : status.zoom,
                Float.isNaN(status.overlook) ? old.overlook : status.overlook);
    }
}
