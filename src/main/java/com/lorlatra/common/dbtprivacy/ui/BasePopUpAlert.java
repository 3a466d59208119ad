package com.lorlatra.common.dbtprivacy.ui;

import android.content.Context;

import com.lorlatra.common.gdpr.ui.customAlert.CustomAlert;

/**
 * A CustomAlert shown as a popup sized by getDesireDialogSize rather than full screen.
 */
public abstract class BasePopUpAlert extends CustomAlert {

    public BasePopUpAlert(Context context, ItemClickListener itemClick) {
        super(context, itemClick);
    }

    @Override
    public boolean getIsFullScreenDialog() {
        // False selects the popup path, whose size comes from getDesireDialogSize.
        return false;
    }

    public boolean isShowing() {
        // The dialog is null until first created, which counts as not showing.
        return mAlertDialogue != null && mAlertDialogue.isShowing();
    }
}
