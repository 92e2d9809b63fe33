/*
 * Shows a web page in a modal popup and sends any navigation away from the starting page to a
 * full-screen web activity. showWithTitle records the title and calls init. init builds the
 * dialog, sizes it, wires the close button and loads the url; show must be called afterwards to
 * display it. The load callback compares each reported url with the starting one. The page can
 * also call toInviteFriendView through the JavaScript bridge named nativeMethod. Both paths start
 * an activity and then dismiss the popup.
 */
package io.selrerix.bike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.selrerix.bike.R;
import io.selrerix.bike.base.NoOpCallback;
import io.selrerix.bike.bean.AdvertiseEventBean;
import io.selrerix.bike.ui.CommonWebViewActivity;
import io.selrerix.bike.ui.SharedWithFriendActivity;
import io.selrerix.bike.utils.ScreenUtils;
import io.selrerix.bike.view.MyWebView;

public class PopupWebViewDialog {
    private Dialog dialog;

    private FrameLayout rootLayout;

    private MyWebView webView;

    private ImageView closeButton;

    private String url;

    private String title;

    /**
     * When non-null, its brief intro replaces title as the p_title given to CommonWebViewActivity.
     */
    private AdvertiseEventBean.AdvertiseItem advertiseItem;

    private Context context;

    /**
     * Must run after url and context are stored, because the callback and the first load both read
     * them. url must be non-null for the equals check.
     */
    private void setupWebView() {
        webView.setLoadCallback(new NoOpCallback() {
            @Override
            public void onInfo(String newUrl) {
                // A report equal to the starting url is the popup's own page and stays in the
                // popup. Any other url, such as a followed link, opens in CommonWebViewActivity
                // and closes the popup.
                if (!url.equals(newUrl)) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("p_url", newUrl);
                    intent.putExtra("p_title", title);
                    if (advertiseItem != null){
                        intent.putExtra("p_title",  advertiseItem.getBrief_intro());
                    }

                    context.startActivity(intent);
                    PopupWebViewDialog.this.dismiss();
                }
            }
        });
        // Exposes this object to page scripts under the name nativeMethod. Only methods marked
        // @JavascriptInterface, here just toInviteFriendView, can be called from JavaScript.
        webView.addJavascriptInterface(this, "nativeMethod");

        loadUrl(url);
    }

    /**
     * Sizes the popup to 70% of the screen width and 55% of its height, e.g. 756x1056 on a
     * 1080x1920 screen.
     */
    private void adjustLayout() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)rootLayout.getLayoutParams();
        param.width = (int)(ScreenUtils.getScreenWidth() * 0.7);
        param.height = (int)(ScreenUtils.getScreenHeight() * 0.55);
        rootLayout.setLayoutParams(param);

        // The close button's size is known only after measuring, so the web view inset is computed
        // in a pre-draw pass. A 60 px button gives 30 px margins on every side. Returning true
        // lets each draw go ahead, and the listener stays registered for later draws.
        closeButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int h = closeButton.getMeasuredHeight();
                int w = closeButton.getMeasuredWidth();

                FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
                webViewParams.setMargins(w/2, h/2, w/2, h/2);

                return true;
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Order matters here: the views must be found before adjustLayout and setupWebView use them.
     * context and url must also be stored before the load callback can read them.
     */
    public void init(Context context, String url) {
        this.context = context;
        this.url = url;

        dialog = new Dialog(context, R.style.popup_webView_dialog_style);
        dialog.getWindow().setWindowAnimations(R.style.anim_menu_bottombar);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.activity_popup_webview);

        rootLayout = (FrameLayout) dialog.findViewById(R.id.fl_outer);
        webView = (MyWebView) dialog.findViewById(R.id.wbv_popup);

        closeButton = (ImageView) dialog.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick(v);
            }
        });

        adjustLayout();

        setupWebView();
    }

    /**
     * title must be set before init, because the load callback reads it when a new url appears.
     */
    public void showWithTitle(Context context, String url, String title) {
        this.title = title;
        init(context, url);
    }

    public void onCloseClick(View v) {
        dialog.dismiss();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Called from page JavaScript through the nativeMethod bridge. It opens the invite screen and
     * then closes the popup.
     */
    @JavascriptInterface
    public void toInviteFriendView() {
        Intent intent = new Intent(context, SharedWithFriendActivity.class);
        context.startActivity(intent);

        dismiss();
    }
}
