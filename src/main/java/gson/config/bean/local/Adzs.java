package gson.config.bean.local;

import java.util.List;

/**
 * 广告配置中的一个广告位
 */
public class Adzs {
    /**
     * Gson fills fields by name. A missing numeric key leaves 0, and a missing string or list key
     * leaves null.
     */
    private int zoneType;
    private String zkey;
    private String adzId;
    private int jhType;
    private String jhId;
    private String adzVer;
    private String zoneSize;
    private int acceptType;
    /**
     * This is a double here, but the field of the same name in IdsInfo is an int.
     */
    private double rotaTimeout;
    private double reqTimeout;
    private double spaceTime;
    private double delayTime;
    private double dayDelayTime;
    private double reqInterTime;
    private int priority;
    private String timesLimit;
    private int closeBtn;
    private double banRefreshTime;
    private double banCloseTime;
    private double interOtherItst;
    private double countDown;
    private int splaClickSkip;
    private double splaMaxShowTm;
    /**
     * Null when the key is absent, just like idsInfo.
     */
    private List<VirIds> virIds;
    private List<IdsInfo> idsInfo;

    public int getZoneType() {
        return zoneType;
    }

    public String getZkey() {
        return zkey;
    }

    public String getAdzId() {
        return adzId;
    }

    public int getJhType() {
        return jhType;
    }

    public String getJhId() {
        return jhId;
    }

    public String getAdzVer() {
        return adzVer;
    }

    public String getZoneSize() {
        return zoneSize;
    }

    public int getAcceptType() {
        return acceptType;
    }

    public double getRotaTimeout() {
        return rotaTimeout;
    }

    public double getReqTimeout() {
        return reqTimeout;
    }

    public double getSpaceTime() {
        return spaceTime;
    }

    public double getDelayTime() {
        return delayTime;
    }

    public double getDayDelayTime() {
        return dayDelayTime;
    }

    public double getReqInterTime() {
        return reqInterTime;
    }

    public int getPriority() {
        return priority;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public int getCloseBtn() {
        return closeBtn;
    }

    public double getBanRefreshTime() {
        return banRefreshTime;
    }

    public double getBanCloseTime() {
        return banCloseTime;
    }

    public double getInterOtherItst() {
        return interOtherItst;
    }

    public double getCountDown() {
        return countDown;
    }

    public int getSplaClickSkip() {
        return splaClickSkip;
    }

    public double getSplaMaxShowTm() {
        return splaMaxShowTm;
    }

    public List<VirIds> getVirIds() {
        return virIds;
    }

    public List<IdsInfo> getIdsInfo() {
        return idsInfo;
    }
}
