package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度检索SDK PoiResult 的替身：兴趣点检索结果
 */
public class PoiResult extends SearchResult {
    private List<PoiInfo> pois = new ArrayList<>();

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public void setPoiInfo(List<PoiInfo> pois) {
        this.pois = pois;
    }

    /** 替身不给出其他城市的建议：总是空表 */
    public List<CityInfo> getSuggestCityList() {
        return new ArrayList<>();
    }
}
