package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.jungly.gridpasswordview.GridPasswordView;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.bean.BikeBean;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.service.BLEService;
import io.selrerix.bike.service.RidingService;
import io.selrerix.bike.ui.FinishRideActivity;
import io.selrerix.bike.ui.NumberUnlockActivity;
import io.selrerix.bike.ui.OpenLockActivity;
import io.selrerix.bike.ui.ScanCodeActivity;
import io.selrerix.bike.ui.WalletActivity;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.bike.ui.home.MainActivity;
import io.selrerix.bike.utils.DistanceUtils;
import io.selrerix.standin.Account;
import io.selrerix.standin.launcher.BluetoothLock;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Unlock (J10, J11), ride (J12, J32, J33, J34), BLE relay and MQTT codes (J31, J35), end of ride (J13). */
public class RideJobTest extends AppTestBase {
    private Map<String, BluetoothLock> locks;

    @Before
    public void placeLocks() {
        driver.bindable(BLEService.class);
        locks = BluetoothLock.placeAll(driver.app);
    }

    /** The rides end, so that nothing of this test reaches the next one. */
    @After
    public void closeLocksAndLeave() {
        for (String bike : new String[]{"100000001", "100000002", "100000003", "100000004"}) {
            server.closeLock(bike);
        }
        // the summary's requests are answered before its screen closes
        driver.until(() -> RidingService.instance == null && BLEService.connectionState == BluetoothProfile.STATE_DISCONNECTED
                && !(driver.top() instanceof FinishRideActivity && "--".equals(text("tv_credit"))), 15000);
    }

