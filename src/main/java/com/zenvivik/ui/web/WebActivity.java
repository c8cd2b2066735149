/*
 * Shows a title bar and a web page whose title and URL come from the launching intent. AgentWeb is
 * built only when a URL is present; it loads into the container view, and its lifecycle is
 * forwarded from onResume, onPause and onDestroy. An SSL error cancels the load and sets
 * mSslBlocked, which stays set until the next page start or retry. It then posts a stop and
 * reveals a pre-inflated error view whose retry button reloads the stored original URL.
 */
package com.zenvivik.ui.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.zenvivik.ui.R;
import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.ui.widget.TitleBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class WebActivity extends BaseActivity {

    private static final String TAG = "WebActivity";

    /**
     * Kept so that the retry button reloads the first URL even after the page has navigated
     * elsewhere.
     */
    private String mOriginalUrl;
    private ViewGroup mContainer;
    private AgentWeb mAgentWeb;
    private View mErrorView;
    /**
     * Set by the SSL callback and cleared by onPageStarted and retry, so repeated SSL errors
     * during one load cancel silently without posting the error page again.
     */
    private volatile boolean mSslBlocked = false;

    public static final String EXTRA_TITLE = "web_title";
    public static final String EXTRA_URL   = "web_url";

    @Override
    protected int layoutRes() {
        return R.layout.ui_activity_web;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TitleBar titleBar = findViewById(R.id.title_bar);
        if (getIntent() != null) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (title != null) {
                titleBar.setTitle(title);
            }
        }
        // The start icon closes the screen instead of navigating back in the web history.
        titleBar.setStartIconListener(v -> finish());

        //init agentWeb
        String url = getIntent() != null ? getIntent().getStringExtra(EXTRA_URL) : null;
        mOriginalUrl = url;
        // With a null or empty URL no AgentWeb is created, and mAgentWeb staying null makes the
        // lifecycle hooks and retry do nothing.
        if (!TextUtils.isEmpty(url)) {
            mContainer = findViewById(R.id.container);
            // ensureErrorView needs mContainer, so it must follow the lookup above.
            ensureErrorView();
            // -1, -1 are MATCH_PARENT for both width and height.
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(mContainer, new LinearLayoutCompat.LayoutParams(-1, -1))
                    .useDefaultIndicator(ContextCompat.getColor(this, R.color.common_main_blue))
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setWebLayout(new WebLayout(this))
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                    .createAgentWeb()
                    .ready()
                    .go(mOriginalUrl);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private final WebViewClient mWebViewClient = new WebViewClient() {
        // Defers to AgentWeb's own handling, which, together with interceptUnkownUrl and the ASK
        // setting above, decides how non-web schemes are opened.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted: "+url);
            //开始新页面加载时，解除锁定 & 隐藏错误页
            mSslBlocked = false;
            hideErrorPage();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //先拒绝继续加载
            if (handler != null) {
                // A second error while locked is only cancelled, so showErrorPage and the log run
                // once per blocked load.
                if (mSslBlocked) {
                    handler.cancel();
                    return;
                }
                //首次触发：加锁 + 拒绝 + 立即停止加载（避免内部页面被触发）
                mSslBlocked = true;
                handler.cancel();
                // The stop and the visibility change are posted to the view's queue, so they run
                // after this callback returns, and only if the activity is still alive by then.
                view.post(() -> {
                    //Activity 存活判定
                    if (!isActivityAlive()) return;
                    //主线程立刻停止加载
                    try {
                        // Any failure from stopLoading is ignored so that the error page is still
                        // shown.
                        view.stopLoading();
                    } catch (Throwable ignored) {}
                    //显示我们自己的错误页
                    showErrorPage();
                    Log.w(TAG, "SSL blocked: " + (error != null ? error.toString() : "null"));
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own onPause, and in onDestroy it is
        // destroyed before super.onDestroy.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    /**
     * A null title leaves the title bar text unchanged, and a null or empty URL opens the screen
     * with no web page.
     */
    public static void start(Context ctx,
                             String title,
                             String url) {
        Intent i = new Intent(ctx, WebActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_URL, url);
        ctx.startActivity(i);
    }

    private boolean isActivityAlive() {
        if (isFinishing()) return false;
        return !isDestroyed();
    }

    /** 初始化错误页并持有引用 */
    private void ensureErrorView() {
        // Safe to call more than once: it returns if there is no container yet or the view already
        // exists.
        if (mContainer == null || mErrorView != null) return;
        mErrorView = getLayoutInflater().inflate(R.layout.ui_view_web_error, mContainer, false);
        // Starts hidden; only showErrorPage reveals it.
        mErrorView.setVisibility(View.GONE);

        View btnRetry = mErrorView.findViewById(R.id.btn_retry);
        View btnBack  = mErrorView.findViewById(R.id.btn_back);

        // The buttons are null-checked, so a layout without them still works; the error page then
        // has no retry or back action.
        if (btnRetry != null) {
            btnRetry.setOnClickListener(v -> retryOriginalUrl());
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> finish());
        }

        mContainer.addView(mErrorView);
    }

    /** 显示错误页（不卸载） */
    private void showErrorPage() {
        if (mErrorView != null) mErrorView.setVisibility(View.VISIBLE);
    }

    /** 隐藏错误页（不卸载） */
    private void hideErrorPage() {
        if (mErrorView != null) mErrorView.setVisibility(View.GONE);
    }

    /** 重试加载外部页 */
    private void retryOriginalUrl() {
        // Retry does nothing once the activity is finishing or destroyed, or when no page was ever
        // loaded.
        if (!isActivityAlive()) return;
        if (TextUtils.isEmpty(mOriginalUrl) || mAgentWeb == null) return;

        //重试前解除锁定 + 隐藏错误页 + 真正去加载外部页
        mSslBlocked = false;
        hideErrorPage();

        try {
            // If loadUrl throws synchronously, the error page comes back; asynchronous load
            // failures are reported through the client callbacks instead.
            mAgentWeb.getUrlLoader().loadUrl(mOriginalUrl);
        } catch (Throwable e) {
            Log.e(TAG, "Retry failed", e);
            //若加载立即抛错，再显示错误页
            showErrorPage();
        }
    }
}
