package com.weltaria.common.managers;

import android.app.Activity;
import android.app.Application;

/**
 * DBTClient.getManager yields null for this when unregistered.
 */
public interface WifiAnalyticManager {
    void init(Application app);

    void onResume(Activity act);

    void onPause(Activity act);
}
