/*
 * Loads one AdMob native ad through an AdLoader and shows it as a full-screen overlay added to the
 * host activity, while subclasses build the views and place the close button. startRequestAd reads
 * online config, rolls the weighted plan mode and close-button mode, then issues the request. The
 * load listener validates the ad and stores it in mNativeAd, after which isLoaded reports true.
 * startShowAd must follow a successful load: it creates the Handler used by the delayed closes,
 * attaches the overlay, arms the auto-close timer and watches touches on the last child of
 * nativeContainer. Closing goes through closeAd, which does its work once per show.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

/**
 * Subclasses supply log, initIntersView and the close-button placement methods. intersRootView,
 * nativeContainer, the four click-area containers and closeImg must be non-null by the time this
 * class uses them.
 */
public abstract class AdmobNativeInterstitialBaseAdapter extends DAUInterstitialAdapter {

    /**
     * Keys for online config values read in startRequestAd; each value is parsed as an int with a
     * per-key default.
     */
    public final static String NOUSE_ACTION_FUNCTION_SWITCH = "inters_nouse_action_switch";
    public final static String NOUSE_ACTION_FUNCTION_RATE = "inters_nouse_action_rate";
    public final static String CLOSEBTN_LOCATION = "inters_closebtn_low_location";
    public final static String CLOSEBTN_LOW_RATE = "inters_closebtn_low_rate";
    public final static String CLOSEBTN_LOW_DELAYTIME = "inters_closebtn_low_delaytime";

    /**
     * Default 15 seconds; a value of 0 or less disables this timer.
     */
    public final static String SHOW_AUTO_CLOSETIME = "inters_show_auto_closetime"; //展示后多少秒自动关闭
    /**
     * Default 0, which disables the timer; plan 2 does not use it, because there a tap on an
     * unregistered area reveals the close button instead.
     */
    public final static String SHOW_NOUSE_CLICK_AUTO_CLOSETIME = "inters_show_nouse_click_auto_closetime"; //在展示后触发点击无效区域后，多少秒自动关闭
    public final static String PANGLE_CLICKAREA = "inters_pangle_clickarea"; //穿山甲点击区域


    /**
     * Rolled per request: 2 with probability interCloseBtnLowRate percent, otherwise 1.
     */
    public int closeBtnType;//关闭按钮点击触发方式 1，点击后立即触发关闭；2，在N秒后才可点

    /**
     * Cleared by onFinishClearCache; a null loader makes the load listener drop late results.
     */
    private AdLoader adLoader ;
    /**
     * Set only after an ad passes the field checks, and reset at every request start.
     */
    private boolean isLoad = false;
    /**
     * Shared by onAdOpened and onAdClicked so only the first of them reports a click and schedules
     * the close.
     */
    public boolean hasClick = false;

    public String slotid ;
    /**
     * The last ad that passed validation; replaced on each successful load.
     */
    public NativeAd mNativeAd;

    public RelativeLayout intersRootView;//最外层的布局
    public NativeAdView nativeContainer;//admob广告容器
    public FrameLayout titleContainer;//admob拓展广告容器
    public FrameLayout adbackLayout;//admob拓展广告容器
    public FrameLayout descContainer;//admob拓展广告容器
    public FrameLayout action;//admob拓展广告容器
    public ImageView closeImg;

    /**
     * Created fresh in startShowAd; the delayed closes, the click callbacks' close and the delayed
     * close-button enable all post through it, so those paths need startShowAd to have run first.
     */
    public Handler mHander;

    /**
     * Reset on each show; once true, the touch listener ignores all later touches.
     */
    public boolean hasTouchUnregisterView;//是否点击过没注册过的View

    /**
     * Guard that limits closeAd to one run per show; reset in startShowAd.
     */
    public boolean hasClose;


    public int interShowAutoCloseTime;//展示后多少秒自动关闭
    public int interNouseClickAutoCloseTime;//在展示后触发点击无效区域后，多少秒自动关闭

