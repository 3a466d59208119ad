package com.weltaria.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jh.sdk.DAUConstant;
import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.UnionIdUtils;
import com.weltaria.stubs.server.StatisticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerCommonTest {
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        // The online config serves revenue_proportion 0.5. Revenue is scaled by it, so 2.0 is
        // reported as 1.0.
        server = new StatisticsServer(Collections.singletonMap("revenue_proportion", "0.5"));
        NetUtil.setServerHost(UserAppHelper.curApp(), server.getUrl());
    }

    @After
    public void tearDown() {
        // Conversion data is held statically on AppsFlyerLib. Clearing it keeps it out of the next
        // test.
        AppsFlyerLib.setConversionData(null);
        server.stop();
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /** Starts the program and lets the conversion data the stand-in hands over arrive. */
    private static Context startAndAwaitConversion() throws InterruptedException {
        Robolectric.buildActivity(MainAct.class).setup();
        Context app = UserAppHelper.curApp();
        // A stored AppsFlyer id shows the conversion data has been handled. The wait is up to 5 s
        // (250 × 20 ms).
        for (int i = 0; i < 250 && UnionIdUtils.getAppsflyerId(app).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return app;
    }

    @Test
    public void conversionDataIsStoredAndForwarded() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "googleadwords_int");
        // The campaign arrives URL-encoded and is stored decoded, as "spring sale".
        data.put("campaign", "spring%20sale");
        data.put("af_siteid", "s1");
        data.put("af_channel", "search");
        AppsFlyerLib.setConversionData(data);
        Context app = startAndAwaitConversion();

        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
        assertEquals(afId, UnionIdUtils.getAppsflyerId(app));
        assertEquals("googleadwords_int", UnionIdUtils.getAppsflyerMedia(app));
        assertEquals("spring sale", UnionIdUtils.getAppsflyerCamp(app));
        assertEquals("s1", UnionIdUtils.getAppsflyerSetid(app));
        assertEquals("Non-organic", UserAppHelper.getSharePrefParamValue("AF_STATUS", ""));
        List<String> firebase = logs("DBT-FirebaseStub");
        // Non-organic status sets user=Purchasers.
        assertTrue(firebase.contains("setUserProperty: user=Purchasers"));
        // tuiguang joins media, campaign and site id with underscores.
        assertTrue(firebase.contains("setUserProperty: tuiguang=googleadwords_int_spring sale_s1"));
        String params = DAUConstant.getInstance().getReportParams();
        assertTrue(params, params.contains("afId=" + afId) && params.contains("media=googleadwords_int") && params.contains("camp=spring sale"));
        // a Google Ads channel is reported to AppsFlyer once
        assertEquals(1, Collections.frequency(logs("AppsFlyerStub"), "trackEvent search {up=1}"));
    }

    @Test
    public void laterConversionDataRefreshesOnlyItsKeysAndOrganicIsReadFromTheStatus() throws Exception {
        Context app = startWithoutConversionData();
        AppsFlyerConversionListener listener = (AppsFlyerConversionListener) DBTClient.getManager(AppsFlyerManager.class);
        Map<String, Object> first = new HashMap<>();
        first.put("af_status", "Non-organic");
        first.put("media_source", "fb");
        listener.onConversionDataSuccess(first);
        // The second payload carries only af_status. The status is overwritten, and media_source
        // from the first payload is kept.
        listener.onConversionDataSuccess(Collections.singletonMap("af_status", (Object) "Organic"));

        assertEquals("Organic", UserAppHelper.getSharePrefParamValue("AF_STATUS", ""));
        assertEquals("fb", UnionIdUtils.getAppsflyerMedia(app));
        List<String> firebase = logs("DBT-FirebaseStub");
        // Organic status gives user=Originals, and tuiguang is rebuilt from the kept media alone
        // as "fb".
        assertEquals(Arrays.asList("setUserProperty: user=Originals", "setUserProperty: tuiguang=fb"),
                firebase.subList(firebase.size() - 2, firebase.size()));
    }

    /** Without conversion data the stand-in reports a failure, and nothing is stored. */
    private static Context startWithoutConversionData() {
        Robolectric.buildActivity(MainAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", UserAppHelper.getSharePrefParamValue("AF_STATUS", ""));
        return UserAppHelper.curApp();
    }

    @Test
    public void revenueIsReportedAtTheOnlineProportion() throws Exception {
        // Polls until the online config holds 0.5, so the revenue event is scaled by the served
        // proportion.
        for (int i = 0; i < 250 && !"0.5".equals(BaseActivityHelper.getOnlineConfigParams("revenue_proportion")); i++) {
            DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        startWithoutConversionData();
        StatisticHelper.onEventRevenue(2.0f, "coins", "pack1", "USD");
        // The last AppsFlyer log line is the purchase, where af_revenue = 2.0 × 0.5 = 1.0.
        String purchase = logs("AppsFlyerStub").get(logs("AppsFlyerStub").size() - 1);
        assertTrue(purchase, purchase.startsWith("trackEvent in_app_purchase {") && purchase.contains("af_revenue=1.0,"));
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletDrawnOutOfAppsFlyerIsNotInitialised() throws Exception {
        // The large-screen qualifier and this stored value together must keep AppsFlyer from
        // logging init.
        UserAppHelper.setSharePrefParamIntValue(AppsFlyerCommon.sp_dbt_appsflyer_pad_filtered, 2);
        startWithoutConversionData();
        assertFalse(logs("AppsFlyerStub").contains("init"));
    }
}
