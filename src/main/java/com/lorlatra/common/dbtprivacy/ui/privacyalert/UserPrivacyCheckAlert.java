/*
 * Shows a privacy popup with a checkbox, a confirm button and two clickable text views, and
 * reports which one was tapped to the item listener. onCreateContentView finds the views, sends
 * taps of type 0, 1 and 2 to bindingClickWithView, and sets the widths of the background and the
 * confirm button. The constructor then sets the initial checkbox state. Unlike UserPrivacyAlert,
 * the height is left to the layout, and clicks are handled at once with no delay.
 */
package com.lorlatra.common.dbtprivacy.ui.privacyalert;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ui.BasePopUpAlert;
import com.lorlatra.common.dbtprivacy.ui.CustomBPWindow;
import com.valdarix.adjh.R;

public class UserPrivacyCheckAlert extends CustomBPWindow {

    /**
     * CONFIRM_BTN_RATIO is the button's height as a fraction of its own width; the other two
     * ratios are fractions of the alert width.
     */
    static final float CONFIRM_BTN_RATIO = 0.1934f;
    static final float CONFIRM_BTN_WIDTH_RATIO = 0.763f;
    static final float TEXT_WIDTH_RATIO = 0.7769f;

    static final int HEIGHT_MARGIN_VERTICAL = 100;
    static final int HEIGHT_MARGIN_HORIZEN= 25;

    static final int MAX_WIDTH_HEIGHT_DP = 350;

    private LinearLayout contentView;

    private CheckBox mBox;

    private Button comfirmBtn;

    private TextView mClickView;

    private TextView mClickView2;

    private BasePopUpAlert.Size size;

    protected int alertWidth;

    protected int alertHeight;

    public UserPrivacyCheckAlert(Context context, ItemClickListener clickListener, boolean isHolder){
        super(context, clickListener);
        // mBox is assigned only in onCreateContentView, so this line relies on the superclass
        // constructor having built the view.
        mBox.setChecked(isHolder);
    }

    @Override
    public View onCreateContentView(Context context) {
        View mainView = super.onCreateContentView(context);

        contentView = (LinearLayout) mainView.findViewById(R.id.alertBackgroud);
        mBox = (CheckBox) mainView.findViewById(R.id.checkBox);
        comfirmBtn = (Button) mainView.findViewById(R.id.alert_confirm);
        mClickView = (TextView) mainView.findViewById(R.id.clickT);
        mClickView2 = (TextView) mainView.findViewById(R.id.clickT2);

        // Type 0 is confirm, and types 1 and 2 are the two text views; mItemClick is checked here
        // because bindingClickWithView uses it unchecked.
        comfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClick != null){
                    bindingClickWithView(view, 0);
                }
            }
        });

        mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClick != null){
                    bindingClickWithView(view, 1);
                }
            }
        });

        mClickView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClick != null){
                    bindingClickWithView(view, 2);
                }
            }
        });

        resetContentViewSize();
        return mainView;
    }

    @Override
    protected void configuration() {
        super.configuration();
    }


    //此处配置不受系统控制的自定义的弹窗大小
    @Override
    protected BasePopUpAlert.Size getDesireDialogSize() {
        // The size is cached on first use. Only the width is computed, with the same 350 dp cap
        // and 25 dp side margins as UserPrivacyAlert, giving 700 px at density 2 on a 1080 px wide
        // screen. The MATCH_PARENT height is never applied by resetContentViewSize.
        if (size == null) {

            //初始化等比例大小
            int desireWidth = UserPrivacyAlert.dip2px(getContext(), MAX_WIDTH_HEIGHT_DP);

            //取最小值，如果大于最大size，则使用最大值size
            int width = Math.min(UserPrivacyAlert.getScreenWidth_static(getContext()) - UserPrivacyAlert.dip2px(getContext(), HEIGHT_MARGIN_HORIZEN) * 2, desireWidth);

            size = new BasePopUpAlert.Size(width, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        return size;
    }

    //所有比例调整都在此处
    private void resetContentViewSize() {

        Context context = getContext();
        if(context == null) return;

        // Only the width is changed here; a 700 px alert gets a confirm button (int)(700*0.763) =
        // 534 px wide and (int)(534*0.1934) = 103 px tall.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        params.width = getDesireDialogSize().getWidth();
        contentView.setLayoutParams(params);

        LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams)comfirmBtn.getLayoutParams();
        confirmParams.width = (int) (params.width * CONFIRM_BTN_WIDTH_RATIO);
        confirmParams.height = (int) (confirmParams.width * CONFIRM_BTN_RATIO);
        comfirmBtn.setLayoutParams(confirmParams);

        alertWidth = params.width;
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.userprivacycheck_l;
    }

    @Override
    protected boolean allowBackPress() {
        return false;
    }

    /**
     * For confirm (type 0), the id passed on is the checkbox state: 1 if checked and 0 if not. The
     * text views pass their own view id. If itemClick returns true, viewDismiss is called and the
     * alert is dismissed.
     */
    void bindingClickWithView(final View view, final int type){
        int viewId = view.getId();
        if(type == 0){
            viewId = mBox.isChecked() ? 1 : 0;
        }
        if(mItemClick.itemClick(viewId, type)){
            mItemClick.viewDismiss();
            dismiss();
        }
    }
}
