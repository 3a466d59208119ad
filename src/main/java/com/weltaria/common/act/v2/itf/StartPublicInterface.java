/*
 * Exposes the current Activity, an integer init-ready flag with getter and setter, and finishing.
 */
package com.weltaria.common.act.v2.itf;

import android.app.Activity;

public interface StartPublicInterface {

    public Activity getAct();

    public int getBIsInitReady();

    public void setBIsInitReady(int bIsInitReady);

    public void finishAct();
}
