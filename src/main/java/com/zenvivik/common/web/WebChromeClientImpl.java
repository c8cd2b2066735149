/*
 * Chrome client used by WebActivity; its title callback only forwards to BaseChromeClient and adds
 * nothing.
 */
package com.zenvivik.common.web;

import android.webkit.WebView;

import browser.BaseChromeClient;

public final class WebChromeClientImpl extends BaseChromeClient {


    /*
     * 接收标题的回调
     */
    @Override
    public final void onReceivedTitle(final WebView webView, final String title) {
        super.onReceivedTitle(webView, title);
    }


}
