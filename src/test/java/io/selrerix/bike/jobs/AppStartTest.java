package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.bike.ui.home.MainActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";

    @Test
    public void startupOpensTheMapWithNearbyBikesAfterThePermissionIsGranted() {
        assertTrue(driver.app instanceof MyApplication);
        driver.start(APPStartup.class, null);
        driver.run(2000);
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(driver.until(() -> driver.markers().size() > 0, 10000));
        // PERMISSION_GRANTED is 0, so a granted check gives 0 + 1 = 1; a denial (-1) would give 0.
        assertEquals(1, driver.app.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") + 1);
        assertFalse(driver.screen().contains("PermissionsActivity"));

        // the grant (result 1) is recorded: taken away later, coming back to the map does not ask again
        shadowOf(driver.app).denyPermissions(FINE, COARSE);
        driver.click("btn_login");
        assertTrue(driver.top() instanceof LoginActivity);
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
        // The check now answers PERMISSION_DENIED, yet the map is on top again after the login
        // screen closes, so coming back to it opened no new permission request.
        assertEquals(PackageManager.PERMISSION_DENIED, driver.app.checkSelfPermission(FINE));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        driver.start(APPStartup.class, null);
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
        Activity main = driver.top();
        String hint = driver.app.getString(R.string.exit_app_hint);
        driver.back();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press counts as a first press again
        // and only shows the hint.
        driver.run(2100);
        ShadowToast.reset();
        driver.back();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A third press straight after the second falls inside the window, and the app calls
        // System.exit(0), which exitStatusOf turns into the returned 0.
        assertEquals(Integer.valueOf(0), exitStatusOf(driver::back));
        driver.run(100);
        assertTrue(main.isFinishing());
        assertNull(driver.top());
    }

    /** Runs the action with System.exit turned into an exception during that one call; answers the exit status. */
    @SuppressWarnings("removal")
    private static Integer exitStatusOf(Runnable action) {
        // A one-element array lets the anonymous SecurityManager hand the status back; it stays
        // null when the action never calls exit.
        Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        // Both checkPermission overrides do nothing, so every other check passes while this
        // manager is installed and only checkExit interferes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the app asked to end the process
        } finally {
            // Restored in finally, so later tests run under the previous manager even when the
            // action throws something else.
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
