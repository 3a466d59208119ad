package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jh.view.BannerCantiner;
import com.valdarix.ad.DbtBannerAd;
import com.valdarix.api.view.BannerView;
import com.valdarix.api.view.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3 (banner) as the game template starts it, after the cold splash.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdJobTestBase {

    @Test
    public void coldSplashThenBannerShowsRefreshesAndHides() throws Exception {
        Activity act = startGame(host).get();
        // the start template's cold splash was shown and reported before the game came
        assertTrue(run(5_000, () -> reported(COLD_SPLASH, 3)));
        // The cold splash view must be gone from the content before the banner is looked for.
        assertNull(find(act.findViewById(android.R.id.content), SplashView.class));

        View content = act.findViewById(android.R.id.content);
        // Both the view being attached and banner report type 3 are needed; either alone keeps
        // waiting.
        assertTrue(run(5_000, () -> find(content, BannerView.class) != null && reported(BANNER, 3)));
        BannerCantiner cantiner = find(content, BannerCantiner.class);
        // A zero height would mean the banner is attached but not laid out.
        assertTrue(cantiner.getHeight() > 0);

        // banRefreshTime 10 s (real time: the waterfall's timer thread): the next banner is shown
        assertTrue(AdTestSupport.waitFor(() -> reports(BANNER, 3) >= 2));

        // A new DbtBannerAd instance hides the banner shown for the game, not just its own.
        new DbtBannerAd().hideBanner(act);
        assertTrue(run(2_000, () -> find(content, BannerView.class) == null));
        // No report during the whole run came with a bad signature.
        assertEquals(0, host.reports.badSign.get());
    }
}
