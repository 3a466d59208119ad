/*
 * Builds a feed ad card over the bottom of an Activity's content area from a map of ad views
 * supplied by the caller. addNativeView attaches this layout to the Activity. It then moves each
 * supplied view into the caller's parent_view container, with a fixed size and offset computed
 * from the screen width. The fields location, baseButton, isExpress and imageView_parent carry
 * state from that call to the later ones. addCloseButton only places its button when a media
 * container was built, and removeFeedNativeView detaches everything.
 */
package com.jh.feednative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.utils.DAULogger;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;

import java.util.HashMap;

/**
 * The root is a RelativeLayout, so rules such as CENTER_HORIZONTAL apply only to its direct
 * children: the background image and the caller's container.
 */
public class FeedNativeAdsView extends RelativeLayout {

    private ViewGroup adParentView;
    private RelativeLayout imageView_parent;
    /**
     * Screen width in pixels, read once at construction; most widths and top margins in
     * addNativeView scale from it.
     */
    private final int baseWith = CommonUtil.getScreenWidth(UserAppHelper.curApp());
    /**
     * Half the screen height, used as the fixed height of this view whatever its content needs.
     */
    private final int baseHeight = CommonUtil.getScreenHeight(UserAppHelper.curApp()) / 2;
    /**
     * Extra top offset added to the background, subtitle, media, icon and title so they sit below
     * an action button placed at the top; it is forced back to 0 for DATA_VIEW ads.
     */
    private int baseButton = 0;
    /**
     * Any non-zero value, not only 1, counts as top placement.
     */
    private int location = 0;//0-底部 1-顶部
    /**
     * True for DATA_VIEW ads: no background image or ad label is added, and the media view keeps
     * its own wrap-content size.
     */
    private boolean isExpress = false;
    private static final String TAG = "FeedNativeAdsView: ";

    /**
     * Must be an Activity by the time addNativeView runs, because it is cast for addContentView.
     */
    private Context ctx;

    public FeedNativeAdsView(Context context) {
        super(context);
        ctx = context;
    }

    /**
     * loa sets location; see that field for how non-zero values shift the layout.
     */
    public FeedNativeAdsView(Context context, int loa) {
        super(context);
        ctx = context;
        location = loa;
    }

