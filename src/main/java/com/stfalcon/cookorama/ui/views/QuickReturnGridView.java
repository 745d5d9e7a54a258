package com.stfalcon.cookorama.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, is as tall as all its rows. It then does not scroll by itself,
 * so a surrounding scroll view does the scrolling.
 */
public class QuickReturnGridView extends GridView {

    private boolean expanded = false;

    public QuickReturnGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // With AT_MOST and a huge size GridView measures every row instead of only the first
            // one it measures for an UNSPECIFIED height inside a scroll view. The shift keeps the
            // size clear of the mode bits of MeasureSpec.
            int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandedHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
