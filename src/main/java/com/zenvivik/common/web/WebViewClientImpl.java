/*
 * Web view client used by WebActivity; URL overriding defers to BaseWebViewClient unchanged.
 */
package com.zenvivik.common.web;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import browser.BaseWebViewClient;

public final class WebViewClientImpl extends BaseWebViewClient {


    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // Logs the URL under the tag WebActivity without calling super, so BaseWebViewClient's
        // page-start handling does not run.
        Log.i("WebActivity", "onPageStarted: " + url);
    }
}
