package io.selrerix.bike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Centered hint shown in place of an empty list or a failed page. Callers show and hide it with
 * setVisibility.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setEmptyText(String text) {
        setText(text);
    }

    public void setEmptyText(int resId) {
        setText(resId);
    }
}
