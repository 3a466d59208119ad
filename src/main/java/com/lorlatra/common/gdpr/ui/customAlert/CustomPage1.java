/*
 * Consent page with two check boxes, where the confirm button is enabled only while both are
 * checked. Its content layout is inflated and labelled in resetContentViewSize, which runs during
 * the base construction. The constructor then sets the initial check states, attaches listeners,
 * and applies the button state. Each toggle updates the stored flag, reports the change to the
 * optional CheckStateChangeListener with 1 for the privacy box or 2 for the collection box, and
 * recomputes the button.
 */
package com.lorlatra.common.gdpr.ui.customAlert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdarix.adjh.R;

public class CustomPage1 extends CustomBasePage {
    /**
     * Despite their names, these two flags hold the current states, since they are updated on
     * every toggle.
     */
    private boolean originPrivacyState;
    private boolean originCollectionState;
    private CustomImageView checkBoxPrivacy;
    private CustomImageView checkBoxCollection;
    private TextView check1MSG;
    private TextView check2MSG;
    private CheckStateChangeListener state;

    public interface CheckStateChangeListener {
        /**
         * check state did changed
         *
         * @param from  1: 1st / 2: 2nd
         * @param check the new checked state
         */
        void stateChange(int from, boolean check);
    }

    public CustomPage1(
            Context context,
            boolean initPrivacyState,
            boolean initCollectionState,
            ItemClickListener itemClick, CheckStateChangeListener state) {
        // The check box fields were assigned during this super call. They have no initializers, so
        // nothing runs afterwards to reset them to null.
        super(context, itemClick);
        this.originCollectionState = initCollectionState;
        this.originPrivacyState = initPrivacyState;
        this.state = state;

        checkBoxPrivacy.setChecked(initPrivacyState);
        checkBoxCollection.setChecked(originCollectionState);

        // Listeners are attached after the initial setChecked calls, so those calls reach neither
        // listener registered here.
        checkBoxCollection.setOnCheckStateChange(new CustomImageView.CheckStateChange() {
            @Override
            public void stateChange(boolean state_) {
                originCollectionState = state_;
                if (state != null) {
                    state.stateChange(2, state_);
                }
                resetBtnState();
            }
        });

        checkBoxPrivacy.setOnCheckStateChange(new CustomImageView.CheckStateChange() {
            @Override
            public void stateChange(boolean state_) {
                originPrivacyState = state_;
                if (state != null) {
                    state.stateChange(1, state_);
                }
                resetBtnState();
            }
        });

        // Applies the initial states. For example, true and false leave confirm disabled and
        // translucent.
        resetBtnState();
    }

    /**
     * Sets both the enabled flag and the colour, since the background colour doesn't follow the
     * enabled state by itself.
     */
    void resetBtnState() {
        if (originCollectionState && originPrivacyState) {
            confirmBtn.setEnabled(true);
            enableConfirmBtn();
        } else {
            confirmBtn.setEnabled(false);
            disableConfirmBtn();
        }
    }

    @Override
    protected void resetContentViewSize() {
        super.resetContentViewSize();
        LayoutInflater inflater = getContext().getLayoutInflater();
        int layoutId = isPortrait() ? R.layout.dbtgdpr_page1 : R.layout.dbtgdpr_page1_l;
        // Inflates into contentFrameView as the parent, so the new views are attached and can be
        // found through it.
        inflater.inflate(layoutId, contentFrameView);
        checkBoxPrivacy = contentFrameView.findViewById(R.id.check1);
        checkBoxCollection = contentFrameView.findViewById(R.id.check2);
        check1MSG = contentFrameView.findViewById(R.id.check1Msg);
        check2MSG = contentFrameView.findViewById(R.id.check2Msg);
        titleTV.setText(R.string.DBT_GDPR_PAGE1_1);
        subTitleTV.setText(R.string.DBT_GDPR_PAGE1_2);
        check1MSG.setText(R.string.DBT_GDPR_PAGE1_3);
        check2MSG.setText(R.string.DBT_GDPR_PAGE1_4);
        confirmBtn.setText(R.string.DBT_GDPR_PAGE1_5);
        checkMoreBtn.setText(R.string.DBT_GDPR_PAGE1_6);
    }

    @Override
    protected void afterLayoutScaleFactor(float factor, View superView) {
        // The shared frame views are scaled first, then this page's labels, check boxes and their
        // rows.
        super.afterLayoutScaleFactor(factor, superView);
        LinearLayout checkBoxL1 = superView.findViewById(R.id.group_l);
        LinearLayout checkBoxL2 = superView.findViewById(R.id.group_ll);
        LinearLayout checkBoxL3 = superView.findViewById(R.id.group2_l);
        scalePaddingAndMargin(factor, check1MSG,check2MSG,checkBoxCollection,checkBoxPrivacy,checkBoxL1,checkBoxL2,checkBoxL3);
    }
}
