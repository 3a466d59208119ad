/*
 * Loads one Pangle feed ad and shows it as a full-screen overlay added to the current Activity's
 * content, with the close behaviour chosen anew for each request from online config.
 * startRequestAd reads the config, draws planMode and closeBtnType, then requests a single feed
 * ad; the listener stores it and reports success or failure unless the request has already timed
 * out. startShowAd works on the UI thread: the subclass builds the views, the root is attached,
 * the mode's close button is set up, the ad views are registered, and delayed closes are posted to
 * mHander. Touches on nativeContainer outside the four registered views drive a fallback, and
 * every close path ends in closeAd, which acts once per show.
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

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Base for interstitials built from a Pangle feed ad; subclasses build the views, place the close
 * button and log, while this class loads the ad, picks the close strategy, shows, registers the
 * click areas, tracks touches and closes.
 */
public abstract class PangleNativeInterstitialBaseAdapter extends DAUInterstitialAdapter {

    /**
     * Online config keys; the three close button keys are read only when planMode comes out as 1
     * or 2.
     */
    public final static String NOUSE_ACTION_FUNCTION_SWITCH = "inters_nouse_action_switch";
    public final static String NOUSE_ACTION_FUNCTION_RATE = "inters_nouse_action_rate";
    public final static String CLOSEBTN_LOCATION = "inters_closebtn_low_location";
    public final static String CLOSEBTN_LOW_RATE = "inters_closebtn_low_rate";
    public final static String CLOSEBTN_LOW_DELAYTIME = "inters_closebtn_low_delaytime";

    public final static String SHOW_AUTO_CLOSETIME = "inters_show_auto_closetime"; //展示后多少秒自动关闭
    public final static String SHOW_NOUSE_CLICK_AUTO_CLOSETIME = "inters_show_nouse_click_auto_closetime"; //在展示后触发点击无效区域后，多少秒自动关闭
    public final static String PANGLE_CLICKAREA = "inters_pangle_clickarea"; //穿山甲点击区域

    /**
     * Set in startRequestAd by a draw: type 2 with probability interCloseBtnLowRate percent, so a
     * rate of 0 always gives 1 and 100 always gives 2.
     */
    public int closeBtnType;//关闭按钮点击触发方式 1，点击后立即触发关闭；2，在N秒后才可点

    /**
     * True only after onFeedAdLoad stores an ad, and cleared again by the next startRequestAd;
     * isLoaded returns it.
     */
    private boolean isLoad = false;
    /**
     * Reset for each request; onClick checks it so that only the first click is reported and
     * schedules a close.
     */
    public boolean hasClick = false;

    /**
     * The first ad of the loaded list; registerClickView calls it without a null check, so a show
     * needs a completed load.
     */
    public TTFeedAd mNativeAd;

    public RelativeLayout intersRootView;//最外层的布局
    public FrameLayout nativeContainer;//穿山甲广告容器
    /**
     * titleContainer, adbackLayout, descContainer and action are the four views registered for
     * clicks in area 0, and the only views hasClickRegisterView tests a touch against.
     */
    public FrameLayout titleContainer;
    public FrameLayout adbackLayout;
    public FrameLayout descContainer;
    public FrameLayout action;
    public ImageView closeImg;

    /**
     * Created anew by each startShowAd; every delayed close and the delayed close listener are
     * posted to it.
     */
    public Handler mHander;

    /**
     * Reset on each show; once set, later touches skip the area check, so the fallback runs at
     * most once per show.
     */
    public boolean hasTouchUnregisterView;//是否点击过没注册过的View
    /**
     * Reset on each show; it lets closeAd run its body only once, however many close paths fire.
     */
    public boolean hasClose;

    public int interShowAutoCloseTime;//展示后多少秒自动关闭
    public int interNouseClickAutoCloseTime;//在展示后触发点击无效区域后，多少秒自动关闭
    public int interPangleClickArea;//点击区域，0指定区域触发跳转，其他值全区域触发跳转

