/*
 * Manages a pool of ad-network adapters for one ad type: it builds them from the config's platform
 * lists, requests them group by group, caches the ones that load and hands one out when show is
 * called. load builds or refreshes the adapter maps and then starts a round. A round first fires
 * every out-platform adapter, then walks group ids upward from 1 until a group yields a loaded ad,
 * the groups run out or the total timeout passes. Adapter callbacks and a timeout runnable on the
 * shared Handler feed back into isRequestComplete, which either moves to the next group or closes
 * the round. init must run before load, since it creates the Handler that every request path posts
 * to.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DAUGroupController extends DAUBaseController {
    String TAG = DAUGroupController.class.getSimpleName();
    /**
     * Cache of loaded adapters, keyed by priority percent and ordered ascending, so the first key
     * is the preferred ad; adapters sharing a percent overwrite each other.
     */
    TreeMap<Double, DAUAdsAdapter> mLoadAdapters = new TreeMap<>();
    /**
     * Grouped adapters, one per platform id, rebuilt from config.adPlatDistribConfigs on every
     * load.
     */
    HashMap<Integer, DAUAdsAdapter> mPlatIdAdapters = new HashMap<>();
    // 本组正在请求的适配器，key 为平台id
    HashMap<Integer, DAUAdsAdapter> mRequestGroupAdapters = new HashMap<>();
    /**
     * Adapter currently on screen; it is skipped by every request loop and kept out of the cache
     * until onAdClosed clears it.
     */
    DAUAdsAdapter mShowAdapter;
    /**
     * False while a group is waiting on its adapters; DelayRequestAdRunnable and
     * reportPlatformRequest start a new round only when this is true.
     */
    boolean isCompleteRequest = true;//此次请求是否完成
    int SHOW_REQUEST_TIME = 3000;//从开始展示到开始请求的时间
    // 正在请求的广告组
    int mGroupId = 1;
    /**
     * Start of the current round, set when group 1 begins and compared against iReqOutTime for
     * later groups.
     */
    long mFirstRequestTime;
    /**
     * Total time budget in milliseconds for all groups of one round.
     */
    int iReqOutTime;
    int reqInterTime;
    /**
     * Per-adapter load timeout in milliseconds for grouped adapters; the group watchdog fires 2000
     * ms after it.
     */
    int skipOutTime;
    int SHOW_TIME = 2000;
    /**
     * Show position handed to the adapter in startShow, set by the two-argument show.
     */
    int location = 0;
    /**
     * Out-platform adapters from config.outAdPlatDistribConfigs; they are requested every round
     * outside the group rotation and are not tracked by the group watchdog.
     */
    HashMap<Integer, DAUAdsAdapter> mOutPlatIdAdapters = new HashMap<>();

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        initAd(ctx);
    }

    private void initAd(Context ctx) {
        // Config values are in seconds; each is converted to milliseconds and truncated to int.
        iReqOutTime = new Double(config.reqOutTime * 1000.0).intValue();
        skipOutTime = new Double(config.skipOutTime * 1000.0).intValue();
        // Both timeouts are replaced together if either is too small, e.g. skipOutTime 20 s and
        // reqOutTime 200 s become 60000 and 300000 ms, while 50 s and 200 s stay 50000 and 200000.
        if (skipOutTime < 30000 || iReqOutTime < 100000) {
            skipOutTime = 60000;
            iReqOutTime = 300000;
        }
        reqInterTime = new Double(config.reqInterTime * 1000.0).intValue();
        // A configured interval of 3 s gives 3000 ms and is raised to 5000 ms.
        if (reqInterTime < 5000) {
            reqInterTime = 5000;
        }
        // Created on the calling thread's Looper, so every posted runnable later runs on that
        // thread.
        mHandler = new Handler();
    }

    // region 请求
    public void load() {
        // Maps must be refreshed before requesting, otherwise adapters dropped from the config
        // would still be asked to load.
        setRequestAdAdapter();
        requestAdapters();
    }

    public Handler mHandler;


    //循环请求
    public void requestAdapters() {
        requestAdaptersOutPlat();
        requestAdaptersByGroup(1);
    }

    // region 适配器处理
    private void setRequestAdAdapter() {
        List<DAUAdPlatDistribConfig> currentOnlineAdAdapters = new ArrayList<>();
        if (config != null) {
            currentOnlineAdAdapters = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        }
        stopOldPlatAdapter(mPlatIdAdapters, currentOnlineAdAdapters);
        addNewPlatAdapter(currentOnlineAdAdapters);
        addOutPlatAdapter();
    }


    /**
     * 停止云配后所有已经停止了的Adapter对应的provider
     */
    private void stopOldPlatAdapter(Map<Integer, DAUAdsAdapter> platIdAdapters, List<DAUAdPlatDistribConfig> currentOnlineAdAdapters) {
        // Used for both adapter maps; an adapter whose platform id is no longer listed is stopped,
        // removed through the iterator and dropped from the cache by its priority percent.
        Iterator< Map.Entry<Integer, DAUAdsAdapter>> iterator = platIdAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry< Integer, DAUAdsAdapter> entry = iterator.next();
            int entryKey = entry.getKey();
            DAUAdsAdapter DAUAd = entry.getValue();
            boolean isExist = false;
            for (int i = 0; i < currentOnlineAdAdapters.size(); i++) {
                if (entryKey == currentOnlineAdAdapters.get(i).platId) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                DAUAd.stopLoad();
                iterator.remove();
                mLoadAdapters.remove(DAUAd.getAdPriorityPercent());
            }
        }
    }


    /**
     * Existing adapters are reconfigured in place and keep their state; new ones come from
     * newDAUAdsdapter, and platforms with no adapter class or a null result are skipped.
     */
    private void addNewPlatAdapter(List<DAUAdPlatDistribConfig> currentOnlineAdAdapters) {
        for (int i = 0; i < currentOnlineAdAdapters.size(); i++) {
            DAUAdPlatDistribConfig adConfig = currentOnlineAdAdapters.get(i);
            Class<?> cls = getClassByAdPlatId(adConfig.platId);
            if (cls == null) {
                log("addNewPlatAdapter 无此适配器 : " + adConfig.platId);
                continue;
            }
            if (mPlatIdAdapters.containsKey(adConfig.platId)) {
                DAUAdsAdapter adsAdapter = mPlatIdAdapters.get(adConfig.platId);
                adsAdapter.reSetConfig(config, adConfig);
                mPlatIdAdapters.put(adConfig.platId, adsAdapter);
                continue;
            }
            DAUAdsAdapter adsdapter = newDAUAdsdapter(cls, adConfig);
            if (adsdapter == null) {
                continue;
            }
            mPlatIdAdapters.put(adConfig.platId, adsdapter);
        }
        log("addNewPlatAdapter mPlatIdAdapters : " + mPlatIdAdapters);
    }

    /**
     * Same refresh as for grouped adapters, applied to the out-platform list and map.
     */
    private void addOutPlatAdapter() {
        List<DAUAdPlatDistribConfig> currentOnlineAdAdapters = new ArrayList<>();
        if (config != null) {
            currentOnlineAdAdapters = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        stopOldPlatAdapter(mOutPlatIdAdapters, currentOnlineAdAdapters);
        for (int i = 0; i < currentOnlineAdAdapters.size(); i++) {
            DAUAdPlatDistribConfig adConfig = currentOnlineAdAdapters.get(i);
            Class<?> cls = getClassByAdPlatId(adConfig.platId);
            if (cls == null) {
                log("addOutPlatAdapter 无此适配器 : " + adConfig.platId);
                continue;
            }
            if (mOutPlatIdAdapters.containsKey(adConfig.platId)) {
                DAUAdsAdapter adsAdapter = mOutPlatIdAdapters.get(adConfig.platId);
                adsAdapter.reSetConfig(config, adConfig);
                mOutPlatIdAdapters.put(adConfig.platId, adsAdapter);
                continue;
            }
            DAUAdsAdapter adsdapter = newDAUAdsdapter(cls, adConfig);
            if (adsdapter == null) {
                continue;
            }
            mOutPlatIdAdapters.put(adConfig.platId, adsdapter);
        }
        log("addOutPlatAdapter mOutPlatIdAdapters : " + mOutPlatIdAdapters);
    }

    /**
     * Returns null here, and both callers skip a null result, so no new adapter is added unless
     * this is overridden.
     */
    public DAUAdsAdapter newDAUAdsdapter(Class<?> cls, DAUAdPlatDistribConfig adConfig) {
        return null;
    }

    /**
     * Starts every out-platform adapter that is idle, not loaded and not on screen, with a fixed
     * 90000 ms timeout; no watchdog is posted, so their results only reach the cache through
     * onAdLoaded.
     */
    private void requestAdaptersOutPlat() {
        if (mOutPlatIdAdapters.size() < 1) {
            return;
        }
        for (Map.Entry<Integer, DAUAdsAdapter> entry : mOutPlatIdAdapters.entrySet()) {
            int platid = entry.getKey();
            DAUAdsAdapter adpter = entry.getValue();
            log("requestAdaptersOutPlat platid: " + platid);
            log(" requestAdaptersOutPlat getState: " + adpter.getState());
            if (adpter.getStateRequest()) {
                continue;
            }
            if (adpter.getStateSuccess()) {
                continue;
            }
            if (adpter == mShowAdapter) {
                continue;
            }
            log("requestAdaptersByGroup startload platid " + platid);
            adpter.setReqOutTime(90000);
            adpter.handle(0);
        }
        log("requestAdaptersOutPlat 开始请求兜底平台 ");
    }
    // endregion
    // region 分组请求广告

    /**
     * 按组请求广告
     */
    public void requestAdaptersByGroup(int groupId) {
        // With no grouped adapters the round does nothing, and isCompleteRequest keeps its
        // previous value.
        if (mPlatIdAdapters.size() < 1) {
            log("requestAdaptersByGroup 空轮转  ");
            return;
        }

        mGroupId = groupId;
        log("requestAdaptersByGroup groupId: " + groupId);
        // 第一组开启时间 操作重新请求
        if (mGroupId == 1) {
            // Group 1 opens a new round, so the start time is reset here and the total timeout is
            // checked only for groups 2 and up.
            mFirstRequestTime = System.currentTimeMillis();
            reportRotaRequestAd();
        } else {// 组里 判断总超时
            long nowTime = System.currentTimeMillis();
            long disTime = nowTime - mFirstRequestTime;
            log("requestAdaptersByGroup time : " + disTime);
            log("requestAdaptersByGroup iReqOutTime : " + iReqOutTime);
            //超大超时  无效
            if (disTime > iReqOutTime) {
                log("requestAdaptersByGroup 总超时超时  ");
                reportReqOutAdFail();
                isCompleteRequest = true;
                DelayRequest();
                return;
            }
        }
        // The loop also finds the highest group id so the code below can tell a missing group from
        // the last group.
        int maxGroupId = 1;
        // Cleared before each group, so isRequestComplete and groupIsLoad only ever see the
        // members of mGroupId.
        mRequestGroupAdapters.clear();
        int startloadNum = 0;// 开始的请求数
        int endLoadNum = 0;// 本组请求数
        for (Map.Entry<Integer, DAUAdsAdapter> entry : mPlatIdAdapters.entrySet()) {
            int platid = entry.getKey();
            DAUAdsAdapter adpter = entry.getValue();
            if (adpter.getAdGroupId() > maxGroupId) {
                maxGroupId = adpter.getAdGroupId();
            }
            if (adpter.getAdGroupId() != mGroupId) {
                continue;
            }
            endLoadNum++;
            // Every member is tracked, even ones not started below, so a group made of already
            // loaded adapters is still seen as loaded.
            mRequestGroupAdapters.put(platid, adpter);
            if (adpter.getStateRequest()) {
                continue;
            }
            if (adpter.getStateSuccess()) {
                continue;
            }
            if (adpter == mShowAdapter) {
                continue;
            }
            log("requestAdaptersByGroup startload platid " + platid);
            startloadNum++;
            adpter.setReqOutTime(skipOutTime);
            adpter.handle(0);
        }

        // 本轮准备发起请求，走超时监听
        if (startloadNum > 0) {
            isCompleteRequest = false;
            log("requestAdaptersByGroup 开始请求组 : " + mGroupId);
            // Watchdog for this group, e.g. 62000 ms after start when skipOutTime is 60000; it
            // forces isRequestComplete even if some adapters never call back.
            mHandler.postDelayed(TimeDownRunnable, skipOutTime + 2000);
        } else if (endLoadNum > 0) {// 本组储备
            isCompleteRequest = false;
            // 规避只有一个，且为重发
            if (maxGroupId == mGroupId && mPlatIdAdapters.size() == 1) {
                isCompleteRequest = true;
                log("requestAdaptersByGroup 仅有一个视频，且在播放中，不请求 ");
                mRequestGroupAdapters.clear();
                return;
            } else {
                // A loaded member not on screen means this group already has an ad ready, so no
                // lower-priority group is tried.
                if (groupIsLoad()) {
                    isCompleteRequest = true;
                    log("requestAdaptersByGroup 本组存在成功，不请求 ");
                    mRequestGroupAdapters.clear();
                    return;
                } else {
                    log("requestAdaptersByGroup adapter正在播放，跳过 ");
                    // Every member is busy loading or showing, so the next group is tried;
                    // recursion depth is bounded by the highest group id.
                    requestAdaptersByGroup(mGroupId + 1);
                }
            }
        } else if (maxGroupId > mGroupId) {
            isCompleteRequest = false;
            log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
            // Group ids may have gaps; e.g. groups 1 and 3 only means group 2 finds no members and
            // falls through to 3.
            requestAdaptersByGroup(mGroupId + 1);
        } else {
            mRequestGroupAdapters.clear();
            isCompleteRequest = true;
            log("requestAdaptersByGroup 全部轮转完 ");
            // 全部本轮轮转完，延时
            reportRotaRequestAdFail();
            DelayRequest();
            checkRequestComplete();
        }
    }

    /**
     * 本组是否存在已加载成功且不在展示中的广告
     */
    private boolean groupIsLoad() {
        // True only when a member of the current group is loaded and is not the adapter on screen.
        boolean haveLoadSuc = false;
        for (Map.Entry<Integer, DAUAdsAdapter> entry : mRequestGroupAdapters.entrySet()) {
            int platid = entry.getKey();
            DAUAdsAdapter adpter = entry.getValue();
            log("groupIsLoad platid : " + platid);
            // 是储备的
            if (adpter.getStateSuccess()) {
                if (adpter == mShowAdapter) {
                    continue;
                }
                haveLoadSuc = true;
            }
        }
        return haveLoadSuc;
    }

    // 遍历一轮，延时
    private void DelayRequest() {
        log("DelayRequest reqInterTime : " + reqInterTime);
        // Removing first keeps a single pending retry, however many paths schedule one.
        mHandler.removeCallbacks(DelayRequestAdRunnable);
        mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
    }
    // endregion
    // region 请求回调

    public void onAdLoaded(DAUAdsAdapter adapter) {
        log(" onAdLoaded adapter " + adapter.getAdPriorityPercent());
        // Caches the adapter right away under its priority percent, before the group check runs.
        mLoadAdapters.put(adapter.getAdPriorityPercent(), adapter);
        checkRequestComplete();
    }

    public void onAdStarted(DAUAdsAdapter adapter) {
    }

    public void onAdFailedToLoad(DAUAdsAdapter adapter, String msg) {
        log("onAdFailedToLoad adapter " + adapter);
        checkRequestComplete();
    }

    /**
     * Shared entry point for load results; the boolean result of isRequestComplete is discarded
     * here.
     */
    public void checkRequestComplete() {
        checkRequestComplete(false);
    }

    private void checkRequestComplete(boolean isTimeOut) {
        isRequestComplete(isTimeOut);
    }

    private boolean isRequestComplete(boolean isTimeOut) {
        log("isRequestComplete mRequestGroupAdapters : " + mRequestGroupAdapters);
        // An empty group map means no group is in progress; the round is marked complete and, if
        // nothing is cached and nothing is on screen, a retry is scheduled after reqInterTime.
        if(mRequestGroupAdapters != null && mRequestGroupAdapters.size() == 0){
            isCompleteRequest = true;
            log("isRequestComplete mShowAdapter : " + mShowAdapter);
            if (mShowAdapter != null) {
                return false;
            }
            if (!isLoaded() && isCompleteRequest) {
                mHandler.removeCallbacks(DelayRequestAdRunnable);
                mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
            }
            return true;
        }

        boolean isComplete = false;
        int allRequestNum = 0;
        int loadAdapter = 0;
        for (Map.Entry<Integer, DAUAdsAdapter> entry : mRequestGroupAdapters.entrySet()) {
            int platid = entry.getKey();
            DAUAdsAdapter adpter = entry.getValue();
            // The returned flag is true when a member loaded and either nothing is on screen or
            // the member's group id is lower than that of the adapter on screen.
            if (adpter.getStateSuccess()) {
                if (mShowAdapter != null) {
                    log("isRequestComplete adapter getAdGroupId : " + adpter.getAdGroupId());
                    log("isRequestComplete mShowAdapter getAdGroupId : " + mShowAdapter.getAdGroupId());
                    if (adpter.getAdGroupId() < mShowAdapter.getAdGroupId()) {
                        isComplete = true;
                    }
                } else {
                    isComplete = true;
                }
            }
            // Loaded members are also put into the cache here, covering a load whose onAdLoaded
            // key was later overwritten; only members not on screen are counted.
            if (adpter != mShowAdapter && adpter.getStateSuccess()) {
                log("getStateSuccess platid: " + platid);
                if (!mLoadAdapters.containsKey(adpter.getAdPriorityPercent())) {
                    log("getStateSuccess put : " + platid);
                    mLoadAdapters.put(adpter.getAdPriorityPercent(), adpter);
                }
                loadAdapter += 1;
            } else if (adpter != mShowAdapter && adpter.getStateRequest()) {
                log("getStateRequest platid: " + platid);
                allRequestNum += 1;
            } else {
                log("getStateFail state: " + adpter.getState() + " platid: " + platid);
            }
        }
        // No member is still loading, or the watchdog fired, so the watchdog is cancelled. With none
        // loaded the next group is tried; otherwise the group, and the round, end here.
        if (allRequestNum == 0 || isTimeOut) {
            mHandler.removeCallbacks(TimeDownRunnable);
            if (loadAdapter == 0) {
                log("本组请求0个，轮转请求下一组");
                requestAdaptersByGroup(mGroupId + 1);
            } else {
                log("本组请求结束 loadAdapter : " + loadAdapter);
                mRequestGroupAdapters.clear();
                isCompleteRequest = true;
            }
        }
        log("isRequestComplete isGroupComplete : " + isComplete);
        return isComplete;
    }

    /**
     * Cancels any pending delayed retry and starts a full round at once, ignoring
     * isCompleteRequest.
     */
    public Runnable RequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            log("3s-ReQuestAdRunnable");
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            requestAdapters();
        }
    };

    public Runnable DelayRequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            log("DelayRequestAdRunnable isCompleteRequest : " + isCompleteRequest);
            // A retry is skipped while a grouped adapter is cached or a group is still loading;
            // cached out-platform adapters alone do not block it.
            if (!isNoOutLoaded() && isCompleteRequest) {
                requestAdapters();
            }
        }
    };
    // 超时
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            log("TimeDownRunnable group");
            checkRequestComplete(true);
        }
    };
    // endregion
    // endregion
    // region 展示

    private DAUAdsAdapter selectAdapter() {
        // Keys encode group and order as group times 100 plus an offset; e.g. keys 101, 102 and
        // 205 give group 1 with offsets 1 and 2, then group 2.
        List<Double> percentages = new ArrayList<>(mLoadAdapters.keySet());
        log("select keys : " + percentages);
        if (percentages.size() < 1) {
            return null;
        }
        double adPercentagesNow = percentages.get(0);
        int groupIdNow = (int) (adPercentagesNow / 100);
        int bidPercentsNow = (int) (adPercentagesNow % 100);
        boolean isBidAd = false;
        // A nonzero offset with more than one cached ad makes this an isBidAd choice; a key like
        // 100.0 or a single cached ad returns the first entry directly.
        if (bidPercentsNow != 0 && percentages.size() != 1) {
            isBidAd = true;
        }
        List<DAUAdsAdapter> adapterEqualGroup = new ArrayList<>();
        if (isBidAd) {
            adapterEqualGroup.add(mLoadAdapters.get(adPercentagesNow));
            // Collects the consecutive keys of the first key's group; with 101, 102, 205 it
            // collects 101 and 102 and stops at 205.
            for (int i = 1; i < percentages.size(); i++) {
                double adPercentages = percentages.get(i);
                int groupId = (int) (adPercentages / 100);
                if (groupId != groupIdNow) {
                    break;
                }
                adapterEqualGroup.add(mLoadAdapters.get(percentages.get(i)));
            }
            DAUAdsAdapter adapter = adapterEqualGroup.get(0);
            log("0 showPercent : " + adapter.getShowNumPercent());
            if (adapterEqualGroup.size() > 1) {
                // Among that group, the adapter with the lowest getShowNumPercent wins; on a tie
                // the earlier key stays.
                for (int j = 1; j < adapterEqualGroup.size(); j++) {
                    log(j + " showPercent : " + adapterEqualGroup.get(j).getShowNumPercent());
                    if (adapterEqualGroup.get(j).getShowNumPercent() < adapter.getShowNumPercent()) {
                        adapter = adapterEqualGroup.get(j);
                    }
                }
            }
            return adapter;
        } else {
            return mLoadAdapters.get(adPercentagesNow);
        }
    }

    public void show(DAUAdListener listener, int location) {
        this.location = location;
        show(listener);
    }

    public void show(DAUAdListener listener) {
        log("show mLoadAdapters.size() : " + mLoadAdapters.size());
        // When the cache is empty the listener is not called; instead a retry is posted to run at
        // once and DelayRequestAdRunnable still checks its own conditions.
        if (mLoadAdapters.size() > 0) {
            DAUAdsAdapter dauAdapter = selectAdapter();
            log("show dauAdapter 111 : " + dauAdapter.getAdPlatId());
            startShow(dauAdapter, listener);
        } else {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            mHandler.postDelayed(DelayRequestAdRunnable, 0);
        }
    }

    private void startShow(DAUAdsAdapter adapter, DAUAdListener listener) {
        // An adapter removed by a config refresh can still sit in the cache; it is dropped and the
        // next candidate is tried.
        if (!mPlatIdAdapters.containsKey(adapter.getAdPlatId()) && !mOutPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
            showNext(adapter, listener);
            return;
        }
        if (adapter.isLoaded()) {
            // Marked as on screen before showing, so request loops and group checks exclude it
            // from now on.
            mShowAdapter = adapter;
            listener.onAdSuccessShow();
            adapter.setLocation(location);
            adapter.startShowAd();
            log("startShow mLoadAdapters : " + mLoadAdapters);
            if (mLoadAdapters.containsValue(adapter))
                removeLoadAdapters(adapter);
            log("startShow mLoadAdapters sizi : " + mLoadAdapters.size());
            // If this show empties the cache, the listener also gets onAdFailedToShow after
            // onAdSuccessShow, and notifyReceiveAdFailed runs.
            if (mLoadAdapters.size() < 1) {
                listener.onAdFailedToShow("无缓存的广告");
                notifyReceiveAdFailed("全部播完");
            }
        } else {
            log("startShow show next ");
            // The cached adapter is no longer loaded, so it is asked to load again and removed
            // from the cache while the next one is tried.
            adapter.handle(0);
            showNext(adapter, listener);
        }


    }

    /**
     * Each call removes the failed adapter from the cache before calling show again, so the
     * recursion ends within the cache size.
     */
    private void showNext(DAUAdsAdapter adapter, DAUAdListener listener) {
        if (mLoadAdapters.containsValue(adapter))
            removeLoadAdapters(adapter);
        log("startShow mLoadAdapters sizi : " + mLoadAdapters.size());
        if (mLoadAdapters.size() < 1) {
            listener.onAdFailedToShow("无缓存的广告");
        } else {
            show(listener);
        }
    }

    protected void notifyReceiveAdFailed(String errorMsg) {}

    public void removeFeedNativeAds() {
        if (mShowAdapter != null) {
            mShowAdapter.removeFeedNativeAds();
        }
    }

    public void setFeedNativeVisible(int visibility) {
        if (mShowAdapter != null) {
            mShowAdapter.setFeedNativeVisible(visibility);
        }
    }

    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    public void onBackPressed() {
        if (mShowAdapter != null) {
            mShowAdapter.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShowAdapter != null) {
            mShowAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Matches by instance, not by key, so every entry holding this adapter is removed whatever
     * percent it was stored under.
     */
    private void removeLoadAdapters(DAUAdsAdapter adapter) {
        Iterator<Map.Entry<Double, DAUAdsAdapter>> iterator = mLoadAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, DAUAdsAdapter> entry = iterator.next();
            double key = entry.getKey();
            DAUAdsAdapter value = entry.getValue();
            if (value == adapter) {
                log("removeLoadAdapters groupId platid: " + adapter.getAdPlatId());
                iterator.remove();
            }
        }
    }
    public void onAdClosed(DAUAdsAdapter adapter) {
        // Clearing this lets the adapter be requested again and lets the empty-group path in
        // isRequestComplete schedule retries.
        mShowAdapter = null;
    }

    public boolean isLoaded() {
        log("isLoaded mLoadAdapters : " + mLoadAdapters);
        if (mLoadAdapters != null && mLoadAdapters.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when at least one cached adapter is not an out-platform adapter; an empty cache or one
     * holding only out-platform ads gives false.
     */
    public boolean isNoOutLoaded() {
        log("isLoaded mLoadAdapters : " + mLoadAdapters);
        if (mLoadAdapters != null && mLoadAdapters.size() > 0) {
            boolean isNoOutLoaded = false;
            for (Map.Entry<Double, DAUAdsAdapter> entry : mLoadAdapters.entrySet()) {
                DAUAdsAdapter adapter = entry.getValue();
                if (!mOutPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
                    isNoOutLoaded = true;
                    break;
                }
            }
            return isNoOutLoaded;
        } else {
            return false;
        }
    }
    //上报平台请求
    @Override
    public void reportPlatformRequest() {
        super.reportPlatformRequest();
        // Starts a round now if nothing is cached and no group is waiting, instead of waiting out
        // reqInterTime.
        if (!isLoaded() && isCompleteRequest) {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            mHandler.postDelayed(DelayRequestAdRunnable, 0);
        }
    }
    // endregion

    public interface DAUAdListener {

        public void onAdSuccessShow();

        public void onAdFailedToShow(String msg);
    }

    private void log(String log) {
        // Prefixes the class name and the inherited AdType so logs of controllers for different ad
        // types can be told apart.
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + log);
    }
}
