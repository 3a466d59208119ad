/*
 * Stand-in for the Unity Ads SDK, which cannot be had here: a banner size in dp.
 */
package com.unity3d.services.banners;

/**
 * No getWidth or getHeight here, unlike Unity Ads.
 */
public class UnityBannerSize {
    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
