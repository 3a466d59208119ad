package com.weltaria.common.managers;

import android.content.Context;

public interface NewGDPRManager {
    boolean canCollectDataInEEA(Context context);

    boolean locationInEeaOrUnknown();
}
