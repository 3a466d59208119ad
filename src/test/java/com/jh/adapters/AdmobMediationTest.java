/*
 * Robolectric tests that drive the game's ad SDK against StandInServer and a ReportServer, and
 * check what reaches the screen, the report server and the recorded analytics. The custom event
 * tests map GMA ad unit ids to adapter classes and child ids, then use advanceUntil to wait for
 * views, ready flags, lifecycle events and reports. The revenue tests read the analytics list that
 * recordAnalytics starts filling. The feedback tests open the AdActivity, press the floating
 * button and the dialog's options, then check the logged report or whether the ad closed. Each
 * test that syncs config stops its ReportServer in a finally block.
 */
package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.advanceUntil;
import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.hasReport;
import static com.jh.sdk.AdTestSupport.intersListener;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static com.jh.sdk.AdTestSupport.zone;
import static com.jh.sdk.AdmobTestSupport.analytics;
import static com.jh.sdk.AdmobTestSupport.feedbackButton;
import static com.jh.sdk.AdmobTestSupport.onlineConfig;
import static com.jh.sdk.AdmobTestSupport.openAdActivity;
import static com.jh.sdk.AdmobTestSupport.recordAnalytics;
import static com.jh.sdk.AdmobTestSupport.showFloatingFeedback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import com.elmevio.CustomFeedbackDialog;
import com.google.ads.mediation.admob.AdmobNativeBannerAdapter;
import com.google.ads.mediation.admob.AdmobNativeInterstitialAdapter;
import com.google.ads.mediation.admob.AdmobNativeVideoInterstitialAdapter;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInServer;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tallara.common.statistic.AppsflyerHelper;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.stubs.server.ReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AdMob custom events as GMA runs them, ad revenue, and the ad feedback button and dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobMediationTest {

    /**
     * Tests remap custom events and set impression values on StandInServer, so resetting it before
     * each test keeps one test's settings out of the next.
     */
    @Before
    public void setUp() {
        StandInServer.reset();
        recordAnalytics();
    }

    /**
     * Returns the earliest recorded event that starts with the prefix, or null; it iterates while
     * holding the list's monitor, so it does not interleave with other code that locks the same
     * list.
     */
    private static String firstAnalytics(String prefix) {
        synchronized (analytics) {
            for (String event : analytics) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    public void customEventsLoadAndShowTheirNativeBannerAndInterstitials() throws Exception {
        // GMA's mediation settings: each unit is served by a custom event, given its child ad id
        StandInServer.mapCustomEvent("ce-banner", AdmobNativeBannerAdapter.class.getName(), "child-banner");
        StandInServer.mapCustomEvent("ce-inter", AdmobNativeInterstitialAdapter.class.getName(), "child-inter");
        // The interstitial zone carries two virtual ids, platform 778 for child-inter and 779 for
        // child-video, and the banner zone maps 790 to child-banner; the reports checked later use
        // these platform ids.
        ReportServer reports = syncConfig(
                zone(0, "BANNER", "301", 108, "ce-banner", ",\"virIds\":[{\"platformId\":790,\"virId\":\"child-banner\"}]"),
                zone(1, "INTERSTITAL", "302", 108, "ce-inter", ",\"spaceTime\":1,\"virIds\":[{\"platformId\":778,"
                        + "\"virId\":\"child-inter\"},{\"platformId\":779,\"virId\":\"child-video\"}]"));
        try {
            Activity act = startGame();
            // Waits until the decor view holds both an AdView and a NativeAdView.
            assertTrue(advanceUntil(() -> find(act.getWindow().getDecorView(), AdView.class) != null
                    && find(act.getWindow().getDecorView(), NativeAdView.class) != null));
            AdView banner = find(act.getWindow().getDecorView(), AdView.class);
            // The banner's response info must name the native banner custom event as the adapter
            // that served it.
            assertEquals(AdmobNativeBannerAdapter.class.getName(), banner.getResponseInfo().getMediationAdapterClassName());

            List<String> events = new ArrayList<>();
            DbtIntersListener listener = intersListener(events);
            assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
            // The same listener is reused for the second show, which is why events is cleared
            // between the two shows.
            new DbtInterstitialAd(listener).showInterstitalView(act, "level_end");
            assertTrue(advanceUntil(() -> events.contains("show")));
            // from the next load on, the unit's mediation settings name the video custom event
            StandInServer.mapCustomEvent("ce-inter", AdmobNativeVideoInterstitialAdapter.class.getName(), "child-video");
            // the native interstitial custom event closes itself 15 s after showing
            assertTrue(advanceUntil(() -> events.contains("close")));
            // the custom events report under their child ids' platforms
            assertTrue(advanceUntil(() -> hasReport(reports, "3", "platformId", "790")));
            assertTrue(advanceUntil(() -> hasReport(reports, "3", "platformId", "778")));

            // the video interstitial custom event, closed with its close button
            events.clear();
            assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
            new DbtInterstitialAd(listener).showInterstitalView(act, "level_end_2");
            assertTrue(advanceUntil(() -> events.contains("show")));
            // The interstitial is the newest child of the content view, so the search starts at
            // its last child.
            ViewGroup content = act.findViewById(android.R.id.content);
            NativeAdView video = find(content.getChildAt(content.getChildCount() - 1), NativeAdView.class);
            // Clicks the NativeAdView's last child, and the close event must follow.
            video.getChildAt(video.getChildCount() - 1).performClick();
            assertTrue(advanceUntil(() -> events.contains("close")));
            // The second close must also produce a report under the video child's platform.
            assertTrue(advanceUntil(() -> hasReport(reports, "3", "platformId", "779")));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void nativeCustomEventInterstitialsShownAsSoonAsTheyLoadShowTheirAd() throws Exception {
        // Shows through GMA directly on a bare Activity without starting the game; each custom
        // event class is mapped in turn to the same unit and child id, and is shown from
        // onAdLoaded.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        for (Class<?> event : Arrays.asList(AdmobNativeVideoInterstitialAdapter.class, AdmobNativeInterstitialAdapter.class)) {
            StandInServer.mapCustomEvent("ce-inter", event.getName(), "child-video");
            InterstitialAd.load(act, "ce-inter", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    ad.show(act);
                }
            });
            ViewGroup content = act.findViewById(android.R.id.content);
            // The count is taken before waiting, so the check needs a new view added in this
            // iteration whose subtree holds a NativeAdView; the class name labels any failure.
            int before = content.getChildCount();
            assertTrue(event.getName(), advanceUntil(() -> content.getChildCount() > before
                    && find(content.getChildAt(content.getChildCount() - 1), NativeAdView.class) != null));
        }
    }

    @Test
    public void paidEventsReachFirebaseWithValueAndCurrencyOnceTheyAddUpToOneCent() throws Exception {
        // Every impression is worth the value set here; as the comment below says, two impressions
        // make 0.008, still under one cent, and the third brings the total to 0.012, the first sum
        // sent.
        StandInServer.setImpressionValue(4000, 1);
        ReportServer reports = syncConfig(zone(0, "BANNER", "301", 108, "banner-unit", ""));
        try {
            startGame();
            // Waits for the first ad_revenue event; any later ones are ignored.
            assertTrue(advanceUntil(() -> firstAnalytics("firebase ad_revenue") != null));
            String revenue = firstAnalytics("firebase ad_revenue");
            // three impressions of 0.004 add up past 0.01 before anything is sent
            assertTrue(revenue, revenue.contains("value=0.012"));
            assertTrue(revenue, revenue.contains("currency=USD"));
            assertTrue(revenue, revenue.contains("ad_platform=108"));
            assertTrue(revenue, revenue.contains("ad_format=BANNER"));
            assertTrue(revenue, revenue.contains("ad_source=" + AdmobManager.ADMOB_ADAPTER_NAME));
            assertTrue(revenue, revenue.contains("precision_type=1"));
        } finally {
            reports.stop();
        }
    }

    @Test
    public void revenueTiersReachAppsFlyerAndFirebaseOnceEach() throws Exception {
        // The config names two tier thresholds, top10 and top50; top50 is expected to fire first.
        onlineConfig(Collections.singletonMap("ad_top_revenue", "7,top10_0.05,top50_0.01"));
        // The report server is needed only to sync the zone config, so it is stopped at once.
        syncConfig(zone(0, "BANNER", "301", 108, "banner-unit", "")).stop();
        // AppsFlyer is initialized so that tier events go to it as well as to Firebase.
        AppsflyerHelper.initSDK(RuntimeEnvironment.getApplication(), false);
        AdsRevenueReport report = new AdsRevenueReport();
        report.init();
        // Three equal reports are fed straight into AdsRevenueReport, without loading any ad.
        report.reportAdsReveue(20000, 108, "BANNER", AdmobManager.ADMOB_ADAPTER_NAME, 1);
        report.reportAdsReveue(20000, 108, "BANNER", AdmobManager.ADMOB_ADAPTER_NAME, 1);
        report.reportAdsReveue(20000, 108, "BANNER", AdmobManager.ADMOB_ADAPTER_NAME, 1);
        List<String> tiers = new ArrayList<>();
        for (String event : analytics) {
            if (event.contains("ads_revenue_7days_")) {
                tiers.add(event);
            }
        }
        // Exactly four events: each tier fires once, AppsFlyer before Firebase and top50 before
        // top10, and no tier fires again on a later report.
        assertEquals(tiers.toString(), 4, tiers.size());
        assertTrue(tiers.get(0).startsWith("appsflyer ads_revenue_7days_top50"));
        assertTrue(tiers.get(1).startsWith("firebase ads_revenue_7days_top50"));
        assertTrue(tiers.get(2).startsWith("appsflyer ads_revenue_7days_top10"));
        assertTrue(tiers.get(3).startsWith("firebase ads_revenue_7days_top10"));
    }

    @Test
    public void feedbackReasonChosenOverARewardedVideoIsReported() throws Exception {
        showFloatingFeedback();
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ReportServer reports = syncConfig(zone(4, "VIDEO", "304", 108, "video-unit", ""));
        try {
            Activity act = startGame();
            assertTrue(advanceUntil(() -> new DbtVideoAd().isVideoReady()));
            new DbtVideoAd().showVideo(act);
            // The rewarded video runs in GMA's AdActivity, which is opened here so the floating
            // feedback button can be looked up on it.
            ActivityController<AdActivity> ad = openAdActivity(act);
            View button = feedbackButton(ad.get());
            assertNotNull(button);
            button.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CustomFeedbackDialog && dialog.isShowing());
            // Taps the second first-level option, then the first reason; choosing a reason must
            // dismiss the dialog.
            dialog.findViewById(CtUrlHelper.getIdByName("id", "rl_feedback_first_level2")).performClick();
            dialog.findViewById(CtUrlHelper.getIdByName("id", "rl_feedback_reason1")).performClick();
            assertFalse(dialog.isShowing());
            String reported = null;
            // Keeps the last AdsFeedback line logged under the statistic tag; it must carry the
            // reason code, the platform and the zone id.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-StatisticHelper")) {
                if (item.msg.contains("AdsFeedback")) {
                    reported = item.msg;
                }
            }
            assertNotNull(reported);
            assertTrue(reported, reported.contains("msg_type=1_0") && reported.contains("ads_platform=admob")
                    && reported.contains("adzId=304"));
            // Finishes and destroys the AdActivity, then idles the main looper for 2 s so that
            // tasks posted during teardown run inside this test.
            ad.get().finish();
            ad.pause().stop().destroy();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            reports.stop();
        }
    }

    @Test
    public void videoReasonsCloseALongShownAdOnlyWithinTheDailyLimit() throws Exception {
        // Allows one forced close per day.
        onlineConfig(Collections.singletonMap("AdsForceCloseLimit", "1"));
        List<Long> playTimes = new ArrayList<>();
        Activity[] ads = new Activity[3];
        // The three dialogs count their ads as shown 10 s, 40 s and 40 s before now.
        long[] shownSince = {System.currentTimeMillis() - 10_000, System.currentTimeMillis() - 40_000,
                System.currentTimeMillis() - 40_000};
        for (int i = 0; i < ads.length; i++) {
            ads[i] = Robolectric.buildActivity(Activity.class).setup().get();
            CustomFeedbackDialog dialog = new CustomFeedbackDialog(ads[i], shownSince[i], "admob");
            // Records the play time each dialog reports back; it is 0 for the two dialogs that
            // leave their ad open.
            dialog.setFeedbackCallback((result, reasonCode, playTime) -> playTimes.add(playTime));
            dialog.show();
            // First-level option 1 followed by reason 1 is the video path whose reasons may close
            // the ad.
            dialog.findViewById(CtUrlHelper.getIdByName("id", "rl_feedback_first_level1")).performClick();
            dialog.findViewById(CtUrlHelper.getIdByName("id", "rl_feedback_reason1")).performClick();
        }
        // shown 10 s: not closed; shown 40 s: closed; the next one is over today's limit of one
        assertFalse(ads[0].isFinishing());
        assertTrue(ads[1].isFinishing());
        assertFalse(ads[2].isFinishing());
        assertEquals(0L, (long) playTimes.get(0));
        assertTrue(playTimes.get(1) >= 40);
        assertEquals(0L, (long) playTimes.get(2));
    }

    @Test
    public void onlineFeedbackSwitchZeroLeavesAdmobsOwnAdsWithoutTheButton() throws Exception {
        showFloatingFeedback();
        // The online switch is 0 here, although floating feedback is enabled locally.
        onlineConfig(Collections.singletonMap("AdsFeedback", "0"));
        ReportServer reports = syncConfig(zone(1, "INTERSTITAL", "302", 108, "inter-unit", ""));
        try {
            Activity act = startGame();
            assertTrue(advanceUntil(() -> new DbtInterstitialAd().isInterstitialReady()));
            new DbtInterstitialAd().showInterstitalView(act, "level_end");
            ActivityController<AdActivity> ad = openAdActivity(act);
            // Waiting for the zone's report confirms the ad really showed before the missing
            // button is checked.
            assertTrue(advanceUntil(() -> hasReport(reports, "3", "adzId", "302")));
            assertEquals(null, feedbackButton(ad.get()));
            ad.get().finish();
            ad.pause().stop().destroy();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            reports.stop();
        }
    }
}
