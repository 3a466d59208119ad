package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.findText;
import static com.jh.sdk.AdTestSupport.hasReport;
import static com.jh.sdk.AdTestSupport.intersListener;
import static com.jh.sdk.AdTestSupport.requestFeedAds;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.showAfterGap;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static com.jh.sdk.AdTestSupport.waitFor;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.sample.customevent.adapter.AdmobFeedInterstitial4Adapter;
import com.google.ads.mediation.sample.customevent.adapter.AdmobFeedInterstitial5Adapter;
import com.google.ads.mediation.sample.customevent.adapter.AdmobFeedInterstitial6Adapter;
import com.google.ads.mediation.sample.customevent.adapter.AdmobFeedInterstitialAdapter;
import com.google.android.gms.ads.StandInServer;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Pangle (native 635, native interstitials 768, 808, 809, 810, and the AdMob custom events over it)
 * from the public ad calls, with a config naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class PangleAdsTest extends StandInHostTestBase {

    /**
     * Runs one config per platform in turn (Pangle feed ads, each native interstitial platform,
     * then the AdMob custom events) and checks that the game heard show, click and close for every
     * interstitial.
     */
    @Test
    public void pangleFeedAdsNativeInterstitialsAndAdmobCustomEvents() throws Exception {
        Activity act = startGame(host).get();
        // The ids are "appId,placementId"; the placement name reappears in the ad titles, image
        // urls and texts checked below.
        syncConfig(host, zone(3, "NATIVE_BIG", 635, "ttApp,ttFeed"));
        List<FeedAdsInfo> feeds = requestFeedAds(act, "NATIVE_BIG", 2);
        // Feed ads arrive asynchronously, so the list is polled until both are in.
        assertTrue(run(10_000, () -> feeds.size() == 2));
        assertEquals("Pangle ttFeed #1", feeds.get(0).getContent().get("title"));
        assertEquals("ttFeed/1/image", feeds.get(0).getContent().get("img_url"));

        // the game shows the first one in its own view and the user taps it
        FrameLayout adView = new FrameLayout(act);
        TextView title = new TextView(act);
        adView.addView(title);
        act.addContentView(adView, new FrameLayout.LayoutParams(300, 200));
        // Tracked by the feed's own index, not its list position; the tap below lands on a child
        // of this tracked view.
        DbtAdSdkManager.getInstance().trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, feeds.get(0).index, adView);
        // Runs what the show tracking left on the main looper before the tap.
        ShadowLooper.idleMainLooper();
        title.performClick();
        // Report type 3 is the show and 4 the click, both for platform 635.
        assertTrue(waitFor(() -> hasReport(host.reports, "3", "platformId", "635") && hasReport(host.reports, "4", "platformId", "635")));

        // the four native interstitials
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        // Each pass replaces the interstitial zone with a config naming only this platform, so the
        // next ready ad comes from it.
        for (int platId : new int[]{768, 808, 809, 810}) {
            // The ad text carries the placement name, "tt" plus the platform id, e.g. "Pangle
            // tt808 #1".
            String desc = "Stand-in feed ad Pangle tt" + platId + " #1";
            syncConfig(host, zone(1, "INTERSTITAL", platId, "ttApp,tt" + platId));
            assertTrue(run(30_000, inters::isInterstitialReady));
            showAfterGap(act, inters);
            // a tap on the ad is its click, and the interstitial closes 2 s later (then 1 s more for the ad core)
            ((View) findText(act, desc).getParent()).performClick();
            // 4 s covers the 2 s close plus 1 s for the ad core, with 1 s to spare.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertNull(findText(act, desc));
        }
        // the AdMob custom events that show Pangle feed ads as interstitials, as GMA runs them
        String[] customEvents = {AdmobFeedInterstitialAdapter.class.getName(), AdmobFeedInterstitial4Adapter.class.getName(),
                AdmobFeedInterstitial5Adapter.class.getName(), AdmobFeedInterstitial6Adapter.class.getName()};
        // GMA's mediation settings: the AdMob unit is served by a custom event, given "appId,placementId";
        // each is mapped before the ad before it shows, so the reload after that show brings it
        StandInServer.mapCustomEvent("ce", customEvents[0], "ttApp,ttCe0");
        // Platform 108 with the single id "ce", the AdMob unit mapped just above.
        syncConfig(host, zone(1, "INTERSTITAL", 108, "ce"));
        for (int i = 0; i < customEvents.length; i++) {
            assertTrue(run(30_000, inters::isInterstitialReady));
            // The last custom event has none after it to map.
            if (i + 1 < customEvents.length) {
                StandInServer.mapCustomEvent("ce", customEvents[i + 1], "ttApp,ttCe" + (i + 1));
            }
            showAfterGap(act, inters);
            String desc = "Stand-in feed ad Pangle ttCe" + i + " #1";
            // The custom event's ad view can appear after the show call returns, so it is polled.
            assertTrue(run(5_000, () -> findText(act, desc) != null));
            ((View) findText(act, desc).getParent()).performClick();
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertNull(findText(act, desc));
        }
        // Four native interstitials plus four custom events give eight show, click, close triples,
        // in that order.
        List<String> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            eight.addAll(List.of("show", "click", "close"));
        }
        assertEquals(eight, events);
    }

    /**
     * Checks that a second show of the same native interstitial runs its own 15 s auto close, not
     * one left over from the first show.
     */
    @Test
    public void aNativeInterstitialShownAgainKeepsItsOwnAutoClose() throws Exception {
        Activity act = startGame(host).get();
        syncConfig(host, zone(1, "INTERSTITAL", 768, "ttApp,tt768"));
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        String desc = "Stand-in feed ad Pangle tt768 #1";
        assertTrue(run(30_000, inters::isInterstitialReady));
        showAfterGap(act, inters);
        // Start of the first show; the check and the idle below are timed from it.
        long firstShown = SystemClock.uptimeMillis();
        // tapped at once, it closes 2 s later, long before its 15 s auto close
        ((View) findText(act, desc).getParent()).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(findText(act, desc));
        assertTrue(run(30_000, inters::isInterstitialReady));
        showAfterGap(act, inters);
        // Shown again before 14 s, the second show is up when a timer left from the first (due at
        // 15 s) would fire. E.g. shown again at 6 s: idling to 16 s passes 15 s, while the
        // second's own close is due at 21 s.
        assertTrue(SystemClock.uptimeMillis() - firstShown < 14_000);
        // past 15 s after the first show, the second one, shown for less than 15 s, is still up
        ShadowLooper.idleMainLooper(firstShown + 16_000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNotNull(findText(act, desc));
        ((View) findText(act, desc).getParent()).performClick();
        // Tapped, it closes 2 s later as the first did.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }
}
