package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.closeAd;
import static com.jh.sdk.AdTestSupport.findText;
import static com.jh.sdk.AdTestSupport.intersListener;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.showAfterGap;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.adapters.TapjoyManager;
import com.valdarix.ad.DbtInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tapjoy (platform 698) from the public ad calls, with a config naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyAdsTest extends StandInHostTestBase {

    @Test
    public void tapjoyVideoInterstitialOnceConnected() throws Exception {
        Activity act = startGame(host).get();
        // The second id is the placement whose name appears in the ad text below.
        syncConfig(host, zone(1, "INTERSTITAL", 698, "tjKey,tjPlace"));
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        assertTrue(run(30_000, inters::isInterstitialReady));
        // The ad is ready only once Tapjoy has connected, so by now the manager reports itself
        // initialized.
        assertTrue(TapjoyManager.getInstance().isInit());
        showAfterGap(act, inters);
        findText(act, "Tapjoy tjPlace").performClick();
        closeAd(act);
        assertNull(findText(act, "Tapjoy tjPlace"));
        // Exactly one show, click and close, in that order, with no repeat.
        assertEquals(List.of("show", "click", "close"), events);
    }
}
