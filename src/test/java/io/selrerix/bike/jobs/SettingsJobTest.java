/*
 * Walks the app from startup through the user-info menu into settings and checks its two entries.
 * About must load the app's about URL in the shared web page screen, and back must return to the
 * same settings screen. Log-out asks first: cancel keeps the user logged in, while confirm
 * finishes settings, logs the user out and sets the registration step back to 0. The map then
 * shows its login bar and the manual-or-deposit button again.
 */
package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.base.Constants;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.ui.CommonWebViewActivity;
import io.selrerix.bike.ui.SettingsActivity;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.bike.ui.home.MainActivity;

import org.junit.Test;

/** J27 settings: About, log-out. */
public class SettingsJobTest extends AppTestBase {
    @Test
    public void aboutOpensItsPageAndLogOutAsksThenClearsTheUser() {
        String phone = newPhone();
        driver.start(APPStartup.class, null);
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
        logIn(phone);
        driver.click("iv_my_info");
        driver.click("ll_setting");
        // The screen is kept so that the identity check after back proves the same settings
        // instance came back, not a new one.
        Activity settings = driver.top();
        assertTrue(settings instanceof SettingsActivity);

        assertTrue(driver.press(driver.app.getString(R.string.about_us)));
        assertTrue(driver.top() instanceof CommonWebViewActivity);
        assertTrue(driver.screen().contains(driver.app.getString(R.string.about_us)));
        assertEquals(Constants.UrlConstants.aboutUrl, shadowOf((WebView) driver.find("webview")).getLastLoadedUrl());
        driver.back();
        assertTrue(driver.top() == settings);

        driver.click("logout_button");
        assertTrue(driver.screen().contains(driver.app.getString(R.string.settings_exit_hint)));
        // Cancel is tried before confirm, so a dialog that logged out on either button fails here.
        assertTrue(driver.press(driver.app.getString(R.string.global_cancel)));
        assertTrue(AccountManager.isLoggedIn());
        driver.click("logout_button");
        assertTrue(driver.press(driver.app.getString(R.string.global_sure)));
        assertTrue(settings.isFinishing());
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(0, AccountManager.getRegStep());

        // Settings is already finishing, so back lands on the map, which must now show its
        // logged-out controls.
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, driver.find("rl_login").getVisibility());
        assertEquals(View.VISIBLE, driver.find("btn_user_manual_or_do_deposit").getVisibility());
    }
}
