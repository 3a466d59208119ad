package gson.config.bean.local;

import java.util.List;

/**
 * 广告配置 JSON 的根（打包的 assets 配置与 getAdzCfg.do 的应答）
 */
public class AdzConfig {
    private String code;
    private String appId;
    private String cfgVer;
    private String country;
    private String adsUpMoreDtl;
    private String storeUrl;
    private String category;
    /**
     * Gson fills fields by name, and a key missing from the JSON leaves its field null, adzs
     * included.
     */
    private List<Adzs> adzs;

    public String getCode() {
        return code;
    }

    public String getAppId() {
        return appId;
    }

    public String getCfgVer() {
        return cfgVer;
    }

    public String getCountry() {
        return country;
    }

    public String getAdsUpMoreDtl() {
        return adsUpMoreDtl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getCategory() {
        return category;
    }

    public List<Adzs> getAdzs() {
        return adzs;
    }
}
