/*
 * Loads and shows a Google Mobile Ads banner for the DAU banner framework. startRequestAd takes
 * the first comma-separated ad unit id. On the UI thread it builds an AdView, picks an anchored
 * adaptive size from the orientation and from the margins in the online BannerPointSpaceInfo
 * parameter, and starts the load. The shared bannerListener acts on at most one load result per
 * request, using the mRequestBack flag, turns that result into framework notifications, and on
 * success places the view in rootView. onFinishClearCache drops the listener and destroys the
 * view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.CommonUtil;

public class AdmobBannerAdapter extends DAUBannerAdapter {

    public final static int ADPLAT_ID = 108;
    private String mPid;
    private AdView mBanner = null;
    private boolean mHasBannerClick = false;
    private boolean mRequestBack = false;
    private int mBannerHeight;
    private AdSize orignalAdSize;

    public AdmobBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig bannerConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        super(viewGroup, context, bannerConfig, adPlatConfig, listener);
    }

    @Override
    public boolean isCacheRequest() {
        // Reports no cached requests; each startRequestAd call builds a fresh AdView.
        return false;
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        hideCloseBtn();
        // Only the first id is used. A config such as ",x" splits to an empty first id, so the
        // method returns false without requesting.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : "+ids);
        if (ids.length >= 1) {
            mPid = ids[0];
            log("pid : "+mPid);
            if (TextUtils.isEmpty(mPid)) {
                return false;
            }

            // ctx is cast to Activity here and in the callbacks, so it must be one. The method
            // returns true before the load finishes, and the outcome arrives later through
            // bannerListener.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                log("start request");
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset for each request so the listener acts on the first result of this
                        // load.
                        mRequestBack = false;
                        mBanner = new AdView(ctx);
                        mBanner.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                DAULogger.LogE(" onPaidEvent Banner micros : "+adValue.getValueMicros());
                                // Only positive revenue values are reported. The mediation adapter
                                // name recorded in onAdLoaded goes along as the source name.
                                if (adValue!=null && adValue.getValueMicros() > 0) {
                                    AdmobManager.getInstance().reportAppPurchase(adValue.getValueMicros(),
                                        adPlatConfig.platId, adzConfig.adzCode, mBannerLoadName,adValue.getPrecisionType());
                                }
                            }
                        });
                        mBanner.setAdUnitId(mPid);
                        BannerSpaceInfo spaceInfo = getOnlineBannerSpaceInfo();
                        AdSize adSize;
                        // In portrait the ad width is the screen width minus the configured side
                        // margins. Landscape uses a fixed 360 dp width.
                        if(ctx.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
                            int containerWidth = CommonUtil.getScreenWidth(ctx) - spaceInfo.leftMargin - spaceInfo.rightMargin;
                            DAULogger.LogDByDebug("竖屏初始化AdmobBanner banner容器宽度 "+containerWidth);
                            orignalAdSize = getAdSize(containerWidth);
                            DAULogger.LogDByDebug( "initBanner 原始adSize.getHeight ： "+orignalAdSize.getHeight());
                            DAULogger.LogDByDebug( "initBanner 原始adSize.getHeightInPixels ： "+orignalAdSize.getHeightInPixels(ctx));
                            // Width and height are copied into a new AdSize for the view, while
                            // orignalAdSize keeps the adaptive size passed to ReportManager.
                            adSize = new AdSize(orignalAdSize.getWidth(), orignalAdSize.getHeight());
                        } else {
                            DAULogger.LogDByDebug( "横屏初始化AdmobBanner banner容器宽度 360dp");
                            orignalAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx,360);
                            adSize = orignalAdSize;
                        }
                        // The native banner custom event sizes its media from this original size.
                        ReportManager.getInstance().setOrignalAdSize(orignalAdSize);
                        mBanner.setAdSize(adSize);
                        mBanner.setAdListener(bannerListener);
                        mBanner.loadAd(getRequest(ctx));
                        // onAdLoaded uses this pixel height for the container layout params.
                        mBannerHeight = adSize.getHeightInPixels(ctx);
                    }
                });
                log("return true");
                return true;
            }
        }
        return false;
    }
    /**
     * Converts a container width in pixels to dp for the adaptive banner API. For example, 1080 px
     * at density 2.75 gives 392 dp, and 1600 px is first capped to 1536, giving 558 dp.
     */
    private  AdSize getAdSize(int containerWidth) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        DAULogger.LogDByDebug( "初始化AdmobBanner widthPixels "+containerWidth);
        // Container width is capped at 1536 pixels before converting to dp
        int adWidth = (int) ((containerWidth > 1536 ? 1536 : containerWidth) / density);
        DAULogger.LogDByDebug( "getAdSize 初始化AdmobBanner density "+density);
        DAULogger.LogDByDebug( "getAdSize 初始化AdmobBanner adWidth "+adWidth);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx,adWidth);
    }
    /**
     * Reads "left,right" percentages of screen width from the online parameter and turns them into
     * pixel margins. An empty value or one with fewer than two fields gives zero margins, while
     * non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private BannerSpaceInfo getOnlineBannerSpaceInfo() {
        BannerSpaceInfo spaceInfo = new BannerSpaceInfo();
        String spaceStr = BaseActivityHelper.getOnlineConfigParams(ctx,"BannerPointSpaceInfo");
        DAULogger.LogDByDebug( "getOnlineBannerSpaceInfo spaceStr: "+spaceStr);
        if(TextUtils.isEmpty(spaceStr)){
            return spaceInfo;
        }
        String[] splits =  spaceStr.split(",");
        if(splits.length < 2){
            DAULogger.LogDByDebug("getOnlineBannerSpaceInfo 配置格式错误");
            return spaceInfo;
        }
        String leftTemp = splits[0];
        // Any decimal part is cut off before parsing, so "5.5" becomes 5 percent.
        if(leftTemp.contains(".")){
            leftTemp = leftTemp.substring(0,leftTemp.indexOf("."));
        }
        int marginLeft =  Integer.parseInt(leftTemp);
        int percentLeft = CommonUtil.getScreenWidth(ctx) * marginLeft / 100;
        DAULogger.LogDByDebug( "getOnlineBannerSpaceInfo marginLeft: "+percentLeft);
        String rightTemp = splits[1];
        if(rightTemp.contains(".")){
            rightTemp = rightTemp.substring(0,rightTemp.indexOf("."));
        }
        int marginRight =  Integer.parseInt(rightTemp);
        int percentRight = CommonUtil.getScreenWidth(ctx) * marginRight / 100;
        DAULogger.LogDByDebug( "getOnlineBannerSpaceInfo marginRight: "+percentRight);
        // The space the margins may take is whatever is left of the screen after 320 dp for the
        // banner.
        int limitSpace = CommonUtil.getScreenWidth(ctx) - CommonUtil.dip2px(ctx,320);
        if(percentLeft+percentRight > limitSpace){
            DAULogger.LogDByDebug( "getOnlineBannerSpaceInfo limitSpace: "+limitSpace+
                    " 小于左右边距："+(percentLeft+percentRight));
            // Margins that are too wide are scaled down in proportion so they sum to about
            // limitSpace. For example, on a 1080 px screen at density 3 the limit is 120 px, so
            // "10,10" gives 108+108=216 and each side becomes 108*120/216=60.
            spaceInfo.leftMargin = percentLeft*limitSpace/(percentLeft+percentRight);
            spaceInfo.rightMargin = percentRight*limitSpace/(percentLeft+percentRight);
        }else{
            spaceInfo.leftMargin = percentLeft;
            spaceInfo.rightMargin = percentRight;
        }
        DAULogger.LogDByDebug( "getOnlineBannerSpaceInfo spaceInfo.leftMargin: "+spaceInfo.leftMargin);
        DAULogger.LogDByDebug( "getOnlineBannerSpaceInfo spaceInfo.rightMargin: "+spaceInfo.rightMargin);
        return spaceInfo;
    }

    @Override
    public void onResume() {
        log("onResume");
        // The null check covers calls made before the first request or after onFinishClearCache.
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) {
                    bannerListener = null;
                }
                if (mBanner != null) {
                    mBanner.setAdListener(null);
                    mBanner.destroy();
                    mBanner = null;
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // With isTimeOut set, both load callbacks ignore any late result.
        isTimeOut = true;
        finish();
    }
    //获取AdRequest
    private AdRequest getRequest(Context context) {
        return AdmobManager.getInstance().getRequest(context);
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(adPlatConfig.platId+"------Admob Banner "+msg);
    }

    /**
     * Holds the mediation adapter class name of the last loaded ad. It stays empty until a load
     * succeeds and is sent with paid-event reports.
     */
    private String mBannerLoadName = "";

    /**
     * Shared by every AdView this adapter creates. The load callbacks return early after a
     * timeout, while the Activity is finishing, or once a result for the current request has been
     * handled.
     */
    private AdListener bannerListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            if (isTimeOut){
                return;
            }
            if (ctx==null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // Keeps only the first result of a request, so later success or failure callbacks for
            // the same request are dropped.
            if(mRequestBack)
                return;
            mRequestBack = true;
            log("Loaded");
            mHasBannerClick = false;
            // getResponseInfo may be null, in which case the previous name is kept.
            if (mBanner.getResponseInfo()!=null){
                mBannerLoadName = mBanner.getResponseInfo().getMediationAdapterClassName();
            }
            log(" Banner Loaded name : "+mBannerLoadName);
            // Request reports are sent only when the ad came from the adapter named
            // AdmobManager.ADMOB_ADAPTER_NAME. Ads from other mediated networks set canReportData
            // to false instead.
            if (!TextUtils.equals(mBannerLoadName,AdmobManager.ADMOB_ADAPTER_NAME)){
                canReportData = false;
            }else{
                canReportData = true;
                reportRequestAd();
                reportRequest();
            }
            notifyRequestAdSuccess();

            RelativeLayout.LayoutParams params;

            // Portrait fills the parent width minus the same online margins used for sizing.
            // Landscape uses a 360 dp wide view centred in the parent, matching the landscape ad
            // size.
            if (ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mBannerHeight);
                BannerSpaceInfo spaceInfo = getOnlineBannerSpaceInfo();
                params.leftMargin = spaceInfo.leftMargin;
                params.rightMargin = spaceInfo.rightMargin;
            } else {
                params = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx,360),mBannerHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }
            if (rootView != null) {
                // Previous views are removed so the container holds only this banner.
                rootView.removeAllViews();
                rootView.addView(mBanner,params);
            }
            notifyShowAd();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            if (isTimeOut){
                return;
            }
            if (ctx==null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if(mRequestBack)
                return;
            mRequestBack = true;
            // On failure the request is reported without the canReportData check used on success.
            reportRequestAd();
            log("FailedToLoad = "+error.getCode());
            notifyRequestAdFail("FailedToLoad = "+error.getCode());
        }

        @Override
        public void onAdOpened() {
            log("Opened");
            // onAdOpened and onAdClicked share mHasBannerClick, so a loaded ad sends at most one
            // click notification. The flag is reset in onAdLoaded.
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        @Override
        public void onAdClosed() {
            log("Closed");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }
    };
    /**
     * Pixel margins used for the portrait width and layout; both stay zero when the online
     * parameter is missing or malformed.
     */
    private class BannerSpaceInfo {
        int leftMargin;
        int rightMargin;
    }

}
