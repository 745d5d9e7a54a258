package com.stfalcon.cookorama.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search field whose right compound drawable (the "remove" icon) clears the text when tapped.
 */
public class SearchEditText extends EditText {

    private Drawable drawableRight;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Remembers the drawables the caller is about to show; only the right one has a meaning here.
     * The caller still sets them on the view itself.
     */
    public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        drawableRight = right;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableRight != null
                && event.getX() >= getWidth() - getPaddingRight() - drawableRight.getIntrinsicWidth()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
