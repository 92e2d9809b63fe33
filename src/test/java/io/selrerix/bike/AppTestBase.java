package io.selrerix.bike;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.standin.StandInServer;
import io.selrerix.standin.launcher.AppDriver;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job tests run the app's own code against the stand-in server, as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    protected StandInServer server;
    protected AppDriver driver;

    @Before
    public void startBackend() {
        server = StandInServer.start();
        driver = new AppDriver();
    }

    /** A phone number no other test uses in this run. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /**
     * Logs in through a LoginActivity opened by its intent, with the new code that the SMS stand-in received (a phone
     * that logged in before has an older one there); the login screen then closes.
     */
    protected void logIn(String phone) {
        Activity screen = driver.start(LoginActivity.class, null);
        String before = server.lastSms(phone);
        driver.type("et_phone", phone);
        driver.click("btn_code");
        assertTrue(driver.until(() -> server.lastSms(phone) != null && !server.lastSms(phone).equals(before), 10000));
        driver.type("et_code", server.lastSms(phone));
        driver.click("btn_login");
        assertTrue(driver.until(() -> screen.isFinishing() && server.account(phone).token.equals(AccountManager.getToken()), 10000));
    }
}
