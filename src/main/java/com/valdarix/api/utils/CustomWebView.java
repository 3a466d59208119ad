/*
 * A WebView that configures itself on construction: JavaScript, DOM storage, autoplaying media,
 * script-opened windows and, on API 21 and later, mixed HTTP and HTTPS content. Downloads started
 * by a page are not handled inside the view. A listener passes their URL to whichever app handles
 * ACTION_VIEW. loadUrl and onTouchEvent only delegate to WebView.
 */
package com.valdarix.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    private Context ctx;
    private final static String Tag = "API CustomWebView";

    public CustomWebView(Context context) {
        super(context);
        ctx = context;
        // Called from the constructor, so settings and listeners are in place before the first
        // loadUrl.
        initWebView();
    }

    public void initWebView() {
        setWebViewSetting(this);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setDownloadListener(new CustomWebViewDownLoadListener());
        // Removes itself on the first pre-draw pass and returns true so that frame still draws; it
        // has no other effect.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                CustomWebView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    private void setWebViewSetting(WebView wv) {
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true); // 设置WebView属性，运行执行js脚本
        settings.setMediaPlaybackRequiresUserGesture(false); //设置 为 false 表示自动播放
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);   //提高渲染等级
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //js 支持打开新窗口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDomStorageEnabled(true);   //开启 DOM storage 缓存机制

        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }


    private class CustomWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Null or empty URLs return before Uri.parse, so no intent is built for them.
            if (url == null || url.length() == 0) {
                Logger.LogD("API", "onDownloadStart url is null");
                return;
            }
            // Any exception, such as no app being able to handle the URL, is printed and dropped
            // rather than propagated to the WebView.
            try {

                Logger.LogD("API", "onDownloadStart url :" + url);

                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK lets ctx start the activity even when it is not an
                // Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
