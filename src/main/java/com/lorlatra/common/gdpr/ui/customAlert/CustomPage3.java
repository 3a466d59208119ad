/*
 * Builds the consent page where the user switches two choices, collection and privacy, sees a grid
 * of partners and confirms. The constructor seeds both check boxes from the given states, mirrors
 * each toggle into a field and into the state listener, fills the grid from the partner list and
 * makes confirm report both choices as one code. resetContentViewSize inflates the layout and
 * turns the HTML bottom message into text whose links report a fixed code instead of opening a
 * URL. afterLayoutScaleFactor scales spacing and remembers the factor for the grid adapter.
 */
package com.lorlatra.common.gdpr.ui.customAlert;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatra.common.gdpr.PrivacyPartnerAdapter;
import com.lorlatra.common.gdpr.PrivacyPartnerAdapter.PartnerBean;
import com.valdarix.adjh.R;

import java.util.List;

public class CustomPage3 extends CustomBasePage {

    private CustomImageView checkBoxPrivacy;
    private CustomImageView checkBoxCollection;
    private TextView checkBottomMSG;
    private TextView privacyDesc;
    private TextView sdkList;
    private TextView coinTips;
    private TextView check1MSG,check2MSG;
    /**
     * Current collection choice, seeded by the constructor and updated by its check box; read when
     * confirm is tapped.
     */
    private boolean originCollectionState;
    private boolean originPrivacyState;
    private CustomPage1.CheckStateChangeListener stateListener;
    private AnchorTagClickListener anchorListener;
    private GridView gridView;
    /**
     * Scale factor saved by afterLayoutScaleFactor; it stays null until that method runs, and then
     * no scale is passed to the adapter.
     */
    private Float scale;
    private List<PartnerBean> lists;

    public interface AnchorTagClickListener{
        void tagClick(String url);
    }

