package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.jh.view.BannerCantiner;
import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.listener.DbtBannerListener;
import com.valdarix.api.view.InsertView;
import com.valdarix.api.view.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 8 (reports): request, fill, show, click and close of house ads reach the report stand-in,
 * each with the sign of its line.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAdTest extends AdJobTestBase {

    @Test
    public void requestFillShowClickAndCloseReachTheReportServerSigned() throws Exception {
        Activity act = startGame(host).get();
        AtomicInteger gameClicks = new AtomicInteger();
        // The banner is not kept; creating it starts the load and show, and its listener counts
        // the clicks the game hears.
        new DbtBannerAd(new DbtBannerListener() {
            @Override
            public void onClickAd() {
                gameClicks.incrementAndGet();
            }
        });
        View content = act.findViewById(android.R.id.content);
        // 3 is the banner's show report.
        assertTrue(run(5_000, () -> find(content, BannerView.class) != null && reported(BANNER, 3)));
        BannerCantiner cantiner = find(content, BannerCantiner.class);
        // A tap at a quarter of the width and half the height is reported as pos "0.250,0.500".
        float x = cantiner.getWidth() / 4f;
        float y = cantiner.getHeight() / 2f;
        // Down at 0 ms and up at 10 ms at the same point make one tap.
        cantiner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cantiner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // the banner's deep link opens: one click to the game and to the report server
        assertTrue(AdTestSupport.waitFor(() -> reported(BANNER, 4)));
        assertEquals("towerquest://open", shadowOf(act).getNextStartedActivity().getDataString());
        assertEquals(1, gameClicks.get());
        // One tap gives exactly one click report, not one per touch event.
        assertEquals(1, reports(BANNER, 4));

        DbtInterstitialAd inters = new DbtInterstitialAd();
        assertTrue(run(10_000, () -> inters.isInterstitialReady("game")));
        inters.showInterstitalView(act, "game");
        assertTrue(run(3_000, () -> reported(INTERSTITIAL, 3)));
        // 103 is the interstitial's close button; its close is reported as 13.
        assertTrue(find(content, InsertView.class).findViewById(103).performClick());
        assertTrue(AdTestSupport.waitFor(() -> reported(INTERSTITIAL, 13)));

        // The banner went through request, fill, show and click, types 1 to 4.
        for (int upType : new int[]{1, 2, 3, 4}) {
            assertTrue("upType " + upType, reported(BANNER, upType));
        }
        Map<String, String> click = report(BANNER, 4);
        assertEquals("0.250,0.500", click.get("pos"));
        assertEquals("1", click.get("appId"));
        // Every report carried a sign that matched its line.
        assertEquals(0, host.reports.badSign.get());
    }
}
