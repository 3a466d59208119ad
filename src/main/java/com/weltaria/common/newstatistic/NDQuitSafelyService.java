package com.weltaria.common.newstatistic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.weltaria.common.newstatistic.utils.NDLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the registered quit tasks (sending what is stored) when the app goes to the background,
 * i.e. its last started activity stops, since the process may be killed after that.
 */
class NDQuitSafelyService {
    private static final String TAG = "NDStatistic.NDQuitSafelyService";

    private static NDQuitSafelyService sInstance;

    private static final List<Runnable> sQuitTasks = new CopyOnWriteArrayList<>();

    private final Context mContext;
    private boolean mStarted;
    private int mStartedActivities;

    private NDQuitSafelyService(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized NDQuitSafelyService getInstance(Context context) {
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
     * Idempotent. Does nothing for a context that is not part of an Application.
     */
    synchronized void start() {
        if (mStarted || !(mContext instanceof Application)) {
            return;
        }
        mStarted = true;
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
                if (mStartedActivities <= 0) {
                    mStartedActivities = 0;
                    runQuitTasks();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void runQuitTasks() {
        NDLog.i(TAG, "App went to background, sending stored data.");
        for (Runnable task : sQuitTasks) {
            try {
                task.run();
            } catch (Exception e) {
                NDLog.e(TAG, "Quit task failed: " + e);
            }
        }
    }
}
