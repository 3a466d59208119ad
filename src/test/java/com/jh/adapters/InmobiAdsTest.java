package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.config;
import static com.jh.sdk.AdTestSupport.requestFeedAds;
import static com.jh.sdk.AdTestSupport.runAtPace;
import static com.jh.sdk.AdTestSupport.showInterstitial;
import static com.jh.sdk.AdTestSupport.showVideo;
import static com.jh.sdk.AdTestSupport.shown;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.sdk.AdTestSupport;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.common.act.v2.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * InMobi (platform 106, 107 for the splash) serves the public ad calls when the saved ad config
 * names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InmobiAdsTest.Start.class)
public class InmobiAdsTest {

    public static class Start extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            // The splash zone is served by platform 107 and the other zones by 106. Each placement
            // id after "account1," is the number that appears in that ad's text.
            return config(zone(2, "SPLASH", "205", 107, "account1,1005"), zone(0, "BANNER", "201", 106, "account1,1001"),
                    zone(1, "INTERSTITAL", "202", 106, "account1,1002"), zone(4, "VIDEO", "208", 106, "account1,1003"),
                    zone(3, "NATIVE_BIG", "207", 106, "account1,1004"));
        }
    }

    @Test
    public void inmobiSplashBannerInterstitialRewardedVideoAndNative() throws Exception {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        // The splash is up once its skip text is on screen.
        assertTrue(runAtPace(10_000, () -> shown(act, "跳过") != null));
        // The splash's own text comes from placement 1005 of the splash zone.
        assertNotNull(shown(act, "InMobi native ad\nPlacement 1005"));
        // Clicking the skip text ends the splash without waiting out its countdown.
        shown(act, "跳过").performClick();
        assertTrue(runAtPace(10_000, () -> shown(act, "Game screen") != null));

        assertTrue(runAtPace(10_000, () -> shown(act, "InMobi banner 1001") != null));
        assertEquals(Arrays.asList("show", "click", "close"), showInterstitial(act, "InMobi 1002"));
        assertEquals(Arrays.asList("start", "click", "complete", "reward", "close"), showVideo(act, "InMobi 1003"));

        List<FeedAdsInfo> feeds = requestFeedAds(act, "NATIVE_BIG", 1);
        // Feed ads arrive later on a callback, so the list starts empty and is polled until it
        // fills.
        assertTrue(runAtPace(10_000, () -> !feeds.isEmpty()));
        assertEquals("InMobi native ad", feeds.get(0).getContent().get("title"));
        assertNotNull(feeds.get(0).getContent().get("parent_view"));
    }

    /** Left alone, the splash counts down from 5 and closes into the game. */
    @Test
    public void splashClosesAfterItsCountdown() throws Exception {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        assertTrue(runAtPace(10_000, () -> shown(act, "跳过") != null));
        // The countdown starts from 5.
        assertNotNull(shown(act, "5"));
        assertTrue(runAtPace(10_000, () -> shown(act, "2") != null));
        // At 2 the countdown is still running, so the game screen must not be there yet.
        assertNull(shown(act, "Game screen"));
        assertTrue(runAtPace(10_000, () -> shown(act, "Game screen") != null));
    }
}
