package gson.config.bean.local;

import java.util.List;

/**
 * 广告位下一个平台的分配项
 */
public class IdsInfo {
    private int platformId;
    private String idVals;
    private int priority;
    private double percent;
    private int groupId;
    private double reqInter;
    private double banShowTime;
    private double vSplaShowTm;
    private String timesLimit;
    private int clickAreaLegal;
    private int doublePop;
    private int clsBtnPosition;
    private String clsBtnSize;
    private int ensure;
    private int maxReqFailTimes;
    private int retryTimes;
    /**
     * Boxed so that a missing key stays null; the other numeric fields default to 0.
     */
    private Double price;
    private double rate;
    private String currency;
    /**
     * An int here, so a fractional JSON value for this key fails to parse, unlike in Adzs.
     */
    private int rotaTimeout;
    private List<VirIds> virIds;

    public int getPlatformId() {
        return platformId;
    }

    public String getIdVals() {
        return idVals;
    }

    public int getPriority() {
        return priority;
    }

    public double getPercent() {
        return percent;
    }

    public int getGroupId() {
        return groupId;
    }

    public double getReqInter() {
        return reqInter;
    }

    public double getBanShowTime() {
        return banShowTime;
    }

    /**
     * The JSON key comes from the field name vSplaShowTm; the getter's spelling plays no part in
     * parsing.
     */
    public double getvSplaShowTm() {
        return vSplaShowTm;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public int getClickAreaLegal() {
        return clickAreaLegal;
    }

    public int getDoublePop() {
        return doublePop;
    }

    public int getClsBtnPosition() {
        return clsBtnPosition;
    }

    public String getClsBtnSize() {
        return clsBtnSize;
    }

    public int getEnsure() {
        return ensure;
    }

    public int getMaxReqFailTimes() {
        return maxReqFailTimes;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public Double getPrice() {
        return price;
    }

    public double getRate() {
        return rate;
    }

    public String getCurrency() {
        return currency;
    }

    public int getRotaTimeout() {
        return rotaTimeout;
    }

    public List<VirIds> getVirIds() {
        return virIds;
    }
}
