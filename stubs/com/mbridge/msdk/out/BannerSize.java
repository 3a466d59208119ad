/*
 * Stand-in for the Mintegral SDK, which cannot be had here: a banner's size, set by the developer
 * in pixels.
 */
package com.mbridge.msdk.out;

public class BannerSize {
    public static final int DEV_SET_TYPE = 5;

    final int type;
    final int width;
    final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
