/*
 * Stand-in for the Unity Ads SDK, which cannot be had here: why a banner failed to load.
 */
package com.unity3d.services.banners;

/**
 * Unity Ads also gives an errorCode; not here.
 */
public class BannerErrorInfo {
    public final String errorMessage;

    BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
