/*
 * Shows an InMobi native ad as a full-screen splash. startRequestAd parses the ids and loads an
 * InMobiNative on the UI thread. On a successful load, the listener adds a full-screen container
 * with the ad's primary view to the activity and reports success and shown. It then posts a layout
 * pass that places a skip button. addSkipButton starts a Timer that counts downNumber down once
 * per second and closes the ad at zero, while tapping skip cancels the Timer and closes the ad at
 * once. isTimeOut and mFinish are reset at each request and make late load results be ignored.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class InmobiSplashAdapter extends DAUSplashAdapter {
    public static final int ADPLAT_ID = 107;

    private boolean mFinish=false;
    private InMobiNative mNative;
    private Long mPid;
    /**
     * Set from ctx at each request. onAdLoadSucceeded attaches the splash through it, so it must
     * be set before the load callback.
     */
    private Activity mActivity;
    /**
     * Seconds shown on the skip label. The timer's UI-thread runnable decrements it, and it closes
     * the ad once the value reaches zero.
     */
    private int downNumber = 5;
    /**
     * Created in addSkipButton. It is cancelled when the countdown ends, when skip is tapped, or
     * when the activity is gone.
     */
    private Timer timer;

    public InmobiSplashAdapter(ViewGroup viewGroup,Context context, DAUSplashConfig adzConfig,
                               DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener adapterListener){
        super(viewGroup,context,adzConfig,adPlatConfig,adapterListener);
    }

    @Override
    public boolean startRequestAd() {
        mFinish=false;
        // Reset so that a timeout from an earlier request does not block this request's success
        // callback.
        isTimeOut = false;
        log("广告开始");
        // This cast runs before the checks below, so ctx must be an Activity; any other Context
        // throws ClassCastException here.
        mActivity = (Activity) ctx;
        // Same "initId,placementId" format as the native adapter. A non-numeric second value
        // throws NumberFormatException out of this method.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length >= 2){
            String initId = ids[0];
            mPid = Long.parseLong(ids[1]);
            log("pid : "+mPid);
            if (TextUtils.isEmpty(initId)||mPid==null||ctx==null|| ((Activity) ctx).isFinishing()){
                return false;
            }
            InmobiAdManager adManager = InmobiAdManager.getInstance(ctx,initId);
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
        mFinish = true;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // isTimeOut is set before finish(), so any load callback that arrives later returns
        // without notifying.
        isTimeOut=true;
        finish();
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
            // The checks run in this order: a missing or finishing activity first, then timeout,
            // then onFinishClearCache. Any one of them drops the ad silently.
            if (ctx == null || ((Activity) ctx).isFinishing()){
                log("onAdLoadSucceeded mFinish true");
                return;
            }
            if (isTimeOut){
                log("onAdLoadSucceeded but isTimeout");
                return;
            }
            if (mFinish){
                log("onAdLoadSucceeded but mFinish");
                return;
            }
            log("onAdLoadSucceeded  request success");
            // The ad is requested at full screen width and centred vertically. Its container is
            // laid over the activity's existing content through addContentView.
            final RelativeLayout splashContainer = new RelativeLayout(ctx);
            final View splashView = inMobiNative.getPrimaryViewOfWidth(ctx, splashContainer, splashContainer, InmobiAdManager.getDeviceSceenWidth(ctx));
            RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            splashParams.addRule(RelativeLayout.CENTER_VERTICAL);
            splashContainer.addView(splashView, splashParams);
            mActivity.addContentView(splashContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            // The view's height is known only after layout, so the skip button is placed in a
            // posted runnable; before layout, getHeight returns 0. Success and shown are notified
            // below, before this runnable runs.
            splashView.post(new Runnable() {
                @Override
                public void run() {
                    int splashHeight = splashView.getHeight();
                    // padding is the gap above the vertically centred ad. Example: 1920 and 1000
                    // give 460, so the button sits 490 px from the top.
                    int deviceHeight = InmobiAdManager.getDeviceSceenHeight(ctx);
                    int padding = (deviceHeight - splashHeight)/2;
                    // The host app must ship R.drawable.ic_ad_skip. Without it (-1), the ad is
                    // closed, since getDrawable would throw Resources.NotFoundException.
                    int resId = getIdByName(ctx);
                    if (resId == -1) {
                        log("ic_ad_skip not found");
                        notifyCloseAd();
                        finish();
                        return;
                    }
                    Drawable drawable = ctx.getResources().getDrawable(resId);
                    // addSkipButton also starts the countdown, so the timer starts only once the
                    // drawable has been found.
                    RelativeLayout skipView = addSkipButton(drawable);
                    // The button is sized to the drawable's intrinsic size and kept 40 px from the
                    // right edge.
                    RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    skipParams.setMargins(0, padding+30, 40,0);
                    splashContainer.addView(skipView, skipParams);
                }
            });
            notifyRequestAdSuccess();
            notifyShowAd();
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Unlike success, a failure is logged before the guard. After a timeout, or when the
            // activity is gone, it is not reported.
            log("onAdLoadFailed");
            if (isTimeOut ||ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            notifyRequestAdFail("onAdLoadFailed");
        }
    };

    /**
     * Builds a drawable-backed box with the countdown on the left, inset by 15% of the drawable
     * width, and the skip label on the right, inset by 22%. For example, a width of 200 gives
     * insets of 30 and 44.
     */
    private RelativeLayout addSkipButton(Drawable drawable){
        timer = new Timer();
        RelativeLayout skipContainer = new RelativeLayout(ctx);
        skipContainer.setBackgroundDrawable(drawable);
        skipContainer.setPadding(0,0,0,0);
        int width = drawable.getIntrinsicWidth();
        RelativeLayout.LayoutParams skipTimeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        skipTimeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        skipTimeParams.setMargins((int)(width*0.15f),0,0,0);
        final TextView tv_countDown = new TextView(ctx);
        tv_countDown.getPaint().setFakeBoldText(true);
        tv_countDown.setTextColor(Color.WHITE);
        tv_countDown.setText(String.valueOf(downNumber));
        skipContainer.addView(tv_countDown, skipTimeParams);

        // The first tick comes after 1 s and then one every second. Starting from 5, the label
        // shows 4, 3, 2, 1 and 0 at 1 to 5 s, and the tick at 6 s cancels the timer and calls
        // notifyCloseAd. This path does not call finish(), while the tap path does.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This check runs on the timer thread. If the activity is gone, the timer is
                // cancelled and the close is notified from that thread.
                if (ctx == null || ((Activity) ctx).isFinishing()){
                    if (timer != null) {
                        timer.cancel();
                    }
                    notifyCloseAd();
                    return;
                }
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downNumber <= 0) {
                            if(timer !=null) {
                                timer.cancel();
                            }
                            notifyCloseAd();
                        }else {
                            downNumber --;
                            tv_countDown.setText(String.valueOf(downNumber));
                        }
                    }
                });

            }
        }, 1000, 1000);

        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        skipParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        skipParams.setMargins(0,0,(int)(width*0.22f),0);
        TextView segmentButton = new TextView(ctx);
        String skipButtonText = "跳过";
        segmentButton.setText(skipButtonText);
        segmentButton.setTextColor(Color.WHITE);
        segmentButton.getPaint().setFakeBoldText(true);
        skipContainer.addView(segmentButton, skipParams);
        segmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is cancelled first, so no later tick schedules another close after
                // this one.
                if(timer!=null){
                    timer.cancel();
                }
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyCloseAd();
                        finish();
                    }
                });
            }
        });
        return skipContainer;
    }

    // Looks up R.drawable.ic_ad_skip of the host app by reflection; -1 if not found
    private int getIdByName(Context ctx){
        int resId=-1;
        try {
            // The R class must be in a package named exactly ctx.getPackageName(). Otherwise the
            // ClassNotFoundException is caught and the lookup falls back to getIdentifier.
            Class rid = Class.forName(ctx.getPackageName()
                    + ".R");
            // Looks through R's nested classes for the one whose simple name is drawable. For
            // example, "pkg.R$drawable" splits on $ to "drawable".
            Class c[] = rid.getClasses();
            Class drawable=null;
            for (Class innerClass : c) {
                String name=innerClass.getName().split("\\$")[1];
                if (name.equals("drawable")){
                    drawable=innerClass;
                    break;
                }
            }

            if (drawable!=null){
                // A missing field throws NoSuchFieldException. The catch below handles it, and
                // resId stays -1 for the fallback.
                Field field = drawable.getField("ic_ad_skip");
                resId = field.getInt(drawable);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // getIdentifier returns 0 when the resource is absent. In that case resId stays -1, and
        // the caller closes the ad.
        if (resId == -1) {
            int id = ctx.getResources().getIdentifier("ic_ad_skip", "drawable", ctx.getPackageName());
            if (id != 0) {
                resId = id;
            }
        }
        return resId;
    }

    private void log(String msg) {
        // Prefixes every message with the platform id, so logs from several adapters can be told
        // apart.
        String tag = adPlatConfig.platId+"------Inmobi Splash ";
        DAULogger.LogDByDebug(tag + msg);
    }
}
