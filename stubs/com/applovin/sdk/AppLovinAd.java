/*
 * Stand-in for the AppLovin SDK, which cannot be had here: an ad served for a zone.
 */
package com.applovin.sdk;

public class AppLovinAd {
    private final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }
}
