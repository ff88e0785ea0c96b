package com.baidu.mapapi.search.sug;

/**
 * 百度检索SDK SuggestionSearchOption 的替身：输入的关键字和城市
 */
public class SuggestionSearchOption {
    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
