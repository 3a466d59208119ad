package com.weltaria.common.newstatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.newstatistic.persistence.StorageEnableFlag;
import com.weltaria.common.newstatistic.persistence.StorageSuperProperties;
import com.weltaria.common.newstatistic.utils.HttpService;
import com.weltaria.common.newstatistic.utils.RemoteService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class NDUserInfoSDKTest {

    private static final String PREFS = "com.tallara.nduserinfo_" + NDUserInfoConfig.DEFAULT_TOKEN;

    private static NDUserInfoSDK.UserInfoConfigurationInterface configuration(final int sendInterval) {
        return new NDUserInfoSDK.UserInfoConfigurationInterface() {
            @Override
            public boolean canUploadDataJudgement() {
                return false;
            }

            @Override
            public void canUploadAccepted() {
            }

            @Override
            public int getSendInterval() {
                return sendInterval;
            }

            @Override
            public int getFailRetryCount() {
                return 2;
            }
        };
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static JSONObject dynamic(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    @Test
    public void storedSuperPropertiesAndDynamicOnesReachServerButOnlyStoredArePersisted() throws Exception {
        final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(10);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 启动时的在线参数请求与广告请求（广告配置、自有广告，到达 "/"）也会到这里，不计入
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/DbtRemoteConfig/") || path.equals("/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[]{exchange.getRequestURI().getPath(), body});
            byte[] resp = "{\"code\":\"0000\",\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, resp.length);
            OutputStream os = exchange.getResponseBody();
            os.write(resp);
            os.close();
        });
        server.start();
        try {
            Context ctx = UserAppHelper.curApp();
            NetUtil.setServerHost(ctx, "http://127.0.0.1:" + server.getAddress().getPort());
            NDUserInfoSDK sdk = NDUserInfoSDK.sharedInstance(NDUserInfoConfig.getInstance(ctx),
                    new HttpService(ctx), configuration(60000));

            sdk.setSuperProperties(new JSONObject().put("vip", "gold").put("coins", 5));
            sdk.setSuperProperties(new JSONObject().put("level", 1));
            sdk.unsetSuperProperty("coins");
            // invalid name: rejected as a whole
            sdk.setSuperProperties(new JSONObject().put("bad key", 1).put("ok", 1));
            sdk.setDynamicSuperPropertiesTracker(() -> {
                try {
                    return dynamic("level", 3);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            sdk.flushCurrentUserInfo();

            idleUntil(() -> !received.isEmpty());
            String[] request = received.poll();
            assertNotNull("no upload reached the server", request);
            assertEquals("/nd/userinfo", request[0]);
            String encoded = null;
            for (String pair : request[1].split("&")) {
                if (pair.startsWith("ENCODE_DATA=")) {
                    encoded = Uri.decode(pair.substring("ENCODE_DATA=".length()));
                }
            }
            assertNotNull(encoded);
            JSONObject record = new JSONObject(new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8));
            JSONObject props = record.getJSONObject("properties");
            assertEquals("gold", props.getString("vip"));
            // dynamic value wins over the stored one for this record
            assertEquals(3, props.getInt("level"));
            assertFalse(props.has("coins"));
            assertFalse(props.has("ok"));
            assertEquals(1, record.getInt("report_type"));
            assertTrue(record.has("_uuid"));

            // a new reader of the same file sees the stored values, without the dynamic one
            JSONObject stored = new StorageSuperProperties(
                    new SharedPreferencesLoader().loadPreferences(ctx, PREFS)).get();
            assertEquals("gold", stored.getString("vip"));
            assertEquals(1, stored.getInt("level"));
            assertFalse(stored.has("coins"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedUploadIsRetriedWithTheSameRecordAndDeletedAfterSuccess() throws Exception {
        final List<String> posts = new CopyOnWriteArrayList<>();
        RemoteService service = new RemoteService() {
            @Override
            public String performRequest(String url, String postData, boolean ssl, SSLSocketFactory f)
                    throws ServiceUnavailableException {
                posts.add(postData);
                if (posts.size() == 1) {
                    throw new ServiceUnavailableException("down");
                }
                return "{code:0}";
            }
        };
        Context ctx = UserAppHelper.curApp();
        NDUserInfoSDK sdk = NDUserInfoSDK.sharedInstance(NDUserInfoConfig.getInstance(ctx), service, configuration(50));
        sdk.setDynamicSuperPropertiesTracker(() -> new JSONObject());
        sdk.flushCurrentUserInfo();

        idleUntil(() -> posts.size() >= 2);
        assertEquals(2, posts.size());
        assertEquals(new JSONObject(posts.get(0)).getString("_uuid"), new JSONObject(posts.get(1)).getString("_uuid"));

        // the accepted record is gone: a later flush sends nothing
        sdk.flush();
        Thread.sleep(300);
        assertEquals(2, posts.size());
    }

    @Test
    public void stopPersistsDisabledFlagAndBlocksSettersAndUploads() throws Exception {
        final List<String> posts = new CopyOnWriteArrayList<>();
        RemoteService service = (url, postData, ssl, f) -> {
            posts.add(postData);
            return "{code:0}";
        };
        Context ctx = UserAppHelper.curApp();
        NDUserInfoSDK sdk = NDUserInfoSDK.sharedInstance(NDUserInfoConfig.getInstance(ctx), service, configuration(50));
        sdk.setDynamicSuperPropertiesTracker(() -> new JSONObject());
        sdk.stop();
        sdk.setSuperProperties(new JSONObject().put("vip", "gold"));
        sdk.flushCurrentUserInfo();
        Thread.sleep(300);

        assertTrue(posts.isEmpty());
        assertFalse(sdk.getSuperProperties().has("vip"));
        assertFalse(new StorageEnableFlag(new SharedPreferencesLoader().loadPreferences(ctx, PREFS)).get());
        assertNull(new StorageSuperProperties(new SharedPreferencesLoader().loadPreferences(ctx, PREFS)).get().opt("vip"));
    }
}
