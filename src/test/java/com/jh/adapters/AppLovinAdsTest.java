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
 * AppLovin (platforms 657 to 659) serves the public ad calls when the saved ad config names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLovinAdsTest.Start.class)
public class AppLovinAdsTest {
    /**
     * Expected callbacks in order; the show helpers must return exactly these lists.
     */
    private static final List<String> INTERS = Arrays.asList("show", "click", "close");
    private static final List<String> VIDEO = Arrays.asList("start", "click", "complete", "reward", "close");

    /**
     * Supplies a saved ad config at application start, so the game serves AppLovin zones without a
     * config sync.
     */
    public static class Start extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            // The unit names given here reappear in the shown-ad descriptions checked below.
            return config(zone(0, "BANNER", "201", 657, "bannerZone"), zone(1, "INTERSTITAL", "202", 658, "intersZone"),
                    zone(4, "VIDEO", "208", 659, "videoZone"));
        }
    }

    @Test
    public void appLovinBannerInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame();
        // The banner only has to appear. The interstitial and the video must also report every
        // callback in order.
        assertTrue(runAtPace(10_000, () -> shown(act, "AppLovin banner bannerZone") != null));
        assertEquals(INTERS, showInterstitial(act, "AppLovin interstitial intersZone"));
        assertEquals(VIDEO, showVideo(act, "AppLovin rewarded video videoZone"));
    }
}
