/*
 * Stand-in for the Vungle SDK, which cannot be had here: starts asynchronously on the main
 * thread (an app id that is empty or not made of letters, digits, '_' and '-' fails) and from
 * then on follows the app's resumed Activity; loads placements on the main thread once started;
 * plays a loaded placement over the resumed Activity as a plain full-screen view with a Close
 * button. Closing it counts as a completed view: the reward, then the end.
 */
package com.vungle.warren;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static boolean initialized;
    private static Application followed;
    private static Activity resumed;
    private static final Set<String> loaded = new HashSet<>();

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        follow((Application) context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (validId(appId)) {
                initialized = true;
                callback.onSuccess();
            } else {
                callback.onError(new VungleException("Invalid app id: " + appId));
            }
        });
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException("Vungle is not initialized"));
            } else if (!validId(placementId)) {
                callback.onError(placementId, new VungleException("Invalid placement id: " + placementId));
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        // The config is ignored in this stub, unlike Vungle, which applies its play options such
        // as muting.
        if (resumed == null || !loaded.remove(placementId)) {
            callback.onError(placementId, new VungleException("Ad cannot be played: " + placementId));
            return;
        }
        boolean[] clicked = {false};
        Dialog dialog = new Dialog(resumed, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(resumed);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(resumed);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            // Every close rewards here, unlike Vungle, which calls onAdRewarded only for rewarded
            // placements.
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, clicked[0]);
            callback.onAdEnd(placementId);
        });
        TextView body = new TextView(resumed);
        body.setText("Vungle " + placementId);
        body.setGravity(Gravity.CENTER);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(0xFF00897B);
        body.setOnClickListener(v -> {
            clicked[0] = true;
            callback.onAdClick(placementId);
        });
        layout.addView(close);
        layout.addView(body, new LinearLayout.LayoutParams(-1, -1));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
    }

    private static boolean validId(String id) {
        return id != null && id.matches("[A-Za-z0-9_-]+");
    }

    /** Keeps the resumed Activity, over which ads play. */
    private static void follow(Application application) {
        if (followed == application) {
            return;
        }
        followed = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumed == activity) {
                    resumed = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
