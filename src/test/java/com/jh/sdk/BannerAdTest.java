package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.backgroundAndReturn;
import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.view.BannerCantiner;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.view.InsertView;
import com.valdarix.api.view.BannerView;
import com.valdarix.api.view.SplashView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 3 (banner) as the game template starts it, after the cold splash.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdJobTestBase {

    @Test
    public void coldSplashThenBannerShowsRefreshesAndHides() throws Exception {
        Activity act = startGame(host).get();
        // the start template's cold splash was shown and reported before the game came
        assertTrue(reported(COLD_SPLASH, 3));
        assertNull(find(act.findViewById(android.R.id.content), SplashView.class));

        View content = act.findViewById(android.R.id.content);
        assertTrue(run(5_000, () -> find(content, BannerView.class) != null && reported(BANNER, 3)));
        BannerCantiner cantiner = find(content, BannerCantiner.class);
        assertTrue(cantiner.getHeight() > 0);
        assertEquals(1, requests("ban"));

        // banRefreshTime 10 s (real time: the waterfall's timer thread): the next banner is shown
        assertTrue(AdTestSupport.waitFor(() -> reports(BANNER, 3) >= 2));

        new DbtBannerAd().hideBanner(act);
        assertTrue(run(2_000, () -> find(content, BannerView.class) == null));
        assertEquals(0, host.reports.badSign.get());
    }
}
