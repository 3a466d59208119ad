/*
 * Shows a two-level feedback dialog over an ad. The first level offers two categories. Picking one
 * swaps in a shared second-level layout whose reason rows are relabelled and rewired for that
 * category. Each reason reports a label and a "category_index" code through FeedbackCallback, then
 * dismisses. For the first three playback reasons, the seconds since beginShowTime are measured;
 * if they are at least 35 and ForceCloseNumUtil allows it, the hosting activity is finished and
 * the shared force-close counter is incremented. A hidden gesture of six taps within two seconds
 * on the choose label toasts the platform name.
 */
package com.elmevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.utils.DAULogger;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;

import java.lang.ref.WeakReference;

/**
 * 广告反馈弹窗
 */
public class CustomFeedbackDialog extends Dialog {
    private String TAG = "CustomFeedbackDialog";
    /**
     * 强制关闭次数的计数键
     */
    private static final String KEY_NUM_FORCE_CLOSE = "forceCloseNumKey";
    /**
     * Both layout ids are resolved by name through CtUrlHelper when the dialog is constructed. The
     * two layouts take turns as this dialog's content via setContentView.
     */
    public int layoutFirstLevelId = CtUrlHelper.getIdByName("layout", "content_ad_feedback_first_level");
    public int layoutSecondLevelId = CtUrlHelper.getIdByName("layout", "content_ad_feedback_second_level");

    public int idRlFeedbackFirstLevel1;
    public int idRlFeedbackFirstLevel2;
    RelativeLayout rlFirstLevel1, rlFirstLevel2;

    /**
     * Static, so it is resolved once when the class loads, and the constructor passes it to Dialog
     * as the theme.
     */
    public static int mStyleId = CtUrlHelper.getIdByName("style", "MyFeedbackDialog");
    /**
     * Held weakly so the dialog does not pin the context, which forceExit casts to Activity and
     * may finish. getRealContext returns null once the referent is collected.
     */
    private WeakReference<Context> mContext;
    /**
     * beginShowTime must be a System.currentTimeMillis() value, because calculateShowTime
     * subtracts it from that clock. platformName is used only by the hidden tap gesture.
     */
    public CustomFeedbackDialog(Context context, long beginShowTime, String platformName) {
        super(context,mStyleId);
        mContext = new WeakReference<>(context);
        this.beginShowTime = beginShowTime;
        this.platformName = platformName;
    }

