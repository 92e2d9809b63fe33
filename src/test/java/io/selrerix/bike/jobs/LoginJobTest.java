package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.base.Constants;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.ui.CommonWebViewActivity;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.bike.ui.RegisterDepositActivity;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.bike.ui.home.MainActivity;
import io.selrerix.standin.launcher.OtherPhone;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2 log in with phone and SMS code; J36 forced re-login (its web page error 5 is in ShareAndWebJobTest). */
public class LoginJobTest extends AppTestBase {
    private String text(int id) {
        return driver.app.getString(id);
    }

    private void startApp() {
        driver.start(APPStartup.class, null);
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
    }

    @Test
    public void logInFromTheMapSavesTheUserAndRefreshesTheMap() {
        String phone = newPhone();
        startApp();
        // the first fix comes before the permission is granted and is ignored; bikes come with the next one
        assertTrue(driver.until(() -> driver.markers().size() > 0, 20000));
        driver.click("btn_login");
        assertTrue(driver.top() instanceof LoginActivity);

        driver.click("btn_code");
        // Asking for a code with no phone typed is refused with a toast.
        assertEquals(text(R.string.login_empty_phone_hint), ShadowToast.getTextOfLatestToast());
        driver.type("et_phone", phone);
        driver.click("btn_code");
        assertTrue(driver.until(() -> server.lastSms(phone) != null, 10000));
        // A code made only of spaces is refused like an empty one.
        driver.type("et_code", "   ");
        driver.click("btn_login");
        assertEquals(text(R.string.login_empty_password_hint), ShadowToast.getTextOfLatestToast());
        driver.type("et_code", server.lastSms(phone));
        driver.click("btn_login");

        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(server.account(phone).token, AccountManager.getToken());
        assertEquals(phone, AccountManager.getUid());
        assertEquals(4, AccountManager.getRegStep());
        // RefreshEvent reached the map: it starts the new account from a clean map
        assertTrue(driver.markers().isEmpty());
        assertEquals(View.GONE, driver.find("rl_login").getVisibility());
        // The logged-in map hides its login bar and offers the deposit step instead.
        assertTrue(driver.screen().contains(text(R.string.click_to_do_deposit)));
    }

    @Test
    public void theAgreementLinkOpensItsPage() {
        startApp();
        driver.click("btn_login");
        driver.click("tv_agreement");
        assertTrue(driver.top() instanceof CommonWebViewActivity);
        assertTrue(driver.screen().contains(text(R.string.agreement)));
        // The web screen must load exactly the terms address from Constants, as read from the
        // WebView shadow.
        assertEquals(Constants.UrlConstants.termsUrl, shadowOf((WebView) driver.find("webview")).getLastLoadedUrl());
    }

    @Test
    public void aRequestAnsweredWith401AndStatus5LogsOutAndOpensLoginForTheRegistrationSteps() throws IOException {
        String phone = newPhone();
        startApp();
        logIn(phone);
        // Logging the same phone in from another phone makes the server issue a new token, so the
        // one this app holds is no longer known.
        OtherPhone.logIn(server, phone);
        // The other phone's code is kept so that the wait below can tell the new code for this app
        // apart from it.
        String otherPhonesCode = server.lastSms(phone);
        driver.click("iv_my_info");
        // the user centre asks for the account's extra info with the token the server no longer knows
        assertTrue(driver.until(() -> driver.top() instanceof LoginActivity, 10000));
        // p_reg_pro set to true marks this login as part of the registration steps, so logging in
        // continues to the next step.
        assertTrue(driver.top().getIntent().getBooleanExtra("p_reg_pro", false));
        assertEquals(text(R.string.illegal_token), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.isLoggedIn());
        // Logging out also resets the registration step to 0.
        assertEquals(0, AccountManager.getRegStep());

        driver.type("et_phone", phone);
        driver.click("btn_code");
        assertTrue(driver.until(() -> !otherPhonesCode.equals(server.lastSms(phone)), 10000));
        driver.type("et_code", server.lastSms(phone));
        driver.click("btn_login");
        // logged in again, the next registration step (the deposit) opens
        assertTrue(driver.until(() -> driver.top() instanceof RegisterDepositActivity, 10000));
        // The token saved is the newest one the server issued, not the one the other phone got.
        assertEquals(server.account(phone).token, AccountManager.getToken());
    }
}
