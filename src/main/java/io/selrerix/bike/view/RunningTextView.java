package io.selrerix.bike.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows a number with two decimals and counts it up (or down) to a new value.
 */
public class RunningTextView extends TextView {

    private static final long DURATION_MS = 1000;

    private ValueAnimator animator;

    public RunningTextView(Context context) {
        super(context);
    }

    public RunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts from the number shown, or from 0 if the text is not a number. The last frame shows
     * the target itself.
     */
    public void animateTo(float target) {
        float from = 0;
        try {
            from = Float.parseFloat(getText().toString());
        } catch (NumberFormatException e) {
            // not a number yet: start from 0
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, target);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.format(Locale.US, "%.2f", (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
