/*
 * Builds and runs one ad placement inside a RelativeLayout. The constructor stores the ids, load()
 * creates a hidden rootView and a handler and then fetches ad data through BaseData. doApiData
 * then picks a builder by ad type: an html WebView, a bitmap or GIF image, or a subclass hook for
 * text and video. Each outcome goes through setAdStatus, which records the status and forwards it
 * to the DBTDelegate. show() reveals rootView and posts MSG_TRACK_SHOW, which handleMessage turns
 * into the show report. Touches record click coordinates for adsClickAction, and close() or
 * onDestroy() tear the views and handler down.
 */
package com.valdarix.api.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.api.act.InAppWebViewAct;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.gif.GifImageRequest;
import com.valdarix.api.gif.GifImageView;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.CustomWebView;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.DownLoadUtils;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.SDKCommonFunc;
import com.valdarix.api.utils.TrackUtils;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.valdarix.adapi.R;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Implementing Handler.Callback lets the Handler built in load() deliver the skip countdown and
 * show-tracking messages to handleMessage on the thread that called load().
 */
public class BaseView extends RelativeLayout implements Handler.Callback {

    /**
     * Cast to Activity in many places, so the context passed in must be an Activity; onDestroy
     * nulls it, and the network callbacks test it before touching views.
     */
    protected Context ctx;
    /**
     * Used as the log tag, as the name of the local html file and, in setAdStatus, compared with
     * "itst" and "video" to decide whether success shows the ad at once.
     */
    protected String positionType;
    /**
     * May be null; getDelegate then puts a delegate that only logs in its place, so setAdStatus
     * can always call it.
     */
    private DBTDelegate listener = null;
    /**
     * Created in load() and kept GONE until show(); every ad child view (WebView, image, logo,
     * label, close button) is added here.
     */
    protected RelativeLayout rootView;
    protected int mApiID;
    private String mAppID;
    private String mLocationID;
    DownLoadUtils mDownLoadUtils;
    /**
     * The last status set through setAdStatus; show() and isLoadAds compare enum ordinals, so the
     * declaration order of AdStatus matters.
     */
    protected AdStatus adStatus;

    protected RequestUtil dbtRequestUtil;
    /**
     * Assigned in doApiData; most later methods dereference it, so they can only run after the API
     * response has arrived.
     */
    protected ResponseData data;
    private long mImgRequest = 0;
    /**
     * The three counters are reset by doHtml for each html load; finishCount limits RequestSuccess
     * to the first 100% progress and errorCount limits RequestFail to the first error.
     */
    private int startCount = 0;
    private int finishCount = 0;
    private int errorCount = 0;

    /**
     * Created in load() and set to null by close() and onDestroy(); a null handler makes show(),
     * addCloseButton and handleMessage do nothing.
     */
    protected Handler handler;

    public TrackUtils trackUtils;

    protected VolleySingleton volleySingleton;
    /**
     * Set true by onTouchListener on any touch and set false again at the start of each
     * adsClickAction, so shouldOverrideUrlLoading can tell a user click from a navigation with no
     * touch.
     */
    private boolean touchWebview;

    /**
     * Only stores ids and prepares shared helpers; no network work happens until load() is called.
     * The Volley singleton is taken from the application context.
     */
    public BaseView(Context context, String posType, int apiId, String sdkAppID, String sdkLocationID, DBTDelegate dbtlistener) {
        super(context);
        this.ctx = context;
        this.positionType = posType;
        this.listener = dbtlistener;
        this.mApiID = apiId;
        this.mAppID = sdkAppID;
        this.mLocationID = sdkLocationID;
        Logger.LogD(positionType," mApiID : " + mApiID);
        dbtRequestUtil = new RequestUtil();
        dbtRequestUtil.initParams(context);
        volleySingleton = VolleySingleton.getInstance(ctx.getApplicationContext());
    }

    /**
     * The handler and rootView are created before the request starts because the response
     * callbacks add views to rootView, and addCloseButton returns early when there is no handler.
     */
    public void load() {
        handler = new Handler(this);
        rootView = new RelativeLayout(ctx);
        rootView.setVisibility(View.GONE);
        Logger.LogD(positionType,"load mApiID : " + mApiID);
        request(mApiID, mAppID, mLocationID);
        // Hook for subclasses; the base method is empty.
        startRotateCountDown();
    }

    /**
     * Returns true only when the status ordinal is at least RequestSuccess and the handler still
     * exists. For example, LoadAPICuccess (ordinal 2) is below RequestSuccess (4), so it returns
     * false. After close() the handler is null, so show() also returns false.
     */
    public boolean show() {
        if (adStatus != null && adStatus.ordinal() >= AdStatus.RequestSuccess.ordinal() &&
                handler != null) {
            Logger.LogD(positionType," data.getIsVideoAd() : " + data.getIsVideoAd() + "  data.getAdType() : " + data.getAdType());
            // Only a video-flagged response of type "video" goes to showView; every other ad
            // reveals rootView.
            if(data.getIsVideoAd() && "video".equals(data.getAdType())){
                showView();
            }
            else{
                // For "itst", doImageSuccess only caches the bitmap, so it is handed to addImages
                // here at show time rather than when it loaded.
                if("itst".equals(data.getPositionType())&&mIntersBitmap!=null){
                    addImages(mIntersBitmap);
                }
                rootView.setVisibility(View.VISIBLE);
                // addRootView is the subclass hook that attaches rootView to the screen; the base
                // does nothing, so it runs again on every successful show().
                addRootView(rootView);
            }
            Logger.LogD(positionType, "广告View设置为Visible");
            // The show report is posted instead of run inline, so the tracking call and the
            // ShowAPI callback happen in handleMessage after show() has returned.
            Message msg = new Message();
            msg.what = MsgWhat.MSG_TRACK_SHOW.ordinal();
            handler.sendMessage(msg);
            return true;
        }
        Logger.LogD(positionType, "广告未加载成功，请确定在加载成功之后在调用show函数");
        return false;
    }

