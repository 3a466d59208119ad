/*
 * Stand-in for the ironSource SDK, which cannot be had here: the integration check logs which SDK
 * it checked for the Activity.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    /**
     * Only logs; ironSource's checks adapters and manifest.
     */
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "ironSource stand-in integrated in " + activity.getClass().getName());
    }
}
