package io.selrerix.bike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.selrerix.bike.base.NoOpCallback;
import io.selrerix.bike.manager.NetworkManager;

import java.net.HttpURLConnection;

/**
 * WebView with JavaScript on that keeps links inside itself and reports to the load callback:
 * onStatus with the progress (100 = loaded), onInfo with the url of each finished page, and
 * onError for a failed page. A page answered with HTTP 401 (an expired token) is reported as
 * NetworkManager.STATUS_UNAUTHORIZED; other HTTP errors of the page carry their status code.
 */
public class MyWebView extends WebView {

    private NoOpCallback loadCallback = new NoOpCallback();

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadCallback.onStatus(newProgress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadCallback.onInfo(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for the page itself only, not for its sub-resources.
                loadCallback.onError(errorCode, description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (!request.isForMainFrame()) {
                    return;
                }
                if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    loadCallback.onError(NetworkManager.STATUS_UNAUTHORIZED, errorResponse.getReasonPhrase());
                } else {
                    loadCallback.onError(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                }
            }
        });
    }

    public void setLoadCallback(NoOpCallback callback) {
        loadCallback = callback;
    }
}
