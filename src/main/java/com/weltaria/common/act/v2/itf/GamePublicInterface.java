/*
 * Exposes a template's current Activity and a way to finish it.
 */
package com.weltaria.common.act.v2.itf;

import android.app.Activity;

public interface GamePublicInterface {

    public Activity getAct();

    public void finishAct();
}
