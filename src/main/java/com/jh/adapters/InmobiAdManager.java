/*
 * Process-wide holder that initializes the InMobi SDK once and offers screen-size helpers. The
 * first getInstance call creates the single instance, which runs InMobiSdk.init with the given
 * account id and a fixed consent object and then marks itself initialized. Later calls return that
 * instance and ignore their arguments. The banner and interstitial adapters call
 * getInstance(...).isInit() before each load. The two static helpers read the display's real pixel
 * size through reflection.
 */
package com.jh.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class InmobiAdManager {
    /**
     * Created lazily by getInstance; that method has no locking.
     */
    private static InmobiAdManager instance;
    /**
     * Set only after InMobiSdk.init returns, so every constructed instance reports true.
     */
    private boolean init = false;

    private InmobiAdManager(Context context,String mParams){
        inmobiSDKInit(context,mParams);
        this.init = true;
    }

    /**
     * context and mParams are used only on the first call; the account id of later calls has no
     * effect.
     */
    public static InmobiAdManager getInstance(Context context,String mParams){
        if (instance == null){
            instance = new InmobiAdManager(context,mParams);
        }
        return instance;
    }
    private void inmobiSDKInit(Context context,String mParams) {
        JSONObject consentObject = new JSONObject();

        // The consent object always carries gdpr_consent_available=true and gdpr="1"; a
        // JSONException is only printed and init still runs.
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiSdk.init(context, mParams, consentObject);
    }

    public boolean isInit() {
        return init;
    }

    //获取分辨率宽度
    public static int getDeviceSceenWidth(Context context){
        int width = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        width = metrics.widthPixels;
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            width = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    //获取分辨率高度
    public static int getDeviceSceenHeight(Context context){
        int height = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        height = metrics.heightPixels;
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            height = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }
}
