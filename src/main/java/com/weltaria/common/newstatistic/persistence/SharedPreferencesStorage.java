package com.weltaria.common.newstatistic.persistence;

import android.content.SharedPreferences;

import com.weltaria.common.newstatistic.utils.NDLog;

import java.util.concurrent.Future;

/**
 * One value kept under one key of a SharedPreferences file that loads in the background. The
 * value is read once, on first use, and cached; put writes the cache and the file.
 */
abstract class SharedPreferencesStorage<T> {
    private static final String TAG = "NDStatistic.Storage";

    private final Future<SharedPreferences> mLoadStoredPreferences;
    private final String mStorageKey;
    private T mData;

    SharedPreferencesStorage(Future<SharedPreferences> loadStoredPreferences, String storageKey) {
        mLoadStoredPreferences = loadStoredPreferences;
        mStorageKey = storageKey;
    }

    // Value used when nothing is stored
    abstract T create();

    abstract String save(T data);

    abstract T load(String value);

    /**
     * Blocks until the preferences have loaded. A failed load, or a value that load maps to null,
     * yields create(), which is cached but not written back. create() must not return null, or
     * every call reads the file again.
     */
    public synchronized T get() {
        if (mData == null) {
            T loaded = null;
            SharedPreferences prefs = getPrefs();
            String value = prefs == null ? null : prefs.getString(mStorageKey, null);
            if (value != null) {
                loaded = load(value);
            }
            mData = loaded != null ? loaded : create();
        }
        return mData;
    }

    /**
     * The cache changes even when the preferences cannot be loaded, and then the value lasts only
     * for this process.
     */
    public synchronized void put(T data) {
        mData = data;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(mStorageKey, save(data)).apply();
        }
    }

    private SharedPreferences getPrefs() {
        try {
            return mLoadStoredPreferences.get();
        } catch (Exception e) {
            NDLog.e(TAG, "Cannot read " + mStorageKey + ": " + e);
            return null;
        }
    }
}
