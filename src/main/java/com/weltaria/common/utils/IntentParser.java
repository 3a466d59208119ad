/*
 * Classifies how the app was opened from a launching Intent, returning a map with "open_source"
 * and usually "open_uri", or null when no rule matches. getOpenSource tries its checks in a fixed
 * order, push payloads first and then URI schemes from most to least specific, and stops at the
 * first match. The public isFromOnesignal flag is shared state that getOpenSource never sets, only
 * reads and clears.
 */
package com.weltaria.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntentParser {
    /**
     * One-shot marker read by getOpenSource; it is consumed only when no FCM extras matched first,
     * otherwise it stays true for the next call.
     */
    public static boolean isFromOnesignal = false;

    public static Map<String, String> getOpenSource(Intent intent){
        Map<String, String> map = new HashMap<>();

        // A null Intent gives null, the same result as an Intent that matches no rule, so callers
        // can't tell the two apart.
        if( intent == null)
            return null;

        // FCM is checked before the OneSignal flag, so an FCM payload wins even when the flag is
        // set.
        if( isValidFCMBundle(intent.getExtras())) {
            map.put("open_source", "push");
            map.put("open_uri", "firebase_push");
        }
        else if( isFromOnesignal) {
            map.put("open_source", "push");
            map.put("open_uri", "onesignal_push");
            // Cleared here so the next launch isn't also reported as a OneSignal open.
            isFromOnesignal = false;
        }
        else if( isValidUmengPushBundle(intent.getExtras())) {
            map.put("open_source", "push");
            map.put("open_uri", "umeng_push");
        }
        else if( isValidLocalPushBundle(intent.getExtras())) {
            map.put("open_source", "push");
            map.put("open_uri", "local_push");
        }
        else if( isValidWidgetOpen(intent)) {
            map.put("open_source", "widget_open");
            Uri uri = intent.getData();
            if( uri != null)
                map.put("open_uri", uri.toString());
        }
        else if ( isValidDeepLinkOpen(intent)) {
            map.put("open_source", "deep_link");
            Uri uri = intent.getData();
            if( uri != null)
                map.put("open_uri", uri.toString());
        }
        else if ( isValidProtocalOpen(intent)) {
            map.put("open_source", "other_protocal");
            Uri uri = intent.getData();
            if( uri != null)
                map.put("open_uri", uri.toString());
        }
        else
            return null;

        return map;
    }

    private static final String FCM_Message_ID_KEY = "google.message_id";

    /**
     * True only when the extras contain the message-id key; its value is not looked at.
     */
    private static boolean isValidFCMBundle(Bundle bundle) {
        if( bundle == null)
            return false;

        Set<String> keys = bundle.keySet();
        if( keys.contains(FCM_Message_ID_KEY))
            return true;
        else
            return false;
    }

    private static final String ONE_Message_ID_KEY = "onesignal.message_id";

    private static boolean isValidOneSignalBundle(Bundle bundle) {
        if( bundle == null)
            return false;

        Set<String> keys = bundle.keySet();
        if( keys.contains(ONE_Message_ID_KEY))
            return true;
        else
            return false;
    }

    /**
     * Matches on the Intent's data scheme alone, compared case-sensitively.
     */
    private static  boolean isValidWidgetOpen(Intent intent) {
        if( intent == null)
            return false;

        String scheme = intent.getScheme();
        if( "widget_open".equals(scheme))
            return true;
        else
            return false;
    }

    private static boolean isValidDeepLinkOpen(Intent intent) {
        if( intent == null)
            return false;

        String scheme = intent.getScheme();
        if( "https".equals(scheme))
            return true;
        else
            return false;
    }

    private static boolean isValidProtocalOpen(Intent intent) {
        if( intent == null)
            return false;

        String scheme = intent.getScheme();
        if( !TextUtils.isEmpty(scheme))
            return true;
        else
            return false;
    }

    private static final String CM_TYPE = "CM_TYPE";
    private static final String UMENG_PUSH_VALUE = "UM_PUSH_REMOTE";

    private static boolean isValidUmengPushBundle(Bundle bundle) {
        if( bundle == null)
            return false;

        Set<String> keys = bundle.keySet();
        // Starts as "" so a missing CM_TYPE compares unequal instead of throwing; getString's
        // default also covers a CM_TYPE entry holding null.
        String typeValue = "";
        if( keys.contains(CM_TYPE))
            typeValue = bundle.getString(CM_TYPE, "");
        if( typeValue.equals(UMENG_PUSH_VALUE))
            return true;
        else
            return false;
    }

    private static final String LOCAL_PUSH_VALUE = "LOCAL_PUSH";

    /**
     * Same CM_TYPE lookup as the Umeng check, differing only in the expected value, so the two
     * can't both match one bundle.
     */
    private static boolean isValidLocalPushBundle(Bundle bundle) {
        if( bundle == null)
            return false;

        Set<String> keys = bundle.keySet();
        String typeValue = "";
        if( keys.contains(CM_TYPE))
            typeValue = bundle.getString(CM_TYPE, "");
        if( typeValue.equals(LOCAL_PUSH_VALUE))
            return true;
        else
            return false;
    }
}
