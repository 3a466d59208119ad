/*
 * Shows a web page in a full-screen WebView, with an optional title bar, and falls back to a
 * built-in retry screen when the page cannot be shown. The intent extras give an online and an
 * offline address: the online one is used when set and the network is up, and a load error on it
 * switches once to the offline one before the retry screen appears. In always-online mode the
 * address is read from online config instead, and a 200 ms timer polls until that config has
 * arrived, then loads the page on the UI thread. Pages can open a file chooser, which is answered
 * with a camera-or-gallery picker after a camera and storage permission check, and can call into
 * the app through a JavaScript bridge object. The fields url, webView, errorLayout and the pending
 * chooser callback are shared by these paths.
 */
package com.tallara.feedback.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.FilesUtil;
import com.tallara.common.statistic.StatisticHelper;
import com.tallara.feedback.FeedbackWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that holds the layout, the load and fallback state and the file-upload flow; all its
 * views are built in code and hung under rootLayout.
 */
public class FeedBackActNew extends Activity {
    private static final String TAG = "DBT-FeedBackAct";
    /**
     * Request codes: 999 tags the picker, 998 the runtime permission request and 997 the trip to
     * app settings; onActivityResult treats only 999 with RESULT_OK as a picked file.
     */
    private static final int REQUEST_SETTING_CODE = 997;
    private static final int CAMERA_STORAGE_REQUEST_CODE = 998;
    private static final int SELECT_FILE_REQUEST_CODE = 999;
    private TextView tv_title;
    private FeedbackWebView webView;
    private String url;
    private RelativeLayout errorLayout;
    /**
     * Set when the offline fallback has also failed; while true, onPageFinished leaves the retry
     * screen in place.
     */
    private boolean isError = false;
    /**
     * Set by refresh so the next finished page removes the retry screen and unhides the web view.
     */
    private boolean isRetry = false;
    private LinearLayout rootLayout;
    /**
     * Callback of the file chooser the page opened. WebView expects one onReceiveValue per
     * request, with null meaning canceled; it is cleared after each activity result.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * File the camera apps are asked to write to; checked in onActivityResult when the picker
     * returns no data URI.
     */
    private File imgFile;
    private String onlineUrl;
    private String offlineUrl;
    private String title;//自定义标题
    /**
     * Screen size in pixels, read once in initView; the width sizes the title and the retry
     * button.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * In always-online mode the address comes from online config, under a key chosen by
     * isPrivacyPage, instead of from the intent.
     */
    private boolean isAlwaysOnlineMode = false;
    private boolean isPrivacyPage = false;
    /**
     * Set by the first initOrReloadUrl, after which later calls reuse or create the web view
     * instead of going through startToShowUrl.
     */
    boolean alreadyLoaded = false;//判断是否是第一次加载

    //定时器已检测的次数
    private int allowQuitNoNetTimerCount = 1;
    private Timer mTimer = null;//定义定时器
    private TimerTask mTimerTask = null;//定义定时器任务
    /**
     * True from startNoNetCheckTimer until stopTimer; refresh checks it so repeated taps do not
     * start a second timer.
     */
    boolean isTimerFiring = false;


