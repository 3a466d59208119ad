package com.weltaria.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.statistic2.DBTStatistics2;
import com.weltaria.common.utils.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DBTStatisticsAgentTest {

    private HttpServer server;
    /** path, decoded ENCODE_DATA */
    private final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(20);
    /** HTTP status for the next answers; 200 when empty */
    private final ConcurrentLinkedQueue<Integer> statuses = new ConcurrentLinkedQueue<>();
    private Context ctx;
    private RequestQueue queue;
    private ExecutorService executor;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 启动时的在线参数请求也会到这里，不计入
            if (exchange.getRequestURI().getPath().startsWith("/DbtRemoteConfig/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String json = new String(Base64.decode(form.get("ENCODE_DATA"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
            assertEquals(EncryptUtil.getMD5String(json), form.get("sign"));
            received.add(new String[]{exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), json});
            Integer status = statuses.poll();
            byte[] resp = "{\"code\":\"0000\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status == null ? 200 : status, resp.length);
            OutputStream os = exchange.getResponseBody();
            os.write(resp);
            os.close();
        });
        server.start();
        ctx = UserAppHelper.curApp();
        NetUtil.setServerHost(ctx, "http://127.0.0.1:" + server.getAddress().getPort());
        queue = VolleySingleton.getInstance(ctx).getRequestQueue();
        executor = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        server.stop(0);
    }

    /** Idles the main looper (Volley delivers there) until a request arrives, or about 10 s. */
    private String[] awaitRequest(Runnable eachRound) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (eachRound != null) {
                eachRound.run();
            }
            shadowOf(Looper.getMainLooper()).idle();
            String[] got = received.poll(20, TimeUnit.MILLISECONDS);
            if (got != null) {
                return got;
            }
        }
        return null;
    }

    /** Lets queued executor work and Volley deliveries finish, then expects no request. */
    private void assertNoRequest() throws Exception {
        executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(received.poll());
    }

    private static JsonArray events(String[] request) {
        return JsonParser.parseString(request[1]).getAsJsonObject().getAsJsonArray("events");
    }

    @Test
    public void queuedEventsReachServerOnExeTaskNowAndAreThenRemoved() throws Exception {
        DBTStatisticsAgent.init(ctx, queue, executor);
        DBTStatisticsAgent.onEvent("af_ad_click", "banner");
        DBTStatisticsAgent.onEventDuration("level_time", "level_3", 2, 1500);
        DBTStatisticsAgent.instance().exeTaskNow();

        String[] got = awaitRequest(null);
        assertNotNull("no upload reached the server", got);
        assertEquals("POST " + DBTStatisticsAgent.actionUrl, got[0]);
        JsonObject body = JsonParser.parseString(got[1]).getAsJsonObject();
        assertEquals(ctx.getPackageName(), body.get("_pkg").getAsString());
        JsonArray events = events(got);
        assertEquals(2, events.size());
        JsonObject click = events.get(0).getAsJsonObject();
        assertEquals("af_ad_click", click.get("event").getAsString());
        assertEquals("banner", click.get("label").getAsString());
        JsonObject duration = events.get(1).getAsJsonObject();
        assertEquals("level_3", duration.get("label").getAsString());
        assertEquals(2, duration.get("n").getAsInt());
        assertEquals(1500, duration.get("duration").getAsInt());

        // accepted events are deleted: let the success be handled, then nothing is left to send
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        DBTStatisticsAgent.instance().exeTaskNow();
        assertNoRequest();
    }

    @Test
    public void failedUploadKeepsEventAndALaterUploadSendsIt() throws Exception {
        statuses.add(500);
        DBTStatisticsAgent.init(ctx, queue, executor);
        DBTStatisticsAgent.onEvent("af_level_achieved", "time_level_2");
        DBTStatisticsAgent.instance().exeTaskNow();

        String[] first = awaitRequest(null);
        assertNotNull(first);
        assertEquals("time_level_2", events(first).get(0).getAsJsonObject().get("label").getAsString());

        // exeTaskNow does nothing while the failed upload is in flight, so keep asking
        String[] retry = awaitRequest(() -> DBTStatisticsAgent.instance().exeTaskNow());
        assertNotNull("failed event was not sent again", retry);
        JsonArray events = events(retry);
        assertEquals(1, events.size());
        assertEquals("af_level_achieved", events.get(0).getAsJsonObject().get("event").getAsString());
        assertEquals("time_level_2", events.get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    public void eventsSurviveANewQueueInstance() throws Exception {
        String db = "dbt_statistics_restart.db";
        DBTStatisticsQueue before = new DBTStatisticsQueue("T", db, "https://statistics.example:8446", "/restart/upload", "T1");
        JsonObject event = new JsonObject();
        event.addProperty("event", "kept");
        before.add(event);

        DBTStatisticsQueue after = new DBTStatisticsQueue("T", db, "https://statistics.example:8446", "/restart/upload", "T2");
        after.start(ctx, queue, executor);
        after.exeTaskNow();

        String[] got = awaitRequest(null);
        assertNotNull("stored event was not uploaded by the new instance", got);
        assertEquals("POST /restart/upload", got[0]);
        assertEquals("kept", events(got).get(0).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void statistics2UploadsEventsInOrder() throws Exception {
        DBTStatistics2.init(ctx, queue, executor);
        DBTStatistics2.onEvent("order", "a");
        DBTStatistics2.onEvent("order", "b");
        DBTStatistics2.onEvent("order", "c");
        DBTStatistics2.instance().exeTaskNow();

        String[] got = awaitRequest(null);
        assertNotNull(got);
        assertEquals("POST " + DBTStatistics2.actionUrl, got[0]);
        JsonArray events = events(got);
        assertEquals(3, events.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("abc".substring(i, i + 1), events.get(i).getAsJsonObject().get("label").getAsString());
        }
    }
}
