package com.weltaria.common.onlinetime;

import static org.junit.Assert.assertEquals;

import com.weltaria.common.act.v2.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTest {

    @Test
    public void foregroundTimeIsCountedSavedAndHandedOnButBackgroundIsNot() {
        final List<String> saves = new ArrayList<>();
        DBTOnlineTimeAgent.instance().addTimeCallbck((liveTimes, DTIME) -> saves.add(liveTimes + "/" + DTIME));
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();

        // The callback fires every 30 s of foreground time with (total, interval). Idling 65 s
        // gives calls at 30 and 60, and the last 5 s give no call.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals("[30/30, 60/30]", saves.toString());

        controller.pause().stop();
        // Stopping saves the partial total of 65 without a callback.
        assertEquals("65", DBTOnlineTimeAgent.instance().getLiveTimeSp());
        // Time spent in the background is neither counted nor reported.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertEquals(2, saves.size());

        controller.restart().start().resume();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Counting resumes from the saved 65. Thirty more seconds make 95 and a third call.
        assertEquals("95", DBTOnlineTimeAgent.instance().getLiveTimeSp());
        assertEquals("[30/30, 60/30, 95/30]", saves.toString());
    }
}
