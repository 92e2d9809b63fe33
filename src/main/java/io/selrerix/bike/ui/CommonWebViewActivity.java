/*
 * Shows one web page in a toolbar screen, taking its address and title from the launching intent.
 * onCreate binds the views, sets up the toolbar, reads the extras and then wires the web view. The
 * web view's load callback hides the loading cover, shows a failure view, or on an unauthorized
 * reply posts a LoginEvent and closes. Back from the toolbar or the key walks the page history
 * before closing. Page scripts can open the invite-friends screen through the exposed object.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.NoOpCallback;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.event.LoginEvent;
import io.selrerix.bike.view.EmptyView;
import io.selrerix.bike.view.LoadingPageView;
import io.selrerix.bike.view.MyWebView;

import org.greenrobot.eventbus.EventBus;

public class CommonWebViewActivity extends BaseActivity {

    @Bind(R.id.web_layout)
    FrameLayout outerLayout;
    @Bind(R.id.loading_page_view)
    LoadingPageView loadingPageView;
    @Bind(R.id.empty_view)
    EmptyView emptyView;
    @Bind(R.id.webview)
    MyWebView webView;

    private String url;

    /**
     * Both extras may be absent; a null or empty url just means no page is loaded in setupWebView.
     */
    private void readIntentExtras() {
        url = getIntent().getStringExtra("p_url");
        setToolbarTitle(getIntent().getStringExtra("p_title"));
    }

    private void setupWebView() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        loadingPageView.show();
        webView.setLoadCallback(new NoOpCallback() {
            @Override
            public void onStatus(int status) {
                super.onStatus(status);
                // hide the loading page once the page has fully loaded
                if (100 == status && loadingPageView != null) {
                    loadingPageView.hide();
                }
            }


            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (NetworkManager.STATUS_UNAUTHORIZED == code) {
                    EventBus.getDefault().post(new LoginEvent());
                    CommonWebViewActivity.this.finish();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setEmptyText(CommonWebViewActivity.this.getString(R.string.global_webView_load_failed));
                }
            }
        });
        // Public methods marked @JavascriptInterface on this activity, here toInviteFriendView,
        // become callable from page scripts through the name nativeMethod.
        webView.addJavascriptInterface(this, "nativeMethod");

        // The callback and the interface are set before loading, so the first page's status and
        // errors reach the callback.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);

        // Order matters: setupWebView uses the bound views, the toolbar and the url, so binding,
        // toolbar set-up and reading extras run first.
        initToolbar();
        readIntentExtras();
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of Back is handled, and returning true keeps the default handler from
        // also closing the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void toInviteFriendView() {
        Intent intent = new Intent(this, SharedWithFriendActivity.class);
        startActivity(intent);
    }
}
