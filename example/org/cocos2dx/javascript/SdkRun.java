package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valdarix.plug.js.VALDARIXPlug;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.stubs.server.StatisticsServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the program in SDK mode under Robolectric (see README): the game's GameApp and
 * AppActivity, then the bridge calls the game's script makes, printing what the script gets back,
 * and saves a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkRun {
    /**
     * Number of bridge scripts already printed. idle() prints only the ones after it.
     */
    private int printed = 0;

    @Test
    public void start() throws Exception {
        // 在线参数与统计由 stand-in 服务器应答
        StatisticsServer server = new StatisticsServer(Collections.singletonMap("game_tip", "Welcome back!"));
        NetUtil.setServerHost(UserAppHelper.curApp(), server.getUrl());
        // Polls up to 500 × 20 ms until game_tip arrives, so getOnlineParamByKey below returns it.
        for (int i = 0; i < 500 && !"Welcome back!".equals(DBTOnlineConfigAgent.getConfigParams("game_tip")); i++) {
            DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        Activity act = game.get();
        System.out.println("Application: " + UserAppHelper.curApp().getClass().getName() + ", " + UserAppHelper.getAppType());
        // call() first flushes the answers to earlier calls, then prints this one. The printed
        // text repeats the arguments by hand, so keep it in step with the real call.
        call("initVALDARIX(false, true, true, true, false)");
        VALDARIXPlug.initVALDARIX(false, true, true, true, false);
        call("showBanner(1)");
        VALDARIXPlug.showBanner(1);
        // The argument is built before call() idles, so isVideoReady is read before the pending
        // main-looper work runs.
        call("isVideoReady() = " + VALDARIXPlug.isVideoReady());
        call("buyProduct(\"coins_100\", \"level 3\")");
        VALDARIXPlug.buyProduct("coins_100", "level 3");
        call("getFailedOrders()");
        VALDARIXPlug.getFailedOrders();
        call("login()");
        VALDARIXPlug.login();
        // As above, the value is read before the answers to login are flushed.
        call("getOnlineParamByKey(\"game_tip\") = \"" + VALDARIXPlug.getOnlineParamByKey("game_tip") + "\"");
        call("onNewEvent(\"level_up\", {\"lv\":3})");
        VALDARIXPlug.onNewEvent("level_up", "{\"lv\":3}");
        call("onBackPressed()");
        VALDARIXPlug.onBackPressed();
        // Flushes the answers to the last call, which no later call() would print.
        idle();
        game.pause().stop();
        // Waits up to 500 × 20 ms for the upload that stopping the Activity triggers.
        for (int i = 0; i < 500 && server.bodies(StatisticsServer.ND_EVENTS).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<String> events = new ArrayList<>();
        for (String body : server.bodies(StatisticsServer.ND_EVENTS)) {
            // Collects every "_event" value across all bodies, in order of arrival.
            Matcher m = Pattern.compile("\"_event\":\"([^\"]+)\"").matcher(body);
            while (m.find()) {
                events.add(m.group(1));
            }
        }
        System.out.println("statistics server got ND events: " + events);
        server.stop();
        // The Activity is stopped but its views are still attached, so the decor view can still be
        // drawn.
        View decor = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/sdk-game-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Prints the call, after the answers the earlier calls sent to the script. */
    private void call(String call) throws InterruptedException {
        idle();
        System.out.println("JS -> VALDARIXPlug." + call);
    }

    /**
     * Ten rounds of 50 ms main-looper time plus a 20 ms real sleep. This lets network threads post
     * back before the new scripts are printed.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        for (; printed < scripts.size(); printed++) {
            System.out.println("   script <- " + scripts.get(printed));
        }
    }
}
