package com.weltaria.common.newstatistic;

import android.content.Context;

import com.weltaria.common.AppForeBackgroundCallback;
import com.weltaria.common.newstatistic.utils.NDLog;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the registered quit tasks (sending what is stored) when the app goes to the background,
 * i.e. its last started activity stops, since the process may be killed after that.
 */
class NDQuitSafelyService {
    private static final String TAG = "NDStatistic.NDQuitSafelyService";

    private static NDQuitSafelyService sInstance;

    /**
     * Static so the tasks survive sInstance being replaced for another context.
     */
    private static final List<Runnable> sQuitTasks = new CopyOnWriteArrayList<>();

    private final Context mContext;
    /**
     * Per instance, so a replacement instance registers its own callback again.
     */
    private boolean mStarted;

    private NDQuitSafelyService(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized NDQuitSafelyService getInstance(Context context) {
        // Identity comparison with the normalized context. Any other application context replaces
        // the instance.
        if (sInstance == null || sInstance.mContext != (context.getApplicationContext() != null
                ? context.getApplicationContext() : context)) {
            sInstance = new NDQuitSafelyService(context);
        }
        return sInstance;
    }

    /**
     * Tasks are process-wide and kept for its lifetime; each must be quick (hand work to a
     * worker thread).
     */
    static void addQuitTask(Runnable task) {
        sQuitTasks.add(task);
    }

    /**
     * Idempotent. The app's foreground tracking (ActivityLifecycleCallbackUtils, registered by
     * UserApp) tells when the last started activity stops.
     */
    synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        ActivityLifecycleCallbackUtils.getInstance(mContext).registerAppForeBackground(new AppForeBackgroundCallback() {
            @Override
            public void onAppEnterForeground() {
            }

            @Override
            public void onAppEnterBackground() {
                runQuitTasks();
            }
        });
    }

    private void runQuitTasks() {
        NDLog.i(TAG, "App went to background, sending stored data.");
        // The copy-on-write list iterates a snapshot, so adding a task while they run neither
        // throws nor runs the new task this time.
        for (Runnable task : sQuitTasks) {
            try {
                task.run();
            } catch (Exception e) {
                NDLog.e(TAG, "Quit task failed: " + e);
            }
        }
    }
}
