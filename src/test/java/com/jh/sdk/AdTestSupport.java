package com.jh.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.configmanager.DAUConfigFileManger;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.common.StartAct;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.AdConfigServer;
import com.weltaria.stubs.server.ReportServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The ad tests' shared steps: running the main looper while the ad core's background work (Volley,
 * report threads) goes on, the program started into its game screen, ad configs synced from the
 * ad-config stand-in or saved by an earlier run, the ads' views, the events the game heard and the
 * reports the report stand-in got.
 */
public class AdTestSupport {

    /**
     * Runs the main looper until the condition holds, at most steps times: its clock moves
     * clockMillis, sleepMillis of real time pass for background work, then the condition is checked.
     */
    public static boolean waitFor(BooleanSupplier condition, int steps, long clockMillis, long sleepMillis) throws InterruptedException {
        // The looper runs and real time passes before each check, so even a condition that already
        // holds costs one step.
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(clockMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(sleepMillis);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Waits (at most about 15 s of real time) for background work, running the main looper. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1500 steps of 10 ms is about 15 s of real time. The looper clock does not move, so only
        // tasks already due run.
        return waitFor(condition, 1500, 0, 10);
    }

    /**
     * Runs the main looper for about half a second, so requests made at start (which go nowhere
     * before a test points DBT_SERVER_HOST at its stand-in) have ended.
     */
    public static void settle() throws InterruptedException {
        // The condition never holds, so all 50 steps always run.
        waitFor(() -> false, 50, 0, 10);
    }

    /**
     * Runs the program (clock and network) in 20 ms steps until the condition holds, at most
     * maxMillis of program time.
     */
    public static boolean run(long maxMillis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first step, so a condition that already holds costs
        // no time. 20_000 ms gives 1000 steps of 20 ms.
        return condition.getAsBoolean() || waitFor(condition, (int) (maxMillis / 20), 20, 10);
    }

    /**
     * Runs the main looper, 10 ms of its clock about every 10 ms (so timers of other threads keep
     * pace), until the condition holds, at most maxMillis.
     */
    public static boolean runAtPace(long maxMillis, BooleanSupplier condition) throws InterruptedException {
        // Unlike run, this takes at least one step. 10_000 ms gives 1000 steps.
        return waitFor(condition, (int) (maxMillis / 10), 10, 10);
    }

    /**
     * Runs the main looper with its clock moving 100 ms a step (timers posted on it fire), and
     * lets background work and real-time timers go on 20 ms a step, until the condition holds (at
     * most 3000 steps, a minute or more).
     */
    public static boolean advanceUntil(BooleanSupplier condition) throws InterruptedException {
        // 3000 steps move the looper clock 300 s while at least 60 s of real time pass.
        return condition.getAsBoolean() || waitFor(condition, 3000, 100, 20);
    }

    /**
     * Starts the program with the stand-ins behind DBT_SERVER_HOST and runs it past the start
     * screen and the cold splash into the game screen.
     */
    public static ActivityController<MainAct> startGame(StandInHost host) throws InterruptedException {
        // The host is set before the Activity starts, so the start's own requests reach it.
        NetUtil.setServerHost(RuntimeEnvironment.getApplication(), host.getUrl());
        // A start screen time of 0 skips nothing at once. run moves the clock through the start
        // screen 20 ms a step.
        return startGame(0);
    }

    /** Opens the launcher Activity and lets the start screen's time pass at once, into the game screen. */
    public static Activity startGame() throws InterruptedException {
        return startGame(StartAct.START_SCREEN_MILLIS).get();
    }

    private static ActivityController<MainAct> startGame(long startScreenMillis) throws InterruptedException {
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        // This moves the clock past the start screen's time in one go.
        ShadowLooper.idleMainLooper(startScreenMillis, TimeUnit.MILLISECONDS);
        // This allows 20 s of program time. If the game screen never comes, the test fails here
        // and does not go on without it.
        if (!run(20_000, () -> ActManager.getInstance().isGameActExist())) {
            throw new AssertionError("the game screen did not come");
        }
        return controller;
    }

    /**
     * The app goes to the background and comes back after the given real time (the ad gaps and
     * the resume cooldown read the wall clock).
     */
    public static void backgroundAndReturn(ActivityController<MainAct> controller, long awayMillis) throws InterruptedException {
        controller.pause().stop();
        long end = System.currentTimeMillis() + awayMillis;
        // The step limit is effectively endless, so the loop ends only when the wall clock reaches
        // end. The looper clock also moves 20 ms a step meanwhile.
        waitFor(() -> System.currentTimeMillis() >= end, Integer.MAX_VALUE, 20, 20);
        controller.restart().start().resume();
    }

    /** The manifest's Application, started after an earlier run saved the ad config it names. */
    public abstract static class SavedConfigApp extends UserApp {
        protected abstract String adConfig();

        @Override
        public void onCreate() {
            // The config is saved before super.onCreate so the start reads it as an earlier run's
            // config.
            DAUConfigFileManger.getInstance().modifyNetConfig(this, adConfig());
            super.onCreate();
        }
    }

    /** An ad config (appId 1) of the given zones. */
    public static String config(String... zones) {
        // Saved configs use cfgVer 2.
        return config(2, zones);
    }

    private static String config(long cfgVer, String[] zones) {
        return "{\"code\":\"0\",\"appId\":\"1\",\"cfgVer\":\"" + cfgVer + "\",\"adzs\":[" + String.join(",", zones) + "]}";
    }

    /**
     * A zone (0 banner, 1 interstitial, 2 splash, 3 native, 4 video) served by one platform, with
     * extra fields after its platform (e.g. ",\"spaceTime\":1").
     */
    public static String zone(int type, String key, String adzId, int platId, String ids, String extra) {
        // The zone has one platform with priority 1 and percent 1, so that platform serves every
        // request.
        return "{\"zoneType\":" + type + ",\"zkey\":\"" + key + "\",\"adzId\":\"" + adzId + "\",\"jhType\":0,"
                + "\"reqTimeout\":5,\"rotaTimeout\":5,\"timesLimit\":\"0,0,0,0\",\"idsInfo\":[{\"platformId\":" + platId
                + ",\"idVals\":\"" + ids + "\",\"priority\":1,\"percent\":1,\"groupId\":1,\"ensure\":0,"
                + "\"timesLimit\":\"0,0,0,0\"}]" + extra + "}";
    }

    /** A zone served by one platform; banners refresh every 30 s, interstitials have no gap. */
    public static String zone(int type, String key, String adzId, int platId, String ids) {
        return zone(type, key, adzId, platId, ids, ",\"banRefreshTime\":30,\"spaceTime\":0");
    }

    /** A zone (adzId 9 and its type) with one platform; interstitials may follow each other after 1 s, banners refresh every 30 s. */
    public static String zone(int type, String key, int platId, String ids) {
        // The adzId is "9" followed by the type. For example, type 4 gives "94".
        return zone(type, key, "9" + type, platId, ids, ",\"spaceTime\":1,\"banRefreshTime\":30");
    }

    /** The ad-config stand-in serves the zones; returns once the ads run on them, with DBT_SERVER_HOST on the host again. */
    public static void syncConfig(StandInHost host, String... zones) throws Exception {
        // The host is pointed back at the same server's URL once the sync ends.
        serveConfig(host.getUrl(), zones);
    }

    /**
     * After the start's requests have ended, syncs the config from the ad-config stand-in, then
     * points the app's reports at a new report stand-in.
     */
    public static ReportServer syncConfig(String... zones) throws Exception {
        // Settling first makes sure no request from the start is still going to the old host.
        settle();
        ReportServer reports = new ReportServer();
        serveConfig(reports.getUrl(), zones);
        return reports;
    }

    /**
     * Each config gets its own version, so the next sync's request differs from every earlier one
     * (Volley holds an identical request back while another is in flight).
     */
    private static void serveConfig(String hostAfter, String[] zones) throws Exception {
        // nanoTime gives each sync a version no earlier one had. The manager's cfgVer matching it
        // is the sign the config was adopted.
        long cfgVer = System.nanoTime();
        AdConfigServer server = new AdConfigServer(config(cfgVer, zones), "US");
        try {
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), server.getUrl());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            assertTrue(waitFor(() -> String.valueOf(cfgVer).equals(DAUAdzManager.getInstance().cfgVer)));
        } finally {
            // This runs even when the sync fails, so later requests never reach the stopped
            // server.
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), hostAfter);
            server.stop();
        }
    }

    /** The first view under root (depth first) of the class. */
    public static <T extends View> T find(View root, Class<T> cls) {
        return find(root, cls, view -> true);
    }

    /** The first view under root (depth first) of the class that passes the test, or null. */
    public static <T extends View> T find(View root, Class<T> cls, Predicate<T> test) {
        // The root is checked first, so the search is depth first with the parent before its
        // children.
        if (cls.isInstance(root) && test.test(cls.cast(root))) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing the text, searched from the Activity's content. */
    public static TextView findText(Activity act, String text) {
        // This needs the whole text to match, unlike shown, which matches a prefix. It returns
        // null when nothing matches.
        return find(act.findViewById(android.R.id.content), TextView.class, view -> view.getText().toString().equals(text));
    }

    /** The view showing text that starts with prefix in the showing dialog or else the Activity, or null. */
    public static TextView shown(Activity act, String prefix) {
        Predicate<TextView> starts = view -> view.getText().toString().startsWith(prefix);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog, and only while it shows, is searched. Its match wins over the
        // same text in the Activity beneath it.
        TextView found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), TextView.class, starts) : null;
        return found != null ? found : find(act.getWindow().getDecorView(), TextView.class, starts);
    }

    /** Asks for count feed ads of the zone; the list they come in. */
    public static List<FeedAdsInfo> requestFeedAds(Activity act, String zkey, int count) {
        // The callback may add ads from another thread while the test reads, hence a thread-safe
        // list that starts empty.
        List<FeedAdsInfo> feeds = new CopyOnWriteArrayList<>();
        DbtAdSdkManager.getInstance().requestFeedAds(act, zkey, count, new AdsManagerTemplate.AdsFeedCallback() {
            @Override
            public void onRequestFeedAdSuccess(String code, List<FeedAdsInfo> list) {
                feeds.addAll(list);
            }

            @Override
            public void onRequestFeedAdFail(String msg, int code) {
            }
        });
        return feeds;
    }

    /** Records show, click and close. */
    public static DbtIntersListener intersListener(List<String> events) {
        return new DbtIntersListener() {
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
        };
    }

    /** Records start, complete, reward and close, and with clicks also click. */
    public static DbtVideoListener videoListener(List<String> events, boolean clicks) {
        return new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                events.add("start");
            }

            @Override
            public void onVideoAdClick() {
                // Without clicks, the click callback is not recorded.
                if (clicks) {
                    events.add("click");
                }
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
        };
    }

    /** Shows an interstitial after the gap between two, which is kept on the wall clock. */
    public static void showAfterGap(Activity act, DbtInterstitialAd inters) throws InterruptedException {
        // Sleeping 1100 ms passes the 1 s gap, spaceTime 1 in the four-argument zone. The gap is
        // kept on the wall clock, so the looper clock can't stand in for it.
        Thread.sleep(1100);
        inters.showInterstitalView(act);
        ShadowLooper.idleMainLooper();
    }

    /** Closes the showing ad with its Close control and lets the ad core's 1 s after-close gap pass. */
    public static void closeAd(Activity act) {
        findText(act, "Close").performClick();
        // The after-close gap is on the looper clock, so one second of it is run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Waits for the default interstitial, shows it, clicks the ad and closes it: the events the game heard. */
    public static List<String> showInterstitial(Activity act, String adText) throws InterruptedException {
        List<String> events = new ArrayList<>();
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        // Readiness is polled for up to 10 s.
        assertTrue("interstitial ready", runAtPace(10_000, inters::isInterstitialReady));
        inters.showInterstitalView(act);
        clickThrough(act, adText);
        return events;
    }

    /** Waits for the rewarded video, shows it, clicks the ad and closes it: the events the game heard. */
    public static List<String> showVideo(Activity act, String adText) throws InterruptedException {
        List<String> events = new ArrayList<>();
        DbtVideoAd video = new DbtVideoAd(videoListener(events, true));
        assertTrue("video ready", runAtPace(10_000, video::isVideoReady));
        video.showVideo(act);
        clickThrough(act, adText);
        return events;
    }

    /** Clicks the full-screen ad showing adText, then its Close button. */
    public static void clickThrough(Activity act, String adText) throws InterruptedException {
        assertTrue(adText + " shown", runAtPace(10_000, () -> shown(act, adText) != null));
        shown(act, adText).performClick();
        shown(act, "Close").performClick();
        // The condition never holds, so 100 steps always run, letting the close callbacks arrive.
        runAtPace(1_000, () -> false);
    }

    /** The reports of this upType whose key has this value. */
    public static List<Map<String, String>> reportsOf(ReportServer reports, String upType, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        // Other threads append reports, so the list is read under its lock.
        synchronized (reports.reports) {
            for (Map<String, String> report : reports.reports) {
                if (upType.equals(report.get("upType")) && value.equals(report.get(key))) {
                    found.add(report);
                }
            }
        }
        return found;
    }

    /** Whether a report of this upType carries this value. */
    public static boolean hasReport(ReportServer reports, String upType, String key, String value) {
        return !reportsOf(reports, upType, key, value).isEmpty();
    }
}
