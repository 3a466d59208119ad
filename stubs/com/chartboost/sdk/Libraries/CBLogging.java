/*
 * Stand-in for the Chartboost SDK, which cannot be had here: logging levels.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level { NONE, ALL }
}
