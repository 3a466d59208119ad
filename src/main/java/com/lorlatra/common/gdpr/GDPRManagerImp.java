package com.lorlatra.common.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorlatra.common.gdpr.ui.customAlert.CustomAlert;
import com.lorlatra.common.gdpr.ui.customAlert.CustomBasePage;
import com.lorlatra.common.gdpr.ui.customAlert.CustomPage1;
import com.lorlatra.common.gdpr.ui.customAlert.CustomPage2;
import com.lorlatra.common.gdpr.ui.customAlert.CustomPage3;
import com.lorlatra.common.gdpr.ui.customAlert.CustomPage4;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.NewGDPRDelegate;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * GDPR 同意页面：第一页（两项都勾选才能确认）→「了解更多」第二页 →「管理设置」第三页（逐项选择，
 * 「返回」回第二页）；第三页未同意隐私政策时显示第四页，确认即全部同意。答复存于 "DBTGDPR"。
 * 国家码已知且不在欧洲经济区时不显示页面，视为全部同意。
 */
public class GDPRManagerImp implements GDPRManager, NewGDPRManager {
    private static final String TAG = "DBT-GDPR";
    private static final String KEY_ANSWERED = "answered";
    private static final String KEY_PRIVACY = "privacy";
    private static final String KEY_COLLECTION = "collection";
    /**
     * 欧洲经济区：欧盟 27 国及冰岛、列支敦士登、挪威（小写 ISO 国家码，与 getOsCountryCode 一致）
     */
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it",
            "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no"));

    @Override
    public boolean locationInEeaOrUnknown() {
        String country = DevicesUtils.getOsCountryCode(UserAppHelper.curApp());
        // An unknown country counts as inside the EEA, so the pages are shown rather than skipped.
        return TextUtils.isEmpty(country) || EEA_COUNTRIES.contains(country);
    }

    @Override
    public boolean canCollectDataInEEA(Context context) {
        // Outside the EEA this is true without reading prefs; inside, it stays false until an
        // answer with collection is saved.
        return !locationInEeaOrUnknown() || prefs().getBoolean(KEY_COLLECTION, false);
    }

    @Override
    public boolean isAgreePrivacy() {
        return !locationInEeaOrUnknown() || prefs().getBoolean(KEY_PRIVACY, false);
    }

    @Override
    public void showGDPRInLauncher(Activity act, NewGDPRDelegate delegate) {
        if (!locationInEeaOrUnknown()) {
            // Code 0 means no page was shown; status 110 means both agreed.
            delegate.onComplete(0, selectStatus(true, true), "not in EEA");
        } else if (prefs().getBoolean(KEY_ANSWERED, false)) {
            // Saved answers are replayed without showing any page again.
            delegate.onComplete(0, selectStatus(isAgreePrivacy(), canCollectDataInEEA(act)), "answered");
        } else {
            new Flow(act, "", delegate).showPage(1);
        }
    }

    @Override
    public void showGDPRInApp(Activity act, int startPage, String coins, NewGDPRDelegate delegate) {
        if (!locationInEeaOrUnknown()) {
            delegate.onComplete(0, selectStatus(true, true), "not in EEA");
        } else {
            // Unlike showGDPRInLauncher, this shows the pages even when an answer is already
            // saved.
            new Flow(act, coins, delegate).showPage(startPage);
        }
    }

    private static int selectStatus(boolean privacy, boolean collection) {
        // For example, privacy agreed and collection refused gives 100, both gives 110, and
        // neither gives 0.
        return (collection ? 10 : 0) + (privacy ? 100 : 0);
    }

    private static SharedPreferences prefs() {
        return UserAppHelper.curApp().getSharedPreferences("DBTGDPR", Context.MODE_PRIVATE);
    }

    /**
     * 一次页面流程：跟随页面上的勾选，确认时保存答复并回调
     */
    private static class Flow implements CustomPage1.CheckStateChangeListener {
        private final Activity act;
        private final String coins;
        private final NewGDPRDelegate delegate;
        private boolean privacy;
        private boolean collection;

        Flow(Activity act, String coins, NewGDPRDelegate delegate) {
            this.act = act;
            this.coins = coins;
            this.delegate = delegate;
            // Seeded from the saved answers so reopened pages show the previous choices.
            privacy = prefs().getBoolean(KEY_PRIVACY, false);
            collection = prefs().getBoolean(KEY_COLLECTION, false);
        }

        @Override
        public void stateChange(int from, boolean check) {
            // Any source other than 1 counts as the collection box.
            if (from == 1) {
                privacy = check;
            } else {
                collection = check;
            }
        }

        /**
         * Any page number other than 2, 3 or 4 shows page 1. That includes page 5, reached from
         * the second button on page 4.
         */
        void showPage(int page) {
            DBTLogger.LogD(TAG, "show page " + page);
            CustomBasePage shown;
            if (page == 2) {
                shown = new CustomPage2(act, listener(2));
            } else if (page == 3) {
                shown = new CustomPage3(act, privacy, collection, coins, new ArrayList<PrivacyPartnerAdapter.PartnerBean>(), listener(3), this, null);
            } else if (page == 4) {
                shown = new CustomPage4(act, listener(4));
            } else {
                shown = new CustomPage1(act, privacy, collection, listener(1), this);
            }
            shown.show();
        }

        /**
         * 点击码：确认 1、第二个按钮 2；第三页确认为勾选之和（收集 10、隐私 100），其中链接为 1000
         */
        CustomAlert.ItemClickListener listener(final int page) {
            return new CustomAlert.ItemClickListener() {
                @Override
                public boolean itemClick(int viewId, int tag) {
                    if (page == 3) {
                        // The link is checked first because 1000 would also pass the tag >= 100
                        // test. It opens the policy and, unlike every other click, returns false.
                        if (tag == 1000) {
                            PrivacyHelper.gotoPrivacyPolicyStatic(act);
                            return false;
                        } else if (tag == 2) {
                            showPage(2);
                        } else if (tag >= 100) {
                            // Collection is the tens digit, so 110 saves both agreed and 100 saves
                            // privacy only.
                            complete(true, tag % 100 == 10);
                        } else {
                            // A tag below 100 means privacy is unchecked, which leads to page 4
                            // instead of saving.
                            showPage(4);
                        }
                    } else if (tag == 2) {
                        showPage(page + 1);
                    } else {
                        // Confirm on pages 1, 2 and 4 always saves both as agreed, whatever the
                        // boxes show.
                        complete(true, true);
                    }
                    return true;
                }

                @Override
                public void viewDismiss() {
                }
            };
        }

        void complete(boolean privacy, boolean collection) {
            // apply writes asynchronously, but the in-memory prefs already hold the answer when
            // onComplete runs.
            prefs().edit().putBoolean(KEY_ANSWERED, true).putBoolean(KEY_PRIVACY, privacy)
                    .putBoolean(KEY_COLLECTION, collection).apply();
            DBTLogger.LogD(TAG, "privacy:" + privacy + ",collection:" + collection);
            // Code 1 marks an answer given on the pages, against 0 when no page was shown.
            delegate.onComplete(1, selectStatus(privacy, collection), "");
        }
    }
}
