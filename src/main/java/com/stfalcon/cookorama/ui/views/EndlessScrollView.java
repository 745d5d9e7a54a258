package com.stfalcon.cookorama.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener, on every scroll change, how far the bottom of its content
 * still is below the visible area. The value is 0 exactly when scrolled to the end, provided the
 * view has no bottom padding and its child no bottom margin.
 */
public class EndlessScrollView extends ScrollView {

    public interface EndlessScrollListener {
        /**
         * @param distanceToEnd pixels between the bottom of the content and the bottom of the
         *                      visible area; 0 at the end
         */
        void onEnd(int distanceToEnd);
    }

    private EndlessScrollListener endlessScrollListener;

    public EndlessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * null stops the reports.
     */
    public void setEndlessScrollListener(EndlessScrollListener listener) {
        endlessScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (endlessScrollListener != null && getChildCount() > 0) {
            View lastChild = getChildAt(getChildCount() - 1);
            int distance = lastChild.getBottom() - (getHeight() + getScrollY());
            endlessScrollListener.onEnd(distance);
        }
    }
}
