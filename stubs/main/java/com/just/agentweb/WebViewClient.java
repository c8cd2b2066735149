// Stand-in for the AgentWeb library: the view client, which sends links of other schemes to other apps.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * In AgentWeb, sending links of other schemes to other apps is the job of DefaultWebClient; in
 * this stub the view client does it itself.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "about", "data", "file", "javascript");

    Activity mActivity;
    DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
    boolean mInterceptUnknownUrl;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (WEB_SCHEMES.contains(scheme) || mActivity == null) {
            return false;
        }
        Intent intent;
        try {
            intent = "intent".equals(scheme) ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (URISyntaxException e) {
            return mInterceptUnknownUrl;
        }
        // A scheme no app handles is kept from the WebView when unknown URLs are intercepted.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            return mInterceptUnknownUrl;
        }
        if (mOpenOtherPageWays == null) {
            return false;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage("Open this link in another app?")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .show();
        return true;
    }
}
