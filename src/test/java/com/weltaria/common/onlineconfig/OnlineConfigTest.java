package com.weltaria.common.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.remote.config.RemoteConfigHelper;
import com.weltaria.common.utils.OnlineConfigUtils;
import com.weltaria.stubs.server.OnlineConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    /**
     * 立即重新请求（请求进行中时等它结束）
     */
    private static void restartNow() throws InterruptedException {
        // restartNewOnlineConfigImmediately returns false while a request is still running. It is
        // retried every 10 ms for up to about 5 s, idling the main looper in between so the
        // running request can finish.
        for (int i = 0; i < 500 && !DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * 把服务器地址指向 server 并立即重新请求，直到取得它下发的 c_appVer
     */
    private static void fetchFrom(OnlineConfigServer server, String appVer) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        NetUtil.setServerHost(app, server.getUrl());
        restartNow();
        // The wait is on two things. A request reaching the server is not enough, because the
        // response may not be applied yet. So it also waits until the agent holds the server's own
        // c_appVer.
        for (int i = 0; i < 500 && server.requests.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 500 && !appVer.equals(DBTOnlineConfigAgent.getConfigParams("c_appVer")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startFetchesOnlineConfigAndKeepsServerTime() throws Exception {
        assertTrue(DBTOnlineConfigAgent.getInitialized());
        Map<String, String> params = new HashMap<>();
        params.put("ShowPolicy", "0");
        params.put("c_appVer", "1.0");
        params.put("news", "hello");
        OnlineConfigServer server = new OnlineConfigServer(params);
        try {
            // The c_appVer given here must match the served params, or fetchFrom runs out its full
            // wait.
            fetchFrom(server, "1.0");
        } finally {
            server.stop();
        }
        assertTrue(DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch());
        assertTrue(server.requests.get(0).contains("\"_pkg\":\"com.weltaria.common\""));
        assertEquals("hello", BaseActivityHelper.getOnlineConfigParams("news"));
        // A key the server never sent reads as an empty string, not null.
        assertEquals("", BaseActivityHelper.getOnlineConfigParams("missing"));
        long serverTime = DBTOnlineConfigAgent.getDynamicServerTime();
        // The server time must stay within a minute of the local clock.
        assertTrue(Math.abs(serverTime - System.currentTimeMillis()) < 60_000);

        // 服务器不可用时保留上次保存的参数
        restartNow();
        // A failed request leaves no value to poll for, so a fixed 200 ms wait is used instead.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", OnlineConfigUtils.getOnlineConfigParams("news"));
        assertEquals("hello", RemoteConfigHelper.getOnlineConfigParams("news"));
        assertEquals("hello", OnlineConfigUtils.getOnlineConfigParamsByAppVer("news"));
    }

    @Test
    public void appVersionGatedParamsAndFireconfig() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("c_appVer", "9.9");
        params.put("gated", "on");
        OnlineConfigServer server = new OnlineConfigServer(params);
        try {
            fetchFrom(server, "9.9");
        } finally {
            server.stop();
        }
        assertEquals("on", OnlineConfigUtils.getOnlineConfigParams("gated"));
        // With c_appVer 9.9, the plain read still returns the value, while every app-version-gated
        // read returns empty.
        assertEquals("", OnlineConfigUtils.getOnlineConfigParamsByAppVer("gated"));
        assertEquals("", RemoteConfigHelper.getOnlineConfigParamsByAppVer(RuntimeEnvironment.getApplication(), "gated"));
        assertEquals("", RemoteConfigHelper.getOnlineConfigParamsFireconfig("gated"));
    }
}
