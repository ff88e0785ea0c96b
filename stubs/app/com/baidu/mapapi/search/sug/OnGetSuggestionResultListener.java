package com.baidu.mapapi.search.sug;

/**
 * 百度检索SDK OnGetSuggestionResultListener 的替身：输入提示结果回调
 */
public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
