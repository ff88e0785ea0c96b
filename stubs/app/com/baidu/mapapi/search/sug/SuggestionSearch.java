package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

/**
 * 百度检索SDK SuggestionSearch 的替身：不连远程服务，提示就是所输入的关键字（在所给城市），
 * 在主线程Looper上异步送给监听
 */
public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
        info.key = option.keyword;
        info.city = option.city;
        result.suggestions.add(info);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    /** 释放检索客户端：不再回调监听 */
    public void destroy() {
        listener = null;
    }
}
