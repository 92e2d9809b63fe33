/*
 * Drives the map screen end to end. Each test sets a GPS position through the standin.location
 * system property, grants location, starts the app, then pans, taps markers, types searches or
 * presses entries through the driver, and checks what the map and its panels show. Bike markers
 * are read back as sorted sets of serial numbers, taken from the bike extra each marker carries.
 * Most checks poll with driver.until under a time limit rather than asserting at once. The
 * property is put back after each test, so one test's position is not left for the next.
 */
package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.bean.BikeBean;
import io.selrerix.bike.ui.BikeDamageReportActivity;
import io.selrerix.bike.ui.CustomerServiceOtherActivity;
import io.selrerix.bike.ui.MapFragment;
import io.selrerix.bike.ui.ReportUnlockFailActivity;
import io.selrerix.bike.ui.ReportViolationsActivity;
import io.selrerix.bike.ui.SearchOnToolbarActivity;
import io.selrerix.bike.ui.SharedWithFriendActivity;
import io.selrerix.bike.ui.TripActivity;
import io.selrerix.bike.ui.UserInfoActivity;
import io.selrerix.bike.ui.WalletActivity;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.bike.ui.home.MainActivity;
import io.selrerix.bike.utils.ScreenUtils;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen: nearby bikes, a picked bike's route, place search, the advert, and the map's entries. */
public class MapJobTest extends AppTestBase {
    /**
     * Toast text the tests wait for when a search around the centre finds no bike; the marker list
     * is then expected to be empty.
     */
    private static final String NO_BIKES = "附近暂无可用单车";
    /**
     * Read when the test instance is built, before openMapAt changes the property; JUnit 4 builds
     * a new instance for each test, so this holds the value from before that test.
     */
    private final String location = System.getProperty("standin.location");

    @After
    public void restoreLocation() {
        // A null start value has to be removed with clearProperty, since System.setProperty throws
        // NullPointerException for a null value.
        if (location == null) {
            System.clearProperty("standin.location");
        } else {
            System.setProperty("standin.location", location);
        }
    }

