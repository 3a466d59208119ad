package com.valdarix.plug.js;

import static org.junit.Assert.assertTrue;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.pay.PaySqliteHelper;
import com.weltaria.stubs.server.StatisticsServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the SDK-mode tests (the host's GameApp and AppActivity from example/).
 */
final class SdkTestSupport {
    /**
     * Count of bridge scripts that existed when the current test's game started. Scripts below
     * this index belong to earlier tests and are never returned.
     */
    private static int seenScripts;
    /**
     * List indices already returned by nextJsCallback. A later call with the same name skips them,
     * which is what hands out calls of one name in order.
     */
    private static final Set<Integer> taken = new HashSet<>();

    private SdkTestSupport() {
    }

    /**
     * Robolectric keeps static fields between tests: forget the singletons that hold the previous
     * test's activity or database, then open the game's activity.
     */
    static ActivityController<AppActivity> startGame() throws Exception {
        clear(UserApp.class, "instance");
        clear(VALDARIXPlug.class, "gameActivity");
        clear(VALDARIXAds.class, "instance");
        clear(VALDARIXLogin.class, "instance");
        clear(PaySqliteHelper.class, "instance");
        Field alreadyAgree = PrivacyHelper.class.getDeclaredField("alreadyAgree");
        alreadyAgree.setAccessible(true);
        alreadyAgree.setBoolean(null, false);
        // Taken before the activity is built, so scripts sent during the start itself count for
        // this test.
        seenScripts = Cocos2dxJavascriptJavaBridge.getScripts().size();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Points the app at a statistics stand-in server that also serves the given online config, and
     * fetches that config again (the start's fetch went to the default host).
     */
    static StatisticsServer serve(Map<String, String> onlineConfig) throws Exception {
        StatisticsServer server = new StatisticsServer(onlineConfig);
        NetUtil.setServerHost(UserAppHelper.curApp(), server.getUrl());
        // Only the first key is awaited. An empty map throws NoSuchElementException here.
        String key = onlineConfig.keySet().iterator().next();
        // The restart is asked again on each idle step until it reports true.
        idleUntil(() -> DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately());
        idleUntil(() -> onlineConfig.get(key).equals(DBTOnlineConfigAgent.getConfigParams(key)));
        return server;
    }

    /** Idles the main looper (Volley delivers there) until done, or about 30 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 1500 steps of 20 ms sleep come to about 30 s. A timeout is not a failure here; callers
        // assert afterwards.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the program (clock and network) until the script engine has been handed the next call
     * of window._jsNativeCallback with this name, checks that it ran on the GL thread and returns
     * its JSON argument. Calls of one name are returned in the order they came.
     */
    static String nextJsCallback(String name) throws Exception {
        // Only a call run on the GL thread carries the "GLThread: " start checked below.
        String prefix = "GLThread: window._jsNativeCallback && window._jsNativeCallback(\"" + name + "\", ";
        // Up to 500 steps, each 10 ms of sleep plus 20 ms of looper time.
        for (int step = 0; step < 500; step++) {
            List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
            for (int i = seenScripts; i < scripts.size(); i++) {
                String script = scripts.get(i);
                // The match leaves out the GL thread part. A call of this name made on another
                // thread then fails the assert instead of timing out.
                if (script.contains("window._jsNativeCallback(\"" + name + "\", ") && !taken.contains(i)) {
                    assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
                    taken.add(i);
                    // Drops the prefix and the closing parenthesis: a script ending in ("onX",
                    // {"code":0}) gives {"code":0}.
                    return script.substring(prefix.length(), script.length() - 1);
                }
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("the script got no " + name);
    }
}
