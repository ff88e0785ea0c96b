package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JsBridge BridgeWebView 的替身：能用的小实现。页面与Java之间传JSON消息：
 * 页面调用 {"handlerName","data","callbackId"}，应答 {"responseId","responseData"}。
 * 页面经JS接口 WebViewJavascriptBridgeNative.send(消息) 发来，Java经
 * WebViewJavascriptBridge._handleMessageFromNative(消息) 发往页面（Java发起的调用的callbackId为JAVA_CB_序号）。
 */
public class BridgeWebView extends WebView {

    /** 页面端：window.WebViewJavascriptBridge 的 registerHandler、callHandler、send */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;"
            + "function post(m){WebViewJavascriptBridgeNative.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(k,f){h[k]=f;},"
            + "callHandler:function(k,d,f){var m={handlerName:k,data:d};if(f){m.callbackId='JS_CB_'+(++n);c[m.callbackId]=f;}post(m);},"
            + "send:function(d,f){this.callHandler(null,d,f);},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}"
            + "var r=function(d){if(m.callbackId)post({responseId:m.callbackId,responseData:d});};if(h[m.handlerName])h[m.handlerName](m.data,r);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long callbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeEntry(), "WebViewJavascriptBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** 页面可调用的JS接口（在WebView的线程上被调用，转到主线程） */
    public class NativeEntry {
        @JavascriptInterface
        public void send(final String message) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(message);
                }
            });
        }
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** 调用页面注册的处理器，页面的应答交给callBack */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++callbackSeq);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Nothing is queued here. A call made before onPageFinished has injected BRIDGE_JS runs
        // against a page with no WebViewJavascriptBridge, so it is lost and its entry in callbacks
        // is never removed. The library instead holds such startup messages until the page has
        // loaded.
        sendToPage(message);
    }

    /**
     * 处理页面发来的一条消息（JS接口在主线程转到这里；测试可直接调用来扮演页面）：
     * 对Java调用的应答交给所存的回调，页面的调用按名交给处理器（未注册的名字交给默认处理器）
     */
    public void handleMessageFromPage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction callBack = callbacks.remove(responseId);
                if (callBack != null) {
                    callBack.onCallBack(message.optString("responseData", null));
                }
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            BridgeHandler handler = handlers.get(message.optString("handlerName", null));
            (handler != null ? handler : defaultHandler).handler(message.optString("data", null), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    try {
                        sendToPage(new JSONObject().put("responseId", callbackId).put("responseData", data));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a bridge message: " + json, e);
        }
    }

    private void sendToPage(JSONObject message) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
    }
}
