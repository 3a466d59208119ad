/*
 * Builds a consent dialog page with a title, subtitle, a description heading, three description
 * messages in their own groups with images, and confirm and check-more buttons.
 * resetContentViewSize inflates the portrait or landscape layout into the shared content frame,
 * keeps references to the four text views and fills every label from string resources.
 * afterLayoutScaleFactor later finds the groups and images in that layout and scales their padding
 * and margins along with the kept text views.
 */
package com.lorlatra.common.gdpr.ui.customAlert;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valdarix.adjh.R;

public class CustomPage2 extends CustomBasePage {

    private TextView descTitleTV;
    private TextView desc1MsgTV,desc2MsgTV,desc3MsgTV;

    public CustomPage2(Context context,CustomAlert.ItemClickListener itemClick) {
        super(context,itemClick);
    }

    @Override
    protected void resetContentViewSize() {
        super.resetContentViewSize();
        // The layout follows isPortrait at the time of the call, and each id looked up below must
        // exist in both layout variants, or findViewById gives null and the setText calls fail.
        getContext().getLayoutInflater().inflate(isPortrait()? R.layout.dbtgdpr_page2: R.layout.dbtgdpr_page2_l, contentFrameView);
        descTitleTV = contentFrameView.findViewById(R.id.dataDesc);
        desc1MsgTV = contentFrameView.findViewById(R.id.desc1Msg);
        desc2MsgTV = contentFrameView.findViewById(R.id.desc2Msg);
        desc3MsgTV = contentFrameView.findViewById(R.id.desc3Msg);
        titleTV.setText(R.string.DBT_GDPR_PAGE2_1);
        subTitleTV.setText(R.string.DBT_GDPR_PAGE2_2);
        descTitleTV.setText(R.string.DBT_GDPR_PAGE2_3);
        desc1MsgTV.setText(R.string.DBT_GDPR_PAGE2_4);
        desc2MsgTV.setText(R.string.DBT_GDPR_PAGE2_5);
        desc3MsgTV.setText(R.string.DBT_GDPR_PAGE2_6);
        confirmBtn.setText(R.string.DBT_GDPR_PAGE2_7);
        checkMoreBtn.setText(R.string.DBT_GDPR_PAGE2_8);
    }

    @Override
    protected void afterLayoutScaleFactor(float scaleFactor,View superView) {
        super.afterLayoutScaleFactor(scaleFactor, superView);
        View group1 = superView.findViewById(R.id.group1);
        View group2 = superView.findViewById(R.id.group2);
        View group3 = superView.findViewById(R.id.group3);
        View subgroup1 = superView.findViewById(R.id.group_sub1);
        View subgroup2 = superView.findViewById(R.id.group_sub2);
        View subgroup3 = superView.findViewById(R.id.group_sub3);
        View imgV1 = superView.findViewById(R.id.imageV1);
        View imgV2 = superView.findViewById(R.id.imageV2);
        View imgV3 = superView.findViewById(R.id.imageV3);
        // The four text views come from fields set in resetContentViewSize, so that method must
        // have run before this one.
        scalePaddingAndMargin(scaleFactor,group1,group2,group3,subgroup1,subgroup2,subgroup3,imgV1,imgV2,imgV3,desc1MsgTV,desc2MsgTV,desc3MsgTV,descTitleTV);
    }
}
