package com.elmevio.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elmevio.CustomFeedbackDialog;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;

/**
 * 广告反馈悬浮按钮：盖在正在展示的全屏广告（顶层 Activity）上，点击打开 CustomFeedbackDialog，把用户选择的反馈交给监听者
 */
public class FloatingView {
    private static FloatingView instance;
    private Button button;
    private OnFeedbackSelectListener listener;

    public interface OnFeedbackSelectListener {
        /**
         * showDuration 为广告已展示的秒数，未尝试强制关闭时为 0
         */
        void onSelectFeedback(String msg, String msgType, long showDuration);
    }

    public static FloatingView getInstance() {
        if (instance == null) {
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView();
                }
            }
        }
        return instance;
    }

    /**
     * 在顶层 Activity 上加反馈按钮，展示时长从此刻算起
     */
    public void add(final String platform) {
        // Keeps at most one button. The old one goes even when the checks below return early,
        // which leaves button null.
        remove();
        final Activity act = ActivityLifecycleCallbackUtils.getInstance(UserAppHelper.curApp()).getTopAct();
        if (act == null || act.isFinishing()) {
            return;
        }
        // Taken when the button is added, not when it is clicked. The dialog gets it to work out
        // how long the ad was shown.
        final long beginShowTime = System.currentTimeMillis();
        button = new Button(act);
        button.setText(act.getString(CtUrlHelper.getIdByName("string", "ad_feedback")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the Activity and platform captured at add time.
                CustomFeedbackDialog dialog = new CustomFeedbackDialog(act, beginShowTime, platform);
                dialog.setFeedbackCallback(new CustomFeedbackDialog.FeedbackCallback() {
                    @Override
                    public void onFeedbackSuccess(String result, String reasonCode, long playTime) {
                        // The listener is read when the feedback arrives, so one set after add
                        // still gets it. With none set, the feedback is dropped.
                        if (listener != null) {
                            listener.onSelectFeedback(result, reasonCode, playTime);
                        }
                    }
                });
                dialog.show();
            }
        });
        // Placed bottom-right, above the content that is already in the Activity.
        act.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    /**
     * Can be called at any time. It clears the reference even when the button has already been
     * detached.
     */
    public void remove() {
        if (button != null && button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addListener(OnFeedbackSelectListener onFeedbackSelectListener) {
        listener = onFeedbackSelectListener;
    }
}
