/*
 * Requests one native ad from the Google Mobile Ads SDK, checks that it carries the required text,
 * builds a NativeAdView for it and hands it to the base adapter as a one-element list.
 * startRequestAd builds an AdLoader wired to the two listener fields: adListener handles clicks
 * and load failures, and unifiedNativeAdLoadedListener validates the ad, builds the views through
 * setNativeAdInfo and notifies success. The mFinish flag is cleared at the start of each request
 * and set by onFinishClearCache, and both listeners check it so that callbacks arriving after
 * cleanup are dropped. The mediation adapter name captured at load time decides whether request
 * data is reported, which view layout is built and what paid events are tagged with.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.ad.FeedAdsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdmobNativeAdapter extends DAUNativeAdapter {

    // 广告类型标记
    public static final int ADPLAT_ID = 108;
    /**
     * Checked by both listeners; true means this request has been cleaned up, so a late failure or
     * a late loaded ad is ignored.
     */
    private boolean mFinish = false;

    /**
     * Not reset between requests: if a loaded ad has no response info, the previous value stays,
     * initially "". This keeps canReportData false and selects the full view layout, because ""
     * contains neither the Admob adapter name nor the string checked in setNativeAdInfo.
     */
    private String mNativeLoadName = "";

    public AdmobNativeAdapter(Context ctx, DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                              DAUNativeCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    // 获取广告所需实例对象
    @Override
    public boolean startRequestAd(int position) {
        log("广告开始");

        // Only the first comma-separated id is used, so "a,b" gives pid "a". An empty adIdVals
        // splits to [""], which leaves pid empty and rejects the request below.
        String[] idRange = adPlatConfig.adIdVals.split(",");
        log("ids : "  + Arrays.toString(idRange));
        // Cleared here, before any early return, so a cleanup from an earlier request does not
        // silence this one's callbacks.
        mFinish = false;
        String pid = "";
        if(idRange != null && idRange.length > 0){
            pid = idRange[0];
            log("pid : " + pid);
        }
        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        // ctx must be an Activity, because the cast is applied to any non-null context; a
        // finishing Activity cannot host the ad views.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }

        AdLoader.Builder builder = new AdLoader.Builder(ctx, pid);
        // Image assets are downloaded as drawables rather than returned as URLs, which
        // getImageView needs because it reads getIcon().getDrawable().
        builder.forNativeAd(unifiedNativeAdLoadedListener).withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setReturnUrlsForImageAssets(false)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build());
        AdLoader adLoader = builder.build();
        // Returning true only means the load started; the result arrives later through the two
        // listeners.
        adLoader.loadAd(getRequest());

        return true;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // The loaded listener also checks isTimeOut, so an ad that arrives after this point is
        // dropped.
        finish();
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mFinish = true;
        // The loader built in startRequestAd already holds the listener, so clearing the field
        // does not unregister it; mFinish is what silences late callbacks.
        if(adListener != null){
            adListener = null;
        }
    }

    // 监听
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            super.onAdClicked();
            log("onClick");
            // Clicks are reported only here; onClickNativeAd in setNativeAdInfo only logs.
            notifyClickAd();//用户点击广告
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            log("requestNativeAds onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            log("requestNativeAds onAdOpened");
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
            log("requestNativeAds onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Code to be executed when an ad request fails.
            log("requestNativeAds onAdFailedToLoad" + adError.getCode());

            // A failure that arrives after onFinishClearCache must not report a failure for a
            // request that has already ended.
            if(mFinish){
                log("requestNativeAds onAdFailedToLoad mFinish true");
                return;
            }

            // The request is counted before the failure is sent, and notifyAdFailed then calls
            // finish.
            reportRequestAd();
            notifyAdFailed("requestNativeAds onAdFailedToLoad" + adError.getCode());
        }
    };

    // 返回的广告信息
    private NativeAd.OnNativeAdLoadedListener unifiedNativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
            log("requestNativeAds unifiedNativeAd ");
            // Each rejection in this method just returns, without calling notifyRequestAdFail or
            // finish.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }

            if(mFinish){
                log("requestNativeAds unifiedNativeAd mFinish true");
                return;
            }

            if (unifiedNativeAd == null) {
                log("requestNativeAds unifiedNativeAd is null");
                return;
            }

            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());

            // Headline, call to action and body are required because the full layout fills a
            // button and two text views with them; the icon and images may be missing.
            if (unifiedNativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                return;
            }

            if (unifiedNativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                return;
            }

            if (unifiedNativeAd.getBody() == null) {
                log("requestNativeAds unifiedNativeAd.getBody() is null");
                return;
            }

            NativeAdView nativeInstallAdview = new NativeAdView(ctx);
            log("unifiedNativeAd nativeInstallAdview getVisibility : " + nativeInstallAdview.getVisibility());
            // A freshly created view is normally VISIBLE, so this guard only stops the load if the
            // view reports GONE.
            if(nativeInstallAdview.getVisibility() == View.GONE){
                return;
            }

            if(unifiedNativeAd.getResponseInfo() != null){
                mNativeLoadName = unifiedNativeAd.getResponseInfo().getMediationAdapterClassName();
            }

            log(" Loaded name : " + mNativeLoadName);

            // Request data is reported only when the ad was served by the Admob adapter itself;
            // ads from mediated networks leave canReportData false and send no request report.
            if(TextUtils.equals(mNativeLoadName, AdmobManager.ADMOB_ADAPTER_NAME)){
                canReportData = true;
                reportRequestAd();
                reportRequest();
            }else{
                canReportData = false;
            }

            // Revenue callback: only positive micro amounts are reported, tagged with the platform
            // id, zone code, captured adapter name and precision type.
            unifiedNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    DAULogger.LogE(" onPaidEvent unifiedNativeAd adValue.getValueMicros() : " + adValue.getValueMicros());
                    if(adValue != null){
                        if(adValue.getValueMicros() > 0){
                            AdmobManager.getInstance().reportAppPurchase(adValue.getValueMicros(),
                                    adPlatConfig.platId, adzConfig.adzCode, mNativeLoadName, adValue.getPrecisionType());
                        }
                    }
                }
            });

            // The list always holds exactly one entry, because each AdLoader load delivers a
            // single NativeAd to this listener.
            DAUNativeAdsInfo nativeAdsInfo = setNativeAdInfo(ctx, unifiedNativeAd, nativeInstallAdview);
            List<DAUNativeAdsInfo> dauNativeAdsInfoList = new ArrayList<>();
            dauNativeAdsInfoList.add(nativeAdsInfo);

            log("requestNativeAds onAppInstallAdLoaded " + " request success");
            notifyRequestAdSuccess(dauNativeAdsInfoList);//广告填充成功  请求广告成功
        }
    };

    /**
     * Builds the views for the ad and returns them in a DAUNativeAdsInfo whose content map is
     * keyed by role, such as "parent_view", "media_view" and "type". The NativeAdView passed in
     * becomes "parent_view", and removing the ad destroys it.
     */
    private DAUNativeAdsInfo setNativeAdInfo(Context context, NativeAd unifiedNativeAd, NativeAdView nativeInstallAdview) {
        Button button = null;
        MediaView mediaView = null;
        ImageView iconView = null;
        TextView titleView = null;
        TextView descriptionView = null;

        HashMap<String, Object> map = new HashMap<>();
        // Adapter names containing this string get only a media view and type DATA_VIEW; every
        // other name gets the full layout with button, media, icon, headline and body, and type
        // DATA_VIEW_ADMOB.
        if(!mNativeLoadName.contains("VungleNativeAdapter")){
            button = new Button(context);
            button.setText(unifiedNativeAd.getCallToAction());
            nativeInstallAdview.addView(button);

            mediaView = new MediaView(context);
            FrameLayout mediaLayout = getMediaLayoutView(context, mediaView);
            nativeInstallAdview.addView(mediaLayout);

            iconView = getImageView(context, unifiedNativeAd.getIcon()!= null?unifiedNativeAd.getIcon().getDrawable():null);
            nativeInstallAdview.addView(iconView);

            titleView = getTextView(context, unifiedNativeAd.getHeadline());
            nativeInstallAdview.addView(titleView);

            descriptionView = getTextView(context, unifiedNativeAd.getBody());
            nativeInstallAdview.addView(descriptionView);

            // Each asset view is registered before setNativeAd, so the SDK binds the ad to views
            // it already knows for click and impression tracking.
            nativeInstallAdview.setCallToActionView(button);
            nativeInstallAdview.setMediaView(mediaView);
            nativeInstallAdview.setIconView(iconView);
            nativeInstallAdview.setHeadlineView(titleView);
            nativeInstallAdview.setBodyView(descriptionView);
            // 渲染数据
            nativeInstallAdview.setNativeAd(unifiedNativeAd);

            map.put("parent_view", nativeInstallAdview);
            // The button is both the registered call-to-action view and the "active_view" entry,
            // so the click area the caller places is the one the SDK tracks.
            map.put("active_view", button); // 响应点击的区  button
            map.put("media_view", mediaLayout);

            map.put("icon_view", iconView);
            map.put("title_view", titleView); // 标题
            map.put("subtitle_view", descriptionView);// 描述

            map.put("company", "Admob");
            map.put("click_button_txt", unifiedNativeAd.getCallToAction());
            map.put("type", FeedAdsType.DATA_VIEW_ADMOB);
        }else{
            // Only the media view is registered, so no text, icon or button views exist to be
            // placed for this layout.
            mediaView = new MediaView(context);
            FrameLayout mediaLayout = getMediaLayoutView(context, mediaView);
            nativeInstallAdview.addView(mediaLayout);
            nativeInstallAdview.setMediaView(mediaView);
            nativeInstallAdview.setNativeAd(unifiedNativeAd);

            map.put("parent_view", nativeInstallAdview);
            map.put("type", FeedAdsType.DATA_VIEW);
        }

        // DAUNativeAdsInfo
        DAUNativeAdsInfo info = new DAUNativeAdsInfo(new DAUNativeAdsInfo.DAUNativeAdsInfoListener() {
            @Override
            public void onShowNativeAd(View adView) {
                log("requestNativeAds setNativeInstallAdInfo  onShowNativeAd");
                notifyShowAd();
            }

            @Override
            public void onClickNativeAd(View adView) {
                log("requestNativeAds setNativeInstallAdInfo  onClickNativeAd");
            }

            @Override
            public void onRemoveNativeAd(View adView) {
                log("requestNativeAds setNativeInstallAdInfo  onRemoveNativeAd");
                nativeInstallAdview.destroy();
                finish();
            }
        });

        info.setContent(map);
        return info;
    }

    /**
     * The MediaView fills the FrameLayout, so the caller sizes the media by sizing the
     * "media_view" wrapper.
     */
    private FrameLayout getMediaLayoutView(Context context, MediaView mediaView) {
        FrameLayout mFrameLayout = new FrameLayout(context);
        mFrameLayout.addView(mediaView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return mFrameLayout;
    }

    /**
     * A null drawable, used when the ad has no icon, leaves the ImageView empty but still adds it
     * to the layout.
     */
    private ImageView getImageView(Context context, Drawable drawable) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    private TextView getTextView(Context context, String headLine) {
        TextView textView = new TextView(context);
        textView.setText(headLine);
        return textView;
    }

    /**
     * Request options such as targeting come from AdmobManager, so every Admob adapter shares one
     * way of building requests.
     */
    private AdRequest getRequest() {
        return AdmobManager.getInstance().getRequest(ctx);
    }

    /**
     * Failure is sent to the base class first, and finish runs after it.
     */
    private void notifyAdFailed(String msg) {
        notifyRequestAdFail(msg);
        finish();// close
    }

    /**
     * Each log line is prefixed with the platform id so output from different placements can be
     * told apart.
     */
    private void log(String msg) {
        DAULogger.LogDByDebug(adPlatConfig.platId + "------Admob Native " + msg);
    }
}
