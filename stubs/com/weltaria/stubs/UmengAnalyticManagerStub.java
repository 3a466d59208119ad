/*
 * Stand-in for the Umeng analytics SDK, which cannot be had here: it logs what it is handed.
 */
package com.weltaria.stubs;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.utils.DBTLogger;

import java.util.concurrent.ExecutorService;

public class UmengAnalyticManagerStub implements UmengAnalyticManager {
    private static final String TAG = "DBT-UmengStub";

    private static void log(String msg) {
        DBTLogger.PublicLogD(TAG, msg);
    }

    @Override
    public void initSDK(Context context, String appKey, String channel) {
        log("initSDK: " + appKey + ", " + channel);
    }

    @Override
    public void initSDK(Context context, ExecutorService dbtConfigThread) {
        log("initSDK");
    }

    @Override
    public void initSDKInGameAct(Activity gameAct) {
        log("initSDKInGameAct: " + gameAct.getClass().getName());
    }

    @Override
    public void setSessionContinueMillis(long sessionMillis) {
        log("setSessionContinueMillis: " + sessionMillis);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        log("setDebugMode: " + isDebug);
    }

    @Override
    public void onResume(Activity context) {
        log("onResume: " + context.getClass().getName());
    }

    @Override
    public void onPause(Activity context) {
        log("onPause: " + context.getClass().getName());
    }

    @Override
    public void onPageStart(String pageName) {
        log("onPageStart: " + pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        log("onPageEnd: " + pageName);
    }

    @Override
    public void onLevelStart(String levelId) {
        log("onLevelStart: " + levelId);
    }

    @Override
    public void onLevelFail(String levelId) {
        log("onLevelFail: " + levelId);
    }

    @Override
    public void onLevelFinish(String levelId) {
        log("onLevelFinish: " + levelId);
    }

    @Override
    public void onBuyItem(String item, int number, double price) {
        log("onBuyItem: " + item + " x" + number + " " + price);
    }

    @Override
    public void onAppEnterBackground(Context context) {
        log("onAppEnterBackground");
    }

    @Override
    public void onAppEnterForeground(Context context) {
        log("onAppEnterForeground");
    }

    @Override
    public void onKillProcess(Context context) {
        log("onKillProcess");
    }
}
