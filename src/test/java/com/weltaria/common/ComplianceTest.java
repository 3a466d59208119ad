/*
 * Robolectric tests that drive the app's compliance features from the app start or their public
 * calls: the launch and consent-gated task projects, the task dependency runner, sensitive-word
 * lookup, the age-rating alert, the policy and feedback pages, and the licence constants. Before
 * each test, reflection resets static state that Robolectric keeps between tests. Shared helpers
 * poll the main looper until a condition holds, fetch online parameters from a stub server, search
 * the dispatcher's log messages, and find the WebView in a page's view tree. Tests that read
 * online values call fetchOnlineConfig first and assert only after it has seen its own fetch mark
 * come back.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatra.common.tasker.ITaskCreator;
import com.lorlatra.common.tasker.MainThreadTask;
import com.lorlatra.common.tasker.OnGetMonitorRecordCallback;
import com.lorlatra.common.tasker.OnProjectExecuteListener;
import com.lorlatra.common.tasker.SecondaryThreadTask;
import com.lorlatra.common.tasker.Task;
import com.lorlatra.common.tasker.TaskerManager;
import com.tallara.banhao.BanhaoAPI;
import com.tallara.feedback.v2.FeedBackActNew;
import com.tallara.feedback.v2.FeedbackAPINew;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.eligibleage.EligibleAgeHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.sensitiveword.SensitiveWordUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.TaskDispatcher;
import com.weltaria.stubs.server.OnlineConfigServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The compliance parts, each from the app start or its public call in the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {

    /**
     * Robolectric keeps static fields between tests: forget the consent and word filter of an
     * earlier test.
     */
    @Before
    public void forgetStaticState() throws Exception {
        // The field is static, so the receiver is null; with it false the consent dialog shows
        // again at start and the consent-gated tasks wait for a new click.
        Field alreadyAgree = PrivacyHelper.class.getDeclaredField("alreadyAgree");
        alreadyAgree.setAccessible(true);
        alreadyAgree.setBoolean(null, false);
        // Cleared so that no filter left by an earlier test's online parameters carries into this
        // one.
        Field filter = SensitiveWordUtil.class.getDeclaredField("filter");
        filter.setAccessible(true);
        filter.set(null, null);
    }

    /**
     * Polls up to 500 times; each round sleeps 10 ms so background threads can progress, then runs
     * 10 ms of posted main-looper work. That gives about 5 s before the final assert fails the
     * test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /**
     * 从在线参数的替身服务器取得 params（含 c_appVer），直到收到本次的标记
     */
    private static void fetchOnlineConfig(Map<String, String> params) throws Exception {
        // A fresh nanoTime value per call, so a config left from an earlier fetch can never
        // satisfy the loop below.
        final String mark = String.valueOf(System.nanoTime());
        params.put("fetch_mark", mark);
        final OnlineConfigServer server = new OnlineConfigServer(params);
        try {
            // Later requests from the online config agent go to the stub server, which serves
            // exactly the given params plus the mark.
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), server.getUrl());
            // 启动时的请求与重试可能正在进行：未取得时再次请求
            for (int i = 0; i < 2000 && !mark.equals(DBTOnlineConfigAgent.getConfigParams("fetch_mark")); i++) {
                // Asks again on the first round and every 200 rounds after that, about every 2 s,
                // for at most 2000 rounds.
                if (i % 200 == 0) {
                    DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
                }
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            assertEquals(mark, DBTOnlineConfigAgent.getConfigParams("fetch_mark"));
        } finally {
            // Runs in finally so the stub server stops even when the mark never arrives and the
            // assert throws.
            server.stop();
        }
    }

    /**
     * Gathers every message the dispatcher logged under its tag, in log order; logging must be on
     * for any to appear.
     */
    private static List<String> taskLogs() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-TaskerDispatcher")) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /**
     * Substring match, so a caller can pass a fixed prefix or just a marker such as "【AGREE】".
     */
    private static boolean logged(String text) {
        for (String msg : taskLogs()) {
            if (msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startRunsLaunchAndStartTasksAndAgreeTasksAfterConsent() throws Exception {
        // 启动（Application）任务已在测试前执行
        waitFor(() -> TaskDispatcher.getApplicationForOtherProcess() != null);
        // Turned on before the activity starts, because the assertions below read the dispatcher's
        // log messages.
        DBTLogger.setShowLog(true);
        Robolectric.buildActivity(MainAct.class).setup();
        assertTrue(logged("【Project】【START】Project is finished."));
        assertFalse(logged("【AGREE】"));
        // Before consent the lookup returns null rather than an empty set; after the agree tasks
        // it returns an empty set for a text with no listed word.
        assertNull(SensitiveWordUtil.getSensitiveWord("text"));

        // Clicking confirm in the consent dialog is what lets the AGREE project run.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        // The monitor's total-time line is waited on before the per-task lines are checked.
        waitFor(() -> logged("【Monitor】【AGREE】Tasks cost total time"));
        assertTrue(logged("【Project】【AGREE】Task *** SensitiveWord *** is finish."));
        assertTrue(logged("【Task】SensitiveWord"));
        assertTrue(SensitiveWordUtil.getSensitiveWord("text").isEmpty());
    }

    /**
     * 测试用的任务：记录执行顺序与是否在主线程
     */
    public static class RecordingCreator implements ITaskCreator {
        /**
         * Synchronized because main-thread and worker-thread tasks append at once. It is static
         * and never cleared, so the dependency test checks that it is empty before starting.
         */
        static final List<String> runs = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Task createTask(final String taskName) {
            // Task names beginning with "main" become main-thread tasks; every other name runs as
            // a secondary-thread task.
            if (taskName.startsWith("main")) {
                return new MainThreadTask(false) {
                    @Override
                    public void run() {
                        // A worker thread's looper is not the main looper (it may be null), so the
                        // suffix records where the task actually ran.
                        runs.add(taskName + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
                    }
                };
            }
            return new SecondaryThreadTask(false) {
                @Override
                public void run() {
                    runs.add(taskName + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
                }
            };
        }
    }

    @Test
    public void tasksRunAfterTheirDependenciesOnTheirOwnThreads() throws Exception {
        // Graph: subA has no dependencies, mainA and subB each need subA, and mainEnd needs both.
        // So subA must run first and mainEnd last, while mainA and subB may run in either order,
        // which is why those two are checked with contains.
        String project = "<project creator=\"" + RecordingCreator.class.getName() + "\">"
                + "<task name=\"mainEnd\" depends=\"subB, mainA\"/><task name=\"subB\" depends=\"subA\"/>"
                + "<task name=\"mainA\" depends=\"subA\"/><task name=\"subA\"/></project>";
        // Listener and monitor callbacks can arrive from different threads, so this list is
        // synchronized too.
        final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        final Map<String, Long> record = new HashMap<>();
        TaskerManager tasker = TaskerManager.getInstance(RuntimeEnvironment.getApplication());
        tasker.addProjectsViaFile(new ByteArrayInputStream(project.getBytes()), new OnProjectExecuteListener() {
            @Override
            public void onProjectStart() {
                finished.add("start");
            }

            @Override
            public void onProjectFinish() {
                finished.add("finish");
            }

            @Override
            public void onTaskFinish(String taskName) {
                finished.add(taskName);
            }
        }, new OnGetMonitorRecordCallback() {
            @Override
            public void onGetTaskExecuteRecord(Map<String, Long> map) {
                record.putAll(map);
            }

            @Override
            public void onGetProjectExecuteTime(long time) {
                finished.add("time");
            }
        });
        assertTrue(RecordingCreator.runs.isEmpty());
        tasker.start();
        // The project execution time is the last callback the test expects, so its "time" entry
        // marks the end of the run.
        waitFor(() -> finished.contains("time"));

        List<String> runs = RecordingCreator.runs;
        assertEquals(4, runs.size());
        assertEquals("subA@worker", runs.get(0));
        assertTrue(runs.contains("mainA@main"));
        assertTrue(runs.contains("subB@worker"));
        assertEquals("mainEnd@main", runs.get(3));
        // Expected list, 7 entries: "start", the four task names at indices 1 to 4 with mainEnd
        // last, then "finish" and "time" at 5 and 6.
        assertEquals("start", finished.get(0));
        assertEquals("mainEnd", finished.get(4));
        assertEquals(Arrays.asList("finish", "time"), finished.subList(5, 7));
        // One timing entry per task, so four.
        assertEquals(4, record.size());

        // A task depending on an undeclared name must make either the add or the start throw
        // IllegalStateException. fail() throws AssertionError, which this catch does not take, so
        // the test fails if the project is accepted.
        try {
            tasker.addProjectsViaFile(new ByteArrayInputStream(("<project creator=\"" + RecordingCreator.class.getName()
                    + "\"><task name=\"subC\" depends=\"missing\"/></project>").getBytes()), null, null);
            tasker.start();
            fail("unknown dependency accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void sensitiveWordsAreFoundAfterTheStartsInit() throws Exception {
        // Starting the activity sets off the word list's initialisation; the first lookup that
        // finds a word marks it as ready.
        Robolectric.buildActivity(MainAct.class).setup();
        waitFor(() -> !SensitiveWordUtil.getSensitiveWord("赌博").isEmpty());
        // The result is the set of words found inside the text, and the traditional-character form
        // is found as its own word.
        assertEquals(Collections.singleton("赌博"), SensitiveWordUtil.getSensitiveWord("来赌博吗"));
        assertEquals(Collections.singleton("賭博"), SensitiveWordUtil.getSensitiveWord("來賭博嗎"));
        // By default a space inside a word is skipped, so "外 挂" still matches and the trailing "&"
        // is ignored.
        assertEquals(Collections.singleton("外挂"), SensitiveWordUtil.getSensitiveWord("有人开外 挂&"));
        assertTrue(SensitiveWordUtil.getSensitiveWord("今天天气很好").isEmpty());
        // 单字与词的一部分不算
        assertTrue(SensitiveWordUtil.getSensitiveWord("赌").isEmpty());

        // The sensitiveWordFilter parameter replaces the skipped characters. With "*#", the text
        // "诈*#骗" matches "诈骗", but "诈 骗" no longer does, because a space is no longer skipped.
        Map<String, String> params = new HashMap<>();
        params.put("c_appVer", "1.0");
        params.put("sensitiveWordFilter", "*#");
        fetchOnlineConfig(params);
        assertEquals("*#", BaseActivityHelper.getOnlineConfigParams("sensitiveWordFilter"));
        assertEquals(Collections.singleton("诈骗"), SensitiveWordUtil.getSensitiveWord("诈骗"));
        assertEquals(Collections.singleton("诈骗"), SensitiveWordUtil.getSensitiveWord("诈*#骗"));
        assertTrue(SensitiveWordUtil.getSensitiveWord("诈 骗").isEmpty());
    }

    @Test
    public void eligibleAgeAlertShowsTheLevelAndOnlineLevelOverridesOnlyAcceptedValues() throws Exception {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        // The default level is 8, as the alert text below shows.
        EligibleAgeHelper.showEligibleAgeAlert(act);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        String text = ((TextView) alert.findViewById(R.id.eligible_content_tv)).getText().toString();
        // The text is passed as the assert message, so a failure shows what the alert really said.
        assertTrue(text, text.startsWith("This game is suitable for players aged 8 and over.\nPlayers under 8 "));
        alert.findViewById(R.id.eligible_close_iv).performClick();
        assertFalse(alert.isShowing());

        // Three fetches, each with a new c_appVer: level 12 is taken as is, 10 is not accepted and
        // the level falls back to the default 8 rather than keeping 12, and 0 is taken.
        Map<String, String> params = new HashMap<>();
        params.put("c_appVer", "1.0");
        params.put("underage_limit_level", "12");
        fetchOnlineConfig(params);
        assertEquals(12, EligibleAgeHelper.getUnderAgeLimitLevelStatic());
        params.put("c_appVer", "1.1");
        params.put("underage_limit_level", "10");
        fetchOnlineConfig(params);
        assertEquals(8, EligibleAgeHelper.getUnderAgeLimitLevelStatic());
        params.put("c_appVer", "1.2");
        params.put("underage_limit_level", "0");
        fetchOnlineConfig(params);
        assertEquals(0, EligibleAgeHelper.getUnderAgeLimitLevelStatic());
        // 等级 0 时没有提示可显示
        EligibleAgeHelper.showEligibleAgeAlert(act);
        // No new dialog appears at level 0, so the latest dialog is still the alert closed above.
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startAlertLinksPolicyCallsAndFeedbackOpenThePage() throws Exception {
        // The active network gets Wi-Fi capabilities before the activity starts, so code that
        // checks connectivity sees a Wi-Fi network.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.contentT);
        Spanned text = (Spanned) content.getText();
        // The links in the start alert text are ClickableSpans that open in-app pages, not
        // URLSpans.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        List<Intent> opened = new ArrayList<>();
        // For each link, the span at the first character of its text is clicked and the activity
        // that click started is kept, in order: agreement, then policy.
        for (String link : new String[]{"User Agreement", "Privacy Policy"}) {
            int at = text.toString().indexOf(link);
            // LinkMovementMethod hands a tap to the first ClickableSpan under it
            text.getSpans(at, at, ClickableSpan.class)[0].onClick(content);
            opened.add(shadowOf(act).getNextStartedActivity());
        }
        // Both links open the same page class. The isPrivacyPage extra tells them apart: false or
        // absent for the agreement, true for the policy.
        assertEquals(FeedBackActNew.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals("User Agreement", opened.get(0).getStringExtra("title"));
        assertFalse(opened.get(1).getBooleanExtra("isPrivacyPage", false) == opened.get(0).getBooleanExtra("isPrivacyPage", false));
        assertTrue(opened.get(1).getBooleanExtra("isPrivacyPage", false));

        // 页面加载在线参数中的地址
        Map<String, String> params = new HashMap<>();
        params.put("c_appVer", "1.0");
        params.put("PrivacyPolicyUrl", "http://policy.test/privacy");
        fetchOnlineConfig(params);
        FeedBackActNew page = Robolectric.buildActivity(FeedBackActNew.class, opened.get(1)).setup().get();
        // The page posts its load, so the main looper must run before the last loaded URL is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://policy.test/privacy", shadowOf(findWebView(page)).getLastLoadedUrl());

        // SDK 接入时：无在线地址则打开 assets 中的页面
        UserAppHelper.setAppType(AppType.SDK);
        try {
            PrivacyHelper.gotoTermsServiceStatic(act);
        } finally {
            UserAppHelper.setAppType(AppType.COCOS_GAME_APP);
        }
        Intent terms = shadowOf(act).getNextStartedActivity();
        assertEquals("file:///android_asset/xieyi.html", terms.getStringExtra("offlineUrl"));
        page = Robolectric.buildActivity(FeedBackActNew.class, terms).setup().get();
        WebView web = findWebView(page);
        assertEquals("file:///android_asset/xieyi.html", shadowOf(web).getLastLoadedUrl());

        // 页面 JS 对象
        Object js = shadowOf(web).getJavascriptInterface("FeedBackAct");
        Method appName = js.getClass().getMethod("jsCallMobileGetAppName");
        appName.setAccessible(true);
        assertEquals("Weltaria", appName.invoke(js));
        Method toast = js.getClass().getMethod("jsCallMobileShowToast", String.class);
        toast.setAccessible(true);
        toast.invoke(js, "hi");
        // The toast is only shown once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        Method event = js.getClass().getMethod("onNewEvent", String.class, String.class);
        event.setAccessible(true);
        // An empty value is passed; the call is only required not to throw.
        event.invoke(js, "page_event", "");
        Method finish = js.getClass().getMethod("jsCallMobileFinishActivity");
        finish.setAccessible(true);
        finish.invoke(js);
        // The finish request also reaches the activity through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        FeedbackAPINew.showFeedback(act);
        Intent feedback = shadowOf(act).getNextStartedActivity();
        // The feedback page opens online, at an address carrying the new-feedback path.
        assertEquals("Feedback", feedback.getStringExtra("title"));
        assertTrue(feedback.getStringExtra("onlineUrl").contains("/FeedbackServer/feedback/new.do?"));

        // 反馈页选图：相机应用通过 FileProvider 的地址写入照片（公共图片目录如设备上一样在外部存储中）
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Camera and read-storage permissions are granted, and a camera activity is registered for
        // ACTION_IMAGE_CAPTURE, so the chooser has a capture option to offer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        FeedBackActNew feedbackPage = Robolectric.buildActivity(FeedBackActNew.class, feedback).setup().get();
        WebView feedbackWeb = findWebView(feedbackPage);
        // Opening the file chooser as page script would, with a callback that ignores its result
        // and no chooser params.
        shadowOf(feedbackWeb).getWebChromeClient().onShowFileChooser(feedbackWeb, uris -> { }, null);
        Intent chooser = shadowOf(feedbackPage).getNextStartedActivity();
        // The first initial intent of the chooser is the photo capture. Its output is a content
        // URI with write permission granted, so the camera app can write the photo there.
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", photo.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
        assertTrue((photo.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }

    @Test
    public void anAlwaysOnlinePageOpenedBeforeTheConfigShowsTheConfigsPageWhenItArrives() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Map<String, String> params = new HashMap<>();
        params.put("c_appVer", "1.0");
        params.put("PrivacyPolicyUrl", "http://policy.test/privacy");
        // The config is fetched for real first, so the policy address is present when the flag is
        // flipped back below.
        fetchOnlineConfig(params);
        waitFor(() -> DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch());
        // as at a launch whose config fetch has not come back yet
        Class<?> config = Class.forName("com.weltaria.common.onlineconfig.DBTOnlineConfigNew");
        Method instance = config.getMethod("instance");
        instance.setAccessible(true);
        Field fetched = config.getDeclaredField("isLoadedOnlineConfigAtLaunch");
        fetched.setAccessible(true);
        fetched.setBoolean(instance.invoke(null), false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActNew.class)
                .putExtra("title", "Privacy Policy").putExtra("alwaysOnlineMode", true).putExtra("isPrivacyPage", true);
        // Only create() runs, so the waiting screen can be checked before the later lifecycle
        // steps.
        ActivityController<FeedBackActNew> controller = Robolectric.buildActivity(FeedBackActNew.class, intent).create();
        FeedBackActNew page = controller.get();
        // the "try again" screen waits for the config
        assertTrue(page.findViewById(8) != null);

        // the fetch comes back within the page's 1.6 s of checks: it loads the policy address
        fetched.setBoolean(instance.invoke(null), true);
        // The remaining lifecycle steps start the page's checks, which now see the config as
        // loaded.
        controller.start().resume().visible();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the last child of the content root is a container whose first child is a
        // WebView.
        waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof ViewGroup
                && ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0) instanceof WebView);
        assertEquals("http://policy.test/privacy", shadowOf(findWebView(page)).getLastLoadedUrl());
        // the page is not left below the full-height "try again" screen
        assertNull(page.findViewById(8));
    }

    /**
     * Breadth-first search from the decor view: children are appended to the list being walked, so
     * views are visited level by level and the first WebView found is returned. fail throws, so
     * the final return is never reached.
     */
    private static WebView findWebView(Activity page) {
        List<android.view.View> views = new ArrayList<>();
        views.add(page.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof WebView) {
                return (WebView) views.get(i);
            }
            if (views.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        fail("no WebView");
        return null;
    }

    @Test
    public void licenceNumberComesFromTheConstants() throws Exception {
        Robolectric.buildActivity(MainAct.class).setup();
        // With no constants set, both values are empty strings.
        assertEquals("", BanhaoAPI.getBanhaoString());
        assertEquals("", BanhaoAPI.getBanhaoCode());
        // 常量来自 BuildConfig（COMMON_VERSION 大于 1 时）
        Field field = ConstantReader.class.getDeclaredField("mBuildConfigMap");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> constants = (Map<String, Object>) field.get(null);
        int version = ConstantReader.common_version;
        ConstantReader.common_version = 2;
        constants.put("BanhaoString", "ISBN 978-7-0000-0000-0");
        constants.put("BanhaoCode", "GAME-2026-001");
        try {
            assertEquals("ISBN 978-7-0000-0000-0", BanhaoAPI.getBanhaoString());
            assertEquals("GAME-2026-001", BanhaoAPI.getBanhaoCode());
        } finally {
            ConstantReader.common_version = version;
            constants.remove("BanhaoString");
            constants.remove("BanhaoCode");
        }
    }
}
