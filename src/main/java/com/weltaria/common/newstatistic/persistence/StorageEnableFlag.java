package com.weltaria.common.newstatistic.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * Whether the SDK is enabled; true until put(false).
 */
public class StorageEnableFlag extends SharedPreferencesStorage<Boolean> {

    public StorageEnableFlag(Future<SharedPreferences> loadStoredPreferences) {
        super(loadStoredPreferences, "enableFlag");
    }

    @Override
    Boolean create() {
        return true;
    }

    @Override
    String save(Boolean data) {
        return String.valueOf(data);
    }

    @Override
    Boolean load(String value) {
        // parseBoolean is true only for "true" in any case. So "TRUE" gives true, and any other
        // stored text, a damaged one included, disables the SDK.
        return Boolean.parseBoolean(value);
    }
}
