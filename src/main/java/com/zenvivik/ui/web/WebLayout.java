/*
 * Inflates the web page layout once for each instance and hands AgentWeb the inflated root and the
 * WebView found inside it, through the two IWebLayout getters.
 */
package com.zenvivik.ui.web;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvivik.ui.R;
import com.just.agentweb.IWebLayout;

/**
 * The web view's layout for AgentWeb: ui_fragment_twk_web, whose refreshLayout holds the webView.
 */
public class WebLayout implements IWebLayout {

    private final ViewGroup mLayout;
    private final WebView mWebView;

    public WebLayout(Activity activity) {
        // Inflated with no parent, so whoever takes getLayout attaches it; both getters return
        // these same final views and never inflate again.
        mLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ui_fragment_twk_web, null);
        mWebView = mLayout.findViewById(R.id.webView);
    }

    @Override
    public ViewGroup getLayout() {
        return mLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
