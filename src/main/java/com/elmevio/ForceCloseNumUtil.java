/*
 * Keeps per-key counters in a map that initUtil loads from shared preferences as JSON, then
 * flushes on a single-thread scheduler every 10 seconds. Each flush first compares today's
 * formatted date with the stored day; when it changes, the map and the stored JSON are cleared, so
 * counts last one day. canForceCloseMaxNum compares a count against the online
 * "AdsForceCloseLimit", where 0 or an unparsable value means no limit. initUtil must run first:
 * until then the map is null, so increments are lost to the caught exception and reads return 0.
 */
package com.elmevio;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 通用的统计、存储次数功能
 */
public class ForceCloseNumUtil {
    private static final String TAG = "ForceCloseNumUtil";

    /**
     * Created in the constructor and scheduled in initUtil. clear shuts it down and nulls it, so a
     * later initUtil creates a new one.
     */
    private ScheduledExecutorService mCountScheduled;
    private HashMap<String, Integer> mSaveNumCount;
    private String KEY_NUM = "key_fc_num";
    private String KEY_DAY = "key_fc_day";
    private String mDayTime;

    static ForceCloseNumUtil instance;
    /**
     * Lazily creates the one shared instance used by the dialog and by callers of initUtil.
     */
    public static ForceCloseNumUtil getInstance() {
        if (instance == null) {
            synchronized (ForceCloseNumUtil.class) {
                if (instance == null) {
                    instance = new ForceCloseNumUtil();
                }
            }
        }
        return instance;
    }

    public ForceCloseNumUtil() {
        this.mCountScheduled = Executors.newScheduledThreadPool(1);
    }

    public void initUtil(Application application) {
        mSaveNumCount = getHashMapData();
        mDayTime = getDayTime();

        if (mCountScheduled == null) {
            mCountScheduled = Executors.newScheduledThreadPool(1);
        }
        // The first flush runs immediately (delay 0), then every 10 s on the scheduler thread,
        // apart from the callers that change the map.
        mCountScheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PutData();
            }
        },0,10, TimeUnit.SECONDS);
    }

    public void clear() {
        // Flushes before shutting down so that pending increments reach storage.
        PutData();
        if (mCountScheduled != null) {
            mCountScheduled.shutdownNow();
            mCountScheduled = null;
        }
        if (mSaveNumCount != null) {
            mSaveNumCount.clear();
        }
    }

    public void PutData() {
        putDayData();
        putNumData();
    }

    private HashMap<String, Integer> getHashMapData() {
        // A missing value leaves an empty map; a parse failure is logged and the empty map is
        // kept.
        String jsonStrig = UserApp.getSharePrefParamValue(KEY_NUM, null);
        HashMap<String, Integer> map = new HashMap<>();
        if (jsonStrig != null) {
            try {
                Gson gson = new Gson();
                map = gson.fromJson(jsonStrig,
                        new TypeToken<HashMap<String, Integer>>() {
                        }.getType());
            } catch (Exception e) {
                DAULogger.LogDByDebug(TAG + " getHashMapData e : " + e.getMessage());
            }
        }
        return map;

    }

    private String getDayTime() {
        String dayTime = UserApp.getSharePrefParamValue(KEY_DAY, null);
        // With no stored day, today is saved, so the first putDayData sees no change and keeps the
        // loaded counts.
        if (TextUtils.isEmpty(dayTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dayTime = sdf.format(new Date());
            UserApp.setSharePrefParamValue(KEY_DAY, dayTime);
        }
        return dayTime;
    }

    private void putDayData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(new Date());
        // Only a change of calendar day, in the default time zone, resets the counts. The day is
        // written before the map is cleared.
        if (!TextUtils.equals(dateString, mDayTime)) {
            mDayTime = dateString;
            try {
                UserApp.setSharePrefParamValue(KEY_DAY, dateString);
                mSaveNumCount.clear();
                UserApp.setSharePrefParamValue(KEY_NUM, null);
            } catch (Exception e) {
                DAULogger.LogDByDebug(TAG + " putDayData e : " + e.getMessage());
            }
        }
    }

    /**
     * Set by setNumCount and cleared after a write, so flushes happen only when the map has
     * changed.
     */
    private boolean mNeedWrite = false;
    private void putNumData() {
        if(!mNeedWrite){
            return;
        }

        try {
            Gson gson = new Gson();
            String json = gson.toJson(mSaveNumCount);
            UserApp.setSharePrefParamValue(KEY_NUM, json);
        } catch (Exception e) {
            DAULogger.LogDByDebug(TAG + " putNumData e : " + e.getMessage());
        }
        mNeedWrite = false;
    }

    /**
     * Returns 0 before initUtil or for a key never counted.
     */
    public int getNumCount(String key) {
        if (mSaveNumCount != null &&mSaveNumCount.containsKey(key)) {
            return mSaveNumCount.get(key);
        }
        return 0;
    }

    /**
     * Starts a key at 1, or adds 1 to its count; the next scheduled flush persists it.
     */
    public void setNumCount(String key) {
        try {
            if (mSaveNumCount.containsKey(key)) {
                int oldCount = mSaveNumCount.get(key);
                int newCount = oldCount + 1;
                mSaveNumCount.put(key, newCount);
            } else {
                mSaveNumCount.put(key, 1);
            }
        } catch (Exception e) {
            DAULogger.LogDByDebug(TAG + " setNumCount e : " + e.getMessage());
        }
        mNeedWrite = true;
    }

    /**
     * 判断当前的强制关闭次数达到上限,不会强制关闭
     */
    public boolean canForceCloseMaxNum(String key) {
        // Parses the online value, falling back to 0. For example, a limit of 3 with a count of 3
        // returns false, while a limit of 0 always returns true.
        int hitNumLimitValue = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("AdsForceCloseLimit"), 0);
        Log.d(TAG, "canForceCloseMaxNum 次数上限：" + hitNumLimitValue );
        int hitNumCache = getNumCount(key);
        Log.d(TAG, "getNumCount " + hitNumCache);
        if (hitNumLimitValue > 0  && hitNumCache >= hitNumLimitValue) {
            Log.d(TAG, "受限不强制关闭 实际值numCount :  " + hitNumCache + "  限制值limit : " + hitNumLimitValue);
            return false;
        }
        return true;
    }
}
