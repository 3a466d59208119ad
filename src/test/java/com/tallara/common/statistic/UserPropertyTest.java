package com.tallara.common.statistic;

import static com.tallara.common.statistic.StatisticTestSupport.events;
import static com.tallara.common.statistic.StatisticTestSupport.idleUntil;
import static com.tallara.common.statistic.StatisticTestSupport.serve;
import static com.tallara.common.statistic.StatisticTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.weltaria.common.UserAppHelper;
import com.weltaria.stubs.server.StatisticsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserPropertyTest {

    @Test
    public void userPropertiesUploadOnVersionChangeAndWhenSetOrFlushed() throws Exception {
        // The stored version "0.9-old" differs from the app's "1.0", so the upload made by start()
        // is a version-change upload. It is written before start() so that start() reads it.
        Context app = UserAppHelper.curApp();
        // an earlier version of the app uploaded its user properties
        app.getSharedPreferences("NSStatistics_StatisticHelper", Context.MODE_PRIVATE).edit()
                .putString("Request_Version_Key", "0.9-old").commit();
        StatisticsServer server = serve(new HashMap<>());
        try {
            start();
            // Each wait is for the next count, so the records arrive in this order: start, set,
            // then unset plus flush.
            idleUntil(() -> server.bodies(StatisticsServer.USER_INFO).size() >= 1);
            NDStatisticHelper.setUserProperty("vip", "gold");
            idleUntil(() -> server.bodies(StatisticsServer.USER_INFO).size() >= 2);
            NDStatisticHelper.unsetUserProperty("vip");
            // The test expects exactly three records, so unset followed by flush adds one upload,
            // not two.
            NDStatisticHelper.flushCurrentUserInfo();
            idleUntil(() -> server.bodies(StatisticsServer.USER_INFO).size() >= 3);

            List<JSONObject> records = events(server, StatisticsServer.USER_INFO);
            assertEquals(3, records.size());
            // the start's upload tells the server the version changed, and the new version is kept
            assertEquals(5, records.get(0).getInt("_trigger_type"));
            assertEquals("1.0", app.getSharedPreferences("NSStatistics_StatisticHelper", Context.MODE_PRIVATE)
                    .getString("Request_Version_Key", null));
            assertEquals("gold", records.get(1).getJSONObject("properties").getString("vip"));
            assertEquals(0, records.get(1).getInt("_trigger_type"));
            assertFalse(records.get(2).getJSONObject("properties").has("vip"));
        } finally {
            // In finally, so a failed assertion does not leave the server running into later
            // tests.
            server.stop();
        }
    }
}
