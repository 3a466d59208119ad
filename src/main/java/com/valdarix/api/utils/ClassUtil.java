package com.valdarix.api.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltaria.common.utils.SharedPreferencesUtil;

public class ClassUtil {

    /**
     * set sharedPrefrence param value
     * @param context
     * @param paramKey
     * @param paramValue
     */
	public static void setSharePrefParamValue(Context context,
			String paramKey, String paramValue) {
		// All four preference helpers go through the shared SharedPreferencesUtil instance, so
		// keys share one namespace with other callers.
		SharedPreferencesUtil.getInstance().setString(context,paramKey,paramValue);
	}

    /**
     * get sharedPrefrence param value
     * @param context
     * @param paramKey
     * @param defaultValue
     * @return
     */
	public static String getSharePrefParamValue(Context context,String paramKey,String defaultValue) {
		return SharedPreferencesUtil.getInstance().getString(context,paramKey,defaultValue);
	}

    /**
     * set sharedPrefrence int param value
     * @param context
     * @param paramKey
     * @param paramValue
     */
	public static void setSharePrefParamIntValue(Context context,
			String paramKey, int paramValue) {
		SharedPreferencesUtil.getInstance().setInt(context,paramKey,paramValue);
	}

    /**
     * get sharedPrefrence int param value
     * @param context
     * @param paramKey
     * @param defaultValue
     * @return
     */
	public static int getSharePrefParamIntValue(Context context,String paramKey,int defaultValue) {
		return SharedPreferencesUtil.getInstance().getInt(context,paramKey,defaultValue);
	}

    /**
     * start an activity for result, optionally finishing the current one
     * @param context
     * @param cls
     * @param exit
     * @param bundle
     */
	public static void startActivityForResult(Context context,
			Class<?> cls, boolean exit,Bundle bundle) {

		// Context must be an Activity, or the casts below throw ClassCastException.
		Intent intent= new Intent(context, cls);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, 0);
		// Finishing right after the start leaves no caller to receive the result for request code
		// 0.
		if (exit) {
			((Activity)context).finish();
		}
	}
}
