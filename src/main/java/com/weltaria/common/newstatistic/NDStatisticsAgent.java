package com.weltaria.common.newstatistic;

import android.content.Context;

import com.weltaria.common.newstatistic.utils.HttpService;
import com.weltaria.common.newstatistic.utils.NDLog;
import com.weltaria.common.newstatistic.utils.NDUtils;
import com.weltaria.common.newstatistic.utils.RemoteService;
import com.weltaria.common.utils.NamedThreadFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide event tracking. After preInitContext, track stores each event in the database;
 * only after initContextAfterPreInit are stored events uploaded, every send interval or as soon
 * as bulk-size events are stored, bulk size per request.
 * <p>
 * An event is the custom global event's keys at the top level plus "_event" (name), "_uuid",
 * "_time" (calibrated, "yyyy-MM-dd HH:mm:ss.SSS") and "properties"; a request's postData is a
 * JSON array of events.
 */
public class NDStatisticsAgent {
    private static final String TAG = "NDStatistic.NDStatisticsAgent";

    private static final int DEFAULT_SEND_INTERVAL = 30 * 1000;
    private static final int DEFAULT_BULK_SIZE = 20;

    private static NDStatisticsAgent instance;

    /**
     * The single thread serializes every database write and send, so sendStored never runs twice
     * at once.
     */
    private final ScheduledExecutorService mWorker =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("NDStatisticsThread"));

    private volatile Context mContext;
    private volatile NDDatabaseAdapter mDb;
    private volatile CustomGlobalEventInterface mGlobalEvent;
    private volatile RemoteService mService;
    private volatile SendServerIntervalInterface mIntervalListener;
    private volatile CalibrationTimeInterface mCalibrationTime;
    private volatile Integer mSendInterval;
    private volatile int mBulkSize = DEFAULT_BULK_SIZE;
    private volatile boolean mUploadEnabled;
    private volatile String mAppVersion;
    /**
     * This and mNextFlush are guarded by the agent's monitor.
     */
    private boolean mQuitTaskAdded;
    private ScheduledFuture<?> mNextFlush;

    public interface SendServerIntervalInterface {
        /**
         * 上报间隔，毫秒
         */
        int getInterval();
    }

    public interface CalibrationTimeInterface {
        /**
         * 校准后的当前时间，毫秒；0 或负数表示未校准
         */
        long getCalibrationTimeStamp();
    }

    public interface CustomGlobalEventInterface {
        /**
         * 每个事件附带的全局属性，在 track 时读取
         */
        JSONObject getCustomGlobalEvent();
    }

    public static NDStatisticsAgent getInstance() {
        if (instance == null) {
            synchronized (NDStatisticsAgent.class) {
                if (instance == null) {
                    instance = new NDStatisticsAgent();
                }
            }
        }
        return instance;
    }

    public void setIntervalListener(SendServerIntervalInterface listener) {
        mIntervalListener = listener;
    }

    public void setCalibrationTimeListener(CalibrationTimeInterface listener) {
        mCalibrationTime = listener;
    }

    /**
     * Overrides the interval listener; null or a value <= 0 goes back to it.
     */
    public void setSendInterval(Integer interval) {
        mSendInterval = interval;
    }

    /**
     * Events per request and the stored count that triggers an upload; null or <= 0 is ignored.
     */
    public void setBulkSize(Integer size) {
        if (size != null && size > 0) {
            mBulkSize = size;
        }
    }

    /**
     * Starts collecting: events are stored from now on but not sent. A null service falls back
     * to the Volley HttpService.
     */
    public synchronized void preInitContext(Context ctx, CustomGlobalEventInterface globalEvent, RemoteService service) {
        if (ctx == null) {
            NDLog.e(TAG, "preInitContext with null context");
            return;
        }
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mContext = appContext;
        mDb = NDDatabaseAdapter.getInstance(appContext);
        mGlobalEvent = globalEvent;
        mService = service != null ? service : new HttpService(appContext);
        // Read once per preInit. Every event tracked afterwards is tagged with it.
        mAppVersion = readAppVersion(appContext);
        // Added once per process: preInit may run again, but the static task list would otherwise
        // hold duplicate flushes.
        if (!mQuitTaskAdded) {
            mQuitTaskAdded = true;
            NDQuitSafelyService.addQuitTask(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
        }
        // start() is idempotent, so repeated preInit registers the background callback only once
        // per context.
        NDQuitSafelyService.getInstance(appContext).start();
    }

    /**
     * Allows uploads: sends what is stored now and then every send interval.
     */
    public synchronized void initContextAfterPreInit(Context ctx) {
        // A null ctx leaves mDb null, so sendStored still sends nothing even though uploads are
        // enabled.
        if (mContext == null) {
            preInitContext(ctx, null, null);
        }
        mUploadEnabled = true;
        flush();
        // A repeated call cancels the pending round and starts a new one from now.
        scheduleNextFlush();
    }

    public void track(String eventName, JSONObject properties) {
        // Events tracked before preInitContext are lost, not queued.
        if (mContext == null) {
            NDLog.e(TAG, "Event dropped, SDK not pre-initialized: " + eventName);
            return;
        }
        if (eventName == null || eventName.trim().isEmpty()) {
            NDLog.w(TAG, "Event name is empty, dropped.");
            return;
        }
        final String data;
        try {
            // Built on the caller's thread so _time is the moment of the call, not when the worker
            // gets to it.
            data = buildEvent(eventName, properties).toString();
        } catch (Exception e) {
            NDLog.e(TAG, "Cannot build event " + eventName + ": " + e);
            return;
        }
        final String appVersion = mAppVersion;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDb.addEvent(data, appVersion);
                    // The count includes events of other versions, which sendStored may delete
                    // before sending, so a batch can be smaller than mBulkSize.
                    if (mUploadEnabled && mDb.countEvents() >= mBulkSize) {
                        sendStored();
                    }
                } catch (Exception e) {
                    NDLog.e(TAG, "Cannot store event: " + e);
                }
            }
        });
    }

    // Global values first, so the predefined keys below win over same-named global ones
    private JSONObject buildEvent(String eventName, JSONObject properties) throws JSONException {
        JSONObject event = new JSONObject();
        CustomGlobalEventInterface globalEvent = mGlobalEvent;
        if (globalEvent != null) {
            NDUtils.mergeJSONObject(globalEvent.getCustomGlobalEvent(), event);
        }
        JSONObject props = new JSONObject();
        NDUtils.mergeJSONObject(properties, props);

        // A new formatter per call because SimpleDateFormat is not thread-safe and track runs on
        // any thread.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        NDConfig config = NDConfig.getInstance(mContext);
        if (config != null) {
            sdf.setTimeZone(config.getDefaultTimeZone());
        }
        event.put("_event", eventName);
        event.put("_uuid", UUID.randomUUID().toString());
        event.put("_time", sdf.format(new Date(currentTime())));
        event.put("properties", props);
        return event;
    }

    private long currentTime() {
        CalibrationTimeInterface calibration = mCalibrationTime;
        if (calibration != null) {
            try {
                long time = calibration.getCalibrationTimeStamp();
                // A value of zero or less means uncalibrated, and the device clock is used.
                if (time > 0) {
                    return time;
                }
            } catch (Exception e) {
                NDLog.w(TAG, "Calibration time failed: " + e);
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Precedence is setSendInterval, then the listener, then 30000 ms. For example,
     * setSendInterval(0) with a listener returning 0 gives 30 s.
     */
    private int currentInterval() {
        Integer interval = mSendInterval;
        if (interval != null && interval > 0) {
            return interval;
        }
        SendServerIntervalInterface listener = mIntervalListener;
        if (listener != null) {
            int value = listener.getInterval();
            if (value > 0) {
                return value;
            }
        }
        return DEFAULT_SEND_INTERVAL;
    }

    private synchronized void scheduleNextFlush() {
        if (mNextFlush != null) {
            // cancel(false) does not interrupt a send already running on the worker.
            mNextFlush.cancel(false);
        }
        // The interval is read anew for each round
        mNextFlush = mWorker.schedule(new Runnable() {
            @Override
            public void run() {
                // Rescheduling after the send means rounds never overlap and each interval counts
                // from the end of a send.
                sendStored();
                scheduleNextFlush();
            }
        }, currentInterval(), TimeUnit.MILLISECONDS);
    }

    /**
     * Returns at once. The quit task relies on this, since it runs inside the background callback.
     */
    private void flush() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                sendStored();
            }
        });
    }

    // Worker thread. Stops at the first failed request; the rest waits for the next round.
    private void sendStored() {
        // Before initContextAfterPreInit this returns early, so flushes and bulk triggers only
        // leave events stored.
        if (!mUploadEnabled || mDb == null || mService == null) {
            return;
        }
        NDDatabaseAdapter db = mDb;
        try {
            NDConfig config = NDConfig.getInstance(mContext);
            if (config != null && config.isEventAppVersionFilter()) {
                int dropped = db.deleteEventsOfOtherVersions(mAppVersion);
                if (dropped > 0) {
                    NDLog.w(TAG, "Dropped " + dropped + " events of another app version.");
                }
            }
            while (true) {
                // Drains in bulk-size requests, e.g. 45 stored with bulk size 20 gives requests of
                // 20, 20 and 5, then an empty read ends the round.
                List<NDDatabaseAdapter.Record> records = db.getEvents(mBulkSize);
                if (records.isEmpty()) {
                    return;
                }
                JSONArray batch = new JSONArray();
                for (NDDatabaseAdapter.Record record : records) {
                    try {
                        // An unparsable row is left out of the batch but still deleted with it, so
                        // it cannot block later rounds.
                        batch.put(new JSONObject(record.data));
                    } catch (JSONException e) {
                        // A damaged row is deleted with the batch
                    }
                }
                String url = NDConfig.EVENT_SERVER_URL;
                mService.performRequest(url, batch.toString(), url.startsWith("https"), null);
                // Reached only if performRequest returned. An exception skips the delete and ends
                // the round with the rows still stored.
                db.delete(NDDatabaseAdapter.TABLE_EVENTS, records);
                NDLog.i(TAG, "Uploaded " + records.size() + " events.");
            }
        } catch (Exception e) {
            NDLog.w(TAG, "Event upload failed, events stay stored: " + e);
        }
    }

    private static String readAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Falls back to "" when unreadable, the same value deleteEventsOfOtherVersions uses
            // for a null version.
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
