package com.weltaria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.AppForeBackgroundCallback;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundBackgroundTest {

    @Test
    public void leavingAndReenteringReachesCallbacksAndTopActivity() {
        final List<String> events = new ArrayList<>();
        // The callback is registered before the activity starts, so the first foreground is
        // recorded.
        ActivityLifecycleCallbackUtils.getInstance(UserAppHelper.curApp()).registerAppForeBackground(new AppForeBackgroundCallback() {
            @Override
            public void onAppEnterForeground() {
                events.add("foreground");
            }

            @Override
            public void onAppEnterBackground() {
                events.add("background");
            }
        });
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        assertSame(controller.get(), UserAppHelper.getTopAct());
        assertFalse(UserAppHelper.isBackground());

        // Stopping the only activity is what moves the app to the background.
        controller.pause().stop();
        assertTrue(UserAppHelper.isBackground());
        controller.restart().start().resume();
        assertFalse(UserAppHelper.isBackground());
        // Each transition is reported exactly once, in order.
        assertEquals("[foreground, background, foreground]", events.toString());

        controller.pause().stop().destroy();
        // Destroyed activities are removed from the list.
        assertTrue(ActivityLifecycleCallbackUtils.getInstance(UserAppHelper.curApp()).getActivitiesList().isEmpty());
    }
}
