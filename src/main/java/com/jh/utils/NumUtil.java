/*
 * Keeps per-day counters and an accumulated play time in SharedPreferences, and answers whether
 * configured daily limits have been reached. initUtil loads the saved counters, day and play time,
 * then starts a single-thread schedule that calls PutData every 10 seconds. Each PutData first
 * resets everything if the calendar day changed, then adds play time and writes the counter map
 * only when setNumCount has marked it changed. canReqMaxNum and canBaseConfigReqMaxNum compare
 * those counters against comma-separated limit strings. clear flushes once more, stops the
 * schedule and empties the in-memory counters.
 */
package com.jh.utils;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NumUtil {
    private static final String TAG = "NumUtil";
    static NumUtil instance;
    /**
     * Created eagerly; clear sets it to null and initUtil rebuilds it in that case.
     */
    private ScheduledExecutorService mCountScheduled = Executors.newScheduledThreadPool(1);
    private String KEY_NUM = "key_num";
    private String KEY_DAY = "key_day";
    /**
     * Set by setNumCount and cleared after each write, so the counter JSON is only rewritten after
     * a change.
     */
    private boolean mNeedWrite = false;
    private String mDayTime;
    /**
     * Seconds of play time, grown in steps of 10 per tick while resumed.
     */
    private int mSavePlayTime;
    private HashMap<String, Integer> mSaveNumCount;

    private String KEY_TIME = "key_time";
    /**
     * Toggled by resume and pause; while false, ticks add no play time.
     */
    private boolean isResume = true;

    public static NumUtil getInstance() {
        if (instance == null) {
            synchronized (NumUtil.class) {
                if (instance == null) {
                    instance = new NumUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before the counters are read or incremented, since mSaveNumCount is only filled
     * here.
     */
    public void initUtil(Application application) {
        isResume = true;
        mSavePlayTime = getPlayTimeData();
        mSaveNumCount = getHashMapData();
        mDayTime = getDayTime();
        if (mCountScheduled == null) {
            mCountScheduled = Executors.newScheduledThreadPool(1);
        }
        // Initial delay 0, so one tick runs at once and play time starts at 10 rather than 0.
        mCountScheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PutData();
            }
        }, 0, 10, TimeUnit.SECONDS);
    }
    
    /**
     * Flushes before shutdownNow so the latest counts and play time reach storage.
     */
    public void clear(){
        PutData();
        if(mCountScheduled != null) {
            mCountScheduled.shutdownNow();
            mCountScheduled = null;
        }
        if (mSaveNumCount != null) {
            mSaveNumCount.clear();
        }
    }

    /**
     * putDayData goes first, so on a new day the reset happens before play time is added and
     * before counters are written.
     */
    public void PutData() {
        putDayData();
        putPlayTimeData();
        putNumData();
    }

    private void putDayData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String data = sdf.format(new Date());
        // Only a change of the formatted date triggers the reset; several ticks on the same day do
        // nothing here.
        if (!TextUtils.equals(data, mDayTime)) {
            mDayTime = data;
            try {
                SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), KEY_DAY, mDayTime);
                mSaveNumCount.clear();
                // Counters, play time and stored values are all zeroed together, so every daily
                // limit starts over.
                SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), KEY_NUM,null);
                mSavePlayTime = 0;
                SharedPreferencesUtil.getInstance().setInt(UserApp.curApp(), KEY_TIME, 0);
            } catch(Exception e) {
                DAULogger.LogDByDebug("NumUtil putDayData e : " + e.getMessage());
            }
        }
    }


    private void putNumData() {
        if(!mNeedWrite) {
            return;
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(mSaveNumCount);
            SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), KEY_NUM, json);
        } catch(Exception e) {
            DAULogger.LogDByDebug("NumUtil putNumData e : " + e.getMessage());
        }
        // Cleared even when the write threw, so a failed write is not retried until the next
        // increment.
        mNeedWrite = false;
    }

    private HashMap<String, Integer> getHashMapData() {
        String json = SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), KEY_NUM, null);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (json != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
                // If parsing throws, the empty map created above is returned instead.
                map = gson.fromJson(json, type);
            } catch(Exception e) {
                DAULogger.LogDByDebug("NumUtil getHashMapData e : " + e.getMessage());
            }
        }
        return map;
    }

    private String getDayTime() {
        String daytime = SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), KEY_DAY, null);
        // On first run no day is stored, so today is saved and the next tick does not reset
        // anything.
        if (TextUtils.isEmpty(daytime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            daytime = sdf.format(new Date());
            SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), KEY_DAY, daytime);
        }
        return daytime;
    }

    public int getNumCount(String key) {
        if (mSaveNumCount != null && mSaveNumCount.containsKey(key)) {
            DAULogger.LogDByDebug("getNumCount : " + String.valueOf(mSaveNumCount.get(key)));
            return mSaveNumCount.get(key);
        }
        return 0;
    }

    /**
     * Missing keys start at 1; each call adds one and flags the map for the next scheduled write.
     */
    public void setNumCount(String key) {
        try {
            if(mSaveNumCount.containsKey(key)) {
                mSaveNumCount.put(key, mSaveNumCount.get(key) + 1);
            } else {
                mSaveNumCount.put(key, 1);
            }
        } catch(Exception e) {
            DAULogger.LogDByDebug("NumUtil setNumCount e : " + e.getMessage());
        }
        mNeedWrite = true;
    }

    //通用平台限制请求展示每天最大次数
    public boolean canReqMaxNum(DAUAdPlatDistribConfig maxLimitConfig,int adzftype) {
        // An empty string or "0,0,0,0" means no limits, so requests are always allowed.
        if (!TextUtils.isEmpty(maxLimitConfig.timesLimit) && !TextUtils.equals(maxLimitConfig.timesLimit,"0,0,0,0")) {
            String[] limits = maxLimitConfig.timesLimit.split(",");
            if (limits == null || limits.length == 0) {
                return true;
            }
            DAULogger.LogDByDebug("canReqMaxNum limits : " + limits.length);
            for (int i = 0;i < 4 && i < limits.length;i++) {
                DAULogger.LogDByDebug("canReqMaxNum limits[i] : " + limits[i]);
                int limitCount = TypeUtil.ObjectToIntDef(limits[i], 0);
                DAULogger.LogDByDebug("canReqMaxNum limit : " + limitCount);
                if (limitCount < 1) {
                    continue;
                }
                int maxNum = getMaxNum(adzftype + "_" + maxLimitConfig.platId + "_" + i);
                if (maxNum >= limitCount) {
                    return false;
                }
            }
            DAULogger.LogDByDebug("canReqMaxNum return true : ");
            return true;
        }
        return true;
    }

    /**
     * Absent keys count as 0, so a limit is only reached once a counter has been recorded that
     * day.
     */
    private int getMaxNum(String key) {
        try {
            if (mSaveNumCount != null && mSaveNumCount.containsKey(key)) {
                return mSaveNumCount.get(key);
            }
        }catch (Exception e) {
            DAULogger.LogDByDebug("NumUtil getMaxNum e : " + e.getMessage());
        }
        return 0;
    }


    private void putPlayTimeData() {
        // getInstance() is the singleton, so this reads the same flag as this.isResume.
        if(!getInstance().isResume){
            return;
        }
        mSavePlayTime = mSavePlayTime + 10;
        SharedPreferencesUtil.getInstance().setInt(UserApp.curApp(), KEY_TIME, mSavePlayTime);
    }

    private int getPlayTimeData() {
        return SharedPreferencesUtil.getInstance().getInt(UserApp.curApp(), KEY_TIME, 0);
    }
    public int getSavePlayTime(){
        return mSavePlayTime;
    }
    public void resume(){
        isResume = true;
    }
    public void pause(){
        isResume = false;
    }


    /**
     * Same rule as canReqMaxNum, but counters are looked up under "adzType_adzId_all_i" and a null
     * config also allows the request.
     */
    public boolean canBaseConfigReqMaxNum(DAUAdzBaseConfig baseConfig) {
        if (baseConfig == null || TextUtils.isEmpty(baseConfig.timesLimit) || TextUtils.equals(baseConfig.timesLimit,"0,0,0,0")) {
            return true;
        }
        DAULogger.LogDByDebug("canBaseConfigReqMaxNum timesLimit : " + baseConfig.timesLimit);
        String[] limits = baseConfig.timesLimit.split(",");
        if (limits == null || limits.length == 0) {
            return true;
        }

        for (int i = 0;i < 4 && i < limits.length;i++) {
            int limitCount = TypeUtil.ObjectToIntDef(limits[i], 0);
            int maxNum = getMaxNum(baseConfig.adzType + "_" + baseConfig.adzId + "_all_" + i);
            if (limitCount < 1) {
                continue;
            }
            if (maxNum >= limitCount) {
                DAULogger.LogDByDebug("canBaseConfigReqMaxNum 受限不请求展示 " + "实际值maxNum : " + maxNum + " 限制值limit : " + limitCount);
                return false;
            }
        }
        return true;
    }
}
