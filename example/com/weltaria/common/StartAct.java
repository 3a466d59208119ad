package com.weltaria.common;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.valdarix.ad.DbtSplashAd;
import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.common.act.v2.template.StartTemplate;

/**
 * 宿主应用的启动页模板（示例）：显示启动画面与欢迎图、展示冷启动开屏广告；启动画面时间已到且开屏关闭（或没有开屏）后切到游戏页模板。
 */
public class StartAct extends StartTemplate {
    /** 启动画面停留时长 */
    public static final long START_SCREEN_MILLIS = 1500;
    /**
     * Stays 0 until enterGame sets it to 1. Later calls then do nothing, so the game page is
     * entered once.
     */
    private int bIsInitReady = 0;
    /**
     * Both flags must be true before enterGame moves on. Each is set only once, from its own
     * callback.
     */
    private boolean startScreenDone = false;
    private boolean splashDone = false;

    public StartAct() {
        // 单 Activity：启动页结束时不关闭 Activity
        enableSoftFinish();
    }

    @Override
    public int getBIsInitReady() {
        return bIsInitReady;
    }

    @Override
    public void setBIsInitReady(int bIsInitReady) {
        this.bIsInitReady = bIsInitReady;
    }

    @Override
    public void setContentView() {
        TextView view = new TextView(getAct());
        view.setText("Weltaria\nLoading…");
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x1f, 0x3a, 0x5f));
        setContentView(view);
        DbtAdSdkManager.getInstance().addWelcomeImageView(getAct());
    }

    @Override
    public void onStartRun() {
        super.onStartRun();
        // Either splash outcome counts as done. A failed splash does not hold the user back beyond
        // the start screen time.
        new DbtSplashAd(getAct(), null, new DbtSplashListener() {
            @Override
            public void onReceiveAdFailed(String error) {
                splashDone = true;
                enterGame();
            }

            @Override
            public void onCloseAd() {
                splashDone = true;
                enterGame();
            }
        });
        // Keeps the start screen up for at least START_SCREEN_MILLIS (1500 ms), even when the
        // splash fails at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startScreenDone = true;
            enterGame();
        }, START_SCREEN_MILLIS);
    }

    /**
     * Called by the timer and by both splash callbacks. Only the last of the two conditions to
     * arrive passes. The bIsInitReady check stops a second notifyPushAction if the splash reports
     * twice.
     */
    private void enterGame() {
        if (startScreenDone && splashDone && getBIsInitReady() == 0) {
            setBIsInitReady(1);
            notifyPushAction();
        }
    }
}
