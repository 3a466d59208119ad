package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.config;
import static com.jh.sdk.AdTestSupport.showInterstitial;
import static com.jh.sdk.AdTestSupport.showVideo;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;

import com.jh.sdk.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Chartboost (platform 709) serves the public ad calls when the saved ad config names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChartboostAdsTest.Start.class)
public class ChartboostAdsTest {
    private static final List<String> INTERS = Arrays.asList("show", "click", "close");
    private static final List<String> VIDEO = Arrays.asList("start", "click", "complete", "reward", "close");

    public static class Start extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            // Both zones share the same app, signature and "default" location, so one location
            // carries two ad types.
            return config(zone(1, "INTERSTITAL", "202", 709, "cbApp,cbSignature,default"), zone(4, "VIDEO", "208", 709, "cbApp,cbSignature,default"));
        }
    }

    /** Both ad types at the "default" location: the manager keeps their listeners apart. */
    @Test
    public void chartboostInterstitialAndRewardedVideoWithConsentPassedOn() throws Exception {
        Activity act = startGame();
        // Consent must already be passed on to Chartboost's own preferences by the time the game
        // has started.
        SharedPreferences consent = act.getSharedPreferences("chartboost_privacy", 0);
        assertEquals("BEHAVIORAL", consent.getString("gdpr", null));
        assertEquals("OPT_IN_SALE", consent.getString("ccpa", null));
        assertEquals(INTERS, showInterstitial(act, "Chartboost interstitial default"));
        assertEquals(VIDEO, showVideo(act, "Chartboost rewarded video default"));
    }
}
