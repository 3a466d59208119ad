/*
 * Stand-in for the InMobi SDK, which cannot be had here: started with an account id that is
 * made of letters, digits, '_' and '-', it serves ads; with any other it does not.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class InMobiSdk {
    private static boolean initialized;

    public static void init(Context context, String accountId, JSONObject consent) {
        // Consent is only logged here; InMobi applies it.
        initialized = accountId != null && accountId.matches("[A-Za-z0-9_-]+");
        Log.d("InMobi", "init " + (initialized ? "done" : "failed: invalid account id") + ", consent " + consent);
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
