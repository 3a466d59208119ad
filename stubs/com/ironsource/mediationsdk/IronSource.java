/*
 * Stand-in for the ironSource SDK (demand-only mode), which cannot be had here: after
 * initISDemandOnly with an app key, an instance loads on the main thread (an empty instance id, an
 * uninitialised SDK or an ad unit not initialised fails) and shows full screen over the Activity
 * last given to init or onResume. A tap is a click, the rewarded video earns its reward after
 * VIDEO_SECONDS, and the Close button closes the ad.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {REWARDED_VIDEO, INTERSTITIAL}

    static final int VIDEO_SECONDS = 5;

    private static String sMediationType;
    private static String sAppKey;
    private static List<AD_UNIT> sAdUnits;
    private static Activity sActivity;
    private static ISDemandOnlyInterstitialListener sInterstitialListener;
    private static ISDemandOnlyRewardedVideoListener sVideoListener;
    private static final Set<String> sReadyInterstitials = new HashSet<>();
    private static final Set<String> sReadyVideos = new HashSet<>();

    /**
     * Stored but never read in this stub; ironSource reports the mediation type it is given.
     */
    public static void setMediationType(String type) {
        sMediationType = type;
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        sActivity = activity;
        sAppKey = appKey;
        sAdUnits = Arrays.asList(adUnits);
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        sVideoListener = listener;
    }

    public static void onResume(Activity activity) {
        sActivity = activity;
    }

    public static void onPause(Activity activity) {
    }

    /** Why an instance of the unit cannot load, or null when it can. */
    private static IronSourceError loadError(AD_UNIT unit, String instanceId) {
        if (TextUtils.isEmpty(sAppKey) || sAdUnits == null || !sAdUnits.contains(unit)) {
            return new IronSourceError(508, unit + " is not initialized");
        }
        if (TextUtils.isEmpty(instanceId)) {
            return new IronSourceError(509, "instance id is empty");
        }
        return null;
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sInterstitialListener == null) {
                return;
            }
            IronSourceError error = loadError(AD_UNIT.INTERSTITIAL, instanceId);
            if (error != null) {
                sInterstitialListener.onInterstitialAdLoadFailed(instanceId, error);
                return;
            }
            sReadyInterstitials.add(instanceId);
            sInterstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return sReadyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (sInterstitialListener == null) {
            return;
        }
        if (!sReadyInterstitials.remove(instanceId) || sActivity == null) {
            sInterstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "no ad to show"));
            return;
        }
        ISDemandOnlyInterstitialListener listener = sInterstitialListener;
        showScreen("ironSource interstitial " + instanceId, () -> listener.onInterstitialAdClicked(instanceId),
                null, () -> listener.onInterstitialAdClosed(instanceId));
        listener.onInterstitialAdOpened(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sVideoListener == null) {
                return;
            }
            IronSourceError error = loadError(AD_UNIT.REWARDED_VIDEO, instanceId);
            if (error != null) {
                sVideoListener.onRewardedVideoAdLoadFailed(instanceId, error);
                return;
            }
            sReadyVideos.add(instanceId);
            sVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return sReadyVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (sVideoListener == null) {
            return;
        }
        if (!sReadyVideos.remove(instanceId) || sActivity == null) {
            sVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "no ad to show"));
            return;
        }
        ISDemandOnlyRewardedVideoListener listener = sVideoListener;
        showScreen("ironSource rewarded video " + instanceId, () -> listener.onRewardedVideoAdClicked(instanceId),
                () -> listener.onRewardedVideoAdRewarded(instanceId), () -> listener.onRewardedVideoAdClosed(instanceId));
        listener.onRewardedVideoAdOpened(instanceId);
    }

    /** The plain full-screen ad; reward, when given, runs once the video has played to the end. */
    private static void showScreen(String text, Runnable click, Runnable reward, Runnable close) {
        Handler handler = new Handler(Looper.getMainLooper());
        FrameLayout screen = new FrameLayout(sActivity);
        screen.setBackgroundColor(Color.rgb(20, 90, 60));
        TextView body = new TextView(sActivity);
        body.setText(text);
        body.setTextColor(Color.WHITE);
        body.setTextSize(24);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> click.run());
        screen.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (reward != null) {
            handler.postDelayed(reward, VIDEO_SECONDS * 1000L);
        }
        Button closeButton = new Button(sActivity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> {
            if (reward != null) {
                handler.removeCallbacks(reward);
            }
            ((ViewGroup) screen.getParent()).removeView(screen);
            close.run();
        });
        screen.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        sActivity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
