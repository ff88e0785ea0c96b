package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度检索SDK PoiInfo 的替身：一个兴趣点
 */
public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public LatLng location;
}
