package com.weltaria.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.google.gson.JsonObject;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.stubs.server.StatisticsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DBTStatisticsAgentTest {
    /**
     * One single-thread executor serves both queues. tearDown shuts it down so no work carries
     * over.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private StatisticsServer server;

    @After
    public void tearDown() {
        executor.shutdownNow();
        if (server != null) {
            server.stop();
        }
    }

    /** Idles the main looper (Volley delivers there) until done, or about 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static JSONArray events(String body) throws Exception {
        return new JSONObject(body).getJSONArray("events");
    }

    private static JsonObject event(String name) {
        JsonObject event = new JsonObject();
        event.addProperty("event", name);
        return event;
    }

    @Test
    public void storedEventOutlivesAFailedUploadAndARestartAndIsDeletedOnceAccepted() throws Exception {
        // A failed upload is only visible in the log, so logging must be on before the first queue
        // runs.
        DBTLogger.setShowLog(true);
        Context ctx = UserAppHelper.curApp();
        RequestQueue queue = VolleySingleton.getInstance(ctx).getRequestQueue();
        // Both queues use this one database file, which is what lets the stored event outlive the
        // first queue.
        String db = "dbt_statistics_restart.db";
        // DBT_SERVER_HOST is still this JVM's, where nothing answers
        DBTStatisticsQueue before = new DBTStatisticsQueue("T1", db, "https://statistics.example:8446", StatisticsServer.EVENTS, "T1");
        before.start(ctx, queue, executor);
        before.add(event("kept"));
        before.exeTaskNow();
        // The failure is recognised by its log text under the first queue's tag, T1.
        BooleanSupplier failed = () -> ShadowLog.getLogsForTag("T1").stream().anyMatch(log -> log.msg.startsWith("上传失败"));
        idleUntil(failed);
        assertTrue("the upload did not fail", failed.getAsBoolean());

        server = new StatisticsServer(new HashMap<>());
        NetUtil.setServerHost(ctx, server.getUrl());
        // A new queue on the same file plays the restart. It is never handed the "kept" event
        // itself.
        DBTStatisticsQueue after = new DBTStatisticsQueue("T2", db, "https://statistics.example:8446", StatisticsServer.EVENTS, "T2");
        after.start(ctx, queue, executor);
        // The stored event goes out on the first upload after start.
        after.exeTaskNow();
        idleUntil(() -> !server.bodies(StatisticsServer.EVENTS).isEmpty());
        assertEquals("kept", events(server.bodies(StatisticsServer.EVENTS).get(0)).getJSONObject(0).getString("event"));

        // the accepted event is deleted: the next upload (asked until the first one is done) carries only the new one
        after.add(event("next"));
        idleUntil(() -> {
            after.exeTaskNow();
            return server.bodies(StatisticsServer.EVENTS).size() > 1;
        });
        JSONArray next = events(server.bodies(StatisticsServer.EVENTS).get(1));
        // Only one event means "kept" was not sent again.
        assertEquals(1, next.length());
        assertEquals("next", next.getJSONObject(0).getString("event"));
    }
}
