package com.weltaria.common.newstatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.newstatistic.persistence.StorageEnableFlag;
import com.weltaria.common.newstatistic.persistence.StorageSuperProperties;
import com.weltaria.common.newstatistic.utils.HttpService;
import com.weltaria.common.newstatistic.utils.RemoteService;
import com.weltaria.stubs.server.StatisticsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class NDUserInfoSDKTest {

    /**
     * Must match the preferences file the SDK writes for the default token. The tests reread it
     * through a fresh loader to prove persistence.
     */
    private static final String PREFS = "com.tallara.nduserinfo_" + NDUserInfoConfig.DEFAULT_TOKEN;

    /**
     * A large interval means only explicit flushes send. 50 lets a failed upload be retried
     * quickly.
     */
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
        // An empty map gives the stub server no preset replies.
        StatisticsServer server = new StatisticsServer(Collections.<String, String>emptyMap());
        try {
            Context ctx = UserAppHelper.curApp();
            NetUtil.setServerHost(ctx, server.getUrl());
            NDUserInfoSDK sdk = NDUserInfoSDK.sharedInstance(NDUserInfoConfig.getInstance(ctx),
                    new HttpService(ctx), configuration(60000));

            sdk.setSuperProperties(new JSONObject().put("vip", "gold").put("coins", 5));
            // A second call merges: vip stays and level is added.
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

            idleUntil(() -> !server.bodies(StatisticsServer.USER_INFO).isEmpty());
            JSONObject record = new JSONObject(server.bodies(StatisticsServer.USER_INFO).get(0));
            JSONObject props = record.getJSONObject("properties");
            assertEquals("gold", props.getString("vip"));
            // dynamic value wins over the stored one for this record
            assertEquals(3, props.getInt("level"));
            assertFalse(props.has("coins"));
            // Missing "ok" shows the valid key was dropped with the invalid one.
            assertFalse(props.has("ok"));
            // report_type 1 is what flushCurrentUserInfo is expected to send.
            assertEquals(1, record.getInt("report_type"));
            assertTrue(record.has("_uuid"));

            // a new reader of the same file sees the stored values, without the dynamic one
            JSONObject stored = new StorageSuperProperties(
                    new SharedPreferencesLoader().loadPreferences(ctx, PREFS)).get();
            assertEquals("gold", stored.getString("vip"));
            // Stored level stays 1 although the sent record had 3, so dynamic values are never
            // written back.
            assertEquals(1, stored.getInt("level"));
            assertFalse(stored.has("coins"));
        } finally {
            server.stop();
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
                // Only the first attempt fails; every later one succeeds.
                if (posts.size() == 1) {
                    throw new ServiceUnavailableException("down");
                }
                return "{code:0}";
            }
        };
        Context ctx = UserAppHelper.curApp();
        NDUserInfoSDK sdk = NDUserInfoSDK.sharedInstance(NDUserInfoConfig.getInstance(ctx), service, configuration(50));
        // An empty tracker adds no dynamic properties.
        sdk.setDynamicSuperPropertiesTracker(() -> new JSONObject());
        sdk.flushCurrentUserInfo();

        idleUntil(() -> posts.size() >= 2);
        // Exactly two: a retry after success would make a third.
        assertEquals(2, posts.size());
        // The same _uuid proves the stored record was resent, not rebuilt.
        assertEquals(new JSONObject(posts.get(0)).getString("_uuid"), new JSONObject(posts.get(1)).getString("_uuid"));

        // the accepted record is gone: a later flush sends nothing
        sdk.flush();
        // Gives a stray upload 300 ms to show up.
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
        // Stopped before any setter, so the following calls must all be ignored.
        sdk.stop();
        sdk.setSuperProperties(new JSONObject().put("vip", "gold"));
        sdk.flushCurrentUserInfo();
        Thread.sleep(300);

        assertTrue(posts.isEmpty());
        // The setter after stop left even the in-memory properties unchanged.
        assertFalse(sdk.getSuperProperties().has("vip"));
        // The disabled state is persisted, so a fresh reader of the file sees false.
        assertFalse(new StorageEnableFlag(new SharedPreferencesLoader().loadPreferences(ctx, PREFS)).get());
        // opt returns null when vip was never written.
        assertNull(new StorageSuperProperties(new SharedPreferencesLoader().loadPreferences(ctx, PREFS)).get().opt("vip"));
    }
}
