package com.lorlatra.common.dbtprivacy.ui;

import android.content.Context;

/**
 * Base of the privacy popups: subclasses give the layout and size, callers show it with
 * showPopupWindow.
 */
public abstract class CustomBPWindow extends BasePopUpAlert {

    public CustomBPWindow(Context context, ItemClickListener itemClick) {
        super(context, itemClick);
    }

    public void showPopupWindow() {
        // Only a named entry point; it adds nothing to show().
        show();
    }
}
