package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.anr.LinkedListProxy;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.GlobalInfoUtils;
import com.weltaria.common.utils.InstallUtils;
import com.weltaria.route.AdsHelperRoute;
import com.weltaria.route.GDPRRoute;
import com.weltaria.route.UserGameHelperRoute;
import com.weltaria.route.WelcomeActRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * No application is set here, so each test sees a fresh start of the default app.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonStartTest {

    @Test
    public void startCountsLaunchesAndLaunchDays() {
        Context app = RuntimeEnvironment.getApplication();
        // The start has already counted one launch before the test body runs.
        assertEquals(1, AppLuncherDayUtil.getInstance().getUserLauncherCount());
        // Launch days count the first day as 1.
        assertEquals(1, BaseActivityHelper.getLauncherDays(app));
        assertTrue(InstallUtils.getInstance().isInstallVersion(app));
        AppLuncherDayUtil.getInstance().addeUserLauncher(app);
        assertEquals(2, AppLuncherDayUtil.getInstance().getUserLauncherCount());

        // Seconds, stored as an int under user_firstPlayTime: 30 days is 2,592,000 s back, which
        // gives 31 launch days (the days passed plus one).
        long thirtyDaysAgo = System.currentTimeMillis() / 1000 - 30L * 24 * 60 * 60;
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("user_firstPlayTime", (int) thirtyDaysAgo).commit();
        assertEquals(31, BaseActivityHelper.getLauncherDays(app));
    }

    @Test
    public void startHooksQueuedWorkFinishers() throws Exception {
        // The platform's QueuedWork finishers list, read by reflection.
        Field finishers = Class.forName("android.app.QueuedWork").getDeclaredField("sFinishers");
        finishers.setAccessible(true);
        // The start has replaced the list with LinkedListProxy.
        assertTrue(finishers.get(null) instanceof LinkedListProxy);
        // poll gives nothing.
        assertNull(((LinkedListProxy) finishers.get(null)).poll());
    }

    @Test
    public void routesAnswerWithFallbacksWithoutTheirModules() {
        Context app = RuntimeEnvironment.getApplication();
        // Without their modules, the routes answer false, "" or 0.
        assertFalse(AdsHelperRoute.getInstance().isControlInsterAndBidAds());
        assertEquals("", AdsHelperRoute.getInstance().getReportParams(app));
        assertEquals(0, UserGameHelperRoute.getInstance().getGameID());
        assertFalse(GDPRRoute.getInstance().isAllowShowPersonalAds(app));
        assertEquals(0, WelcomeActRoute.getInstance().getShowMaxTime(app));
    }

    @Test
    public void startRecordsOpenSourceAndDeepLinkMessage() {
        // msg becomes the global intent, and the uri and its source are recorded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dbtopen://game?msg=hello&x=1"));
        Robolectric.buildActivity(MainAct.class, intent).setup();
        assertEquals("hello", GlobalInfoUtils.getInstance().getGlobeIntent());
        // This scheme is recorded as "other_protocal", spelled as the code stores it.
        assertEquals("other_protocal", GlobalInfoUtils.getInstance().getGParamValue("open_source"));
        assertEquals("dbtopen://game?msg=hello&x=1", GlobalInfoUtils.getInstance().getGParamValue("open_uri"));
    }

    @Test
    public void startAsksTheUpdateManager() {
        // get(0) throws if the start logged nothing under this tag.
        assertTrue(ShadowLog.getLogsForTag("DBT-UpdateStub").get(0).msg.startsWith("checkUpdate"));
    }
}
