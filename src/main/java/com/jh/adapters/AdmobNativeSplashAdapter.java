/*
 * Loads one native ad through the Google Mobile Ads AdLoader and shows it as a full-screen splash
 * whose layout is built entirely in code. startRequestAd takes the first configured id, builds the
 * loader with the two listener fields and sends the request. When an ad arrives, the loaded
 * listener checks the timeout flag and the activity state, moves to the UI thread, adds a
 * NativeAdView over the activity content, and hands it to createShowView to build the layout and
 * bind the ad's assets. The layout helpers and createShowView share fixed integer view ids held in
 * fields, so binding works only after initSplashView has tagged each view. A one-second Timer
 * counts down from downNumber and closes the splash at zero, and the skip label can close it
 * sooner.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash adapter registered under platform id 110; it never reports a cached request, because
 * isCacheRequest returns false.
 */
public class AdmobNativeSplashAdapter extends DAUSplashAdapter {
    public static final int ADPLAT_ID = 110;

    /**
     * Set from ctx in startRequestAd; the UI-thread callback adds the ad view to this activity's
     * content, so an ad can only be shown after startRequestAd has run.
     */
    private Activity mActivity;
    /**
     * Replaced with a new Timer each time addSkipButton builds a skip button; both the countdown
     * reaching zero and a skip click cancel it.
     */
    private Timer timer;
    /**
     * Null until startRequestAd builds it, and null again after onFinishClearCache; the loaded
     * listener ignores an ad when this is null, and uses its isLoading state to decide between
     * failing and showing.
     */
    private AdLoader adLoader;

