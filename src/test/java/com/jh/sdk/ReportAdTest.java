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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.view.BannerCantiner;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtNativeAd;
import com.valdarix.ad.listener.DbtNativeListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.jh.adapters.DAUFeedNativeAdapter;
import com.jh.feednative.FeedNativeAdsView;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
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
 * Job 8 (reports): request, fill, show, click and close of house ads reach the report stand-in,
 * each with the sign of its line.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAdTest extends AdJobTestBase {

    @Test
    public void requestFillShowClickAndCloseReachTheReportServerSigned() throws Exception {
        Activity act = startGame(host).get();
        View content = act.findViewById(android.R.id.content);
        assertTrue(run(5_000, () -> find(content, BannerView.class) != null && reported(BANNER, 3)));
        BannerCantiner cantiner = find(content, BannerCantiner.class);
        float x = cantiner.getWidth() / 4f;
        float y = cantiner.getHeight() / 2f;
        cantiner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cantiner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(AdTestSupport.waitFor(() -> reported(BANNER, 4)));

        DbtInterstitialAd inters = new DbtInterstitialAd();
        assertTrue(run(10_000, () -> inters.isInterstitialReady("game")));
        inters.showInterstitalView(act, "game");
        assertTrue(run(3_000, () -> reported(INTERSTITIAL, 3)));
        assertTrue(find(content, InsertView.class).findViewById(103).performClick());
        assertTrue(AdTestSupport.waitFor(() -> reported(INTERSTITIAL, 13)));

        for (int upType : new int[]{1, 2, 3, 4}) {
            assertTrue("upType " + upType, reported(BANNER, upType));
        }
        Map<String, String> click = report(BANNER, 4);
        assertEquals("0.250,0.500", click.get("pos"));
        assertEquals("1", click.get("appId"));
        assertEquals(0, host.reports.badSign.get());
    }
}
