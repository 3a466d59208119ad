/*
 * Connects the TT SDK's feed ads to the DAU native ad layer. startRequestAd parses the app id and
 * code id from the platform config, gets a TTAdNative through TTAdManagerHolder, and loads feed
 * ads with an AdSlot sized by the ad zone. mFeedAdListener turns each result into DAUNativeAdsInfo
 * items or a failure, unless the request has already timed out. When the host shows an item,
 * TTAdEvents registers the shown view's children with the SDK on the UI thread, so clicks reach
 * notifyClickAd.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 今日头条信息流原生广告适配器
 */
public class TTAdNativeAdapter extends DAUNativeAdapter {
    /**
     * The ids below only seed the initial TAG. log rebuilds the tag from adPlatConfig.platId.
     */
    public static final int ADPLAT_ID = 635;//广告平台id
    public static final int ADPLAT_ID2 = 668;//广告平台id
    public static final int ADPLAT_ID3 = 669;//广告平台id
    private static String TAG = ADPLAT_ID + "------TTAd Native ";

    public TTAdNativeAdapter(Context ctx, DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUNativeCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    /**
     * Returns true once the load is issued; the outcome arrives later in mFeedAdListener. For
     * example, "123,456" gives appID 123 and codeId 456, and any fields after the second are
     * ignored.
     */
    @Override
    public boolean startRequestAd(int requestCount) {
        log("广告开始");

        // Java's split drops trailing empty strings, so "123," yields one element and the method
        // returns false. ",456" yields an empty appID, which the isEmpty check rejects.
        String[] infos = adPlatConfig.adIdVals.split(",");
        if (infos.length < 2) {
            return false;
        }
        String appID = infos[0];
        String codeId = infos[1];
        log("appid : " + appID);
        log("pid : " + codeId);
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(codeId)) {
            return false;
        }
        // Only the first appID seen in the process initializes the SDK; later appIDs reuse that
        // initialization.
        TTAdNative adNative = TTAdManagerHolder.getInstance().createAdNative(ctx, appID);
        log("adNative : " + adNative);
        // requestCount becomes the slot's ad count.
        adNative.loadFeedAd(getAdSlot(codeId, requestCount), mFeedAdListener);
        return true;
    }

    /**
     * 封装数据
     */
    private List<DAUNativeAdsInfo> addAdInfo(List<TTFeedAd> refs) {
        // Each feed ad becomes one DAUNativeAdsInfo. A missing first image or icon is stored as an
        // empty string.
        List<DAUNativeAdsInfo> listNativeAdsInfos = new ArrayList<>();
        for (TTFeedAd ref : refs) {
            DAUNativeAdsInfo info = new DAUNativeAdsInfo(new DAUNativeAdsInfo.DAUNativeAdsInfoListener() {
                @Override
                public void onShowNativeAd(View view) {
                    log(" onShowNativeAd 展示广告 ");
                    //曝光后调用，用作曝光率统计
                    notifyShowAd();

                    // Click tracking is registered only when the host reports the ad as shown, so
                    // an ad that is never shown never reports clicks.
                    TTAdEvents(ref, view);
                }

                @Override
                public void onRemoveNativeAd(View view) {

                }

                @Override
                public void onClickNativeAd(View view) {//点击广告
                    log("DAUNativeAdsInfoListener onClickNativeAd : ");
                }

            });
            HashMap<String, Object> content = new HashMap<>();
            content.put("ration_name", "今日头条");
            content.put("title", ref.getTitle());
            content.put("sub_title", ref.getDescription());
            content.put("click_url", "");
            content.put("click_type", "10");
            content.put("rating", "");
            // The first image URL is used only when the list exists, is non-empty and its first
            // entry is non-null; otherwise an empty string is stored.
            content.put("img_url", (ref.getImageList() != null && !ref.getImageList().isEmpty() && ref.getImageList().get(0) != null) ? ref.getImageList().get(0).getImageUrl() : "");
            content.put("icon_url", ref.getIcon() != null ? ref.getIcon().getImageUrl() : "");
            // Stores the SDK's interaction type as returned, not as a string like click_type.
            content.put("model_type", ref.getInteractionType());
            content.put("company", "TTAd");

            info.setContent(content);
            listNativeAdsInfos.add(info);
        }
        return listNativeAdsInfos;
    }

