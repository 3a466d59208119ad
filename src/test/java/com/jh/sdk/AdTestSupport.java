package com.jh.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.net.NetUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Waiting for the ad core's background work (Volley, report threads) while running the main looper.
 */
public class AdTestSupport {

    /**
     * Runs the main looper for about half a second, so requests made at start (which go nowhere
     * before a test points DBT_SERVER_HOST at its stand-in) have ended.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the program (clock and network) in 20 ms steps until the condition holds, at most
     * maxMillis of program time.
     */
    public static boolean run(long maxMillis, BooleanSupplier condition) throws InterruptedException {
        for (long t = 0; t < maxMillis; t += 20) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /**
     * Starts the program with the stand-ins behind DBT_SERVER_HOST and runs it past the start
     * screen and the cold splash into the game screen.
     */
    public static ActivityController<MainAct> startGame(StandInHost host) throws InterruptedException {
        NetUtil.setServerHost(RuntimeEnvironment.getApplication(), host.getUrl());
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        if (!run(20_000, () -> ActManager.getInstance().isGameActExist())) {
            throw new AssertionError("the game screen did not come");
        }
        return controller;
    }

    /**
     * The app goes to the background and comes back after the given real time (the ad gaps and
     * the resume cooldown read the wall clock).
     */
    public static void backgroundAndReturn(ActivityController<MainAct> controller, long awayMillis) throws InterruptedException {
        controller.pause().stop();
        long end = System.currentTimeMillis() + awayMillis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        controller.restart().start().resume();
    }

    /** The first view under root (depth first) of the class. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits (at most about 15 s of real time) for background work, running the main looper. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