    @Test
    public void scanUnlockRideAndLockCloseShowTheSummary() throws InterruptedException {
        String phone = readyUser(1000);
        startMap();
        // Bluetooth is off: the person allows it; the cached steps lack deposit and ID, so they are fetched
        driver.click("iv_get_code");
        assertTrue(driver.until(() -> driver.top() instanceof ScanCodeActivity, 10000));
        assertEquals(7, AccountManager.getRegStep());
        ((ZBarView) driver.find("zbarview")).scan("https://web.example/b?bike=100000001");
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity && "100000001".equals(text("tv_bike_sn")), 30000));
        assertTrue(driver.until(() -> locks.get("100000001").isOpen(), 10000));
        assertEquals(View.VISIBLE, driver.find("ll_bike_riding").getVisibility());
        assertFalse(server.plainPaths().contains("/ble_info")); // the lock's address came over TLS

        assertTrue(server.closeLock("100000001"));
        assertTrue(driver.until(() -> driver.top() instanceof FinishRideActivity && !"--".equals(text("tv_credit")), 15000));
        Account account = server.account(phone);
        assertEquals(900, account.balance);
        assertEquals("1.0", text("tv_cost"));
        assertTrue(driver.until(() -> "9.00".equals(text("tv_my_money")), 10000));
        assertEquals("0", text("tv_riding_time"));
        assertEquals(String.valueOf(account.credit), text("tv_credit"));
        // a moment after the ride the Bluetooth link to the lock is closed
        assertTrue(driver.until(() -> BLEService.connectionState == BluetoothProfile.STATE_DISCONNECTED, 10000));

        // the summary opened again and left as soon as the cost shows: the credit comes to a closed screen
        Intent summary = driver.top().getIntent();
        driver.back();
        ActivityController<FinishRideActivity> again = Robolectric.buildActivity(FinishRideActivity.class, summary).setup();
        TextView cost = (TextView) again.get().findViewById(R.id.tv_cost);
        for (int i = 0; i < 10000 && !"1.0".contentEquals(cost.getText()); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        again.pause().stop().destroy();
        driver.run(3000);
        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void typedNumbersShowUnknownBikeAndBikeInUseThenUnlock() {
        readyUser(1000);
        // another rider takes bike 2 by the network unlock
        driver.start(OpenLockActivity.class, new Intent().putExtra("p_bike_sn", "100000002"));
        assertTrue(driver.until(() -> toastIs(R.string.open_lock_success), 15000));
        readyUser(1000);
        startMap();
        driver.click("iv_get_code");
        assertTrue(driver.until(() -> driver.top() instanceof ScanCodeActivity, 10000));

        typeNumber("100000099");
        assertTrue(driver.until(() -> "no such bike".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertTrue(driver.top() instanceof ScanCodeActivity);

        typeNumber("100000002");
        assertTrue(driver.until(() -> toastIs(R.string.open_lock_fail_bike_used_by_other), 30000));
        assertTrue(driver.until(() -> driver.top() instanceof ScanCodeActivity, 5000));
        assertFalse(locks.get("100000002").isOpen());
        driver.run(2500); // the person types the next number; the failed attempt's Bluetooth link is closed

        typeNumber("100000003");
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity && "100000003".equals(text("tv_bike_sn")), 30000));
        assertTrue(driver.until(() -> locks.get("100000003").isOpen(), 10000));
    }

    @Test
    public void networkUnlockOpensTheWalletWhenTheBalanceIsLow() {
        String phone = readyUser(0);
        // opened without a bike number, the screen closes at once, and nothing of it fails afterwards
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            driver.start(OpenLockActivity.class, new Intent());
            driver.run(2500);
            assertNull(driver.top());
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        Intent unlock = new Intent().putExtra("p_bike_sn", "100000002");
        driver.start(OpenLockActivity.class, unlock);
        assertTrue(driver.until(() -> driver.top() instanceof WalletActivity, 15000));
        assertFalse(server.closeLock("100000002"));

        server.account(phone).balance = 500;
        driver.start(OpenLockActivity.class, unlock);
        assertTrue(driver.until(() -> toastIs(R.string.open_lock_success), 15000));
        assertTrue(driver.until(() -> !(driver.top() instanceof OpenLockActivity), 5000));
        assertTrue(server.closeLock("100000002")); // the ride is open
    }

    @Test
    public void ridesInTurnAreRestoredOnStartTrackedAndTheirLocksReconnected() {
        readyUser(1000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        driver.start(OpenLockActivity.class, new Intent().putExtra("p_bike_sn", "100000004"));
        assertTrue(driver.until(() -> toastIs(R.string.open_lock_success), 15000));
        startMap();
        assertTrue(driver.until(() -> "100000004".equals(text("tv_bike_sn")), 15000));
        assertEquals(View.VISIBLE, driver.find("ll_bike_riding").getVisibility());
        assertNotNull(RidingService.instance);
        // the network unlock made no Bluetooth link: the session refresh restores it and the server re-keys the lock
        assertTrue(driver.until(() -> locks.get("100000004").isOpen(), 30000));
        int before = polledDistance();
        String here = System.getProperty("standin.location");
        System.setProperty("standin.location", "22.545073,113.964524"); // about 111 m north of the start
        try {
            assertTrue(driver.until(() -> trackPoints() >= 2, 10000));
            alarmGoesOff("io.selrerix.bike.riding");
            assertNotNull("re-armed", alarm("io.selrerix.bike.riding"));
            alarmGoesOff("io.selrerix.bike.riding.session_pulling");
            assertTrue(driver.until(() -> distance() > before, 10000));
            assertEquals(111, distance() - before, 5);

            assertTrue(server.closeLock("100000004"));
            assertTrue(driver.until(() -> driver.top() instanceof FinishRideActivity && !"--".equals(text("tv_credit"))
                    && BLEService.connectionState == BluetoothProfile.STATE_DISCONNECTED, 15000));
            driver.back();
            // the next bike, as the map shows it, unlocked where the first ride ended: its track starts there
            Marker[] bike = new Marker[1];
            assertTrue(driver.until(() -> (bike[0] = bikeOnMap("100000002")) != null, 15000));
            // after the ride a tapped bike shows its walking route again
            driver.map().performMarkerClick(bike[0]);
            assertTrue(driver.until(() -> driver.find("ll_appoint").getVisibility() == View.VISIBLE, 10000));
            driver.start(OpenLockActivity.class, new Intent().putExtra("p_bike_sn", "100000002"));
            assertTrue(driver.until(() -> driver.top() instanceof MainActivity && "100000002".equals(text("tv_bike_sn")), 15000));
            assertTrue(driver.until(() -> locks.get("100000002").isOpen(), 30000));
            assertEquals(DistanceUtils.getDistance(bike[0].getPosition(), new LatLng(22.545073, 113.964524)), polledDistance(), 5);
        } finally {
            System.setProperty("standin.location", here);
        }
    }

    @Test
    public void aVerifyStatusWithoutTheLoginBitLeavesTheUserInAndAScannedTextIsLookedUpWhole() {
        String phone = readyUser(1000);
        server.account(phone).verifyStatus = Account.DEPOSIT_PAID | Account.ID_VERIFIED;
        startMap();
        driver.click("iv_get_code");
        assertTrue(driver.until(() -> driver.top() instanceof ScanCodeActivity, 10000));
        assertEquals(7, AccountManager.getRegStep());
        // a code that is no bike's number: its whole text goes to the lookup, not the part before its "&"
        ((ZBarView) driver.find("zbarview")).scan("100000001&2");
        assertTrue(driver.until(() -> "no such bike".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // the system stops the idle lock service's scan before any scan: it goes on
        driver.service(BLEService.class, new Intent("io.selrerix.bike.stop.scan.ble"));
    }

    @Test
    public void aRideGoesForegroundOnItsChannelAndItsFixesEndWithItsService() {
        readyUser(1000);
        driver.start(OpenLockActivity.class, new Intent().putExtra("p_bike_sn", "100000003"));
        assertTrue(driver.until(() -> toastIs(R.string.open_lock_success), 15000));
        startMap();
        assertTrue(driver.until(() -> RidingService.instance != null && RidingService.latitude != 0, 15000));
        // Android 8 and later refuse a foreground notification whose channel is not registered
        Notification shown = shadowOf(RidingService.instance).getLastForegroundNotification();
        assertNotNull(((NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId()));

        driver.app.stopService(new Intent(driver.app, RidingService.class)); // the system ends the service
        driver.run(200);
        String here = System.getProperty("standin.location");
        System.setProperty("standin.location", "22.545073,113.964524");
        try {
            driver.run(5000);
            assertEquals(22.544073, RidingService.latitude, 0.0001);
        } finally {
            System.setProperty("standin.location", here);
        }
    }

    private void startMap() {
        driver.start(APPStartup.class, null);
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
    }

    private void typeNumber(String number) {
        driver.click("tv_open_lock");
        assertTrue(driver.until(() -> driver.top() instanceof NumberUnlockActivity, 5000));
        ((GridPasswordView) driver.find("gridPasswordView")).setPassword(number);
        driver.run(200);
    }

    private String text(String idName) {
        View v = driver.find(idName);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private boolean toastIs(int resId) {
        return driver.app.getString(resId).contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** The ride's distance once the session poll (the 10 s alarm) has brought the server's figure. */
    private int polledDistance() {
        alarmGoesOff("io.selrerix.bike.riding.session_pulling");
        assertTrue(driver.until(() -> distance() > 0, 10000));
        return distance();
    }

    /** The ride's distance in metres as the riding panel shows it. */
    private int distance() {
        return Integer.parseInt(text("tv_ride_distance").replace("米", ""));
    }

    private Marker bikeOnMap(String number) {
        for (Marker m : driver.markers()) {
            BikeBean b = m.getExtraInfo() == null ? null : (BikeBean) m.getExtraInfo().getSerializable("bike");
            if (b != null && number.equals(b.getBike_sn())) {
                return m;
            }
        }
        return null;
    }

    private int trackPoints() {
        int points = 0;
        for (Overlay o : driver.map().getOverlays()) {
            points = o instanceof Polyline ? Math.max(points, ((Polyline) o).getPoints().size()) : points;
        }
        return points;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The phone's alarm for that action goes off now, as it would when its time comes. */
    private void alarmGoesOff(String action) {
        ShadowAlarmManager.ScheduledAlarm a = alarm(action);
        if (a == null) {
            fail("no alarm for " + action);
        }
        shadowOf((AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(a);
        driver.run(200);
    }
}
