package com.baidu.mapapi.search.poi;

/**
 * 百度检索SDK OnGetPoiSearchResultListener 的替身：兴趣点检索结果回调
 */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
