/*
 * Stand-in for the Firebase Analytics SDK, which cannot be had here: it logs what it is handed.
 */
package com.weltaria.stubs;

import android.content.Context;
import android.os.Bundle;

import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.utils.DBTLogger;

import java.util.Map;

public class FirebaseManagerStub implements FirebaseManager {
    private static final String TAG = "DBT-FirebaseStub";

    @Override
    public void init(Context context) {
        DBTLogger.PublicLogD(TAG, "init");
    }

    @Override
    public void onEventBundle(String eventName, Bundle bundle) {
        DBTLogger.PublicLogD(TAG, "onEventBundle: " + eventName + " " + bundle);
    }

    @Override
    public void onEventMap(String eventName, Map<String, Object> map) {
        DBTLogger.PublicLogD(TAG, "onEventMap: " + eventName + " " + map);
    }

    @Override
    public void setUserProperty(String name, String value) {
        DBTLogger.PublicLogD(TAG, "setUserProperty: " + name + "=" + value);
    }
}
