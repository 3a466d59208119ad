/*
 * Holds the one IronSource demand-only setup shared by the interstitial and rewarded-video
 * adapters. initSdk installs intersListener and videoListener as the SDK's listeners only once.
 * Before loading, each adapter registers its own listener here under its instance ID through
 * addInterListener or addVideoListener. Each SDK callback is logged and then forwarded to the
 * listener stored for its instance ID; IDs with no entry are only logged. The init flag is static
 * and shared, while each object has its own two listener maps.
 */
package com.jh.adapters;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.jh.utils.DAULogger;

import java.util.HashMap;
import java.util.Map;

public class IronsourceManager {
    private static final String TAG = "IronsourceManager";
    /**
     * Created lazily by getInstance.
     */
    private static IronsourceManager instance = null;
    /**
     * Static, so every IronsourceManager object shares it; it is set before the SDK calls in
     * initSdk, so it stays true even if one of those calls throws.
     */
    private static boolean init = false;

    /**
     * Keyed by IronSource instance ID; put replaces any earlier listener for the same ID, so only
     * the latest adapter for that ID gets callbacks.
     */
    private Map<String,ISDemandOnlyInterstitialListener> mInterslistenerMap = new HashMap<>();
    /**
     * Keyed and replaced in the same way as mInterslistenerMap, but holds rewarded-video
     * listeners.
     */
    private Map<String,ISDemandOnlyRewardedVideoListener> mVideolistenerMap = new HashMap<>();

    /**
     * The outer null check skips the lock after the first creation; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static IronsourceManager getInstance(){
        if(instance == null){
            synchronized (IronsourceManager.class){
                if(instance == null){
                    instance = new IronsourceManager();
                }
            }
        }

        return instance;
    }

    /**
     * Public, so objects other than the singleton can be built; each one gets its own empty
     * listener maps but shares the static init flag.
     */
    public IronsourceManager(){

    }

    /**
     * Both ad units are initialised in a single call, so the first adapter to request sets the
     * appId for both; every later call returns without doing anything.
     */
    public void initSdk(Activity activity,String appId){

         if(!init){
            init = true;
            IronSource.setMediationType("DBT");
            IronSource.initISDemandOnly(activity,appId, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

            IntegrationHelper.validateIntegration(activity);

            // From here on, every interstitial and rewarded-video callback passes through the
            // routers below, whichever adapter started the load.
            IronSource.setISDemandOnlyInterstitialListener(intersListener);

            IronSource.setISDemandOnlyRewardedVideoListener(videoListener);
            log("初始化成功");
        }
    }

    /**
     * Returns the static flag, which is true as soon as the first initSdk call has begun.
     */
    public boolean isInit(){
        return init;
    }

    /**
     * Package-private; adapters call this before loading so the first callback for pid already has
     * a target. A null listener is stored, but the routers skip it.
     */
    void addInterListener(ISDemandOnlyInterstitialListener listsner,String pid){
        mInterslistenerMap.put(pid,listsner);
    }
    /**
     * Rewarded-video counterpart of addInterListener, and a duplicate pid is replaced in the same
     * way.
     */
    void addVideoListener(ISDemandOnlyRewardedVideoListener listsner, String pid){
        mVideolistenerMap.put(pid,listsner);
    }

    /**
     * Routes each interstitial callback by instanceId: onInterstitialAdReady("inst7") reaches the
     * listener added with pid "inst7", and an unknown ID is only logged. Nothing in this class
     * removes entries, so an adapter stays reachable until another one replaces it.
     */
    ISDemandOnlyInterstitialListener intersListener = new ISDemandOnlyInterstitialListener() {
        // Invoked after the interstitial ad has been loaded successfully.
        @Override
        public void onInterstitialAdReady(String instanceId) {
            log("onInterstitialAdReady:"+instanceId);
            // containsKey together with the null check skips both missing IDs and null entries;
            // get is called again to forward the event.
            if(mInterslistenerMap.containsKey(instanceId) &&  mInterslistenerMap.get(instanceId)!=null){
                mInterslistenerMap.get(instanceId).onInterstitialAdReady(instanceId);
            }

        }

        // Invoked after the interstitial ad has failed to load.
        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            log("onInterstitialAdLoadFailed:"+instanceId +" error"+error.getErrorMessage());
            if(mInterslistenerMap.containsKey(instanceId) &&  mInterslistenerMap.get(instanceId)!=null){
                mInterslistenerMap.get(instanceId).onInterstitialAdLoadFailed(instanceId,error);
            }

        }

        // Invoked after the interstitial ad has opened and is visible on the screen.
        @Override
        public void onInterstitialAdOpened(String instanceId) {
            log("onInterstitialAdOpened:"+instanceId);
            if(mInterslistenerMap.containsKey(instanceId) &&  mInterslistenerMap.get(instanceId)!=null){
                mInterslistenerMap.get(instanceId).onInterstitialAdOpened(instanceId);
            }

        }

        // Invoked after the interstitial ad has closed and control has been returned to the application.
        @Override
        public void onInterstitialAdClosed(String instanceId) {
            log("onInterstitialAdClosed:"+instanceId);
            if(mInterslistenerMap.containsKey(instanceId) &&  mInterslistenerMap.get(instanceId)!=null){
                mInterslistenerMap.get(instanceId).onInterstitialAdClosed(instanceId);
            }

        }

        // Invoked after the interstitial ad has failed to open.
        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            // Unlike the load-failure log, this log leaves out the error message, but the error
            // object is still forwarded unchanged.
            log("onInterstitialAdShowFailed:"+instanceId);
            if(mInterslistenerMap.containsKey(instanceId) &&  mInterslistenerMap.get(instanceId)!=null){
                mInterslistenerMap.get(instanceId).onInterstitialAdShowFailed(instanceId,error);
            }

        }

