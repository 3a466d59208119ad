package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.stubs.server.StatisticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Job 4 (timed interstitial), in a JVM of its own: the ad core is new, so the timer that
 * initInterstital starts fires before the game template's startRquestAds, as in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedInterstitialAdTest extends AdJobTestBase {
    /**
     * Report key of the timed interstitial zone.
     */
    private static final String TIMED_INTERSTITIAL = "104";

    /** The timed interstitial zone every 15 s (the shortest period). */
    public static class TimedEvery15s extends InterstitialAdTest.EditedConfigApp {
        @Override
        String edit(String packaged) {
            // Matches the packaged text exactly, spacing included; if it differs nothing is
            // replaced and the period stays 45 s.
            return packaged.replace("\"spaceTime\": 45", "\"spaceTime\": 15");
        }
    }

    @Test
    @Config(application = TimedEvery15s.class)
    public void timedInterstitialShowsAgainOnEachPeriodWhenOnlineConfigTurnsItOn() throws Exception {
        Map<String, String> online = new HashMap<>();
        // Online config switches the timed interstitial on.
        online.put("fix_show_inters", "1");
        online.put("fix_show_inters_random_num", "0");
        StatisticsServer statistics = new StatisticsServer(online);
        host.setStatistics(statistics);
        try {
            // Points the online config at the host before restarting it, so its requests reach the
            // statistics server.
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), host.getUrl());
            // Retried until the restart is accepted.
            assertTrue(run(10_000, () -> DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately()));
            assertTrue(run(10_000, () -> "1".equals(DBTOnlineConfigAgent.getConfigParams("fix_show_inters"))));
            Activity act = startGame(host).get();
            // the first tick comes before the ad has loaded; the next ones, 15 s apart, show it
            assertTrue(run(120_000, () -> reports(TIMED_INTERSTITIAL, 3) == 1));
            // the house server hands out each ad once: one more for the reload after the close
            host.addImageAd("itst", 300, 400, 0x22aa44);
            // 103 is the interstitial's close button.
            View close = act.findViewById(android.R.id.content).findViewById(103);
            assertTrue(close.performClick());
            // A second show report shows the timer keeps firing after the close.
            assertTrue(run(120_000, () -> reports(TIMED_INTERSTITIAL, 3) == 2));
        } finally {
            // host.stop does not stop the statistics server, so it is stopped here, even when an
            // assertion fails.
            statistics.stop();
        }
    }
}
