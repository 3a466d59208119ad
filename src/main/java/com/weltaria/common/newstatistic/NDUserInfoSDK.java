/*
 * Keeps one SDK object per Android context and token, each storing its super properties and enable
 * flag in a SharedPreferences file of its own. sharedInstance creates the object on first request
 * and wraps its UserInfoDataHandle so the retry count, send interval, upload check and poster all
 * come from the caller's callbacks and RemoteService. generateLoggingInfo builds one record from
 * stored super properties, dynamic properties, predefined values and the agent's global event,
 * then hands it to the data handle with the token. Once stop writes the flag, every method gated
 * on it returns early for that token.
 */
package com.weltaria.common.newstatistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.newstatistic.persistence.StorageEnableFlag;
import com.weltaria.common.newstatistic.persistence.StorageSuperProperties;
import com.weltaria.common.newstatistic.utils.NDLog;
import com.weltaria.common.newstatistic.utils.NDUtils;
import com.weltaria.common.newstatistic.utils.PropertyUtils;
import com.weltaria.common.newstatistic.utils.RemoteService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private Implementation of NDUserInfoAPI interface
 */
class NDUserInfoSDK implements NDUserInfoAPI{
    private static final String TAG = "NDStatistic.NDUserInfoSDK";

    // Maps each context to its token-to-instance map
    private static final Map<Context, Map<String, NDUserInfoSDK>> sInstanceMap = new HashMap<>();

    // Base name of the SharedPreferences files used by the SDK
    private static final String PREFERENCE_NAME = "com.tallara.nduserinfo";

    private static final SharedPreferencesLoader sPrefsLoader = new SharedPreferencesLoader();
    /**
     * Loaded once for the base file name and shared by all instances, unlike the per-token future
     * built in the constructor.
     */
    private static Future<SharedPreferences> sStoredSharedPrefs;

    // Persistent members, backed by the per-token SharedPreferences.
    private final StorageSuperProperties mSuperProperties;
    /**
     * Read on every gated call; stop() writes false here.
     */
    private final StorageEnableFlag mEnableFlag;

    private SystemInformation mSystemInformation;

    /**
     * Obtained through the overridable getDataHandleInstance, which is how sharedInstance injects
     * its callbacks.
     */
    private final UserInfoDataHandle mMessages;

    private UserInfoDynamicSuperPropertiesTracker mDynamicSuperPropertiesTracker;

    private NDUserInfoConfig mConfig;

    boolean hasDisabled() {
        return !isEnabled();
    }

    public boolean isEnabled() {
        return mEnableFlag.get();
    }

    private void disableSDK() {
        mEnableFlag.put(false);
    }

    /**
     * You shouldn't instantiate NDUserInfoSDK objects directly
     * Use the static factory method NDUserInfoSDK.sharedInstance
     * to get an instance.
     */
    NDUserInfoSDK(NDUserInfoConfig config) {
        mConfig = config;

        if (null == sStoredSharedPrefs) {
            sStoredSharedPrefs = sPrefsLoader.loadPreferences(mConfig.mContext, PREFERENCE_NAME);
        }

        // For token "abc" the file is "com.tallara.nduserinfo_abc". Each token therefore has its
        // own super properties and enable flag.
        Future<SharedPreferences> storedSharedPrefs = sPrefsLoader.loadPreferences(mConfig.mContext, PREFERENCE_NAME + "_" + config.mToken);
        // Both storages share the same per-token future, so they read and write one file.
        mEnableFlag = new StorageEnableFlag(storedSharedPrefs);
        mSuperProperties = new StorageSuperProperties(storedSharedPrefs);

        mSystemInformation = SystemInformation.getInstance(mConfig.mContext);
        // Called from the constructor, so an override runs before any subclass construction has
        // finished.
        mMessages = getDataHandleInstance(mConfig.mContext);
        NDLog.i(TAG, String.format(Locale.CHINA, "NDUserInfoSDK Initialized with Version : %s, Launch Mode: %s", "2.3.9.3",config.getMode().name()));
    }

