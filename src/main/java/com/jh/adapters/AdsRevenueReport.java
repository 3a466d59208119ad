/*
 * Turns each ad's revenue, given in micros, into two kinds of analytics events. init parses the
 * online parameter ad_top_revenue into a window length in days and a ladder of labelled revenue
 * thresholds. reportAdsReveue adds each revenue to a window total kept in shared preferences, and
 * through addAccumulationForUploadLevels and getSatisfiedLimitLabel it sends a one-time event for
 * each newly reached threshold. Separately it buffers revenue until the sum reaches 0.01 and then
 * forwards that sum to FirebaseHelper. init must run first for the ladder events; without it only
 * the 0.01 buffering happens.
 */
package com.jh.adapters;

import android.text.TextUtils;

import com.jh.adapters.AdsRevenueReport.AdsRevenueLtvBean.LimitLabelBean;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;
import com.weltaria.common.utils.TypeUtil;
import com.tallara.common.statistic.FirebaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdsRevenueReport {
    private static final String TAG = "AdsRevenueReport";
    /**
     * Null until init parses the parameter successfully; reportAdsReveue skips the ladder events
     * while it is null.
     */
    private AdsRevenueLtvBean ltvBean;
    /**
     * Day index on which the current window began; while null, the stored value is read instead,
     * with a default of 0.
     */
    private Long accumulatedDay;
    /**
     * Window total, loaded lazily by cacheAccumulationRevenue and written back to preferences by
     * setAccumulationRevenue.
     */
    private Float accumulatedRevenue;
    /**
     * Ladder entry last returned in this window. It must be an instance from ltvBean's list,
     * because lookups use indexOf and == and LimitLabelBean does not override equals.
     */
    private LimitLabelBean lastLabel;
    private static final String SP_LOCAL_VALUE = "sp_local_total_new_value";
    /**
     * Keys, each a label followed by its limit, of ladder entries already reported in this window;
     * init creates it only when the parameter is non-empty.
     */
    private List<String> uploadedList;

    /**
     * 初始化
     */
    public void init() {
        // The expected form is a day count followed by label_limit pairs, e.g.
        // "7,top3_1.0,top2_0.5,top1_0.1" gives a 7-day window with three thresholds.
        String ads_ltv = BaseActivityHelper.getOnlineConfigParams("ad_top_revenue");
        ads_ltv = TypeUtil.ObjectToStringDef(ads_ltv, null);
        if (!TextUtils.isEmpty(ads_ltv)) {
            // Loaded before parsing so the list of reported keys exists whenever ltvBean can
            // become non-null.
            cacheUploadedListString();
            String[] array = ads_ltv.split(",");
            boolean parse_success = true;
            String message = null;
            List<LimitLabelBean> list = new ArrayList<>();
            int day = 0;
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    String d = array[0];
                    if (!TextUtils.isEmpty(d)) {
                        try {
                            day = Integer.parseInt(d);
                        } catch (NumberFormatException e) {
                            parse_success = false;
                            message = "Day format error! ads_ltv == " + ads_ltv;
                            break;
                        }
                    } else {
                        parse_success = false;
                        message = "Day empty error! ads_ltv == " + ads_ltv;
                        break;
                    }
                } else {
                    String s = array[i];
                    if (!TextUtils.isEmpty(s)) {
                        // A label containing "_" yields more than two parts and fails the whole
                        // parse.
                        String[] parts = s.split("_");
                        if (parts.length != 2) {
                            parse_success = false;
                            message = "Limit format error! ads_ltv == " + ads_ltv;
                            break;
                        }
                        String l = parts[0];
                        String r = parts[1];
                        if (!TextUtils.isEmpty(l) && !TextUtils.isEmpty(r)) {
                            float limit;
                            try {
                                limit = Float.parseFloat(r);
                            } catch (NumberFormatException e) {
                                parse_success = false;
                                message = "Limit format error! ads_ltv == " + ads_ltv;
                                break;
                            }
                            list.add(new LimitLabelBean(l, limit));
                        } else {
                            parse_success = false;
                            message = "Limit format error! ads_ltv == " + ads_ltv;
                            break;
                        }
                    } else {
                        parse_success = false;
                        message = "Limit empty error! ads_ltv == " + ads_ltv;
                        break;
                    }
                }
            }
            // Any error leaves ltvBean unset, so a partly parsed ladder is never used.
            if (parse_success) {
                ltvBean = new AdsRevenueLtvBean(day, list);
                // getSatisfiedLimitLabel reads the list as ascending by limit, so the parameter
                // must list thresholds from highest to lowest; the example above becomes 0.1, 0.5,
                // 1.0.
                Collections.reverse(ltvBean.getData());
                DBTLogger.LogD(TAG, "Parse ads_ltv success");
            } else {
                DBTLogger.LogD(TAG, message);
            }
        } else {
            DBTLogger.LogD(TAG, "Not found ads_ltv online params");
        }
    }

    /**
     * 上传计算好的值
     *
     * @param valueMicros
     * @param platId
     * @param adzCode
     * @param adapterName
     * @param precisionType
     */
    public void reportAdsReveue(float valueMicros, int platId, String adzCode, String adapterName, int precisionType) {
        // Converts micros to currency units, so 2500 micros gives 0.0025.
        float adValue = valueMicros / 1e6f;
        DBTLogger.LogD(TAG, "reportAdsRevenue valueMicros == " + adValue);
        if (ltvBean != null) {
            List<LimitLabelBean> list = addAccumulationForUploadLevels(adValue);
            if (list != null && list.size() > 0) {
                for (LimitLabelBean bean : list) {
                    // With a 7-day window and label top1 the event is ads_revenue_7days_top1;
                    // every newly reached entry, including lower ones jumped over, gets its own
                    // event.
                    String eventName = "ads_revenue_" + ltvBean.getDays() + "days_" + bean.getLabel();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("att", true);
                    StatisticUtils.onNewEventOnlyOnce(eventName, params, new int[]{4, 3});
                    DBTLogger.LogD(TAG, "onEventAdsRevenue eventName == " + eventName);
                }
            }
        }

        //ltv 处理。
        float localTotalValue = SharedPreferencesUtil.getInstance().getFloat(UserApp.curApp(), SP_LOCAL_VALUE, 0.0f);
        localTotalValue += adValue;
        // Small values stay in preferences until the running total reaches 0.01. For example,
        // 0.004 + 0.004 = 0.008 is saved, and a further 0.004 gives 0.012, which is reported and
        // reset to 0. The platform id, zone code, adapter name and precision type of the last ad are
        // sent with the combined total.
        if (localTotalValue < 0.01f) {
            SharedPreferencesUtil.getInstance().setFloat(UserApp.curApp(), SP_LOCAL_VALUE, localTotalValue);
            DBTLogger.LogD(TAG, "0.01 limit save localTotalValue == " + localTotalValue);
        } else {
            DBTLogger.LogD(TAG, "0.01 limit report localTotalValue == " + localTotalValue);
            FirebaseHelper.onEventAdsRevenue(localTotalValue, platId, adzCode, adapterName, precisionType);
            SharedPreferencesUtil.getInstance().setFloat(UserApp.curApp(), SP_LOCAL_VALUE, 0.0f);
        }
    }

    /**
     * 累加收入，返回当前满足的档位
     * @param value 累计today的上传数据
     */
    private LimitLabelBean addAccumulationForUploadLevel(float value) {
        // Adding 28800000 ms (8 hours) before dividing by the milliseconds in a day numbers days
        // from the epoch with midnight taken at UTC+8.
        long today = (System.currentTimeMillis() + 28800000) / 86400000;
        //如果today < 0，直接不处理。
        if (today < 0) {
            return null;
        }

        //取数据
        long startDay = getAccumulationAccumulatedStartDay();
        // Must run before the comparison below. On first use it restores the stored total and,
        // through getSatisfiedLimitLabel, sets lastLabel to the level that total already reached,
        // so that level is not returned again.
        cacheAccumulationRevenue();
        long elapsedDays = today - startDay;
        //重置数据
        if (elapsedDays >= ltvBean.getDays() || elapsedDays < 0) {
            DBTLogger.LogD(TAG, "Reset Accumulation. current limit day is == " + ltvBean.getDays());
            lastLabel = null;
            setAccumulationAccumulatedStartDay(today);
            // The new window's total is just this revenue, and clearing the reported keys lets
            // every level be reported again.
            setAccumulationRevenue(value);
            emptyUploadReportFlag();
            return getSatisfiedLimitLabel(value);
        } else {
            // Adding through decimal strings avoids binary float error, so 0.1 plus 0.2 yields 0.3
            // rather than a slightly different sum.
            BigDecimal bg1 = new BigDecimal(Float.toString(accumulatedRevenue));
            BigDecimal bg2 = new BigDecimal(Float.toString(value));
            float result = bg1.add(bg2).floatValue();
            setAccumulationRevenue(result);
            //按照阶梯条件进行匹配
            return getSatisfiedLimitLabel(result);
        }
    }

    /**
     * 累加需要上传的数据档，返回小于等于当前档的档位（由高到低）
     * @param value 累计today的上传数据
     */
    private List<LimitLabelBean> addAccumulationForUploadLevels(float value) {
        // Null when no new level was reached, which also leaves the stored keys untouched.
        LimitLabelBean levelBean = addAccumulationForUploadLevel(value);
        if (levelBean != null) {
            List<LimitLabelBean> list = new ArrayList<>();
            // indexOf finds the entry because levelBean is the same instance taken from this list.
            int index = ltvBean.getData().indexOf(levelBean);
            // Walks from the lowest threshold up to the reached one. On the ladder 0.1, 0.5, 1.0,
            // jumping from nothing to 0.6 returns both 0.1 and 0.5 unless their keys are already
            // in uploadedList.
            for (int i = 0; i <= index; i++) {
                LimitLabelBean bean = ltvBean.getData().get(i);
                // The key joins the label and the float's text, e.g. "top1" and 0.1f give
                // "top10.1".
                String key = bean.label + bean.getLimit();
                if (!uploadedList.contains(key)) {
                    list.add(bean);
                    uploadedList.add(key);
                }
            }
            storeUploadedListString();
            return list;
        }
        return null;
    }

    /**
     * 查找满足阶梯条件
     * @param value 累加天数内的累计收入
     */
    private LimitLabelBean getSatisfiedLimitLabel(float value) {
        // Starting at lastLabel skips lower entries, since within a window the total only grows.
        int startIndex = 0;
        if (lastLabel != null) {
            startIndex = ltvBean.getData().indexOf(lastLabel);
        }
        for (int i = startIndex; i < ltvBean.getData().size(); i++) {
            LimitLabelBean bean = ltvBean.getData().get(i);
            // Each entry except the last matches the half-open range from its own limit up to the
            // next one's; the last matches anything at or above its limit. With 0.1, 0.5, 1.0, a
            // total of 0.7 matches 0.5 and 1.2 matches 1.0.
            if (i < ltvBean.getData().size() - 1) {
                LimitLabelBean bean1 = ltvBean.getData().get(i + 1);
                if (value >= bean.getLimit() && value < bean1.getLimit()) {
                    // The same level as last time leaves nothing new to report.
                    if (lastLabel == bean) {
                        DBTLogger.LogD(TAG, "Current limit level already uploaded.");
                        return null;
                    }
                    lastLabel = bean;
                    return bean;
                }
            } else {
                if (value >= bean.getLimit()) {
                    if (lastLabel == bean) {
                        DBTLogger.LogD(TAG, "Current limit level already uploaded.");
                        return null;
                    }
                    lastLabel = bean;
                    return bean;
                }
            }
        }
        // Also reached when the total is below the lowest threshold or when the ladder is empty.
        return null;
    }

    //当前天数下累加的总收入
    private void cacheAccumulationRevenue() {
        // Loads once per instance. A stored non-zero total is passed to getSatisfiedLimitLabel
        // only for its side effect of setting lastLabel.
        if (accumulatedRevenue == null) {
            accumulatedRevenue = SharedPreferencesUtil.getInstance().getFloat(UserAppHelper.curApp(), "FirebaseRevenueAccumulatedNewKey", 0);
            if (accumulatedRevenue.floatValue() != 0) {
                getSatisfiedLimitLabel(accumulatedRevenue);
            }
        }
    }

    private void setAccumulationRevenue(float value) {
        accumulatedRevenue = value;
        DBTLogger.LogD(TAG, "Current accumulation revenue is == " + value);
        SharedPreferencesUtil.getInstance().setFloat(UserAppHelper.curApp(), "FirebaseRevenueAccumulatedNewKey", value);
    }

    private long getAccumulationAccumulatedStartDay() {
        if (accumulatedDay == null) {
            // The stored value is returned without being cached. A missing value gives day 0,
            // which makes the first report start a new window whenever the window length is no
            // longer than today's day index.
            return SharedPreferencesUtil.getInstance().getLong(UserAppHelper.curApp(), "FirebaseRevenueAccumulatedDayKey", 0L);
        } else {
            return accumulatedDay;
        }
    }

    private void setAccumulationAccumulatedStartDay(long value) {
        accumulatedDay = value;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "FirebaseRevenueAccumulatedDayKey", value);
    }

    private void cacheUploadedListString() {
        if (uploadedList == null) {
            uploadedList = new ArrayList<>();
            String uploadedListString = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), "FirebaseRevenueUploadedListKey", null);
            if (!TextUtils.isEmpty(uploadedListString)) {
                // Entries are stored joined by "=", so this split restores the list as long as no
                // key contains "=".
                String[] parts = uploadedListString.split("=");
                if (parts.length > 0) {
                    uploadedList = new ArrayList<>(Arrays.asList(parts));
                }
            }
        }
    }

    private void storeUploadedListString() {
        // An empty list is stored as null, which cacheUploadedListString reads back as an empty
        // list.
        if (uploadedList != null && uploadedList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < uploadedList.size(); i++) {
                stringBuilder.append(uploadedList.get(i));
                if (i != uploadedList.size() - 1) {
                    stringBuilder.append("=");
                }
            }
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), "FirebaseRevenueUploadedListKey", stringBuilder.toString());
        } else {
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), "FirebaseRevenueUploadedListKey", null);
        }
    }

    /**
     * Called when the window restarts; it does nothing if init never created the list.
     */
    private void emptyUploadReportFlag() {
        if (uploadedList != null) {
            uploadedList.clear();
            storeUploadedListString();
        }
    }

    /**
     * Holds the window length in days and the threshold ladder parsed from the online parameter;
     * init reverses the ladder in place after construction.
     */
    static class AdsRevenueLtvBean {

        private int days;
        private List<LimitLabelBean> data;

        public AdsRevenueLtvBean(int days, List<LimitLabelBean> data) {
            this.days = days;
            this.data = data;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public List<LimitLabelBean> getData() {
            return data;
        }

        public void setData(List<LimitLabelBean> data) {
            this.data = data;
        }

        /**
         * One ladder entry: the label used in the event name and the revenue threshold that
         * triggers it.
         */
        static class LimitLabelBean {

            private String label;
            private float limit;

            public LimitLabelBean(String label, float limit) {
                this.label = label;
                this.limit = limit;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public float getLimit() {
                return limit;
            }

            public void setLimit(float limit) {
                this.limit = limit;
            }
        }
    }
}
