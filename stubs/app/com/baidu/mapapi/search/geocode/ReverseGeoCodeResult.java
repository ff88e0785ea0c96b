package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 百度检索SDK ReverseGeoCodeResult 的替身（替身不做反向地理编码）
 */
public class ReverseGeoCodeResult extends SearchResult {
}
