package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.advanceUntil;
import static com.jh.sdk.AdTestSupport.config;
import static com.jh.sdk.AdTestSupport.showInterstitial;
import static com.jh.sdk.AdTestSupport.showVideo;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.sdk.AdTestSupport;
import com.valdarix.ad.DbtVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Vungle (platform 111) serves the public ad calls when the saved ad config names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VungleAdsTest.Start.class)
public class VungleAdsTest {
    private static final List<String> INTERS = Arrays.asList("show", "click", "close");
    private static final List<String> VIDEO = Arrays.asList("start", "click", "complete", "reward", "close");

    public static class Start extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            // There is no banner zone, so only the full-screen ads are checked.
            return config(zone(1, "INTERSTITAL", "202", 111, "vungleApp,INTERS-1"), zone(4, "VIDEO", "208", 111, "vungleApp,REWARD-1"));
        }
    }

    @Test
    public void vungleInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame();
        assertEquals(INTERS, showInterstitial(act, "Vungle INTERS-1"));
        assertEquals(VIDEO, showVideo(act, "Vungle REWARD-1"));
    }

    /** The saved config names Vungle with an app id its SDK refuses. */
    public static class BadAppId extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            // The app id holds a space. That differs from the "vungleApp" id, which the SDK takes.
            return config(zone(4, "VIDEO", "208", 111, "vungle app,REWARD-1"));
        }
    }

    /** The SDK start failed on the bad app id; a request with the next config's id starts it again. */
    @Test
    @Config(application = BadAppId.class)
    public void failedInitIsRetriedWithTheNextConfig() throws Exception {
        Activity act = startGame();
        // The synced config carries an app id the SDK takes. The next request with it has to start
        // the SDK again.
        syncConfig(zone(4, "VIDEO", "208", 111, "vungleApp,REWARD-1"));
        // advanceUntil lets the start's timers and background work run for a minute or more. A
        // listener-less DbtVideoAd is used here only to ask whether the video is ready.
        assertTrue(advanceUntil(new DbtVideoAd()::isVideoReady));
        assertEquals(VIDEO, showVideo(act, "Vungle REWARD-1"));
    }
}