    /**
     * Unlike show(), only RequestSuccess, ShowAPI and ClickAPI count as loaded; CloseAPI, Destory
     * and Complete return false even though their ordinals are higher.
     */
    public boolean isLoadAds(){
        return adStatus != null && (adStatus.ordinal() == AdStatus.RequestSuccess.ordinal()
         || adStatus.ordinal() == AdStatus.ShowAPI.ordinal() || adStatus.ordinal() == AdStatus.ClickAPI.ordinal());
    }

    /**
     * removeVideo runs first and CloseAPI is set before the rootView check, so the delegate's
     * onClosedAd fires even when the views are already gone, including on a second close().
     */
    public void close() {
        Logger.LogD(positionType, "关闭广告");

        removeVideo();

        setAdStatus(AdStatus.CloseAPI);
        if (rootView == null) {
            return;
        }
        // The WebView is found by the VIEEWID_WEBVIEW id that addHtml gave it.
        if (data != null && "html".equals(data.getAdType())) {
            WebView webview = (WebView) SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
            webview.clearHistory();
            webview.clearCache(true);
            webview.destroy();
        }
        // Clearing the handler's queue stops a running skip countdown and any queued show report.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        rootView.removeAllViews();
        // rootView is detached from whatever parent addRootView attached it to.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }
        rootView = null;
    }


