package com.github.lzyzsd.jsbridge;

/**
 * JsBridge DefaultHandler 的替身：页面调用未注册的名字（或不带名字）时的处理器
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
