package com.tallara.common.statistic;

import static com.tallara.common.statistic.StatisticTestSupport.idleUntil;
import static com.tallara.common.statistic.StatisticTestSupport.logs;
import static com.tallara.common.statistic.StatisticTestSupport.named;
import static com.tallara.common.statistic.StatisticTestSupport.serve;
import static com.tallara.common.statistic.StatisticTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.stubs.server.StatisticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatisticStartTest {
    private StatisticsServer server;

    @After
    public void tearDown() {
        // server stays null in tests that do not call serve.
        if (server != null) {
            server.stop();
        }
    }

    /** What the stand-ins were told at init, in order. */
    private static List<String> inits() {
        List<String> inits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only Stub tags with init or setDebugMode messages count, so per-event logs never
            // enter the list.
            if (item.tag.endsWith("Stub") && (item.msg.startsWith("init") || item.msg.startsWith("setDebugMode"))) {
                inits.add(item.tag + " " + item.msg);
            }
        }
        return inits;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startInitialisesStatisticsOnceAfterPrivacyConsent() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is up before any statistics library is initialised.
        assertTrue("initialised before consent", inits().isEmpty());

        dialog.findViewById(R.id.alert_confirm).performClick();
        // 100 ms covers the popup's 60 ms delay after a tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // List equality compares position by position, so this also fixes the init order.
        List<String> expected = Arrays.asList(
                "DBT-UmengStub setDebugMode: false",
                "DBT-UmengStub initSDK",
                "DBT-HWAnalyticStub initSDK",
                "DBT-FirebaseStub init",
                "AppsFlyerStub init",
                "DBT-ToutiaoStub initSDK: delay false",
                "DBT-WifiAnalyticStub init");
        assertEquals(expected, inits());

        // the game screen of this start, then a second start in the same process: no second init
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<String> once = inits();
        assertEquals("DBT-UmengStub initSDKInGameAct: " + MainAct.class.getName(), once.get(expected.size()));
        // A second start in the same process keeps the static state, so the list must not grow.
        start();
        assertEquals(once, inits());
    }

    @Test
    public void newEventPassesFilterAndReachesServerAndAttributionPlatforms() throws Exception {
        server = serve(new HashMap<>());
        ActivityController<MainAct> app = start();
        HashMap<String, Object> props = new HashMap<>();
        props.put("game_name", "puzzle");
        // att is not sent in properties; it is what lets Firebase and AppsFlyer receive the event.
        props.put("att", true);
        StatisticHelper.onNewEvent("start", props, StatisticHelper.DBT, StatisticHelper.APPSFLYER, StatisticHelper.FIREBASE);
        app.pause().stop();

        idleUntil(() -> !server.bodies(StatisticsServer.ND_EVENTS).isEmpty());
        List<JSONObject> sent = named(server, StatisticsServer.ND_EVENTS, "start");
        assertEquals(1, sent.size());
        JSONObject event = sent.get(0);
        // global properties sit beside the event's own
        assertEquals(UserAppHelper.curApp().getPackageName(), event.getString("_pkg"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("puzzle", properties.getString("game_name"));
        // total_count is added by the program; 1 for the first "start" event here.
        assertEquals(1, properties.getInt("total_count"));
        assertFalse(properties.has("att"));
        assertTrue(logs("DBT-EnterGameStub").contains("onEnterGame: puzzle"));
        String attributed = "{game_name=puzzle, total_count=1}";
        assertTrue(logs("DBT-FirebaseStub").contains("onEventMap: start " + attributed));
        assertTrue(logs("AppsFlyerStub").contains("trackEvent start " + attributed));
    }

    @Test
    public void legacyEventsReachTheInHouseAgents() throws Exception {
        server = serve(new HashMap<>());
        ActivityController<MainAct> app = start();
        StatisticHelper.onEvent(app.get(), "shop", "open");
        StatisticHelper.onEventDuration(app.get(), "load", 1500);
        BaseActivityHelper.onEvent("level", "lv3");
        StatisticHelper.onEventOrder("tutorial", "step1");
        app.pause().stop();

        idleUntil(() -> !server.bodies(StatisticsServer.EVENTS).isEmpty() && !server.bodies(StatisticsServer.EVENTS2).isEmpty());
        assertEquals("open", named(server, StatisticsServer.EVENTS, "shop").get(0).getString("label"));
        // outside SDK mode the batch names the app by its Umeng key (manifest UMENG_APPKEY)
        assertEquals("5f1e2d3c4b5a69788796a5b4", new JSONObject(server.bodies(StatisticsServer.EVENTS).get(0)).getString("_dbt_id"));
        assertEquals(1500, named(server, StatisticsServer.EVENTS, "load").get(0).getInt("duration"));
        assertEquals("lv3", named(server, StatisticsServer.EVENTS, "level").get(0).getString("label"));
        // onEventOrder events go to EVENTS2, not EVENTS.
        assertEquals("step1", named(server, StatisticsServer.EVENTS2, "tutorial").get(0).getString("label"));
    }

    @Test
    public void attributionPlatformsNeedAttAndAllIsAWildcardOnlyAlone() throws Exception {
        start();
        HashMap<String, Object> noAtt = new HashMap<>();
        // Without att, Firebase receives nothing.
        StatisticHelper.onNewEvent("no_att", noAtt, StatisticHelper.FIREBASE);
        HashMap<String, Object> mixed = new HashMap<>();
        mixed.put("att", "true");
        // ALL listed beside DBT must not reach Firebase.
        StatisticHelper.onNewEvent("mixed_all", mixed, StatisticHelper.ALL, StatisticHelper.DBT);
        HashMap<String, Object> all = new HashMap<>();
        all.put("att", true);
        StatisticHelper.onNewEvent("only_all", all, StatisticHelper.ALL);
        // Properties given as a JSON array instead of an object must post nothing and must not
        // throw.
        StatisticHelper.onNewEvent("bad_json", "[1]", StatisticHelper.ALL);

        List<String> firebase = logs("DBT-FirebaseStub");
        firebase.removeIf(msg -> !msg.startsWith("onEventMap"));
        // only_all arrives with empty properties because att has been removed.
        assertEquals(Arrays.asList("onEventMap: only_all {}"), firebase);
    }
}
