package com.tallara.common.statistic;

import static com.tallara.common.statistic.StatisticTestSupport.idleUntil;
import static com.tallara.common.statistic.StatisticTestSupport.logs;
import static com.tallara.common.statistic.StatisticTestSupport.serve;
import static com.tallara.common.statistic.StatisticTestSupport.start;
import static org.junit.Assert.assertEquals;

import com.weltaria.stubs.server.StatisticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributionEventReportTest {
    /** key_level: two level_end events with lv >= 3 */
    private static final String LEVEL_CONFIG = "{\"ver\":1,\"dt\":\"d1\",\"data\":[{\"key_event\":\"key_level\","
            + "\"conditions\":{\"events\":[{\"event_name\":\"level_end\",\"args\":[{\"name\":\"lv\",\"comparator\":"
            + "{\"type\":\"number\",\"operator\":\">=\",\"value\":\"3\"}}],\"event_condition\":{\"type\":\"count\",\"value\":\"2\"}}]}}]}";

    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        // the report reads its config once per process: let this test's start read it again
        forgetParsedConfig();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The field must exist under this name in AttributionEventReport; a null value means the
     * config has not been read.
     */
    private static Field parsed() throws Exception {
        Field field = AttributionEventReport.class.getDeclaredField("canExecuteAttribution");
        field.setAccessible(true);
        return field;
    }

    private static void forgetParsedConfig() throws Exception {
        // The report is one instance for the whole process. A value left by an earlier test would
        // make awaitParsed return at once.
        parsed().set(AttributionEventReport.getInstance(), null);
    }

    /** Starts the program with config served and waits until the report has read it. */
    private void startWith(String config) throws Exception {
        HashMap<String, String> online = new HashMap<>();
        online.put("dbt_attribution_config", config);
        server = serve(online);
        start();
        // Returns once the field is non-null, or after idleUntil's limit of about 10 s. A timeout
        // is not reported here, so a later assert fails instead.
        awaitParsed();
    }

    /** What the next launch's start does: read the config kept from the last fetch again. */
    private static void startAgain() throws Exception {
        forgetParsedConfig();
        AttributionEventReport.getInstance().initAttributionReport();
        awaitParsed();
    }

    private static void awaitParsed() throws Exception {
        idleUntil(() -> {
            try {
                // BooleanSupplier cannot throw checked exceptions, so reflection failures are
                // rethrown unchecked.
                return parsed().get(AttributionEventReport.getInstance()) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void levelEnd(Object lv) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("lv", lv);
        StatisticHelper.onNewEvent("level_end", props, StatisticHelper.DBT);
    }

    private static List<String> keyEventsPosted() {
        List<String> posted = new ArrayList<>();
        for (String msg : logs("DBT-FirebaseStub")) {
            if (msg.startsWith("onEventBundle: key_")) {
                // Keeps the name between "onEventBundle: " and the next space, e.g. "key_level".
                // With no space after the name, indexOf returns -1 and substring throws.
                posted.add(msg.substring("onEventBundle: ".length(), msg.indexOf(' ', "onEventBundle: ".length())));
            }
        }
        return posted;
    }

    @Test
    public void countedEventsMeetingTheirConditionPostTheKeyEventOnce() throws Exception {
        startWith(LEVEL_CONFIG);
        levelEnd(2);
        levelEnd(3);
        // Only lv 3 meets lv >= 3 so far, which is a count of 1 of the 2 needed.
        assertEquals(Collections.emptyList(), keyEventsPosted());
        levelEnd(5);
        levelEnd(7);
        // lv 5 brings the count to 2 and posts the key event. lv 7 would be a third and posts
        // nothing more.
        assertEquals(Collections.singletonList("key_level"), keyEventsPosted());
        assertEquals(1, Collections.frequency(logs("AppsFlyerStub"), "trackEvent key_level {up=1}"));

        // the next start reads the same config and keeps the key event as posted
        startAgain();
        levelEnd(9);
        levelEnd(9);
        assertEquals(Collections.singletonList("key_level"), keyEventsPosted());
    }

    @Test
    public void anEqualNumberWrittenWithADecimalPointMeetsAnEqualsCondition() throws Exception {
        // Same rule changed to operator "=" and a count of 1, under dt "d3".
        startWith(LEVEL_CONFIG.replace("\"d1\"", "\"d3\"").replace("\">=\"", "\"=\"").replace("\"value\":\"2\"", "\"value\":\"1\""));
        levelEnd(4);
        // lv 4 does not equal 3.
        assertEquals(Collections.emptyList(), keyEventsPosted());
        // a level passed as a double, 3.0, equals the configured 3
        levelEnd(3.0);
        assertEquals(Collections.singletonList("key_level"), keyEventsPosted());
    }

    @Test
    public void allConditionsAndUserPropertiesMustHoldAndAMetKeyEventWaitsForThem() throws Exception {
        // %s takes the string operator. One condition uses e and the other ne, both against
        // "sword" and both needing a count of 1.
        String item = "{\"event_name\":\"shop\",\"args\":[{\"name\":\"item\",\"comparator\":{\"type\":\"string\","
                + "\"operator\":\"%s\",\"value\":\"sword\"}}],\"event_condition\":{\"type\":\"count\",\"value\":\"1\"}}";
        startWith("{\"ver\":1,\"dt\":\"d2\",\"data\":[{\"key_event\":\"key_shop\",\"conditions\":{\"events\":["
                + String.format(item, "e") + "," + String.format(item, "ne") + "]},\"user_property\":[{\"name\":\"vip\","
                + "\"comparator\":{\"type\":\"string\",\"operator\":\"e\",\"value\":\"gold\"}}]}]}");
        HashMap<String, Object> sword = new HashMap<>();
        sword.put("item", "sword");
        StatisticHelper.onNewEvent("shop", sword, StatisticHelper.DBT);
        StatisticHelper.onNewEvent("shop", new HashMap<>(sword), StatisticHelper.DBT);
        // Two swords meet the e condition but not the ne one.
        assertEquals(Collections.emptyList(), keyEventsPosted());
        HashMap<String, Object> shield = new HashMap<>();
        shield.put("item", "shield");
        StatisticHelper.onNewEvent("shop", shield, StatisticHelper.DBT);
        // both event conditions are met, the user property is not
        assertEquals(Collections.emptyList(), keyEventsPosted());

        NDStatisticHelper.setUserProperty("vip", "gold");
        // The met event conditions are kept. The key event posts when the report next reads its
        // config and the user property now matches.
        startAgain();
        assertEquals(Collections.singletonList("key_shop"), keyEventsPosted());
    }
}