    /**
     * Order matters: initView reads the intent extras into fields that initData then uses to pick
     * the address.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusBar();
        initView();
        initData();
    }

    /**
     * Reads every intent extra into fields, then builds a light gray vertical root and, unless
     * hideTitle is set, a white title bar with a back button and a centered title.
     */
    private void initView() {
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Children stack vertically under the root: the title bar, then a web container or a retry
        // screen.
        this.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Intent intent = getIntent();
        onlineUrl = intent.getStringExtra("onlineUrl");
        offlineUrl = intent.getStringExtra("offlineUrl");
        title = intent.getStringExtra("title");
        boolean hideTitle = intent.getBooleanExtra("hideTitle", false);
        isAlwaysOnlineMode = intent.getBooleanExtra("alwaysOnlineMode", false);
        isPrivacyPage = intent.getBooleanExtra("isPrivacyPage",false);

        UserAppHelper.LogD(TAG, "onlineUrl:" + onlineUrl + ",offlineUrl:" + offlineUrl);
        DBTLogger.LogD(TAG, "isAlwaysOnlineMode:" + isAlwaysOnlineMode);
        screenWidth = BaseActivityHelper.getScreenWidth(this);
        screenHeight = BaseActivityHelper.getScreenHeight(this);
        // Without the title bar tv_title stays null, which is why every later use checks it.
        if (!hideTitle) {
            ViewGroup.LayoutParams top_back_paramas = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout rl_top_back = new RelativeLayout(this);
            rl_top_back.setBackgroundColor(Color.WHITE);
            rootLayout.addView(rl_top_back, top_back_paramas);

            RelativeLayout.LayoutParams back_btn_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            back_btn_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            back_btn_params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            ImageView iv_back_btn = new ImageView(this);
            iv_back_btn.setBackgroundResource(R.drawable.btn_back);
            rl_top_back.addView(iv_back_btn, back_btn_params);
            iv_back_btn.setOnClickListener(backLintenre);

            // The title is 60% of the screen width and centered, so long text ellipsizes before
            // reaching the back button; on a 1080 px wide screen that is 648 px.
            RelativeLayout.LayoutParams tv_title_params = new RelativeLayout.LayoutParams((int) (screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_title_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            tv_title = new TextView(this);
            tv_title.setText(title);
            tv_title.setSingleLine();
            tv_title.setEllipsize(TextUtils.TruncateAt.END);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTextSize(16);
            tv_title.setTextColor(Color.BLACK);
            tv_title.getPaint().setFakeBoldText(true);
            rl_top_back.addView(tv_title, tv_title_params);

        }
    }

    /**
     * Picks url: onlineUrl when set, replaced by offlineUrl when onlineUrl is empty or there is no
     * network. For example, with both set and no connection url becomes offlineUrl; with neither
     * set url stays null and startToShowUrl shows the retry screen. In always-online mode this
     * choice is later overwritten by initOrReloadUrl.
     */
    private void initData() {
        if (!TextUtils.isEmpty(onlineUrl)) {
            url = onlineUrl;
        }
        if (!TextUtils.isEmpty(offlineUrl)) {
            if (TextUtils.isEmpty(onlineUrl) || !NetUtil.isConnect(this)) {
                url = offlineUrl;
            }
        }
        if (isAlwaysOnlineMode) {
            // If the launch config has already arrived the address comes straight from it;
            // otherwise the retry screen stays up while the timer waits for the config.
            if (DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch()) {
                initOrReloadUrl();
            }else {
                showError();//显示只有刷新按钮的错误界面
                startNoNetCheckTimer();//不断尝试检查新参数请求是否回来了。
            }
        }else {
            startToShowUrl();
        }
    }

    /**
     * By operator precedence the test reads: empty url, or no network with an address starting
     * with "http", or a failed web view creation. An offline address that does not start with
     * "http" still loads without network, and showWebView runs only when the first two checks
     * pass.
     */
    private void startToShowUrl(){
        boolean isConnect = NetUtil.isConnect(this);
        if (TextUtils.isEmpty(url) || !isConnect && url.startsWith("http") || !showWebView(url)) {
            showError();
        }
    }

    /**
     * On API 21+ the window draws its own bar backgrounds, a white status bar and a light gray
     * navigation bar, and lets content lay out under the status bar. On API 23+ the
     * light-status-bar flag gives dark icons on the white bar.
     */
    private void transparentStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.setNavigationBarColor(Color.rgb(245, 245, 245));
        }

        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Polls every 200 ms, starting at once, on the Timer's own thread. The counter starts at 1 and
     * rises on each miss, so checks run at counts 1 to 8 (0 to 1400 ms) and the tick at count 9,
     * about 1600 ms, stops the timer. A hit stops the timer and calls initOrReloadUrl, which moves
     * the UI work to the main thread.
     */
    private void startNoNetCheckTimer(){
        isTimerFiring = true;
        //设置定时器
        mTimer = new Timer();
        //设置定时任务，继承TimeTask
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                DBTLogger.LogD(TAG, "定时器load....params...>" + allowQuitNoNetTimerCount);
                if (allowQuitNoNetTimerCount < 9) {
                    //在限定次数内检查新参数是否已获取到
                    if(DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch()){
                        DBTLogger.LogD(TAG, "定时器检测到参数已经获取到");
                        // Stopping first prevents further ticks and clears isTimerFiring, so
                        // refresh may start a new round later.
                        stopTimer();
                        initOrReloadUrl();
                    }else{
                        allowQuitNoNetTimerCount++;
                    }
                }else {
                    DBTLogger.LogD(TAG, "超时，定时器终止检测网络获取状态");
                    stopTimer();
                }
            }
        };
        DBTLogger.LogD(TAG, "start  timer");
        mTimer.schedule(mTimerTask, 0, 200);
    }

    /**
     * Cancels timer and task, resets the counter to 1 and clears isTimerFiring, so the next
     * startNoNetCheckTimer gets a full round of checks. A repeat call finds null fields and only
     * resets the counter and flag.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        allowQuitNoNetTimerCount = 1;
        isTimerFiring = false;
    }

    //从在线参数重新获取url并加载
    void initOrReloadUrl(){
        // The config read happens on the caller's thread, which may be the timer thread.
        url = BaseActivityHelper.getOnlineConfigParams(isPrivacyPage ? "PrivacyPolicyUrl" : "TermsServiceUrl");
        DBTLogger.LogD(TAG, "initOrReloadUrl.....>" + url);
        // View changes are posted to the main thread because the caller may be the timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First load: remove the retry screen that initData or refresh put up, then run
                // the normal checks in startToShowUrl.
                if (!alreadyLoaded) {
                    if (errorLayout != null && errorLayout.getParent() != null) {
                        ((ViewGroup) errorLayout.getParent()).removeView(errorLayout);
                    }
                    startToShowUrl();
                    alreadyLoaded = true;
                }else{
                    // Later loads go into the existing web view, or create one only when connected
                    // with a non-empty url.
                    if (webView!=null){
                        webView.loadUrl(url);
                    }else {
                        boolean isConnect = NetUtil.isConnect(FeedBackActNew.this);
                        if (isConnect && !TextUtils.isEmpty(url)) {
                            showWebView(url);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a flat green bar as a horizontal ClipDrawable inside a LayerDrawable; the drawable's
     * level (0 to 10000) sets how much of the width is filled, as progress bars use it.
     */
    public static LayerDrawable getProgressBarLayerDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(0);
        gradientDrawable.setColor(Color.rgb(83, 189, 76));
        ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, 2, ClipDrawable.HORIZONTAL);
        ClipDrawable[] drawables = {clipDrawable};
        return new LayerDrawable(drawables);
    }


    /**
     * Handles navigation and load failures for the web view; each failure path goes through
     * loadOfflineUrl.
     */
    private WebViewClient client = new WebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same web view; returning true keeps the system from handing
            // it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only after a refresh that has not failed again: remove the retry screen and show the
            // web view and its container, which loadOfflineUrl hid.
            if (isRetry && !isError) {
                if (errorLayout != null && errorLayout.getParent() != null) {
                    ((ViewGroup) errorLayout.getParent()).removeView(errorLayout);
                }
                view.setVisibility(View.VISIBLE);
                ((View) view.getParent()).setVisibility(View.VISIBLE);
                isRetry = false;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page that has the certificate error, and the offline address
            // is tried instead.
            handler.cancel();
            loadOfflineUrl();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Legacy variant used by older WebView versions; any error it reports triggers the
            // fallback.
            loadOfflineUrl();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures count; a failing image or script inside the page leaves the
            // page shown.
            if (request.isForMainFrame()) {
                loadOfflineUrl();
            }
        }
    };

    /**
     * Fallback step after a load error. Nothing happens without a web view, an offline address or
     * a current url. If the failing url is onlineUrl, it swaps to offlineUrl and loads it; any
     * later failure, with url already offline or taken from online config, sets isError, hides the
     * web view and its container and adds the retry screen.
     */
    private void loadOfflineUrl() {
        if (null == webView) {
            return;
        }
        if (TextUtils.isEmpty(offlineUrl)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.equals(onlineUrl) && !TextUtils.isEmpty(offlineUrl)) {
            url = offlineUrl;
            webView.loadUrl(url);
        } else {
            UserAppHelper.LogD(TAG, "展示网页请求失败");
            isError = true;
            webView.setVisibility(View.GONE);
            ((View) webView.getParent()).setVisibility(View.GONE);
            showError();
        }
    }

    /**
     * requestCode is not checked; both permissions are read again. When both are granted and a
     * chooser request is still pending, the picker opens; otherwise the dialog names whichever
     * permission is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(FeedBackActNew.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(FeedBackActNew.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (uploadMessageAboveL != null) {
                takePhoto();
            }
        } else {
            boolean cameraDenied = ContextCompat.checkSelfPermission(FeedBackActNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
            boolean writeDenied = ContextCompat.checkSelfPermission(FeedBackActNew.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            showRefuseDialog(cameraDenied, writeDenied);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (data != null && data.getData() != null) {
                uploadFileCallback(data.getData());
            } else {
                // No data URI means a camera app was used and wrote to imgFile, which takePhoto
                // set before opening the picker; if the file is missing the pick counts as
                // canceled.
                if (imgFile.exists()) {
                    uploadFileCallback(Uri.fromFile(imgFile));
                } else {
                    uploadFileCallback(null);
                }
            }
        } else {
            uploadFileCallback(null);
        }
        uploadMessageAboveL = null;
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept until onActivityResult or the dialog's cancel button answers
            // it; returning true tells WebView the request is being handled.
            uploadMessageAboveL = filePathCallback;
            takePhoto();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts show as a toast instead of a dialog; cancelling the result lets the script go
            // on, and returning true suppresses WebView's own dialog.
            if (message != null) {
                showAlert(message);
            }
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        // Uses the page title unless it is null or ends in .html or .htm; then the intent title is
        // shown if set, else an empty title. For example, a page titled "help.html" with intent
        // title "Help" shows "Help".
        @Override
        public void onReceivedTitle(WebView view, String t) {
            String title = t;
            if (title == null || title.endsWith(".html") || title.endsWith(".htm")) {
                title = "";
            }
            //网页标题为空或以.htm .html结尾时，使用自定义标题
            if ((FeedBackActNew.this.title != null && !FeedBackActNew.this.title.isEmpty()) && title.isEmpty()) {
                if (tv_title != null) {
                    tv_title.setText(FeedBackActNew.this.title);
                }
            } else {
                if (tv_title != null) {
                    tv_title.setText(title);
                }
            }
        }
    };

    /**
     * Wraps the single URI in an array as the WebView callback expects, or passes null to report a
     * canceled pick.
     */
    private void uploadFileCallback(Uri uri) {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        }
    }

    /**
     * Returns true only when both the camera and the storage read permission are granted.
     * Otherwise it returns false after either asking the system for both, with the answer arriving
     * in onRequestPermissionsResult, or, when Android says a rationale should be shown for either,
     * opening the dialog that leads to app settings.
     */
    private boolean checkPermission() {
        boolean cameraDenied = ContextCompat.checkSelfPermission(FeedBackActNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        boolean writeDenied = ContextCompat.checkSelfPermission(FeedBackActNew.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (cameraDenied || writeDenied) {  //相机或存储权限未授予
            boolean shouldShowCameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(FeedBackActNew.this, Manifest.permission.CAMERA);
            boolean shouldShowWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(FeedBackActNew.this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!shouldShowCameraRationale && !shouldShowWriteRationale) {
                //无需展示权限说明时，直接请求运行时权限
                ActivityCompat.requestPermissions(FeedBackActNew.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_STORAGE_REQUEST_CODE);
            } else {
                //否则弹框引导用户去设置界面开启权限
                showRefuseDialog(cameraDenied, writeDenied);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Opens a chooser whose main entry picks any image through ACTION_GET_CONTENT and whose extra
     * entries are one capture intent per installed camera app. Every capture intent targets the
     * same new file in the public Pictures/MyApp folder, named from the current time in
     * milliseconds. Returns at once until checkPermission passes; the permission result path calls
     * it again.
     */
    private void takePhoto() {
        if (!checkPermission()) {
            return;
        }

        File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        this.imgFile = new File(fileDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");

        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FilesUtil.getFileUri(this, this.imgFile));
            // The camera app needs write access to the output URI to save the photo there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntents.add(intent);
        }
        Intent album = new Intent(Intent.ACTION_GET_CONTENT);
        album.addCategory(Intent.CATEGORY_OPENABLE);
        album.setType("image/*");
        Intent chooserIntent = Intent.createChooser(album, "");
        Parcelable[] parcelables = cameraIntents.toArray(new Parcelable[]{});
        // EXTRA_INITIAL_INTENTS lists the camera apps alongside the gallery pickers in one
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelables);
        startActivityForResult(chooserIntent, SELECT_FILE_REQUEST_CODE);
    }

    /**
     * Builds the message from fragments so it names just the missing permissions: camera, storage,
     * or both. The dialog cannot be dismissed by back or an outside tap; the settings button
     * leaves the pending request for onActivityResult to answer with null, and the cancel button
     * answers it with null at once.
     */
    private void showRefuseDialog(boolean cameraDenied, boolean writeDenied) {


        String tipPermission = "需要开启";
        if (cameraDenied) {
            tipPermission += "相机权限";
        }

        if (writeDenied) {
            if (cameraDenied) {
                tipPermission += "以及存储权限";
            } else {
                tipPermission += "存储权限";
            }
        }
        tipPermission += "才能使用上传图片功能";
        new AlertDialog.Builder(FeedBackActNew.this).setMessage(tipPermission)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //打开设置界面授予权限
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", FeedBackActNew.this.getPackageName(), null));
                        FeedBackActNew.this.startActivityForResult(intent, REQUEST_SETTING_CODE);
                    }
                }).setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadFileCallback(null);
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Back is handled on key-up and consumed, so backCallBack runs instead of the default finish.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backCallBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    /**
     * Routes the back action through the same steps as the key handler and the title-bar button.
     */
    @Override
    public void onBackPressed() {
        backCallBack();
    }

    /**
     * Back steps in order: while the page is still loading (progress below 100) it stops loading;
     * otherwise it goes back in the web history; with no history it closes. Without a web view it
     * closes at once.
     */
    private void backCallBack() {
        if (webView != null) {
            if (webView.getProgress() < 100) {
                webView.stopLoading();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            if (webView != null) {

                webView.clearHistory();
                webView.clearCache(true);
            }
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    View.OnClickListener backLintenre = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backCallBack();
        }
    };

    /**
     * Closes the screen directly, skipping the web history steps of backCallBack.
     */
    View.OnClickListener closeLintenre = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Each call adds a new full-size retry screen to rootLayout and keeps only the latest in
     * errorLayout. A zero-size view centered in the screen anchors the layout: the retry button
     * sits 60 dp below it and the error image sits above the button.
     */
    private void showError() {
        DBTLogger.LogD(TAG, "展示失败界面....>" + url);
        errorLayout = new RelativeLayout(FeedBackActNew.this);
        errorLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        rootLayout.addView(errorLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        View view = new View(FeedBackActNew.this);
        // The ids only need to differ within this layout so the BELOW and ABOVE rules can point at
        // these views.
        view.setId(7);
        RelativeLayout.LayoutParams toppParas = new RelativeLayout.LayoutParams(0, 0);
        toppParas.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        errorLayout.addView(view, toppParas);

        TextView resetView = new TextView(FeedBackActNew.this);
        resetView.setText(getResources().getString(R.string.try_again));
        resetView.setBackgroundResource(R.drawable.bg_button_reload);
        resetView.setTextSize(16);
        resetView.setGravity(Gravity.CENTER);
        resetView.setTextColor(Color.parseColor("#3875F6"));
        resetView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        resetView.setId(8);
        // The button is 53% of the screen width with a 4.2:1 ratio; on a 1080 px screen that is
        // 572 by 136 px.
        int btnWidth = (int) (screenWidth * 0.53f);
        int btnHeight = (int) (btnWidth / 4.2f);
        RelativeLayout.LayoutParams reset_parmas = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        reset_parmas.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        reset_parmas.addRule(RelativeLayout.BELOW, view.getId());
        reset_parmas.setMargins(0, CommonUtil.dip2px(FeedBackActNew.this, 60), 0, 0);
        errorLayout.addView(resetView, reset_parmas);

        ImageView imageView = new ImageView(FeedBackActNew.this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.valdarix_ic_net_error2));
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        imgparams.addRule(RelativeLayout.ABOVE, resetView.getId());
        // The negative bottom margin makes the image overlap the button's top edge by 40 px.
        imgparams.setMargins(0, 0, 0, -40);
        imageView.setId(6);
        errorLayout.addView(imageView, imgparams);

        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * Marks a retry so onPageFinished can clear the retry screen, and restores the intent title.
     * In always-online mode a running timer means the tap is ignored; otherwise, if the launch
     * config has not arrived, the config request is restarted, and a new polling timer starts
     * either way. In normal mode the web view reloads, or one is created when connected with a
     * url.
     */
    private void refresh() {
        DBTLogger.LogD(TAG, "点击刷新....>");
        isRetry = true;
        isError = false;
        if (tv_title != null) {
            tv_title.setText(title);
        }
        if (isAlwaysOnlineMode) {
            if (isTimerFiring) {
                DBTLogger.LogD(TAG, "定时器已经启动，请勿重复点击");
            }else{
                if (!DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch()){
                    boolean result = DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
                    if(result){
                        DBTLogger.LogD(TAG, "重启在线参数请求成功");
                    }else {
                        DBTLogger.LogD(TAG, "重启在线参数请求失败，请求中");
                    }
                }
                startNoNetCheckTimer();
            }
        }else {
            if (webView != null) {
                webView.reload();
            } else {
                boolean isConnect = NetUtil.isConnect(FeedBackActNew.this);
                if (isConnect && !TextUtils.isEmpty(url)) {
                    showWebView(url);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds a full-size container holding a new FeedbackWebView and, drawn over its top, an 80 px
     * tall image stretched across the width. JSObject is exposed to page scripts as FeedBackAct.
     * Returns false only when an AndroidRuntimeException is thrown, such as when the WebView
     * cannot be created; startToShowUrl then shows the retry screen.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private boolean showWebView(final String theUrl) {
        try {
            DBTLogger.LogD(TAG, "开始展示界面....>" + theUrl);
            RelativeLayout webBackg = new RelativeLayout(FeedBackActNew.this);
            rootLayout.addView(webBackg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView = new FeedbackWebView(FeedBackActNew.this);
            webView.loadUrl(theUrl);
            webView.addJavascriptInterface(new JSObject(this), "FeedBackAct");
            webView.setWebViewClient(client);
            webView.setWebChromeClient(chromeClient);
            webBackg.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            ImageView stubImage = new ImageView(this);
            stubImage.setScaleType(ImageView.ScaleType.FIT_XY);
            stubImage.setImageResource(R.drawable.img_top);
            webBackg.addView(stubImage, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    80));
        } catch (AndroidRuntimeException err) {
            UserAppHelper.LogD(TAG, "网页创建失败");
            err.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Bridge methods called by page scripts; WebView calls them off the main thread, so the ones
     * that touch views or the activity post to it with runOnUiThread.
     */
    class JSObject {
        private Activity act;

        JSObject(Activity act) {
            this.act = act;
        }

        @JavascriptInterface
        public void jsCallMobileShowToast(final String toastMsg) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(act, toastMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void jsCallMobileFinishActivity() {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.finish();
                }
            });
        }

        @JavascriptInterface
        public void onNewEvent(String eventName, String eventObject) {
            // An empty or null event object is sent as "{}" so the statistics call always gets a
            // JSON object string.
            StatisticHelper.onNewEvent(eventName, TextUtils.isEmpty(eventObject) ? "{}" : eventObject, StatisticHelper.DBT);
        }

        @JavascriptInterface
        public String jsCallMobileGetAppName() {
            // The returned name goes back to the calling script as a string.
            String nameString = CommonUtil.getAppName(act);
            DBTLogger.LogD(TAG, "jsCallMobileGetAppName == " + nameString);
            return nameString;
        }

    }

    /**
     * Page alerts reuse the app's toast helper rather than a dialog.
     */
    private void showAlert(String message) {
        UserAppHelper.showToast(this, message);
    }

    /**
     * Pins font scale at 1 so the system font size setting does not change text here. With
     * fontScale 1.3, a configuration context with scale 1 supplies the resources and scaledDensity
     * is set equal to density, so the title's 16 sp draws as 16 dp.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (resources != null && config.fontScale != 1) {
            config.fontScale = 1;
            Context configurationContext = createConfigurationContext(config);
            resources = configurationContext.getResources();
            dm.scaledDensity = dm.density * config.fontScale;
        }
        return resources;
    }

}
