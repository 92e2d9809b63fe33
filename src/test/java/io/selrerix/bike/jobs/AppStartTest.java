package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.bike.ui.home.MainActivity;

import org.junit.Test;

public class AppStartTest extends AppTestBase {
    @Test
    public void startupOpensTheMapWithNearbyBikesAfterThePermissionIsGranted() {
        assertTrue(driver.app instanceof MyApplication);
        driver.start(APPStartup.class, null);
        driver.run(2000);
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(driver.until(() -> driver.markers().size() > 0, 10000));
        assertEquals(1, driver.app.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") + 1);
        assertFalse(driver.screen().contains("PermissionsActivity"));
    }
}
