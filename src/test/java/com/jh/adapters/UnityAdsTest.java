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
 * Unity Ads (platform 642) serves the public ad calls when the saved ad config names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnityAdsTest.Start.class)
public class UnityAdsTest {
    private static final List<String> INTERS = Arrays.asList("show", "click", "close");
    private static final List<String> VIDEO = Arrays.asList("start", "click", "complete", "reward", "close");

    public static class Start extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            // The interstitial zone uses the placement "video", so the interstitial's text reads
            // "Unity Ads video".
            return config(zone(0, "BANNER", "201", 642, "1234567,banner"), zone(1, "INTERSTITAL", "202", 642, "1234567,video"),
                    zone(4, "VIDEO", "208", 642, "1234567,rewardedVideo"));
        }
    }

    @Test
    public void unityBannerInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame();
        // The text is the platform name, "banner", then the placement id, which here is also
        // "banner".
        assertTrue(runAtPace(10_000, () -> shown(act, "Unity Ads banner banner") != null));
        assertEquals(INTERS, showInterstitial(act, "Unity Ads video"));
        assertEquals(VIDEO, showVideo(act, "Unity Ads rewardedVideo"));
    }
}
