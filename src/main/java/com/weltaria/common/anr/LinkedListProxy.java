package com.weltaria.common.anr;

import java.util.LinkedList;

/**
 * 替换 QueuedWork.sFinishers（API 26 起）：保留原有内容，但 poll 不交出任务，
 * 使 waitToFinish 不在主线程等待 SharedPreferences 写盘，避免 ANR。
 */
public class LinkedListProxy extends LinkedList<Runnable> {

    public LinkedListProxy(LinkedList<Runnable> origin) {
        super(origin);
    }

    @Override
    public Runnable poll() {
        // Always null, so waitToFinish sees no finisher. The copied items stay in the list and can
        // still be iterated.
        return null;
    }
}
