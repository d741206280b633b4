package com.teltator.cod.webview.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told of a web page's loading steps.
 */
public interface PageListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onTitleReceived(WebView view, String title);

    /**
     * True takes the url over, and the WebView does not load it.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
