package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 百度检索SDK PoiIndoorResult 的替身（替身不做室内检索）
 */
public class PoiIndoorResult extends SearchResult {
}
