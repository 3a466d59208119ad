/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: initialised once it is given
 * a non-empty app id.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class InneractiveAdManager {
    private static boolean sInitialized;

    public static void initialize(Context context, String appId) {
        sInitialized = !TextUtils.isEmpty(appId);
    }

    public static boolean wasInitialized() {
        return sInitialized;
    }
}
