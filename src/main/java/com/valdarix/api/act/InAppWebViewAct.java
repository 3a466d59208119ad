/*
 * Full-screen activity that opens the URL from the intent extra "url" in a CustomWebView. The page
 * sits below a white title bar and a thin green strip whose width follows load progress.
 * initUIView fills the dark vertical root in order: the title bar with a back image, page title
 * and close text, then the strip, then the web view. The back key and the back image share
 * backCallBack. Links whose scheme is not http go to SDKCommonFunc.deepLink, and finish clears the
 * web view's history and cache.
 */
package com.valdarix.api.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.api.utils.CustomWebView;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.SDKCommonFunc;
import com.weltaria.common.valdarix.adapi.R;

public class InAppWebViewAct extends Activity {

    /**
     * Created in initUIView with the application context; backCallBack and finish both use it.
     */
    private CustomWebView webView;

    /**
     * Progress strip whose width alone changes: screenWidth times the load fraction.
     */
    private LinearLayout progress;

    private TextView tv_title;

    RequestUtil dbtRequestUtil;

    private int screenHeight;

    private int screenWidth;

    private LinearLayout rootLayout;

    private final int progressHeight = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbtRequestUtil = new RequestUtil();
        dbtRequestUtil.initParams(this);

        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.argb(0xff, 0x1e, 0x1e, 0x1e));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        setContentView(rootLayout, new ViewGroup.LayoutParams(-1, -1));

        // A missing extra gives a null url, which is passed on to loadUrl as is.
        initUIView(getIntent().getStringExtra("url"));
    }

    private void initUIView(String url) {

        // Sizes are read before any view is built because the title width and the progress width
        // both depend on screenWidth.
        screenWidth = RequestUtil.getDeviceSceenWidth(this);
        screenHeight = RequestUtil.getDeviceSceenHeight(this);

        ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //标题栏
        RelativeLayout rootSpread = new RelativeLayout(this);
        rootSpread.setPadding(15, 15, 15, 15);
        rootSpread.setBackgroundColor(Color.WHITE);
        rootLayout.addView(rootSpread, linearParams);

        //返回按钮
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.drawable.back);
        rootSpread.addView(imageView, imageViewLayoutParams);
        // Tapping the back image runs the same logic as the back key.
        imageView.setOnClickListener(backLintenre);

        //文案
        RelativeLayout.LayoutParams semTitle = new RelativeLayout.LayoutParams((int)(screenWidth*0.6), -2);
        // The title is 60 percent of the screen width and centred, so a screen 1080 wide gives
        // 648; a long title is cut to one line with an ellipsis.
        semTitle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        tv_title = new TextView(this);
        tv_title.setSingleLine();
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setText("");
        tv_title.setTextColor(Color.parseColor("#333333"));
        rootSpread.addView(tv_title, semTitle);

        //关闭按钮
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        TextView closeTextView = new TextView(this);
        closeTextView.setText("关闭");
        closeTextView.setTextColor(Color.parseColor("#333333"));
        rootSpread.addView(closeTextView, closeButtonLayoutParams);
        // Close finishes at once, skipping the stop-loading and history steps.
        closeTextView.setOnClickListener(closeLintenre);

        //加载进度条
        progress = new LinearLayout(this);
        progress.setBackgroundColor(Color.argb(0xff, 0x00, 0xe1, 0x00));
        // The strip starts at zero width and is widened by onProgressChanged.
        rootLayout.addView(progress, new LinearLayout.LayoutParams(0, progressHeight));

        //webView
        webView = new CustomWebView(getApplicationContext());
        webView.loadUrl(url);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        rootLayout.addView(webView, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Builds a single-layer drawable: a green rectangle wrapped in a horizontal ClipDrawable. A
     * ClipDrawable draws only the share set by its level, from 0 for nothing to 10000 for all of
     * it.
     */
    public static LayerDrawable getProgressBarLayerDrawable() {
        //✅构造底层背景Drawable对象
        GradientDrawable rectBg = new GradientDrawable();
        rectBg.setCornerRadius(0);
        rectBg.setColor(Color.rgb(83, 189, 76));//设置颜色

        //✅构造表示进度的Drawable对象
        ClipDrawable clipProgress = new ClipDrawable(rectBg, 2,
                ClipDrawable.HORIZONTAL);
        Drawable[] drawables = new Drawable[1];
        drawables[0] = clipProgress;
        //✅LayerDrawable作为ProgressBar的背景
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        //✅返回进度条背景
        return layerDrawable;
    }

    /**
     * consume the back key press; the back handling is done in onKeyUp
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Only the back key release runs the back logic.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        backCallBack();

        return true;
    }

    private void backCallBack() {
        // A progress under 100 means a page is still loading, so a press only stops it. A press at
        // 100 goes back one page, and with no history left the activity finishes.
        if (webView.getProgress() < 100) {
            webView.stopLoading();
        } else if (webView.canGoBack()) {//网页回退，
            webView.goBack();
        } else {
            finish();
        }
    }

    View.OnClickListener backLintenre = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            backCallBack();

        }
    };

    View.OnClickListener closeLintenre = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            finish();
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Float division gives the fraction, since with ints 45/100 would be 0. At 45 percent
            // on a screen 1080 wide, the strip becomes 486 wide.
            float pc = (float)(newProgress)/100;

            progress.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * pc), progressHeight));

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            tv_title.setText(title);
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    public void finish() {
        // Both the close text and backCallBack end here, so history and cache are cleared each
        // time; clearCache(true) also removes disk files.
        webView.clearHistory();
        webView.clearCache(true);
        super.finish();
    }

    WebViewClient client = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A URL not starting with "http" goes to SDKCommonFunc.deepLink and true is returned;
            // on fallback its http form is loaded here.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {

                // A result of 1 ends handling here. Otherwise deepLink is called a second time,
                // and only a result of 2 leads to the http fallback.
                if(SDKCommonFunc.deepLink(InAppWebViewAct.this, url) == 1){
                    return true;
                }
                if (SDKCommonFunc.deepLink(InAppWebViewAct.this, url) == 2){

                    String sk[] = url.split("://");
                    if(sk.length >1){
                        url = url.replace(sk[0],"http");
                        view.loadUrl(url);
                    }
                }

                // True is returned for every non-http URL, so the WebView never tries to load the
                // raw scheme itself.
                return true;
            }

            // An empty URL gets here because the first check needs a non-empty one; it is logged
            // and the load is dropped.
            if (TextUtils.isEmpty(url)) {
                Logger.LogW("API", "点击广告URL为空");
                return true;
            }

            // http and https URLs load into this same view, and returning true keeps the WebView
            // from handling the URL a second time.
            view.loadUrl(url);

            return true;
        }

        /*at the beginning of web load callBack*/
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Each new page resets the strip to zero width before progress comes in.
            progress.setLayoutParams(new LinearLayout.LayoutParams(0, progressHeight));

            super.onPageStarted(view, url, favicon);
        }

        /*when web load finished callBack*/
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // The default WebViewClient handling cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    };
}
