/*
 * Stand-in for the AppsFlyer SDK's logger levels, which cannot be had here: only the level
 * AppsFlyerCommon sets.
 */
package com.appsflyer;

public class AFLogger {
    public enum LogLevel {
        VERBOSE
    }
}
