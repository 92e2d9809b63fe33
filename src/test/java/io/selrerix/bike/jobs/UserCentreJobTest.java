/*
 * Robolectric tests of the user centre and the profile screen it leads to. The tests set account
 * data through `server`, move between screens through `driver`, and read what the app shows or
 * sends back. The logged-out test clears the stored user first, and the other tests log in, so
 * each begins from a known account state. Values that load asynchronously are polled with
 * `driver.until` rather than read at once. `assertEntry` and `text` are shared checks, and
 * `openProfile` and `assertAvatarSaved` serve only the nickname and avatar test.
 */
package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.ui.CommonWebViewActivity;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.bike.ui.MyCreditActivity;
import io.selrerix.bike.ui.RegisterDepositActivity;
import io.selrerix.bike.ui.SettingsActivity;
import io.selrerix.bike.ui.SharedWithFriendActivity;
import io.selrerix.bike.ui.TripActivity;
import io.selrerix.bike.ui.UserInfoActivity;
import io.selrerix.bike.ui.UserInfoDetailActivity;
import io.selrerix.bike.ui.WalletActivity;
import io.selrerix.bike.ui.home.MainActivity;
import io.selrerix.standin.Account;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20 user centre, J29 credit score, J28 nickname and avatar. */
public class UserCentreJobTest extends AppTestBase {

