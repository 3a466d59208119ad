package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.closeAd;
import static com.jh.sdk.AdTestSupport.findText;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static com.jh.sdk.AdTestSupport.videoListener;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valdarix.ad.DbtVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fyber (platform 678) from the public ad calls, with a config naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberAdsTest extends StandInHostTestBase {

    @Test
    public void fyberRewardedVideoCompletes() throws Exception {
        Activity act = startGame(host).get();
        // Zone 4 names platform 678 with its two ids, so the video comes from Fyber.
        syncConfig(host, zone(4, "VIDEO", 678, "fyApp,fySpot"));
        DbtVideoAd video = new DbtVideoAd(videoListener(events, false));
        // Up to 30 s, since the video loads through the Fyber SDK rather than from house ads.
        assertTrue(run(30_000, video::isVideoReady));
        video.showVideo(act);
        // After 4 s only "start" has arrived; completion and reward need the extra second below.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(List.of("start"), events);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        findText(act, "Fyber rewarded video").performClick();
        closeAd(act);
        assertNull(findText(act, "Fyber rewarded video"));
        // Order is checked: complete and reward both come before close.
        assertEquals(List.of("start", "complete", "reward", "close"), events);
    }
}
