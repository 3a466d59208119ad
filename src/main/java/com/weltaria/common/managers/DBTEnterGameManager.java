package com.weltaria.common.managers;

/**
 * DBTClient.getManager returns null for this when nothing is registered.
 */
public interface DBTEnterGameManager {
    void onEnterGame(String gameName);
}
