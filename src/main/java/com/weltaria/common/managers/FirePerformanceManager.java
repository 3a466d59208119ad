package com.weltaria.common.managers;

/**
 * Obtained through DBTClient.getManager, which yields null when no implementation is registered.
 */
public interface FirePerformanceManager {
    void startTrace(String traceName);

    void stopTrace(String traceName);
}
