package com.baidu.mapapi.map;

/**
 * 百度地图SDK OverlayOptions 的替身：图层的选项，BaiduMap.addOverlay由它造出图层
 */
public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