    public int interCloseBtnLocation;//关闭按钮的位置
    /**
     * In mode 0 these three fields are not assigned, so they keep whatever values they already
     * hold.
     */
    public int interCloseBtnLowRate;//展示倒计时关闭按钮的概率
    public int interCloseBtnLowDelayTime;//多少秒后才可以点击关闭按钮
    public int interNouseActionSwitch;//是否启用存在无效点击区域的广告兜底机制 0 不启用 1 启用
    public int interNouseActionRate;//无效点击区域广告兜底策略被随机到的概率 0-100 0不执行  100 被执行

    //最终走的方案 0 最保守的模式 1 对应场景一  2 对应场景二。
    public int planMode = 0;

    public Size containerSize;

    public PangleNativeInterstitialBaseAdapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                                               DAUInterstitialCoreListener adapterListener) {
        super(context, adzConfig, adPlatConfig, adapterListener);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    /**
     * Every call re-reads the online config and draws again, so the plan and the close button type
     * can differ from one request to the next.
     */
    @Override
    public boolean startRequestAd() {
        // Defaults passed to ObjectToIntDef: auto close after 15 s, no close after an unregistered
        // touch, click area 0, rate -1 (which forces mode 0) and the switch off.
        interShowAutoCloseTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(SHOW_AUTO_CLOSETIME), 15);
        interNouseClickAutoCloseTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(SHOW_NOUSE_CLICK_AUTO_CLOSETIME), 0);
        interPangleClickArea = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(PANGLE_CLICKAREA), 0);
        interNouseActionRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NOUSE_ACTION_FUNCTION_RATE), -1);
        interNouseActionSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NOUSE_ACTION_FUNCTION_SWITCH), 0);

        log("interShowAutoCloseTime " + interShowAutoCloseTime);
        log("interNouseClickAutoCloseTime " + interNouseClickAutoCloseTime);
        log("interPangleClickArea " + interPangleClickArea);
        log("interNouseActionRate " + interNouseActionRate);
        log("interNouseActionSwitch " + interNouseActionSwitch);

        // Worked cases: rate -1 gives mode 0, rate 0 gives 1, and rate 100 gives 2 only with
        // switch 1. Any other rate draws; with 30, draws 0 to 29 pick mode 2 (or 0 when the switch
        // is 0) and draws 30 to 99 pick mode 1. A switch value other than 0 or 1 assigns nothing,
        // so planMode keeps its earlier value.
        if (interNouseActionRate == -1) {
            planMode = 0;
        } else if (interNouseActionRate == 0) {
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
        log("最终配置方案 planMode: " + planMode);

        // Mode 2 defaults to rate 100 and a 5 s delay, so unless configured otherwise its close
        // button is the delayed type; mode 1 defaults to rate 0, giving a button that is clickable
        // at once.
        if (planMode == 1) {
            interCloseBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOCATION), 0);
            interCloseBtnLowRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_RATE), 0);
            interCloseBtnLowDelayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_DELAYTIME), 0);
        } else if (planMode == 2) {
            interCloseBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOCATION), 0);
            interCloseBtnLowRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_RATE), 100);
            interCloseBtnLowDelayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_DELAYTIME), 5);
        }
        log("interCloseBtnLocation " + interCloseBtnLocation);
        log("interCloseBtnLowRate " + interCloseBtnLowRate);
        log("interCloseBtnLowDelayTime " + interCloseBtnLowDelayTime);

        // getIndexByRate returns only 0 or 1, so closeBtnType is always assigned here.
        int index = getIndexByRate(interCloseBtnLowRate);
        if (index == 0) {
            closeBtnType = 2;
        } else if (index == 1) {
            closeBtnType = 1;
        }
        log("closeBtnType " + closeBtnType);

        log("广告开始");
        // Cleared before the request so that isLoaded reports false until the new ad arrives.
        isLoad = false;
        hasClick = false;

        // adIdVals is "appId,codeId".
        String[] split = adPlatConfig.adIdVals.split(",");
        // A value without a comma returns false and sends no request; any parts after the second
        // are ignored.
        if (split.length < 2) {
            return false;
        }
        String appId = split[0];
        String codeId = split[1];
        log("appid : " + appId + " pid : " + codeId);
        // ctx is cast to Activity, so a context that is not an Activity throws ClassCastException
        // here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(codeId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        TTAdNative ttAdNative = TTAdManagerHolder.getInstance().createAdNative(ctx, appId);
        // Asks for one ad, which is why onFeedAdLoad uses only the first list entry.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                .setImageAcceptedSize(790, 592).setAdCount(1).build();
        ttAdNative.loadFeedAd(adSlot, feedAdListener);
        return true;
    }

    /**
     * Both callbacks drop results that arrive after the request has timed out, and notify nothing.
     */
    private TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int code, String message) {
            if (isTimeOut) {
                return;
            }
            log("onError code : " + code + " message : " + message);
            notifyRequestAdFail("code : " + code + " message : " + message);
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> list) {
            // When the Activity is finishing, the load is dropped and neither success nor failure
            // is notified.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // A null or empty list is reported as a failed request, not as a load.
            if (list == null || list.size() == 0) {
                log("onFeedAdLoad ad no fill");
                notifyRequestAdFail("ad no fill");
                return;
            }
            log("onFeedAdLoad 请求成功");
            mNativeAd = list.get(0);
            isLoad = true;
            notifyRequestAdSuccess();
        }
    };

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Bound to the looper of the thread that calls startShowAd, and it replaces the handler of
        // any earlier show.
        mHander = new Handler();
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initIntersView();
                    log(" 展示广告");

                    RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                    // addContentView throws if the view already has a parent, so a root still
                    // attached from an earlier show is detached first.
                    ViewParent parent = intersRootView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(intersRootView);
                    }
                    ((Activity) ctx).addContentView(intersRootView, mainParams);

                    // The show is reported before the close button and the click areas are set up.
                    notifyShowAd();

                    hasTouchUnregisterView = false;
                    hasClose = false;

                    // Mode 2 places no close button here. It appears only after the first touch
                    // outside the registered areas.
                    switch (planMode) {
                        case 0:
                            initCloseViewType0();
                            break;
                        case 1:
                            initCloseViewType1();
                            break;
                    }

                    registerClickView();

                    // The default of 15 posts a close 15000 ms after showing; 0 or less posts
                    // nothing. Multiplying by 1000L does the arithmetic in long.
                    if (interShowAutoCloseTime > 0) {
                        mHander.postDelayed(closeInterRunnable, interShowAutoCloseTime * 1000L);
                    }

                    // Only area 0 gets this fallback; with any other value this class never calls
                    // initCloseBtnLocation or setCloseBtnAction, so in mode 2 it places no close
                    // button.
                    if (interPangleClickArea == 0) {
                        nativeContainer.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                log("nativeContainer onTouch");
                                if (hasTouchUnregisterView) {
                                    return false;
                                }
                                // Raw screen coordinates are compared against each view's global
                                // visible rect.
                                boolean result = hasClickRegisterView(event);
                                log("hasClickRegisterView " + result);
                                if (!result) {
                                    hasTouchUnregisterView = true;
                                    // Mode 2 reveals the close button; modes 0 and 1 schedule a
                                    // close instead, and only when interNouseClickAutoCloseTime is
                                    // positive.
                                    if (planMode == 2) {
                                        initCloseBtnLocation();
                                        setCloseBtnAction();
                                    } else if (interNouseClickAutoCloseTime > 0) {
                                        mHander.postDelayed(closeInterRunnable, interNouseClickAutoCloseTime * 1000L);
                                    }
                                }
                                // Returning false lets the touch go on to the container's children
                                // and to the ad's own click handling.
                                return false;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Area 0 makes only the four content views open the ad; any other value makes every direct
     * child of the root view clickable.
     */
    private void registerClickView() {
        List<View> clickViewList = new ArrayList<>();
        if (interPangleClickArea == 0) {
            clickViewList.add(titleContainer);
            clickViewList.add(adbackLayout);
            clickViewList.add(descContainer);
            clickViewList.add(action);
        } else {
            int childCount = intersRootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                clickViewList.add(intersRootView.getChildAt(i));
            }
        }
        // The root is the container and null passes no creative views; both click callbacks go
        // through onClick, which drops repeats.
        mNativeAd.registerViewForInteraction(intersRootView, clickViewList, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                log("onAdClicked 点击广告");
                onClick();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                log("onAdCreativeClick 点击广告");
                onClick();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                log("onAdShow");
            }
        });
    }

    /**
     * Only the first click of a request is reported; the interstitial closes 2 s after it.
     */
    private void onClick() {
        if (hasClick) {
            log("hasClick true");
            return;
        }
        hasClick = true;
        notifyClickAd();
        // This close may join one already pending from the auto close; whichever runs first
        // closes, and closeAd then removes the others.
        mHander.postDelayed(closeInterRunnable, 2000);
    }

    /**
     * A single shared instance, so one removeCallbacks call in closeAd cancels every pending post
     * of it.
     */
    public Runnable closeInterRunnable = new Runnable() {
        @Override
        public void run() {
            log("closeInterRunnable");
            closeAd();
        }
    };

    /**
     * Several delayed closes and the close button can all reach this; only the first one removes
     * the view and notifies.
     */
    public void closeAd() {
        log("closeAd");
        if (hasClose) {
            log("closeAd 插屏已经关闭");
            return;
        }
        hasClose = true;
        if (mHander != null) {
            // Cancels all pending posts of closeInterRunnable; the runnable that attaches the
            // delayed close listener is a separate object and is not removed.
            mHander.removeCallbacks(closeInterRunnable);
        }
        if (intersRootView != null) {
            ViewParent parent = intersRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(intersRootView);
            }
        }
        // Notifies only after the overlay has been detached.
        notifyCloseAd();
    }

    /**
     * Must set intersRootView, nativeContainer, the four click views and closeImg, because the
     * show steps dereference them without null checks.
     */
    public abstract void initIntersView();

    /**
     * Called on show in mode 0.
     */
    public abstract void initCloseViewType0();

    /**
     * Called on show in mode 1.
     */
    public abstract void initCloseViewType1();

    /**
     * Called only in mode 2, on the first touch outside the registered views, just before
     * setCloseBtnAction.
     */
    public abstract void initCloseBtnLocation();

    /**
     * Needs closeImg to be set; each tap then goes straight to closeAd.
     */
    public void setCloseClickListener() {
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }

    /**
     * Type 2 attaches the click listener only after the delay; a delay of 0 behaves like type 1.
     */
    public void setCloseBtnAction() {
        // A closeBtnType other than 1 or 2 attaches nothing.
        switch (closeBtnType) {
            case 1:
                setCloseClickListener();
                break;
            case 2:
                if (interCloseBtnLowDelayTime == 0) {
                    setCloseClickListener();
                } else {
                    // With a delay of 5, the listener is attached 5000 ms later; until then taps
                    // on closeImg reach no listener set by this class.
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

    public boolean isInViewArea(View view, float x, float y) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The bounds are strict, so a touch exactly on an edge counts as outside; both the rect
        // and getRawX/getRawY are in screen coordinates.
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * True if any one of the four views contains the point.
     */
    public boolean hasClickRegisterView(MotionEvent event) {
        boolean b1 = isInViewArea(titleContainer, event.getRawX(), event.getRawY());
        boolean b2 = isInViewArea(adbackLayout, event.getRawX(), event.getRawY());
        boolean b3 = isInViewArea(descContainer, event.getRawX(), event.getRawY());
        boolean b4 = isInViewArea(action, event.getRawX(), event.getRawY());
        return b1 || b2 || b3 || b4;
    }

    /**
     * True only between a successful load and the next startRequestAd.
     */
    @Override
    public boolean isLoaded() {
        return isLoad;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    protected abstract void log(String msg);

    /**
     * Returns 0 with probability rate/100 and 1 otherwise.
     */
    private int getIndexByRate(int rate) {
        // Trace for rate 30: draws 0 to 29 fall in the first bucket and return 0, draws 30 to 99
        // return 1. Rate 0 always returns 1 and rate 100 always returns 0. Out of range, 150
        // always returns 0, and -5 always returns 1, since no draw is below -5 but the running sum
        // reaches 100 at the second weight.
        int[] weights = {rate, 100 - rate};
        int randomIndex = new Random().nextInt(100);
        log("随机数 : " + randomIndex);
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

    class Size {
        public int width;
        public int height;
    }
}
