package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.config;
import static com.jh.sdk.AdTestSupport.showInterstitial;
import static com.jh.sdk.AdTestSupport.showVideo;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jh.sdk.AdTestSupport;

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
            return config(zone(1, "INTERSTITAL", "202", 111, "vungleApp,INTERS-1"), zone(4, "VIDEO", "208", 111, "vungleApp,REWARD-1"));
        }
    }

    @Test
    public void vungleInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame();
        assertEquals(INTERS, showInterstitial(act, "Vungle INTERS-1"));
        assertEquals(VIDEO, showVideo(act, "Vungle REWARD-1"));
    }
}
