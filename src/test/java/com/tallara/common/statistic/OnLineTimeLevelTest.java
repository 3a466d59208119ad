package com.tallara.common.statistic;

import static com.tallara.common.statistic.StatisticTestSupport.idleUntil;
import static com.tallara.common.statistic.StatisticTestSupport.logs;
import static com.tallara.common.statistic.StatisticTestSupport.named;
import static com.tallara.common.statistic.StatisticTestSupport.serve;
import static com.tallara.common.statistic.StatisticTestSupport.start;
import static org.junit.Assert.assertEquals;

import com.weltaria.common.act.v2.MainAct;
import com.weltaria.stubs.server.StatisticsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OnLineTimeLevelTest {

    @Test
    public void onlineTimeLevelAndNextDayStartArePostedOnceEach() throws Exception {
        StatisticsServer server = serve(new HashMap<>());
        try {
            ActivityController<MainAct> app = start();
            // assets/AppUserTimeConfig.json: level 1 after 5 minutes on a phone, level 2 after 15
            ShadowLooper.idleMainLooper(7, TimeUnit.MINUTES);
            StatisticHelper.onEventNextDayStart(app.get());
            // Called twice to check that the next-day start is posted only once.
            StatisticHelper.onEventNextDayStart(app.get());
            // The server is checked only after pause and stop. idleUntil waits until both the
            // EVENTS and ND_EVENTS paths have bodies.
            app.pause().stop();

            idleUntil(() -> !server.bodies(StatisticsServer.EVENTS).isEmpty() && !server.bodies(StatisticsServer.ND_EVENTS).isEmpty());
            List<JSONObject> levels = named(server, StatisticsServer.EVENTS, "af_level_achieved");
            assertEquals(1, levels.size());
            assertEquals("time_level_1", levels.get(0).getString("label"));
            List<JSONObject> runLevels = named(server, StatisticsServer.ND_EVENTS, "app_run_level");
            assertEquals(1, runLevels.size());
            assertEquals(1, runLevels.get(0).getJSONObject("properties").getInt("level"));
            assertEquals(1, Collections.frequency(logs("DBT-FirebaseStub"), "onEventMap: app_run_level {level=1}"));
            List<JSONObject> days = named(server, StatisticsServer.EVENTS, "user_days");
            assertEquals(1, days.size());
            assertEquals("day_1_start", days.get(0).getString("label"));
            List<String> appsFlyer = logs("AppsFlyerStub");
            for (String event : new String[]{"af_level_achieved {af_level=1}", "time_level_1 {up=1}", "day_1_start {up=1}"}) {
                // The message argument names the event whose count was wrong.
                assertEquals(event, 1, Collections.frequency(appsFlyer, "trackEvent " + event));
            }
        } finally {
            server.stop();
        }
    }
}