    public int interCloseBtnLocation;//关闭按钮的位置
    public int interCloseBtnLowRate;//展示倒计时关闭按钮的概率
    /**
     * Converted to milliseconds by multiplying by 1000 in setCloseBtnAction.
     */
    public int interCloseBtnLowDelayTime;//多少秒后才可以点击关闭按钮
    public int interNouseActionSwitch;//是否启用存在无效点击区域的广告兜底机制 0 不启用 1 启用
    /**
     * Defaults to -1 when the key is absent, which forces planMode 0 without a roll.
     */
    public int interNouseActionRate;//无效点击区域广告兜底策略被随机到的概率 0-100 0不执行  100 被执行

    //最终走的方案 0 最保守的模式 1 对应场景一  2 对应场景二。
    public int planMode = 0 ;

    /**
     * Last child of nativeContainer at show time; its touch listener tells taps in registered
     * areas from taps elsewhere.
     */
    public View admobNativeLastView;

    public Size containerSize;


    public AdmobNativeInterstitialBaseAdapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                                              DAUInterstitialCoreListener adapterListener) {
        super(context, adzConfig, adPlatConfig, adapterListener);
    }
    /**
     * A result that arrives once isTimeOut is set is ignored by the load listener.
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // Every request re-reads these online values, so a config change applies from the next
        // request.
        interShowAutoCloseTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(SHOW_AUTO_CLOSETIME), 15);
        interNouseClickAutoCloseTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(SHOW_NOUSE_CLICK_AUTO_CLOSETIME), 0);
        interNouseActionRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NOUSE_ACTION_FUNCTION_RATE), -1);
        interNouseActionSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams( NOUSE_ACTION_FUNCTION_SWITCH), 0);

        log("interShowAutoCloseTime " + interShowAutoCloseTime);
        log("interNouseClickAutoCloseTime " + interNouseClickAutoCloseTime);
        log("interNouseActionRate " + interNouseActionRate);
        log("interNouseActionSwitch " + interNouseActionSwitch);

        // Rate -1 gives plan 0 without a roll, 0 gives plan 1, and 100 gives plan 2 only when the
        // switch is 1. Any other rate rolls once: for example, rate 30 with switch 1 yields plan 2
        // for draws 0 to 29 and plan 1 for 30 to 99. A switch other than 0 or 1 on a plan-2 branch
        // assigns nothing, so planMode keeps the value from the previous request.
        if(interNouseActionRate == -1){
            planMode = 0;
        }else {
            if (interNouseActionRate == 0) {
                planMode = 1;
            } else if (interNouseActionRate == 100) {
                if (interNouseActionSwitch == 0) {
                    log("配置错误，场景二概率100%时，需要开启点击无效区域触发功能");
                    planMode = 0;
                } else if (interNouseActionSwitch == 1) {
                    planMode = 2;
                }
            } else {
                int randomIndex = getIndexByRate(interNouseActionRate);
                if (randomIndex == 0) {
                    if (interNouseActionSwitch == 0) {
                        log("配置错误，场景二概率大于0时，需要开启点击无效区域触发功能");
                        planMode = 0;
                    } else if (interNouseActionSwitch == 1) {
                        planMode = 2;
                    }
                } else if (randomIndex == 1) {
                    planMode = 1;
                }
            }
        }
        log("最终配置方案 planMode: " + planMode);

        // Close-button values are read only for plans 1 and 2. Plan 2 defaults to an
        // always-delayed button that becomes clickable after 5 seconds, and plan 1 to an immediate
        // one. In plan 0 the fields keep whatever an earlier request stored, which is 0 at first.
        if(planMode == 1){

            interCloseBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOCATION), 0);
            interCloseBtnLowRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_RATE), 0);
            interCloseBtnLowDelayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_DELAYTIME), 0);

        }else if(planMode == 2){
            interCloseBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOCATION), 0);
            interCloseBtnLowRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_RATE), 100);
            interCloseBtnLowDelayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_DELAYTIME), 5);

        }
        log( "interCloseBtnLocation " + interCloseBtnLocation);
        log("interCloseBtnLowRate " + interCloseBtnLowRate);
        log("interCloseBtnLowDelayTime " + interCloseBtnLowDelayTime);


        // Index 0, drawn with probability interCloseBtnLowRate percent, selects the delayed type
        // 2; rate 0 always yields type 1, and rate 100 always yields type 2.
        int index = getIndexByRate(interCloseBtnLowRate);
        if(index == 0){
            closeBtnType = 2;
        }else if(index == 1){
            closeBtnType = 1;
        }
        log("closeBtnType " + closeBtnType);
        boolean closeBtnFlag = closeBtnType == 1;
        log("关闭按钮真假判断 " + closeBtnFlag);

        log("广告开始");
        isLoad = false;
        hasClick = false;

        // Only the first comma-separated id is used; an empty id or a finishing activity makes the
        // method return false without a request.
        String[] split = adPlatConfig.adIdVals.split(",");
        if(split.length >= 1){
            String pid = split[0];
            log( "pid : " + pid);
            // ctx is cast to Activity, so the adapter expects an Activity context.
            if (!TextUtils.isEmpty(pid) && ctx != null && !((Activity) ctx).isFinishing()) {
                log("开始初始化");

                // Results arrive in nativeAdLoadedListener on success and in
                // adListener.onAdFailedToLoad on failure.
                AdLoader.Builder builder = new AdLoader.Builder(ctx, pid);
                adLoader = builder.forNativeAd(nativeAdLoadedListener).withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder()
                        // 如果设置true，则返回Uri，开发者自己加载图片。如果设置false，系统自动加载图片
                        .setReturnUrlsForImageAssets(false).setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        // 广告choice放在左上
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true).build())
                        .build()).build();
                adLoader.loadAd(getRequest());

                log("return true");
                // True means a request was issued, not that an ad is available; isLoaded answers
                // that later.
                return true;
            }
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");

        // The Handler binds to the looper of the thread calling startShowAd.
        mHander = new Handler();
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initIntersView();
                    log( " 展示广告");

                    RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);

                    // Detaching from any earlier parent first avoids the exception Android throws
                    // when a view that already has a parent is added again.
                    ViewParent parent = intersRootView.getParent();
                    if (parent != null) {
                        ViewGroup rootView = (ViewGroup) parent;
                        rootView.removeView(intersRootView);
                    }
                    ((Activity) ctx).addContentView(intersRootView, mainParams);

                    notifyShowAd();

                    // Flags are reset on every show so a reused adapter starts with fresh touch
                    // and close state.
                    hasTouchUnregisterView = false;
                    hasClose = false;

                    // Plan 2 places no close button here; it appears only after a tap outside the
                    // registered areas, through initCloseBtnLocation and setCloseBtnAction.
                    switch (planMode){
                        case 0:
                            initCloseViewType0();//初始化关闭按钮的位置
                            break;
                        case 1:
                            initCloseViewType1();//初始化关闭按钮的位置
                            break;
                    }


                    // With the default of 15, this posts closeAd after 15000 ms.
                    if(interShowAutoCloseTime > 0){
                        mHander.postDelayed(closeInterRunnable, interShowAutoCloseTime * 1000L);
                    }

                    int childCount = nativeContainer.getChildCount();
                    int lastIndex = childCount - 1;
                    admobNativeLastView = nativeContainer.getChildAt(lastIndex);
                    admobNativeLastView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            log( "admobNativeLastView onTouch");
                            // Only the first touch that lands outside all four registered areas
                            // triggers anything; later touches pass straight through.
                            if(hasTouchUnregisterView){
                                return false;
                            }
                            boolean result = hasClickRegisterView(event);
                            log( "hasClickRegisterView " + result);
                            if(!result){
                                hasTouchUnregisterView = true;
                                // In plan 2 the tap reveals and arms the close button. In plans 0
                                // and 1 it may start a second auto-close timer, which shares the
                                // runnable with the show timer, so closeAd's removeCallbacks
                                // clears both.
                                if(planMode == 2){
                                    initCloseBtnLocation();
                                    setCloseBtnAction();
                                }else{
                                    if(interNouseClickAutoCloseTime > 0){
                                        mHander.postDelayed(closeInterRunnable, interNouseClickAutoCloseTime * 1000L);
                                    }
                                }
                            }
                            // Returning false leaves the event to normal dispatch, so the ad's own
                            // click handling still runs.
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * One runnable instance is reused by every auto-close timer, so a single removeCallbacks in
     * closeAd cancels all of them.
     */
    public Runnable closeInterRunnable = new Runnable() {
        @Override
        public void run() {
            log("closeInterRunnable");
            closeAd();
        }
    };

    public void closeAd(){
        log("closeAd");
        // Repeated calls from timers, click callbacks or the close button are ignored after the
        // first.
        if(hasClose){
            log("closeAd 插屏已经关闭");
            return;
        }
        hasClose = true;
        if (mHander != null) {
            // A delayed close-button enable posted by setCloseBtnAction is a different runnable
            // and is not removed here.
            mHander.removeCallbacks(closeInterRunnable);
        }
        if (intersRootView != null) {
            ViewParent parent = intersRootView.getParent();
            if (parent != null) {
                ViewGroup rootView = (ViewGroup) parent;
                rootView.removeView(intersRootView);
            }
        }
        notifyCloseAd();
    }

    /**
     * Called on the UI thread before intersRootView is attached.
     */
    public abstract void initIntersView();

    /**
     * Called at show time for plan 0, and the next method for plan 1, to place the close button.
     */
    public abstract void initCloseViewType0();

    public abstract void initCloseViewType1();
    /**
     * Called only in plan 2, after the first tap outside the registered areas.
     */
    public abstract void initCloseBtnLocation();

    /**
     * Until this runs, closeImg has no click listener, so tapping it does not close the ad.
     */
    public void setCloseClickListener(){
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

    }
    /**
     * Type 1, or type 2 with a zero delay, enables closing at once. Type 2 with a delay of 5 posts
     * the enable after 5000 ms on mHander.
     */
    public void setCloseBtnAction(){
        switch (closeBtnType){
            case 1:
                setCloseClickListener();
                break;
            case 2:
                if(interCloseBtnLowDelayTime == 0){
                    setCloseClickListener();
                }else{
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCloseClickListener();
                        }
                    }, interCloseBtnLowDelayTime * 1000L);
                }
                break;
        }
    }

    /**
     * 判断坐标是不是在某个view 的范围内
     * @param view
     * @param x
     * @param y
     * @return
     */
    public boolean isInViewArea(View view, float x, float y) {
        // Compares the event's raw coordinates with the view's global visible rectangle using
        // strict comparisons, so a point exactly on an edge counts as outside.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        log("getGlobalVisibleRect " + rect);
        if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * 点击有效区域
     * @param event
     * @return
     */
    public boolean hasClickRegisterView(MotionEvent event){
        // All four checks run even after a hit; a tap counts as registered if it falls in the
        // title, back layout, description or action container.
        boolean b1 = isInViewArea(titleContainer, event.getRawX(), event.getRawY());
        boolean b2 = isInViewArea(adbackLayout, event.getRawX(), event.getRawY());
        boolean b3 = isInViewArea(descContainer, event.getRawX(), event.getRawY());
        boolean b4 = isInViewArea(action, event.getRawX(), event.getRawY());

        return b1 || b2 || b3 || b4;

    }


    /**
     * True only after a validated load since the last startRequestAd.
     */
    @Override
    public boolean isLoaded() {
        return isLoad;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log( "onFinishClearCache");
        // Dropping the loader makes any later onNativeAdLoaded return early.
        if (adLoader != null) {
            adLoader = null;
        }
    }

    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(final NativeAd unifiedNativeAd) {
            log( "onNativeAdLoaded");
            // Results that arrive after a timeout, after the activity finishes or after
            // onFinishClearCache are dropped without any notification.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (adLoader == null) {
                return;
            }
            log( "requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log( "requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log( "requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log( "requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log( "requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log( "requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());

            // Headline, call to action and body are required; images and icon are only logged, not
            // checked.
            if (unifiedNativeAd.getHeadline() == null) {
                log( "requestNativeAds unifiedNativeAd.getHeadline() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if (unifiedNativeAd.getCallToAction() == null) {
                log( "requestNativeAds unifiedNativeAd.getCallToAction() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            if (unifiedNativeAd.getBody() == null) {
                log( "requestNativeAds unifiedNativeAd.getBody() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            // Reporting is enabled only when the serving mediation adapter's class name equals
            // AdmobManager.ADMOB_ADAPTER_NAME.
            String name = "";
            if(unifiedNativeAd.getResponseInfo() != null){
                name = unifiedNativeAd.getResponseInfo().getMediationAdapterClassName();
            }
            log( " Loaded name : " + name);
            if (!TextUtils.equals(name, AdmobManager.ADMOB_ADAPTER_NAME)) {
                canReportData = false;
            } else {
                canReportData = true;
                reportRequestAd();
                reportRequest();
            }

            log( "requestNativeAds success");
            mNativeAd = unifiedNativeAd;
            // isLoad is set before notifying, so isLoaded already returns true inside the success
            // callback.
            isLoad = true;
            notifyRequestAdSuccess();

        }
    };


    // ------------------------- 广告回调-------------------------------
    private AdListener adListener = new AdListener() {


        @Override
        public void onAdClosed() {
            log( "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            log( "onAdFailedToLoad msg " + loadAdError.getMessage());
            // Failures are reported as requests before the fail notification, whatever adapter
            // served them.
            reportRequestAd();
            notifyRequestAdFail(loadAdError.getMessage());
        }

        @Override
        public void onAdOpened() {
            log( "onAdOpened");
            // Opened and clicked can both fire for one tap; the shared flag lets only the first
            // report a click and schedule closeAd after 2 seconds.
            if(hasClick){
                log("hasClick true");
                return;
            }
            hasClick = true;
            notifyClickAd();
            // mHander exists only once startShowAd has run.
            mHander.postDelayed(closeInterRunnable, 2000);
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdClicked() {
            log( "onAdClicked");
            if(hasClick){
                log("hasClick true");
                return;
            }
            hasClick = true;
            notifyClickAd();
            mHander.postDelayed(closeInterRunnable, 2000);
        }

        @Override
        public void onAdImpression() {
            log( "onAdImpression");
        }
    };

    /**
     * Request setup is delegated to the shared AdmobManager instance.
     */
    private AdRequest getRequest() {
        return AdmobManager.getInstance().getRequest(ctx);
    }


    public abstract void log(String msg);

    /**
     * Returns 0 with probability rate percent, otherwise 1. The weights always sum to 100, so a
     * draw from 0 to 99 below rate picks 0: rate 30 gives 0 for draws 0 to 29 and 1 for 30 to 99.
     * A negative rate always gives 1, and a rate above 100 always gives 0.
     */
    private int getIndexByRate(int rate){
        // 创建一个具有整数权重的数组
        int[] weights = {rate, 100 - rate};

        // 计算权重总和
        int totalWeight = 0;
        for (int weight : weights) {
            totalWeight += weight;
        }

        // totalWeight is always 100 here, since rate and 100 - rate cancel; a new Random is
        // created on each call.
        int randomIndex = new Random().nextInt(totalWeight);

        log("随机数 : " + randomIndex);

        // 按权重随机选择索引
        int index = 0;
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i];
            if (randomIndex < sum) {
                index = i;
                break;
            }
        }

        return index;
    }


    /**
     * Width and height pair; the type of containerSize.
     */
    class Size{
        public int width;
        public int height;
    }
}
