package com.jh.adapters;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.configmanager.DAUConfigFileManger;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.StartAct;

import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtVideoListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the program with an ad config that names ad networks, as a previous run's config sync
 * saved it, and finds the ads' views.
 */
public class NetworkAdsSupport {

    /** The manifest's Application, started after an earlier run saved the ad config it names. */
    public abstract static class SavedConfigApp extends UserApp {
        protected abstract String adConfig();

        @Override
        public void onCreate() {
            DAUConfigFileManger.getInstance().modifyNetConfig(this, adConfig());
            super.onCreate();
        }
    }

    /** An ad config (appId 1) of the given zones. */
    public static String config(String... zones) {
        return "{\"code\":\"0\",\"appId\":\"1\",\"cfgVer\":\"2\",\"adzs\":[" + String.join(",", zones) + "]}";
    }

    /** A zone (0 banner, 1 interstitial, 2 splash, 3 native, 4 video) served by one platform. */
    public static String zone(int type, String key, String adzId, int platId, String ids) {
        return "{\"zoneType\":" + type + ",\"zkey\":\"" + key + "\",\"adzId\":\"" + adzId + "\",\"jhType\":0,"
                + "\"reqTimeout\":5,\"rotaTimeout\":5,\"timesLimit\":\"0,0,0,0\",\"banRefreshTime\":30,\"spaceTime\":0,"
                + "\"idsInfo\":[{\"platformId\":" + platId + ",\"idVals\":\"" + ids + "\",\"priority\":1,"
                + "\"percent\":1,\"groupId\":1,\"ensure\":0,\"timesLimit\":\"0,0,0,0\"}]}";
    }

    /** Opens the launcher Activity and runs the start screen into the game screen. */
    public static Activity startGame() {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        ShadowLooper.idleMainLooper(StartAct.START_SCREEN_MILLIS, TimeUnit.MILLISECONDS);
        return act;
    }

    /**
     * Runs the main looper, 10 ms of its clock about every 10 ms (so timers of other threads keep
     * pace), until the condition holds (at most 10 s).
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 1000);
    }

    static boolean waitFor(BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The first view under root showing text that starts with prefix, or null. */
    public static TextView findText(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing text that starts with prefix in the Activity or the showing dialog, or null. */
    public static TextView shown(Activity act, String prefix) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView found = findText(dialog.getWindow().getDecorView(), prefix);
            if (found != null) {
                return found;
            }
        }
        return findText(act.getWindow().getDecorView(), prefix);
    }

    /** Waits for the default interstitial, shows it, clicks the ad and closes it: the events the game heard. */
    public static List<String> showInterstitial(Activity act, String adText) throws InterruptedException {
        List<String> events = new ArrayList<>();
        DbtInterstitialAd inters = new DbtInterstitialAd(new DbtIntersListener() {
            @Override
            public void onShowAd() {
                events.add("show");
            }

            @Override
            public void onClickAd() {
                events.add("click");
            }

            @Override
            public void onCloseAd() {
                events.add("close");
            }
        });
        assertTrue("interstitial ready", waitFor(inters::isInterstitialReady));
        inters.showInterstitalView(act);
        clickThrough(act, adText);
        return events;
    }

    /** Waits for the rewarded video, shows it, clicks the ad and closes it: the events the game heard. */
    public static List<String> showVideo(Activity act, String adText) throws InterruptedException {
        List<String> events = new ArrayList<>();
        DbtVideoAd video = new DbtVideoAd(new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                events.add("start");
            }

            @Override
            public void onVideoAdClick() {
                events.add("click");
            }

            @Override
            public void onVideoCompleted() {
                events.add("complete");
            }

            @Override
            public void onVideoRewarded(String s) {
                events.add("reward");
            }

            @Override
            public void onVideoAdClosed() {
                events.add("close");
            }
        });
        assertTrue("video ready", waitFor(video::isVideoReady));
        video.showVideo(act);
        clickThrough(act, adText);
        return events;
    }

    /** Clicks the full-screen ad showing adText, then its Close button. */
    public static void clickThrough(Activity act, String adText) throws InterruptedException {
        assertTrue(adText + " shown", waitFor(() -> shown(act, adText) != null));
        shown(act, adText).performClick();
        shown(act, "Close").performClick();
        waitFor(() -> false, 100);
    }
}