        // Invoked after the interstitial ad has been clicked.
        @Override
        public void onInterstitialAdClicked(String instanceId) {
            log("onInterstitialAdClicked:"+instanceId);
            if(mInterslistenerMap.containsKey(instanceId) &&  mInterslistenerMap.get(instanceId)!=null){
                mInterslistenerMap.get(instanceId).onInterstitialAdClicked(instanceId);
            }

        }
    };

    /**
     * Routes in the same way as intersListener but uses mVideolistenerMap, so open, reward, close
     * and click events reach only the adapter registered for that instance ID.
     */
    ISDemandOnlyRewardedVideoListener videoListener = new ISDemandOnlyRewardedVideoListener() {
        // Invoked after the rewarded video ad has been loaded successfully.
        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            log("onRewardedVideoAdLoadSuccess:"+instanceId);
            if(mVideolistenerMap.containsKey(instanceId) &&  mVideolistenerMap.get(instanceId)!=null){
                mVideolistenerMap.get(instanceId).onRewardedVideoAdLoadSuccess(instanceId);
            }

        }

        // Invoked after the rewarded video ad has failed to load.
        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
            log("onRewardedVideoAdLoadFailed:"+instanceId + " error"+error.getErrorMessage());
            if(mVideolistenerMap.containsKey(instanceId) &&  mVideolistenerMap.get(instanceId)!=null){
                // The error is passed on as received, so the adapter reports the SDK's own
                // message.
                mVideolistenerMap.get(instanceId).onRewardedVideoAdLoadFailed(instanceId,error);
            }


        }

        // Invoked after the rewarded video ad has opened and is visible on the screen.
        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            log("onRewardedVideoAdOpened:"+instanceId);
            if(mVideolistenerMap.containsKey(instanceId) &&  mVideolistenerMap.get(instanceId)!=null){
                mVideolistenerMap.get(instanceId).onRewardedVideoAdOpened(instanceId);
            }

        }

        // Invoked after the rewarded video ad has closed and control has been returned to the application.
        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            log("onRewardedVideoAdClosed:"+instanceId);
            if(mVideolistenerMap.containsKey(instanceId) &&  mVideolistenerMap.get(instanceId)!=null){
                mVideolistenerMap.get(instanceId).onRewardedVideoAdClosed(instanceId);
            }

        }

        // Invoked after the rewarded video ad has failed to open.
        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
            log("onRewardedVideoAdShowFailed:"+instanceId);
            if(mVideolistenerMap.containsKey(instanceId) && mVideolistenerMap.get(instanceId)!=null){
                mVideolistenerMap.get(instanceId).onRewardedVideoAdShowFailed(instanceId,error);
            }

        }

        // Invoked when the user has earned the reward.
        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            log("onRewardedVideoAdRewarded:"+instanceId);
            if(mVideolistenerMap.containsKey(instanceId) &&  mVideolistenerMap.get(instanceId)!=null){
                // Forwarded like every other event; the adapter turns it into completion and
                // reward notices.
                mVideolistenerMap.get(instanceId).onRewardedVideoAdRewarded(instanceId);
            }

        }

        // Invoked after the rewarded video ad has been clicked.
        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            log("onRewardedVideoAdClicked:"+instanceId);
            if(mVideolistenerMap.containsKey(instanceId) &&  mVideolistenerMap.get(instanceId)!=null){
                mVideolistenerMap.get(instanceId).onRewardedVideoAdClicked(instanceId);
            }

        }
    };

    /**
     * Static so the routers and the instance methods share one tag; TAG is joined to the message
     * with no separator.
     */
    private static void log(String x) {
        DAULogger.LogDByDebug( TAG + x);
    }
}
