package com.weltaria.common.managers;

import android.app.Activity;

/**
 * DBTClient.getManager returns null for this if no implementation class was registered.
 */
public interface CertificationManager {
    void startCheck(Activity act);
}
