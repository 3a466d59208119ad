/*
 * Stand-in for the game-entry reporting service, which cannot be had here: it logs the game name.
 */
package com.weltaria.stubs;

import com.weltaria.common.managers.DBTEnterGameManager;
import com.weltaria.common.utils.DBTLogger;

public class DBTEnterGameManagerStub implements DBTEnterGameManager {
    @Override
    public void onEnterGame(String gameName) {
        DBTLogger.PublicLogD("DBT-EnterGameStub", "onEnterGame: " + gameName);
    }
}
