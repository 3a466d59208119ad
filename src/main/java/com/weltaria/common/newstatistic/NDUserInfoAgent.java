/*
 * Exposes a process-wide facade for recording user information: initContext builds one
 * NDUserInfoSDK with the context's config, upload callbacks, a dynamic-property source and a
 * remote service, and every later call forwards to that SDK instance. Until initContext succeeds,
 * most methods log an error and do nothing, while the getter returns null. The global event
 * provider kept here is shared state: NDUserInfoSDK reads it back through getInstance() each time
 * it builds a record. autoUploadEnable must be set before initContext, because that is the only
 * place it is read.
 */
package com.weltaria.common.newstatistic;

import android.content.Context;

import com.weltaria.common.newstatistic.utils.NDLog;
import com.weltaria.common.newstatistic.utils.RemoteService;

import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NDUserInfoAgent {

    private static final String TAG = "NDStatistic.NDUserInfoAgent";

    /**
     * Created lazily by getInstance with double-checked locking on the class, so concurrent first
     * calls still end up with one agent.
     */
    private static NDUserInfoAgent instance;

    private NDUserInfoSDK ttInstance;
    /**
     * Read only inside initContext; setting it after initialization has no effect on auto
     * flushing.
     */
    private boolean autoUploadEnable;

    public boolean isAutoUploadEnable() {
        return autoUploadEnable;
    }

    public void setAutoUploadEnable(boolean autoUploadEnable) {
        this.autoUploadEnable = autoUploadEnable;
    }

    public static NDUserInfoAgent getInstance() {
        if (instance == null) {
            synchronized (NDUserInfoAgent.class) {
                if (instance == null) {
                    instance = new NDUserInfoAgent();
                }
            }
        }

        return instance;
    }
    public void initContext(Context context, UserInfoCustomGlobalEventInterface eventInterfaceObj, final DynamicPropertiesInterface tracker, final CustomUploadInterface canUpload, final RemoteService service){

        // Runs before the duplicate-init check, so a repeated call still replaces the global event
        // provider even though the SDK is not rebuilt.
        setCustomGlobalEvent(eventInterfaceObj);
        if (ttInstance == null) {
            NDUserInfoConfig userInfoConfig = NDUserInfoConfig.getInstance(context);
            // When config creation fails, ttInstance stays null and every forwarding method keeps
            // logging the before-init error.
            if (userInfoConfig == null) {
                NDLog.e(TAG,"NDUserInfoConfig initialized fail");
                return;
            }
            // The SDK formats each record's user time in this zone, regardless of the device's
            // zone.
            userInfoConfig.setDefaultTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            //统计初始化
            ttInstance = NDUserInfoSDK.sharedInstance(userInfoConfig, service,  new NDUserInfoSDK.UserInfoConfigurationInterface() {

                @Override
                public boolean canUploadDataJudgement() {
                    // With no CustomUploadInterface the judgement is always false, so
                    // startAutoFlush takes its flush-only branch.
                    if (canUpload != null)
                        return canUpload.canUpload();
                    return false;
                }

                @Override
                public void canUploadAccepted() {
                    if (canUpload != null)
                        canUpload.canUploadAccepted();
                }

                @Override
                public int getFailRetryCount() {
                    return REQUEST_FAIL_RETRY_COUNT;
                }

                @Override
                public int getSendInterval() {
                    return REQUEST_FAIL_INTERVAL;
                }
            });

            // Each generated record pulls fresh values from this tracker, so the caller's object
            // is consulted at record time, not now.
            ttInstance.setDynamicSuperPropertiesTracker(new NDUserInfoSDK.UserInfoDynamicSuperPropertiesTracker() {
                @Override
                public JSONObject getDynamicSuperProperties() {
                    return tracker.getDynamicSuperProperties();
                }
            });

            if(autoUploadEnable){
                ttInstance.startAutoFlush();
            }


            // REQUEST_FAIL_INTERVAL is in milliseconds; 60 * 1000 / 1000 logs as 60 (s).
            NDLog.i(TAG,"Current send server interval is == " + (REQUEST_FAIL_INTERVAL/1000) + "(s)");
            NDLog.i(TAG,"Current send server fail retry count is == " + REQUEST_FAIL_RETRY_COUNT);
        }else {
            NDLog.e(TAG,"已经初始化SDK，请勿重复调用");
        }
    }


    public void flushCurrentUserInfo(){
        if(ttInstance != null)
            ttInstance.flushCurrentUserInfo();
        else
            NDLog.e(TAG,"请勿在初始化之前调用此方法");
    }

    public void setUserProperty(String key, String property){
        if(ttInstance != null) {
            // Wraps the single pair in an object so it goes through the same merge as
            // setUserProperties; a JSONException from put is printed and the property is dropped.
            JSONObject hashMap = new JSONObject();
            try {
                hashMap.put(key, property);
                ttInstance.setSuperProperties(hashMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            NDLog.e(TAG,"请勿在初始化之前调用此方法");
    }
    public void setUserProperties(JSONObject hashMap){
        if(ttInstance != null) {
            ttInstance.setSuperProperties(hashMap);
        } else
            NDLog.e(TAG,"请勿在初始化之前调用此方法");
    }
    public void unsetUserProperty(String key){
        if(ttInstance != null) {
            ttInstance.unsetSuperProperty(key);
        } else
            NDLog.e(TAG,"请勿在初始化之前调用此方法");
    }
    public void unsetUserProperties(JSONObject jsonObject){
        if(ttInstance != null) {
            // Null or empty input returns without logging; only the keys are used, and each is
            // removed one at a time.
            if(jsonObject == null || jsonObject.length() <= 0){
                return;
            }

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                ttInstance.unsetSuperProperty(key);
            }
        } else
            NDLog.e(TAG,"请勿在初始化之前调用此方法");
    }

    /**
     * Unlike its neighbours, this method stays silent when called before initialization.
     */
    public void clearUserDefinedProperties(){
        if(ttInstance != null) {
            ttInstance.clearSuperProperties();
        }
    }

    /**
     * Returns null before initialization, so callers must handle a missing result.
     */
    public JSONObject getUserDefineProperties(){
        if(ttInstance != null) {
            return ttInstance.getSuperProperties();
        }
        return null;
    }

    public void flushCurrentUserInfo(boolean saveToDB){
        if(ttInstance != null)
            ttInstance.flushCurrentUserInfo(saveToDB);
        else
            NDLog.e(TAG,"请勿在初始化之前调用此方法");
    }

    /**
     * Handed to the data handle as its send interval in milliseconds, together with the retry
     * count below.
     */
    private static final int REQUEST_FAIL_INTERVAL = 60 * 1000;
    private static final int REQUEST_FAIL_RETRY_COUNT = 5;


    public interface CustomUploadInterface {
        /**
         * 是否允许上传数据
         */
        boolean canUpload();

        /**
         * 允许上传后回调此方法
         */
        void canUploadAccepted();

    }



    public interface DynamicPropertiesInterface{
        JSONObject getDynamicSuperProperties();
    }

    public interface UserInfoCustomGlobalEventInterface{
        JSONObject getCustomGlobalEvent();
    }


    private UserInfoCustomGlobalEventInterface mCustomGlobalEvent;

    /**
     * Package-private so NDUserInfoSDK can merge this object into the top level of each record;
     * returns null while no provider is set.
     */
    JSONObject getCustomGlobalEvent() {
        if(mCustomGlobalEvent != null){
            return mCustomGlobalEvent.getCustomGlobalEvent();
        }

        return null;
    }

    public void setCustomGlobalEvent(UserInfoCustomGlobalEventInterface userInfoCustomGlobalEventInterface) {
        this.mCustomGlobalEvent = userInfoCustomGlobalEventInterface;
    }
}
