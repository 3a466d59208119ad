package com.weltaria.common.onlinetime;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.weltaria.common.UserAppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线时长：应用在前台时每 DTIME 秒累计一次并保存到 "liveTime"（秒，字符串），
 * 同时回调已注册的 DBTOnlineTimeCallback；进入后台时保存不足 DTIME 的部分并停止计时。
 */
public class DBTOnlineTimeAgent {
    public static final int DTIME = 30;
    private static final String LIVE_TIME_KEY = "liveTime";
    private static DBTOnlineTimeAgent instance;

    /**
     * Main-looper handler, so each tick and its callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DBTOnlineTimeCallback> callbacks = new ArrayList<>();
    private boolean inFront = false;
    private long lastSaveElapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Adds exactly DTIME, not the measured time, so a late tick still counts 30 seconds.
            long liveTime = saveLiveTime(DTIME);
            // Iterates a copy, so a callback can register another callback without
            // ConcurrentModificationException.
            for (DBTOnlineTimeCallback callback : new ArrayList<>(callbacks)) {
                callback.onLiveTimeSave(liveTime, DTIME);
            }
            handler.postDelayed(this, DTIME * 1000L);
        }
    };

    public static synchronized DBTOnlineTimeAgent instance() {
        if (instance == null) {
            instance = new DBTOnlineTimeAgent();
        }
        return instance;
    }

    public void addTimeCallbck(DBTOnlineTimeCallback callback) {
        callbacks.add(callback);
    }

    /**
     * 回到前台，开始计时
     */
    public void inReFront() {
        // Repeated calls are ignored, so only one tick is ever queued.
        if (inFront) {
            return;
        }
        inFront = true;
        lastSaveElapsed = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, DTIME * 1000L);
    }

    /**
     * 进入后台，保存本段剩余的在线时间并停止计时
     */
    public void inBackground() {
        if (!inFront) {
            return;
        }
        inFront = false;
        handler.removeCallbacks(tick);
        // Whole seconds since the last save, with the fraction dropped: 45.9 s adds 45.
        saveLiveTime((int) ((SystemClock.elapsedRealtime() - lastSaveElapsed) / 1000));
    }

    /**
     * 累计在线时长（秒）
     */
    public String getLiveTimeSp() {
        return UserAppHelper.getSharePrefParamValue(LIVE_TIME_KEY, "0");
    }

    private long saveLiveTime(int seconds) {
        long liveTime = Long.parseLong(getLiveTimeSp()) + seconds;
        UserAppHelper.setSharePrefParamValue(LIVE_TIME_KEY, String.valueOf(liveTime));
        // Restarting the measure here keeps time already saved by a tick from being counted again
        // in inBackground.
        lastSaveElapsed = SystemClock.elapsedRealtime();
        return liveTime;
    }
}
