/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: the main media of a native
 * ad. The stand-in serves an image, no video.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public final class MediaContent {
    final Drawable mainImage;

    MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return (float) mainImage.getIntrinsicWidth() / mainImage.getIntrinsicHeight();
    }
}
