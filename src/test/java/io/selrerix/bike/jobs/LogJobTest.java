package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.base.ServerConfig;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.Logger;
import io.selrerix.bike.utils.SpUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/** J37: the log files, the log settings from log_config, the upload of the global log and the expiry of old logs. */
public class LogJobTest extends AppTestBase {
    private static final long DAY = 86400000L;

    @Test
    public void theAppLogsToFilesAndItsNextStartUploadsTheGlobalLogOncePerIntervalAndDropsOldLogs() throws Exception {
        String phone = newPhone();
        logIn(phone);
        File dir = new File(Logger.getLogDir());
        File global = new File(dir, "global.txt");
        assertTrue(driver.until(() -> read(global).contains("check_captcha => onResponse"), 10000));
        File[] dayFiles = dir.listFiles((d, name) -> name.matches("\\d{4}-\\d{2}-\\d{2}\\.txt"));
        assertTrue(dayFiles.length > 0);

        // setup: an interval left from an older log_config, the last upload long ago, one log past its 7 days
        SpUtils.putLong(MyApplication.getInstance(), "log_global_interval", 1000);
        SpUtils.putString(MyApplication.getInstance(), "log_global_last_upload_date", "");
        File expired = log(dir, "2000-01-01.txt", 8);
        File kept = log(dir, "2000-01-02.txt", 6);

        MyApplication app = (MyApplication) driver.app;
        app.onCreate(); // the app's next start
        // uploaded, then deleted (the lines logged since go into a new one)
        assertTrue(driver.until(() -> server.uploadedLogs(phone).size() == 1 && !expired.exists()
                && !read(global).contains("check_captcha => onResponse"), 15000));
        Map<String, Object> upload = server.uploadedLogs(phone).get(0);
        assertEquals("global", upload.get("action"));
        assertEquals("android", upload.get("source"));
        assertEquals(AppUtils.getSelrerixAppKey(), upload.get("appkey"));
        assertTrue(((String) upload.get("content")).contains("check_captcha => onResponse"));
        assertTrue(kept.exists());
        // log_config's settings replace the old ones
        assertTrue(driver.until(() -> ServerConfig.getInstance().logIntervalMillis == DAY, 10000));
        assertTrue(ServerConfig.getInstance().logEnabled);
        assertTrue(ServerConfig.getInstance().deleteAfterUpload);
        // the settings and the log go over TLS
        assertFalse(server.plainPaths().contains("/log_config") || server.plainPaths().contains("/upload"));

        // logging goes on into the new global log, which a start within the day does not upload
        String other = newPhone();
        logIn(other);
        assertTrue(driver.until(() -> read(global).contains("check_captcha => onResponse"), 10000));
        driver.run(1200);
        app.onCreate();
        driver.run(1500);
        assertEquals(1, server.uploadedLogs(phone).size());
        assertTrue(server.uploadedLogs(other).isEmpty());
        assertTrue(global.exists());
    }

    private static File log(File dir, String name, int daysOld) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), "old line\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(f.setLastModified(System.currentTimeMillis() - daysOld * DAY));
        return f;
    }

    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
