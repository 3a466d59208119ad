/*
 * Requests a myTarget banner and puts it into the host's root view. startRequestAd reads a numeric
 * slot id from the config and builds a 320x50 MyTargetView with automatic refresh turned off. It
 * then starts loading, with the listener field attached. The listener ignores load, failure and
 * show events once the request has timed out or the Activity is finishing. On a successful load it
 * swaps the banner into rootView. onFinishClearCache destroys the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.my.target.ads.MyTargetView;

public class MytargetBannerAdapter extends DAUBannerAdapter {
    private MyTargetView adView;
    public static final int ADPLAT_ID = 726;

    public MytargetBannerAdapter(ViewGroup mRootView, Context context,
                                 DAUBannerConfig adzConfig,
                                 DAUAdPlatDistribConfig adPlatConfig,
                                 DAUBannerCoreListener listener) {
        super(mRootView, context, adzConfig, adPlatConfig, listener);

    }

    private void log(String msg) {
        String TAG = adPlatConfig.platId
                + "------Mytarget Banner ";
        DAULogger.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String[] resids = adPlatConfig.adIdVals.split(",");
        // The slot id is the second comma-separated value, so at least two are needed; for
        // "x,12345" the slot is 12345.
        if (resids == null || resids.length < 2) {
            return false;
        }
        final String slotId = resids[1];
        if (TextUtils.isEmpty(slotId) || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }
        adView = new MyTargetView(ctx);
        // Integer.parseInt requires the slot id to be a plain decimal integer; any other text
        // throws NumberFormatException.
        adView.setSlotId(Integer.parseInt(slotId));
        adView.setAdSize(MyTargetView.AdSize.ADSIZE_320x50);
        // With refresh off, each startRequestAd makes one load, and a new banner needs a new
        // request.
        adView.setRefreshAd(false);
        adView.setListener(listener);
        adView.load();

        return true;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        this.finish();

    }

    MyTargetView.MyTargetViewListener listener = new MyTargetView.MyTargetViewListener() {
        public void onLoad(MyTargetView view) {
            // A load that arrives after the timeout flag is set, or while the Activity is
            // finishing, is dropped without notifying the host.
            if (isTimeOut || ctx == null
                    || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onLoad");
            notifyRequestAdSuccess();
            if(rootView != null && adView != null) {
                RelativeLayout.LayoutParams layoutParams_adview = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams_adview.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // Any earlier child is removed, so rootView holds only this banner, full width and
                // centered horizontally.
                rootView.removeAllViews();
                rootView.addView(adView,layoutParams_adview);
            }


        }


        public void onNoAd(String reason, MyTargetView view) {
            if (isTimeOut || ctx == null
                    || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onError:" + reason);
            notifyRequestAdFail(("onError:" + reason));
        }


        public void onShow(MyTargetView vieb) {
            if (isTimeOut || ctx == null
                    || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onShow");
            notifyShowAd();
        }


        public void onClick(MyTargetView view) {
            // Clicks are reported with no timeout or Activity check, unlike the other callbacks.
            log("onClick");
            notifyClickAd();

        }



    };


    // 建议在这里做资源的释放
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the current banner and drops the listener reference; a later startRequestAd
        // passes this field as the listener again.
        if(adView != null){
            adView.destroy();
            adView = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

}
