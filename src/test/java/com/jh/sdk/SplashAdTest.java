package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.backgroundAndReturn;
import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.view.BannerCantiner;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.view.InsertView;
import com.valdarix.api.view.BannerView;
import com.valdarix.api.view.SplashView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 6 (splash): the start template's cold splash, the hot splash on return, each closing into the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends AdJobTestBase {

    @Test
    public void hotSplashShowsOnReturnAndClosesIntoTheGame() throws Exception {
        host.addImageAd("splash", 320, 480, 0x993399);
        ActivityController<MainAct> controller = startGame(host);
        // the first return only lifts the cold splash's hold on home ads
        backgroundAndReturn(controller, 1_100);
        backgroundAndReturn(controller, 6_000);
        View content = controller.get().findViewById(android.R.id.content);
        assertTrue(run(10_000, () -> reported(HOT_SPLASH, 3)));
        // closed: the house splash view is emptied
        assertTrue(run(5_000, () -> find(content, SplashView.class).getChildCount() == 0));
        assertTrue(ActManager.getInstance().isGameActExist());
        assertEquals("Game screen", ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
    }
}
