/*
 * Builds one shared query string of app, device and attribution fields, adds per-ad fields to it,
 * and posts signed strings to a fixed report endpoint on background threads. The singleton from
 * getInstance holds reportParams and mShowMoreDate, and setReportParams writes both. getParam and
 * getGameParam only read them, so setReportParams must run first. Before that, getParam returns
 * only the ad fields and getGameParam returns an empty string. reportSever appends an MD5 sign of
 * the whole string before sending it.
 */
package com.jh.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jh.utils.DAULogger;
import com.valdarix.api.utils.EncodeUtil;
import com.valdarix.api.utils.SDKCommonFunc;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.newstatistic.SystemInformation;
import com.weltaria.common.utils.AdvertisingId;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.InstallUtils;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.weltaria.common.utils.VersionUtils;
import com.tallara.common.statistic.StatisticFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DAUConstant {
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    static DAUConstant instance = null;

    public static final double SDK_VER = 6.43;

    /**
     * Encoded host name. reportSever decodes it with EncodeUtil.getBase64Decode and passes it,
     * with the IP and port below, to NetUtil.sendDataByDbtClient.
     */
    public static final String Reprot_Server_Domain = "uNmL55WYtJXZoR3bn9GduAXdzRWY";
    public static final String Reprot_Server_Ip = "203.0.113.10";


    public static final int Reprot_Server_Port = 7001;

    /**
     * Sent as upVer in every base report string.
     */
    private static String UP_VER = "2.8";

    /**
     * Set by setReportParams from the online config "add_more_game_data". Only 1 adds the extended
     * device fields, but any nonzero value makes getGameParam return game fields. For example, 2
     * gives game fields without the extended fields.
     */
    private int mShowMoreDate=0;

    /**
     * Stays empty until setReportParams has run.
     */
    private String reportParams = "";

    /**
     * Each report runs on a pooled thread, so the network send never blocks the caller.
     */
    ExecutorService service = Executors.newCachedThreadPool();

    /**
     * Double-checked locking, so concurrent first calls create only one instance.
     */
    public static DAUConstant getInstance() {
        if (instance == null) {
            synchronized (DAUConstant.class) {
                if (instance == null) {
                    instance = new DAUConstant();
                }
            }
        }
        return instance;
    }

    /**
     * Signs param with its lowercase MD5 and sends it asynchronously, so "a=1" goes out as
     * "a=1&sign=<md5 of a=1>". Exceptions are printed and not rethrown, so the caller gets no
     * failure signal.
     */
    public void reportSever(final String param) {
        // Recreates the pool if it has been set to null, so a report is never dropped for lack of
        // an executor.
        if (service == null) {
            service = Executors.newCachedThreadPool();
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = EncryptUtil.getMD5String(param);
                    String s = param + "&sign=" + key.toLowerCase();
                    NetUtil.sendDataByDbtClient(s, EncodeUtil.getBase64Decode(DAUConstant.Reprot_Server_Domain), DAUConstant.Reprot_Server_Ip, DAUConstant.Reprot_Server_Port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns an empty string while mShowMoreDate is 0. Otherwise it returns three fields, each
     * with a leading '&', so the result can be appended straight after another parameter string.
     * Missing game or mode names are sent as empty values.
     */
    public String getGameParam() {
        if(mShowMoreDate == 0){
            return "";
        }
        String params = "";
        HashMap<String, Object> stringObjectHashMap = StatisticFilter.getInstance().getGameProperties();
        String game_name = (String) stringObjectHashMap.get("game_name");
        String mode_name = (String) stringObjectHashMap.get("mode_name");
        Object mode_level = stringObjectHashMap.get("mode_level");
        if (TextUtils.isEmpty(game_name)) {
            game_name = "";
        }
        if (TextUtils.isEmpty(mode_name)) {
            mode_name = "";
        }
        String mode_level_str = String.valueOf(mode_level);
        if (TextUtils.isEmpty(mode_level_str)) {
            mode_level_str = "";
        }
        params = params + "&gameName=" + game_name;
        params = params + "&modeName=" + mode_name;
        params = params + "&modeLevel=" + mode_level_str;

        return params;
    }

    /**
     * Appends the ad fields and a fresh random UUID to the cached base string. For adzType 1,
     * platformId 5 and adzId "x" it gives base + "&adzType=1&platformId=5&adzId=x&uuid=<random>".
     * The base ends in "devType=1", so the first '&' joins cleanly.
     */
    public String getParam(int adzType, int platformId, String adzId) {
        return getInstance().getReportParams() + "&adzType=" + adzType + "&platformId=" + platformId + "&adzId=" + adzId  + "&uuid=" + UUID.randomUUID().toString();
    }


    /**
     * Collects all fields into a map and then serialises them into reportParams. It must be called
     * with a Context before getParam. Each call rereads the online config, so calling again
     * refreshes mShowMoreDate and the extended fields.
     */
    public void setReportParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("appId", DAUAdzManager.getInstance().appId);
        params.put("appVer", VersionUtils.getInstance().getVersionName(context));
        params.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
        params.put("pkg", CommonUtil.getAppPkgName(context));
        params.put("tchnl", ChannelUtil.instance().getUmengChannel());
        params.put("insver", InstallUtils.getInstance().getInstallVersion(context));
        params.put("deviceId", DevicesUtils.getDeviceId(false));
        if (DevicesUtils.isRootSystem()) {
            params.put("isbroken", 1 + "");
        } else {
            params.put("isbroken", 0 + "");
        }
        params.put("aid", DevicesUtils.getAndroidId());
        params.put("model", SDKCommonFunc.urlEncode(DevicesUtils.getMode()));
        params.put("imei", DevicesUtils.getIMEI());
        params.put("imsi", DevicesUtils.getIMSI());
        params.put("mac", DevicesUtils.getLocalMacAddress(context));
        params.put("upVer", UP_VER);
        params.put("chnl", ChannelUtil.instance().getAppChannel() + DAUAdzManager.getInstance().chanl_TestAB);
        params.put("afId", UnionIdUtils.getAppsflyerId(context));
        params.put("media", UnionIdUtils.getAppsflyerMedia(context));
        params.put("camp", UnionIdUtils.getAppsflyerCamp(context));
        params.put("siteId",UnionIdUtils.getAppsflyerSetid(context));
        params.put("gaid", AdvertisingId.getIntance().getGAID());

        // The dbtid value comes from a different source depending on whether the app type is SDK.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            params.put("dbtid", UnionIdUtils.getDbtId(UserAppHelper.curApp()));
        } else {
            params.put("dbtid", UnionIdUtils.getInstance().getUmengAppKey());
        }

        // A missing or non-numeric config value falls back to the default 0.
        mShowMoreDate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("add_more_game_data"), 0);

        // Only exactly 1 adds these fields.
        if(mShowMoreDate == 1){
            params.put("chnlFlag",ChannelUtil.instance().getCachedCHNL_FLAG());
            params.put("chnlCountry",ChannelUtil.instance().getCachedCHNL_COUNTRY());
            params.put("chnlAzb",ChannelUtil.instance().getCachedCHNL_AZB());
            params.put("chnlAb",ChannelUtil.instance().getCachedCHNL_AB());
            Map<String, Object> pphoneInfoMap = SystemInformation.getInstance(context).getDeviceInfo();
            params.put("instTime",String.valueOf(InstallUtils.getInstance().getFirstInstallTime(context)));
            params.put("fstOpenTime",String.valueOf(InstallUtils.getInstance().getCurrentInstallTime(context)));
            params.put("brand",(String)pphoneInfoMap.get("_brand"));
            if(DevicesUtils.isTabletDevice(context)){
                params.put("ifTablet","1");
            }else {
                params.put("ifTablet","0");
            }
            params.put("manuFacturer",(String)pphoneInfoMap.get("_mfr"));
            params.put("devModel",(String)pphoneInfoMap.get("_dev_model"));
            params.put("osType","1");//1为安卓系统
            params.put("lang",DevicesUtils.getOsLanguage(context));
            params.put("zone",DevicesUtils.getOsTimeZone(context));//时区
        }

        String param = "";
        String key;
        String value;
        // Each entry becomes "key=value&" in HashMap iteration order, which is unspecified, so
        // field order can differ between builds of the string. Only model is URL-encoded, and a
        // null value is written as the text null by string concatenation.
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry element = (Map.Entry) it.next();
            key = (String) element.getKey();
            value = (String) element.getValue();
            param += key + "=" + value + "&";
        }
        // Added last so the string never ends with a trailing '&'.
        param += "devType=1";
        this.reportParams = param;
        DAULogger.LogDByDebug("setReportParams  reportParams : "+reportParams);
    }

    public String getReportParams() {
        return reportParams;
    }

}
