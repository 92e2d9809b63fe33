/*
 * Full-page loading cover: a FrameLayout holding one centered ProgressBar, visible from creation
 * until hide is called.
 */
package io.selrerix.bike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A centered progress indicator covering the page while it loads.
 */
public class LoadingPageView extends FrameLayout {

    public LoadingPageView(Context context) {
        this(context, null);
    }

    public LoadingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the cover takes no layout space once loading ends.
        setVisibility(GONE);
    }
}
