package com.weltaria.common.newstatistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.utils.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Opens SharedPreferences files on a background thread, so the caller does not wait for the
 * disk read.
 */
class SharedPreferencesLoader {
    /**
     * One thread, so loads run one at a time in submit order. The thread is never shut down.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("NDPrefsLoader"));

    Future<SharedPreferences> loadPreferences(final Context context, final String name) {
        return mExecutor.submit(new Callable<SharedPreferences>() {
            @Override
            public SharedPreferences call() {
                // Future.get() on the result blocks until this read is done.
                return context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        });
    }
}