    /** Opens the app on a phone where location was allowed before, at the given GPS position. */
    private void openMapAt(String fix) {
        // Set before the start, in the "latitude,longitude" form every caller passes, so the app's
        // first position is already this one.
        System.setProperty("standin.location", fix);
        // Both location permissions are granted before the start, so the app finds them already
        // allowed and no permission prompt comes up.
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        driver.start(APPStartup.class, null);
        // Fails the test unless startup hands over to MainActivity within 10 s.
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 10000));
    }

    /**
     * Collects the serial numbers of the bike markers into a sorted set. Markers without extra
     * info or without a bike, such as a walking route's start marker, are skipped, so the set
     * compares directly with bikes(...).
     */
    private Set<String> bikesShown() {
        Set<String> numbers = new TreeSet<>();
        for (Marker m : driver.markers()) {
            BikeBean bike = m.getExtraInfo() == null ? null : (BikeBean) m.getExtraInfo().getSerializable("bike");
            if (bike != null) {
                numbers.add(bike.getBike_sn());
            }
        }
        return numbers;
    }

    /**
     * Builds the expected serial numbers from their last digits: bikes(1, 8) gives {"100000001",
     * "100000008"}, and no arguments give an empty set.
     */
    private static Set<String> bikes(int... last) {
        Set<String> numbers = new TreeSet<>();
        for (int n : last) {
            numbers.add(String.valueOf(100000000 + n));
        }
        return numbers;
    }

    /** The map shows these bikes once its searches are over (the refresh icon stops a second after the last). */
    private boolean showsBikes(Set<String> expected) {
        // Polls for up to 15 s. A matching marker set while the icon is still spinning does not
        // count, so markers from a search still under way are not taken as final.
        return driver.until(() -> bikesShown().equals(expected) && driver.find("iv_map_refresh").getAnimation() == null, 15000);
    }

    /**
     * Expects every marker on the map to carry a bike extra, as holds before any route is drawn; a
     * number not found fails the test with an AssertionError naming it.
     */
    private Marker markerOf(String number) {
        for (Marker m : driver.markers()) {
            if (number.equals(((BikeBean) m.getExtraInfo().getSerializable("bike")).getBike_sn())) {
                return m;
            }
        }
        throw new AssertionError("no marker of bike " + number);
    }

    private String text(String id) {
        // Finds the view by its id name and reads it as a TextView; a view of another type fails
        // with a ClassCastException.
        return ((TextView) driver.find(id)).getText().toString();
    }

    private boolean shown(String id) {
        return driver.find(id).getVisibility() == View.VISIBLE;
    }

    private void assertCentre(double lat, double lng) {
        // The 1e-9 degree tolerance leaves room only for floating-point noise, so the map must be
        // centred on exactly the given point.
        assertEquals(lat, driver.map().getMapStatus().target.latitude, 1e-9);
        assertEquals(lng, driver.map().getMapStatus().target.longitude, 1e-9);
    }

    private boolean hasRoute() {
        // Any Polyline overlay counts as the walking route; markers and other overlays are
        // ignored.
        for (Overlay o : driver.map().getOverlays()) {
            if (o instanceof Polyline) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts where only bike 9 is near, pans to places with eight bikes and with none, then checks
     * which moves, taps and clicks search again.
     */
    @Test
    public void nearbyBikesFollowTheFirstFixLongPansTheRefreshButtonAndTheTabs() {
        openMapAt("22.560210,113.990150");
        assertTrue(showsBikes(bikes(9)));
        // the fix searched twice (itself, then the map's move to it) and the icon stops after the first reply: the
        // second is let in before the pan, or its bikes would replace the pan's
        driver.run(2000);
        // Passes when no dialog was ever shown or the latest one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        driver.pan("22.544073,113.964524");
        assertTrue(showsBikes(bikes(1, 2, 3, 4, 5, 6, 7, 8)));

        // This pan moves 0.016476° of longitude. At latitude 22.54° that is about 1 694 m
        // (0.016476 × 111 320 m × cos 22.54°), far beyond 350 m, so it searches and finds no
        // bikes.
        driver.pan("22.544073,113.981000");
        assertTrue(driver.until(() -> NO_BIKES.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 15000));
        assertTrue(driver.markers().isEmpty());

        // Short pans (under 350 m from the previous stop) do not search; the refresh button and a tab do.
        driver.pan("22.544073,113.978100");
        // 1.5 s gives a search time to replace the markers had the pan started one; the list
        // staying empty shows none ran.
        driver.run(1500);
        assertTrue(driver.markers().isEmpty());
        // The refresh button searches from the unchanged centre at 113.978100 and finds bike 8
        // there.
        driver.click("iv_map_refresh");
        assertTrue(showsBikes(bikes(8)));
        driver.pan("22.544073,113.975200");
        driver.run(1500);
        // Compared at once, without polling, because the set must be unchanged after the 1.5 s
        // wait.
        assertEquals(bikes(8), bikesShown());
        // The tab click searches again from 113.975200, where bikes 5, 6 and 8 come back.
        driver.click("tv_tab_ybike");
        assertTrue(showsBikes(bikes(5, 6, 8)));
    }

    /**
     * Picks bike 7 and checks the panel's texts, distance, walking time and route, then closes it
     * with back. Then picks bike 9 elsewhere and closes it with a tap on the map.
     */
    @Test
    public void aTappedBikeShowsItsWalkingRouteUntilBackOrAMapTap() {
        openMapAt("22.544073,113.964524");
        assertTrue(showsBikes(bikes(1, 2, 3, 4, 5, 6, 7, 8)));

        driver.map().performMarkerClick(markerOf("100000007"));
        // The panel counts only once it is visible, its address is filled and the route polyline
        // is drawn.
        assertTrue(driver.until(() -> shown("ll_appoint") && text("tv_address").length() > 0 && hasRoute(), 15000));
        assertEquals("100000007", text("tv_tel"));
        assertEquals("车辆编号：100000007", text("tv_bike_sn_appoint"));
        assertEquals("白石洲公交站", text("tv_bike_address"));
        // From the map centre to the bike, 342 m: about 285 s on foot.
        int metres = Integer.parseInt(text("tv_distance").replace("米", ""));
        // Allows 3 m either way around 342 m and names the measured distance in the failure
        // message.
        assertTrue(String.valueOf(metres), Math.abs(metres - 342) <= 3);
        // 285 s is 4.75 min, and the panel shows the whole minutes, 4分钟.
        assertEquals("4分钟", text("tv_minute"));
        assertTrue(hasRoute());
        // the centre pin gives way to the route's start marker where the person stands
        assertFalse(shown("current_position"));
        // Exactly one marker carries no extra info and stands at the position given to openMapAt;
        // the coordinates are compared with == against those same values.
        assertEquals(1, driver.markers().stream().filter(m -> m.getExtraInfo() == null
                && m.getPosition().latitude == 22.544073 && m.getPosition().longitude == 113.964524).count());

        // Back closes the bike's panel instead of leaving the app, so MainActivity stays on top.
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
        assertFalse(shown("ll_appoint"));
        assertFalse(hasRoute());
        // Eight markers, the bike markers alone: the route's start marker went with the route.
        assertEquals(8, driver.markers().size());
        // Back on the bike list, a long pan searches again.
        driver.pan("22.560210,113.990150");
        assertTrue(showsBikes(bikes(9)));

        driver.map().performMarkerClick(markerOf("100000009"));
        assertTrue(driver.until(() -> shown("ll_appoint") && hasRoute(), 15000));
        // A tap on the map away from the bike closes the panel and the route but leaves bike 9's
        // marker; the 200 ms lets the tap's handling run before the checks.
        driver.map().performMapClick(new LatLng(22.5610, 113.9910));
        driver.run(200);
        assertFalse(shown("ll_appoint"));
        assertFalse(hasRoute());
        assertEquals(bikes(9), bikesShown());
    }

    /**
     * Builds MainActivity directly, without the startup screen, and recreates it as for a turned
     * screen, then checks that the fragments were not added a second time.
     */
    @Test
    public void aTurnedScreenKeepsOneMapThatShowsTheBikes() {
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            screen.recreate();
            FragmentManager fragments = screen.get().getSupportFragmentManager();
            // Exactly one top-level fragment after recreation; a second MapFragment added on
            // recreate would make this 2.
            assertEquals(1, fragments.getFragments().size());
            MapFragment map = (MapFragment) fragments.findFragmentById(R.id.container);
            // Likewise there is one child fragment, the map, inside the MapFragment found in
            // R.id.container.
            assertEquals(1, map.getChildFragmentManager().getFragments().size());
            // The recreated map counts as showing bikes once any overlay is on it, polled for up
            // to 15 s.
            assertTrue(driver.until(() -> !((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map))
                    .getBaiduMap().getOverlays().isEmpty(), 15000));
            // onKeyDown must return true, meaning the activity handles the back key itself.
            assertTrue(screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        } finally {
            // Runs even when an assertion fails, so the activity built here is taken down and not
            // left for the next test.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Searches by keyword from the map and picks a found place, then checks that the map moves
     * there and searches for bikes: once a place with bikes, once a place with none.
     */
    @Test
    public void aSearchedPlaceIsListedByKeywordAndTheMapMovesThereAndSearchesBikes() {
        openMapAt("22.544073,113.964524");
        assertTrue(showsBikes(bikes(1, 2, 3, 4, 5, 6, 7, 8)));
        driver.click("iv_search");
        assertTrue(driver.top() instanceof SearchOnToolbarActivity);
        assertEquals("南山区沙河街白石洲路口", text("current_location"));
        ListView list = (ListView) driver.find("search_listview");

        driver.type("search_src_text", "地铁");
        // The keyword lists three places, polled for up to 10 s.
        assertTrue(driver.until(() -> list.getCount() == 3, 10000));
        // a longer keyword lists only its own places
        driver.type("search_src_text", "白石洲地铁");
        assertTrue(driver.until(() -> list.getCount() == 1, 10000));
        // An emptied keyword empties the list; a place of another city is not found in this one.
        driver.type("search_src_text", "");
        // Checked at once: emptying the keyword clears the list without waiting.
        assertEquals(0, list.getCount());
        driver.type("search_src_text", "广州塔");
        // Waits 500 ms for any reply that would list the other city's place; the list must still
        // be empty after it.
        driver.run(500);
        assertEquals(0, list.getCount());
        // Emptying the keyword and typing the same one again must search once more and list its
        // one place again.
        driver.type("search_src_text", "");
        driver.type("search_src_text", "白石洲地铁");
        assertTrue(driver.until(() -> list.getCount() == 1, 10000));
        // Chooses the place by the text its row shows.
        assertTrue(driver.press("南山区深南大道白石洲站白石洲地铁站"));

        assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 5000));
        // The map centre moves to the chosen place's own coordinates, which are also near bikes 1
        // to 8.
        assertCentre(22.5408, 113.9626);
        assertTrue(showsBikes(bikes(1, 2, 3, 4, 5, 6, 7, 8)));

        driver.click("iv_search");
        driver.type("search_src_text", "公园");
        ListView again = (ListView) driver.find("search_listview");
        assertTrue(driver.until(() -> again.getCount() == 1, 10000));
        // Clears earlier toasts so the wait below sees only a toast raised after this place is
        // chosen.
        ShadowToast.reset();
        assertTrue(driver.press("南山区滨海大道深圳湾段深圳湾公园"));
        assertTrue(driver.until(() -> NO_BIKES.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 15000));
        assertTrue(driver.top() instanceof MainActivity);
        // Here the centre moves to the park's coordinates, and the search there finds no bike.
        assertCentre(22.5230, 113.9560);
        assertTrue(driver.markers().isEmpty());
    }

    /**
     * A logged-in user sees the advert laid over the map. Its size and margins follow the screen
     * size, and the page inside can open the invite screen.
     */
    @Test
    public void theStaticAdvertShowsOnTheMapAndItsPageOpensTheInviteScreen() {
        logIn(newPhone());
        openMapAt("22.544073,113.964524");
        assertTrue(driver.until(() -> shown("ll_outer"), 15000));
        WebView page = (WebView) driver.find("wbv_popup");
        assertEquals("https://web.example/wechat_app#/activity/ride-week", shadowOf(page).getLastLoadedUrl());
        // The advert asks for 80% x 60% of the screen, 10% from the left and 20% from the top.
        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) driver.find("ll_outer").getLayoutParams();
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // Each value is a truncated fraction of the screen: on a 1080 × 1920 screen, width 864,
        // left margin 108 and top margin 384.
        assertEquals((int) (width * 0.8f), box.width);
        assertEquals((int) (width * 0.1f), box.leftMargin);
        assertEquals((int) (height * 0.2f), box.topMargin);
        // the page sits inside the close button's corner
        View close = driver.find("iv_close");
        assertTrue(close.isShown());
        assertEquals(close.getWidth() / 2, ((FrameLayout.LayoutParams) page.getLayoutParams()).leftMargin);

        // The page calling toInviteFriendView must bring SharedWithFriendActivity to the top
        // within 5 s.
        driver.pageCalls("wbv_popup", "toInviteFriendView");
        assertTrue(driver.until(() -> driver.top() instanceof SharedWithFriendActivity, 5000));
        driver.back();
        // Back returns to the map with the advert still there, and the close button then hides it.
        driver.click("iv_close");
        assertFalse(shown("ll_outer"));
    }

    /**
     * Calls server.showWhenOpen with false for the "Ride week" advert, after which the app shows
     * its page in a dialog. The finally block calls it with true again, so later tests get the
     * advert in the box over the map.
     */
    @Test
    public void anotherAdvertTypeShowsTheWebDialogWhosePageOpensTheInviteScreen() {
        assertTrue(server.showWhenOpen("Ride week", false));
        try {
            logIn(newPhone());
            openMapAt("22.544073,113.964524");
            assertTrue(driver.until(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing(), 15000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView page = (WebView) driver.find("wbv_popup");
            assertEquals("https://web.example/wechat_app#/activity/invite", shadowOf(page).getLastLoadedUrl());
            // The box over the map stays hidden while the dialog carries the advert page.
            assertEquals(View.GONE, driver.top().findViewById(R.id.ll_outer).getVisibility());

            driver.pageCalls("wbv_popup", "toInviteFriendView");
            assertTrue(driver.until(() -> driver.top() instanceof SharedWithFriendActivity, 5000));
            // Opening the invite screen from the page also closes the dialog.
            assertFalse(dialog.isShowing());
        } finally {
            server.showWhenOpen("Ride week", true);
        }
    }

    /**
     * With the GPS provider off, the map raises a dialog asking for GPS, and its
     * don't-remind-again button closes it.
     */
    @Test
    public void withGpsOffTheMapAsksToTurnItOnUntilToldNotTo() {
        LocationManager lm = (LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE);
        // Turned off before openMapAt, so the map opens with GPS already off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMapAt("22.544073,113.964524");
        // No wait is needed: the dialog is already up once openMapAt has seen MainActivity on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(driver.screen().contains("打开GPS能更准确地找到附近的单车"));
        assertTrue(driver.press("不再提示"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Opens each customer service menu item and each user centre entry in turn, checks the exact
     * screen class and comes back each time.
     */
    @Test
    public void theCustomerServiceMenuAndTheUserCentreEntriesOpenTheirScreens() {
        logIn(newPhone());
        openMapAt("22.544073,113.964524");
        // Each entry pairs a view id name with the activity class its click must open; the menu is
        // opened again for every item.
        for (Object[] item : Arrays.asList(new Object[]{"unlock_failed", ReportUnlockFailActivity.class},
                new Object[]{"find_bike_broken", BikeDamageReportActivity.class},
                new Object[]{"report_issue_item", ReportViolationsActivity.class},
                new Object[]{"customer_service", CustomerServiceOtherActivity.class})) {
            driver.click("iv_customer_service");
            driver.click((String) item[0]);
            // Compares classes with assertEquals, so a subclass of the expected screen would not
            // pass.
            assertEquals(item[1], driver.top().getClass());
            driver.back();
            // Waits for MainActivity again so the next menu click lands on the map screen.
            assertTrue(driver.until(() -> driver.top() instanceof MainActivity, 5000));
        }

        driver.click("iv_my_info");
        assertTrue(driver.top() instanceof UserInfoActivity);
        // The same round for the user centre, returning to UserInfoActivity each time.
        for (Object[] entry : Arrays.asList(new Object[]{"ll_wallet", WalletActivity.class},
                new Object[]{"ll_trips", TripActivity.class}, new Object[]{"ll_share_friend", SharedWithFriendActivity.class})) {
            driver.click((String) entry[0]);
            assertEquals(entry[1], driver.top().getClass());
            driver.back();
            assertTrue(driver.until(() -> driver.top() instanceof UserInfoActivity, 5000));
        }
    }
}
