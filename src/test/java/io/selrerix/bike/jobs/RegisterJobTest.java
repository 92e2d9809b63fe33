/*
 * Registers a new phone through RegisterActivity and verifies an ID through
 * RegisterIDCardVerifyActivity, checking toasts, whether each screen closes, and the server
 * account. The SMS code is read from the server, so both a wrong code and the right one can be
 * typed. The ID number is built from the phone by idNumber, so each test account gets its own
 * valid one.
 */
package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.ui.RegisterActivity;
import io.selrerix.bike.ui.RegisterIDCardVerifyActivity;
import io.selrerix.standin.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3 register with phone and password (nothing opens the screen: by its intent), J5 ID verification. */
public class RegisterJobTest extends AppTestBase {
    private String text(int id) {
        // Looks up a string resource so toasts can be compared with the app's own texts.
        return driver.app.getString(id);
    }

    @Test
    public void registeringSendsACodeAndOnlyTheRightCodeCompletesIt() {
        String phone = newPhone();
        Activity screen = driver.start(RegisterActivity.class, null);
        driver.type("et_register_tel", phone);
        driver.type("et_register_pwd", "bike2024");
        driver.click("btn_register");
        assertTrue(driver.until(() -> driver.find("ll_registerCaptcha").getVisibility() == View.VISIBLE, 10000));
        String code = server.lastSms(phone);
        assertNotNull(code);
        assertNotNull(server.account(phone).passwordHash);

        // Types a code that differs from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        driver.type("et_registerCaptcha", code.equals("000000") ? "111111" : "000000");
        driver.click("btn_register");
        assertTrue(driver.until(() -> text(R.string.network_captcha_verify_error_hint).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(screen.isFinishing());
        driver.type("et_registerCaptcha", code);
        driver.click("btn_register");
        assertTrue(driver.until(screen::isFinishing, 10000));
        assertEquals(text(R.string.network_register_success_hint), ShadowToast.getTextOfLatestToast());

        // the same number again: already registered, no code is sent
        Activity again = driver.start(RegisterActivity.class, null);
        driver.type("et_register_tel", phone);
        driver.type("et_register_pwd", "bike2024");
        driver.click("btn_register");
        assertTrue(driver.until(() -> "该手机号码已经注册".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.GONE, driver.find("ll_registerCaptcha").getVisibility());
        // The last SMS for the phone is still the first code, so the second attempt sent none.
        assertEquals(code, server.lastSms(phone));
        assertFalse(again.isFinishing());
    }

    @Test
    public void idVerificationSetsTheIdBit() {
        String phone = newPhone();
        logIn(phone);
        Activity screen = driver.start(RegisterIDCardVerifyActivity.class, null);
        driver.click("idcard_verify_button");
        assertEquals(text(R.string.IDCardVerify_name_unComplete_hint), ShadowToast.getTextOfLatestToast());
        driver.type("idcard_name", "陈一帆");
        driver.click("idcard_verify_button");
        assertEquals(text(R.string.IDCardVerify_IDCard_unComplete_hint), ShadowToast.getTextOfLatestToast());

        String id = idNumber(phone);
        // Keeps the first 17 characters and replaces the check character with one that differs
        // from it ('1' for '0', otherwise '0', 'X' included), so the number fails its check.
        driver.type("idcard_number", id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0'));
        driver.click("idcard_verify_button");
        assertTrue(driver.until(() -> text(R.string.IDCardVerify_verify_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(AccountManager.hasIdVerified());

        driver.type("idcard_number", id);
        driver.click("idcard_verify_button");
        assertTrue(driver.until(screen::isFinishing, 10000));
        assertEquals(text(R.string.IDCardVerify_verify_success), ShadowToast.getTextOfLatestToast());
        // The registration step is expected to be 5, bits 4 and 1 together.
        assertEquals(4 | 1, AccountManager.getRegStep());
        assertEquals(Account.ID_VERIFIED, server.account(phone).verifyStatus & Account.ID_VERIFIED);
        assertEquals(id, server.account(phone).idcard);
    }

    /** An ID number of its own for each phone, with its ISO 7064 MOD 11-2 check character. */
    private static String idNumber(String phone) {
        // Eight fixed digits plus the phone's last nine give the 17-digit body, so the phone needs
        // at least nine characters, all digits.
        String body = "44030519" + phone.substring(phone.length() - 9);
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight 2^(17-i) mod 11 runs 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2
            // across the 17 digits.
            sum += (body.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // The remainder picks the check character: 0 gives '1', 1 gives '0', 2 gives 'X', and 10
        // gives '2'.
        return body + "10X98765432".charAt(sum % 11);
    }
}
