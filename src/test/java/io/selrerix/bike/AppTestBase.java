package io.selrerix.bike;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;

import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.base.ServerConfig;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.BlePenetrateManager;
import io.selrerix.bike.manager.LocationManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.service.BLEService;
import io.selrerix.bike.service.RidingService;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.bike.ui.MapFragment;
import io.selrerix.bike.utils.SharedPreferencesHelper;
import io.selrerix.standin.Account;
import io.selrerix.standin.StandInServer;
import io.selrerix.standin.launcher.AppDriver;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job tests run the app's own code against the stand-in server, as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    protected StandInServer server;
    protected AppDriver driver;
    private RequestQueue online;

    /** The phone's servers are up before the app's process starts (Robolectric creates the application next). */
    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    @Before
    public void startBackend() {
        // the account's store of this test's new application (the previous test left its own, cleared)
        ReflectionHelpers.setStaticField(AccountManager.class, "sharedPrefs",
                SharedPreferencesHelper.get(MyApplication.getInstance(), "shared_bike"));
        server = StandInServer.start();
        driver = new AppDriver();
    }

    /**
     * The person leaves the app and the next test is a new start of the app's process on another phone: the screens
     * close, so that their listeners and timers end; the app's singletons and static caches, which Robolectric keeps
     * in the same JVM, are set back to what a new process has, before the next test's application starts.
     */
    @After
    public void leaveTheApp() {
        driver.finishAll();
        // the account that the app keeps is not on the next phone
        MyApplication.getInstance().getSharedPreferences("shared_bike", Context.MODE_PRIVATE).edit().clear().commit();
        // the process ends with its network threads
        ((RequestQueue) ReflectionHelpers.getStaticField(NetworkManager.class, "requestQueue")).stop();
        LocationManager.getInstance().stopAndUnregister();
        for (Class<?> singleton : new Class<?>[]{LocationManager.class, RidingSessionManager.class,
                BlePenetrateManager.class, ServerConfig.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        for (String cached : new String[]{"balance", "lastTrip", "extraInfo", "luckyMoney"}) {
            ReflectionHelpers.setStaticField(AccountManager.class, cached, null);
        }
        MapFragment.instance = null;
        RidingService.instance = null;
        BLEService.connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** A phone number no other test uses in this run. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /**
     * A logged-in user whose deposit and ID the server has (test setup: their own jobs) and who has that balance in
     * fen.
     */
    protected String readyUser(int balance) {
        String phone = newPhone();
        logIn(phone);
        Account account = server.account(phone);
        account.verifyStatus = Account.LOGGED_IN | Account.DEPOSIT_PAID | Account.ID_VERIFIED;
        account.deposit = 19900;
        account.balance = balance;
        return phone;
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

    /** The phone loses (true) or gets back (false) its network: the app's requests then fail at once, or go out. */
    protected void offline(boolean off) {
        if (off) {
            online = ReflectionHelpers.getStaticField(NetworkManager.class, "requestQueue");
            RequestQueue none = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
                @Override
                public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException {
                    throw new UnknownHostException("no network");
                }
            }));
            none.start();
            ReflectionHelpers.setStaticField(NetworkManager.class, "requestQueue", none);
        } else {
            ((RequestQueue) ReflectionHelpers.getStaticField(NetworkManager.class, "requestQueue")).stop();
            ReflectionHelpers.setStaticField(NetworkManager.class, "requestQueue", online);
        }
    }
}
