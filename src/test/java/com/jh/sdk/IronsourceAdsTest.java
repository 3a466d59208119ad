package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.closeAd;
import static com.jh.sdk.AdTestSupport.findText;
import static com.jh.sdk.AdTestSupport.intersListener;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.showAfterGap;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static com.jh.sdk.AdTestSupport.videoListener;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ironSource (platform 647) from the public ad calls, with a config naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class IronsourceAdsTest extends StandInHostTestBase {

    @Test
    public void ironSourceDemandOnlyInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame(host).get();
        // Both zones share the app key but differ in instance, so each ad's text names its own
        // instance.
        syncConfig(host, zone(1, "INTERSTITAL", 647, "isKey,is1"), zone(4, "VIDEO", 647, "isKey,is2"));
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        assertTrue(run(30_000, inters::isInterstitialReady));
        // The interstitial gap may still be running from the game start, so the show waits it out.
        showAfterGap(act, inters);
        findText(act, "ironSource interstitial is1").performClick();
        closeAd(act);
        assertNull(findText(act, "ironSource interstitial is1"));

        DbtVideoAd video = new DbtVideoAd(videoListener(events, false));
        assertTrue(run(30_000, video::isVideoReady));
        video.showVideo(act);
        // 5 s lets the video run through start, complete and reward before it is closed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        closeAd(act);
        System.out.println(events);
        // One list for both ads, so the interstitial's show, click and close come before the
        // video's events.
        assertEquals(List.of("show", "click", "close", "start", "complete", "reward", "close"), events);
    }
}
