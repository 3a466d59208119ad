/*
 * Adapts a native ad from the Google Mobile Ads SDK into a banner for the custom-event banner
 * mediation interface. requestBannerAd saves the listener, context, size and slot id, then starts
 * an AdLoader. When the ad arrives, the native-ad callback checks it, builds a hand-laid-out view
 * in initBannerView and hands that view to the mediation listener. The AdListener passes load
 * failures and clicks on to the same listener. All callbacks read fields that requestBannerAd
 * sets, so it must run first, and onDestroy releases the loaded ad.
 */
package com.google.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.adapters.AdmobManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.utils.CommonUtil;

public class AdmobNativeBannerAdapter implements CustomEventBanner {
    /**
     * Prefix put in front of every message that log writes.
     */
    private static final String TAG = "AdmobPlus Native Banner ";
    /**
     * Must be an Activity, because the load callback casts it to Activity to check whether it is
     * finishing.
     */
    private Context mContext;

    /**
     * Set only after the headline, call-to-action and body checks pass; initBannerView reads it,
     * and onDestroy destroys it and clears it.
     */
    private NativeAd mNativeAd;

    /**
     * Receives every load, failure and click result; it is set in requestBannerAd, so callbacks
     * that fire before that call would hit a null field.
     */
    private CustomEventBannerListener customEventListener;
    /**
     * The ad unit id, which is passed to AdLoader.Builder and also used as the key for every
     * ReportManager report.
     */
    private String slotid;


    /**
     * Set by whichever of onAdOpened or onAdClicked fires first and never reset, so this adapter
     * instance forwards and reports at most one click.
     */
    private boolean hasClick;

    /**
     * Root view handed to onAdLoaded; it is rebuilt on each successful load.
     */
    private NativeAdView nativeAdView;


    /**
     * White RelativeLayout filling nativeAdView, which holds the media, text, button and badge
     * views.
     */
    private RelativeLayout bannerContainer;