    /**
     * Use this method to get an instance of NDUserInfoSDK for your project.
     *
     * @param config  NDUserInfoConfig instance
     * @return the NDUserInfoSDK instance for the config's context and token, or null if config is null.
     */
    public static NDUserInfoSDK sharedInstance(NDUserInfoConfig config, RemoteService service, UserInfoConfigurationInterface configuration) {


        // Returns null without registering anything; callers such as the agent then hold no SDK.
        if (null == config) {
            NDLog.w(TAG, "Cannot initial SDK instance with null config instance.");
            return null;
        }

        // Locking the static map makes lookup and creation atomic, so two threads with the same
        // context and token get one instance.
        synchronized (sInstanceMap) {
            Map<String, NDUserInfoSDK> instances = sInstanceMap.get(config.mContext);
            // A context's first instance creates its token map and starts the quit-safely service;
            // later tokens for that context do not start it again.
            if (null == instances) {
                instances = new HashMap<>();
                sInstanceMap.put(config.mContext, instances);

                // start awaiting for safe quit signal under single instance scenario
                NDQuitSafelyService.getInstance(config.mContext).start();
            }

            // For an existing token, the service and configuration passed in this call are ignored
            // and the earlier instance is returned.
            boolean instanceExists = null != instances.get(config.mToken);
            if (!instanceExists) {
                // The anonymous subclass routes every data-handle hook to this call's
                // configuration and service instead of the shared UserInfoDataHandle.
                NDUserInfoSDK instance = new NDUserInfoSDK(config) {
                    @Override
                    protected UserInfoDataHandle getDataHandleInstance(Context context) {

                        return new UserInfoDataHandle(context) {
                            @Override
                            protected int getFailRetryCount() {
                                return configuration.getFailRetryCount();
                            }

                            @Override
                            protected int getSendInterval() {
                                return configuration.getSendInterval();
                            }

                            @Override
                            protected boolean canUploadJudgement() {
                                return configuration.canUploadDataJudgement();
                            }

                            @Override
                            protected void canUploadAccepted() {
                                configuration.canUploadAccepted();
                            }

                            @Override
                            protected RemoteService getPoster() {
                                return service;
                            }
                        };
                    }
                };
                instances.put(config.mToken, instance);
                return instance;
            }
            return instances.get(config.mToken);
        }
    }

