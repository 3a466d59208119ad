/*
 * A variant of UserPrivacyAlert for the quit prompt. It shows the given content without the
 * default header and relabels the two buttons as agree-and-continue and exit-app. App resources
 * can override its layout and its height-to-width ratio. Its size is computed once like the
 * parent's, but in landscape the width is derived from the height.
 */
package com.lorlatra.common.dbtprivacy.ui.privacyalert;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ResourceUtils;
import com.lorlatra.common.dbtprivacy.ui.BasePopUpAlert;
import com.lorlatra.common.dbtprivacy.ui.CustomBPWindow;
import com.valdarix.adjh.R;

public class UserPrivacyQuitAlert extends UserPrivacyAlert {
    static final float QuitALERT_BG_DEFAULT_RATIO = 1.f;

    public UserPrivacyQuitAlert(Context context, CustomBPWindow.ItemClickListener clickListener, AnchorTagClickListener anchorListener, String content) {
        // The parent constructor has already set the text with the header in front. A null content
        // then throws; any other content replaces the text with the content alone. Java requires
        // super to come first, so the check can only follow it.
        super(context, clickListener,  anchorListener, content);
        if(content == null){
            throw new  RuntimeException("文件加载异常，请联系开发确认资源文件");
        }else{
            setTextContent(content);
        }
    }

    @Override
    public View onCreateContentView(final Context context) {
        // The parent has already found, wired and sized these views. They are looked up again
        // here, given new labels and listeners with the same 0/1 types, and then sized again.
        View mainView = super.onCreateContentView(context);

        contentView = (LinearLayout) mainView.findViewById(R.id.alertBackground);
        mTextV = (TextView) mainView.findViewById(R.id.contentT);
        confirmBtn = (Button) mainView.findViewById(R.id.alert_confirm);
        notAllowText = (TextView) mainView.findViewById(R.id.alert_notAllow);
        scrollView = (ScrollView) mainView.findViewById(R.id.scrollV);

        confirmBtn.setText("同意继续");
        notAllowText.setText("退出应用");

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClick != null){
                    bindingClickWithView(view, 0);
                }
            }
        });

        notAllowText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(mItemClick != null) {
                    bindingClickWithView(view, 1);
                }

            }
        });

        resetContentViewSize();
        return mainView;
    }

    @Override
    protected BasePopUpAlert.Size getDesireDialogSize() {
        if (size == null) {

            // scale is the height-to-width ratio: 1.0 unless the string resource
            // Privacy_Quit_Alert_Ratio exists. If it does, its text is parsed, and a non-numeric
            // value makes Float.parseFloat throw NumberFormatException.
            float scale = QuitALERT_BG_DEFAULT_RATIO;

            ResourceUtils.ResourceBean resourceBean = new ResourceUtils.ResourceBean("Privacy_Quit_Alert_Ratio", "string");
            if(ResourceUtils.checkResourceIdExisted(getContext(), resourceBean)){//读取资源中配置的比例
                String privacy_quit_alert_ratio = ResourceUtils.getResourceStringValue(getContext(), resourceBean);
                scale = Float.parseFloat(privacy_quit_alert_ratio);
            }

            //初始化等比例大小
            int desireWidth = UserPrivacyAlert.dip2px(getContext(), MAX_WIDTH_HEIGHT_DP);

            int width = Math.min(UserPrivacyAlert.getScreenWidth_static(getContext()) - UserPrivacyAlert.dip2px(getContext(), HEIGHT_MARGIN_HORIZON) * 2, desireWidth);

            int height;

            // In portrait at density 2 on a 1080x1920 screen with scale 1.0, the width is 700 and
            // the height is min(1520, 700) = 700.
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                height = Math.min (UserPrivacyAlert.getScreenHeight_static(getContext()) - UserPrivacyAlert.dip2px(getContext(), UserPrivacyAlert.HEIGHT_MARGIN_VERTICAL) * 2, (int)(width * scale));

            } else {
                // In landscape the height is computed as in the parent and then width = height /
                // scale. With scale 1.4, a 700 px height gives a (int)(700/1.4) = 500 px width,
                // which is not checked against the screen width.
                height = Math.min (UserPrivacyAlert.getScreenHeight_static(getContext()) - UserPrivacyAlert.dip2px(getContext(), HEIGHT_MARGIN_HORIZON) * 2, desireWidth);
                width = (int)(height / scale);
            }

            size = new BasePopUpAlert.Size(width, height);
        }
        return size;
    }

    @Override
    protected int getMainLayoutId() {
        // A layout resource named userprivacyalert_l_replace, when the app has one, replaces the
        // parent's layout; it must still contain the ids that onCreateContentView uses.
        ResourceUtils.ResourceBean resourceBean = new ResourceUtils.ResourceBean("userprivacyalert_l_replace", "layout");
        if(ResourceUtils.checkResourceIdExisted(getContext(), resourceBean)){//存在替换布局则使用
            return ResourceUtils.getResourceIdBy(getContext(), resourceBean);
        }
        return super.getMainLayoutId();
    }
}