    public Context getRealContext() {
        if (mContext.get() != null) {
            return mContext.get();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"dailog onCreate");

        //一级弹窗
        setContentView(layoutFirstLevelId);
        // Must follow setContentView, because it looks up rows in the freshly inflated first-level
        // layout.
        setListenerLevel1();

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Sets the dialog to 90% of the screen width, in integer math; for example, 1080 px wide
        // gives 1080 * 9 / 10 = 972.
        params.width = (CommonUtil.getScreenWidth(getRealContext()) * 9 / 10);
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(true);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.d(TAG,"dailog setOnShowListener onShow");
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG,"dailog setOnDismissListener onDismiss");
            }
        });

    }

    // 连续点击的时间记录
    long[] mHits;
    /**
     * Clears the tap history so a partial gesture does not carry across screens. It re-resolves
     * and rebinds the two rows, since every setContentView inflates new views and the old
     * listeners go with them. Called from onCreate and from the Back label.
     */
    private void setListenerLevel1() {
        mHits = null;

        idRlFeedbackFirstLevel1 = CtUrlHelper.getIdByName("id", "rl_feedback_first_level1");
        idRlFeedbackFirstLevel2 = CtUrlHelper.getIdByName("id", "rl_feedback_first_level2");

        rlFirstLevel1 = findViewById(idRlFeedbackFirstLevel1);
        rlFirstLevel2 = findViewById(idRlFeedbackFirstLevel2);
        rlFirstLevel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFirstLevel1();
            }
        });
        rlFirstLevel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFirstLevel2();
            }
        });
    }

    /**
     * These ids and the TextView fields are filled by setListenerLevel2 each time a second-level
     * screen is built.
     */
    public int idRlReason1, idRlReason2, idRlReason3, idRlReason4, idRlReason5;
    public int idTvReason1, idTvReason2, idTvReason3, idTvReason4, idTvReason5;
    public int idTvBack, idTvChoose;
    /**
     * 点击 视频播放问题  按钮
     */
    private void clickFirstLevel1() {
        Log.d(TAG, "click 视频播放问题");

        //二级弹窗
        setContentView(layoutSecondLevelId);
        // Has to run before the labels are set, since it assigns tvReason1..5 from the layout just
        // inflated.
        setListenerLevel2();
        //标签
        int idReason1 = CtUrlHelper.getIdByName("string", "video_stuck");
        int idReason2 = CtUrlHelper.getIdByName("string", "white_black_screen");
        int idReason3 = CtUrlHelper.getIdByName("string", "unable_to_exit");
        int idReason4 = CtUrlHelper.getIdByName("string", "other_video_issues");

        Context mContext = getRealContext();
        tvReason1.setText(mContext.getResources().getString(idReason1));
        tvReason2.setText(mContext.getResources().getString(idReason2));
        tvReason3.setText(mContext.getResources().getString(idReason3));
        tvReason4.setText(mContext.getResources().getString(idReason4));
        // The playback category has four reasons, so row five is hidden. clickFirstLevel2
        // re-inflates the layout, so the row shows there again.
        findViewById(idRlReason5).setVisibility(View.GONE);

        findViewById(idRlReason1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateShowTime();
                // Both gates must pass. For example, if shown at 1,000,000 ms and tapped at
                // 1,040,000 ms, that is 40 s and an exit is tried; at 1,030,000 ms it is 30 s and
                // playTime is reported as 0. The duration is reported before forceExit, which may
                // still decline, such as on the main activity.
                if (playShowDuration >= 35 && canForceCloseMaxNum()) {
                    if (feedbackCallback != null) {
                        feedbackCallback.onFeedbackSuccess("视频卡死", "0_0", playShowDuration);
                    }
                    forceExit();
                } else {
                    Log.d(TAG, "播放时长小于35或者强制关闭次数超过上线,不强制关闭");
                    if (feedbackCallback != null) {
                        feedbackCallback.onFeedbackSuccess("视频卡死", "0_0", 0);
                    }
                }
                // Dismisses in both branches, after any finish of the host activity.
                dismiss();
            }
        });

        findViewById(idRlReason2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateShowTime();
                if (playShowDuration >= 35 && canForceCloseMaxNum()) {
                    if (feedbackCallback != null) {
                        feedbackCallback.onFeedbackSuccess("黑屏、白屏", "0_1", playShowDuration);
                    }
                    forceExit();
                } else {
                    Log.d(TAG, "播放时长小于35或者强制关闭次数超过上线,不强制关闭");
                    if (feedbackCallback != null) {
                        feedbackCallback.onFeedbackSuccess("黑屏、白屏", "0_1", 0);
                    }
                }
                dismiss();
            }
        });
        findViewById(idRlReason3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateShowTime();
                if (playShowDuration >= 35 && canForceCloseMaxNum()) {
                    if (feedbackCallback != null) {
                        feedbackCallback.onFeedbackSuccess("无法退出", "0_2", playShowDuration);
                    }
                    forceExit();
                } else {
                    Log.d(TAG, "播放时长小于35或者强制关闭次数超过上线,不强制关闭");
                    if (feedbackCallback != null) {
                        feedbackCallback.onFeedbackSuccess("无法退出", "0_2", 0);
                    }
                }
                dismiss();
            }
        });
        // This reason never measures time or forces an exit.
        findViewById(idRlReason4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackCallback != null) {
                    feedbackCallback.onFeedbackSuccess("其他视频问题", "0_3", 0);
                }
                dismiss();
            }
        });
    }

    /**
     * Integer division truncates, so 34,999 ms counts as 34 s and stays below the 35 s gate. It
     * uses the wall clock, so a clock change during the ad shifts the result.
     */
    private void calculateShowTime() {
        long beginDownTime = System.currentTimeMillis();
        playShowDuration = (beginDownTime - beginShowTime) / 1000;
        Log.d(TAG, "播放时长秒数：" + playShowDuration );
    }

    /**
     * 检查是否强制关闭弹窗次数达到上线
     */
    private boolean canForceCloseMaxNum() {
        // Returns true when no limit is configured or the count is still below it.
        boolean result = ForceCloseNumUtil.getInstance().canForceCloseMaxNum(KEY_NUM_FORCE_CLOSE);
        if (!result) {
            Log.d(TAG, "强制关闭次数超过上限 ");
        }
        return result;
    }

    private void forceExit() {
        // Assumes the dialog's context is an Activity, because the cast fails for any other
        // Context.
        Activity currentActivity = (Activity) getRealContext();
        //游戏、代理、应用的activity
        Activity mainAct = getAppMainAct();
        // Only a live activity other than the app's main one is finished. The counter below is
        // incremented only when a finish actually happens.
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity == mainAct) {
            Log.d(TAG, "其他原因，不能强制退出广告页 ");
            return;
        }
        //需要关闭的Activity
        Log.d(TAG, "强制退出广告页: " + currentActivity.toString());
        currentActivity.finish();
        //开始累计强制关闭次数
        ForceCloseNumUtil.getInstance().setNumCount(KEY_NUM_FORCE_CLOSE);
    }

    /**
     * 游戏中应该获取游戏的activity
     */
    private Activity getAppMainAct() {

        // Returns the helper's main activity, or null when none is registered; a null here never
        // blocks the exit by itself.
        Activity mainAct = UserAppHelper.getInstance().getMainAct();
        Activity gameAct = null;
        if (mainAct != null && mainAct instanceof Activity) {
            gameAct = mainAct;
            DAULogger.LogDByDebug("游戏、代理、应用mainAct: " + gameAct);
        }

        return gameAct;
    }

    /**
     * 点击 恶意广告投诉 按钮
     */
    private void clickFirstLevel2() {
        // Report reasons never force an exit: all five rows are used and playTime is always 0.
        Log.d(TAG, "click 举报广告");

        setContentView(layoutSecondLevelId);
        setListenerLevel2();


        //标签
        int idReason1 = CtUrlHelper.getIdByName("string", "plagiarism");
        int idReason2 = CtUrlHelper.getIdByName("string", "vulgar_erotic");
        int idReason3 = CtUrlHelper.getIdByName("string", "violation_of_laws");
        int idReason4 = CtUrlHelper.getIdByName("string", "misleading_text");
        int idReason5 = CtUrlHelper.getIdByName("string", "scams_fraud");

        Context mContext = getRealContext();
        tvReason1.setText(mContext.getResources().getString(idReason1));
        tvReason2.setText(mContext.getResources().getString(idReason2));
        tvReason3.setText(mContext.getResources().getString(idReason3));
        tvReason4.setText(mContext.getResources().getString(idReason4));
        tvReason5.setText(mContext.getResources().getString(idReason5));

        findViewById(idRlReason1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackCallback != null) {
                    feedbackCallback.onFeedbackSuccess("涉嫌抄袭", "1_0", 0);
                }
                dismiss();
            }
        });
        findViewById(idRlReason2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackCallback != null) {
                    feedbackCallback.onFeedbackSuccess("低俗色情", "1_1", 0);
                }
                dismiss();
            }
        });
        findViewById(idRlReason3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackCallback != null) {
                    feedbackCallback.onFeedbackSuccess("违法违规", "1_2", 0);
                }
                dismiss();
            }
        });
        findViewById(idRlReason4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackCallback != null) {
                    feedbackCallback.onFeedbackSuccess("诱导点击", "1_3", 0);
                }
                dismiss();
            }
        });
        findViewById(idRlReason5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackCallback != null) {
                    feedbackCallback.onFeedbackSuccess("虚假欺诈", "1_4", 0);
                }
                dismiss();
            }
        });
    }


    /**
     * Rebinds the second-level views after each inflate and resets the tap history.
     */
    private void setListenerLevel2() {
        mHits = null;

        idTvBack = CtUrlHelper.getIdByName("id", "tv_feedback_back");
        idTvChoose = CtUrlHelper.getIdByName("id", "tv_feedback_choose");
        idRlReason1 = CtUrlHelper.getIdByName("id", "rl_feedback_reason1");
        idRlReason2 = CtUrlHelper.getIdByName("id", "rl_feedback_reason2");
        idRlReason3 = CtUrlHelper.getIdByName("id", "rl_feedback_reason3");
        idRlReason4 = CtUrlHelper.getIdByName("id", "rl_feedback_reason4");
        idRlReason5 = CtUrlHelper.getIdByName("id", "rl_feedback_reason5");

        idTvReason1 = CtUrlHelper.getIdByName("id", "tv_feedback_reason1");
        idTvReason2 = CtUrlHelper.getIdByName("id", "tv_feedback_reason2");
        idTvReason3 = CtUrlHelper.getIdByName("id", "tv_feedback_reason3");
        idTvReason4 = CtUrlHelper.getIdByName("id", "tv_feedback_reason4");
        idTvReason5 = CtUrlHelper.getIdByName("id", "tv_feedback_reason5");

        tvBack = findViewById(idTvBack);
        tvChoose = findViewById(idTvChoose);
        tvReason1 = findViewById(idTvReason1);
        tvReason2 = findViewById(idTvReason2);
        tvReason3 = findViewById(idTvReason3);
        tvReason4 = findViewById(idTvReason4);
        tvReason5 = findViewById(idTvReason5);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回按钮
                Log.d(TAG, "click 返回");
                // Going back re-inflates the first level. The category listeners from this screen
                // are discarded with their views.
                setContentView(layoutFirstLevelId);
                setListenerLevel1();
            }
        });

        // 2秒内连续点击6次，显示平台名称
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuosClick();
            }
        });
    }

    /**
     * Keeps a sliding window of the last six uptime stamps: shift left, append the new one, then
     * compare with the oldest. Taps at 100, 400, 700, 1000, 1300 and 1600 ms give 1600 - 100 =
     * 1500 ≤ 2000, which triggers. Until six taps are stored, slot 0 holds 0, so the span equals
     * the whole uptime and the check fails.
     */
    private void continuosClick() {
        int COUNTS = 6;
        int DURATION = 2000;

        if(mHits == null){
            mHits = new long[COUNTS];
        }
        // 将数组整体左移一位，腾出最后一位
        System.arraycopy(mHits,1, mHits,0, mHits.length-1);
        // 记录本次点击时开机到当前时刻的时长
        mHits[mHits.length-1] = SystemClock.uptimeMillis();
        long space = SystemClock.uptimeMillis() - mHits[0];
        Log.d(TAG, "mHits[0]: " + mHits[0] + " space: " + space);
        if (space <= DURATION) {
            // After a trigger, six fresh taps are needed before the toast shows again.
            mHits = null; //再次赋空，避免连续点击多次
            Log.d(TAG, "触发连续点击事件 platform: " + platformName);
            Toast.makeText(getRealContext(), "当前广告平台：" + platformName, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 回调
     */
    public interface FeedbackCallback {
        /**
         * result is the reason label, reasonCode is "0_n" for playback or "1_n" for reports, and
         * playTime is seconds, or 0 when no exit was attempted.
         */
        void onFeedbackSuccess(String result, String reasonCode, long playTime);
    }
    public FeedbackCallback feedbackCallback;

    public void setFeedbackCallback(FeedbackCallback feedbackCallback) {
        this.feedbackCallback = feedbackCallback;
    }

    /**
     * 广告开始显示的时间
     */
    long beginShowTime;
    /**
     * Set by calculateShowTime in whole seconds; read right after by the playback reason handlers.
     */
    long playShowDuration;
    /**
     * 广告平台
     */
    String platformName;
    TextView tvBack, tvChoose;
    TextView tvReason1, tvReason2, tvReason3, tvReason4, tvReason5;
}
