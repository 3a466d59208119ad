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
 * Shared steps of the ad job tests (one class per job: the ad core keeps its singletons for the
 * whole run of a test class): the stand-ins behind DBT_SERVER_HOST with a house ad of each kind,
 * and the reports the report stand-in got.
 */
public abstract class AdJobTestBase {
    // adzIds of the packaged config's zones
    protected static final String BANNER = "101";
    protected static final String INTERSTITIAL = "102";
    protected static final String HOME_INTERSTITIAL = "103";
    protected static final String COLD_SPLASH = "105";
    protected static final String HOT_SPLASH = "106";
    protected static final String VIDEO = "108";
    protected StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
        host.addImageAd("splash", 320, 480, 0x3366cc);
        host.addImageAd("ban", 320, 50, 0xff8800);
        host.addImageAd("ban", 320, 50, 0xcc2222);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addVideoAd("video");
        host.addVideoAd("video");
        host.addVideoAd("feeds");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Reports of the zone (adzId of the packaged config) with the upType. */
    protected int reports(String adzId, int upType) {
        int n = 0;
        synchronized (host.reports.reports) {
            for (Map<String, String> r : host.reports.reports) {
                if (adzId.equals(r.get("adzId")) && String.valueOf(upType).equals(r.get("upType"))) {
                    n++;
                }
            }
        }
        return n;
    }

    protected boolean reported(String adzId, int upType) {
        return reports(adzId, upType) > 0;
    }

    protected long requests(String positionType) {
        return host.houseAds.requests.stream().filter(q -> q.contains("rqtype=" + positionType + "&") || q.endsWith("rqtype=" + positionType)).count();
    }
}
