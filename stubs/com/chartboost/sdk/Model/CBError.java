/*
 * Stand-in for the Chartboost SDK, which cannot be had here: load and show errors.
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { SESSION_NOT_STARTED, INVALID_LOCATION, NO_AD_FOUND }
}
