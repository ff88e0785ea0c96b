package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * 百度地图SDK Overlay 的替身：地图上的一个图层（标记、折线）
 */
public abstract class Overlay {
    BaiduMap map;
    private Bundle extraInfo;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** 从地图上移除 */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
