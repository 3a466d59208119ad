/*
 * Stand-in for the Pangle (TTAd) SDK, which cannot be had here: a plain feed ad with one large
 * image and an icon, named after the code id it was loaded for.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class TTFeedAd extends TTNativeAd {
    /** Image mode of an ad with one large image. */
    static final int IMAGE_MODE_LARGE_IMG = 3;
    /** Interaction type of an ad that opens a landing page. */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final String title;
    private final List<TTImage> images;
    private final TTImage icon;

    TTFeedAd(AdSlot slot, int index) {
        title = "Pangle " + slot.codeId + " #" + index;
        images = Collections.singletonList(new TTImage(slot.codeId + "/" + index + "/image"));
        icon = new TTImage(slot.codeId + "/" + index + "/icon");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "Stand-in feed ad " + title;
    }

    public String getSource() {
        return "Pangle";
    }

    public String getButtonText() {
        return "Open";
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    public List<TTImage> getImageList() {
        return images;
    }

    public TTImage getIcon() {
        return icon;
    }

    /** Image ads have no view of their own; only video ads do. */
    public View getAdView() {
        return null;
    }
}
