/*
 * A RelativeLayout that holds the ad's media frame above its text rows and resizes that frame so
 * media and the other rows keep a set height ratio within a maximum height. onMeasure reads the
 * view given to setMediaView, which must be set before the first measure, together with the weight
 * and maximum height setters.
 */
package com.google.ads.mediation.admob;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jh.utils.DAULogger;

public class AutoScaleInterstitialContainer extends RelativeLayout {
    
    private final static String TAG = "AutoScaleInterstitialContainer ";

    //素材容器
    private View mediaView;
    //素材宽高比
    private float mediaAspect;

    //容器最大高度
    private int maxHeight;

    //视频素材占高度权重，内容加标题之类的占其他高度权重 = 1-mediaWeight
    private float mediaWeight;

    private int maxWidth;

    public AutoScaleInterstitialContainer(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured first; the new media height set on the layout params applies
        // on the next measure. With weight 2/3 and 300 px of other rows, the media gets 300 * 2 =
        // 600 px; if 900 exceeds a maxHeight of 800, it gets 800 - 300 = 500 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();


        int containerHeight = getMeasuredHeight();
        int mediaHeight = mediaView.getMeasuredHeight();
        if (mediaWeight < 1.0f) {
            //比例固定，总高度不超过最大高度
            int bottomHeight = containerHeight - mediaHeight;
            float bottomWeight = (1.0f - mediaWeight);
            float mediaHeightRatio = mediaWeight / bottomWeight;
            int newMediaHeight = (int) (bottomHeight * mediaHeightRatio);

            layoutParams.height = bottomHeight + newMediaHeight > maxHeight ? maxHeight - bottomHeight : newMediaHeight;
        }

    }

    public void setMediaView(View view) {
        this.mediaView = view;
    }

    public void setMediaAspect(float aspect) {
        this.mediaAspect = aspect;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMediaWeight(float mediaWeight) {
        // The cap keeps 1 - mediaWeight above zero in onMeasure.
        this.mediaWeight = Math.min(mediaWeight, 0.999999f);
    }

    private void log(String log) {
        DAULogger.LogDByDebug(TAG + log);
    }
}
