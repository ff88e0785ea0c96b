package com.baidu.mapapi.search.poi;

/**
 * 百度检索SDK PoiDetailSearchOption 的替身：按uid查兴趣点详情
 */
public class PoiDetailSearchOption {
    String uid;

    public PoiDetailSearchOption poiUid(String uid) {
        this.uid = uid;
        return this;
    }
}
