/*
 * Replaces, through reflection, the list of pending finisher runnables kept in the platform class
 * android.app.QueuedWork with a proxy object built around the existing list. Any exception raised
 * while looking up, reading or assigning the field is caught and printed, so the method never
 * throws to its caller.
 */
package com.weltaria.common.anr;

import android.os.Build;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.ReflectUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AnrHelper {
    public static void tryHookQueuedWorkFinishers(){
        try {
            DBTLogger.LogD("HookQueuedWorkANR","hook start");
            ReflectUtils utils = ReflectUtils.reflect("android.app.QueuedWork");
            // Below Android O the static field is a ConcurrentLinkedQueue named
            // sPendingWorkFinishers; from O on it is a LinkedList named sFinishers, so the field
            // name, cast and proxy type all follow the API level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ConcurrentLinkedQueue<Runnable> sPendingWorkFinishers = (ConcurrentLinkedQueue<Runnable>)utils.field("sPendingWorkFinishers").get();
                utils.field("sPendingWorkFinishers",new ConcurrentLinkedQueueProxy(sPendingWorkFinishers));
            } else {
                LinkedList<Runnable> sFinishers = (LinkedList<Runnable>)utils.field("sFinishers").get();
                utils.field("sFinishers",new LinkedListProxy(sFinishers));
            }
            DBTLogger.LogD("HookQueuedWorkANR","hook finish");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
