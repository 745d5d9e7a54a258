package com.stfalcon.cookorama.ui.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * App bar that reports whether it is fully expanded or fully collapsed. The report comes from the
 * offset updates the app bar's behaviour dispatches on layout and on scroll, so it works only
 * inside a CoordinatorLayout.
 */
public class ControllableAppBarLayout extends AppBarLayout {

    public interface OnStateChangeListener {
        void onStateChange(State state);
    }

    public enum State {
        EXPANDED,
        COLLAPSED
    }

    private OnStateChangeListener onStateChangeListener;
    // null until the first offset update; positions between the two ends keep the last state.
    private State state;

    public ControllableAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnOffsetChangedListener(new OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    changeState(State.EXPANDED);
                } else if (Math.abs(verticalOffset) >= getTotalScrollRange()) {
                    changeState(State.COLLAPSED);
                }
            }
        });
    }

    /**
     * A listener set after the first offset update is told the current state at once, so it does
     * not wait for the next change.
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
        if (listener != null && state != null) {
            listener.onStateChange(state);
        }
    }

    private void changeState(State newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(newState);
        }
    }
}
