package com.weltaria.common.eligibleage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose height is capped at setMaxHeight; longer content scrolls inside it.
 */
public class MaxHeightScrollerView extends ScrollView {
    /**
     * Any negative value means no cap; 0 is a real cap of zero height.
     */
    private int maxHeight = -1;

    public MaxHeightScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // -1 means no cap has been set yet.
        if (maxHeight >= 0) {
            // This replaces the parent's height spec instead of combining with it. For example, a
            // 600px cap under a 400px parent limit still measures up to 600px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
