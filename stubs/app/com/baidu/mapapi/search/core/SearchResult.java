package com.baidu.mapapi.search.core;

/**
 * 百度检索SDK SearchResult 的替身：检索结果的公共部分（错误码）
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR
    }

    /**
     * Baidu's ERRORNO also has NETWORK_ERROR and other codes that this enum lacks.
     */
    public ERRORNO error = ERRORNO.NO_ERROR;
}
