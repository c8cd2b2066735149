// Stand-in for the AgentWeb library: sets up an android.webkit.WebView in a parent view and loads URLs into it.
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {

    public enum SecurityType {
        /**
         * Pages get no access to local files.
         */
        STRICT_CHECK
    }

    public interface WebLifeCycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    /**
     * The stub's loader has only loadUrl(String), while AgentWeb's IUrlLoader also offers reload,
     * stopLoading, loadData and more.
     */
    public interface IUrlLoader {
        void loadUrl(String url);
    }

    private final WebView mWebView;
    private final ViewGroup mRoot;

    private AgentWeb(WebView webView, ViewGroup root) {
        mWebView = webView;
        mRoot = root;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                mWebView.onResume();
                mWebView.resumeTimers();
            }

            @Override
            public void onPause() {
                mWebView.onPause();
                mWebView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                mWebView.stopLoading();
                if (mRoot.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mRoot.getParent()).removeView(mRoot);
                }
                mWebView.destroy();
            }
        };
    }

    public IUrlLoader getUrlLoader() {
        return mWebView::loadUrl;
    }

    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private Integer mIndicatorColor;
        private WebChromeClient mWebChromeClient;
        private WebViewClient mWebViewClient;
        private SecurityType mSecurityType;
        private IWebLayout mWebLayout;
        private DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
        private boolean mInterceptUnknownUrl;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator(int color) {
            mIndicatorColor = color;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            mWebChromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            mWebViewClient = client;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            mSecurityType = type;
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            mWebLayout = webLayout;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            mOpenOtherPageWays = ways;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            mInterceptUnknownUrl = true;
            return this;
        }

        /**
         * Builds the WebView (the web layout's, or a new one), puts it with the indicator into
         * the parent and hooks up the clients.
         */
        public PreAgentWeb createAgentWeb() {
            WebView webView = mWebLayout != null ? mWebLayout.getWebView() : null;
            ViewGroup layout = mWebLayout != null ? mWebLayout.getLayout() : null;
            if (webView == null) {
                webView = new WebView(mActivity);
                layout = webView;
            }
            FrameLayout root = new FrameLayout(mActivity);
            root.addView(layout, new FrameLayout.LayoutParams(-1, -1));

            WebChromeClient chromeClient = mWebChromeClient != null ? mWebChromeClient : new WebChromeClient();
            if (mIndicatorColor != null) {
                ProgressBar indicator = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
                indicator.setMax(100);
                indicator.setProgressTintList(ColorStateList.valueOf(mIndicatorColor));
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                        mActivity.getResources().getDisplayMetrics());
                root.addView(indicator, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
                chromeClient.mIndicator = indicator;
            }
            WebViewClient viewClient = mWebViewClient != null ? mWebViewClient : new WebViewClient();
            viewClient.mActivity = mActivity;
            viewClient.mOpenOtherPageWays = mOpenOtherPageWays;
            viewClient.mInterceptUnknownUrl = mInterceptUnknownUrl;

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            if (mSecurityType == SecurityType.STRICT_CHECK) {
                settings.setAllowFileAccess(false);
            }
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(viewClient);

            if (mLayoutParams != null) {
                mParent.addView(root, mLayoutParams);
            } else {
                mParent.addView(root);
            }
            return new PreAgentWeb(new AgentWeb(webView, root));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        /**
         * ready() does nothing in this stub. In AgentWeb it is the step that sets up the WebView,
         * which here createAgentWeb has already done.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) {
                mAgentWeb.mWebView.loadUrl(url);
            }
            return mAgentWeb;
        }
    }
}
