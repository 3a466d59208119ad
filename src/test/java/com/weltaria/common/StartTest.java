package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String shownText(Activity act) {
        // Assumes the content view's first child is a TextView; any other layout makes this cast
        // throw and the test fail.
        return ((TextView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * 启动画面时间已到、开屏广告关闭或失败（此处没有广告服务器）后才进入游戏页
     */
    private static void waitForGame() throws InterruptedException {
        // Advances the main looper past the start screen first. The loop then gives up to 1000
        // rounds of 5 ms real sleep plus 20 ms looper time, and it returns quietly on timeout so
        // the caller's asserts report it.
        ShadowLooper.idleMainLooper(StartAct.START_SCREEN_MILLIS, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 1000 && !ActManager.getInstance().isGameActExist(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void startShowsStartScreenThenGameScreenInSameActivity() throws InterruptedException {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        assertTrue(UserAppHelper.curApp() instanceof UserApp);
        assertSame(AppType.COCOS_GAME_APP, Constant.sAppType);
        assertSame(act, UserAppHelper.getInstance().getMainAct());
        assertTrue(ActManager.getInstance().getCurrentTemplate() instanceof StartAct);
        assertTrue(shownText(act).startsWith("Weltaria"));
        // Only the first entry under this tag is checked, so any earlier log under it breaks the
        // test.
        assertEquals("onResume: " + MainAct.class.getName(), ShadowLog.getLogsForTag("DBT-UmengStub").get(0).msg);

        waitForGame();

        assertTrue(ActManager.getInstance().isGameActExist());
        assertEquals("Game screen", shownText(act));
        assertFalse(act.isFinishing());
    }

    @Test
    public void startTemplateFinishIsSoftButGameTemplateFinishes() throws InterruptedException {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Finishing the start template must leave the activity alive so the game page can replace
        // it.
        ActManager.getInstance().getCurrentTemplate().finishAct();
        assertFalse(act.isFinishing());
        waitForGame();
        ActManager.getInstance().getCurrentTemplate().finishAct();
        assertTrue(act.isFinishing());
    }

    @Test
    public void recreatedActivityRestoresSavedAppType() {
        UserAppHelper.setAppType(AppType.SDK);
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        // The app type is changed after stop and before recreate, so a pass proves the value comes
        // from the saved instance state rather than the current global.
        controller.pause().stop();
        UserAppHelper.setAppType(AppType.COCOS_GAME_APP);
        controller.recreate();
        assertSame(AppType.SDK, UserAppHelper.getAppType());
    }
}
