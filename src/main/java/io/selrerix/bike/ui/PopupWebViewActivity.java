/*
 * Shows a web page in a popup-sized frame with a close icon. onCreate binds the views, then
 * setupPopup sizes the outer frame from the screen size. setupPopup also queues a margin
 * adjustment that runs before draws, and loads the page. Tapping the close icon finishes the
 * activity.
 */
package io.selrerix.bike.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.utils.ScreenUtils;
import io.selrerix.bike.view.MyWebView;

public class PopupWebViewActivity extends Activity {

    @Bind(R.id.wbv_popup)
    MyWebView webView;

    @Bind(R.id.fl_outer)
    FrameLayout flOuter;

    @Bind(R.id.iv_close)
    ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_webview);
        ButterKnife.bind(this);
        setupPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    private void setupPopup() {
        // 80% of screen width, 60% of screen height
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flOuter.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        params.height = (int) (ScreenUtils.getScreenHeight() * 0.6);
        flOuter.setLayoutParams(params);

        // Inset the web view by half the close button's size
        ViewTreeObserver vto = ivClose.getViewTreeObserver();
        // The icon's measured size is known only after layout, so it is read in a pre-draw
        // callback. A 48x48 icon gives a 24-pixel margin on every side; returning true lets the
        // pending draw proceed.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = ivClose.getMeasuredHeight();
                int width = ivClose.getMeasuredWidth();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
                params.setMargins(width / 2, height / 2, width / 2, height / 2);
                return true;
            }
        });
        webView.loadUrl("https://vendor.example");
    }

    /**
     * Has the public View-taking signature that an android:onClick layout attribute needs; nothing
     * in this class calls it.
     */
    public void onCloseClicked(View view) {
        finish();
    }
}
