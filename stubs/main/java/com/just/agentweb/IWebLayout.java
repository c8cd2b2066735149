// Stand-in for the AgentWeb library: a layout that holds the WebView AgentWeb loads into.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {

    /**
     * The root that is added to the AgentWeb parent.
     */
    ViewGroup getLayout();

    /**
     * The WebView inside getLayout().
     */
    WebView getWebView();
}
