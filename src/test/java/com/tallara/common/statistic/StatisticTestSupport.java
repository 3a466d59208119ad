package com.tallara.common.statistic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.stubs.server.StatisticsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the statistics tests: a stand-in server the app is pointed at, the program's
 * start, and reading what arrived.
 */
final class StatisticTestSupport {
    private StatisticTestSupport() {
    }

    /** Starts the stand-in server and, when given online config, fetches it before the start. */
    static StatisticsServer serve(Map<String, String> onlineConfig) throws Exception {
        StatisticsServer server = new StatisticsServer(onlineConfig);
        // Set before the program starts, so its requests go to this server.
        NetUtil.setServerHost(UserAppHelper.curApp(), server.getUrl());
        if (!onlineConfig.isEmpty()) {
            // Only the first key is awaited. With several keys, the others may still be unread
            // when this returns.
            final String key = onlineConfig.keySet().iterator().next();
            // Retried on each idle round until it returns true; the next line then waits until the
            // served value can be read.
            idleUntil(() -> DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately());
            idleUntil(() -> onlineConfig.get(key).equals(DBTOnlineConfigAgent.getConfigParams(key)));
        }
        return server;
    }

    /** The program's start: the launcher Activity, created, started and resumed. */
    static ActivityController<MainAct> start() {
        return Robolectric.buildActivity(MainAct.class).setup();
    }

    /** Idles the main looper (Volley delivers there) until done, or about 10 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each make about 10 s. On timeout it returns silently,
        // leaving the failure to the caller's asserts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The events of one kind the server accepted, oldest first. */
    static List<JSONObject> events(StatisticsServer server, String path) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String body : server.bodies(path)) {
            // Accepts a top-level array, an object with an "events" array, or a single event
            // object.
            JSONArray array = body.startsWith("[") ? new JSONArray(body)
                    : new JSONObject(body).optJSONArray("events");
            if (array == null) {
                events.add(new JSONObject(body));
                continue;
            }
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    /** Events named name ("event" of in-house events, "_event" of ND events). */
    static List<JSONObject> named(StatisticsServer server, String path, String name) throws Exception {
        List<JSONObject> named = new ArrayList<>();
        for (JSONObject e : events(server, path)) {
            // Reads "event" and falls back to "_event" when it is absent.
            if (name.equals(e.optString("event", e.optString("_event")))) {
                named.add(e);
            }
        }
        return named;
    }

    static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }
}