    /**
     * 加载原生广告视图
     *
     * @param nativeAds 包含 type、parent_view 及各素材视图的集合
     */
    public void addNativeView(HashMap<String, Object> nativeAds) {
        DAULogger.LogDByDebug("FeedNativeAdsView addNativeView");
        // Without a type key nothing is attached; a key whose value is null still continues, with
        // isExpress left at its previous value.
        if (null == nativeAds || !nativeAds.containsKey("type")) {
            return;
        }
        DAULogger.LogDByDebug("FeedNativeAdsView addNativeView1");

        // Reserves 66 dp (the 64 dp button height plus 2) for the action button; it is set before
        // the type check so that DATA_VIEW can override it to 0.
        if (location != 0) {
            baseButton = CommonUtil.dip2px(UserAppHelper.curApp(), 64 + 2);
        }


        FeedAdsType type = (FeedAdsType) nativeAds.get("type");

        if (type != null) {
            if (type.equals(FeedAdsType.DATA_VIEW)) {
                baseButton = 0;
                isExpress = true;
                DAULogger.LogDByFeedDebug(TAG + " FeedAdsType: 模板");
            } else {
                isExpress = false;
                DAULogger.LogDByFeedDebug(TAG + " FeedAdsType: 自渲染");
            }
        }



        //设置布局容器大小
        FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(LayoutParams
                .FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The height is forced to baseHeight, so the WRAP_CONTENT above has no effect;
        // Gravity.BOTTOM anchors the card to the bottom of the content frame.
        parentLayoutParams.height = baseHeight;
        parentLayoutParams.gravity = Gravity.BOTTOM;  //底部
        ((Activity) ctx).addContentView(FeedNativeAdsView.this, parentLayoutParams);
        setPadding(0, 0, 0, 0);

        if (!isExpress) {
            //添加背景图
            ImageView imageView_background = new ImageView(ctx);
            LayoutParams imageView_background_layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            imageView_background_layoutParams.width = baseWith - CommonUtil.dip2px(UserAppHelper.curApp(), 10);
            // With baseWith 1080 and dip2px(10) giving 30, the background is 1050 wide and
            // 1050*5/6 = 875 high, centred horizontally.
            imageView_background_layoutParams.height = (baseWith - CommonUtil.dip2px(UserAppHelper.curApp(), 10)) * 5 / 6;
            imageView_background_layoutParams.topMargin = baseButton;
            imageView_background_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int id = CtUrlHelper.getIdByName("drawable", "feed_native_background");
            DAULogger.LogDByFeedDebug(TAG + " feed_native_background" + id);
            // A result of -1 means the drawable name was not resolved; returning here happens
            // before parent_view is added, so no ad content appears.
            if (id == -1) {
                return;
            }
            imageView_background.setBackgroundResource(id);
            addView(imageView_background, imageView_background_layoutParams);
        }

        // 广告父容器
        Object parentObj = nativeAds.get("parent_view");
        if (parentObj == null) {
            DAULogger.LogDByFeedDebug(TAG + " addFeedNativeAds parentObj is null");
            return;
        }
        adParentView = (ViewGroup) parentObj;
        removeViewFromParent(adParentView);
        // The container fills this layout; its children below get FrameLayout.LayoutParams, whose
        // gravity and margins are read by a FrameLayout parent.
        LayoutParams adParentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adParentView.setBackgroundColor(Color.TRANSPARENT);
        addView(adParentView, adParentViewParams);

        // 标题描述
        Object subtitle_view = nativeAds.get("subtitle_view");
        if (subtitle_view != null) {
            TextView subtitle_textView = (TextView) subtitle_view;
            removeViewFromParent(subtitle_textView);
            subtitle_textView.setSingleLine();
            subtitle_textView.setEllipsize(TextUtils.TruncateAt.END);
            subtitle_textView.setMaxLines(1);
            subtitle_textView.setTextSize(16);
            subtitle_textView.setTextColor(Color.BLACK);
            FrameLayout.LayoutParams subtitle_layoutParams = new FrameLayout.LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The subtitle spans 4/5 of the screen width, inset 10 dp from the left and 10 dp plus
            // baseButton from the top.
            subtitle_layoutParams.width = (baseWith) * 4 / 5;
            subtitle_layoutParams.leftMargin = CommonUtil.dip2px(UserAppHelper.curApp(), 10);
            subtitle_layoutParams.topMargin = CommonUtil.dip2px(UserAppHelper.curApp(), 10) + baseButton;
            adParentView.addView(subtitle_textView, subtitle_layoutParams);
        }

        // 渲染图
        Object renderimg_view = nativeAds.get("media_view");
        if (renderimg_view != null) {
            //渲染图容器
            imageView_parent = new RelativeLayout(ctx);
            // Padding is in raw pixels, not dp, and frames the media inside the container's
            // drawable border.
            imageView_parent.setPadding(13, 13, 13, 13);
            int id = CtUrlHelper.getIdByName("drawable", "feed_native_lite");
            if (id == -1) {
                return;
            }
            imageView_parent.setBackgroundResource(id);
            FrameLayout.LayoutParams renderimg_layoutParams = new FrameLayout.LayoutParams(LayoutParams
                    .WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Template media only gets a width (screen minus 16 dp) and keeps its own height;
            // self-rendered media gets a fixed box.
            if (isExpress) {
                renderimg_layoutParams.width = (baseWith) - CommonUtil.dip2px(UserAppHelper.curApp(), 16);
            } else {
                renderimg_layoutParams.width = (baseWith) - CommonUtil.dip2px(UserAppHelper.curApp(), 44);
                // With baseWith 1080 and 1 dp = 3 px, the width is 1080-132 = 948 and the height
                // is (1080-144)*2/3 + 6 = 630.
                renderimg_layoutParams.height = ((baseWith) - CommonUtil.dip2px(UserAppHelper.curApp(), 48)) * 2 / 3 + CommonUtil.dip2px(UserAppHelper.curApp(), 2);
            }
            renderimg_layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The media starts 36 dp down, which leaves room for the single subtitle line that is
            // offset 10 dp.
            renderimg_layoutParams.topMargin = CommonUtil.dip2px(UserAppHelper.curApp(), 36) + baseButton;
            adParentView.addView(imageView_parent, renderimg_layoutParams);

            View renderView = (View) renderimg_view;
            removeViewFromParent(renderView);

            RelativeLayout.LayoutParams renderView_layoutParams = null;
            if (isExpress) {
                renderView_layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                renderView_layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }

            // For self-rendered ads the media view fills the padded container; in template mode it
            // wraps its content.
            imageView_parent.addView(renderView, renderView_layoutParams);


        }

        // 图标
        Object icon_view = nativeAds.get("icon_view");
        if (icon_view != null) {
            View icon_imageView = (View) icon_view;
            removeViewFromParent(icon_imageView);
            FrameLayout.LayoutParams icon_layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            icon_layoutParams.width = CommonUtil.dip2px(UserAppHelper.curApp(), 30);
            icon_layoutParams.height = CommonUtil.dip2px(UserAppHelper.curApp(), 30);
            // The top follows the media's bottom: (screen minus 50 dp) times 2/3, plus 46 dp. The
            // title uses 50 dp on the same base, so it sits 4 dp lower than the icon and starts 6
            // dp right of the icon's 10+30 dp edge.
            icon_layoutParams.topMargin = (baseWith - CommonUtil.dip2px(UserAppHelper.curApp(), 50)) * 2 / 3 + CommonUtil.dip2px(UserAppHelper.curApp(), 46) + baseButton;
            icon_layoutParams.leftMargin = CommonUtil.dip2px(UserAppHelper.curApp(), 10);

            adParentView.addView(icon_imageView, icon_layoutParams);
        }

        // 标题
        Object title_view = nativeAds.get("title_view");
        if (title_view != null) {
            TextView title_textView = (TextView) title_view;
            removeViewFromParent(title_textView);
            title_textView.setSingleLine();
            title_textView.setEllipsize(TextUtils.TruncateAt.END);
            title_textView.setMaxLines(1);
            title_textView.setTextColor(Color.BLACK);
            title_textView.setTextSize(14);
            FrameLayout.LayoutParams title_layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The title is 3/5 of the screen width, narrower than the subtitle, to fit beside the
            // icon.
            title_layoutParams.width = (baseWith) * 3 / 5;
            title_layoutParams.leftMargin = CommonUtil.dip2px(UserAppHelper.curApp(), 46);
            title_layoutParams.topMargin = (baseWith - CommonUtil.dip2px(UserAppHelper.curApp(), 50)) * 2 / 3 + CommonUtil.dip2px(UserAppHelper.curApp(), 50) + baseButton;
            adParentView.addView(title_textView, title_layoutParams);
        }

        // logo素材，自渲染原生广告添加"广告"标识
        if (!isExpress) {
            Object logo_view = nativeAds.get("logo_view");
            if (logo_view != null && imageView_parent != null) {
                View logoView = (View) logo_view;
                removeViewFromParent(logoView);
                RelativeLayout.LayoutParams logo_layoutParams = new RelativeLayout.LayoutParams(LayoutParams
                        .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                logo_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                logo_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                logo_layoutParams.bottomMargin = 6;
                logo_layoutParams.rightMargin = 10;
                imageView_parent.addView(logoView, logo_layoutParams);
            } else if (imageView_parent != null) {
                // 没有logo素材时自行添加"广告"标识
                TextView mAdLogoView = new TextView(ctx);
                mAdLogoView.setBackgroundColor(Color.argb(180, 30, 30, 30));
                mAdLogoView.setTextColor(Color.WHITE);
                mAdLogoView.setTextSize(12);
                mAdLogoView.setText("广告");
                RelativeLayout.LayoutParams logo_layoutParams = new RelativeLayout.LayoutParams(LayoutParams
                        .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                logo_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                logo_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                logo_layoutParams.bottomMargin = 6;
                logo_layoutParams.rightMargin = 10;
                imageView_parent.addView(mAdLogoView, logo_layoutParams);
            }
        }

        // 互动按钮
        Object active_view = nativeAds.get("active_view");
        if (active_view != null) {
            final View action = (View) active_view;
            removeViewFromParent(action);
            // The button text is only applied when the action view is a Button; other views get
            // the drawable and layout but keep their own content.
            Object actionObj = nativeAds.get("click_button_txt");
            if (null != actionObj) {
                String actionTxt = (String) actionObj;
                DAULogger.LogDByFeedDebug(TAG + " actionTxt：" + actionTxt);
                if (action instanceof Button) {
                    Button button = (Button) action;
                    button.setText(actionTxt);
                }
            }
            action.setPadding(0, 0, 0, 0);
            int id = CtUrlHelper.getIdByName("drawable", "feed_native_open");
            // An unresolved drawable returns after the view has already been detached from its old
            // parent, so the card shows without any action view.
            if (id == -1) {
                return;
            }

            action.setBackgroundResource(id);

            if (action instanceof Button) {
                Button mButton = (Button) action;
                mButton.getPaint().setFakeBoldText(true);   //加粗
                mButton.setTextColor(Color.WHITE);
                mButton.setTextSize(20);
            }

            FrameLayout.LayoutParams action_layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            action_layoutParams.width = CommonUtil.dip2px(UserAppHelper.curApp(), 160);
            action_layoutParams.height = CommonUtil.dip2px(UserAppHelper.curApp(), 64);
            // Top placement fits the 64 dp button into the band reserved by baseButton; bottom
            // placement lifts it 8 dp off the bottom of the container.
            if (location != 0) {
                action_layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                action_layoutParams.topMargin = 0;
            } else {
                action_layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                action_layoutParams.bottomMargin = CommonUtil.dip2px(UserAppHelper.curApp(), 8);
            }
            adParentView.addView(action, action_layoutParams);
        }
    }

    /**
     * Clears the children first, which frees the caller's views for use elsewhere, then detaches
     * this layout from the content frame; a second call only finds nothing to remove.
     */
    public void removeFeedNativeView() {
        removeAllViews();

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE, passed straight through.
     */
    public void setFeedNativeAdsVisible(int visable) {
        setVisibility(visable);
    }

    /**
     * Invoked after the close button has already removed the ad view.
     */
    public interface CloseButtonListener {
        void onCloseListener();
    }

    /**
     * Defaults to the top-right corner of the media container.
     */
    public void addCloseButton(CloseButtonListener mCloseButtonListener) {
        addCloseButton(mCloseButtonListener, false);
    }

    /**
     * isLeft 是否放在左侧，false放在右侧
     */
    public void addCloseButton(final CloseButtonListener mCloseButtonListener, boolean isLeft) {

        // If the close icon cannot be resolved, no button is created at all.
        int btId = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if (btId == -1) {
            return;
        }
        Button mCloseBtn = new Button(ctx);
        mCloseBtn.setBackgroundResource(btId);
        mCloseBtn.setPadding(0, 0, 0, 0);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DAULogger.LogDByFeedDebug(TAG + " closeBtn 关闭广告");
                // The view is removed before the listener runs, so the listener sees the card
                // already detached.
                removeFeedNativeView();
                if (mCloseButtonListener != null) {
                    mCloseButtonListener.onCloseListener();
                }
            }
        });
        int wd = CommonUtil.dip2px(ctx, 20);
        int he = CommonUtil.dip2px(ctx, 20);
        // A 20 dp square with a 10 px margin from the top and from the chosen side edge.
        LayoutParams mLayoutParams = new LayoutParams(wd, he);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (isLeft) {
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mLayoutParams.leftMargin = 10;
        } else {
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mLayoutParams.rightMargin = 10;
        }
        mLayoutParams.topMargin = 10;
        mCloseBtn.setLayoutParams(mLayoutParams);
        DAULogger.LogDByFeedDebug(TAG + " add closeBtn");
        // The button is only placed when a media container exists, so this must follow an
        // addNativeView call that had a media_view; otherwise the button is built but never shown.
        if (null != imageView_parent) {
            imageView_parent.addView(mCloseBtn);
        }
    }

    /**
     * Detaches a view from any current parent, because addView throws IllegalStateException for a
     * view that already has one; a view with no parent is left as is.
     */
    private void removeViewFromParent(View vParent) {
        if (vParent.getParent() != null) {
            ((ViewGroup) vParent.getParent()).removeView(vParent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while this view has focus so it does not reach the Activity; every
        // other key returns false without calling super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return false;
        }
    }
}
