/*
 * Adapts InMobi native ads to the DAU native-ad flow. startRequestAd parses the id string, checks
 * that the InMobi manager has finished initialising, and loads an InMobiNative on the UI thread
 * with the shared nativeAdEventListener. On a successful load, the listener builds a grey
 * RelativeLayout that holds the InMobi primary view and an "Ad" tag. It wraps that layout and the
 * ad's text fields in a DAUNativeAdsInfo and reports it as a one-item list. Impressions and clicks
 * are forwarded through notifyShowAd and notifyClickAd. The mFinish flag is cleared at each
 * request start and set by onFinishClearCache, and it makes a late load result be dropped.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.ad.FeedAdsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InmobiNativeAdapter extends DAUNativeAdapter {

    public static final int ADPLAT_ID = 106;

    /**
     * Once this is true, onAdLoadSucceeded returns without notifying success or failure.
     */
    private boolean mFinish=false;
    private InMobiNative mNative;
    /**
     * Placement id taken from the second value of adIdVals; the UI-thread runnable reads it later
     * to build mNative.
     */
    private Long mPid;

    public InmobiNativeAdapter(Context context, DAUNativeConfig adzConfig,
                               DAUAdPlatDistribConfig adPlatConfig, DAUNativeCoreListener adapterListener){
        super(context,adzConfig,adPlatConfig,adapterListener);
    }

    @Override
    public boolean startRequestAd(int requestType) {
        mFinish=false;
        log("广告开始");
        // adIdVals must hold "initId,placementId". For example, "abc,123" gives initId "abc" and
        // mPid 123. With fewer than two values, false is returned and nothing is loaded. A
        // non-numeric second value makes Long.parseLong throw NumberFormatException out of this
        // method.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length >= 2){
            String initId = ids[0];
            mPid = Long.parseLong(ids[1]);
            log("pid : "+mPid);
            // ctx is cast to Activity here and in the listener, so the adapter needs an Activity
            // context; any other non-null Context throws ClassCastException.
            if (TextUtils.isEmpty(initId)||mPid==null||ctx==null|| ((Activity) ctx).isFinishing()){
                return false;
            }
            InmobiAdManager adManager = InmobiAdManager.getInstance(ctx,initId);
            // If the manager is not yet initialised, no load starts and false is returned.
            if(adManager.isInit()){
                log("start request");
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNative = new InMobiNative(ctx, mPid,nativeAdEventListener);
                        mNative.load();
                    }
                });
                log("return true");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Only sets the flag. A load already under way still completes, but its success is then
        // ignored.
        mFinish = true;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    private NativeAdEventListener nativeAdEventListener = new NativeAdEventListener() {

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
            log("onAdFullScreenDismissed");
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
            log("onAdFullScreenWillDisplay");
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
            log("onAdFullScreenDisplayed");
        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
            log("onUserWillLeaveApplication");
        }

        @Override
        public void onAdImpressed(InMobiNative inMobiNative) {
            log("onAdImpressed");
            // The impression callback, not load success, is what gets reported as the ad being
            // shown.
            notifyShowAd();
        }

        @Override
        public void onAdClicked(InMobiNative inMobiNative) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdStatusChanged(InMobiNative inMobiNative) {
            log("onAdStatusChanged");
        }

        @Override
        public void onAdLoadSucceeded(final InMobiNative inMobiNative) {
            if (ctx == null || ((Activity) ctx).isFinishing()){
                log("onAdLoadSucceeded mFinish true");
                return;
            }
            if (mFinish){
                log("onAdLoadSucceeded mFinish true");
                return;
            }
            // An ad that lacks any one of icon URL, title, description or CTA text is dropped, and
            // neither success nor failure is notified for it.
            if (inMobiNative.getAdIconUrl() == null
                    || inMobiNative.getAdTitle() == null
                    || inMobiNative.getAdDescription() == null
                    || inMobiNative.getAdCtaText() == null){
                log("onAdLoadSucceeded is null ");
                return;
            }
            DAUNativeAdsInfo nativeAdsInfo = setNativeAdInfo(ctx, inMobiNative);
            if (nativeAdsInfo == null){
                notifyRequestAdFail("无填充");
                return;
            }
            List<DAUNativeAdsInfo> nativeAdsInfoList = new ArrayList<>();
            nativeAdsInfoList.add(nativeAdsInfo);
            log("onAdLoadSucceeded  request success");
            notifyRequestAdSuccess(nativeAdsInfoList);
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // A failure that arrives after a timeout, or while the activity is gone or finishing,
            // is not reported.
            if (isTimeOut ||ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("onAdLoadFailed");
            notifyRequestAdFail("onAdLoadFailed");
        }
    };

    /**
     * Builds the view and the content map in one pass. Both views go into the map under
     * parent_view and media_view, next to the ad's text fields, while company and type are fixed
     * values.
     */
    private DAUNativeAdsInfo setNativeAdInfo(Context context,final InMobiNative inMobiNative) {
        ViewGroup container = new RelativeLayout(context);
        container.setBackgroundColor(Color.parseColor("#BBBBBB"));
        RelativeLayout.LayoutParams layoutParamsLandscape = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLandscape.addRule(RelativeLayout.CENTER_IN_PARENT);
        int mDeviceWidth = InmobiAdManager.getDeviceSceenWidth(context);
        // Asks for a primary view 68% of the screen width. For example, 1080 px gives 734, because
        // the cast truncates 734.4.
        int landscapeWidth = (int) (mDeviceWidth * 0.68);
        View mainContainerLandscape = inMobiNative.getPrimaryViewOfWidth(context, container, container, landscapeWidth);
        container.addView(mainContainerLandscape, layoutParamsLandscape);
        // The tag is added after the primary view, so it is drawn above it where the two overlap.
        addAdText(context,container);

        HashMap<String, Object> content = new HashMap<>();
        content.put("parent_view", container);
        content.put("media_view",mainContainerLandscape);
        content.put("title", inMobiNative.getAdTitle());
        content.put("sub_title", inMobiNative.getAdDescription());
        content.put("icon_url",inMobiNative.getAdIconUrl());
        content.put("click_button_txt", inMobiNative.getAdCtaText());
        content.put("rating", inMobiNative.getAdRating());
        content.put("click_url", inMobiNative.getAdLandingPageUrl());
        content.put("company", "Inmobi");
        content.put("type", FeedAdsType.DATA_VIEW);

        DAUNativeAdsInfo nativeAdsInfo = new DAUNativeAdsInfo(new DAUNativeAdsInfo.DAUNativeAdsInfoListener() {
            @Override
            public void onShowNativeAd(View view) {
                log("  onShowNativeAd");
            }

            @Override
            public void onClickNativeAd(View view) {
                log( "requestNativeAds setNativeInstallAdInfo  onClickNativeAd");
                // A click on the host-rendered view is reported to InMobi through this call, which
                // also opens the landing page.
                inMobiNative.reportAdClickAndOpenLandingPage();
            }

            @Override
            public void onRemoveNativeAd(View view) {
                log("requestNativeAds setNativeInstallAdInfo  onRemoveNativeAd");
            }
        });
        nativeAdsInfo.setContent(content);
        return nativeAdsInfo;
    }

    /**
     * Pins a small, semi-transparent "Ad" label to the top end corner of container. The margins
     * are in pixels and the 9 is in sp.
     */
    private void addAdText(Context context,ViewGroup container){
        TextView adsTag = new TextView(context);
        adsTag.setText("Ad");
        adsTag.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adsTag.setTextColor(Color.rgb(180, 180, 180));
        adsTag.setTextSize(9);
        RelativeLayout.LayoutParams adsTagParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adsTagParams.setMargins(0, 2, 2, 0);
        adsTagParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        adsTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(adsTag, adsTagParams);
    }

    private void log(String msg) {
        // Prefixes every message with the platform id, so logs from several adapters can be told
        // apart.
        String tag = adPlatConfig.platId+"------Inmobi Native ";
        DAULogger.LogDByDebug(tag + msg);
    }
}
