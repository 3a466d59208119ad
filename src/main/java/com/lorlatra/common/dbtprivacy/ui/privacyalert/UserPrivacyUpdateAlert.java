/*
 * Update prompt that behaves like UserPrivacyAlert, showing the given content under the default
 * header with the same layout and sizing.
 */
package com.lorlatra.common.dbtprivacy.ui.privacyalert;

import android.content.Context;

import com.lorlatra.common.dbtprivacy.ui.CustomBPWindow;

public class UserPrivacyUpdateAlert extends UserPrivacyAlert {
    public UserPrivacyUpdateAlert(Context context, CustomBPWindow.ItemClickListener clickListener, AnchorTagClickListener anchorListener, String content) {
        super(context, clickListener,  anchorListener, content);
    }
}
