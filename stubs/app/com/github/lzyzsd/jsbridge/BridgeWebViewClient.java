package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * JsBridge BridgeWebViewClient 的替身：页面加载完后给页面装上桥的JS端
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs an inline script, while the library loads an asset file instead.
        webView.evaluateJavascript(BridgeWebView.BRIDGE_JS, null);
    }
}