    /**
     * Merges the given properties into the stored super properties.
     * @param superProperties
     */
    public void setSuperProperties(JSONObject superProperties) {
        if (hasDisabled()) {
            return;
        }
        try {

            // Invalid or null input is rejected as a whole; it throws only when the config asks
            // for exceptions, otherwise it is dropped.
            if (null == superProperties || !PropertyUtils.checkProperty(superProperties)) {

                if (mConfig.shouldThrowException()) {
                    throw new NDDebugException("Set super properties failed. Please refer to the SDK debug log for details.");
                }

                return;
            }


            // Read, merge and write run under the storage object's lock, the same lock used by
            // unset, clear and get, so concurrent updates are not lost.
            synchronized (mSuperProperties) {
                final JSONObject propCache = mSuperProperties.get();
                NDUtils.mergeJSONObject(superProperties, propCache);
                mSuperProperties.put(propCache);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Remove a single super property. If the super property does not exist,
     * this method has no effect.
     *
     * @param superPropertyName superPropertyName
     */
    public void unsetSuperProperty(String superPropertyName) {
        if (hasDisabled()) {
            return;
        }

        if (superPropertyName == null) {
            return;
        }

        try {

            synchronized (mSuperProperties) {
                // Removing a key that is absent leaves the object unchanged, and it is still
                // written back.
                JSONObject propCache = mSuperProperties.get();
                propCache.remove(superPropertyName);
                mSuperProperties.put(propCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Erase all currently-defined super properties.
     */
    public void clearSuperProperties() {

        if (hasDisabled()) {
            return;
        }
        synchronized (mSuperProperties) {
            // Replaces the stored object with an empty one rather than removing keys one by one.
            mSuperProperties.put(new JSONObject());
        }
    }

    public void setDynamicSuperPropertiesTracker(UserInfoDynamicSuperPropertiesTracker dynamicSuperPropertiesTracker) {
        // Ignored while disabled, so records built later get no dynamic properties from this
        // tracker.
        if (hasDisabled()) {
            return;
        }
        mDynamicSuperPropertiesTracker = dynamicSuperPropertiesTracker;
    }


    /**
     * Upload configuration callbacks.
     */
    public interface UserInfoConfigurationInterface {
        public boolean canUploadDataJudgement();
        public void canUploadAccepted();
        public int getSendInterval();
        public int getFailRetryCount();
    }

    public interface UserInfoDynamicSuperPropertiesTracker {
        public JSONObject getDynamicSuperProperties();
    }

    /**
     * 停止事件上报，针对用户类型事件
     */
    @Override
    public void stop() {
        // Only the stored flag changes; queued data is untouched, and flush() is not gated by it.
        disableSDK();
    }

    /**
     * 立即生成一次用户数据
     */
    @Override
    public void flushCurrentUserInfo() {
        if (isEnabled()) {
            generateLoggingInfo(false);
        }
    }

    public void startAutoFlush(){
        // When upload is allowed, a record is generated and the acceptance callback fires
        // afterwards; otherwise only data already queued for this token is flushed.
        if(mMessages.canUploadJudgement()){
            flushCurrentUserInfo();
            NDLog.i(TAG, "Meet the conditions of 【 Auto Upload 】, Gonna upload Soon.");
            mMessages.canUploadAccepted();
        }else {
            mMessages.flush(mConfig.mToken);
        }
    }

    /**
     * 立即上报以前积累起来的用户数据
     */
    @Override
    public void flush() {
        mMessages.flush(mConfig.mToken);
    }

    /**
     * 立即生成一次用户数据
     */
    public void flushCurrentUserInfo(boolean saveToDB) {
        if (isEnabled()) {
            generateLoggingInfo(saveToDB);
        }
    }

    /**
     * 获取内部属性集合
     */
    public JSONObject getSuperProperties() {
        // Read without checking the enable flag, so stored values remain readable after stop().
        synchronized (mSuperProperties) {
            return mSuperProperties.get();
        }
    }


    void generateLoggingInfo(boolean saveToDB) {
        // Collects super properties and, later, dynamic properties; this ends up under the
        // "properties" key.
        final JSONObject filedProps = new JSONObject();

        // 合并用户个性化属性
        final JSONObject superPropCache = getSuperProperties();
        final JSONObject userDataObject = new JSONObject();

        try {

            NDUtils.mergeJSONObject(superPropCache, filedProps);


            // 动态属性
            if (null != mDynamicSuperPropertiesTracker) {
                final JSONObject dynamicSuperProperties =
                        mDynamicSuperPropertiesTracker.getDynamicSuperProperties() ;

                // Dynamic properties that fail the check are skipped, but the record is still
                // built from the stored ones.
                if (null != dynamicSuperProperties && PropertyUtils.checkProperty(dynamicSuperProperties)) {
                    NDUtils.mergeJSONObject(dynamicSuperProperties, filedProps);
                }

                userDataObject.put("properties", filedProps);

                generatePredefineGlobalValues(userDataObject);

                // The global event is merged into the top level of the record, beside report_type
                // and _uuid, not into properties.
                JSONObject customGlobalEvent = NDUserInfoAgent.getInstance().getCustomGlobalEvent();
                if(customGlobalEvent != null){
                    NDUtils.mergeJSONObject(customGlobalEvent, userDataObject);
                }
            }

        } catch (Exception e){
            // An exception partway through is printed, and whatever was already put into
            // userDataObject is still saved below.
            e.printStackTrace();
        }

        // saveToDB is passed through unchanged; flushCurrentUserInfo() always passes false.
        mMessages.saveUserData(userDataObject, mConfig.mToken, saveToDB);
    }

    // Adds report type, a random uuid and the current user time
    void generatePredefineGlobalValues(final JSONObject userDataObject) throws JSONException {

        // A fresh random UUID per record, so two records generated in the same millisecond still
        // differ.
        String preDefineUUIDValue = UUID.randomUUID().toString();
        // A new formatter per call, because SimpleDateFormat is not thread-safe and records can be
        // generated from different threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

        // Uses the config's default zone; through the agent that is Asia/Shanghai.
        sdf.setTimeZone(mConfig.getDefaultTimeZone());
        String preDefineUserTime = sdf.format(new Date());
        int preDefineReportType = 1;

        userDataObject.put("report_type", preDefineReportType);
        userDataObject.put("_uuid", preDefineUUIDValue);
        userDataObject.put("_user_time", preDefineUserTime);
    }

    /**
     * Default used when no override is given; the instances from sharedInstance override it.
     */
    protected UserInfoDataHandle getDataHandleInstance(Context context) {
        return UserInfoDataHandle.getInstance(context);
    }

}
