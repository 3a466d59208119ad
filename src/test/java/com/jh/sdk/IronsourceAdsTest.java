package com.jh.sdk;

import static com.jh.sdk.NetworkAdsSupport.*;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ironSource (platform 647) from the public ad calls, with a config naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class IronsourceAdsTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void ironSourceDemandOnlyInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame();
        syncConfig(act, zone(1, "INTERSTITAL", 647, "isKey,is1"), zone(4, "VIDEO", 647, "isKey,is2"));
        NetworkAdsSupport.devInit(act);
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        assertTrue(advanceUntil(inters::isInterstitialReady));
        showInterstitial(act, inters);
        findText(act, "ironSource interstitial is1").performClick();
        closeAd(act);
        assertNull(findText(act, "ironSource interstitial is1"));

        DbtVideoAd video = new DbtVideoAd(videoListener(events));
        assertTrue(advanceUntil(video::isVideoReady));
        video.showVideo(act);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        closeAd(act);
        System.out.println(events);
        assertEquals(List.of("show", "click", "close", "start", "complete", "reward", "close"), events);
    }
}