    /**
     * 展示回调 点击回调
     */
    private void TTAdEvents(final TTFeedAd ref, final View view) {
        // ctx must be an Activity, because registration has to run on its UI thread. Nothing is
        // registered once the activity is finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shown view must be a ViewGroup. Only its direct children become click views;
                // deeper descendants are not added one by one.
                ViewGroup viewGroup = (ViewGroup) view;
                log(" viewGroup getChildCount ： " + viewGroup.getChildCount());
                log(" viewGroup image ： " + ((ref.getImageList() != null && !ref.getImageList().isEmpty() && ref.getImageList().get(0) != null) ? ref.getImageList().get(0).getImageUrl() : ""));
                log(" viewGroup icon ： " + (ref.getIcon() != null ? ref.getIcon().getImageUrl() : ""));

                List<View> clickViews = new ArrayList<>();
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    clickViews.add(viewGroup.getChildAt(i));
                }

                // Both normal and creative clicks are reported as a click. onAdShow is only
                // logged, because the exposure was already counted in onShowNativeAd.
                ref.registerViewForInteraction(viewGroup, clickViews, null, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, final TTNativeAd ad) {
                        log(" onAdClicked 点击广告 ： " + view);
                        notifyClickAd();
                    }

                    @Override
                    public void onAdCreativeClick(View view, final TTNativeAd ad) {
                        log(" onAdCreativeClick 点击广告 ： " + view);
                        notifyClickAd();
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        log(" ==onAdShow== ： " + ad);
                    }
                });
            }
        });
    }

    /**
     * 广告请求结果回调
     */
    TTAdNative.FeedAdListener mFeedAdListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int paramInt, String paramString) {
            // isTimeOut comes from the base adapter; a callback arriving after the timeout is
            // dropped, so the base layer hears no second outcome.
            if (!isTimeOut) {
                String msg = "paramInt : " + paramInt + " paramString : " + paramString;
                log(" 请求失败 msg : " + msg);
                notifyRequestAdFail(msg);
            }
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> refs) {
            if (!isTimeOut) {
                // A null or empty list is reported as a failure rather than as a success with no
                // ads.
                if (refs != null && refs.size() != 0) {
                    log(" onFeedAdLoad 请求成功  refs.size() : " + refs.size());
                    List<DAUNativeAdsInfo> listNativeAdsInfos = addAdInfo(refs);
                    //请求成功后回调到通用层
                    notifyRequestAdSuccess(listNativeAdsInfos);
                } else {
                    log(" ad is null request failed");
                    notifyRequestAdFail(" request failed");
                }
            }
        }
    };


    /**
     * 构建广告请求参数
     */
    private AdSlot getAdSlot(String codeId, int requestCount) {
        // The requested image size in px defaults to 228x150; the NATIVE_BIG zone asks for 690x388
        // instead.
        int x = 228;
        int y = 150;
        log(" adzConfig.adzCode ： " + adzConfig.adzCode);
        if (adzConfig.adzCode.equals("NATIVE_BIG")) {
            x = 690;
            y = 388;
        }
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true) //是否支持 DeepLink。
                .setImageAcceptedSize(x, y) //单位px
                .setAdCount(requestCount)
                .build();
    }


    @Override
    public void onFinishClearCache() {
        if (mFeedAdListener != null) {
            mFeedAdListener = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    private void log(String msg) {
        // TAG is static, so every adapter instance overwrites it with its own platId before
        // logging.
        TAG = adPlatConfig.platId + "------TTAd Native ";
        DAULogger.LogDByDebug(TAG + msg);
    }


}