    /**
     * trackUtils is built once and reused across requests, and setAdStatus and the click path
     * depend on it. Both callbacks are ignored once the Activity is finishing.
     */
    protected void request(int apiId, String app_id, String location_id) {
        if (trackUtils == null) {
            trackUtils = new TrackUtils(ctx, volleySingleton, apiId, positionType);
        }
        BaseData baseData = new BaseData(ctx, positionType);
        String ServerTrackURL = RequestUtil.getDobestTrackURL(ctx, positionType, "Track_request", apiId);
        // The app and location ids are trimmed of surrounding whitespace before they are sent.
        baseData.request(apiId, app_id.trim(), location_id.trim(), ServerTrackURL, new BaseDataDelegate() {
            @Override
            public void onRecieveSuccess(ResponseData responseData) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    doApiData(responseData);
                }
            }

            @Override
            public void onRecieveFailed(String errorMsg) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    setAdStatus(AdStatus.LoadAPIFail, "API数据请求错误:" + errorMsg);
                }
            }
        });
    }

    /**
     * The ordinals 0 to 4 are the close-type integers that getCloseButtomType maps from the
     * response, so reordering the constants changes which button each server value selects.
     */
    public enum CloseButtomType {
        CLOSEBUTTONTYPE_HIDDEN, // 0
        CLOSEBUTTONTYPE_SKIP, // 1
        CLOSEBUTTONTYPE_TRNSPARENT, // 2
        CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW, // 3 正常关闭广告按钮（叉图片在广告内部）
        CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW   // 4 正常关闭广告按钮（叉图片在广告外部）
    }

    /**
     * show() tests ordinal >= RequestSuccess, so every constant from RequestSuccess onward counts
     * as loaded there; new states must be placed with that in mind.
     */
    public enum AdStatus {
        RequestStart, //开始请求(网络)
        LoadAPIFail, //获取API数据失败
        LoadAPICuccess,//获取API数据成功(此时还未加载图片资源)
        RequestFail, // 广告请求失败
        RequestSuccess, // 广告请求成功
        ShowAPI, //广告显示
        ClickAPI, //广告点击
        CloseAPI, //广告关闭
        Destory, //销毁广告
        Complete // 广告播放完成
    }

    /**
     * LoadAPICuccess is set first and triggers no callback. The response is then stamped with this
     * view's positionType and kept in data.
     */
    private void doApiData(ResponseData data) {
        setAdStatus(AdStatus.LoadAPICuccess);
        data.setPositionType(positionType);
        this.data = data;
        // A getDbtApiResponse response either already carries a bitmap, which goes straight to
        // addImages, or resets and re-inits ComAssetsFile; neither branch reads the ad type.
        if (data.getDbtApiResponse()) {
            Bitmap bmp = data.getImgView();
            if (bmp != null) {
                addImages(bmp);
            } else {
                ComAssetsFile.setZipFileExists(null);
                ComAssetsFile.initZipFile(ctx);
            }
            return;
        }
        // An ad type that matches none of these strings leaves the status at LoadAPICuccess, so
        // the delegate never hears success or failure.
        if ("html".equals(data.getAdType())) {
            doHtml();
        } else if ("img".equals(data.getAdType())) {
            doImage();
        } else if ("txt".equals(data.getAdType())) {
            doTxt();
        } else if ("img_txt".equals(data.getAdType())) {
            doImageTxt(null);
        } else if ("video".equals(data.getAdType())) {
            doVideo();
        }
    }

    /**
     * The counters are reset so that each new html load can report success and failure once again.
     */
    private void doHtml() {
        Logger.LogD(positionType,"开始处理html广告");
        startCount = 0;
        finishCount = 0;
        errorCount = 0;
        WebViewClient mywc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.LogD(positionType, "点击html广告:" + url);
                // The online "ApiAutoJump" parameter is read on every navigation; an empty value
                // is treated as "0".
                String params = BaseActivityHelper.getOnlineConfigParams(ctx, "ApiAutoJump");
                UserApp.LogD("AutoSkip", "params：" + params);
                if (TextUtils.isEmpty(params)) {
                    params = "0";
                }
                // With a prior touch the navigation counts as a normal click. Without one it is
                // logged and reported as an ApiAutoJumpTrack event with the api id, and when the
                // parameter is "1" it is swallowed with no click action.
                if (touchWebview) {
                    UserApp.LogD("AutoSkip", "点击html广告");
                } else {
                    UserApp.LogD("AutoSkip", "试图自动跳转的广告信息 mApiID:" + mApiID +
                            " mAppID:" + mAppID + " mLocationID:" + mLocationID + " html:" + data.getHtmlUrl());
                    BaseActivityHelper.onEvent("ApiAutoJumpTrack", TypeUtil.ObjectToString(mApiID));
                    new Throwable("自动跳转的Html广告信息 mApiID:" + mApiID +
                            " mAppID:" + mAppID + " mLocationID:" + mLocationID + " html:" + data.getHtmlUrl());
                    if("1".equals(params)){
                        return true;
                    }
                }
                // The url is passed both as deep link and as action url, so adsClickAction first
                // tries to open it as a deep link.
                adsClickAction(null, url, url);
                // Returning true means the WebView never navigates by itself; every link goes
                // through adsClickAction.
                return true;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Logger.LogD(positionType, "shouldOverrideKeyEvent");
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startCount++;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.LogD(positionType,"html广告，onReceivedError:" + "code = " + errorCode + " description = " + description);
                // Only the first error sets RequestFail, so the delegate receives a single failure
                // per html load.
                if (errorCount == 0) {
                    setAdStatus(AdStatus.RequestFail);
                }
                errorCount++;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.LogD(positionType,"html广告，onReceivedSslError = " + error.toString());
                if (errorCount == 0) {
                    setAdStatus(AdStatus.RequestFail);
                }
                errorCount++;
                // The default WebViewClient handling cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        };
        // Progress reaching 100 is taken as the page-loaded signal. finishCount makes the success
        // status, the logo and the ad label happen once, even when progress reaches 100 again.
        WebChromeClient chrome = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    if (finishCount == 0) {
                        Logger.LogD(positionType, "html广告onPageFinished");
                        setAdStatus(AdStatus.RequestSuccess);
                        addLogo(view);
                        addAdsFont();
                    }
                    finishCount++;
                }
            }
        };
        // Old children are removed so that a repeated html load doesn't stack WebViews.
        rootView.removeAllViews();
        CustomWebView webview = new CustomWebView(ctx);
        webview.setWebViewClient(mywc);
        webview.setWebChromeClient(chrome);
        Logger.LogD(positionType, "add WebView");
        rootView.addView(webview, getHtmlLayoutParams());
        // addHtml loads the content and adds the close button, so the WebView must already be in
        // rootView for the button to anchor to it.
        addHtml(webview);
    }

    /**
     * An empty url returns with no status change. The ".gif" test is case-sensitive, so a url
     * ending ".GIF" takes the bitmap path.
     */
    private void doImage() {
        String url = data.getUrl();
        Logger.LogD(positionType, "开始处理图片广告 url ："+ url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.endsWith(".gif")) {
            //如果是gif图片，通过setGifResource加载。
            RequestGifImage(url);
        } else {
            // A max width and height of 0 tells Volley not to downscale; RGB_565 uses 2 bytes per
            // pixel instead of 4.
            ImageRequest imgRequest = new ImageRequest(url, doImageSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doImageFail);
            volleySingleton.addToRequestQueue(imgRequest);
        }
    }

    /**
     * GIF and bitmap requests share doImageFail, so either failure becomes RequestFail.
     */
    private void RequestGifImage(String url) {
        GifImageRequest mgifImageRequest = new GifImageRequest(url, doGifImageSuccess, doImageFail);
        Logger.LogD(positionType, " RequestGifImage ");
        volleySingleton.addToRequestQueue(mgifImageRequest);
    }

    /**
     * The raw GIF bytes are passed on unchanged; decoding happens inside GifImageView.
     */
    private Response.Listener<byte[]> doGifImageSuccess = new Response.Listener<byte[]>() {
        @Override
        public void onResponse(byte[] response) {
            addGifImages(response);
        }
    };

    /**
     * Adds nothing unless a subclass supplies layout params. The base getGifParams returns null.
     * VIEEWID_IMAGE is the id later passed to getChildViewByTag to find the image view again.
     */
    protected void addGifImages(byte[] response) {
        Logger.LogD(positionType, "addGifImages ctx is null " + (ctx == null));
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (response == null) {
            Logger.LogW(positionType, "gif 为空");
            return;
        }

        // The view is built and started before the params check, so when getGifParams returns null
        // it is discarded without being added.
        GifImageView gifImageView = new GifImageView(ctx);
        gifImageView.setId(Constant.VIEEWID_IMAGE);
        gifImageView.setGifResource(response);
        gifImageView.play();

        LayoutParams imgParams = getGifParams(response);
        if (imgParams == null) {
            Logger.LogW(positionType, "params 为空");
            return;
        }
        rootView.addView(gifImageView, imgParams);
        // The logo is only added for responses that aren't getDbtApiResponse, while the ad label
        // is always added.
        if (!data.getDbtApiResponse()) {
            addLogo(gifImageView);
        }
        addAdsFont();
        addCloseButton(gifImageView);
        gifImageView.setOnTouchListener(onTouchListener);
        // Success is set last, so for position types other than "itst" and "video" the automatic
        // show() runs with all child views already in place.
        setAdStatus(AdStatus.RequestSuccess);
    }

    /**
     * Subclass hook that puts rootView on screen; show() calls it each time.
     */
    protected void addRootView(RelativeLayout rootView) {
    };

    protected LayoutParams getGifParams(byte[] res) {
        return null;
    }

    /**
     * Fills the parent, centred, with no margins; subclasses may override it to size the WebView.
     */
    protected LayoutParams getHtmlLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, 0);
        return layoutParams;
    }

    /**
     * 将html写入本地文件并加载到WebView
     *
     * @param mWebView
     */
    protected void addHtml(WebView mWebView) {
        // The html is written to a file named after positionType, e.g. "itst.html", so ads of the
        // same position type reuse one file. The path returned is loaded as the URL.
        String htmlInnerFilePath = SDKCommonFunc.writeHtml2File(ctx, positionType + ".html", data.getHtmlUrl());
        mWebView.loadUrl(htmlInnerFilePath);
        // VIEEWID_WEBVIEW is the id close(), onDestroy(), addLogoToView and addAdsFont pass to
        // getChildViewByTag to find the WebView again.
        mWebView.setId(Constant.VIEEWID_WEBVIEW);
        // The touch listener must be set here so touchWebview is true before the WebView asks to
        // navigate.
        mWebView.setOnTouchListener(onTouchListener);
        addCloseButton(mWebView);
    }

    /**
     * 添加图片广告，非插屏时直接标记请求成功
     *
     * @param bitmap
     */
    protected void addImages(Bitmap bitmap) {
        // The base only changes status. For "itst" the status was already set in doImageSuccess,
        // and the call from show() doesn't set it again.
        if(!"itst".equals(data.getPositionType())) {
            setAdStatus(AdStatus.RequestSuccess);
        }
    }

    /**
     * The empty hooks are left to subclasses; doTxt and doImageTxt are chosen by doApiData for
     * "txt" and "img_txt" and set no status in the base.
     */
    protected void addText(View sv, String title, String txt) {
    };

    protected void addIcon(Bitmap bitmap) {
    };

    protected void doImageTxt(Bitmap bitmap) {
    };

    protected void doTxt() {
    };

    /**
     * For "itst" the bitmap is only cached in mIntersBitmap and success is reported without adding
     * views; show() adds it later.
     */
    private Response.Listener<Bitmap> doImageSuccess = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap bitmap) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (bitmap == null) {
                Logger.LogW(positionType, "图片广告bitmap为空");
                return;
            }
            if("itst".equals(data.getPositionType())){
                mIntersBitmap = bitmap;
                setAdStatus(AdStatus.RequestSuccess);
            }else {
                addImages(bitmap);
            }

        }
    };
    /**
     * Draws the fetched logo and then stores it as a PNG named after the logo URL, which is the
     * file addLogo looks for next time. PNG is lossless, so the quality value 90 has no effect.
     */
    private Response.Listener<Bitmap> doLogoSuccess = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap bitmap) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (bitmap == null) {
                Logger.LogD(positionType, "尝试获取网络Logo图片失败");
                return;
            }
            Logger.LogD(positionType, "尝试获取网络Logo图片成功");
            addLogoToView(bitmap);
            // 存储logo
            if (FileUtils.getLocatDirPath() != null) {
                String urlName = SDKCommonFunc.getUrlFileName(data.getLogoUrl(), ".png");
                File file = new File(FileUtils.getLocatDirPath() + "/" + urlName);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Called for both GIF and bitmap requests; the Volley message is attached to the RequestFail
     * callback.
     */
    private Response.ErrorListener doImageFail = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                setAdStatus(AdStatus.RequestFail, "图片广告请求错误:" + error.getMessage());
            }
        }
    };

    /**
     * A logo failure is only logged; the ad stays up without a logo.
     */
    private Response.ErrorListener doLogoFail = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                Logger.LogD(positionType, "尝试获取网络Logo图片失败");
            }
        }
    };

    /**
     * Looks for a cached logo file whose name comes from the logo URL, with ".png" as the default
     * extension. If there is none it fetches the logo, and doLogoSuccess both adds and stores it.
     * An empty logo URL means no logo.
     */
    protected void addLogo(View sv) {
        String urlName = SDKCommonFunc.getUrlFileName(data.getLogoUrl(), ".png");
        File file = new File(FileUtils.getLocatDirPath() + "/" + urlName);
        if (!file.exists()) { // 若不存在则去获取
            String logo_url = data.getLogoUrl();
            Logger.LogD(positionType, "本地logo不存在,尝试获取网络logo:" + logo_url);

            if (TextUtils.isEmpty(logo_url)) {
                return;
            }
            ImageRequest imgLogoRequest = new ImageRequest(logo_url, doLogoSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doLogoFail);
            volleySingleton.addToRequestQueue(imgLogoRequest);
            return;
        }

        String path = file.getPath();
        Logger.LogD(positionType, "读取本地logo:" + urlName);
        // A file that fails to decode yields null, and then no logo is added.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            addLogoToView(bitmap);
        }
    }

    /**
     * Adds a small "ad" label in grey on a dark background at alpha 180 of 255, about 71% opaque.
     * It is anchored to the bottom-left of the WebView or image, or to rootView's bottom-left when
     * neither is found.
     */
    protected void addAdsFont() {
        if (ctx == null) {
            return;
        }
        TextView tvAd = new TextView(ctx);
        tvAd.setBackgroundColor(Color.argb(180, 30, 30, 30));
        tvAd.setTextColor(Color.rgb(180, 180, 180));
        tvAd.setTextSize(9);
        String strAd = ctx.getResources().getString(R.string.valdarix_ads_ad);
        tvAd.setText(strAd);
        int id = -1;
        if ("html".equals(data.getAdType())) {
            View view = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
            if (view != null) {
                id = view.getId();
            }
        } else if (data.getDbtApiResponse() || ("img".equals(data.getAdType()))) {
            View view = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_IMAGE);
            if (view != null) {
                id = view.getId();
            }
        }
        RelativeLayout.LayoutParams parmsAd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (id == -1) {
            // -1 is the value of RelativeLayout.TRUE, so these rules align the label to the
            // parent's bottom-left edges.
            parmsAd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            parmsAd.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        } else {
            parmsAd.addRule(RelativeLayout.ALIGN_BOTTOM, id);
            parmsAd.addRule(RelativeLayout.ALIGN_LEFT, id);
        }
        if (rootView != null) {
            rootView.addView(tvAd, parmsAd);
        }
    }

    /**
     * Places the logo at its natural size at the bottom-right of the WebView or image, or of
     * rootView when no anchor is found.
     */
    private void addLogoToView(Bitmap bitmap) {
        int id = -1;
        if ("html".equals(data.getAdType())) {
            View view = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
            if (view != null) {
                id = view.getId();
            }
        } else if ("img".equals(data.getAdType())) {
            View view = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_IMAGE);
            if (view != null) {
                id = view.getId();
            }
        }
        RelativeLayout.LayoutParams parmsLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parmsLogo.setMargins(0, 0, 0, 0);
        if (id == -1) {
            parmsLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            parmsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        } else {
            parmsLogo.addRule(RelativeLayout.ALIGN_BOTTOM, id);
            parmsLogo.addRule(RelativeLayout.ALIGN_RIGHT, id);
        }
        ImageView icon = new ImageView(ctx);
        icon.setImageBitmap(bitmap);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setPadding(0, 0, 0, 0);
        if (rootView != null) {
            rootView.addView(icon, parmsLogo);
        }
    }

    /*
     * 关闭按钮尺寸，返回0时使用默认大小
     */
    protected int getCloseBtnWidth() {
        return 0;
    };

    protected int getCloseBtnHeight() {
        return 0;
    };

    /**
     * Returns early without a handler, since the skip countdown needs one. An id of -1 (also
     * View.NO_ID) places the button against rootView. Type CLOSEBUTTONTYPE_TRNSPARENT matches no
     * branch and adds nothing.
     */
    protected void addCloseButton(View sv) {
        if (handler == null) {
            return;
        }
        Logger.LogD(positionType, "开始添加关闭按钮");
        int id = -1;
        if (sv != null) {
            id = sv.getId();
        }
        CloseButtomType type = getCloseButtomType();
        if (CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.equals(type)) { // 0
            Logger.LogD(positionType, "不添加关闭按钮");
        } else if (CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.equals(type)) { // 3
            int resID = R.drawable.ic_ad_close;
            Drawable d = ctx.getResources().getDrawable(resID);
            Button b = new Button(ctx);
            b.setBackgroundDrawable(d);
            b.setPadding(0, 0, 0, 0);
            b.setId(Constant.VIEEWID_CLOSE_IN_VIEW);
            // Every close button and skip view shares closeClick, which calls close().
            b.setOnClickListener(closeClick);
            int width = getCloseBtnWidth();
            int height = getCloseBtnHeight();
            // Both sizes must be nonzero to be used. For example a width of 48 with a height of 0
            // makes both WRAP_CONTENT.
            if (width == 0 || height == 0) {
                width = LayoutParams.WRAP_CONTENT;
                height = LayoutParams.WRAP_CONTENT;
            }
            Logger.LogD(positionType, "关闭按钮在广告View内:" + width + "-" + height);
            RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(width, height);
            if (id == -1) {
                bparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                bparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            } else {
                // The button sits in the top-right corner of the ad view.
                bparams.addRule(RelativeLayout.ALIGN_TOP, id);
                bparams.addRule(RelativeLayout.ALIGN_RIGHT, id);
            }
            bparams.setMargins(0, 0, 0, 0);
            rootView.addView(b, bparams);
        } else if (CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.equals(type)) {
            Logger.LogD(positionType, "广告样式为：广告外部");
            int resID = R.drawable.ic_ad_close_outview;
            Drawable d = ctx.getResources().getDrawable(resID);
            final Button b = new Button(ctx);
            b.setBackgroundDrawable(d);
            b.setId(Constant.VIEEWID_CLOSE_OUT_VIEW);
            b.setPadding(0, 0, 0, 0);
            b.setOnClickListener(closeClick);
            int width = getCloseBtnWidth();
            int height = getCloseBtnHeight();

            if (width == 0 || height == 0) {
                width = LayoutParams.WRAP_CONTENT;
                height = LayoutParams.WRAP_CONTENT;
            }
            Logger.LogD(positionType, "关闭按钮在广告View外:" + width + "-" + height);

            final LayoutParams params = new LayoutParams(width, height);
            if (id == -1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, id);
                params.addRule(RelativeLayout.ALIGN_RIGHT, id);
            }
            params.setMargins(0, 0, 0, 0);
            rootView.addView(b, params);

            // 布局完成后将按钮上移自身高度，放到广告外部
            b.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The height is only known after layout. A button measured at 60 px gets a top
                    // margin of -60, which moves its bottom edge onto the ad view's top edge.
                    params.setMargins(0, -b.getHeight(), 0, 0);
                    b.setLayoutParams(params);
                    // Removing the listener keeps the margin from being applied again on every
                    // later layout pass.
                    b.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });
        } else if (CloseButtomType.CLOSEBUTTONTYPE_SKIP.equals(type)) {
            Logger.LogD(positionType, "广告样式为：跳过广告");

            // 创建一个背景大图片
            DisplayMetrics metrics = new DisplayMetrics();
            // The density converts dp to pixels; at density 2.0, 20 dp becomes 40 px.
            WindowManager WM = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            WM.getDefaultDisplay().getMetrics(metrics);
            float scale = metrics.density;

            int resID = R.drawable.ic_ad_skip;
            Drawable skipImg = ctx.getResources().getDrawable(resID);
            RelativeLayout skipView = new RelativeLayout(ctx);
            skipView.setBackgroundDrawable(skipImg);
            skipView.setPadding(0, 0, 0, 0);
            skipView.setId(Constant.VIEEWID_CLOSE_SKIP);
            // The skip box is sized to the drawable's intrinsic size.
            int imgWidth = skipImg.getIntrinsicWidth();
            int imgHeight = skipImg.getIntrinsicHeight();

            RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);

            // 设置Position
            skipParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            RelativeLayout parentSkipLayout = new RelativeLayout(ctx);
            parentSkipLayout.setOnClickListener(closeClick);
            // The clickable parent is 20 dp wider and 40 dp taller than the image, which enlarges
            // the tap area. At density 3 a 150x60 image gives a 210x180 parent.
            int parentWidth = imgWidth + (int) (20 * scale);
            int parentHeight = imgHeight + (int) (40 * scale);
            RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);

            // 设置Position
            parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            parentSkipLayout.addView(skipView, skipParams);
            // The parent sits 10 dp below the top edge and 20 dp in from the right edge.
            parentLayoutParams.setMargins(0, (int) (10 * scale), (int) (20 * scale), 0);
            rootView.addView(parentSkipLayout, parentLayoutParams);

            RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            countParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            countParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // The number is inset 15% of the image width from the left, and the skip text 14% from
            // the right.
            countParams.setMargins((int) (imgWidth * 0.15f), 0, 0, 0);
            TextView tvCount = new TextView(ctx);
            // getCountDown is in milliseconds and integer division drops the remainder: 5000 and
            // 5999 both show "5", and 999 shows "0".
            tvCount.setText(Integer.toString(data.getCountDown() / 1000));
            tvCount.setTextColor(Color.WHITE);
            skipView.addView(tvCount, countParams);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textParams.setMargins(0, 0, (int) (imgWidth * 0.14f), 0);

            TextView tvSkip = new TextView(ctx);
            tvSkip.setText(Constant.Ln_Skip);
            tvSkip.setTextColor(Color.WHITE);
            skipView.addView(tvSkip, textParams);
            // The skip text gets closeClick too, because its own click listener would otherwise
            // take the tap the parent layout listens for.
            tvSkip.setOnClickListener(closeClick);

            // 启动倒数
            Message msg = new Message();
            msg.what = MsgWhat.MSG_SKIP_COUNTDOWN.ordinal();
            msg.obj = tvCount;
            this.handler.sendMessageDelayed(msg, 1000);
        }
    }

    /** 开始倒计时，由子类实现 */
    protected void startRotateCountDown() {
    }

    /**
     * Maps the response integer to the constant with the same ordinal. A value outside 0 to 4,
     * such as 7 or -1, falls back to HIDDEN.
     */
    protected CloseButtomType getCloseButtomType() {
        int closeType = data.getCloseType();
        Logger.LogD(positionType, " closeType : " + closeType);
        if (closeType == CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.ordinal()) {
            return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
        } else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_SKIP.ordinal()) {
            return CloseButtomType.CLOSEBUTTONTYPE_SKIP;
        } else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT.ordinal()) {
            return CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT;
        } else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.ordinal()) {
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
        } else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.ordinal()) {
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
        } else {
            return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
        }
    }

    /**
     * The views are torn down on the UI thread, also while the activity is finishing.
     * ctx is nulled last, and the later network
     * callbacks check ctx before touching views.
     */
    public void onDestroy() {
        Logger.LogD(positionType, "销毁广告:onDestroy");
        // Destory is set synchronously, before the teardown, and matches no callback branch in
        // setAdStatus.
        setAdStatus(AdStatus.Destory);
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dropping the listener means any later setAdStatus call goes to the logging
                    // delegate from getDelegate.
                    if (listener != null) {
                        listener = null;
                    }
                    if (rootView != null) {
                        if (data != null && "html".equals(data.getAdType())) {
                            WebView webview = (WebView) SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
                            webview.clearHistory();
                            webview.clearCache(true);
                            webview.destroy();
                        }
                        rootView.removeAllViews();
                        ViewGroup vg = (ViewGroup) rootView.getParent();
                        if (vg != null) {
                            vg.removeView(rootView);
                            rootView = null;
                        }
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    ctx = null;
                }
            });
        }
    }

    /**
     * Shared by every close style; a manual close and the end of the skip countdown both end in
     * close().
     */
    private OnClickListener closeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.LogD(positionType, "手动关闭广告");
            close();
        }
    };

    /**
     * One Position is kept per listener, so the ACTION_UP report still holds the down coordinates
     * recorded for the same gesture.
     */
    protected OnTouchListener onTouchListener = new OnTouchListener() {
        Position mPosition = new Position();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The flag is set on every touch, even one that returns false below, so a touched
            // WebView's navigation counts as a click.
            if (!touchWebview) {
                UserApp.LogD("AutoSkip", "touchWebview = true");
                touchWebview = true;
            }

            String atu = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
            UserApp.LogD("AutoSkip", "touchWebview url:" + atu);
            // Without a valid "atu" URL the touch isn't consumed and the view handles it normally,
            // e.g. WebView scrolling and links.
            if(!SDKCommonFunc.isUrl(atu)){
                return false;
            }

            if (data == null) {
                return false;
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int[] realSize = { v.getWidth(), v.getHeight() };
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // clickPositionType 1 records screen coordinates (view location plus local
                // offset). Any other value records local coordinates plus per-mille ratios: a
                // touch at x=100 in a 400 px wide view gives up_r_x = 250.
                if (data.getClickPositionType() == 1) {
                    mPosition.up_x = (int) (location[0] + event.getX());
                    mPosition.up_y = (int) (location[1] + event.getY());
                } else {
                    mPosition.up_x = (int) event.getX();
                    mPosition.up_y = (int) event.getY();
                    mPosition.up_r_x = (int) ((event.getX() / (realSize[0]) * 1000f));
                    mPosition.up_r_y = (int) ((event.getY() / (realSize[1]) * 1000f));
                }
                // A click is only started on ACTION_UP; ACTION_DOWN just records where the gesture
                // began.
                adsClickAction(mPosition);
                break;
            case MotionEvent.ACTION_DOWN:
                if (data.getClickPositionType() == 1) {
                    mPosition.down_x = (int) (location[0] + event.getX());
                    mPosition.down_y = (int) (location[1] + event.getY());
                } else {
                    mPosition.down_x = (int) event.getX();
                    mPosition.down_y = (int) event.getY();
                    mPosition.down_r_x = (int) ((event.getX() / (realSize[0]) * 1000f));
                    mPosition.down_r_y = (int) ((event.getY() / (realSize[1]) * 1000f));
                }
                break;
            default:
                break;
            }
            return true;
        }
    };

    protected void adsClickAction(Position position) {
        if (data == null) {
            return;
        }
        String deepLink = data.getAdDeepLink();
        if (deepLink != null) {
            deepLink = deepLink.replaceAll(" ", "");
        }
        Logger.LogW(positionType, "dpUrl : " + deepLink);
        String action_url = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
        if (action_url != null) {
            action_url = action_url.replaceAll(" ", "");
        }
        Logger.LogW(positionType, "url : " + action_url);
        adsClickAction(position, deepLink, action_url);
    }

    /**
     * Clearing touchWebview means the next WebView navigation needs a new touch to count as a
     * click.
     */
    protected void adsClickAction(Position position, String deepLink, String action_url) {
        if (data == null) {
            return;
        }
        if(touchWebview){
            touchWebview = false;
            UserApp.LogD("AutoSkip", "touchWebview = false");
        }
        // A deep link result of 1 means it opened. The action URL is then skipped, both the
        // deep-link and click reports are sent and the click is reported to the listener.
        if (SDKCommonFunc.deepLink(ctx, deepLink) == 1) // 尝试deeplink跳转成功，后续不打开URLaction
        {
            Logger.LogW(positionType, "deeplink成功，不在继续打开URL.");
            trackUtils.doTrack(data, "Track_deeplink");
            //顺手把点击也上报了
            trackUtils.doTrack(data, "Track_Click", position);
            setAdStatus(AdStatus.ClickAPI, "");
            return;
        }

        // TrackUtils.replaceUrl derives click_url from the action URL and the click position.
        String click_url = TrackUtils.replaceUrl(action_url, position);
        if(!TextUtils.isEmpty(click_url)&&!click_url.startsWith("http")){
            int result = SDKCommonFunc.deepLink(ctx, click_url);
            if (result == 1)
            {
                // deeplink打开成功，无需继续处理
                trackUtils.doTrack(data, "Track_Click", position);
                Logger.LogW(positionType, "url不是一个正常的url，尝试使用deeplink打开。");
                setAdStatus(AdStatus.ClickAPI, "");
                return;
            }
            else if(result ==2)
            {
                String[] urlArray = click_url.split("://");
                if(urlArray.length>1) {
                    click_url = click_url.replace(urlArray[0], "http");
                }
            }
        }

        if (TextUtils.isEmpty(click_url)) {
            Logger.LogW(positionType, "点击广告URL为空");
            return;
        }

        if (position != null) {
            Logger.LogD(positionType, String.format("点击广告,位置为：down(%d, %d),up(%d, %d), url=%s", position.down_x, position.down_y, position.up_x, position.up_y, click_url));
        }

        // The action type string is parsed as an int for each comparison. The options are an
        // in-app browser activity with the URL in the "url" extra, an APK download, a market page
        // for the download package name, or a plain ACTION_VIEW intent.
        if (Constant.DBTActionType.WEBVIEWINAPP == Integer.parseInt(data.getActionType())) {
            Intent intent = new Intent(ctx, InAppWebViewAct.class);
            intent.putExtra("url", click_url);
            ctx.startActivity(intent);
        } else if (Constant.DBTActionType.DOWNLOAD == Integer.parseInt(data.getActionType())) {
            Logger.LogD("API", "DOWNLOAD url: " + click_url);
            downloadApp(ctx, click_url,data);
        } else if(Constant.DBTActionType.MARKET == Integer.parseInt(data.getActionType())) {
        	BaseActivityHelper.gotoMaket(ctx, data.getDownloadPackageName(), BaseActivityHelper.getChannelApp());
        } else {
            Uri uri = Uri.parse(click_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(intent);
        }
        // Whichever branch ran, the click is reported once and ClickAPI fires the delegate's
        // onClicked.
        trackUtils.doTrack(data, "Track_Click", position);
        setAdStatus(AdStatus.ClickAPI, "");
    }

    private void startGooglePlay(Context context, String pkgName) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + data.getPkg());
            Logger.LogD(positionType, "startGooglePlay uri : " + uri);
            it.setData(uri);
            it.setPackage("com.android.vending");
            Logger.LogD(positionType, "startGooglePlay intent : " + it.resolveActivity(context.getPackageManager()));
            if (it.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(it);
            } else {
                it = new Intent(Intent.ACTION_VIEW);
                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + data.getPkg());
                Logger.LogD(positionType, "startGooglePlay uri : " + uri);
                it.setData(uri);
                Logger.LogD(positionType, "startGooglePlay intent2 : " + it.resolveActivity(context.getPackageManager()));
                if (it.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(it);
                }
            }
        } catch (ActivityNotFoundException anf) {
            Logger.LogD(positionType, "GoogleMarket Intent not found");
        }
    }

    /**
     * When the response asks for confirmation a dialog is shown: the positive button starts the
     * download and the neutral button only dismisses it. Otherwise the download starts at once.
     */
    private void downloadApp(final Context ctx, final String url, final ResponseData data) {
        if (data.isShowDownloadConfirm()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage("下载提示框");
            builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    downloadAppAction(ctx, url,data);
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            downloadAppAction(ctx, url,data);
        }
    }

    private void downloadAppAction(final Context ctx, final String url,final ResponseData data) {
        // Each download builds a new DownLoadUtils, replacing the previous reference, and passes
        // trackUtils so download steps can be reported.
        mDownLoadUtils = new DownLoadUtils(ctx, url,data,trackUtils);
        mDownLoadUtils.downloadAPK();
    }

    /**
     * Holds the "itst" image between doImageSuccess and show(), where it is handed to addImages.
     */
    private Bitmap mIntersBitmap ;

    protected void setAdStatus(AdStatus adStatus) {
        setAdStatus(adStatus, "");
    }

    protected void setAdStatus(AdStatus adStatus, String errorMsg) {
        // The status is stored before the callback, so a delegate that calls isLoadAds or show()
        // sees the new value.
        this.adStatus = adStatus;
        if (AdStatus.RequestStart.equals(adStatus)) {
            // 无需回调
        } else if (AdStatus.LoadAPICuccess.equals(adStatus)) {
            // 无需回调
        } else if (AdStatus.LoadAPIFail.equals(adStatus)) {
            Logger.LogD(positionType, "API请求失败:" + errorMsg);
            getDelegate().onRecieveFailed(this, errorMsg);
        } else if (AdStatus.RequestFail.equals(adStatus)) {
            Logger.LogD(positionType, "广告请求失败:" + errorMsg);
            getDelegate().onRecieveFailed(this, errorMsg);
        } else if (AdStatus.RequestSuccess.equals(adStatus)) {
            Logger.LogD(positionType, "广告请求成功");

            // trackUtils is created in request(), so success can only be reported after load().
            // The draw is reported before the delegate hears of the success.
            trackUtils.doTrack(data, "Track_draw");
            getDelegate().onRecieveSuccess(this);

            // positionType equals data's position type because doApiData sets it. "itst" and
            // "video" wait for an explicit show(); all others show themselves on success.
            if(!"itst".equals(positionType)
            && !"video".equals(positionType)
            ) {
                show();
            }
        } else if (AdStatus.ShowAPI.equals(adStatus)) {
            getDelegate().onDisplayed(this);
        } else if (AdStatus.ClickAPI.equals(adStatus)) {
            getDelegate().onClicked(this);
        } else if (AdStatus.CloseAPI.equals(adStatus)) {
            getDelegate().onClosedAd(this);
        } else if (AdStatus.Complete.equals(adStatus)) {
            getDelegate().onCompleted(this);
        }
    }

    private DBTDelegate getDelegate() {
        if (listener == null) {
            listener = new DBTDelegate() {
                public void onSpreadPrepareClosed() {
                    Logger.LogD(positionType, "DBTListener onSpreadPrepareClosed");
                }

                public void onRecieveSuccess(final View view) {
                    Logger.LogD(positionType, "DBTListener onRecieveSuccess");
                }

                public void onRecieveFailed(View view, String string) {
                    Logger.LogD(positionType, "DBTListener onSpreadPrepareClosed");
                }

                public void onDisplayed(View view) {
                    Logger.LogD(positionType, "DBTListener onDisplayed");
                }

                public void onClosedAd(View view) {
                    Logger.LogD(positionType, "DBTListener onClosedAd");
                }

                @Override
                public void onClicked(View view) {
                    Logger.LogD(positionType, "DBTListener onClicked");
                }

                @Override
                public void onCompleted(View view) {
                    Logger.LogD(positionType, "DBTListener onCompleted");
                }
            };
        }
        return listener;
    }

    /**
     * Messages carry ordinal() as what, so reordering the constants changes which message id each
     * one uses. This class's handleMessage acts only on MSG_SKIP_COUNTDOWN and MSG_TRACK_SHOW.
     */
    protected enum MsgWhat {
        MSG_SKIP_COUNTDOWN,
        MSG_BANNER_ROTATE,
        MSG_INSERT_ROTATE,
        MSG_TRACK_SHOW,
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (handler == null) {
            return false;
        }
        // A Message that is being delivered can't be sent again, so a copy with the same what and
        // obj is used to reschedule.
        Message msg2 = new Message();
        msg2.what = msg.what;
        msg2.obj = msg.obj;

        if (msg.what == MsgWhat.MSG_SKIP_COUNTDOWN.ordinal()) {
            TextView tvCount = (TextView) msg.obj;
            // With a start of "3", the ticks at 1, 2 and 3 seconds show 2, 1 and 0. The tick at 4
            // seconds reads 0 and calls close().
            int count = Integer.parseInt(tvCount.getText().toString());
            boolean canCount = (count != 0);
            if (canCount) {
                this.handler.sendMessageDelayed(msg2, 1000);
                count--;
                tvCount.setText(Integer.toString(count));
            } else {
                close();
            }
        }
        else if (msg.what == MsgWhat.MSG_TRACK_SHOW.ordinal()) {
            Logger.LogD(positionType, "满足条件，开始上报展示.");
            // Removes show messages still queued, so several show() calls made before this runs
            // produce one report.
            handler.removeMessages(msg.what);
            Logger.LogD(positionType,"mApiID ： " + mApiID +
                    "  data.getActionType() : " + data.getActionType());
            // The show report is skipped for api id 23, and for api id 22 unless the action type
            // is DOWNLOAD; ShowAPI and onDisplayed still happen in every case.
            if (mApiID == 23
                    || (mApiID == 22 && Constant.DBTActionType.DOWNLOAD != Integer.parseInt(data.getActionType()))) {
                Logger.LogD(positionType,"do not track show");
            } else {
                Logger.LogD(positionType, "track show");
                trackUtils.doTrack(data, "Track_Show");
            }

            setAdStatus(AdStatus.ShowAPI);
        }
        return false;
    }

    /**
     * 加载视频内容
     */
    public void doVideo(){

    }

    /**
     * 显示视频内容
     */

    public void showView(){

    }

    /**
     * Empty in the base; subclasses may override it.
     */
    public void setRotate( boolean isRotate){

    }

    /**
     * VideoAct 的结果：宿主 Activity 收到后转给广告View，视频类广告据此上报点击与完成
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 移除视频内容
     */
    public void removeVideo(){

    }

}
