package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.ExecutorService;

public interface UmengAnalyticManager {
    void initSDK(Context context, String appKey, String channel);

    /**
     * dbtConfigThread has the same type UserAppHelper.getThreadPool returns. The other overload
     * takes appKey and channel explicitly instead.
     */
    void initSDK(Context context, ExecutorService dbtConfigThread);

    void initSDKInGameAct(Activity gameAct);

    void setSessionContinueMillis(long sessionMillis);

    void setDebugMode(boolean isDebug);

    void onResume(Activity context);

    void onPause(Activity context);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onLevelStart(String levelId);

    void onLevelFail(String levelId);

    void onLevelFinish(String levelId);

    void onBuyItem(String item, int number, double price);

    void onAppEnterBackground(Context context);

    void onAppEnterForeground(Context context);

    void onKillProcess(Context context);
}
