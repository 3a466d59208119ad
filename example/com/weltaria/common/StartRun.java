package com.weltaria.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.stubs.server.StatisticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the program under Robolectric (see README): the manifest's Application and launcher
 * Activity, the start screen, then the game screen. Prints what each screen shows and saves
 * screenshots to target/. The stand-in statistics server (which also serves the online config,
 * with an attribution config) takes the statistics; what it got is printed at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        StatisticsServer server = new StatisticsServer(Collections.singletonMap("dbt_attribution_config",
                "{\"ver\":1,\"dt\":\"run\",\"data\":[{\"key_event\":\"key_background\",\"conditions\":{\"events\":"
                        + "[{\"event_name\":\"app_background\",\"args\":[],\"event_condition\":{\"type\":\"count\",\"value\":\"1\"}}]}}]}"));
        NetUtil.setServerHost(UserAppHelper.curApp(), server.getUrl());
        for (int i = 0; i < 500 && DBTOnlineConfigAgent.getConfigParams("dbt_attribution_config").isEmpty(); i++) {
            DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        Activity act = controller.get();
        System.out.println("Application: " + UserAppHelper.curApp().getClass().getName());
        show(act, "start");
        ShadowLooper.idleMainLooper(StartAct.START_SCREEN_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        show(act, "game");
        // going to the background sends what the statistics stored
        controller.pause().stop();
        for (int i = 0; i < 250 && server.bodies(StatisticsServer.ND_EVENTS).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        for (String path : new String[]{StatisticsServer.EVENTS, StatisticsServer.EVENTS2, StatisticsServer.ND_EVENTS, StatisticsServer.USER_INFO}) {
            System.out.println("statistics server, " + path + ": " + server.bodies(path));
        }
        server.stop();
    }

    private static void show(Activity act, String name) throws Exception {
        View content = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(name + " screen shows: " + ((TextView) content).getText().toString().replace('\n', ' '));
        View decor = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/" + name + "-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
