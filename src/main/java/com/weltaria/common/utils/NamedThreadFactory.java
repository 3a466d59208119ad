package com.weltaria.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以名称前缀加序号命名线程，便于排查
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 1 and is shared by every thread of this factory, giving names like
        // pay-1 and pay-2.
        return new Thread(runnable, name + "-" + count.getAndIncrement());
    }
}
