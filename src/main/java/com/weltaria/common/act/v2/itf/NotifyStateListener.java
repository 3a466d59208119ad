/*
 * Receives a template's content-view requests, by View or layout id, and its push notices.
 */
package com.weltaria.common.act.v2.itf;

import android.view.View;

public interface NotifyStateListener {
    public void onContentViewSet(View mView);
    public void onContentViewSet(int layoutResId);
    public void onStatePush();
}
