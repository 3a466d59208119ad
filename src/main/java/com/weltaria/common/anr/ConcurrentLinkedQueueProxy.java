package com.weltaria.common.anr;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 替换 QueuedWork.sPendingWorkFinishers（API 26 以下）：保留原有内容，但 poll 不交出任务，
 * 使 waitToFinish 不在主线程等待 SharedPreferences 写盘，避免 ANR。
 */
public class ConcurrentLinkedQueueProxy extends ConcurrentLinkedQueue<Runnable> {

    public ConcurrentLinkedQueueProxy(ConcurrentLinkedQueue<Runnable> origin) {
        super(origin);
    }

    @Override
    public Runnable poll() {
        // Always null, so waitToFinish sees no finisher. Only poll is overridden: iteration and
        // peek still return the copied items.
        return null;
    }
}
