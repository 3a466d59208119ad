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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.adapters.DAUAdsApp;
import com.jh.adapters.MintegralManager;
import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Mintegral (platforms 661 and 804) from the public ad calls, with a config naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdsTest extends StandInHostTestBase {

    @Test
    public void mintegralBannerInterstitialsAndRewardedVideo() throws Exception {
        Activity act = startGame(host).get();
        // the app start's network step initialises the SDK from a config naming Mintegral
        syncConfig(host, zone(0, "BANNER", 661, "mbApp,mbKey,mbBanner"));
        // A config sync alone does not initialise the SDK; initApplication below does.
        assertFalse(MintegralManager.getInstance().isInit());
        DAUAdsApp.getInstance().initApplication(act.getApplication());
        assertTrue(run(30_000, MintegralManager.getInstance()::isInit));

        // The banner zone is listed again so it stays while the interstitial (804) and video (661)
        // zones are added.
        syncConfig(host, zone(0, "BANNER", 661, "mbApp,mbKey,mbBanner"), zone(1, "INTERSTITAL", 804, "mbApp,mbKey,mbInters"),
                zone(4, "VIDEO", 661, "mbApp,mbKey,mbVideo"));
        // Only the click is recorded, as "banner click", the first expected event.
        new DbtBannerAd(new DbtBannerListener() {
            @Override
            public void onClickAd() {
                events.add("banner click");
            }
        }).showBanner(act, 1);
        assertTrue(run(30_000, () -> findText(act, "Mintegral banner mbBanner") != null));
        findText(act, "Mintegral banner mbBanner").performClick();

        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        assertTrue(run(30_000, inters::isInterstitialReady));
        showAfterGap(act, inters);
        findText(act, "Mintegral interstitial mbInters").performClick();
        closeAd(act);
        assertNull(findText(act, "Mintegral interstitial mbInters"));

        DbtVideoAd video = new DbtVideoAd(videoListener(events, false));
        assertTrue(run(30_000, video::isVideoReady));
        video.showVideo(act);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        closeAd(act);

        // the video interstitial shares the platform id 661 with the banner and the rewarded video
        syncConfig(host, zone(1, "INTERSTITAL", 661, "mbApp,mbKey,mbVideoInters"));
        // The same DbtInterstitialAd instance picks up the new zone after the sync.
        assertTrue(run(30_000, inters::isInterstitialReady));
        showAfterGap(act, inters);
        // The word "video" in the text tells this 661 interstitial from the 804 one shown earlier.
        assertNotNull(findText(act, "Mintegral interstitial video mbVideoInters"));
        closeAd(act);
        // The last interstitial is closed without a click, so its show is followed directly by
        // close.
        assertEquals(List.of("banner click", "show", "click", "close", "start", "complete", "reward", "close",
                "show", "close"), events);
    }
}
