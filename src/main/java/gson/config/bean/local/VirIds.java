package gson.config.bean.local;

/**
 * 聚合平台下的子平台广告 id
 */
public class VirIds {
    private int platformId;
    private String virId;

    public int getPlatformId() {
        return platformId;
    }

    public String getVirId() {
        return virId;
    }

    @Override
    public String toString() {
        // virId is printed as it is, and null shows as null.
        return "VirIds{platformId=" + platformId + ", virId=" + virId + "}";
    }
}
