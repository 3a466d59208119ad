package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.advanceUntil;
import static com.jh.sdk.AdTestSupport.config;
import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.hasReport;
import static com.jh.sdk.AdTestSupport.intersListener;
import static com.jh.sdk.AdTestSupport.requestFeedAds;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static com.jh.sdk.AdTestSupport.zone;
import static com.jh.sdk.AdmobTestSupport.analytics;
import static com.jh.sdk.AdmobTestSupport.feedbackButton;
import static com.jh.sdk.AdmobTestSupport.openAdActivity;
import static com.jh.sdk.AdmobTestSupport.recordAnalytics;
import static com.jh.sdk.AdmobTestSupport.showFloatingFeedback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.listenser.DAUSplashListener;
import com.jh.sdk.AdTestSupport;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtVideoListener;
import com.google.android.gms.ads.StandInServer;
import com.weltaria.stubs.server.ReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The AdMob network's jobs from the public ad calls, with an ad config naming AdMob (platform 108).
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {

    @Before
    public void setUp() {
        // Reset so that no settings from an earlier test carry over into this one.
        StandInServer.reset();
        // Starts capturing the calls that analytics is later read from.
        recordAnalytics();
    }

    @Test
    public void bannerLoadsShowsReportsClickAndPaysRevenue() throws Exception {
        // Gives impressions a value so the banner pays revenue, which the final analytics check
        // depends on.
        StandInServer.setImpressionValue(25000, 3);
        // Each test stops its report server in finally, so a failed assertion does not leave it
        // running for the next test.
        ReportServer reports = syncConfig(zone(0, "BANNER", "301", 108, "banner-unit", ""));
        try {
            Activity act = startGame();
            assertTrue(advanceUntil(() -> find(act.getWindow().getDecorView(), AdView.class) != null));
            AdView banner = find(act.getWindow().getDecorView(), AdView.class);
            // The banner shown must come from the AdMob adapter, not from another network.
            assertEquals(AdmobManager.ADMOB_ADAPTER_NAME, banner.getResponseInfo().getMediationAdapterClassName());
            // Report type 3 is sent on show and type 4 on click; both carry adzId and platformId.
            assertTrue(advanceUntil(() -> hasReport(reports, "3", "adzId", "301")));
            banner.getChildAt(0).performClick();
            assertTrue(advanceUntil(() -> hasReport(reports, "4", "adzId", "301")));
            assertTrue(hasReport(reports, "4", "platformId", "108"));
            assertTrue(analytics.toString().contains("firebase ad_revenue"));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void interstitialShowsWithFeedbackButtonReportsClickAndCloses() throws Exception {
        // Turns on the floating feedback button that must appear over the ad.
        showFloatingFeedback();
        ReportServer reports = syncConfig(zone(1, "INTERSTITAL", "302", 108, "inter-unit", ""));
        try {
            Activity act = startGame();
            assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
            List<String> events = new ArrayList<>();
            new DbtInterstitialAd(intersListener(events)).showInterstitalView(act, "level_end");
            // openAdActivity builds the AdActivity that the show started, so its lifecycle is
            // driven by hand below.
            ActivityController<AdActivity> ad = openAdActivity(act);
            assertTrue(advanceUntil(() -> events.contains("show")));
            assertNotNull(feedbackButton(ad.get()));
            ((ViewGroup) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
            assertTrue(advanceUntil(() -> hasReport(reports, "4", "adzId", "302")));

            // Only finishing and destroying the activity delivers close; the feedback button must
            // be gone afterwards.
            ad.get().finish();
            ad.pause().stop().destroy();
            assertTrue(advanceUntil(() -> events.contains("close")));
            // Exactly one of each event, in this order; an extra click or close fails here.
            assertEquals("[show, click, close]", events.toString());
            assertNull(feedbackButton(ad.get()));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void rewardedVideoRewardsOnlyWhenWatchedToTheEnd() throws Exception {
        showFloatingFeedback();
        ReportServer reports = syncConfig(zone(4, "VIDEO", "304", 108, "video-unit", ""));
        try {
            Activity act = startGame();
            List<String> events = new ArrayList<>();
            DbtVideoListener listener = new DbtVideoListener() {
                @Override
                public void onVideoStarted() {
                    events.add("start");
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
            // closed before the end: no reward
            assertTrue(advanceUntil(() -> new DbtVideoAd().isVideoReady()));
            new DbtVideoAd(listener).showVideo(act);
            ActivityController<AdActivity> first = openAdActivity(act);
            assertNotNull(feedbackButton(first.get()));
            // Five seconds is shorter than the video, so closing now must not reward.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            first.get().finish();
            first.pause().stop().destroy();
            assertTrue(advanceUntil(() -> events.contains("close")));
            assertFalse(events.contains("reward"));

            // watched to the end: rewarded
            events.clear();
            // The first video was used up, so a new one must load before the second show.
            assertTrue(advanceUntil(() -> new DbtVideoAd().isVideoReady()));
            new DbtVideoAd(listener).showVideo(act);
            ActivityController<AdActivity> second = openAdActivity(act);
            // One second past VIDEO_SECONDS, so the video counts as watched to the end.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(RewardedAd.VIDEO_SECONDS + 1, java.util.concurrent.TimeUnit.SECONDS);
            second.get().finish();
            second.pause().stop().destroy();
            assertTrue(advanceUntil(() -> events.contains("close")));
            assertEquals("[start, reward, close]", events.toString());
        } finally {
            reports.stop();
        }
    }

    @Test
    public void appOpenSplashLoadedAtStartShowsOverTheStartScreenAndClosesIntoTheGame() throws Exception {
        ReportServer reports = syncConfig(zone(2, "SPLASH", "305", 108, "open-unit", ""));
        try {
            // a later launch: the previous one stored its timeout, so the start loads the cold ad
            UserAppHelper.setSharePrefParamIntValue("key_splash_load_time", 5);
            AppOpenAdManager.getInstance().initSplash(RuntimeEnvironment.getApplication(), null);
            Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
            ActivityController<AdActivity> ad = openAdActivity(act);
            assertTrue(advanceUntil(() -> hasReport(reports, "3", "adzId", "305")));
            // While the app-open ad is up the game has not started; it appears only after the ad
            // closes.
            assertFalse(ActManager.getInstance().isGameActExist());
            ad.get().finish();
            ad.pause().stop().destroy();
            assertTrue(advanceUntil(() -> ActManager.getInstance().isGameActExist()));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void hotAppOpenAdOlderThanFourHoursIsReloadedAndAFreshOneShows() throws Exception {
        ReportServer reports = syncConfig(zone(2, "SPLASH2", "306", 108, "hot-unit", ""));
        try {
            Activity act = startGame();
            List<String> events = new ArrayList<>();
            // as the app start does, now with the synced config naming the hot zone
            AppOpenAdManager.getInstance().initSplash(RuntimeEnvironment.getApplication(), new AppOpenAdManager.AppOpenSplashListener() {
                @Override
                public void onAdLoad(String adzId) {
                    events.add("load");
                }

                @Override
                public void onReceiveAdSuccess(String adzId) {
                    events.add("loaded");
                }

                @Override
                public void onReceiveAdFailed(String adzId, String failedMsg) {
                    events.add("failed");
                }

                @Override
                public void onShowAd(String adzId) {
                }

                @Override
                public void onClickAd(String adzId) {
                }

                @Override
                public void onCloseAd(String adzId) {
                }
            });
            assertTrue(advanceUntil(() -> events.contains("loaded")));

            // loaded five hours ago (the manager reads the wall clock): expired, so it is not shown
            // and a new one is loaded
            Field loadedTime = AppOpenAdManager.class.getDeclaredField("mHotSplashLoadedTime");
            loadedTime.setAccessible(true);
            loadedTime.setLong(AppOpenAdManager.getInstance(), System.currentTimeMillis() - Duration.ofHours(5).toMillis());
            events.clear();
            // Clears earlier starts so that the null check below sees only what the expired show
            // would start.
            shadowOf(act).clearNextStartedActivities();
            AppOpenAdManager.getInstance().showHotSplashAppOpenAd(act);
            assertTrue(advanceUntil(() -> events.contains("loaded")));
            // The expired ad reports failed first, then a reload starts and completes.
            assertEquals("[failed, load, loaded]", events.toString());
            // No ad activity was started for the expired ad.
            assertNull(shadowOf(act).peekNextStartedActivity());

            // the fresh one is shown
            AppOpenAdManager.getInstance().showHotSplashAppOpenAd(act);
            assertNotNull(openAdActivity(act));
        } finally {
            reports.stop();
        }
    }

    /** An app whose saved ad config, read at the start, has no hot splash zone. */
    public static class NoHotZoneAtStart extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            return config(zone(0, "BANNER", "301", 108, "banner-unit"));
        }
    }

    @Test
    @Config(application = NoHotZoneAtStart.class)
    public void hotSplashZoneThatCameAfterTheStartFailsInsteadOfCrashing() throws Exception {
        // The game starts on the saved config, and the hot splash zone arrives only with the later
        // sync. The listener must get failed rather than an exception.
        Activity act = startGame();
        ReportServer reports = syncConfig(zone(2, "SPLASH2", "306", 108, "hot-unit", ""));
        try {
            List<String> events = new ArrayList<>();
            DAUAdzManager.getInstance().showHotSplash(act, new DAUSplashListener() {
                @Override
                public void onReceiveAdSuccess() {
                }

                @Override
                public void onReceiveAdFailed(String error) {
                    events.add("failed");
                }

                @Override
                public void onShowAd() {
                }

                @Override
                public void onClickAd() {
                }

                @Override
                public void onCloseAd() {
                }
            });
            assertTrue(advanceUntil(() -> events.contains("failed")));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void nativeSplashShowsFullScreenAndClosesIntoTheGameAfterItsCountdown() throws Exception {
        // Same SPLASH zone as the app-open test, but platform 110 shows a native ad inside the
        // start screen instead of an AdActivity.
        ReportServer reports = syncConfig(zone(2, "SPLASH", "305", 110, "native-splash-unit", ""));
        try {
            Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
            assertTrue(advanceUntil(() -> find(act.getWindow().getDecorView(), NativeAdView.class) != null));
            NativeAdView splash = find(act.getWindow().getDecorView(), NativeAdView.class);
            assertEquals("Test ad", ((android.widget.TextView) splash.getHeadlineView()).getText().toString());
            // No click or close is needed; the countdown alone ends the splash and opens the game.
            assertTrue(advanceUntil(() -> ActManager.getInstance().isGameActExist()));
            assertTrue(hasReport(reports, "3", "platformId", "110"));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void nativeAdIsHandedOutAsFeedAdAndReportsShowAndClick() throws Exception {
        ReportServer reports = syncConfig(zone(3, "NATIVE_BIG", "307", 108, "native-unit", ""));
        try {
            Activity act = startGame();
            // Asks for one feed ad; the list fills asynchronously.
            List<FeedAdsInfo> feeds = requestFeedAds(act, "NATIVE_BIG", 1);
            assertTrue(advanceUntil(() -> !feeds.isEmpty()));
            FeedAdsInfo feed = feeds.get(0);
            assertEquals(FeedAdsType.DATA_VIEW_ADMOB, feed.getContent().get("type"));
            assertEquals("Install", feed.getContent().get("click_button_txt"));
            NativeAdView view = (NativeAdView) feed.getContent().get("parent_view");
            // The native view is attached to the window before its show is tracked.
            act.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            DbtAdSdkManager.getInstance().trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, feed.index, view);
            assertTrue(advanceUntil(() -> hasReport(reports, "3", "adzId", "307")));
            ((View) feed.getContent().get("active_view")).performClick();
            assertTrue(advanceUntil(() -> hasReport(reports, "4", "adzId", "307")));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void nativeInterstitialsShowOverTheGameAndCloseThemselves() throws Exception {
        // The game is started once and reused, so all three platforms run in one session, each
        // with a freshly synced zone.
        Activity act = null;
        for (int platform : new int[]{778, 801, 802}) {
            ReportServer reports = syncConfig(zone(1, "INTERSTITAL", "302", platform, "native-inter-" + platform, ",\"spaceTime\":1"));
            try {
                if (act == null) {
                    act = startGame();
                }
                Activity game = act;
                assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
                List<String> events = new ArrayList<>();
                new DbtInterstitialAd(intersListener(events)).showInterstitalView(game, "level_end_" + platform);
                assertTrue(advanceUntil(() -> events.contains("show")));
                NativeAdView shown = find(game.getWindow().getDecorView(), NativeAdView.class);
                assertNotNull(shown);
                assertTrue(advanceUntil(() -> hasReport(reports, "3", "platformId", String.valueOf(platform))));
                // closes itself 15 s after showing (inters_show_auto_closetime's default)
                assertTrue(advanceUntil(() -> events.contains("close")));
                assertFalse(shown.isAttachedToWindow());
            } finally {
                reports.stop();
            }
        }
    }

    @Test
    public void nativeInterstitialShownAgainKeepsItsOwnAutoClose() throws Exception {
        ReportServer reports = syncConfig(zone(1, "INTERSTITAL", "302", 778, "native-inter-778", ",\"spaceTime\":1"));
        try {
            Activity act = startGame();
            assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
            new DbtInterstitialAd().showInterstitalView(act, "level_end");
            ShadowLooper.idleMainLooper();
            long firstShown = SystemClock.uptimeMillis();
            // closed with its close button long before its 15 s auto close
            NativeAdView first = find(act.getWindow().getDecorView(), NativeAdView.class);
            // The close button is the first ImageView that has a click listener.
            find(first, ImageView.class, View::hasOnClickListeners).performClick();
            assertFalse(first.isAttachedToWindow());
            assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
            // A real sleep just past the zone's spaceTime of 1 before the next show; the looper
            // clock does not move here.
            Thread.sleep(1100);
            new DbtInterstitialAd().showInterstitalView(act, "level_end");
            ShadowLooper.idleMainLooper();
            NativeAdView second = find(act.getWindow().getDecorView(), NativeAdView.class);
            // The first show's 15 s have not passed yet, so the next idle crosses that point while
            // the second ad is up.
            assertTrue(SystemClock.uptimeMillis() - firstShown < 14_000);
            // past 15 s after the first show, the second one, shown for less than 15 s, is still up
            ShadowLooper.idleMainLooper(firstShown + 16_000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
            assertTrue(second.isAttachedToWindow());
            find(second, ImageView.class, View::hasOnClickListeners).performClick();
            // Lets the button's close finish before the test ends.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        } finally {
            reports.stop();
        }
    }
}
