/*
 * The same ad-view callbacks as DBTDelegate without onCompleted, all six abstract, so subclasses
 * implement each one.
 */
package com.valdarix.api.utils;

import android.view.View;

public abstract class DBTListener {
    public abstract void onRecieveSuccess(View view);
    public abstract void onRecieveFailed(View view,String error);
    public abstract void onDisplayed(View view);
    public abstract void onClicked(View view);
    public abstract void onClosedAd(View view);
    public abstract void onSpreadPrepareClosed();
}
