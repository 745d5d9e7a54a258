package com.stfalcon.cookorama.ui.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.stfalcon.cookorama.R;

/**
 * A spinner on a round background, used as the footer while a further page loads. The spinner
 * fills the view's size less a small inset, so the caller's layout params decide its size.
 */
public class ProgressBarWithBackground extends FrameLayout {

    public ProgressBarWithBackground(Context context) {
        super(context);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(context.getResources().getColor(R.color.adapters_progress_background_color));
        background.setStroke(context.getResources().getDimensionPixelSize(R.dimen.adapters_progress_stroke_width),
                context.getResources().getColor(R.color.adapters_progress_stroke_color));
        ViewCompat.setBackground(this, background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int inset = context.getResources().getDimensionPixelSize(R.dimen.adapters_progress_inset);
        progressBar.setPadding(inset, inset, inset, inset);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
