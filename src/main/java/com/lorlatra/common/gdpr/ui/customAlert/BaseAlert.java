/*
 * Base for dialogs built on a plain Dialog whose window is set up entirely in the constructor. The
 * constructor calls the subclass hooks getIsFullScreenDialog, getDesireDialogSize,
 * onCreateContentView (through getLayoutView), clickBackgroundDismiss and allowBackPress while the
 * subclass is still being built, so none of them can rely on fields set in subclass constructors.
 * A full-screen dialog fills the window and draws behind the status bar and display cutout.
 * Otherwise the width comes from the subclass and the height wraps the content. show and dismiss
 * forward to the Dialog, and dismissal can be reported through OnDismissListener.
 */
package com.lorlatra.common.gdpr.ui.customAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valdarix.adjh.R;

import java.lang.ref.WeakReference;

public abstract class BaseAlert {
    /**
     * Weak so the dialog doesn't keep the Activity alive; getContext can therefore return null.
     */
    protected WeakReference<Activity> mContext;
    protected Dialog mAlertDialogue;
    private OnDismissListener onDismssListener;

    public BaseAlert(Activity activity) {
        mContext = new WeakReference<>(activity);
        mAlertDialogue = new Dialog(activity);
        Window dialogWindow = mAlertDialogue.getWindow();
        // Must come before setContentView, since window features can't be requested after content
        // is added.
        mAlertDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogWithShadow = dialogWindow.getDecorView();
        dialogWithShadow.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Full-screen mode lays content under the status bar with dark status icons, a transparent
        // status bar from Lollipop on, and short-edge cutout use from P on.
        if (getIsFullScreenDialog()) {
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialogWindow.setStatusBarColor(Color.TRANSPARENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            dialogWindow.setWindowAnimations(R.style.DialogNoAnimation);
        } else {
            // getDesireDialogSize is read only on this path; only its width is applied, and the
            // height is always WRAP_CONTENT.
            p.width = getDesireDialogSize().getWidth();
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialogWindow.setAttributes(p);
        // The content view is built here, inside the base constructor, before any subclass field
        // initializers or constructor bodies have run.
        mAlertDialogue.setContentView(getLayoutView(activity));
        mAlertDialogue.setCanceledOnTouchOutside(clickBackgroundDismiss());
        mAlertDialogue.setCancelable(allowBackPress());
        // A transparent window background leaves all visible framing to the content layout.
        mAlertDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    protected View getLayoutView(Context mContext) {
        return onCreateContentView(mContext);
    }

    /**
     * Replaces any earlier listener; the Dialog's callback always calls the latest one stored in
     * onDismssListener.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismssListener = listener;
        mAlertDialogue.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismssListener.onDismiss();
            }
        });
    }

    protected Activity getContext() {
        return mContext != null ? mContext.get() : null;
    }


    public void dismiss() {
        if (mAlertDialogue != null) {
            mAlertDialogue.dismiss();
        }
    }

    public void show() {
        // The isShowing check keeps repeated calls from showing the dialog again.
        if (mAlertDialogue != null && !mAlertDialogue.isShowing()) {
            mAlertDialogue.show();
        }
    }

    protected boolean allowBackPress() {
        return false;
    }
    protected boolean clickBackgroundDismiss() {
        return false;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    public abstract boolean getIsFullScreenDialog();

    protected abstract Size getDesireDialogSize();

    public abstract View onCreateContentView(Context mContext);

    public interface OnDismissListener {
        void onDismiss();
    }

    public final static class Size {
        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
