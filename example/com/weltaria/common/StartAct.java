package com.weltaria.common;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.weltaria.common.act.v2.template.StartTemplate;

/**
 * 宿主应用的启动页模板（示例）：显示启动画面，启动流程结束后切到游戏页模板。
 */
public class StartAct extends StartTemplate {
    /** 启动画面停留时长 */
    public static final long START_SCREEN_MILLIS = 1500;
    private int bIsInitReady = 0;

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
    }

    @Override
    public void onStartRun() {
        super.onStartRun();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setBIsInitReady(1);
            notifyPushAction();
        }, START_SCREEN_MILLIS);
    }
}
