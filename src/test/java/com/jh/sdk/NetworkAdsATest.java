package com.jh.sdk;

import static com.jh.sdk.NetworkAdsSupport.findText;
import static com.jh.sdk.NetworkAdsSupport.startGame;
import static com.jh.sdk.NetworkAdsSupport.syncConfig;
import static com.jh.sdk.NetworkAdsSupport.zone;
import static com.jh.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ad networks part A (ironSource, Tapjoy, Fyber) from the public ad calls, with a config naming the
 * network.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdsATest {

    private final List<String> events = new ArrayList<>();

    private DbtIntersListener intersListener() {
        return new DbtIntersListener() {
            @Override
            public void onShowAd() {
                events.add("show");
            }

            @Override
            public void onClickAd() {
                events.add("click");
            }

            @Override
            public void onCloseAd() {
                events.add("close");
            }
        };
    }

    private DbtVideoListener videoListener() {
        return new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                events.add("start");
            }

            @Override
            public void onVideoCompleted() {
                events.add("complete");
            }

            @Override
            public void onVideoRewarded(String s) {
                events.add("reward");
            }

            @Override
            public void onVideoAdClosed() {
                events.add("close");
            }
        };
    }

    @Test
    public void ironSourceDemandOnlyInterstitialAndRewardedVideo() throws Exception {
        Activity act = startGame();
        syncConfig(act, zone(1, "INTERSTITAL", 647, "isKey,is1"), zone(4, "VIDEO", 647, "isKey,is2"));
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener());
        assertTrue(waitFor(inters::isInterstitialReady));
        inters.showInterstitalView(act);
        ShadowLooper.idleMainLooper();
        findText(act, "ironSource interstitial is1").performClick();
        findText(act, "Close").performClick();
        ShadowLooper.idleMainLooper();
        assertNull(findText(act, "ironSource interstitial is1"));

        DbtVideoAd video = new DbtVideoAd(videoListener());
        assertTrue(waitFor(video::isVideoReady));
        video.showVideo(act);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        findText(act, "Close").performClick();
        ShadowLooper.idleMainLooper();
        System.out.println(events);
        assertEquals(List.of("show", "click", "close", "start", "complete", "reward", "close"), events);
    }
}
