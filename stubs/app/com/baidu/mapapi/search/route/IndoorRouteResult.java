package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 百度检索SDK IndoorRouteResult 的替身（替身不做此类规划）
 */
public class IndoorRouteResult extends SearchResult {
}
