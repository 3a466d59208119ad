/*
 * Stand-in for the Chartboost SDK, which cannot be had here: keeps the data-use consents it is
 * given (SharedPreferences "chartboost_privacy", one entry per privacy standard); starts
 * asynchronously on the main thread (an app id or signature that is empty or not made of letters,
 * digits, '_' and '-' does not start) and from then on follows the app's resumed Activity; caches
 * locations on the main thread once started; shows a cached location over the resumed Activity as
 * a plain full-screen view with a Close button. Closing a rewarded video completes it first; with
 * auto-caching on, a closed location is cached again. Every event goes to the delegate.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.DataUseConsent;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static ChartboostDelegate delegate = new ChartboostDelegate();
    private static boolean started;
    private static Application followed;
    private static boolean autoCache;
    private static CBLogging.Level loggingLevel = CBLogging.Level.NONE;
    private static Activity resumed;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        context.getSharedPreferences("chartboost_privacy", Context.MODE_PRIVATE).edit()
                .putString(consent.getPrivacyStandard(), consent.getConsent()).apply();
        log("consent " + consent.getPrivacyStandard() + ": " + consent.getConsent());
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        follow((Application) context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(() -> {
            // This stub checks only the form of the ids; the real SDK checks them with
            // Chartboost's servers.
            if (!validId(appId) || !validId(appSignature)) {
                log("not started: invalid app id or signature");
                return;
            }
            started = true;
            delegate.didInitialize();
        });
    }

    public static void setShouldPrefetchVideoContent(boolean prefetch) {
        // Videos are local here: nothing to prefetch.
    }

    public static void setAutoCacheAds(boolean autoCacheAds) {
        autoCache = autoCacheAds;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheInterstitial(String location) {
        cache(location, false);
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (resumed == null || !interstitials.contains(location) || !delegate.shouldDisplayInterstitial(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        interstitials.remove(location);
        show(location, false);
        delegate.didDisplayInterstitial(location);
    }

    public static void cacheRewardedVideo(String location) {
        cache(location, true);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (resumed == null || !rewardedVideos.remove(location)) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        show(location, true);
        delegate.didDisplayRewardedVideo(location);
    }

    private static void cache(String location, boolean rewarded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            CBError.CBImpressionError error = !started ? CBError.CBImpressionError.SESSION_NOT_STARTED
                    : !validId(location) ? CBError.CBImpressionError.INVALID_LOCATION : null;
            if (rewarded) {
                if (error != null) {
                    delegate.didFailToLoadRewardedVideo(location, error);
                } else {
                    rewardedVideos.add(location);
                    delegate.didCacheRewardedVideo(location);
                }
            } else if (error != null) {
                delegate.didFailToLoadInterstitial(location, error);
            } else {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    private static void show(String location, boolean rewarded) {
        Dialog dialog = new Dialog(resumed, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(resumed);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(resumed);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            if (rewarded) {
                delegate.didCompleteRewardedVideo(location, 1);
                delegate.didCloseRewardedVideo(location);
            } else {
                delegate.didCloseInterstitial(location);
            }
            if (autoCache) {
                cache(location, rewarded);
            }
        });
        TextView body = new TextView(resumed);
        body.setText((rewarded ? "Chartboost rewarded video " : "Chartboost interstitial ") + location);
        body.setGravity(Gravity.CENTER);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(0xFF2E7D32);
        body.setOnClickListener(v -> {
            if (rewarded) {
                delegate.didClickRewardedVideo(location);
            } else {
                delegate.didClickInterstitial(location);
            }
        });
        layout.addView(close);
        layout.addView(body, new LinearLayout.LayoutParams(-1, -1));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }

    private static boolean validId(String id) {
        return id != null && id.matches("[A-Za-z0-9_-]+");
    }

    private static void log(String msg) {
        if (loggingLevel == CBLogging.Level.ALL) {
            Log.d("Chartboost", msg);
        }
    }

    /** Keeps the resumed Activity, over which ads show. */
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
