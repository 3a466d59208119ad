/*
 * Subclasses the AndroidX FileProvider only to log a debug line when the provider is created, and
 * then returns the parent's onCreate result unchanged.
 */
package com.valdarix.common;

import android.util.Log;

import androidx.core.content.FileProvider;

public class DBTFileProvider extends FileProvider {
    private static final String TAG = "DBT-DBTFileProvider";

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        return super.onCreate();
    }
}
