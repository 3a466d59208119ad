package com.lorlatra.common.gdpr.ui.customAlert;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A BaseAlert whose content is inflated from getMainLayoutId and whose clicks are reported to an
 * ItemClickListener. The context must be an Activity.
 */
public abstract class CustomAlert extends BaseAlert {

    /**
     * Assigned after BaseAlert has built the content view, so it may only be read from click
     * handlers, never while the view is being created.
     */
    protected ItemClickListener mItemClick;

    public CustomAlert(Context context, ItemClickListener itemClick) {
        // The cast throws ClassCastException for a non-Activity context.
        super((Activity) context);
        mItemClick = itemClick;
        // configuration runs inside the constructor, before subclass field initializers, so a
        // getGravity override must not read subclass fields.
        configuration();
    }

    protected abstract int getMainLayoutId();

    @Override
    public View onCreateContentView(Context mContext) {
        // With a null parent, the layout_* attributes on the layout's root element are ignored.
        return LayoutInflater.from(mContext).inflate(getMainLayoutId(), null);
    }

    /**
     * Runs once the dialog is built; places the window by getGravity.
     */
    protected void configuration() {
        mAlertDialogue.getWindow().setGravity(getGravity());
    }

    protected int getOrientation() {
        // Compare with Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
        return getContext().getResources().getConfiguration().orientation;
    }

    public interface ItemClickListener {
        /**
         * @return true to dismiss the alert
         */
        boolean itemClick(int position, int tag);

        void viewDismiss();
    }
}
