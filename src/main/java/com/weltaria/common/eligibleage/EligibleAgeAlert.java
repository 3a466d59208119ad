/*
 * Builds a popup window that shows a title, scrollable body text and a close button. The text can
 * be passed to the constructor before the views exist, so it is stored in fields and applied again
 * when onCreateContentView inflates the layout. The scroll area is capped at a share of the screen
 * height, and the dialog width is a fixed share of the screen width.
 */
package com.weltaria.common.eligibleage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ui.CustomBPWindow;
import com.lorlatra.common.gdpr.ui.customAlert.CustomBasePage;
import com.weltaria.common.R;

import static com.lorlatra.common.gdpr.ui.customAlert.CustomBasePage.getScreenHeight_static;

public class EligibleAgeAlert extends CustomBPWindow {
    static final float ALERT_WIDTH_RATIO = 0.892f;
    private ImageView closeIv;
    private TextView titleTv;
    private TextView contentTv;
    private MaxHeightScrollerView contentSv;
    protected Size size;
    private static final float MAX_SCROLL_HEIGHT_RATIO = 0.59f;
    private String curTitle;
    private String curContent;

    public EligibleAgeAlert(Context context, ItemClickListener itemClickListener) {
        super(context, itemClickListener);
    }

    public EligibleAgeAlert(Context context,String title,String content, ItemClickListener itemClickListener) {
        super(context, itemClickListener);
        curTitle = title;
        // Turns each literal backslash-n pair into a real line break, so "a\\nb" shows on two
        // lines; a null content throws NullPointerException here.
        curContent = content.replace("\\n","\n");
        // The views are non-null here only if onCreateContentView has already run; otherwise the
        // stored strings are applied there.
        if (titleTv != null && !TextUtils.isEmpty(curTitle)) {
            titleTv.setText(curTitle);
        }
        if (contentTv != null && !TextUtils.isEmpty(curContent)) {
            contentTv.setText(curContent);
        }
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.eligible_age_alert_layout;
    }

    @Override
    public View onCreateContentView(Context mContext) {
        View mOtherView = super.onCreateContentView(mContext);
        closeIv = (ImageView) mOtherView.findViewById(R.id.eligible_close_iv);
        titleTv = (TextView) mOtherView.findViewById(R.id.eligible_title_tv);
        contentTv = (TextView) mOtherView.findViewById(R.id.eligible_content_tv);
        contentSv = (MaxHeightScrollerView) mOtherView.findViewById(R.id.eligible_sv);
        if(!TextUtils.isEmpty(curTitle))titleTv.setText(curTitle);
        if(!TextUtils.isEmpty(curContent))contentTv.setText(curContent);
        // Caps the scroll view at 59% of screen height, for example 2000 px gives 1180 px, so
        // longer text scrolls instead of growing the dialog.
        int contentViewHeightMax = (int) (getScreenHeight_static(getContext()) * MAX_SCROLL_HEIGHT_RATIO);
        contentSv.setMaxHeight(contentViewHeightMax);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return mOtherView;
    }

    @Override
    protected Size getDesireDialogSize() {
        // The size is computed once and cached; for example a 1080 px wide screen gives (int)(1080
        // * 0.892) = 963 px.
        if (size == null) {
            int width = (int) (CustomBasePage.getScreenWidth_static(getContext()) * ALERT_WIDTH_RATIO);
            int height = 0;
            size = new Size(width, height);
        }
        return size;
    }

    @Override
    protected boolean allowBackPress() {
        return true;
    }

    @Override
    protected boolean clickBackgroundDismiss() {
        return true;
    }

    /**
     * Callback passed in by EligibleAgeHelper and called from the window's viewDismiss.
     */
    public interface OnEligibleDismissListener{
        void onEligibleDismiss();
    }
}
