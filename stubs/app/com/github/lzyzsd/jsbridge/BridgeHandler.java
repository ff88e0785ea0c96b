package com.github.lzyzsd.jsbridge;

/**
 * JsBridge BridgeHandler 的替身：处理页面按名调用的Java处理器
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
