package com.tallara.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 协议与反馈页面用的 WebView：开启 JavaScript 与 DOM 存储，页面通过 JS 接口与原生交互
 */
public class FeedbackWebView extends WebView {

    /**
     * JavaScript is enabled on purpose so the pages can reach the native JS interfaces.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public FeedbackWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, the page uses its viewport meta tag and is zoomed out to
        // fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
