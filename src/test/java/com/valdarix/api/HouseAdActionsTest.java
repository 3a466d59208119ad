package com.valdarix.api;

import static com.valdarix.api.HouseAdTestSupport.ad;
import static com.valdarix.api.HouseAdTestSupport.find;
import static com.valdarix.api.HouseAdTestSupport.image;
import static com.valdarix.api.HouseAdTestSupport.tap;
import static com.valdarix.api.HouseAdTestSupport.tracking;
import static com.valdarix.api.HouseAdTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdarix.api.act.InAppWebViewAct;
import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.api.file.ComZipFile;
import com.valdarix.api.gif.GifImageView;
import com.valdarix.api.view.BannerView;
import com.valdarix.api.view.InsertView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * House-ad clicks, tracking and the house-ad config, from the views' and the manager's public
 * calls, against the stand-in server; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdActionsTest {
    private HouseAdTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new HouseAdTestSupport();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private String imageAd(String action, String... more) throws Exception {
        // An "img" ad with the given action JSON. "more" is appended as extra key/value pairs and
        // must have an even length, because ad() reads the fields in pairs.
        String[] fields = {"adtype", "img", "url", t.server.addFile("ban.png", image("png", 640, 100, Color.ORANGE)),
                "action", action};
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return ad(all);
    }

    /**
     * Loads the next banner (from api.db once the server's reply is stored) and taps its image.
     * Each test has its own api id: api.db outlives a test.
     */
    private Intent loadAndTap(int apiId) throws Exception {
        // Cleared so that the wait for "displayed" matches this banner and not one loaded earlier
        // in the same test.
        t.events.clear();
        BannerView banner = new BannerView(t.host, apiId, "app1", "pos1", t.delegate);
        t.host.setContentView(banner);
        banner.load();
        t.waitForEvent("displayed");
        tap(find(banner, 100, ImageView.class), 5, 5);
        // Null when the tap started no activity.
        return shadowOf(t.host).getNextStartedActivity();
    }

    @Test
    public void clickOpensTheDeepLinkFirstThenActsByActionType() throws Exception {
        // Every load uses api id 11, and the test expects these ads one per load in the order they
        // are added: deep link, web page, then store.
        t.server.addAd("ban", imageAd("{\"att\":\"1\",\"atu\":\"https://shop.example/web\"}", "dl", "towerquest://open"));
        t.server.addAd("ban", imageAd("{\"att\":\"1\",\"atu\":\"https://shop.example/web\"}"));
        t.server.addAd("ban", imageAd("{\"att\":\"3\",\"atu\":\"https://shop.example/store\",\"dlpkg\":\"com.example.tower\"}"));

        Intent deepLink = loadAndTap(11);
        assertEquals("towerquest://open", deepLink.getDataString());
        // The ad's "dl" is opened even though its action has att 1 and a web URL.
        assertTrue(deepLink.hasCategory(Intent.CATEGORY_BROWSABLE));

        Intent web = loadAndTap(11);
        assertTrue(t.events.contains("clicked"));
        assertEquals(InAppWebViewAct.class.getName(), web.getComponent().getClassName());
        InAppWebViewAct page = Robolectric.buildActivity(InAppWebViewAct.class, web).setup().get();
        WebView webView = find(page.getWindow().getDecorView(), 0, WebView.class);
        assertEquals("https://shop.example/web", shadowOf(webView).getLastLoadedUrl());

        Intent store = loadAndTap(11);
        assertTrue(t.events.contains("clicked"));
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.example.tower"));
        // Three loads but one recorded request: the later banners come from what api.db stored
        // from the first reply.
        assertEquals(1, t.server.requests.size());
    }

    @Test
    public void apkDownloadIsInstalledThroughTheFileProvider() throws Exception {
        // The content is never parsed. It is only compared byte for byte after the download.
        byte[] apk = new byte[3000];
        t.server.addAd("ban", imageAd("{\"att\":\"2\",\"atu\":\"" + t.server.addFile("tower.apk", apk) + "\",\"dlpkg\":\"com.example.tower\","
                + "\"download_track\":" + tracking("download_begin", t.track("begin"), "download_access", t.track("access")) + "}"));
        Context app = RuntimeEnvironment.getApplication();
        // 系统的安装程序
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        // Registers an activity that accepts VIEW of an APK at a content: URI, so the install
        // intent has somewhere to go.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);

        // An att 2 click opens no activity. It queues a download, checked below.
        assertEquals(null, loadAndTap(12));
        assertTrue(t.events.contains("clicked"));
        // 系统的下载服务：取下文件，标记完成并广播
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        // Reads the URL the request was made for, so the file on disk holds what the ad pointed
        // to.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        t.host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The completion receiver runs on the main looper. Idling lets it start the installer
        // before that activity is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(t.host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content", started.getData().getScheme());
        // The APK is handed over through the app's own "<package>.fileprovider" authority.
        assertEquals(app.getPackageName() + ".fileprovider", started.getData().getAuthority());
        assertEquals("tower.apk", started.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(new File(request.getDestination().getPath()).toPath()));
        // The tracks are sent over the network and not on the looper, so they are waited for.
        waitFor("download tracks", () -> t.server.hits.containsAll(Arrays.asList("/track/begin", "/track/access")));
    }

    @Test
    public void trackingUrlsAreSentWithTheirMacrosFilled() throws Exception {
        t.server.addAd("ban", imageAd("{\"att\":\"0\",\"atu\":\"https://shop.example/app\"}", "tracking",
                tracking("Track_Show", t.track("show"),
                        "Track_Click", t.track("click?dx={DBT_DOWN_X}&dy={DBT_DOWN_Y}&ux={DBT_UP_X}&uy={DBT_UP_Y}"))));
        BannerView banner = new BannerView(t.host, 13, "app1", "pos1", t.delegate);
        t.host.setContentView(banner);
        banner.load();
        t.waitForEvent("displayed");
        ImageView image = find(banner, 100, ImageView.class);
        tap(image, 30, 20);
        // 一次展示只报一次点击
        tap(image, 31, 21);
        waitFor("click track", () -> t.server.hits.size() >= 2);
        // Gives a second click track time to arrive, so the exact list below would catch it.
        Thread.sleep(200);
        // Coordinates are written as floats, e.g. 30 becomes "30.0". Only the first tap at (30,
        // 20) is reported.
        assertEquals(Arrays.asList("/track/show", "/track/click?dx=30.0&dy=20.0&ux=30.0&uy=20.0"), t.server.hits);
    }

    @Test
    public void houseAdConfigIsReadFromAssetsThenReplacedByTheServersWithItsResources() throws Exception {
        DobestAdsManager manager = DobestAdsManager.getInstance();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("ban2.png"));
            out.write(image("png", 640, 100, Color.MAGENTA));
        }
        String zipUrl = t.server.addFile("ban2.zip", zip.toByteArray());
        // All four ad types are listed, and only "ban" has entries and resources.
        t.server.setConfig("{\"status\":\"success\",\"adsVer\":2,\"adsList\":["
                + "{\"type\":\"ban\",\"resVer\":2,\"resUrlCn\":\"" + zipUrl + "\",\"resUrlEn\":\"" + zipUrl + "\","
                + "\"list\":[{\"id\":\"2\",\"gameId\":1,\"ratio\":1,\"att\":0,\"img\":\"ban2.png\"}]},"
                + "{\"type\":\"itst\",\"resUrlCn\":\"\",\"resUrlEn\":\"\",\"list\":[]},"
                + "{\"type\":\"splash\",\"resUrlCn\":\"\",\"resUrlEn\":\"\",\"list\":[]},"
                + "{\"type\":\"feeds\",\"resUrlCn\":\"\",\"resUrlEn\":\"\",\"list\":[]}]}");

        manager.initSDK(t.host);
        // Until the server answers, the config comes from assets with adsVer 1.0, and its ban.png
        // is already unpacked into ban_en.
        assertEquals(1.0, manager.getConfig(t.host).getAdsVer(), 0);
        assertTrue(new File(ComZipFile.getDocumentPath("ban_en", false), "ban.png").exists());
        waitFor("the server's config", () -> manager.getConfig(t.host).getAdsVer() == 2.0);
        // The config request carries the version currently held, 1.0.
        assertTrue(t.server.requests.get(0).contains("AdapterID=21"));
        assertTrue(t.server.requests.get(0).contains("adsCfgVer=1.0"));
        assertEquals("ban2.png", manager.getConfig(t.host).getAdsList().get(0).getPlatform().get(0).getImg());
        // The same zip is given as both resUrlCn and resUrlEn, and it must be unpacked into both
        // ban_en and ban_zh.
        assertTrue(new File(ComZipFile.getDocumentPath("ban_en", false), "ban2.png").exists());
        assertTrue(new File(ComZipFile.getDocumentPath("ban_zh", false), "ban2.png").exists());
    }

    @Test
    public void noAdAnswerIsReportedAsAFailure() throws Exception {
        // No "itst" ad is added to the server, so the reply has nothing to show.
        InsertView insert = new InsertView(t.host, 14, "app1", "pos1", t.delegate);
        insert.load();
        t.waitForEvent("failed");
        assertFalse(insert.isLoadAds());
        // show() returns false when nothing was loaded.
        assertFalse(insert.show());
        assertTrue(t.server.requests.get(0).contains("rqtype=itst"));
        assertTrue(t.server.requests.get(0).contains("pid=app1"));
        assertTrue(t.server.requests.get(0).contains("lid=pos1"));
    }

    @Test
    public void bannerRendersHtmlGifAndTextAds() throws Exception {
        t.server.addAd("ban", ad("adtype", "html", "h5data", "<a href='https://shop.example/h5'>Tower</a>",
                "action", "{\"att\":\"0\",\"atu\":\"https://shop.example/h5\"}"));
        t.server.addAd("ban", ad("adtype", "img", "url", t.server.addFile("ban.gif", image("gif", 640, 100, Color.RED)),
                "action", "{\"att\":\"0\",\"atu\":\"https://shop.example/gif\"}"));
        t.server.addAd("ban", ad("adtype", "txt", "title", "Tower Quest", "text", "Build it",
                "action", "{\"att\":\"0\",\"atu\":\"https://shop.example/txt\"}"));

        // All three banners use api id 15, and they are expected in the order added: html, gif,
        // then txt.
        BannerView html = new BannerView(t.host, 15, "app1", "pos1", t.delegate);
        html.load();
        // 网页加载完成前广告还未加入 BannerView，从它的 rootView 中取 WebView
        java.lang.reflect.Field rootView = com.valdarix.api.base.BaseView.class.getDeclaredField("rootView");
        rootView.setAccessible(true);
        waitFor("the html ad", () -> find(get(rootView, html), 101, WebView.class) != null);
        WebView webView = find(get(rootView, html), 101, WebView.class);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("ban.html"));
        // Robolectric 的 WebView 不加载网页：报告加载完成
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        t.waitForEvent("displayed");

        t.events.clear();
        BannerView gif = new BannerView(t.host, 15, "app1", "pos1", t.delegate);
        gif.load();
        t.waitForEvent("displayed");
        // A GIF is shown through GifImageView, which must end up holding a drawable.
        assertNotNull(find(gif, 100, GifImageView.class).getDrawable());

        t.events.clear();
        BannerView txt = new BannerView(t.host, 15, "app1", "pos1", t.delegate);
        txt.load();
        t.waitForEvent("displayed");
        StringBuilder texts = new StringBuilder();
        collectTexts(txt, texts);
        // The collected texts are the failure message.
        assertTrue(texts.toString(), texts.toString().contains("Tower Quest") && texts.toString().contains("Build it"));
    }

    private static android.view.View get(java.lang.reflect.Field field, Object owner) {
        try {
            return (android.view.View) field.get(owner);
        } catch (IllegalAccessException e) {
            // Rethrown unchecked, so the lambda passed to waitFor needs no try block.
            throw new AssertionError(e);
        }
    }

    private static void collectTexts(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // '|' keeps neighbouring texts apart.
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
