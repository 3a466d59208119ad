package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.backgroundAndReturn;
import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.valdarix.api.view.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 6 (splash): the start template's cold splash, the hot splash on return, each closing into the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends AdJobTestBase {

    @Test
    public void hotSplashShowsOnReturnAndClosesIntoTheGame() throws Exception {
        // A splash image ad closes itself after a 2 s countdown.
        host.addImageAd("splash", 320, 480, 0x993399);
        ActivityController<MainAct> controller = startGame(host);
        // the first return only lifts the cold splash's hold on home ads
        backgroundAndReturn(controller, 1_100);
        // The second return, after 6 s away, is the one expected to bring the hot splash.
        backgroundAndReturn(controller, 6_000);
        View content = controller.get().findViewById(android.R.id.content);
        // 3 is the hot splash's show report.
        assertTrue(run(10_000, () -> reported(HOT_SPLASH, 3)));
        // closed: the house splash view is emptied
        assertTrue(run(5_000, () -> find(content, SplashView.class).getChildCount() == 0));
        assertTrue(ActManager.getInstance().isGameActExist());
        // The game's own screen is back as the first child of the content view.
        assertEquals("Game screen", ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
    }
}