    @Test
    public void loggedOutTheUserCentreShowsHintCardsAndItsButtonAsksForLogin() {
        // Both are cleared so the screen opens logged out, even when an earlier test left a user
        // or a registration step behind.
        AccountManager.clearUser();
        AccountManager.clearRegStep();
        driver.start(MainActivity.class, null);
        driver.click("iv_my_info");
        assertTrue(driver.top() instanceof UserInfoActivity);
        RecyclerView cards = (RecyclerView) driver.find("userinfo_recycle");
        assertEquals(View.VISIBLE, cards.getVisibility());
        // Logged out, the list holds five hint cards. The child count is checked first so that
        // `getChildAt(0)` is not null when the first card's title is compared with entry 0 of the
        // hint title array.
        assertEquals(5, cards.getAdapter().getItemCount());
        String[] titles = driver.app.getResources().getStringArray(R.array.userinfo_hint_title);
        assertTrue(cards.getChildCount() > 0);
        assertEquals(titles[0], ((TextView) cards.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        driver.click("iv_avatar"); // the avatar does nothing while logged out
        assertTrue(driver.top() instanceof UserInfoActivity);
        assertTrue(driver.press("登录 / 注册"));
        assertTrue(driver.top() instanceof LoginActivity);
        // The login screen must be opened with the extra `p_reg_pro` set to true.
        assertTrue(driver.top().getIntent().getBooleanExtra("p_reg_pro", false));
    }

    @Test
    public void loggedInTheUserCentreShowsStepsTotalsBalanceAndOpensItsEntries() {
        // a new user: the deposit step, which leads to the deposit screen
        logIn(newPhone());
        driver.start(UserInfoActivity.class, null);
        // A freshly logged-in phone is expected to be at the deposit step. The header shows the
        // deposit prompt, the hint list is gone, and the header leads to the deposit screen.
        assertTrue(driver.screen().contains("点击缴纳押金"));
        assertEquals(View.GONE, driver.find("userinfo_recycle").getVisibility());
        driver.click("user_info_overall_container");
        assertTrue(driver.top() instanceof RegisterDepositActivity);

        // a registered user with rides behind them
        Account a = server.account(readyUser(1234));
        // These fields are changed on the server account before the screen starts, so the screen
        // must show them once it loads the account.
        a.credit = 87;
        a.totalRideMeter = 2500;
        a.totalSavedCarbon = 500;
        a.totalCalorie = 100000;
        driver.start(UserInfoActivity.class, null);
        // The test expects the 1234 given to `readyUser` to appear as 12.34 in the wallet.
        assertTrue(driver.until(() -> "12.34".equals(text("wallet_content")), 15000));
        assertEquals("信用分 87", text("btn_credit"));
        assertTrue(AccountManager.isFullyRegistered());

        driver.click("ll_wallet");
        assertTrue(driver.top() instanceof WalletActivity);
        driver.back();
        assertTrue(driver.top() instanceof UserInfoActivity);
        // Each total is expected as the stored value divided by 1000, with two decimals: 2500
        // gives 2.50, 500 gives 0.50 and 100000 gives 100.00. They are checked after returning
        // from the wallet, when the screen has been shown again.
        assertTrue(driver.until(() -> "2.50".equals(text("userinfo_count_distance"))
                && "0.50".equals(text("userinfo_reduce_carbon_emission"))
                && "100.00".equals(text("userinfo_count_power")), 15000));

        assertEntry("ll_trips", TripActivity.class);
        assertEntry("ll_share_friend", SharedWithFriendActivity.class);
        assertEntry("ll_setting", SettingsActivity.class);
        Activity messages = assertEntry("ll_message", CommonWebViewActivity.class);
        // The message and red packet entries open the same web screen and differ only in the
        // `p_url` extra, which must equal the URL `AccountManager` builds. The message URL must
        // end with the account's token.
        assertEquals(AccountManager.getMessageUrl(), messages.getIntent().getStringExtra("p_url"));
        assertTrue(AccountManager.getMessageUrl().endsWith("token=" + a.token));
        Activity redPackets = assertEntry("ll_lucky_money", CommonWebViewActivity.class);
        assertEquals(AccountManager.getRedPacketUrl(), redPackets.getIntent().getStringExtra("p_url"));
    }

    /** The totals on a phone whose language writes a decimal comma. */
    @Test
    @Config(qualifiers = "de")
    public void theTotalsShowInAGermanLocale() {
        // Under the `de` qualifier the distance is still expected as 2.50 with a dot, so the
        // totals must not follow the locale's decimal comma.
        server.account(readyUser(0)).totalRideMeter = 2500;
        driver.start(UserInfoActivity.class, null);
        // the account's steps come with the first visit; the totals show from the next one
        assertTrue(driver.until(AccountManager::isFullyRegistered, 15000));
        driver.start(UserInfoActivity.class, null);
        assertTrue(driver.until(() -> "2.50".equals(text("userinfo_count_distance")), 15000));
    }

    @Test
    public void theCreditButtonShowsTheCreditScore() {
        String phone = newPhone();
        logIn(phone);
        // The score is set after login and before the screen opens. Both the button text and the
        // credit screen must show it.
        server.account(phone).credit = 93;
        driver.start(UserInfoActivity.class, null);
        assertTrue(driver.until(() -> "信用分 93".equals(text("btn_credit")), 15000));
        driver.click("btn_credit");
        assertTrue(driver.top() instanceof MyCreditActivity);
        assertEquals("93", text("tv_credit_score"));
    }

    @Test
    public void nicknameAndAvatarFromCameraOrGalleryAreUploadedAndSaved() throws Exception {
        // first user: an empty nickname is refused, then a nickname and a photo from the camera
        String phone = newPhone();
        logIn(phone);
        openProfile();
        driver.click("ll_nick_name");
        assertTrue(driver.press("确定"));
        // Confirming an empty nickname must raise the empty-nickname toast and leave the dialog
        // open, so the text typed next goes into the same dialog.
        assertEquals(driver.app.getString(R.string.user_info_details_empty_nickname_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        driver.type("et_text", "骑手甲");
        assertTrue(driver.press("确定"));
        assertTrue(driver.until(() -> "骑手甲".equals(server.account(phone).nickname), 15000));
        assertTrue(driver.until(() -> "骑手甲".equals(text("tv_nickname")), 5000));
        driver.click("head_img");
        assertTrue(driver.press("相机"));
        // The expected side depends on the picture source: 48 for the camera here and 60 for the
        // gallery below.
        assertAvatarSaved(phone, 48);

        // second user: a nickname and a picture from the gallery
        String other = newPhone();
        logIn(other);
        openProfile();
        driver.click("ll_nick_name");
        driver.type("et_text", "Rider B");
        assertTrue(driver.press("确定"));
        assertTrue(driver.until(() -> "Rider B".equals(server.account(other).nickname), 15000));
        driver.click("head_img");
        assertTrue(driver.press("从相册选择"));
        assertAvatarSaved(other, 60);
        // The second user's edit must leave the first account's nickname as it was.
        assertEquals("骑手甲", server.account(phone).nickname);

        // leaving the screen refreshes the account, so the user centre has the new values
        driver.back();
        assertTrue(driver.until(() -> AccountManager.getExtraInfo() != null
                && "Rider B".equals(AccountManager.getExtraInfo().getNickname())
                && server.account(other).icon.equals(AccountManager.getExtraInfo().getIcon()), 15000));
    }

    /** The user centre's avatar opens the profile screen. */
    private void openProfile() {
        driver.start(UserInfoActivity.class, null);
        driver.click("iv_avatar");
        assertTrue(driver.top() instanceof UserInfoDetailActivity);
    }

    /** The cropped picture (square, of the given side) reached the server and is the account's icon. */
    private void assertAvatarSaved(String phone, int side) throws Exception {
        // Waits for an icon URL on the account, checks that it lies under the server's file path,
        // then downloads it. `ImageIO.read` gives null for data that no installed reader decodes,
        // so the not-null check fails before the size checks.
        assertTrue(driver.until(() -> server.account(phone).icon != null, 15000));
        String icon = server.account(phone).icon;
        assertTrue(icon, icon.startsWith("https://api.service.example:4145/files/"));
        try (InputStream in = new URL(icon).openStream()) {
            BufferedImage saved = ImageIO.read(in);
            assertNotNull(saved);
            assertEquals(side, saved.getWidth());
            assertEquals(side, saved.getHeight());
        }
    }

    /**
     * Clicks the entry, keeps the screen it opened and checks its type, then goes back and checks
     * that this screen is no longer on top. The opened activity is returned so that callers can
     * read its intent after leaving it.
     */
    private Activity assertEntry(String idName, Class<? extends Activity> screen) {
        driver.click(idName);
        Activity opened = driver.top();
        assertTrue(idName, screen.isInstance(opened));
        driver.back();
        assertFalse(screen.isInstance(driver.top()));
        return opened;
    }

    /**
     * A null or non-TextView view gives null. Callers put the literal on the left of `equals`, so
     * a null only makes the comparison false and a wait keeps polling.
     */
    private String text(String idName) {
        View v = driver.find(idName);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
