/*
 * Shows an AdMob native ad, with video when the ad has it, as a full-screen interstitial for a
 * custom-event mediation slot. requestInterstitialAd stores the listener, context and slot id,
 * then starts an AdLoader; its native-ad callback checks the text assets, keeps the ad and reports
 * success. showInterstitial later builds a dimmed overlay on the UI thread around a NativeAdView
 * laid out by AutoScaleInterstitialContainer, attaches it to the activity and reveals a close
 * button after a configured delay. Clicks are forwarded once, closeAd detaches the overlay, and
 * onDestroy releases the kept ad. The stored context must be an Activity, because several steps
 * cast it.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.ads.ReportManager;
import com.google.ads.consent.GDPRHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

public class AdmobNativeVideoInterstitialAdapter implements CustomEventInterstitial {
    private static final String TAG = "AdmobPlus NativeVideoInterstitial ";

    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Set by requestInterstitialAd and cast to Activity by the load callback, showInterstitial and
     * initIntersView.
     */
    private Context mContext;
    private NativeAd mNativeAd;
    private RelativeLayout intersRootView;
    private ImageView closeImg;
    private String slotid;
    /**
     * Set by the first click or open callback and never cleared, so each adapter instance forwards
     * and reports at most one click.
     */
    private boolean hasClick;

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            log("onNativeAdLoaded");
            // A result that arrives after the activity began finishing is reported as a load
            // failure instead of being kept.
            if (((Activity) mContext).isFinishing()) {
                mInterstitialListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            if (nativeAd == null) {
                log("requestNativeAds nativeAd is null");
                mInterstitialListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "nativeAd is null", "nativeAd is null"));
                return;
            }

            log("requestNativeAds unifiedNativeAd " + nativeAd);
            log("requestNativeAds unifiedNativeAd.getMedia() " + nativeAd.getMediaContent());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + nativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + nativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + nativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + nativeAd.getBody());

            // The overlay shows headline, call-to-action and body text, so an ad missing any one
            // of them is rejected here as an internal error.
            if (nativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                mInterstitialListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }
            if (nativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                mInterstitialListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }
            if (nativeAd.getBody() == null) {
                log("requestNativeAds unifiedNativeAd.getBody() is null");
                mInterstitialListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            log("requestNativeAds success");

            // Any ad kept from an earlier load is destroyed before it is replaced, so the adapter
            // holds at most one NativeAd.
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }

            mNativeAd = nativeAd;
            // The listener hears of success only after mNativeAd is set, so a showInterstitial
            // call that follows has an ad to build from.
            mInterstitialListener.onAdLoaded();
            ReportManager.getInstance().reportRequestAdScucess(slotid);
        }
    };

    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            log("onAdFailedToLoad error:" + adError.toString());
            // Load errors from the SDK are passed straight to the mediation listener unchanged.
            mInterstitialListener.onAdFailedToLoad(adError);
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");

            // onAdOpened and onAdClicked share this guard, so when both fire for one tap only the
            // first forwards onAdClicked and reports the click.
            if (hasClick) {
                log("hasClick true");
                return;
            }
            hasClick = true;
            mInterstitialListener.onAdClicked();
            ReportManager.getInstance().reportClickAd(slotid);
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");

            if (hasClick) {
                log("hasClick true");
                return;
            }
            hasClick = true;
            mInterstitialListener.onAdClicked();
            ReportManager.getInstance().reportClickAd(slotid);
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }
    };


    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String slotId, MediationAdRequest mediationAdRequest, Bundle bundle) {


        log("Admob调用了requestInterstitialAd，开始发起广告请求");

        // An empty slot id fails at once with an invalid-request error, before any field is
        // stored.
        if (TextUtils.isEmpty(slotId)) {
            customEventInterstitialListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "", ""));
            return;
        }


        mInterstitialListener = customEventInterstitialListener;
        mContext = context;
        slotid = slotId;

        AdLoader.Builder builder = new AdLoader.Builder(context, slotId);
        // The loader asks for landscape media, several images, AdChoices in the top-left corner
        // and video that starts muted.
        builder.forNativeAd(nativeAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(false)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build());

        AdLoader adLoader = builder.build();
        adLoader.loadAd(getRequest());

        ReportManager.getInstance().reportRequestAd(slotid);
    }


    @Override
    public void showInterstitial() {
        log("showInterstitial");

        // There is nothing to show on without an activity that is still running, so this returns
        // without telling the listener.
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay and close button are rebuilt from mNativeAd on every show.
                initIntersView();
                log(" 展示广告");
                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // A view can have only one parent, so the overlay is detached from any earlier
                // container before addContentView adds it again.
                ViewGroup viewGroup = (ViewGroup) intersRootView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(intersRootView);
                }
                ((Activity) mContext).addContentView(intersRootView, rlParams);

                mInterstitialListener.onAdOpened();

                ReportManager.getInstance().reportShowAd(slotid);

                // The delay is read in seconds from online config, with 0 as the fallback; 0 shows
                // the close button at once, while 3 posts the reveal 3000 ms later.
                int showCloseTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three"), 0);
                if (showCloseTime == 0) {
                    closeImg.setVisibility(View.VISIBLE);
                } else {
                    closeImg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeImg.setVisibility(View.VISIBLE);
                        }
                    }, showCloseTime * 1000L);
                }
            }
        });

    }

    private void initIntersView() {
        log(" initIntersView ");
        // Builds nothing when no ad is kept or the activity is gone.
        if (mNativeAd == null || mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }

        intersRootView = new RelativeLayout(mContext);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // The dimmed backdrop consumes every touch, so taps cannot reach the activity underneath
        // while the ad is up.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Pixel sizes are scaled from a 1440-pixel-wide design to the real screen width.
        final float designWidth = 1440;
        float width = BaseActivityHelper.getScreenWidth(mContext);
        float height = BaseActivityHelper.getScreenHeight(mContext);
        /** Close button*/
        Drawable closeIconDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_ad_close);
        // 关闭按钮基础尺寸
        int offset = CommonUtil.dip2px(mContext, 30);

        //关闭按钮增大范围参数
        int moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three"), 0);
        log(" initView  moreSize : " + moreSize);
        Size closeSize = new Size();
        // With offset 90 px (30 dp at density 3), moreSize 0 and a 1080 px screen, 90 * 1080 /
        // 1440 = 67.5, so the icon is drawn about 67 px wide; each unit of moreSize adds 10 px
        // before scaling, and the height uses the same scale to keep the icon's shape.
        float scale = (float) (offset + moreSize * 10) * width / designWidth / closeIconDrawable.getIntrinsicWidth();
        closeSize.width = (int) (closeIconDrawable.getIntrinsicWidth() * scale);
        closeSize.height = (int) (closeIconDrawable.getIntrinsicHeight() * scale);



        // The aspect starts at 16:9, is replaced by the media's own ratio when it has video, and
        // is replaced again by a valid insert_video_scale value.
        float mediaAspect = 16f / 9f;

        //获取插屏视频素材宽高比信息，默认 16：9
        String videoScale = TypeUtil.ObjectToString(BaseActivityHelper.getOnlineConfigParams("insert_video_scale"));
        log("在线参数 insert_video_scale: " + videoScale);


        if (mNativeAd.getMediaContent() != null && mNativeAd.getMediaContent().hasVideoContent()) {
            //如果视频素材，重置默认宽高比
            mediaAspect = mNativeAd.getMediaContent().getAspectRatio();
            log("视频素材宽高比：" + mediaAspect);
        }

        //解析宽高比参数配置
        String[] res = videoScale.split("[:：]");
        try {
            // Any split that is not exactly two parts goes to the same catch as a bad number, so
            // the earlier aspect is kept.
            if (res.length != 2) throw new NumberFormatException();
            mediaAspect = Float.parseFloat(res[0]) / Float.parseFloat(res[1]);
        } catch (NumberFormatException e) {
            log("在线参数 insert_video_scale 格式错误,使用视频素材默认宽高比：" + mediaAspect);
        }

        //视频素材占权重
        float mediaWeight = 2f / 3f;
        // The media takes two thirds of the height by default unless online config supplies
        // another weight.
        mediaWeight = TypeUtil.ObjectToFloatDef(BaseActivityHelper.getOnlineConfigParams("insert_video_weight"), mediaWeight);
        log("在线参数 insert_video_weight: " + mediaWeight);

        NativeAdView nativeAdView = new NativeAdView(mContext);


        // With 40 dp = 120 px at density 3 and a 1080 px screen, 1080 * (1320 / 1440) = 990 px is
        // the ad width.
        int insterstialWidth = (int) (width * ((1440 - CommonUtil.dip2px(mContext, 40)) / 1440.0f));
        AutoScaleInterstitialContainer adInterViewContainer = new AutoScaleInterstitialContainer(mContext);
        adInterViewContainer.setMediaWeight(mediaWeight);
        // The container may use at most 90 % of the screen height.
        adInterViewContainer.setMaxHeight((int) (height * 0.9f));
        adInterViewContainer.setMaxWidth(insterstialWidth);
        adInterViewContainer.setMediaAspect(mediaAspect);

        nativeAdView.addView(adInterViewContainer,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // This spacer has the close button's height and sits at the top, so the media starts below
        // where the button is drawn.
        View view_main = new View(mContext);

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, closeSize.height);
        adInterViewContainer.addView(view_main, llp);
        // The ids 1 to 4 let the RelativeLayout rules stack spacer, media, title, body and the
        // bottom bar with BELOW.
        int id = 1;
        view_main.setId(id);

        llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llp.addRule(RelativeLayout.BELOW, view_main.getId());
        FrameLayout view_media_content_parent = new FrameLayout(mContext);
        id = 2;
        view_media_content_parent.setId(id);
        view_media_content_parent.setBackgroundColor(Color.BLACK);


        adInterViewContainer.addView(view_media_content_parent, llp);
        // The container resizes this frame in onMeasure, so it must be set before the view is
        // first measured.
        adInterViewContainer.setMediaView(view_media_content_parent);

        MediaView mediaView = new MediaView(mContext);
        llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view_media_content_parent.addView(mediaView, llp);


        FrameLayout title = new FrameLayout(mContext);
        id = 3;
        title.setId(id);

        title.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.BELOW, view_media_content_parent.getId());

        title.setLayoutParams(rp);
        log("getHeadline " + mNativeAd.getHeadline());
        String sHeadline;
        if (mNativeAd.getHeadline() == null) {
            sHeadline = "游戏使人快乐";
        } else {
            sHeadline = mNativeAd.getHeadline();
            // Headlines longer than six characters are cut to their first five, so "ABCDEFG"
            // becomes "ABCDE", while a six-character headline stays whole.
            if (sHeadline.length() > 6) {
                sHeadline = sHeadline.substring(0, 5);
            }
        }

        TextView headTitle = new TextView(mContext);
        headTitle.setSingleLine();
        headTitle.setEllipsize(TextUtils.TruncateAt.END);
        headTitle.setText(sHeadline);
        headTitle.setTextSize(32);
        headTitle.setTextColor(Color.BLACK);

        llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(CommonUtil.dip2px(mContext, 5), 0, CommonUtil.dip2px(mContext, 5), 0);

        title.addView(headTitle, llp);

        adInterViewContainer.addView(title);


        FrameLayout item_ad_body_parent = new FrameLayout(mContext);
        id = 4;
        item_ad_body_parent.setId(id);

        item_ad_body_parent.setBackgroundColor(Color.WHITE);

        rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.BELOW, title.getId());

        item_ad_body_parent.setLayoutParams(rp);

        TextView body = new TextView(mContext);
        body.setText(mNativeAd != null ? mNativeAd.getBody() : "");
        body.setTextSize(16);
        body.setTextColor(Color.rgb(0x58, 0x24, 0x81));
        body.setEllipsize(TextUtils.TruncateAt.END);

        llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(CommonUtil.dip2px(mContext, 5), 0, CommonUtil.dip2px(mContext, 5), 0);

        item_ad_body_parent.addView(body, llp);

        adInterViewContainer.addView(item_ad_body_parent);


        RelativeLayout bottom = new RelativeLayout(mContext);

        bottom.setBackgroundColor(Color.WHITE);

        llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.BELOW, item_ad_body_parent.getId());

        adInterViewContainer.addView(bottom, llp);


        RelativeLayout.LayoutParams btnrp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnrp.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnrp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The call-to-action sits in the middle of the bottom bar, with a 20 dp gap below it.
        btnrp.setMargins(0, 0, CommonUtil.dip2px(mContext, 5), CommonUtil.dip2px(mContext, 20));


        FrameLayout callbutn_frame = new FrameLayout(mContext);
        // The frame is registered below as the call-to-action view, so the SDK handles taps on it.
        callbutn_frame.setClickable(false);
        GradientDrawable shape_blue_white = new GradientDrawable();
        shape_blue_white.setColor(Color.parseColor("#00070B"));
        shape_blue_white.setCornerRadius(CommonUtil.dip2px(mContext, 5));
        callbutn_frame.setBackground(shape_blue_white);
        bottom.addView(callbutn_frame, btnrp);



        TextView callbutn = new TextView(mContext);
        int paddingVertical = CommonUtil.dip2px(mContext, 2);
        int paddingHorizontal = CommonUtil.dip2px(mContext, 20);
        callbutn.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        callbutn.setSingleLine();
        callbutn.setEllipsize(TextUtils.TruncateAt.END);

        callbutn.setText(mNativeAd != null ? mNativeAd.getCallToAction() : "");
        callbutn.setTextSize(24);
        callbutn.setTextColor(Color.parseColor("#FF8A919B"));
        callbutn_frame.addView(callbutn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView adText = new TextView(mContext);
        int bg_alpha = 180;
        adText.setBackgroundColor(Color.argb(bg_alpha, 30, 30, 30));
        adText.setTextColor(Color.rgb(180, 180, 180));
        adText.setTextSize(9);
        adText.setText("AD");
        FrameLayout.LayoutParams brotherlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brotherlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The "AD" label is placed on the NativeAdView itself, at its bottom-left corner.
        nativeAdView.addView(adText, brotherlp);



        /** close button**/
        FrameLayout.LayoutParams rLayoutLp;
        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeIconDrawable);


        rLayoutLp = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);
        rLayoutLp.gravity = Gravity.RIGHT;
        // Tapping the close image detaches the overlay and tells the listener the ad closed.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        nativeAdView.addView(closeImg, rLayoutLp);
        // Hidden until showInterstitial reveals it, immediately or after the configured delay.
        closeImg.setVisibility(View.GONE);

        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(insterstialWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The ad is centred in the full-screen overlay at the computed width, and its height
        // follows its content.
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        intersRootView.addView(nativeAdView, adLayoutParams);

        // Every asset view is registered before setNativeAd, so the SDK can bind the ad to views
        // that already exist.
        nativeAdView.setCallToActionView(callbutn_frame);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setHeadlineView(headTitle);
        nativeAdView.setBodyView(body);
        nativeAdView.setNativeAd(mNativeAd);
    }

    /**
     * Holds the close button's computed pixel size.
     */
    class Size {
        public int width;
        public int height;
    }

    /**
     * Removes the overlay from the activity if it was built, then always reports the close to the
     * listener.
     */
    private void closeAd() {
        if (intersRootView != null) {
            ViewGroup endContainer = (ViewGroup) intersRootView.getParent();
            endContainer.removeView(intersRootView);
        }
        mInterstitialListener.onAdClosed();
    }

    /**
     * Drops both callbacks and destroys the kept ad, so this adapter cannot be reused for another
     * request.
     */
    @Override
    public void onDestroy() {
        log(" onDestroy");
        if (nativeAdLoadedListener != null) {
            nativeAdLoadedListener = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    private AdRequest getRequest() {
        Bundle extras = new Bundle();
        // When GDPRHelper's needInitSDK returns false, the extras bundle carries "npa" set to "1".
        if (!GDPRHelper.getInstance().needInitSDK(mContext)) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    private void log(String log) {
        DAULogger.LogDByDebug(TAG + log);
    }
}
