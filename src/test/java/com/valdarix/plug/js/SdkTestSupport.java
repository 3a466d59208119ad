package com.valdarix.plug.js;

import static org.junit.Assert.assertTrue;

import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.pay.PaySqliteHelper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Shared steps of the SDK-mode tests (the host's GameApp and AppActivity from example/).
 */
final class SdkTestSupport {
    private static int seenScripts;

    private SdkTestSupport() {
    }

    /**
     * Robolectric keeps static fields between tests: forget the singletons that hold the previous
     * test's activity or database, then open the game's activity.
     */
    static AppActivity startGame() throws Exception {
        clear(VALDARIXPlug.class, "gameActivity");
        clear(VALDARIXAds.class, "instance");
        clear(VALDARIXLogin.class, "instance");
        clear(PaySqliteHelper.class, "instance");
        Field alreadyAgree = PrivacyHelper.class.getDeclaredField("alreadyAgree");
        alreadyAgree.setAccessible(true);
        alreadyAgree.setBoolean(null, false);
        seenScripts = Cocos2dxJavascriptJavaBridge.getScripts().size();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Waits for the next script handed to the engine and checks that it calls
     * window._jsNativeCallback with the given name on the GL thread; returns its JSON argument.
     */
    static String nextJsCallback(String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        while (scripts.size() <= seenScripts && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        }
        assertTrue("no script reached the engine", scripts.size() > seenScripts);
        String script = scripts.get(seenScripts++);
        String prefix = "GLThread: window._jsNativeCallback && window._jsNativeCallback(\"" + name + "\", ";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        return script.substring(prefix.length(), script.length() - 1);
    }
}
