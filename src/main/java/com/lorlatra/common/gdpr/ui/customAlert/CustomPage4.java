/*
 * Builds a closing page that reuses the first page's title, subtitle and confirm strings, hides
 * the check-more button and shows the bottom tip line instead. resetContentViewSize inflates the
 * layout for the current orientation and fills those labels, and afterLayoutScaleFactor scales the
 * spacing of one container only.
 */
package com.lorlatra.common.gdpr.ui.customAlert;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valdarix.adjh.R;

public class CustomPage4 extends CustomBasePage {

    public CustomPage4(Context context, CustomAlert.ItemClickListener itemClick) {
        super(context, itemClick);
    }

    @Override
    protected void resetContentViewSize() {
        super.resetContentViewSize();
        getContext().getLayoutInflater().inflate(isPortrait()? R.layout.dbtgdpr_page4: R.layout.dbtgdpr_page4_l, contentFrameView);
        titleTV.setText(R.string.DBT_GDPR_PAGE1_1);
        subTitleTV.setText(R.string.DBT_GDPR_PAGE1_2);
        confirmBtn.setText(R.string.DBT_GDPR_PAGE1_5);
        checkMoreBtn.setVisibility(View.GONE);
        bottomTips.setVisibility(View.VISIBLE);
        // A comma with no following space joins the two strings, so the tip reads first string,
        // comma, second string.
        String text1 = getContext().getResources().getString(R.string.DBT_GDPR_PAGE1_3) + ",";
        String text2 = getContext().getResources().getString(R.string.DBT_GDPR_PAGE1_4);
        bottomTips.setText(text1 + text2);
    }

    @Override
    protected void afterLayoutScaleFactor(float scaleFactor,View superView) {
        super.afterLayoutScaleFactor(scaleFactor, superView);
        LinearLayout contentLL = superView.findViewById(R.id.xx);
        scalePaddingAndMargin(scaleFactor,contentLL);
    }
}
