package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.settle;
import static com.jh.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAUConfigFileManger;
import com.jh.configmanager.DAULocalConfig;
import com.sun.net.httpserver.HttpServer;
import com.valdarix.api.config.DobestAdsManager;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.AdConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ad start (packaged config, house-ad SDK, net-config sync) and the net-config sync against the
 * ad-config stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * This net config has appId 2 and cfgVer 7. It holds only a BANNER zone, with adzId 201 and a
     * refresh time of 20.
     */
    private static final String NET_CONFIG = "{\"appId\":\"2\",\"cfgVer\":\"7\",\"adzs\":[{\"zoneType\":0,\"zkey\":\"BANNER\","
            + "\"adzId\":\"201\",\"jhType\":0,\"banRefreshTime\":20,\"timesLimit\":\"0,0,0,0\",\"idsInfo\":[{\"platformId\":0,"
            + "\"idVals\":\"1,1\",\"priority\":1,\"percent\":1,\"ensure\":0}]}]}";

    @Test
    public void startLoadsPackagedConfigStartsHouseAdsAndConfigSync() {
        Application app = RuntimeEnvironment.getApplication();
        DAUAdzManager manager = DAUAdzManager.getInstance();
        Map<String, DAUAdzBaseConfig> configs = manager.adzConfigs;
        // Everything checked here is the packaged config, read at start: appId 1, banner refresh
        // 10, platform 0 first.
        assertEquals("1", manager.appId);
        assertEquals(10, ((DAUBannerConfig) configs.get("BANNER")).banRefreshTime, 0);
        assertEquals(0, configs.get("BANNER").adPlatDistribConfigs.get(0).platId);
        assertEquals(1, ((DAUInterstitialConfig) configs.get("INTERSTITAL2")).homeinters);
        assertEquals(2, ((DAUInterstitialConfig) configs.get("INTERSTITAL4")).homeinters);
        assertEquals(1, ((DAUSplashConfig) configs.get("SPLASH2")).hotsplash);
        assertEquals("107", manager.getNativeConfig(DAULocalConfig.ADS_TYPE_NATIVE, "NATIVE_BIG").adzId);
        // DBTApiApp started the house-ad SDK, which read its shipped config
        assertEquals("ban", DobestAdsManager.getInstance().getConfig(app).getAdsList().get(0).getAdType());
    }

    @Test
    public void netConfigAdoptsServerAppIdAndReplacesPackagedConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config server reports the country "DE", which the next request is expected to carry.
        AdConfigServer server = new AdConfigServer(NET_CONFIG, "DE");
        // The start's own config requests have to end before the host is pointed at this server.
        // Otherwise they would land in its request list.
        settle();
        try {
            NetUtil.setServerHost(app, server.getUrl());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            // The banner adzId turning to 201 shows the net config has been adopted. This is
            // polled for about 15 s at most.
            assertTrue(waitFor(() -> "201".equals(DAUAdzManager.getInstance().adzConfigs.get("BANNER").adzId)));
        } finally {
            server.stop();
        }
        // the packaged appId was refused, the server's adopted and asked again
        assertEquals("1", server.requests.get(0).get("appId"));
        assertEquals("2", server.requests.get(1).get("appId"));
        assertEquals("com.weltaria.common", server.requests.get(1).get("pkg"));
        assertEquals("2", DAUAdzManager.getInstance().appId);
        // The net config replaces the packaged zones and does not merge with them, so VIDEO is
        // gone.
        assertNull(DAUAdzManager.getInstance().adzConfigs.get("VIDEO"));
        assertTrue(DAUConfigFileManger.getInstance().getConfigContant(app).contains("\"201\""));
        // the same config again is no change
        String saved = DAUConfigFileManger.getInstance().getConfigContant(app);
        // Saving identical content reports no change.
        assertFalse(DAUConfigFileManger.getInstance().modifyNetConfig(app, saved));

        // the next request carries the new cfgVer and the country; the answer "1" changes nothing
        AdConfigServer again = new AdConfigServer(NET_CONFIG, "DE");
        try {
            NetUtil.setServerHost(app, again.getUrl());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            assertTrue(waitFor(() -> !again.requests.isEmpty()));
        } finally {
            again.stop();
        }
        // The cfgVer comes from the config just adopted.
        assertEquals("7", again.requests.get(0).get("cfgVer"));
        assertEquals("DE", again.requests.get(0).get("country"));
    }

    @Test
    public void networkErrorTriesTheBackupOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger hits = new AtomicInteger();
        // Port 0 takes any free port. The URL below reads the port back.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Only requests whose query carries ENCODE_DATA are counted. Other calls to this host
            // still get the 500.
            if (exchange.getRequestURI().getRawQuery() != null && exchange.getRequestURI().getRawQuery().contains("ENCODE_DATA")) {
                hits.incrementAndGet();
            }
            // -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        settle();
        try {
            NetUtil.setServerHost(app, "http://127.0.0.1:" + failing.getAddress().getPort());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            assertTrue(waitFor(() -> hits.get() >= 2));
            // The extra half second lets a third request show up if one were sent. Exactly 2 means
            // one try and one backup try.
            Thread.sleep(500);
        } finally {
            failing.stop(0);
        }
        assertEquals(2, hits.get());
        // A failed sync keeps the packaged appId.
        assertEquals("1", DAUAdzManager.getInstance().appId);
    }

    /** Two tries go unanswered: the retries keep their short timeout and the backup is still asked. */
    @Test
    public void unansweredTriesAreRetriedSoonAndTheBackupAsked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger hits = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer hanging = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Handlers run on a pool, so two hanging requests don't stop later ones from being
        // answered.
        hanging.setExecutor(Executors.newCachedThreadPool());
        hanging.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Only the first two config requests hang. Later ones get their 500 at once.
            if (query != null && query.startsWith("cfgVer=") && hits.incrementAndGet() <= 2) {
                try {
                    // The 60 s cap frees the handler thread even if the release never comes.
                    release.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        hanging.start();
        settle();
        try {
            NetUtil.setServerHost(app, "http://127.0.0.1:" + hanging.getAddress().getPort());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            // 2 s, 2 s (or 4 s), then the third try's error sends the fourth request to the backup
            assertTrue(waitFor(() -> hits.get() >= 4));
        } finally {
            // Release comes before stop so the hanging handlers return.
            release.countDown();
            hanging.stop(0);
        }
    }
}
