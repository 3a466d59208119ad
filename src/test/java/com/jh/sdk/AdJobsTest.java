package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jh.view.BannerCantiner;
import com.valdarix.ad.DbtBannerAd;
import com.valdarix.api.view.BannerView;
import com.valdarix.api.view.SplashView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The ad jobs as the program runs them from its start, against the house-ad, report and
 * ad-config stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
        host.addImageAd("splash", 320, 480, 0x3366cc);
        host.addImageAd("ban", 320, 50, 0xff8800);
        host.addImageAd("ban", 320, 50, 0xcc2222);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addVideoAd("video");
        host.addVideoAd("feeds");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private int reports(int adzType, int upType) {
        int n = 0;
        synchronized (host.reports.reports) {
            for (Map<String, String> r : host.reports.reports) {
                if (String.valueOf(adzType).equals(r.get("adzType")) && String.valueOf(upType).equals(r.get("upType"))) {
                    n++;
                }
            }
        }
        return n;
    }

    private boolean reported(int adzType, int upType) {
        return reports(adzType, upType) > 0;
    }

    private long requests(String positionType) {
        return host.houseAds.requests.stream().filter(q -> q.contains("rqtype=" + positionType + "&") || q.endsWith("rqtype=" + positionType)).count();
    }

    @Test
    public void coldSplashThenBannerShowsRefreshesAndHides() throws Exception {
        Activity act = startGame(host);
        // the start template's cold splash was shown and reported before the game came
        assertTrue(reported(2, 3));
        assertNull(find(act.findViewById(android.R.id.content), SplashView.class));

        View content = act.findViewById(android.R.id.content);
        assertTrue(run(5_000, () -> find(content, BannerView.class) != null && reported(0, 3)));
        BannerCantiner cantiner = find(content, BannerCantiner.class);
        assertTrue(cantiner.getHeight() > 0);
        assertEquals(1, requests("ban"));

        // banRefreshTime 10 s (real time: the waterfall's timer thread): the next banner is shown
        assertTrue(AdTestSupport.waitFor(() -> reports(0, 3) >= 2));

        new DbtBannerAd().hideBanner(act);
        assertTrue(run(2_000, () -> find(content, BannerView.class) == null));
        assertEquals(0, host.reports.badSign.get());
    }
}
