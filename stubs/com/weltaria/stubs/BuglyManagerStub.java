/*
 * Stand-in for the Bugly crash-report service, which cannot be had here: it logs each caught
 * exception it is handed instead of uploading it.
 */
package com.weltaria.stubs;

import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.utils.DBTLogger;

public class BuglyManagerStub implements BuglyManager {
    @Override
    public void postCatchedException(Throwable throwable) {
        DBTLogger.PublicLogE("DBT-BuglyStub", "postCatchedException: " + throwable);
    }
}
