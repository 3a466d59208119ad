/*
 * Holds the state shared by ad controllers: the config, ad type, candidate adapter classes and the
 * current adapter. init scans each adapter class for static int fields named ADPLAT_ID through
 * ADPLAT_ID4 and maps every value to its class, which getClassByAdPlatId then resolves. The report
 * methods send events through DAUConstant, each a parameter string from the config followed by a
 * fixed upType code.
 */
package com.jh.controllers;

import android.content.Context;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DBTApiAdapterConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUConstant;
import com.jh.utils.DAULogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public abstract class DAUBaseController {
    private String TAG = "DAUBaseController";
    protected DAUAdzBaseConfig config;
    protected String AdType;
    protected List<Class<?>> adapters = null;
    protected DAUAdsAdapter adapter;
    /**
     * Filled by init; when two classes declare the same id, the later class in adapters wins.
     */
    private HashMap<Integer, Class<?>> mAdapterPlatId = new HashMap<>();

    public void init(Context context) {
        setClassPlatIdMap();
    }

    private void setClassPlatIdMap() {
        if (adapters == null) {
            return;
        }
        for (Class<?> adapterClazz : adapters) {
            Field[] publicFiels = adapterClazz.getDeclaredFields();
            if (publicFiels == null || publicFiels.length < 1) {
                return;
            }
            for (Field field : publicFiels) {
                // setAccessible lets private id fields be read; getInt(null) works only for static
                // fields, and any other field throws and is logged.
                field.setAccessible(true);
                if ("ADPLAT_ID".equals(field.getName())
                        || "ADPLAT_ID2".equals(field.getName())
                        || "ADPLAT_ID3".equals(field.getName())
                        || "ADPLAT_ID4".equals(field.getName())) {
                    try {
                        int platid = field.getInt(null);
                        mAdapterPlatId.put(platid, adapterClazz);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void reSetConfig(DAUAdzBaseConfig config) {
        this.config = config;
        log("reSetConfig : " + this.config);
    }

    Class<?> getClassByAdPlatId(int platId) {
        // Ids above 10000 drop their last two digits, so 10801 looks up 108. An unmapped id known
        // to DBTApiAdapterConfig falls back to the class under id 0, which may be null; otherwise
        // the result is null.
        if (platId > 10000) {
            platId = platId / 100;
        }
        Class<?> cls = null;
        if (mAdapterPlatId.containsKey(platId)) {
            return mAdapterPlatId.get(platId);
        } else if (DBTApiAdapterConfig.getDbtApiIds(platId) != null) {
            return mAdapterPlatId.get(0);
        }
        return cls;
    }

    private String getParam(int type) {
        // Without a config the reports send only the upType suffix, for example "&upType=7".
        if (config == null) {
            return "";
        }
        return DAUConstant.getInstance().getParam(config.adzType, type, config.adzId);
    }

    /**
     * 上报广告轮换请求事件
     */
    public void reportRotaRequestAd() {
        String param = getParam(0);
        // Code 7 marks a rotation request; the sibling methods send 9 for its failure, 11 for an
        // outside request failure, 8 for the last ad shown, 5 for a platform request, 6 for a
        // platform return and 12 for a click.
        param += "&upType=7";
        DAUConstant.getInstance().reportSever(param);
    }

    /**
     * 上报广告轮换请求失败事件
     */
    public void reportRotaRequestAdFail() {
        String param = getParam(0);
        param += "&upType=9";
        DAUConstant.getInstance().reportSever(param);
    }

    /**
     * 上报请求外网失败
     */
    public void reportReqOutAdFail() {
        String param = getParam(0);
        param += "&upType=11";
        DAUConstant.getInstance().reportSever(param);
    }

    /**
     * 上报最后一次展示的广告
     */
    public void reportlLastAdShow() {
        String param = getParam(0);
        param += "&upType=8";
        DAUConstant.getInstance().reportSever(param);
    }

    /**
     * 上报平台请求
     */
    public void reportPlatformRequest() {
        String param = getParam(0);
        param += "&upType=5";
        DAUConstant.getInstance().reportSever(param);
    }

    /**
     * 上报平台返回
     */
    public void reportPlatformBack() {
        String param = getParam(0);
        param += "&upType=6";
        DAUConstant.getInstance().reportSever(param);
    }

    /**
     * 上报平台被点击,游戏位点击上报
     */
    public void reportPlatformClick() {
        String param = getParam(0);
        param += "&upType=12";
        log(" 游戏位点击 12 param : ");
        DAUConstant.getInstance().reportSever(param);
    }

    private void log(String message){
        DAULogger.LogDByDebug(TAG+ "-" + AdType + "-" + message);
    }
}
