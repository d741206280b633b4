/*
 * Lists what callers can do with a hosted WebView: reach it, load urls, run script and expose
 * handlers to it, attach page, download and progress listeners, and switch pull and refresh on or
 * off.
 */
package com.teltator.cod.webview.fragment;

import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import common.JsHandler;
import common.ProgressListener;

/**
 * What a screen holding a web page offers to its callers.
 */
public interface WebViewHost {

    WebView getWebView();

    void setPullEnabled(boolean pullEnabled);

    void setPageListener(PageListener pageListener);

    void setDownloadListener(DownloadListener downloadListener);

    void loadUrl(String url);

    void evaluateJs(String expression, ValueCallback<String> callback);

    void registerJsHandler(JsHandler jsHandler);

    void addJsInterface(Object jsHandler, String name);

    void setRefreshEnabled(boolean enabled);

    void setProgressListener(ProgressListener listener);
}
