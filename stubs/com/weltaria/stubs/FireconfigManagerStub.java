/*
 * Stand-in for Firebase Remote Config, which cannot be had here: it holds no remote values, so
 * every key reads as empty.
 */
package com.weltaria.stubs;

import com.weltaria.common.managers.FireconfigManager;
import com.weltaria.common.utils.DBTLogger;

public class FireconfigManagerStub implements FireconfigManager {
    @Override
    public String getFireConfigValue(String key) {
        DBTLogger.PublicLogD("DBT-FireconfigStub", "getFireConfigValue: " + key);
        return "";
    }
}
