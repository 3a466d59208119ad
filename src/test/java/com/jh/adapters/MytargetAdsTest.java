package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.config;
import static com.jh.sdk.AdTestSupport.runAtPace;
import static com.jh.sdk.AdTestSupport.showInterstitial;
import static com.jh.sdk.AdTestSupport.showVideo;
import static com.jh.sdk.AdTestSupport.shown;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.sdk.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * myTarget (platform 726) serves the public ad calls when the saved ad config names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MytargetAdsTest.Start.class)
public class MytargetAdsTest {
    /**
     * These are the orders in which the game hears the events. The video list has click because
     * showVideo records clicks.
     */
    private static final List<String> INTERS = Arrays.asList("show", "click", "close");
    private static final List<String> VIDEO = Arrays.asList("start", "click", "complete", "reward", "close");

    public static class Start extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            // The placement after "app," is the number that each ad's text ends with.
            return config(zone(0, "BANNER", "201", 726, "app,101"), zone(1, "INTERSTITAL", "202", 726, "app,102"),
                    zone(4, "VIDEO", "208", 726, "app,103"));
        }
    }

    @Test
    public void mytargetBannerInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame();
        // The banner loads on its own once the game screen is up. Nothing calls for it.
        assertTrue(runAtPace(10_000, () -> shown(act, "myTarget banner 101") != null));
        assertEquals(INTERS, showInterstitial(act, "myTarget interstitial 102"));
        assertEquals(VIDEO, showVideo(act, "myTarget rewarded video 103"));
    }
}
