/*
 * Checks the invite share screen, the message and red packet web pages, the popup page and the
 * user guide. Each test uses AppTestBase helpers to make fresh phone numbers and log them in
 * against the test server, and it opens screens from the user-info menu. Robolectric runs no real
 * web engine, so the tests call the WebView's chrome and view clients themselves to play out
 * progress, a finished page, a network error and an HTTP error. The mainFrame helper builds the
 * small request object that the HTTP error callback needs.
 */
package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.base.Constants;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.ui.CommonWebViewActivity;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.bike.ui.PopupWebViewActivity;
import io.selrerix.bike.ui.SharedWithFriendActivity;
import io.selrerix.bike.ui.UserGuideActivity;
import io.selrerix.bike.ui.UserInfoActivity;
import io.selrerix.bike.utils.ScreenUtils;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** J25 share and invite, J26 messages and red packets, J30 the popup page and the user guide. */
public class ShareAndWebJobTest extends AppTestBase {

    /** The person closes the share screen at once: it is gone before the reply with the code is handled. */
    @Test
    public void leavingTheShareScreenBeforeTheInviteCodeCameIsQuiet() {
        String phone = newPhone();
        logIn(phone);
        // The code starts out empty, so a code found later can only have come from the fetch that
        // the share screen started.
        assertNull(AccountManager.getInviteCode());
        // The screen is created and destroyed at once, so the server's reply arrives after the
        // screen is gone. The wait below shows that the reply is still stored.
        Robolectric.buildActivity(SharedWithFriendActivity.class).create().destroy();
        assertTrue(driver.until(() -> server.account(phone).inviteCode.equals(AccountManager.getInviteCode()), 10000));
    }

    @Test
    public void eachUserSeesTheirInviteCodeAndSharesTheInviteLink() {
        // Two new users go through this in turn, so a code left over from the first user would
        // fail the second user's check here and at the end.
        for (String phone : new String[]{newPhone(), newPhone()}) {
            logIn(phone);
            String code = server.account(phone).inviteCode;
            driver.start(UserInfoActivity.class, null);
            driver.click("ll_share_friend");
            assertTrue(driver.top() instanceof SharedWithFriendActivity);
            assertTrue(driver.until(() -> code.equals(((TextView) driver.find("tv_self_share_code")).getText().toString()), 15000));

            // The expected link is the invite URL with the code appended; for example, code "ABC"
            // gives the invite URL followed by "ABC".
            String link = Constants.UrlConstants.inviteUrl + code;
            // Each pair is a view id to click and the ShareSDK platform name whose last share
            // parameters are then read.
            for (String[] target : new String[][]{{"qq_friend", QQ.NAME}, {"qzone", QZone.NAME}}) {
                // The toast record is cleared so that the null check sees only what this click
                // produced.
                ShadowToast.reset();
                driver.click(target[0]);
                Platform.ShareParams sent = ShareSDK.getPlatform(target[1]).getLastShareParams();
                assertEquals(link, sent.getTitleUrl());
                assertEquals(driver.app.getString(R.string.share_entity_title), sent.getTitle());
                // the platform takes the share and reports it done: the screen shows no failure
                assertNull(ShadowToast.getTextOfLatestToast());
            }
            // the WeChat targets need the WeChat app, which this phone lacks
            for (String target : new String[]{"wechat", "wechat_moments"}) {
                ShadowToast.reset();
                driver.click(target);
                assertEquals(driver.app.getString(R.string.share_wechat_not_support), ShadowToast.getTextOfLatestToast());
            }
            assertEquals(code, AccountManager.getInviteCode());
        }
    }

    @Test
    public void messagePagesLoadWithTheTokenAndAnUnauthorizedPageLeadsToLogin() {
        String phone = newPhone();
        logIn(phone);
        driver.start(UserInfoActivity.class, null);
        driver.click("ll_message");
        assertTrue(driver.top() instanceof CommonWebViewActivity);
        assertTrue(driver.screen().contains(driver.app.getString(R.string.my_message_title)));
        WebView page = (WebView) driver.find("webview");
        ShadowWebView engine = shadowOf(page);
        // The token comes after the hash as a query parameter of the page's client-side route, so
        // each user's page is built from their own token.
        assertEquals("https://web.example/wechat_app#/message/?isWebview=true&token=" + server.account(phone).token,
                engine.getLastLoadedUrl());
        // the web engine is absent under Robolectric: the test reports what it would, a page loading, then failing
        assertEquals(View.VISIBLE, driver.find("loading_page_view").getVisibility());
        // At 60 percent the loading view stays shown. It goes away only after progress reaches 100
        // and the page reports that it finished.
        engine.getWebChromeClient().onProgressChanged(page, 60);
        assertEquals(View.VISIBLE, driver.find("loading_page_view").getVisibility());
        engine.getWebChromeClient().onProgressChanged(page, 100);
        engine.getWebViewClient().onPageFinished(page, engine.getLastLoadedUrl());
        assertEquals(View.GONE, driver.find("loading_page_view").getVisibility());
        assertEquals(View.GONE, driver.find("empty_view").getVisibility());
        // A failed host lookup after the page finished still swaps in the empty view with the
        // load-failed text.
        engine.getWebViewClient().onReceivedError(page, -2, "host lookup failed", engine.getLastLoadedUrl());
        assertEquals(View.VISIBLE, driver.find("empty_view").getVisibility());
        assertEquals(driver.app.getString(R.string.global_webView_load_failed), ((TextView) driver.find("empty_view")).getText());
        driver.back();

        // the red packet page answers 401, as for an expired token
        driver.click("ll_lucky_money");
        WebView redPackets = (WebView) driver.find("webview");
        String url = shadowOf(redPackets).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://web.example/wechat_app#/redpacket/?isWebview=true&token="));
        // A 401 on the main frame ends the session: the login screen opens with the p_reg_pro
        // flag, the user is logged out and the illegal-token toast shows.
        shadowOf(redPackets).getWebViewClient().onReceivedHttpError(redPackets, mainFrame(url),
                new WebResourceResponse("text/html", "utf-8", 401, "Unauthorized", Collections.emptyMap(), null));
        // The 300 ms run lets the work posted by the error reach the login screen.
        driver.run(300);
        assertTrue(driver.top() instanceof LoginActivity);
        assertTrue(driver.top().getIntent().getBooleanExtra("p_reg_pro", false));
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(driver.app.getString(R.string.illegal_token), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePopupPageAndTheUserGuideOpenByTheirIntents() {
        PopupWebViewActivity popup = driver.start(PopupWebViewActivity.class, null);
        assertEquals("https://vendor.example", shadowOf((WebView) driver.find("wbv_popup")).getLastLoadedUrl());
        // The frame is 80 percent of the screen width, cut down to a whole pixel by the cast; for
        // example, 1080 gives 864.
        assertEquals((int) (ScreenUtils.getScreenWidth() * 0.8), driver.find("fl_outer").getLayoutParams().width);
        driver.click("iv_close");
        // Either state is accepted, because by the time the check runs, the finishing screen may
        // already have been destroyed.
        assertTrue(popup.isFinishing() || popup.isDestroyed());

        driver.start(UserGuideActivity.class, null);
        assertTrue(driver.top() instanceof UserGuideActivity);
        driver.back();
        assertFalse(driver.top() instanceof UserGuideActivity);
    }

    /**
     * Only the URL and the main-frame flag vary with the case; the other answers are fixed plain
     * values: no redirect, no gesture, GET, no headers.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
