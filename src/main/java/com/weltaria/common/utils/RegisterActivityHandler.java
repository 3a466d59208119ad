/*
 * Process-wide record of Activity objects that have been registered, created lazily on the first
 * getInstance call.
 */
package com.weltaria.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivityHandler {
    /**
     * Holds strong references; entries are never removed, and registering the same Activity twice
     * adds it twice.
     */
    private List<Activity> registerActivityList = new ArrayList<>();

    private static RegisterActivityHandler instance;

    private RegisterActivityHandler() {

    }

    public static RegisterActivityHandler getInstance(){
        if (instance ==null){
            instance = new RegisterActivityHandler();
        }
        return instance;
    }

    public boolean isRegisterActivity(Activity activity){
        if (registerActivityList.contains(activity)){
           return true;
        } else {
           return false;
        }
    }
    public void registerActivity(Activity activity){
        registerActivityList.add(activity);
    }



}
