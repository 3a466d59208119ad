/*
 * Robolectric tests that start MainAct and drive NewGDPRManager's launcher and in-app GDPR pages
 * through their dialogs. Each answer the delegate receives is recorded as
 * "resultCode,selectStatus", and the locale qualifier on each test decides whether the device
 * counts as being in the EEA. page() checks that the newest dialog is showing with the expected
 * title, and tap() requires the view to be enabled before clicking it.
 */
package com.lorlatra.common.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlatra.common.gdpr.ui.customAlert.CustomPage1;
import com.tallara.common.statistic.UmengHelper;
import com.tallara.feedback.v2.FeedBackActNew;
import com.weltaria.common.R;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.NewGDPRDelegate;
import com.weltaria.common.managers.NewGDPRManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The GDPR pages, from the calls the game makes once the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class GDPRPagesTest {
    private final List<String> answers = new ArrayList<>();
    /**
     * Keeps only the result code and the select status; the message is ignored.
     */
    private final NewGDPRDelegate delegate = new NewGDPRDelegate() {
        @Override
        public void onComplete(int resultCode, int selectStatus, String msg) {
            answers.add(resultCode + "," + selectStatus);
        }
    };

    private static Activity start() {
        return Robolectric.buildActivity(MainAct.class).setup().get();
    }

    private static NewGDPRManager manager() {
        return DBTClient.getManager(NewGDPRManager.class);
    }

    /**
     * Fails if no dialog has been shown or if its title text differs.
     */
    private static Dialog page(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return dialog;
    }

    private static void tap(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Clicking a disabled view would silently do nothing, so a disabled target fails the test
        // instead.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void launcherPagesAskUntilBothBoxesAreTickedAndTheAnswerIsKept() {
        Activity act = start();
        assertFalse(DBTClient.getManager(GDPRManager.class).isAgreePrivacy());
        manager().showGDPRInLauncher(act, delegate);
        Dialog first = page("Your privacy matters");
        // Confirm stays disabled until both boxes are ticked.
        assertFalse(first.findViewById(R.id.confirmBtn).isEnabled());
        tap(first, R.id.check1);
        assertFalse(first.findViewById(R.id.confirmBtn).isEnabled());
        tap(first, R.id.check2);
        tap(first, R.id.confirmBtn);

        assertFalse(first.isShowing());
        // One answer with result 1 and status 110, after which the manager allows data collection
        // in the EEA and Umeng no longer reports a refusal.
        assertEquals("[1,110]", answers.toString());
        assertTrue(manager().canCollectDataInEEA(act));
        assertFalse(UmengHelper.disAgreeGDPRPrivacy());
        // 已答复：启动时不再显示
        manager().showGDPRInLauncher(act, delegate);
        // The repeat call answers 0,110 at once, and no new dialog is created.
        assertEquals("[1,110, 0,110]", answers.toString());
        assertEquals(first, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inAppPagesFollowTheirClickCodes() {
        Activity act = start();
        // Index 0 starts at the first page; lookMore steps forward from page one to page two to
        // page three.
        manager().showGDPRInApp(act, 0, "", delegate);
        tap(page("Your privacy matters"), R.id.lookMoreBtn);
        tap(page("How we use your data"), R.id.lookMoreBtn);
        Dialog settings = page("Privacy settings");
        // 「返回」回到第二页
        tap(settings, R.id.lookMoreBtn);
        tap(page("How we use your data"), R.id.lookMoreBtn);
        settings = page("Privacy settings");
        // 隐私政策链接打开协议页面，第三页保留
        TextView bottom = settings.findViewById(R.id.checkBottomMsg);
        Spanned text = (Spanned) bottom.getText();
        int at = text.toString().indexOf("Privacy Policy");
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(bottom);
        assertEquals(FeedBackActNew.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isShowing());
        // 第三页只同意隐私政策：不允许收集数据
        tap(settings, R.id.check2);
        tap(settings, R.id.confirmBtn);
        assertEquals("[1,100]", answers.toString());
        // Privacy is agreed, but data collection stays off.
        assertTrue(DBTClient.getManager(GDPRManager.class).isAgreePrivacy());
        assertFalse(manager().canCollectDataInEEA(act));

        // 第三页不同意隐私政策：第四页确认即全部同意
        manager().showGDPRInApp(act, 3, "+100 coins", delegate);
        settings = page("Privacy settings");
        // Index 3 opens the settings page directly and shows the coin tip text passed in.
        assertEquals("+100 coins", ((TextView) settings.findViewById(R.id.coinTips)).getText().toString());
        tap(settings, R.id.check2);
        tap(settings, R.id.confirmBtn);
        // Here the same taps add no answer; a new page with the first title appears instead, with
        // lookMore hidden, and its confirm answers 1,110.
        assertEquals(1, answers.size());
        Dialog last = page("Your privacy matters");
        assertNotSame(settings, last);
        assertEquals(View.GONE, last.findViewById(R.id.lookMoreBtn).getVisibility());
        tap(last, R.id.confirmBtn);
        assertEquals("[1,100, 1,110]", answers.toString());
        assertTrue(manager().canCollectDataInEEA(act));
    }

    @Test
    public void firstPageWithoutAStateListenerEnablesConfirmOnceBothBoxesAreTicked() {
        // Built directly with null listeners, the first page still enables confirm after both
        // boxes are ticked.
        new CustomPage1(start(), false, false, null, null).show();
        Dialog first = page("Your privacy matters");
        tap(first, R.id.check1);
        tap(first, R.id.check2);
        assertTrue(first.findViewById(R.id.confirmBtn).isEnabled());
    }

    @Test
    public void outsideTheEeaNothingIsShownAndDataMayBeCollected() {
        Activity act = start();
        // The default locale counts as outside the EEA: neither call shows a dialog, and each
        // answers 0,110 at once.
        assertFalse(manager().locationInEeaOrUnknown());
        manager().showGDPRInLauncher(act, delegate);
        manager().showGDPRInApp(act, 0, "", delegate);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[0,110, 0,110]", answers.toString());
        assertTrue(UmengHelper.inEEACanCollectionData(act));
    }

    @Test
    @Config(qualifiers = "fr")
    public void unknownCountryCountsAsEea() {
        Activity act = start();
        // A language with no region gives an unknown location, which counts as the EEA, and no
        // data may be collected before an answer.
        assertTrue(UmengHelper.locationInEeaOrUnknown());
        assertFalse(UmengHelper.inEEACanCollectionData(act));
    }
}
