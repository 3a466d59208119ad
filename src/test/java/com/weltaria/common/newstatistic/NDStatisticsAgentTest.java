package com.weltaria.common.newstatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.newstatistic.utils.RemoteService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NDStatisticsAgentTest {

    @Test
    public void eventsAreStoredUntilInitThenSentWithGlobalValuesAndOnlyCurrentVersion() throws Exception {
        final List<String> posts = new CopyOnWriteArrayList<>();
        // Records each payload and reports success, so nothing leaves the process.
        RemoteService service = (url, postData, ssl, f) -> {
            posts.add(postData);
            return "{code:0}";
        };
        Context ctx = UserAppHelper.curApp();
        NDStatisticsAgent agent = NDStatisticsAgent.getInstance();
        // Calibration offset 0 keeps event times on the local clock.
        agent.setCalibrationTimeListener(() -> 0L);
        agent.preInitContext(ctx, () -> {
            try {
                return new JSONObject().put("_dbt_id", "k1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, service);

        // an event stored by an older app version
        NDDatabaseAdapter.getInstance(ctx).addEvent(new JSONObject().put("_event", "old").toString(), "0.0.1-old");
        agent.track("level_start", new JSONObject().put("lv", 1));
        // Gives background sending time to run; nothing may go out before initContextAfterPreInit.
        Thread.sleep(300);
        assertTrue("sent before initContextAfterPreInit", posts.isEmpty());

        agent.initContextAfterPreInit(ctx);
        // Polls for up to about 2 s.
        for (int i = 0; i < 100 && posts.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, posts.size());
        JSONArray batch = new JSONArray(posts.get(0));
        // One event only, so the older-version row was dropped, not batched.
        assertEquals(1, batch.length());
        JSONObject event = batch.getJSONObject(0);
        assertEquals("level_start", event.getString("_event"));
        assertEquals("k1", event.getString("_dbt_id"));
        assertEquals(1, event.getJSONObject("properties").getInt("lv"));
        assertEquals(0, NDDatabaseAdapter.getInstance(ctx).countEvents());
    }
}