    public CustomPage3(Context context, boolean privacyState, boolean collectionState,String coins, List<PartnerBean> lists,
                       CustomAlert.ItemClickListener itemClick, CustomPage1.CheckStateChangeListener state, GridItemClickListener gridL) {
        super(context,itemClick);
        this.originCollectionState = collectionState;
        this.originPrivacyState = privacyState;
        this.stateListener = state;
        this.lists = lists;
        // The check boxes are looked up in resetContentViewSize, so they must be set by this
        // point; no field here has an initializer, so values assigned while the base constructor
        // ran are not cleared afterwards.
        checkBoxPrivacy.setChecked(this.originPrivacyState);
        checkBoxCollection.setChecked(this.originCollectionState);
        checkBoxCollection.setOnCheckStateChange(new CustomImageView.CheckStateChange() {
            @Override
            public void stateChange(boolean isChecked) {
                // The field changes only when a listener was given, so with a null listener
                // confirm reports the starting state whatever the user taps; the listener hears 2
                // for this box and 1 for the privacy box.
                if (state != null) {
                    originCollectionState = isChecked;
                    state.stateChange(2,isChecked);
                }
            }
        });
        checkBoxPrivacy.setOnCheckStateChange(new CustomImageView.CheckStateChange() {
            @Override
            public void stateChange(boolean isChecked) {
                if (state != null) {
                    originPrivacyState = isChecked;
                    state.stateChange(1,isChecked);
                }
            }
        });
        // When coins is null or empty, coinTips keeps the visibility and text its layout gives it.
        if (!TextUtils.isEmpty(coins)) {
            coinTips.setVisibility(View.VISIBLE);
            coinTips.setText(coins);
        }
        PrivacyPartnerAdapter adapter = new PrivacyPartnerAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into the same list handed to the
                // adapter below.
                PartnerBean bean = lists.get(position);
                gridL.itemClick(bean,position);
            }
        });
        // Non-null only if afterLayoutScaleFactor has already run by this point.
        if (this.scale != null) {
            adapter.setScale(this.scale);
        }
        adapter.setData(lists,getContext());

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collection adds 10, privacy adds 100
                int which = 0;
                // Example: collection on and privacy off gives 10, privacy alone gives 100, both
                // give 110, neither gives 0.
                if(originCollectionState) {
                    which += 10;
                }

                if(originPrivacyState) {
                    which += 100;
                }

                bindingClickWithView(v,which);
            }
        });

        if (!isPortrait()) {
            // In landscape the title gets dip2px of 5 as its bottom margin and the subtitle is
            // hidden; the cast needs the title's parent in that layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) titleTV.getLayoutParams();
            layoutParams.bottomMargin = dip2px(getContext(),5);
            titleTV.setLayoutParams(layoutParams);
            subTitleTV.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the string as HTML, with FROM_HTML_MODE_COMPACT on Android N and above and the
     * one-argument form on older versions, then copies it into a mutable builder and swaps every
     * link span for a click span.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedHtml = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }else {
            spannedHtml = Html.fromHtml(html);
        }
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // The builder is a copy of the parsed text, so the parsed length covers the whole builder.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(),URLSpan.class);
        for(final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        // The click span copies the link's range and flags and takes the URLSpan's place; the code
        // sent is 1000 whichever link was tapped.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                bindingClickWithView(view,1000);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        // Removing the URLSpan leaves the new span as the only clickable one on that range, so a
        // tap reaches bindingClickWithView instead of opening the link.
        clickableHtmlBuilder.removeSpan(urlSpan);
    }

    @Override
    protected void resetContentViewSize() {
        super.resetContentViewSize();
        getContext().getLayoutInflater().inflate(isPortrait()? R.layout.dbtgdpr_page3: R.layout.dbtgdpr_page3_l, contentFrameView);
        // The id mapping is crossed relative to field order: check2 is the privacy box and check1
        // the collection box.
        checkBoxPrivacy = contentFrameView.findViewById(R.id.check2);
        checkBoxCollection = contentFrameView.findViewById(R.id.check1);
        checkBottomMSG = contentFrameView.findViewById(R.id.checkBottomMsg);
        privacyDesc = contentFrameView.findViewById(R.id.privacyDesc);
        sdkList = contentFrameView.findViewById(R.id.sdkList);
        gridView = contentFrameView.findViewById(R.id.gridView);
        coinTips = contentFrameView.findViewById(R.id.coinTips);
        check1MSG = contentFrameView.findViewById(R.id.check1Msg);
        check2MSG = contentFrameView.findViewById(R.id.check2Msg);
        titleTV.setText(R.string.DBT_GDPR_PAGE3_1);
        privacyDesc.setText(R.string.DBT_GDPR_PAGE3_2);
        check1MSG.setText(R.string.DBT_GDPR_PAGE3_3);
        check2MSG.setText(R.string.DBT_GDPR_PAGE3_4);
        String text = getContext().getResources().getString(R.string.DBT_GDPR_PAGE3_5);
        checkBottomMSG.setText(getClickableHtml(text));
        // Without LinkMovementMethod the TextView would not route taps to the click spans set
        // above.
        checkBottomMSG.setMovementMethod(LinkMovementMethod.getInstance());
        sdkList.setText(R.string.DBT_GDPR_PAGE3_6);
        confirmBtn.setText(R.string.DBT_GDPR_PAGE3_7);
        checkMoreBtn.setText(R.string.DBT_GDPR_PAGE3_8);

        // When the privacy message is longer than the collection message, coinTips is placed right
        // of rl2; otherwise it keeps its position from the layout.
        if (check2MSG.getText().length() > check1MSG.getText().length()) {
            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) coinTips.getLayoutParams();
            rparams.addRule(RelativeLayout.RIGHT_OF, R.id.rl2);
            coinTips.setLayoutParams(rparams);
        }
    }

    @Override
    protected void afterLayoutScaleFactor(float scaleFactor,View superView) {
        super.afterLayoutScaleFactor(scaleFactor, superView);
        // Saved so the constructor can pass it to the partner adapter.
        scale = scaleFactor;
        View rl1V = superView.findViewById(R.id.rl1);
        View rl2V = superView.findViewById(R.id.rl2);
        scalePaddingAndMargin(scaleFactor,sdkList,checkBottomMSG,coinTips,check2MSG,check1MSG,rl1V,rl2V,privacyDesc,checkBoxPrivacy,checkBoxCollection);
    }

    public interface GridItemClickListener {
        void itemClick(PartnerBean bean, int position);
    }
}