    /**
     * Requested banner size; initBannerView takes the root width and height from it.
     */
    AdSize adSize;
    /**
     * An empty ad unit id fails at once with ERROR_CODE_INVALID_REQUEST, before any field is
     * stored and before anything is reported.
     */
    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String s, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        log("requestBannerAd，开始发起广告请求");
        if (TextUtils.isEmpty(s)) {
            customEventBannerListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "", ""));
            return;
        }

        this.adSize = adSize;
        // Logs the pixel size resolved against this context; the same conversion is used later for
        // the layout.
        log("adsize width height " + adSize.getWidthInPixels(context) + "  " + adSize.getHeightInPixels(context));
        customEventListener = customEventBannerListener;
        mContext = context;

        slotid = s;

        AdLoader.Builder builder = new AdLoader.Builder(context, s);

        // With image URLs not requested, the SDK supplies image drawables, which initBannerView
        // reads directly for the main image's intrinsic size.
        builder.forNativeAd(nativeAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(false)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build());
        AdLoader adLoader = builder.build();
        // Loading is asynchronous; the result arrives only through nativeAdLoadedListener or
        // adListener.
        adLoader.loadAd(getRequest());

        // The request is reported as soon as loading starts, whatever the outcome turns out to be.
        ReportManager.getInstance().reportRequestAd(slotid);
    }


    /**
     * Initialized with the instance, so it already exists when requestBannerAd passes it to the
     * builder.
     */
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
            log("onNativeAdLoaded");
            // A finishing host Activity turns the loaded ad into an internal-error failure, so no
            // view is built for a screen that is going away.
            if (((Activity) mContext).isFinishing()) {
                customEventListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            if (unifiedNativeAd == null) {
                log("requestNativeAds nativeAd is null");
                customEventListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "nativeAd is null", "nativeAd is null"));
                return;
            }

            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());

            // Headline, call-to-action and body are each required; the first one missing fails the
            // load. Images are checked later, in initBannerView.
            if (unifiedNativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                customEventListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            if (unifiedNativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                customEventListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            if (unifiedNativeAd.getBody() == null) {
                log("requestNativeAds unifiedNativeAd.getBody() is null");
                customEventListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            log("requestNativeAds success");
            // Must be stored before initBannerView, which reads mNativeAd rather than taking a
            // parameter.
            mNativeAd = unifiedNativeAd;

            // initBannerView returns false only when the ad has no images, and that case is
            // reported as a render failure.
            if (initBannerView()) {
                customEventListener.onAdLoaded(nativeAdView);

                // Success and show are reported together at load time, not when an impression is
                // recorded.
                ReportManager.getInstance().reportRequestAdScucess(slotid);
                ReportManager.getInstance().reportShowAd(slotid);

            } else {
                log("render fail");
                customEventListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
            }

        }
    };

    /**
     * Only failures and clicks reach the mediation listener; the close, load and impression
     * callbacks just log.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            log("onAdFailedToLoad");
            // LoadAdError is an AdError, so the SDK's own code and message are passed through
            // unchanged.
            customEventListener.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");
            // onAdOpened and onAdClicked share one flag, so a single tap that triggers both
            // reports only once.
            if (hasClick) {
                log("hasClick true");
                //防止一次点击多次调用
                return;
            }

            hasClick = true;
            customEventListener.onAdClicked();
            ReportManager.getInstance().reportClickAd(slotid);
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            log("onAdClicked");

            if (hasClick) {
                log("hasClick true");
                //防止一次点击多次调用
                return;
            }

            hasClick = true;
            customEventListener.onAdClicked();

            ReportManager.getInstance().reportClickAd(slotid);
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }
    };

    /**
     * Lays out, from left to right, a vertically centered media view, a text column split into
     * headline and body halves, and a call-to-action button, with an AD badge in the bottom-right
     * corner. It then binds the ad to the view.
     */
    private boolean initBannerView() {


        nativeAdView = new NativeAdView(mContext);


        // The root takes its exact pixel size from the requested adSize.
        ViewGroup.LayoutParams nativeAdViewLayoutParams = new ViewGroup.LayoutParams(adSize.getWidthInPixels(mContext), adSize.getHeightInPixels(mContext));
        nativeAdView.setLayoutParams(nativeAdViewLayoutParams);


        bannerContainer = new RelativeLayout(mContext);
        bannerContainer.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams bannerContainerParms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nativeAdView.addView(bannerContainer, bannerContainerParms);

        // With no images it returns false; nativeAdView and bannerContainer are already created by
        // then, but no ad is bound to them.
        if (mNativeAd.getImages() != null && mNativeAd.getImages().size() > 0) {
            Drawable drawable = mNativeAd.getImages().get(0).getDrawable();
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            log("mediaView mainImage w: " + drawableWidth + " h: " + drawableHeight);
            log("mediaView mainImage url: " + mNativeAd.getImages().get(0).getUri());

            // Uses the original ad size kept by ReportManager, not adSize, for the image scaling
            // and the button height.
            int orignaHeight = ReportManager.getInstance().getOrignalAdSize().getHeightInPixels(mContext);
            int adSizeHeight = adSize.getHeightInPixels(mContext);


            // Scales the first image to orignaHeight while keeping its aspect ratio. For a
            // 1200x628 image and orignaHeight 150, the width is 1200*150/628 = 286 after integer
            // division.
            int mediaViewWidth = drawableWidth * orignaHeight / drawableHeight;
            log("mediaView  w: " + mediaViewWidth + " h: " + adSizeHeight);

            MediaView mediaView = new MediaView(mContext);
            // IDs 100 and 101 are the anchors that the RIGHT_OF and BELOW rules below refer to.
            mediaView.setId(100);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            // The width follows orignaHeight, but the height is adSize's height, so the box can
            // differ from the image's ratio when the two heights differ.
            RelativeLayout.LayoutParams mediaViewParms = new RelativeLayout.LayoutParams(mediaViewWidth, adSizeHeight);
            mediaViewParms.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mediaViewParms.setMargins(0, 0, 0, 0);
            bannerContainer.addView(mediaView, mediaViewParms);

            nativeAdView.setMediaView(mediaView);


            RelativeLayout textViewContaoner = new RelativeLayout(mContext);
            textViewContaoner.setId(101);
            // The text width is the banner width minus the media width, the 10 px left margin, the
            // button width and the button's 10 px right margin. For example, 1080 − 286 − 10 − 240
            // − 10 = 534, taking 240 as the button width. The height is half the banner.
            RelativeLayout.LayoutParams textViewContaonerParms = new RelativeLayout.LayoutParams(adSize.getWidthInPixels(mContext) - mediaViewWidth - 10 - CommonUtil.dip2px(mContext, 80) - 10, adSize.getHeightInPixels(mContext) / 2);
            textViewContaonerParms.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            textViewContaonerParms.addRule(RelativeLayout.RIGHT_OF, mediaView.getId());
            textViewContaonerParms.setMargins(10, 0, 0, 0);
            bannerContainer.addView(textViewContaoner, textViewContaonerParms);


            TextView titleTextView = new TextView(mContext);
            // The headline was already checked for null; an empty string is still shown as empty
            // text.
            titleTextView.setText(!TextUtils.isEmpty(mNativeAd.getHeadline()) ? mNativeAd.getHeadline() : "");
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setTextSize(16);
            titleTextView.setTextColor(Color.argb(180, 0, 0, 0));
            RelativeLayout.LayoutParams titleTextViewParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextViewParms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textViewContaoner.addView(titleTextView, titleTextViewParms);
            // The whole top-half container is registered as the headline asset, not just the
            // TextView.
            nativeAdView.setHeadlineView(textViewContaoner);


            RelativeLayout descTextViewContaoner = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams descTextViewContaonerParms = new RelativeLayout.LayoutParams(adSize.getWidthInPixels(mContext) - mediaViewWidth - 10 - CommonUtil.dip2px(mContext, 80) - 10, adSize.getHeightInPixels(mContext) / 2);
            // Sits in the bottom half, below the headline container (ID 101) and to the right of
            // the media view (ID 100).
            descTextViewContaonerParms.addRule(RelativeLayout.BELOW, textViewContaoner.getId());
            descTextViewContaonerParms.addRule(RelativeLayout.RIGHT_OF, mediaView.getId());
            descTextViewContaonerParms.setMargins(10, 0, 0, 0);
            bannerContainer.addView(descTextViewContaoner, descTextViewContaonerParms);


            TextView descTextView = new TextView(mContext);
            descTextView.setText(mNativeAd.getBody());
            descTextView.setSingleLine();
            descTextView.setEllipsize(TextUtils.TruncateAt.END);
            descTextView.setTextSize(14);
            descTextView.setTextColor(Color.argb(120, 0, 0, 0));
            RelativeLayout.LayoutParams descTextViewParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            descTextViewParms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            descTextViewContaoner.addView(descTextView, descTextViewParms);
            nativeAdView.setBodyView(descTextViewContaoner);


            RelativeLayout buttonContaoner = new RelativeLayout(mContext);
            // A full-height column on the right whose 10 px right margin matches the margin
            // subtracted from the text width.
            RelativeLayout.LayoutParams buttonContaonerParms = new RelativeLayout.LayoutParams(CommonUtil.dip2px(mContext, 80), adSize.getHeightInPixels(mContext));
            buttonContaonerParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            buttonContaonerParms.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            buttonContaonerParms.setMargins(0, 0, 10, 0);
            bannerContainer.addView(buttonContaoner, buttonContaonerParms);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.BLACK);  // 背景色
            gd.setCornerRadius(10);      // 角度

            TextView buttontextView = new TextView(mContext);
            buttontextView.setBackground(gd);

            buttontextView.setGravity(Gravity.CENTER);
            buttontextView.setText(mNativeAd.getCallToAction());
            buttontextView.setSingleLine();
            buttontextView.setEllipsize(TextUtils.TruncateAt.END);
            buttontextView.setTextSize(12);
            // The button's height is half of orignaHeight, and it is centered vertically in its
            // full-height column.
            RelativeLayout.LayoutParams buttontextViewParms = new RelativeLayout.LayoutParams(CommonUtil.dip2px(mContext, 80), orignaHeight / 2);
            buttontextViewParms.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            buttonContaoner.addView(buttontextView, buttontextViewParms);
            // The container, not the inner TextView, is the call-to-action asset, so taps anywhere
            // in the right column count.
            nativeAdView.setCallToActionView(buttonContaoner);

            // The badge is added last, so RelativeLayout draws it above the button column it
            // overlaps in the bottom-right corner.
            TextView adMarkView = new TextView(mContext);
            adMarkView.setBackgroundColor(Color.argb(180, 30, 30, 30));
            adMarkView.setTextColor(Color.rgb(180, 180, 180));
            adMarkView.setTextSize(9);
            adMarkView.setText("AD");
            adMarkView.setPadding(5, 0, 5, 0);
            RelativeLayout.LayoutParams adMarkViewParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adMarkViewParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adMarkViewParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            adMarkViewParms.setMargins(0, 0, 5, 5);
            bannerContainer.addView(adMarkView, adMarkViewParms);


            // Binding comes after every asset view is registered, so the SDK sees the full set of
            // assets.
            nativeAdView.setNativeAd(mNativeAd);
            return true;
        } else {
            return false;
        }


    }


    /**
     * Destroys the held native ad and clears its reference. The view objects are left for the
     * mediation layer that received them.
     */
    @Override
    public void onDestroy() {
        log("onDestroy");
        if (nativeAdLoadedListener != null) {
            nativeAdLoadedListener = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * Intentionally empty; the native ad view needs no pause handling here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * 初始化admob广告请求对象
     */
    private AdRequest getRequest() {
        // The request is built entirely by AdmobManager from the stored context, so mContext must
        // be set before this is called.
        return AdmobManager.getInstance().getRequest(mContext);
    }


    private void log(String str) {
        // Debug-only logging, with every message prefixed by TAG.
        DAULogger.LogDByDebug(TAG + str);
    }

}
