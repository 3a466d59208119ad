/*
 * Manages a single banner container and the waterfall of ad adapters that fill it, building each
 * adapter by reflection around the current container. An adapter becomes current only when it
 * reports a shown ad, and the previous current one is then finished. pause and resume stop and
 * restart the inherited request timer unless the current adapter refreshes less often than every
 * 10 minutes. An optional close button hides the banner, pauses requests, and restores both after
 * a delay. Results reach the caller through DAUBannerListener.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUBannerAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.listenser.DAUBannerListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.jh.view.BannerCantiner;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.utils.CommonUtil;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DAUBannerController extends  DAUWaterFallController implements DAUBannerCoreListener {
    BannerCantiner adView;
    Context ctx;
    DAUBannerListener callbackListener;
    String TAG = "DAUBannerController";

    /**
     * adapters is assigned before super.init, which in DAUBaseController builds the platform-id
     * map from this list.
     */
    public DAUBannerController(DAUBannerConfig config, Context context, DAUBannerListener callbackListener) {
        this.config = config;
        this.ctx = context;
        this.callbackListener = callbackListener;
        this.AdType = "banner";
        this.adapters = (List) DAUAdzManager.getInstance().getAdapterClass().get(AdType);
        super.init(context);
    }

    public RelativeLayout getAdView() {
        return adView;
    }

    /**
     * close nulls adView, so every show builds a new BannerCantiner; callers must fetch getAdView
     * after show.
     */
    public void show() {
        close();

        if (adView == null) {
            adView = new BannerCantiner(ctx);
        }
        adView.setVisibility(View.VISIBLE);
        startRequestAd();
    }

    public void show(boolean higtMemoerySDK) {
        setHighMemorySDK(higtMemoerySDK);
        close();

        if (adView == null) {
            adView = new BannerCantiner(ctx);
        }
        adView.setVisibility(View.VISIBLE);
        startRequestAd();
    }

    public void startRequestAd() {
        super.startRequestAd(0);
    }

    @Override
    protected DAUAdsAdapter newDAUAdsdapter(Class<?> cls, DAUAdPlatDistribConfig config) {
        DAUAdsAdapter adapter = null;
        try {

            Constructor<?> constructor = cls.
                    getConstructor(new Class[]{ViewGroup.class, Context.class, DAUBannerConfig.class, DAUAdPlatDistribConfig.class, DAUBannerCoreListener.class});
            adapter = (DAUBannerAdapter) constructor.newInstance(adView, ctx, this.config, config, this);
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
        }
        return adapter;
    }

    /**
     * A refresh time of 30000 ms restarts the timer with a first request after 5000 ms, and 900000
     * ms skips it. A timer nulled by close is never recreated here, only one shut down by pause.
     */
    public void resume() {
        if (!(adapter != null &&
                adapter instanceof DAUBannerAdapter && ((DAUBannerAdapter) adapter).getBannerRefreshTime() > 10 * 60 * 1000)) {
            if (reqTimer != null && reqTimer.isShutdown()) {
                reqTimer = null;
                reqTimer = Executors.newScheduledThreadPool(1);
                if (task != null) {
                    task = null;
                }
                task = new ReqAdTask();
                reqTimer.schedule(task, 5000, TimeUnit.MILLISECONDS);
            }
        }
        if (adapter != null) {
            adapter.onResume();
        }
    }

    /**
     * The timer reference is kept after shutdownNow so resume can see isShutdown and rebuild it.
     */
    public void pause() {
        if (!(adapter != null &&
                adapter instanceof DAUBannerAdapter && ((DAUBannerAdapter) adapter).getBannerRefreshTime() > 10 * 60 * 1000)) {
            if (reqTimer != null) {
                reqTimer.shutdownNow();
            }
        }
        if (adapter != null) {
            adapter.onPause();
        }
    }

    public void close() {
        if (adapter != null) {
            // The listener is cleared before finish so callbacks from the discarded adapter no
            // longer reach this controller.
            adapter.setReaAdListener(null);
            adapter.finish();
            adapter = null;
        }
        if (reqTimer != null) {
            reqTimer.shutdownNow();
            reqTimer = null;
        }
        if (task != null) {
            task = null;
        }
        if (adView != null) {
            adView.removeAllViews();
            // Detaches the container from whatever layout the caller added it to.
            ViewGroup p = (ViewGroup) adView.getParent();
            if (p != null) {
                p.removeView(adView);
            }
            adView = null;
        }
    }

    public void destroy() {
        close();
        ctx = null;
    }

    public boolean onBackPressed() {
        if (adapter != null) {
            return adapter.onBackPressed();
        }
        return false;
    }

    @Override
    public void onReceiveAdSuccess(DAUBannerAdapter adapter) {
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onReceiveAdFailed(DAUBannerAdapter adapter, String error) {
        // The failed adapter is cleared and finished; the caller is told of failure through
        // notifyReceiveAdFailed instead.
        if (adapter != null) {
            adapter.setReaAdListener(null);
            adapter.finish();
        }
    }

    @Override
    public void onShowAd(DAUBannerAdapter adapter) {
        // Shows arriving after close or destroy are ignored because adView or ctx is then null.
        if (adView != null && ctx != null) {
            if (adapter != null && adapter.showCloseBtn) {
                // All three must hold: the adapter asks for it, the config's closeBtn is 1, and
                // the ShowBannerCloseButton constant is true.
                if(((DAUBannerConfig) config).closeBtn == 1 && ConstantReader.getAdsContantValueBool("ShowBannerCloseButton", false)){
                    Button icon = getCloseButton(ctx, adView);
                    adView.addView(icon);
                }
            }

            log("onShowAd------old---this.adapter : " + this.adapter);
            // The previously shown adapter is finished before the new one replaces it, so only one
            // stays active.
            if (this.adapter != null) {
                this.adapter.setReaAdListener(null);
                this.adapter.finish();
                this.adapter = null;
            }
            this.adapter = adapter;
            callbackListener.onShowAd();
        }
    }

    @Override
    public void onClickAd(DAUBannerAdapter adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(DAUBannerAdapter adapter) {
        callbackListener.onCloseAd();
    }

    @Override
    protected void notifyReceiveAdFailed(String msg) {
        callbackListener.onReceiveAdFailed(msg);
    }

    private int getBannerCloseTime() {
        if (adapter != null) {
            return ((DAUBannerAdapter) adapter).getBannerCloseTime();
        }
        // banCloseTime is in seconds, so 30 gives 30000 ms.
        return new Double(((DAUBannerConfig) config).banCloseTime * 1000.0).intValue();
    }

    private View.OnClickListener closeBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log("closeBtnClick------onClick : " );
            if (adView != null) {
                adView.setVisibility(View.GONE);
                pause();

                int closeTime = getBannerCloseTime();
                // Anything under 15 s becomes 60 s: 12000 turns into 60000, while 20000 is kept.
                if(closeTime < 15000) {
                    closeTime = 60 * 1000;
                }
                log("closeBtnClick------closeTime " + closeTime );
                // Created inside a click callback, so the delayed runnable runs on the UI thread
                // that handles clicks.
                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        resume();
                        log("closeBtnClick------onClick adView : " + adView);
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                }, closeTime);
            }
            // Fires on every click, even when the container is already gone.
            callbackListener.onCloseAd();
        }
    };

    /**
     * Builds a 20 dp square button whose drawable is looked up by name at runtime.
     */
    private Button getCloseButton(Context ctx, View view) {
        int ic_ad_close = getResourcesID(ctx, "drawable", "ic_ad_close");
        Drawable drawable = ctx.getResources().getDrawable(ic_ad_close);

        Button btnView = new Button(ctx);
        btnView.setBackgroundDrawable(drawable);
        int p = 0;
        btnView.setPadding(p, p, p, p);
        btnView.setOnClickListener(closeBtnClick);

        int width = 20;
        int height = 20;
        int dpWidth = CommonUtil.dip2px(ctx, width);
        int dpHeight = CommonUtil.dip2px(ctx, height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                dpWidth, dpHeight);
        int viewId = view.getId();
        // Without an id the button pins to the parent's top-right.
        if (viewId == View.NO_ID) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.ALIGN_TOP, viewId);
            params.addRule(RelativeLayout.ALIGN_RIGHT, viewId);
        }
        p = 0;
        params.setMargins(p, p, p, p);

        btnView.setLayoutParams(params);
        return btnView;
    }

    private  int getResourcesID(Context context, String type,
                                        String variableName) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return context.getResources().getIdentifier(variableName,
                type, appInfo.packageName);
    }

    private void log(String message){
        DAULogger.LogDByDebug(TAG+ "-" + AdType  + "-" + message);
    }
}
