package com.weltaria.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleySingleton;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

    // loopback only: if the host setting were ignored these would just be refused
    private static final String UNREACHED_URL = "https://localhost:1";

    private HttpServer server;
    /**
     * Each entry is method, raw path, raw query and body. ArrayBlockingQueue.add throws once 10
     * requests are queued.
     */
    private final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(10);
    private String host;
    private Context ctx;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back for the host setting below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 启动时的在线参数请求与广告 SDK 的 GET 请求（到达 "/"）也会到这里，不计入
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/DbtRemoteConfig/")
                    || ("GET".equals(exchange.getRequestMethod()) && (path.isEmpty() || path.equals("/")))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[]{exchange.getRequestMethod(),
                    exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), body});
            byte[] resp = ("ok:" + exchange.getRequestURI().getRawPath()).getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written, or the client sees a truncated or
            // hanging response.
            exchange.sendResponseHeaders(200, resp.length);
            OutputStream os = exchange.getResponseBody();
            os.write(resp);
            os.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        ctx = UserAppHelper.curApp();
        // The host setting keeps a trailing slash.
        NetUtil.setServerHost(ctx, host + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void sendDataByDbtClientPostsDataToHostSetting() throws Exception {
        String data = "appkey=1&event=start&sign=" + EncryptUtil.getMD5String("appkey=1&event=start");
        // The host, address and port arguments differ from the local server. The request is still
        // expected at "/" there, so it follows the host setting.
        assertTrue(NetUtil.sendDataByDbtClient(data, "localhost", "127.0.0.1", 1));
        // poll returns null after one second, which makes the next line fail with a
        // NullPointerException rather than hang.
        String[] got = received.poll(1, TimeUnit.SECONDS);
        assertEquals("POST", got[0]);
        assertEquals("/", got[1]);
        assertEquals(data, got[3]);
    }

    @Test
    public void cacheStoresExpiresRemovesAndBacksUpUrlFetch() throws Exception {
        CacheHelper cache = new CacheHelper();
        assertFalse(cache.isCacheTableInited("t_test"));
        cache.putToCache("t_test", "g1", "k1", "v1", 0);
        cache.putToCache("t_test", "g1", "k2", 2, 0);
        // Lifetime 1 for k3, against 0 for the others. The 5 ms sleep below is expected to outlast
        // it.
        cache.putToCache("t_test", "g2", "k3", "v3", 1);
        assertTrue(cache.isCacheTableInited("t_test"));
        assertEquals("v1", cache.getFromCache("t_test", "k1"));
        // Non-string values come back as their string form.
        assertEquals("2", cache.getFromCache("t_test", "k2"));
        Thread.sleep(5);
        assertNull(cache.getFromCache("t_test", "k3"));
        // A null key removes every entry in group g1.
        cache.removeFromCache("t_test", "g1", null);
        assertNull(cache.getFromCache("t_test", "k1"));
        // The quote and SQL comment characters must round-trip as part of the key, not alter the
        // lookup.
        cache.putCommonCache("k' OR 1=1 --", "x");
        assertEquals("x", cache.getCommonCache("k' OR 1=1 --"));

        // executeCacheUrl blocks on Volley, which delivers on the main looper: run it elsewhere
        String url = UNREACHED_URL + "/json/list.do?x=1";
        AtomicReference<Object> first = new AtomicReference<>();
        Thread t = new Thread(() -> first.set(cache.executeCacheUrl(url)));
        t.start();
        // Waits up to about 500 × 20 ms; a thread still running leaves null and fails the assert.
        idleUntil(() -> !t.isAlive());
        assertEquals("ok:/json/list.do", first.get());

        // With the server gone, the second fetch can only return the copy kept from the first.
        server.stop(0);
        AtomicReference<Object> second = new AtomicReference<>();
        Thread t2 = new Thread(() -> second.set(cache.executeCacheUrl(url)));
        t2.start();
        idleUntil(() -> !t2.isAlive());
        assertEquals("ok:/json/list.do", second.get());
    }
}
