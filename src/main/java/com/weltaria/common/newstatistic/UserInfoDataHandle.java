package com.weltaria.common.newstatistic;

import android.content.Context;

import com.weltaria.common.newstatistic.utils.HttpService;
import com.weltaria.common.newstatistic.utils.NDLog;
import com.weltaria.common.newstatistic.utils.RemoteService;
import com.weltaria.common.utils.NamedThreadFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Stores user info records per token and uploads them, one record per request, on its own
 * worker thread. A record is deleted only once the server accepted it; after a failure the
 * upload is tried again every getSendInterval() ms, at most getFailRetryCount() times, and the
 * record stays stored for the next flush.
 */
class UserInfoDataHandle {
    private static final String TAG = "NDStatistic.UserInfoDataHandle";

    private static final int BATCH = 50;

    /**
     * Keyed by the Context as passed, so each distinct Context gets its own handle, worker thread
     * and quit task.
     */
    private static final Map<Context, UserInfoDataHandle> sInstances = new HashMap<>();

    private final Context mContext;
    private final NDDatabaseAdapter mDb;
    private final ScheduledExecutorService mWorker =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("NDUserInfoThread"));
    /**
     * Concurrent because the quit task iterates this set while callers add tokens from other
     * threads.
     */
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

    // Worker thread only
    private int mFailCount;
    /**
     * True while a retry is pending, so at most one retry is scheduled at a time.
     */
    private boolean mRetryScheduled;

    static UserInfoDataHandle getInstance(Context context) {
        synchronized (sInstances) {
            UserInfoDataHandle handle = sInstances.get(context);
            if (handle == null) {
                handle = new UserInfoDataHandle(context);
                sInstances.put(context, handle);
            }
            return handle;
        }
    }

    UserInfoDataHandle(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDb = NDDatabaseAdapter.getInstance(mContext);
        // Stored records go out when the app goes to the background
        NDQuitSafelyService.addQuitTask(new Runnable() {
            @Override
            public void run() {
                for (String token : mTokens) {
                    flush(token);
                }
            }
        });
    }

    protected int getFailRetryCount() {
        return 3;
    }

    /**
     * Milliseconds between retries after a failed upload.
     */
    protected int getSendInterval() {
        return 60 * 1000;
    }

    /**
     * Whether an automatic upload of a fresh record is allowed now.
     */
    protected boolean canUploadJudgement() {
        return false;
    }

    protected void canUploadAccepted() {
    }

    protected RemoteService getPoster() {
        return new HttpService(mContext);
    }

    /**
     * Stores the record. With saveToDB it waits for the next flush; otherwise the token's stored
     * records are sent right away.
     */
    void saveUserData(final JSONObject data, final String token, final boolean saveToDB) {
        if (data == null || token == null) {
            return;
        }
        mTokens.add(token);
        // Serialized on the caller's thread, so later changes to data do not reach the stored
        // record.
        final String json = data.toString();
        // All store and send work runs on the single worker. This keeps a save ahead of its send
        // and lets mFailCount and mRetryScheduled go without locking.
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDb.addUserInfo(token, json);
                } catch (Exception e) {
                    NDLog.e(TAG, "Cannot store user info: " + e);
                    return;
                }
                if (!saveToDB) {
                    sendStored(token);
                }
            }
        });
    }

    /**
     * Sends the token's stored records.
     */
    void flush(final String token) {
        if (token == null) {
            return;
        }
        mTokens.add(token);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                sendStored(token);
            }
        });
    }

    // Worker thread
    private void sendStored(final String token) {
        // A new poster is made for each send; null leaves every record stored.
        RemoteService poster = getPoster();
        if (poster == null) {
            NDLog.w(TAG, "No RemoteService, user info stays stored.");
            return;
        }
        // Each accepted record is deleted, so the next read returns the following ones. The loop
        // ends when the token has none left, or on the first failure.
        while (true) {
            List<NDDatabaseAdapter.Record> records;
            try {
                records = mDb.getUserInfo(token, BATCH);
            } catch (Exception e) {
                NDLog.e(TAG, "Cannot read user info: " + e);
                return;
            }
            if (records.isEmpty()) {
                return;
            }
            for (NDDatabaseAdapter.Record record : records) {
                try {
                    String url = NDUserInfoConfig.USER_INFO_SERVER_URL;
                    poster.performRequest(url, record.data, url.startsWith("https"), null);
                    mDb.delete(NDDatabaseAdapter.TABLE_USER_INFO, Collections.singletonList(record));
                    // Any success resets the count, which all tokens share.
                    mFailCount = 0;
                } catch (Exception e) {
                    NDLog.w(TAG, "User info upload failed: " + e);
                    scheduleRetry(token);
                    return;
                }
            }
        }
    }

    private void scheduleRetry(final String token) {
        mFailCount++;
        // With the default 3, failures one to three each schedule a retry and the fourth does not.
        // Stored records then wait for the next saveUserData or flush.
        if (mRetryScheduled || mFailCount > getFailRetryCount()) {
            return;
        }
        mRetryScheduled = true;
        // Math.max turns a negative interval into an immediate retry.
        mWorker.schedule(new Runnable() {
            @Override
            public void run() {
                mRetryScheduled = false;
                sendStored(token);
            }
        }, Math.max(0, getSendInterval()), TimeUnit.MILLISECONDS);
    }
}
