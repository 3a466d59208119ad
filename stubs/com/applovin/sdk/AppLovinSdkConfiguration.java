/*
 * Stand-in for the AppLovin SDK, which cannot be had here: what the SDK hands on when it has
 * started.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
