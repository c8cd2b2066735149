package com.zenvivik.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.q_2;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.h_2;
import androidx.lifecycle.p_2;

import com.zenvivik.common.R;
import com.zenvivik.common.base.BaseActivity;
import com.zenvivik.common.widget.TitleBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

import browser.LoadCallback;
import browser.UrlLoader;
import collection.CompactMap;
import compat.ContextResources;

import java.util.Map;

/**
 * 加载并展示链接（URL）的页面。
 */
public class WebActivity extends BaseActivity {


    /**
     * Both clients are created with the activity and passed into the AgentWeb builder in initView.
     */
    public final WebChromeClientImpl chromeClient = new WebChromeClientImpl();

    public final WebViewClientImpl webViewClient = new WebViewClientImpl();

    /**
     * 打开网页
     *
     * @param context 上下文
     * @param title   标题
     * @param url     链接
     */
    public static void start(final Context context, final String title, final String url) {
        // The keys web_title and web_url must match those read in initView; a null or empty URL
        // leaves only the title bar shown.
        final Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    /*
     * 默认状态
     */
    public static final int DEFAULT_STATE;


    @Override
    public final int getLayoutId() {
        return R.layout.common_activity_web;
    }

    @Override
    public final void initData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void initView(final Bundle savedInstanceState) {
        final String title = this.getIntent().getStringExtra("web_title");
        final TitleBar titleBar = this.findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setStartIconListener(v -> WebActivity.this.finish());

        final String url = this.getIntent().getStringExtra("web_url");
        // Without a URL the method stops here, before any web view is built, so only the title and
        // back action are set.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final ViewGroup container = this.findViewById(R.id.container);
        final AgentWeb.a_2 builder = new AgentWeb.a_2(this);

        final LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.b = container;
        builder.d = layoutParams;
        final int color = ContextResources.ColorHelper.getColor(this, R.color.common_main_blue);
        builder.c = true;
        builder.g = color;
        builder.f = this.chromeClient;
        builder.e = this.webViewClient;
        builder.h = AgentWeb.SecurityType.STRICT_CHECK;
        builder.j = new h_2(this);
        builder.k = DefaultWebClient.OpenOtherPageWays.ASK;
        builder.l = true;

        final AgentWeb.b_2 preAgentWeb = new AgentWeb.b_2(new AgentWeb(builder));
        preAgentWeb.a();
        if (!preAgentWeb.b) {
            preAgentWeb.a();
        }
        final AgentWeb agentWeb = preAgentWeb.a;
        final UrlLoader urlLoader = agentWeb.n;
        final q_2 headers = urlLoader.headers;

        // 按 scheme://authority 取该来源的请求头
        String origin;
        if (TextUtils.isEmpty(url)) {
            origin = url;
        } else {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A URL that failed to parse, or that has no scheme or no authority, gets the empty
            // origin, so all such URLs share one header map.
            if (uri != null && !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getAuthority())) {
                origin = uri.getScheme() + "://" + uri.getAuthority();
            } else {
                origin = "";
            }
        }

        Map map;
        // The first load for an origin stores a new empty CompactMap under it, and later loads
        // reuse that same map, so headers placed there persist for the origin; the map is then
        // passed with the URL to loadUrl.
        if (((Map) headers.b).get(origin) == null) {
            map = new CompactMap<>();
            ((Map) headers.b).put(origin, map);
        } else {
            map = (Map) ((Map) headers.b).get(origin);
        }
        urlLoader.loadUrl(url, map);

        // Only a non-empty URL triggers onLoadStarted, and the holder and the callback are each
        // null-checked, so a missing one simply skips the call.
        if (!TextUtils.isEmpty(url)) {
            final p_2 callbackHolder = agentWeb.e;
            if (callbackHolder != null) {
                final LoadCallback callback = (LoadCallback) callbackHolder.a;
                if (callback != null) {
                    callback.onLoadStarted();
                }
            }
        }
    }


    static {
        // DEFAULT_STATE is final and gets its value, 0, once here.
        DEFAULT_STATE = 0;
    }


}
