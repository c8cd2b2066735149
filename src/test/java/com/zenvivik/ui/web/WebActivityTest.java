/*
 * Opens WebActivity with a title and a URL in its intent and checks that the title bar shows the
 * title and the WebView loaded the URL. It then passes an SSL error directly to the WebView client
 * the activity installed. After the error the handler must be cancelled and the error page shown.
 * Retry must hide the error page and reload the first URL. After a second error, Back must finish
 * the screen.
 */
package com.zenvivik.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.zenvivik.ui.R;
import com.zenvivik.ui.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebActivityTest {

    private static final String URL = "https://help.example.org/tutorial";

    @Test
    public void showsPageAndRecoversFromSslError() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class)
                        .putExtra(WebActivity.EXTRA_TITLE, "Help")
                        .putExtra(WebActivity.EXTRA_URL, URL)).setup();
        WebActivity activity = controller.get();

        TitleBar titleBar = activity.findViewById(R.id.title_bar);
        assertEquals("Help", titleBar.getTvTitle().getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // A link inside the page leads to a site whose certificate is not trusted.
        webView.loadUrl("https://expired.example.org/");
        // A one-element array lets the anonymous handler record the call, because a local captured
        // by an inner class must be effectively final.
        boolean[] cancelled = new boolean[1];
        // Only cancel is overridden, so the test sees whether the client rejected the page.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // Both validity dates are null; the test needs only the error type and the URL.
        SslError error = new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("expired.example.org", "Test CA", (Date) null, (Date) null),
                "https://expired.example.org/");
        // The client is taken from the shadow and called directly, since no real TLS handshake
        // happens under Robolectric.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
        // Anything the client posted to the main looper runs before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        View errorView = activity.findViewById(R.id.web_error_root);
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // Retry hides the error page and loads the first URL again.
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        // After a retry the last loaded URL is the first URL again, not the link that failed.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // The same error again; Back closes the screen.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        activity.findViewById(R.id.btn_back).performClick();
        // isFinishing is true once Back has called finish on the activity.
        assertTrue(activity.isFinishing());
    }
}
