package com.jh.adapters;

import static com.jh.sdk.AdmobTestSupport.analytics;
import static com.jh.sdk.AdmobTestSupport.feedbackButton;
import static com.jh.sdk.AdmobTestSupport.openAdActivity;
import static com.jh.sdk.AdmobTestSupport.showFloatingFeedback;
import static com.jh.sdk.AdmobTestSupport.reportsOf;
import static com.jh.sdk.AdmobTestSupport.startGame;
import static com.jh.sdk.AdmobTestSupport.syncConfig;
import static com.jh.sdk.AdmobTestSupport.zone;
import static com.jh.sdk.AdmobTestSupport.advanceUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.google.android.gms.ads.StandInServer;
import com.weltaria.stubs.server.ReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdMob network's jobs from the public ad calls, with an ad config naming AdMob (platform 108).
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {

    @Before
    public void setUp() {
        StandInServer.reset();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        analytics.clear();
    }

    private static AdView findAdView(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bannerLoadsShowsReportsClickAndPaysRevenue() throws Exception {
        StandInServer.setImpressionValue(25000, 3);
        ReportServer reports = syncConfig(zone(0, "BANNER", "301", 108, "banner-unit", ""));
        try {
            Activity act = startGame();
            assertTrue(advanceUntil(() -> findAdView(act.getWindow().getDecorView()) != null));
            AdView banner = findAdView(act.getWindow().getDecorView());
            assertEquals(AdmobManager.ADMOB_ADAPTER_NAME, banner.getResponseInfo().getMediationAdapterClassName());
            assertTrue(advanceUntil(() -> !reportsOf(reports, "3").isEmpty()));
            banner.getChildAt(0).performClick();
            assertTrue(advanceUntil(() -> !reportsOf(reports, "4").isEmpty()));
            assertEquals("108", reportsOf(reports, "4").get(0).get("platformId"));
            assertEquals("301", reportsOf(reports, "4").get(0).get("adzId"));
            System.out.println("analytics: " + analytics);
            assertTrue(analytics.toString().contains("firebase ad_revenue"));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void interstitialShowsWithFeedbackButtonReportsClickAndCloses() throws Exception {
        showFloatingFeedback();
        ReportServer reports = syncConfig(zone(1, "INTERSTITAL", "302", 108, "inter-unit", ""));
        try {
            Activity act = startGame();
            assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
            List<String> events = new ArrayList<>();
            new DbtInterstitialAd(new DbtIntersListener() {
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
            }).showInterstitalView(act, "level_end");
            ActivityController<AdActivity> ad = openAdActivity(act);
            assertTrue(advanceUntil(() -> events.contains("show")));
            assertNotNull(feedbackButton(ad.get()));
            ((ViewGroup) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
            assertTrue(advanceUntil(() -> !reportsOf(reports, "4").isEmpty()));
            assertEquals("302", reportsOf(reports, "4").get(0).get("adzId"));

            ad.get().finish();
            ad.pause().stop().destroy();
            assertTrue(advanceUntil(() -> events.contains("close")));
            assertEquals("[show, click, close]", events.toString());
            assertNull(feedbackButton(ad.get()));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void rewardedVideoRewardsOnlyWhenWatchedToTheEnd() throws Exception {
        showFloatingFeedback();
        ReportServer reports = syncConfig(zone(4, "VIDEO", "304", 108, "video-unit", ""));
        try {
            Activity act = startGame();
            List<String> events = new ArrayList<>();
            DbtVideoListener listener = new DbtVideoListener() {
                @Override
                public void onVideoStarted() {
                    events.add("start");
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
            // closed before the end: no reward
            assertTrue(advanceUntil(() -> new DbtVideoAd().isVideoReady()));
            new DbtVideoAd(listener).showVideo(act);
            ActivityController<AdActivity> first = openAdActivity(act);
            assertNotNull(feedbackButton(first.get()));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            first.get().finish();
            first.pause().stop().destroy();
            assertTrue(advanceUntil(() -> events.contains("close")));
            assertFalse(events.contains("reward"));

            // watched to the end: rewarded
            events.clear();
            assertTrue(advanceUntil(() -> new DbtVideoAd().isVideoReady()));
            new DbtVideoAd(listener).showVideo(act);
            ActivityController<AdActivity> second = openAdActivity(act);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(RewardedAd.VIDEO_SECONDS + 1, java.util.concurrent.TimeUnit.SECONDS);
            second.get().finish();
            second.pause().stop().destroy();
            assertTrue(advanceUntil(() -> events.contains("close")));
            assertEquals("[start, reward, close]", events.toString());
        } finally {
            reports.stop();
        }
    }
}
