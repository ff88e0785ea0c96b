package com.github.lzyzsd.jsbridge;

/**
 * JsBridge CallBackFunction 的替身：一次调用的应答
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
