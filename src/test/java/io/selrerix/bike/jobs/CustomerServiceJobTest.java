package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.ui.BikeDamageReportActivity;
import io.selrerix.bike.ui.CustomerServiceAboutRideActivity;
import io.selrerix.bike.ui.CustomerServiceAboutRideHistoryActivity;
import io.selrerix.bike.ui.CustomerServiceLockNotEndBillingActivity;
import io.selrerix.bike.ui.CustomerServiceOtherActivity;
import io.selrerix.bike.ui.CustomerServiceProgressActivity;
import io.selrerix.bike.ui.FinishRideActivity;
import io.selrerix.bike.ui.OpenLockActivity;
import io.selrerix.bike.ui.ReportUnlockFailActivity;
import io.selrerix.bike.ui.ReportViolationsActivity;
import io.selrerix.bike.ui.ScanCodeActivity;
import io.selrerix.bike.ui.home.MainActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CustomerServiceJobTest extends AppTestBase {
    /**
     * One endpoint serves both listing (GET with page parameters) and creating (POST with a JSON
     * body). The helpers below work only after logIn, because they send the token the server
     * issued to that phone.
     */
    private static final String REPORTS = "https://service.example:4145/user_api/customer_service";

    /** The reports the server keeps for that user, newest first, as its list endpoint answers them. */
    private JsonArray reportsOnServer(String phone) throws IOException {
        // One page of 50 rows covers every test here; the largest sends eleven reports.
        HttpURLConnection c = (HttpURLConnection) new URL(REPORTS + "?page=1&rows_per_page=50").openConnection();
        c.setRequestProperty("X-AUTH-TOKEN", server.account(phone).token);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("items");
        }
    }

    /** Test setup: a report sent straight to the server, as another phone of that user would. */
    private void sendReport(String phone, int type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(REPORTS).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-AUTH-TOKEN", server.account(phone).token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The body carries only type, info and note, with no bike number or image, which is
            // all the progress-list test needs.
            out.write(("{\"type\":" + type + ",\"info\":\"setup\",\"note\":\"setup\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 here makes a refused setup report fail at once, rather than show up later
        // as a wrong count.
        assertEquals(200, c.getResponseCode());
    }

    /** Unlocks the bike through the app's network unlock screen and waits until it has closed. */
    private void ride(String bike) {
        driver.start(OpenLockActivity.class, new Intent().putExtra("p_bike_sn", bike));
        // The 20 s wait ends as soon as the unlock screen is no longer on top. The success toast
        // then tells a real unlock apart from a screen that closed for another reason.
        assertTrue(driver.until(() -> !(driver.top() instanceof OpenLockActivity), 20000));
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast());
    }

    private String text(String idName) {
        return ((TextView) driver.find(idName)).getText().toString();
    }

    /** The map's customer-service menu (a popup) and one of its entries. */
    private void openFromMenu(String entry) {
        driver.click("iv_customer_service");
        driver.click(entry);
    }

    @Test
    public void lockedButStillBillingReportWithPhotoEndsTheBilling() throws Exception {
        // 1000 fen of balance; the ride below costs 100 fen, which leaves the 900 checked later.
        String phone = readyUser(1000);
        ride("100000007");
        driver.start(MainActivity.class, null);
        assertTrue(driver.until(() -> driver.find("tv_report").isShown(), 20000));
        driver.click("tv_report");
        assertTrue(driver.top() instanceof CustomerServiceLockNotEndBillingActivity);
        assertEquals("车辆编号：100000007", text("bike_id"));
        // no note, no report
        assertFalse(driver.find("submit").isEnabled());
        // Typing a note and then clearing it checks that the button follows the text both ways,
        // not only in its first state.
        driver.type("remark", "x");
        driver.type("remark", "");
        assertFalse(driver.find("submit").isEnabled());

        // the optional photo: camera (5001), then crop (5003), then the upload
        driver.click("lock_img");
        // The wait ends when the open screen's uploadedPath field is no longer the empty string.
        // The image check at the end of the test relies on that path.
        assertTrue(driver.until(() -> !"".equals(ReflectionHelpers.getField(driver.top(), "uploadedPath")), 10000));
        driver.type("remark", "locked at the gate, still billing");
        // The counter shows the note's length out of 140: "locked at the gate, still billing" has
        // 33 characters.
        assertEquals("33/140", text("num_remark"));
        driver.click("submit");
        // the report is taken, then ",ybls" a = 20 ends the ride: the ride's summary follows
        assertTrue(driver.until(() -> driver.top() instanceof FinishRideActivity, 10000));
        assertTrue(ShadowToast.showedToast("上报成功，我们将尽快为您解决"));
        // The cost is shown in yuan: 100 fen taken from the 1000 shows as 1.0 and leaves a balance
        // of 900.
        assertTrue(driver.until(() -> "1.0".equals(text("tv_cost")), 10000));
        assertEquals(900, server.account(phone).balance);

        JsonObject report = reportsOnServer(phone).get(0).getAsJsonObject();
        assertEquals(1, report.get("type").getAsInt());
        assertEquals("已关锁但仍在计费", report.get("info").getAsString());
        assertEquals("locked at the gate, still billing", report.get("note").getAsString());
        assertTrue(report.get("img").getAsString().endsWith("/photo.jpg"));
    }

    @Test
    public void unlockFailureReportFromTheMapMenuWithAScannedBike() throws Exception {
        String phone = newPhone();
        logIn(phone);
        driver.start(MainActivity.class, null);
        driver.run(500);

        // Only logIn is used here, so a user with no deposit can still reach this report.
        openFromMenu("unlock_failed");
        assertTrue(driver.top() instanceof ReportUnlockFailActivity);
        assertFalse(driver.find("unlock_fail_issue_submit_button").isEnabled());
        driver.click("scanner_bike_id");
        assertTrue(driver.until(() -> driver.top() instanceof ScanCodeActivity, 5000));
        // The scan is fed on each poll in which the scanner view is found. The loop ends when the
        // report screen is back on top, so a scan sent before the scanner is ready is simply
        // repeated.
        assertTrue(driver.until(() -> {
            if (driver.find("zbarview") instanceof ZBarView) {
                ((ZBarView) driver.find("zbarview")).scan("https://web.bikes.example/app?bike=100000008");
            }
            return driver.top() instanceof ReportUnlockFailActivity;
        }, 10000));
        // The bike number comes from the scanned link's bike parameter: bike=100000008 gives
        // 100000008.
        assertEquals("100000008", text("report_title"));
        driver.type("unlock_fail_issue_text", "the lock does not open");
        driver.click("unlock_fail_issue_submit_button");
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
        assertEquals("开锁问题已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());

        JsonObject report = reportsOnServer(phone).get(0).getAsJsonObject();
        assertEquals(1, report.get("type").getAsInt());
        assertEquals("the lock does not open", report.get("note").getAsString());
        assertEquals("100000008", report.get("bike_number").getAsString());
    }

    @Test
    public void lockedButStillBillingReportWithoutAJourneyIdIsTakenAndTheScreenCloses() {
        // No ride is started, so the screen opens with no bike or journey in its intent, and the
        // report must still be accepted.
        logIn(newPhone());
        Activity screen = driver.start(CustomerServiceLockNotEndBillingActivity.class, null);
        driver.type("remark", "still billing");
        driver.click("submit");
        assertTrue(driver.until(screen::isFinishing, 10000));
        assertTrue(ShadowToast.showedToast("上报成功，我们将尽快为您解决"));
    }

    /** The ride history and the progress list refresh 1.5 s after they open; the person leaves before that. */
    @Test
    public void leavingTheRideHistoryOrTheProgressListBeforeItsRefreshIsQuiet() {
        logIn(newPhone());
        for (Class<? extends Activity> screen : Arrays.asList(CustomerServiceAboutRideHistoryActivity.class,
                CustomerServiceProgressActivity.class)) {
            driver.start(screen, null);
            driver.back();
            // 3000 ms is twice the 1.5 s delay, so the pending refresh has run after the screen
            // was left. The test then requires that nothing brought the screen back to the top.
            driver.run(3000);
            assertFalse(screen.isInstance(driver.top()));
        }
    }

    @Test
    public void damageAndIllegalParkingReportsComeBackInTheProgressList() throws Exception {
        String phone = newPhone();
        logIn(phone);
        driver.start(MainActivity.class, null);
        driver.run(500);

        openFromMenu("find_bike_broken");
        assertTrue(driver.top() instanceof BikeDamageReportActivity);
        ViewGroup grid = (ViewGroup) driver.find("damage_grid");
        // Grid child 0 is the lock entry. Child 3, ticked below, is the part that the report's
        // info later names.
        assertEquals("车锁", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_bike_damage)).getText().toString());
        // a note without a damaged part, or a part without a note, is refused
        driver.type("remark", "the brake is loose");
        assertFalse(driver.find("submit").isEnabled());
        driver.type("remark", "");
        // The fourth part's checkbox is ticked while the note is empty, so only the part is set.
        grid.getChildAt(3).findViewById(R.id.cb_bike_damage).performClick();
        assertFalse(driver.find("submit").isEnabled());
        driver.type("remark", "the brake is loose");
        assertTrue(driver.find("submit").isEnabled());
        // the photo's upload finds no network: the person is told so
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("no network");
        }).build());
        driver.click("select_img");
        assertTrue(driver.until(() -> driver.app.getString(R.string.network_error_hint).equals(ShadowToast.getTextOfLatestToast()), 10000));
        driver.click("submit");
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());

        openFromMenu("report_issue_item");
        assertTrue(driver.top() instanceof ReportViolationsActivity);
        assertEquals("违规停车", text("tv_prompt"));
        assertFalse(driver.find("submit").isEnabled());
        driver.type("remark", "parked across the exit");
        driver.click("submit");
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
        assertEquals("违停举报已提交，感谢您的监督", ShadowToast.getTextOfLatestToast());

        // Newest first: the illegal-parking report (type 4), sent last, is at index 0. The damage
        // report (type 3) is at index 1, and its info names the ticked part.
        JsonArray reports = reportsOnServer(phone);
        assertEquals(4, reports.get(0).getAsJsonObject().get("type").getAsInt());
        assertEquals(3, reports.get(1).getAsJsonObject().get("type").getAsInt());
        assertEquals("刹车", reports.get(1).getAsJsonObject().get("info").getAsString());

        // J19 from the customer-service hub: newest first, type and status names from the arrays
        openFromMenu("customer_service");
        assertTrue(driver.press("处理进度"));
        assertTrue(driver.top() instanceof CustomerServiceProgressActivity);
        // getChildCount counts only the rows laid out; both reports fit on screen, so it reaches 2
        // once the list has loaded.
        assertTrue(driver.until(() -> ((ListView) driver.find("cs_list")).getChildCount() == 2, 10000));
        ListView list = (ListView) driver.find("cs_list");
        assertEquals("违规停车", ((TextView) list.getChildAt(0).findViewById(R.id.cs_type)).getText().toString());
        assertEquals("车辆故障", ((TextView) list.getChildAt(1).findViewById(R.id.cs_type)).getText().toString());
        assertEquals("待受理", ((TextView) list.getChildAt(0).findViewById(R.id.cs_status)).getText().toString());
        assertEquals("待受理", ((TextView) list.getChildAt(1).findViewById(R.id.cs_status)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.issue_accept_prompt).getVisibility());
    }

    @Test
    public void progressListIsPagedAndShowsItsEmptyHint() throws Exception {
        String phone = newPhone();
        logIn(phone);
        driver.start(CustomerServiceProgressActivity.class, null);
        assertTrue(driver.until(() -> driver.find("empty_view").isShown(), 10000));
        assertEquals("暂无客服记录", text("empty_view"));
        driver.back();

        // Eleven reports with types 1,2,3,4,5,1,2,3,4,5,1 (i % 5 + 1), one more than the first
        // page of 10 holds.
        for (int i = 0; i < 11; i++) {
            sendReport(phone, i % 5 + 1);
        }
        driver.start(CustomerServiceProgressActivity.class, null);
        ListView list = (ListView) driver.find("cs_list");
        assertTrue(driver.until(() -> list.getAdapter().getCount() == 10, 10000));
        PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) driver.find("ptrclassicframelayout");
        // a load-more without network fails; with the network back, the next one loads the page
        offline(true);
        ptr.loadMore();
        driver.run(1000);
        offline(false);
        ptr.loadMore();
        // The failed attempt leaves the list at 10, and the retry must fetch the second page,
        // which holds the eleventh report.
        assertTrue(driver.until(() -> list.getAdapter().getCount() == 11, 10000));
        ptr.loadMore();
        // A third load-more finds no further reports, so load-more is turned off and the count
        // stays at 11.
        assertTrue(driver.until(() -> !ptr.isLoadMoreEnable(), 10000));
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void customerServiceHubShowsTheLastRideAndLeadsToTheRideReports() throws Exception {
        // without rides: the hub says so and offers no help for a ride; the history shows its empty hint
        String phone = newPhone();
        logIn(phone);
        driver.start(CustomerServiceOtherActivity.class, null);
        // For a user with no rides, the hub shows last_ride_failure and hides the help button.
        assertTrue(driver.until(() -> driver.find("last_ride_failure").isShown(), 10000));
        assertFalse(driver.find("help").isShown());
        assertTrue(driver.press("最近行程"));
        assertTrue(driver.top() instanceof CustomerServiceAboutRideHistoryActivity);
        assertTrue(driver.until(() -> driver.find("empty_view").isShown(), 10000));

        // readyUser logs in a second, new phone with deposit, ID and 1000 fen, so the ride below
        // is allowed. From here on, phone refers to it for the server check at the end.
        phone = readyUser(1000);
        ride("100000008");
        assertTrue(server.closeLock("100000008"));
        driver.start(CustomerServiceOtherActivity.class, null);
        assertTrue(driver.until(() -> driver.find("help").isShown(), 10000));
        assertEquals("100000008", text("bike_id"));
        assertFalse(text("start_time").equals("--"));
        driver.click("help");
        assertTrue(driver.top() instanceof CustomerServiceAboutRideActivity);
        assertEquals("100000008", text("bike_id"));
        driver.back();

        assertTrue(driver.press("最近行程"));
        assertTrue(driver.top() instanceof CustomerServiceAboutRideHistoryActivity);
        // There is one history row, the ride just finished; pressing its bike number opens the
        // same ride-help screen.
        assertTrue(driver.until(() -> ((ListView) driver.find("lv_history_ride")).getChildCount() == 1, 10000));
        assertTrue(driver.press("100000008"));
        assertTrue(driver.top() instanceof CustomerServiceAboutRideActivity);
        assertTrue(driver.press("其他问题"));
        assertTrue(driver.top() instanceof ReportViolationsActivity);
        assertEquals("其他", text("tv_prompt"));
        driver.type("remark", "the seat was wet");
        driver.click("submit");
        // This report screen goes back to the ride-help screen it was opened from, not to the map.
        assertTrue(driver.until(() -> driver.top() instanceof CustomerServiceAboutRideActivity, 10000));
        assertEquals("提交成功，客服会尽快处理", ShadowToast.getTextOfLatestToast());
        JsonObject report = reportsOnServer(phone).get(0).getAsJsonObject();
        // The ride's other-problem report is stored with type 1 and a fixed info text, like the
        // lock reports above.
        assertEquals(1, report.get("type").getAsInt());
        assertEquals("行程其他问题上报", report.get("info").getAsString());
    }
}
