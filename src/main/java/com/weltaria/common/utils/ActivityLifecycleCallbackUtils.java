/*
 * Tracks whether any activity of the app is started, keeps an app-wide foreground/background flag,
 * and passes each transition on to the online-time agent, statistics, privacy state and registered
 * AppForeBackgroundCallback listeners. A single instance builds one ActivityLifecycleCallbacks
 * object, and its started/stopped counter decides the transitions. The first start after zero
 * means foreground, and the stop that brings the counter back to zero means background. It also
 * keeps a list of live activities, newest first, and uses the elapsed-realtime clock to measure
 * how long the last background stay lasted.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.weltaria.common.AppForeBackgroundCallback;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.policy.PrivacyHelper;
import com.tallara.common.statistic.StatisticHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityLifecycleCallbackUtils {
    public static final String TAG = "DBT-ActivityLifecycleCallbackUtils";
    /**
     * Created lazily by getInstance. The Context from the first call is the one kept and passed to
     * StatisticHelper, and later calls ignore their argument.
     */
    private static ActivityLifecycleCallbackUtils instance;
    private Application.ActivityLifecycleCallbacks callbacks;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means no activity is
     * started.
     */
    private int count;
    /**
     * This is a HashSet, so a callback that is registered twice as an equal object is still
     * notified once per transition.
     */
    private Set<AppForeBackgroundCallback> appForeBackgroundCallbacks = new HashSet<>();
    private Context context;
    /**
     * Ordered newest-created first, so index 0 is the last created activity not yet destroyed,
     * which is not necessarily the one on top of the screen.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Starts as true, so before any activity starts the app reports itself as in the background.
     */
    private boolean isBackground = true;

    // 上次后台时间计算
    private long lastGoBackTime = 0;
    // 最近一次后台时长(ms)
    private static int lastGoBackDu = 0;

    public static ActivityLifecycleCallbackUtils getInstance(Context context) {
        DBTLogger.LogD(TAG, "getInstance");
        if (instance == null) {
            instance = new ActivityLifecycleCallbackUtils(context);
        }
        return instance;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void registerAppForeBackground(AppForeBackgroundCallback callback) {
        if (appForeBackgroundCallbacks == null) {
            appForeBackgroundCallbacks = new HashSet<>();
        }
        appForeBackgroundCallbacks.add(callback);
    }

    /**
     * Returns null when no tracked activity is alive.
     */
    public Activity getTopAct(){
        if(activities != null && !activities.isEmpty()){
            return activities.get(0);
        }
        return null;
    }

    public List<Activity> getActivitiesList() {
        return activities;
    }

    /**
     * The counter and the activity list change only after this object is registered with the
     * Application as its lifecycle callbacks.
     */
    public Application.ActivityLifecycleCallbacks getCallbacks() {
        return callbacks;
    }

    private ActivityLifecycleCallbackUtils(Context context) {
        this.context = context;
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityCreated");
                lifecycleCallbacks(activity,"act_onCreate");
                if(activities!=null){
                    activities.add(0,activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityStarted");
                // Only a start from zero started activities counts as entering the foreground; a
                // start while another activity is already started only raises the counter. The
                // background duration is closed before the listeners run, so they can read
                // getLastGoBackDu.
                if (count == 0) {
                    DBTLogger.LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    isBackground = false;
                    stopTrackLastGoBackDu();
                    DBTOnlineTimeAgent.instance().inReFront();
                    StatisticHelper.onAppEnterForeground(context);
                    PrivacyHelper.setAppEnterBackgroundState(false);
                    if(appForeBackgroundCallbacks!=null && !appForeBackgroundCallbacks.isEmpty()) {
                        for (AppForeBackgroundCallback callback : appForeBackgroundCallbacks) {
                            if(callback!=null){
                                callback.onAppEnterForeground();
                            }
                        }
                    }
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityResumed");
                lifecycleCallbacks(activity,"act_onResume");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityPaused");
                lifecycleCallbacks(activity,"act_onPause");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityStopped");
                // The counter is lowered first so that the stop of the last started activity
                // reaches zero and takes the background branch.
                --count;
                if (count == 0) {
                    DBTLogger.LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    isBackground = true;
                    startTrackLastGoBackDu();
                    DBTOnlineTimeAgent.instance().inBackground();
                    StatisticHelper.onAppEnterBackground(context);
                    PrivacyHelper.setAppEnterBackgroundState(true);
                    if(appForeBackgroundCallbacks!=null && !appForeBackgroundCallbacks.isEmpty()) {
                        for (AppForeBackgroundCallback callback : appForeBackgroundCallbacks) {
                            if(callback!=null){
                                callback.onAppEnterBackground();
                            }
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityDestroyed");
                if(activities!=null ){
                    activities.remove(activity);
                }
            }
        };
    }

    private void lifecycleCallbacks(Activity act,String flag){
    }

    private void startTrackLastGoBackDu() {
        DBTLogger.LogD("开始后台时长累计计算");
        lastGoBackTime = SystemClock.elapsedRealtime();
    }

    private void stopTrackLastGoBackDu() {

        // lastGoBackTime stays 0 until the first background entry, so the first foreground leaves
        // the duration at 0. Example: background at elapsed 10000 ms and foreground at 15500 ms
        // gives a duration of 5500 ms.
        if (lastGoBackTime > 0) {
            long newTime = SystemClock.elapsedRealtime();
            long du = newTime - lastGoBackTime;
            DBTLogger.LogD("结束后台时长累计计算后台时间：" + du);

            // A negative difference is clamped to 0.
            if (du < 0) {
                lastGoBackDu = 0;
            } else {
                lastGoBackDu = (int) du;
            }
        }
    }

    public int getLastGoBackDu() {
        return lastGoBackDu;
    }
}