    /**
     * Lifecycle listener attached to the loader: close and click are forwarded to the base class
     * notifications, and a load failure reports the request and then signals failure with the
     * error code in the message.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            notifyCloseAd();
        }
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            log("onAdFailedToLoad" + error.getCode());
            reportRequestAd();
            notifyRequestAdFail("onAdFailedToLoad" + error.getCode());
        }
    };

    /**
     * Receives the loaded native ad and decides whether to show it; all view work is posted
     * through runOnUiThread.
     */
    private NativeAd.OnNativeAdLoadedListener unifiedLoadedListener = new NativeAd.OnNativeAdLoadedListener() {


        @Override
        public void onNativeAdLoaded(final NativeAd unifiedNativeAd) {
            // Late ads are dropped with no notification: once requestTimeOut has set isTimeOut, or
            // the activity is null or finishing, nothing is reported or shown.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }

            // onFinishClearCache nulls adLoader, so an ad delivered after cleanup is ignored here.
            if (null == adLoader) {
                return;
            }

            // While the loader still reports that it is loading, this ad is not shown and failure
            // is signalled instead.
            if (adLoader.isLoading()) {
                log("Unified is loading");
                notifyRequestAdFail("Install ads还未填充");
            } else {
                // The name stays empty when the ad has no response info. Only a name equal to
                // AdmobManager.ADMOB_ADAPTER_NAME sets canReportData and reports the request; an
                // ad from any other mediation adapter turns reporting off but is still shown.
                String name = "";
                if (unifiedNativeAd.getResponseInfo() != null) {
                    name = unifiedNativeAd.getResponseInfo().getMediationAdapterClassName();
                }
                log(" Loaded name : " + name);
                if (!TextUtils.equals(name, AdmobManager.ADMOB_ADAPTER_NAME)) {
                    canReportData = false;
                } else {
                    canReportData = true;
                    reportRequestAd();
                    reportRequest();
                }

                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because requestTimeOut or the activity finishing can
                        // happen between posting this runnable and its running.
                        if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                            return;
                        }
                        log("Unified ads准备完成" + String.valueOf(unifiedNativeAd));
                        // The ad view is added at full size over the activity content. The layout
                        // is built inside it before setNativeAd, so the asset views are already
                        // registered when the ad is bound; success and show are then notified
                        // together.
                        NativeAdView adView = new NativeAdView(ctx);
                        RelativeLayout.LayoutParams RelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mActivity.addContentView(adView,RelativeParams);
                        createShowView(adView,unifiedNativeAd);
                        adView.setNativeAd(unifiedNativeAd);
                        notifyRequestAdSuccess();
                        notifyShowAd();
                    }
                });
            }
        }
    };




    /**
     * Countdown start in seconds for the skip button. Each timer tick lowers it by one, and it is
     * never reset, so a second skip button built by the same adapter would continue from the
     * current value.
     */
    private int downNumber = 5;
    /**
     * Fixed view ids that link the built layout to asset binding: the layout helpers assign them
     * with setId, and createShowView finds the same views with findViewById.
     */
    private int titleLogoView = 10000;
    private int titleInfoView = 10001;
    private int titleContentView = 10002;
    private int imageInfo = 10003;
    private int imageContent = 10005;
    private int buttonView = 10006;
    private int media = 10007;


    /**
     * Passes everything to the base adapter; nothing is requested until startRequestAd is called.
     */
    public AdmobNativeSplashAdapter(ViewGroup viewGroup, Context context, DAUSplashConfig splashConfig, DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener splashListener) {
        super(viewGroup, context, splashConfig, adPlatConfig, splashListener);

    }


    /**
     * Returns true as soon as the request is sent, before any result arrives; every outcome comes
     * later through the two listener fields.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        boolean isOk = false;


        String[] adIds = adPlatConfig.adIdVals.split(",");

        // split drops trailing empty strings, so a value made only of commas, such as ",", gives
        // length 0; an empty value gives one empty id, which the isEmpty check below rejects.
        if (adIds.length < 1) {
            return false;
        }

        // Only the first id is used: for adIdVals "a,b" the request goes to "a".
        String pid = adIds[0];

        log("pid : " + pid);

        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx is cast to Activity here and in every callback, so the adapter relies on being given
        // an Activity as its context.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        log("开始初始化");
        mActivity = (Activity)ctx;
        // Native-only loader requesting landscape media and a single image without URLs, with
        // AdChoices at the top left and videos starting muted.
        adLoader = new AdLoader.Builder(ctx, pid)
                .forNativeAd(unifiedLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(false)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(false)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                        .build())
                .build();
        adLoader.loadAd(getRequest());
        isOk = true;

        log("return " + isOk);
        return isOk;
    }

    /**
     * Drops the loader and the lifecycle listener; a native ad delivered after this is ignored by
     * the adLoader null check in the loaded listener.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if(adLoader != null){
            adLoader = null;
        }
        if(adListener != null){
            adListener = null;
        }
    }

    /**
     * isTimeOut is set before finish, so both checks in the loaded listener reject any ad that
     * arrives after the timeout.
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        isTimeOut = true;
        finish();
    }

    /**
     * Builds the layout, registers each asset view with the NativeAdView through its fixed id,
     * then fills only the assets the ad provides; a view whose asset is missing keeps its empty
     * state.
     */
    private void createShowView(NativeAdView adView, NativeAd unifiedNativeAd) {

        // Build the splash layout inside the native ad view
        initSplashView(adView);

        // Register the asset views with the native ad view
        adView.setIconView(adView.findViewById(titleLogoView));
        adView.setHeadlineView(adView.findViewById(titleInfoView));
        // Store and price are registered on the same text view, which shows both joined by a
        // space.
        adView.setStoreView(adView.findViewById(titleContentView));
        adView.setPriceView(adView.findViewById(titleContentView));
        adView.setBodyView(adView.findViewById(imageInfo));
        adView.setCallToActionView(adView.findViewById(buttonView));
        adView.setMediaView((com.google.android.gms.ads.nativead.MediaView) adView.findViewById(media));

        // Fill the asset views with the ad's content
        if (!TextUtils.isEmpty(unifiedNativeAd.getHeadline()) && null != adView.getHeadlineView()){
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        }
        if (!TextUtils.isEmpty(unifiedNativeAd.getBody()) && null != adView.getBodyView()){
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }
        if (!TextUtils.isEmpty(unifiedNativeAd.getCallToAction()) && null != adView.getCallToActionView()){
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon != null && null != adView.getIconView()){
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
        }

        if ((unifiedNativeAd.getPrice() != null || unifiedNativeAd.getStore() != null) && null != adView.getStoreView()){
            String storeString = unifiedNativeAd.getPrice() +" "+ unifiedNativeAd.getStore();
            ((TextView) adView.getStoreView()).setText(String.valueOf(storeString));
        }

        // The extras text goes to the centred text view tagged imageContent, which is not
        // registered as an asset view.
        Bundle extras = unifiedNativeAd.getExtras();
        if (extras.containsKey("DegreeOfAwesomeness")) {
            TextView im_content = (TextView) adView.findViewById(imageContent);
            im_content.setText(extras.getString("DegreeOfAwesomeness"));
        }
    }

    /**
     * Builds a white full-size RelativeLayout inside the ad view, holding a vertically centred
     * column of assets and a skip button in the top-right corner.
     */
    private void initSplashView(ViewGroup nativeAdView) {
        if (ctx == null) {
            return;
        }

        RelativeLayout splashView = new RelativeLayout(ctx);
        nativeAdView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams splashViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nativeAdView.addView(splashView, splashViewParams);

        //layer 1
        LinearLayout topLayout = new LinearLayout(ctx);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        // Side padding is 5% of the screen width: a 1080 px wide screen gives 54 px on each side.
        int topPading = (int) (CommonUtil.getScreenWidth(ctx) * 0.05);
        topLayout.setPadding(topPading, dp2px(ctx, 10), topPading, dp2px(ctx, 5));
        RelativeLayout.LayoutParams topViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        splashView.addView(topLayout, topViewParams);

        initInfoView(topLayout);

        if (ctx == null) {
            return;
        }
        // The skip button's background is the host app's ic_ad_skip drawable found by reflection;
        // the drawable's intrinsic size also sets the button's size.
        int res = getIdByName(ctx);
        if (ctx == null) {
            return;
        }
        Drawable drawableTop = ctx.getResources().getDrawable(res);

        RelativeLayout skipButton = addSkipButton(drawableTop);
        if (skipButton != null) {
            // Pinned top-right with a 20 px top margin and a 40 px right margin, given in raw
            // pixels rather than dp.
            RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            skipButtonParams.setMargins(0,20,40,0);
            splashView.addView(skipButton, skipButtonParams);
        }

    }

    /**
     * Fills the column from top to bottom: the icon row with headline and store line, a two-line
     * body, the centred extras text, the media view and the call-to-action row. A null from any
     * helper stops the build at that point, so every later view is left out.
     */
    private void initInfoView(LinearLayout topLayout) {
        if (ctx == null) {
            return;
        }
        ViewGroup titleLayout = titleView();
        if (titleLayout == null) {
            return;
        }
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, 0, 0, dp2px(ctx, 5));
        topLayout.addView(titleLayout, titleLayoutParams);

        TextView topTitleTV = loadTitleView();
        if (topTitleTV == null) {
            return;
        }
        LinearLayout.LayoutParams topTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, 0, 0, dp2px(ctx, 5));
        topLayout.addView(topTitleTV, topTitleParams);

        TextView cententTV = addText(6, 1);
        if (cententTV == null) {
            return;
        }
        cententTV.setId(imageContent);
        LinearLayout.LayoutParams centParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cententTV.setGravity(Gravity.CENTER);
        topLayout.addView(cententTV, centParams);

        if (ctx == null) {
            return;
        }
        MediaView mediaView = new MediaView(ctx);
        mediaView.setId(media);
        mediaView.setPadding(1, 1, 1, 1);
        // The media area is 60% of the screen height: a 1920 px tall screen gives 1152 px.
        int middleScreenImageHeight = (int) (CommonUtil.getScreenHeight(ctx) * 0.6);
        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, middleScreenImageHeight);
        middleParams.gravity = Gravity.CENTER;
        middleParams.setMargins(0, dp2px(ctx, 5), 0, dp2px(ctx, 10));
        topLayout.addView(mediaView, middleParams);

        RelativeLayout bottomInfoView = loadInfoView();
        if (bottomInfoView == null) {
            return;
        }
        // Replaces the grey background that loadInfoView sets with a fully transparent one.
        bottomInfoView.setBackgroundColor(0x00000000);
        RelativeLayout.LayoutParams bottomInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topLayout.addView(bottomInfoView, bottomInfoParams);
    }


    /**
     * Creates a new timer and a view holding the countdown number on the left and the skip label
     * on the right. Each is inset from its edge by a share of the drawable width: a 200 px wide
     * drawable gives a 30 px left margin and a 44 px right margin.
     */
    private RelativeLayout addSkipButton(Drawable drawableTop) {
        timer = new Timer();
        if (ctx == null) {
            return null;
        }

        RelativeLayout jump = new RelativeLayout(ctx);
        jump.setBackgroundDrawable(drawableTop);
        jump.setPadding(0, 0, 0, 0);

        int buttonWidth = drawableTop.getIntrinsicWidth();
        RelativeLayout.LayoutParams labelTopLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelTopLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        labelTopLeftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        labelTopLeftParams.setMargins((int)(buttonWidth * 0.15f),0,0,0);
        if (ctx == null) {
            return null;
        }

        final TextView tv_countDown = new TextView(ctx);
        tv_countDown.getPaint().setFakeBoldText(true);
        tv_countDown.setTextColor(Color.WHITE);
        tv_countDown.setText(String.valueOf(downNumber));
        jump.addView(tv_countDown, labelTopLeftParams);

        // Ticks once a second after a one-second delay on the timer's own thread, then moves to
        // the UI thread because the label and the close notification touch views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ctx == null || ((Activity)ctx).isFinishing()) {
                    return;
                }
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 5, the first five ticks show 4, 3, 2, 1 and 0, and the
                        // sixth closes, about six seconds in. The timer is cancelled before
                        // closing so later ticks do not call notifyCloseAd again.
                        if (downNumber <= 0) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            notifyCloseAd();
                        } else {
                            downNumber--;
                            tv_countDown.setText(String.valueOf(downNumber));
                        }
                    }
                });
            }
        }, 1000, 1000);

        final RelativeLayout.LayoutParams labelTopRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelTopRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        labelTopRightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        labelTopRightParams.setMargins(0,0,(int) (buttonWidth * 0.22f),0);
        TextView txv_name = new TextView(ctx);
        txv_name.setText("跳过");
        txv_name.setTextColor(Color.WHITE);
        txv_name.getPaint().setFakeBoldText(true);
        jump.addView(txv_name, labelTopRightParams);
        // Skipping cancels the countdown before closing, so the timer cannot also close the splash
        // later.
        txv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                if (ctx == null || ((Activity)ctx).isFinishing()) {
                    return;
                }
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyCloseAd();
                    }
                });

            }
        });
        return jump;
    }


    /**
     * Row with a 60 dp icon on a grey background on the left and, beside it, a column holding the
     * one-line headline and the one-line store line, both indented 20 px.
     */
    private ViewGroup titleView() {
        if (ctx == null) {
            return null;
        }

        LinearLayout titleLayout = new LinearLayout(ctx);
        ImageView logo = new ImageView(ctx);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp2px(ctx, 60), dp2px(ctx, 60));
        logoParams.gravity = Gravity.CENTER_VERTICAL;
        logo.setPadding(1, 1, 1, 1);
        logo.setBackgroundColor(Color.parseColor("#CACDD6"));
        logo.setId(titleLogoView);
        titleLayout.addView(logo, logoParams);

        if (ctx == null) {
            return null;
        }
        LinearLayout titleInfoLayout = new LinearLayout(ctx);
        titleInfoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleInfoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLayout.addView(titleInfoLayout, titleInfoParams);

        TextView title = addText(11, 1);
        if (title == null) {
            return null;
        }
        title.setId(titleInfoView);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = 20;
        title.setGravity(Gravity.CENTER_VERTICAL);
        titleInfoLayout.addView(title, titleParams);

        TextView content = addText(8, 1);
        if (content == null) {
            return null;
        }
        content.setId(titleContentView);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.leftMargin = 20;
        content.setGravity(Gravity.CENTER_VERTICAL);
        titleInfoLayout.addView(content, contentLayoutParams);

        return titleLayout;

    }

    /**
     * Creates a bold black TextView with a fixed number of lines and an ellipsis at the end. The
     * size argument is converted with dp2px before it is passed to setTextSize.
     */
    private TextView addText(int textSize, int maxLines) {

        if (ctx == null) {
            return null;
        }
        TextView content = new TextView(ctx);
        content.setTextColor(Color.BLACK);
        content.getPaint().setFakeBoldText(true);
        content.setLines(maxLines);
        content.setTextSize(dp2px(ctx, textSize));
        content.setEllipsize(TextUtils.TruncateAt.END);
        return content;
    }

    /**
     * Call-to-action row: the button is centred, with 30 dp horizontal and 8 dp vertical padding.
     */
    private RelativeLayout loadInfoView() {
        if (ctx == null) {
            return null;
        }
        RelativeLayout infoLayout = new RelativeLayout(ctx);
        infoLayout.setBackgroundColor(Color.parseColor("#55eeeeee"));
        infoLayout.setBackgroundColor(Color.parseColor("#EBEBEB"));
        Button button = addButton();
        if (button == null) {
            return null;
        }
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        button.setPadding(dp2px(ctx, 30), dp2px(ctx, 8), dp2px(ctx, 30), dp2px(ctx, 8));
        button.setId(buttonView);
        infoLayout.addView(button, buttonParams);

        return infoLayout;
    }

    /**
     * Bold grey button on a rectangle with 25 dp rounded corners and a 2 dp grey outline; its
     * buttonView id lets createShowView register it as the call to action.
     */
    private Button addButton() {
        if (ctx == null) {
            return null;
        }
        Button adButton = new Button(ctx);
        adButton.setTextSize(dp2px(ctx, 11));
        adButton.setId(buttonView);
        adButton.setGravity(Gravity.CENTER);
        adButton.getPaint().setFakeBoldText(true);
        adButton.setTextColor(Color.parseColor("#7A7B7B"));
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(dp2px(ctx, 25));
        shape.setStroke(dp2px(ctx, 2), Color.parseColor("#7A7B7B"));
        adButton.setBackgroundDrawable(shape);
        return adButton;
    }

    /**
     * Two-line body text view tagged imageInfo, which createShowView registers as the body asset.
     */
    private TextView loadTitleView() {
        TextView infoTV = addText(7, 2);
        if (infoTV == null) {
            return null;
        }
        infoTV.setId(imageInfo);
        return infoTV;
    }

    // Looks up R.drawable.ic_ad_skip of the host app by reflection
    private int getIdByName(Context ctx) {
        // Scans the nested classes of the app's R class for the one whose simple part is drawable,
        // then reads its static ic_ad_skip field. Any exception, such as no R class or no such
        // field, is printed and leaves the result at -1.
        int drawableId = -1;
        try {
            Class[] allClasses = Class.forName(ctx.getPackageName() + ".R").getClasses();
            Class drawable = null;
            for (Class c : allClasses) {
                // Nested class names take the form package.R$drawable, so index 1 holds the part
                // after the dollar sign.
                String[] cName = c.getName().split("\\$");
                if (cName[1].equals("drawable")) {
                    drawable = c;
                    break;
                }
            }
            if (drawable != null) {
                Field field = drawable.getField("ic_ad_skip");
                drawableId = field.getInt(drawable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return drawableId;
    }


    /**
     * Builds the ad request through the AdmobManager singleton for the current context.
     */
    private AdRequest getRequest(){
        return AdmobManager.getInstance().getRequest(ctx);
    }

    /**
     * Returns false, so this adapter is never treated as holding a preloaded ad.
     */
    @Override
    public boolean isCacheRequest() {
        return false;
    }

    /**
     * Prefixes each debug line with the platform id so this adapter's logs can be told apart.
     */
    private void log(String msg){
        String message = adPlatConfig.platId + "------Admob Splash ";
        DAULogger.LogDByDebug(message + msg);
    }

    /**
     * Returns 0 when the context is null so layout sizes can still be computed; otherwise defers
     * to CommonUtil.
     */
    private int dp2px(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        return CommonUtil.dip2px(context, dp);
    }


}
