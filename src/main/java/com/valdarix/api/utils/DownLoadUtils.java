/*
 * Runs the download-and-install flow for an app-download ad. If the target package is already
 * installed, it reports download_open and launches it. Otherwise it downloads the APK through the
 * system DownloadManager into the app's external Downloads folder and then hands the file to the
 * installer. Two dynamically registered receivers carry the flow across the asynchronous steps.
 * One waits for the enqueued task to complete. The other matches added or replaced packages
 * against the name read from the APK. A per-file shared-preference flag, written only after a
 * successful download, separates a finished file from one still being written.
 */
package com.valdarix.api.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DownLoadUtils {

    private Context ctx;
    /**
     * Package name that downloadAPK checks first; when it is installed, the app is launched
     * instead of downloaded.
     */
    private String mDlpkg;
    private String url;
    private String fileName;
    /**
     * Tracking map handed to doTrack; when it is null, track only logs and reports nothing.
     */
    private Map<String, Object> mTrackMap;
    /**
     * These two flags keep each receiver from being registered twice or unregistered while not
     * registered; unregisterReceiver throws in the second case.
     */
    private boolean mHasRegisterDownload;
    private boolean mHasRegisterInstall;
    private TrackUtils trackUtils;
    /**
     * Package name read from the downloaded archive in installAPK, and compared by receiverInstall
     * with the package the system reports.
     */
    private String packageName;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue, so checkDownloadStatus queries only this instance's download.
     */
    private long mTaskId;
    /**
     * This field is static, so it is shared by every instance and by the static
     * isInDownloadRootDir. Each constructor overwrites it.
     */
    private static String downloadRootDir;
    /**
     * Preference key reset to 0 each time the download receiver fires.
     */
    private final String KEY_LOAD_SUM = "key_load_sum";

    public DownLoadUtils(Context ctx, String url, ResponseData mResponseData, TrackUtils trackUtils) {
        this.ctx = ctx;
        this.url = url;
        this.trackUtils = trackUtils;
        if (mResponseData != null) {
            // Without response data, the package, tracking map and file name stay null until
            // setValue is called.
            setValue(mResponseData.getDownloadPackageName(), mResponseData.getTracking(), mResponseData.getAtuFileName());
        }
        Logger.LogD(Logger.TAG, "installAPK url: " + url);
        Logger.LogD(Logger.TAG, "installAPK fileName : " + fileName);
        // The value ends with a separator so that fileName can be appended directly, for example
        // .../Download/ plus game.apk.
        downloadRootDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
        Logger.LogD(Logger.TAG, "installAPK downloadRootDir : " + downloadRootDir);
    }

    public void setValue(String dlpkg, Map<String, Object> trackMap, String fileName) {
        Logger.LogD(Logger.TAG, "setValue dlpkg: " + dlpkg);
        mDlpkg = dlpkg;
        mTrackMap = trackMap;
        this.fileName = fileName;
    }

    public void downloadAPK() {
        Logger.LogD(Logger.TAG, "installAPK mDlpkg: " + mDlpkg);
        // An installed package short-circuits the flow: it is reported as download_open and
        // launched, and no download starts.
        if (SDKCommonFunc.checkInstallPkg(ctx, mDlpkg)) {
            track("download_open");
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(mDlpkg);
            if (intent == null) {
                Logger.LogD(Logger.TAG, "no launch intent for : " + mDlpkg);
                return;
            }
            // The new-task flag lets startActivity work when ctx is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            if (ctx != null) {
                ctx.startActivity(intent);
            }
        } else {
            // fileName comes from the ad response, so the resulting path is checked before it is
            // read or written.
            String filePath = downloadRootDir + fileName;
            File file = new File(filePath);
            // A name such as ../x.apk resolves outside the download folder and stops the call
            // here.
            if (!isInDownloadRootDir(file)) {
                Logger.LogD(Logger.TAG, "invalid fileName : " + fileName);
                return;
            }
            Logger.LogD(Logger.TAG, "file.exists() : " + file.exists());
            if (file.exists()) {
                Logger.LogD(Logger.TAG, "fileName : " + fileName);
                // The flag keyed by the file name is set to "1" only after a successful download.
                // An existing file with no flag is treated as still downloading, so installAPK
                // only shows a toast.
                String loadNum = ClassUtil.getSharePrefParamValue(ctx, fileName, null);
                Logger.LogD(Logger.TAG, "loadNum : " + loadNum);
                if (TextUtils.isEmpty(loadNum)) {
                    installAPK(file, false);
                } else {
                    installAPK(file, true);
                }
            } else {
                try {
                    Toast.makeText(ctx, "开始下载", 200).show();
                    track("download_begin");
                    // The receiver is registered before enqueue, so a completion broadcast cannot
                    // arrive unheard.
                    registerDownLoadReceiver();
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setAllowedOverRoaming(false);
                    // The destination is the same path tested above, so a repeated call finds the
                    // file present and goes down the install branch.
                    request.setDestinationUri(Uri.fromFile(file));
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // The MIME type is derived from the URL's extension and may be null when the
                    // URL has none that is recognised.
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    request.setMimeType(mimeString);
                    request.setVisibleInDownloadsUi(true);

                    downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The returned id is the only link between this request and the later
                    // completion query.
                    mTaskId = downloadManager.enqueue(request);
                    request.setTitle(fileName);
                    request.setDescription("");
                } catch (Exception e) {
                }
            }
        }
    }

    private BroadcastReceiver receiverDownload = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.LogD(Logger.TAG, " receiverDownload  ");
            // The counter is reset before the action is checked, so any broadcast this receiver
            // gets clears it.
            ClassUtil.setSharePrefParamIntValue(UserApp.curApp(), KEY_LOAD_SUM, 0);
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, action)) {
                        // The download to check is chosen by mTaskId, not by the id in the
                        // broadcast.
                        checkDownloadStatus(context);
                    }
                }
            }
        }
    };

    /**
     * Reads the status row of this instance's download. moveToFirst is false when the row no
     * longer exists, and nothing happens then. Paused and failed downloads both report
     * download_fail, which through track also unregisters the download receiver. Success reports
     * download_access, re-checks the path, writes the "1" flag that downloadAPK later reads, and
     * installs.
     */
    private void checkDownloadStatus(Context ctx) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // 该状态表示下载过程中的各种情况
            if (status == DownloadManager.STATUS_PENDING) {
                Logger.LogD(Logger.TAG, ">>>下载延迟");
                Logger.LogD(Logger.TAG, ">>>正在下载");
            } else if (status == DownloadManager.STATUS_RUNNING) {
                Logger.LogD(Logger.TAG, ">>>正在下载");
            } else if (status == DownloadManager.STATUS_PAUSED) {
                Logger.LogD(Logger.TAG, ">>>下载暂停");
                track("download_fail");
                Logger.LogD(Logger.TAG, ">>>下载延迟");
                Logger.LogD(Logger.TAG, ">>>正在下载");
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Logger.LogD(Logger.TAG, ">>>下载完成");
                String filePath = downloadRootDir + fileName;
                track("download_access");
                Logger.LogD(Logger.TAG, "STATUS_SUCCESSFUL  fileName : " + fileName);
                File downloaded = new File(filePath);
                if (!isInDownloadRootDir(downloaded)) {
                    Logger.LogD(Logger.TAG, "invalid fileName : " + fileName);
                    return;
                }
                // The flag is written before installing, so a later downloadAPK call on the same
                // file installs it instead of showing a toast.
                ClassUtil.setSharePrefParamValue(ctx, fileName, "1");
                installAPK(downloaded, true);
            } else if (status == DownloadManager.STATUS_FAILED) {
                Logger.LogD(Logger.TAG, ">>>下载失败");
                track("download_fail");
            }
        }
    }

    /**
     * 安装已下载的APK，installFlag为false时只提示正在下载
     */
    protected void installAPK(File file, boolean installFlag) {
        // Checks run in this order: a missing context or file aborts, and a false flag only shows
        // a toast.
        if (ctx == null) {
            Logger.LogD(Logger.TAG, "ctx为空");
            return;
        }
        if (!file.exists()) {
            Logger.LogD(Logger.TAG, "文件不存在:" + file.getPath());
            return;
        }
        if (!installFlag) {
            Toast.makeText(ctx, "正在下载", 200).show();
            return;
        }
        try {
            Logger.LogD(Logger.TAG, "installAPK : " + file.getPath());
            // The package name is read before the install receiver is registered and the installer
            // starts, so the receiver already has a name to match.
            packageName = getInstallPackageName(ctx, file.getPath());
            registerInstallReceiver();
            BaseActivityHelper.installApk(ctx, file);
        } catch (Exception e) {
            Logger.LogD(Logger.TAG, "安装异常" + e.getMessage());
        }
    }

    /**
     * Canonical paths resolve .. segments and links before the prefix test. The trailing separator
     * keeps a sibling such as .../Download2/x from passing as inside .../Download/. An IOException
     * counts as outside.
     */
    private static boolean isInDownloadRootDir(File file) {
        try {
            String base = new File(downloadRootDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public String getInstallPackageName(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file that cannot be parsed, so the result is
        // null and no install event can match it.
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        String packageName = null;
        if (info != null) {
            packageName = info.applicationInfo.packageName;
        }
        return packageName;
    }

    // 下载追踪
    private void track(String action) {
        // Reporting needs both a TrackUtils and a tracking map. When reporting happens, terminal
        // download results drop the download receiver and download_install drops the install
        // receiver.
        if ((null != trackUtils) && (null != mTrackMap)) {
            Logger.LogD(Logger.TAG, "下载类App上报：" + action);
            trackUtils.doTrack(mTrackMap, action, null);
            if ((action != null && action.equals("download_fail")) || (action != null && action.equals("download_access"))) { // 下载成功或失败
                unregisterDownLoadReceiver();
            }
            if (action != null && action.equals("download_install")) { // 安装
                unregisterInstallReceiver();
            }
        } else {
            Logger.LogD(Logger.TAG, "下载类上报对象错误，请程序员检查代码.");
        }
    }

    /**
     * 注册下载广播
     */
    private void registerDownLoadReceiver() {
        // Registers only while receiverDownload is still set; unregisterDownLoadReceiver clears
        // it.
        if (receiverDownload != null) {
            Logger.LogD(Logger.TAG, "注册下载广播");
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (ctx != null) {
                ctx.registerReceiver(receiverDownload, filter);
                mHasRegisterDownload = true;
            }
        }
    }

    /**
     * 解绑下载广播
     */
    private void unregisterDownLoadReceiver() {
        if (receiverDownload != null) {
            Logger.LogD(Logger.TAG, "解绑下载广播");
            if (ctx != null && mHasRegisterDownload) {
                ctx.unregisterReceiver(receiverDownload);
                mHasRegisterDownload = false;
            }
            receiverDownload = null;
        }
    }

    private BroadcastReceiver receiverInstall = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((null != intent) && (null != intent.getAction())) {
                Logger.LogD(Logger.TAG, "receiverInstall intent.getAction() ： " + intent.getAction());
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String data = intent.getDataString();
                    // The data string has the form package:com.example.game, so the part after the
                    // colon is the bare package name compared with packageName.
                    if (data.split(":").length > 1) {
                        data = data.split(":")[1];
                    }
                    Logger.LogD(Logger.TAG, String.format("packageName = %s, 安装应用:%s", packageName, data));
                    if (TextUtils.equals(packageName, data)) {
                        track("download_install");
                    }

                } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    String data = intent.getDataString();
                    Logger.LogD(Logger.TAG, String.format("packageName = %s, 覆盖安装应用 = %s", packageName, data));
                    if (data.split(":").length > 1) {
                        data = data.split(":")[1];
                    }
                    if (TextUtils.equals(packageName, data)) {
                        track("download_install");
                    }
                }
            }
        }
    };

    /**
     * 注册安装广播
     */
    private void registerInstallReceiver() {
        Logger.LogD(Logger.TAG, "注册安装广播");
        // The filter needs the package data scheme; without it, package add and replace broadcasts
        // do not reach the receiver.
        if (ctx != null && receiverInstall != null) {
            if (!mHasRegisterInstall) {
                Logger.LogD(Logger.TAG, "注册安装广播");
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addDataScheme("package");
                ctx.registerReceiver(receiverInstall, filter);
                mHasRegisterInstall = true;
            }
        }
    }

    /**
     * 解绑安装广播
     */
    private void unregisterInstallReceiver() {
        if (ctx != null && mHasRegisterInstall && receiverInstall != null) {
            Logger.LogD(Logger.TAG, "解绑安装广播");
            ctx.unregisterReceiver(receiverInstall);
            mHasRegisterInstall = false;
            receiverInstall = null;
        }
    }
}
