package com.weltaria.common.managers;

/**
 * Null from DBTClient.getManager when no implementation class is registered.
 */
public interface FireconfigManager {
    String getFireConfigValue(String key);
}
