/*
 * Shows a web page in a popup view supplied by the caller, sized and placed from screen fractions
 * or fixed pixel sizes. init or initWithTitle looks up the child views, runs layoutPopup and
 * starts the load. The chained setters only store values, which apply at the next layoutPopup from
 * init, show or refreshLayout. When the web view's load callback reports a URL other than the
 * starting one, that URL opens in CommonWebViewActivity and the popup hides. Page scripts reach
 * toInviteFriendView through the nativeMethod bridge.
 */
package io.selrerix.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.selrerix.bike.R;
import io.selrerix.bike.base.NoOpCallback;
import io.selrerix.bike.base.SelectionListener;
import io.selrerix.bike.bean.AdvertiseEventBean;
import io.selrerix.bike.utils.ScreenUtils;
import io.selrerix.bike.view.MyWebView;

public class AdPopup {
    private SelectionListener host;
    private Context context;
    private View rootView;
    private MyWebView webView;
    private FrameLayout outerLayout;
    private ImageView closeButton;
    private AdvertiseEventBean.AdvertiseItem advertiseItem;

    /**
     * Starting page; onInfo ignores it and hands any other URL to a new screen.
     */
    private String url;
    /**
     * Set only by initWithTitle; sent as p_title with any opened URL.
     */
    private String title;

    /**
     * Fractions of screen width and height, used only while the matching fixed size is 0.
     */
    private float widthRatio = 0.7f;
    private float heightRatio = 0.55f;
    /**
     * Pixel sizes; a nonzero value overrides the matching ratio.
     */
    private float fixedWidth = 0;
    private float fixedHeight = 0;
    /**
     * Left and top margins as fractions of screen width and height.
     */
    private float leftRatio = 0;
    private float topRatio = 0;

    /**
     * Does nothing if rootView has no layout params yet, and those params must be RelativeLayout
     * params. Example: with the default ratios and no fixed sizes, a 1080 by 1920 screen gives a
     * popup of 756 by 1056 pixels.
     */
    private void layoutPopup() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        if (layoutParams != null) {
            if (fixedWidth != 0) {
                layoutParams.width = (int) fixedWidth;
            } else {
                layoutParams.width = (int) (ScreenUtils.getScreenWidth() * widthRatio);
            }
            if (fixedHeight != 0) {
                layoutParams.height = (int) fixedHeight;
            } else {
                layoutParams.height = (int) (ScreenUtils.getScreenHeight() * heightRatio);
            }
            // E.g. leftRatio 0.15 on a screen 1080 pixels wide gives a 162-pixel left margin;
            // right and bottom margins are set to 0.
            layoutParams.setMargins((int) (ScreenUtils.getScreenWidth() * leftRatio), (int) (ScreenUtils.getScreenHeight() * topRatio), 0, 0);
            rootView.setLayoutParams(layoutParams);
            // The close button's size is only known after measuring, so the web view is inset just
            // before the next draw.
            closeButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int closeHeight = closeButton.getMeasuredHeight();
                    int closeWidth = closeButton.getMeasuredWidth();
                    FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
                    // Half the button's size on each side, so a 48 by 48 button gives 24-pixel
                    // margins all round.
                    webViewParams.setMargins(closeWidth / 2, closeHeight / 2, closeWidth / 2, closeHeight / 2);
                    // Runs once per layoutPopup call. Returning true lets the current draw go ahead.
                    closeButton.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * The callback and script bridge are registered before the first load so they also apply to
     * the starting page.
     */
    private void setupWebView() {
        webView.setLoadCallback(new NoOpCallback() {
            @Override
            public void onInfo(String loadedUrl) {
                if (!url.equals(loadedUrl)) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("p_url", loadedUrl);
                    // When an advertiseItem is set, its brief intro replaces the title under the
                    // same key.
                    intent.putExtra("p_title", title);
                    if (advertiseItem != null) {
                        intent.putExtra("p_title", advertiseItem.getBrief_intro());
                    }
                    context.startActivity(intent);
                    hide();
                }
            }
        });
        // Exposes this object's @JavascriptInterface methods, only toInviteFriendView here, to
        // page scripts as nativeMethod.
        webView.addJavascriptInterface(this, "nativeMethod");
        loadUrl(url);
    }

    public View getRootView() {
        return rootView;
    }

    public AdPopup setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        return this;
    }

    /**
     * rootView must contain fl_outer, wbv_popup and iv_close; layout runs before setupWebView
     * starts loading url.
     */
    public void init(final Context context, SelectionListener host, View rootView, String url) {
        this.context = context;
        this.host = host;
        this.url = url;

        this.rootView = rootView;
        outerLayout = (FrameLayout) rootView.findViewById(R.id.fl_outer);
        webView = (MyWebView) rootView.findViewById(R.id.wbv_popup);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick(v);
            }
        });
        layoutPopup();
        setupWebView();
    }

    /**
     * Stores the title that is passed along with any opened URL, then does the same as init.
     */
    public void initWithTitle(Context context, SelectionListener host, View rootView, String url, String title) {
        this.title = title;
        init(context,host,rootView,url);
    }

    public void onCloseClick(View v) {
        rootView.setVisibility(View.GONE);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public AdPopup setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        return this;
    }

    public void show() {
        // The host is told first, then the popup and its close button are shown and resized.
        host.onSelected(this);
        rootView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // Re-running layout applies setter changes made after init and re-reads the close button's
        // size now that it is visible; at init it was hidden.
        refreshLayout();
    }

    public AdPopup setFixedHeight(float fixedHeight) {
        this.fixedHeight = fixedHeight;
        return this;
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public AdPopup setFixedWidth(float fixedWidth) {
        this.fixedWidth = fixedWidth;
        return this;
    }

    public void refreshLayout() {
        layoutPopup();
    }

    public AdPopup setLeftRatio(float leftRatio) {
        this.leftRatio = leftRatio;
        return this;
    }

    public AdPopup setTopRatio(float topRatio) {
        this.topRatio = topRatio;
        return this;
    }

    /**
     * Reached from page script through the nativeMethod bridge; starts SharedWithFriendActivity
     * from the stored context.
     */
    @JavascriptInterface
    public void toInviteFriendView() {
        Intent intent = new Intent(context, SharedWithFriendActivity.class);
        context.startActivity(intent);
    }
}
