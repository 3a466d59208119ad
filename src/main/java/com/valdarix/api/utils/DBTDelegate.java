/*
 * Callbacks for an ad view's lifecycle (load success or failure, display, click, close, splash
 * closing and completion), each abstract, so a subclass must implement all seven.
 */
package com.valdarix.api.utils;

import android.view.View;

public abstract class DBTDelegate {
    public abstract void onRecieveSuccess(View view);
    public abstract void onRecieveFailed(View view,String error);
    public abstract void onDisplayed(View view);
    public abstract void onClicked(View view);
    public abstract void onClosedAd(View view);
    public abstract void onSpreadPrepareClosed();
    public abstract void onCompleted(View view);
}
