/*
 * Checks the trips list and a trip's details. The ride helper makes a finished ride on the test
 * server without the UI: it publishes an unlock message over MQTT with the account's token and
 * polls the session endpoint until a session id appears. It then posts one track point for that
 * session and closes the lock. The tests then open the list, pull to refresh and load more, and
 * open the details screen to compare its markers and polyline with the history item's track.
 */
package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.google.gson.Gson;

import io.selrerix.android.manager.SelreRixManager;
import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.ui.TripActivity;
import io.selrerix.bike.ui.TripDetailsActivity;
import io.selrerix.bike.ui.UserInfoActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J24: trips list with paging and pull to refresh, and a trip's details with its track. */
public class TripJobTest extends AppTestBase {
    /**
     * Two bike numbers, so the order of two rides can be read from their bike ids.
     */
    private static final String BIKE_A = "100000005", BIKE_B = "100000006";

    @Test
    public void tripsListPagesRefreshesAndOpensTheTrackOfARide() throws Exception {
        String phone = newPhone();
        logIn(phone);
        server.account(phone).balance = 1000;
        // The first ride's single track point lies at 22.55, 113.97.
        ride(phone, BIKE_A, 22.5500, 113.9700);

        driver.start(UserInfoActivity.class, null);
        driver.click("ll_trips");
        assertTrue(driver.top() instanceof TripActivity);
        ListView list = (ListView) driver.find("lv_trip");
        // The adapter's count is polled until the page from the server holds exactly the one ride.
        assertTrue(driver.until(() -> list.getAdapter().getCount() == 1, 15000));

        // a second ride shows after a pull to refresh, newest first; then paging finds no more
        ride(phone, BIKE_B, 22.5400, 113.9600);
        PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) driver.find("ptrclassicframelayout");
        ptr.pullToRefresh();
        assertTrue(driver.until(() -> list.getAdapter().getCount() == 2, 15000));
        // Item 0 is the ride made later, since the list is ordered newest first.
        UserRideHistoryBean.History newest = (UserRideHistoryBean.History) list.getAdapter().getItem(0);
        assertEquals(BIKE_B, newest.getBike_id());
        assertEquals(BIKE_A, ((UserRideHistoryBean.History) list.getAdapter().getItem(1)).getBike_id());
        // a load-more that finds no network closes its footer, so the next one goes out
        offline(true);
        ptr.loadMore();
        driver.run(1000);
        offline(false);
        ptr.loadMore();
        assertTrue(driver.until(() -> !ptr.isLoadMoreEnable(), 10000));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, driver.find("empty_view").getVisibility());

        // A null convertView makes the adapter build a fresh row, so its texts can be read without
        // the list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("车辆编号：" + BIKE_B, ((TextView) row.findViewById(io.selrerix.bike.R.id.tv_riding_bike_id)).getText().toString());
        // Each ride here costs 1.00元, shown with two decimals and the yuan sign.
        assertEquals("1.00元", ((TextView) row.findViewById(io.selrerix.bike.R.id.tv_riding_money)).getText().toString());

        list.performItemClick(row, 0, 0);
        driver.run(300);
        assertTrue(driver.top() instanceof TripDetailsActivity);
        assertEquals(BIKE_B, ((TextView) driver.find("tv_riding_bike_id")).getText().toString());
        // The details screen shows the raw dist value of the history item as text.
        assertEquals(String.valueOf(newest.getDist()), ((TextView) driver.find("tv_ride_distance")).getText().toString());
        assertTrue(newest.getDist() > 0);
        // the carbon comes x1000 (kilograms as grams): the figure is shown as grams
        assertEquals(String.valueOf(newest.getCarbon()), ((TextView) driver.find("tv_riding_carbon")).getText().toString());
        assertNotNull(driver.withText("减少碳排放（克）："));
        // The first Marker overlay counts as the start and the last one as the end; the Polyline
        // is the drawn track.
        Marker start = null, end = null;
        Polyline line = null;
        for (Overlay o : driver.map().getOverlays()) {
            if (o instanceof Marker) {
                if (start == null) {
                    start = (Marker) o;
                } else {
                    end = (Marker) o;
                }
            } else if (o instanceof Polyline) {
                line = (Polyline) o;
            }
        }
        assertNotNull(end);
        assertNotNull(line);
        List<UserRideHistoryBean.Track> track = newest.getTrack();
        assertEquals(track.get(0).getLat(), start.getPosition().latitude, 1e-9);
        // The end marker sits on the one point that ride posted for the newer bike.
        assertEquals(22.5400, end.getPosition().latitude, 1e-9);
        assertEquals(113.9600, end.getPosition().longitude, 1e-9);
        // The polyline has as many points as the history item's track.
        assertEquals(track.size(), line.getPoints().size());
    }

    @Test
    public void aUserWithoutRidesSeesTheEmptyHintUntilAPullBringsTheFirstRide() throws Exception {
        String phone = newPhone();
        logIn(phone);
        driver.start(TripActivity.class, new Intent());
        // A user with no rides gets the empty view, an empty adapter and load-more switched off.
        assertTrue(driver.until(() -> driver.find("empty_view").getVisibility() == View.VISIBLE, 15000));
        ListView list = (ListView) driver.find("lv_trip");
        assertEquals(0, list.getAdapter().getCount());
        PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) driver.find("ptrclassicframelayout");
        assertFalse(ptr.isLoadMoreEnable());

        server.account(phone).balance = 1000;
        ride(phone, BIKE_A, 22.5500, 113.9700);
        ptr.pullToRefresh();
        assertTrue(driver.until(() -> list.getAdapter().getCount() == 1, 15000));
        assertEquals(View.GONE, driver.find("empty_view").getVisibility());
    }

    /** A trip whose track list came empty (the server's History as the list hands it on) shows its figures. */
    @Test
    public void aTripWithAnEmptyTrackShowsItsDetails() {
        // The trip is parsed from JSON with an empty track array, and a duration of 60 shows as
        // "1" in the riding-time field.
        UserRideHistoryBean.History trip = new Gson().fromJson("{\"session_id\":\"7\",\"dist\":0,\"duration\":60,"
                + "\"bike_id\":\"" + BIKE_A + "\",\"track\":[]}", UserRideHistoryBean.History.class);
        // The whole History object goes to the details screen in the "trip" extra.
        driver.start(TripDetailsActivity.class, new Intent().putExtra("trip", trip));
        assertEquals(BIKE_A, ((TextView) driver.find("tv_riding_bike_id")).getText().toString());
        assertEquals("1", ((TextView) driver.find("tv_riding_time")).getText().toString());
    }

    /**
     * Setup: a finished ride. The unlock request goes over MQTT as the app's unlock screens publish it, the ride's
     * tracking sends one point (as RidingService's stat_track does), then the lock closes.
     */
    private void ride(String phone, String bike, double lat, double lng) throws Exception {
        String token = server.account(phone).token;
        // The unlock message goes to the bike's topic, with the token under "u" and "a" set to 0.
        SelreRixManager.publish(driver.app, ",ybl/" + bike,
                new JSONObject().put("u", token).put("a", 0).toString(), null);
        String[] sid = new String[1];
        // The lambda cannot assign a local variable, so it stores the session id in a one-element
        // array; openSession returns null until the server has opened the session.
        assertTrue(driver.until(() -> (sid[0] = openSession(token)) != null, 15000));
        JSONObject point = new JSONObject().put("long", lng).put("lat", lat).put("id", 1);
        // The body gives the session id, a one-point track and a distance of 0.
        JSONObject body = new JSONObject().put("sid", sid[0]).put("track", new JSONArray().put(point)).put("distance", 0);
        // A status of 0 in the server's reply means the track was accepted.
        assertEquals(0, new JSONObject(http("POST", "https://ride-api.example:8090/stat_track", token, body.toString()))
                .getInt("status"));
        // closeLock returns true only while a ride was open on that bike, so this also confirms
        // the unlock took effect.
        assertTrue(server.closeLock(bike));
    }

    /**
     * Any failure or missing session gives null, so the caller's wait simply polls again.
     */
    private static String openSession(String token) {
        try {
            JSONObject session = new JSONObject(http("GET", "https://api.example:8090/session?appkey=", token, null))
                    .optJSONObject("session");
            // Null is returned when the reply has no session object or the session lacks its "s"
            // id.
            return session == null || !session.has("s") ? null : session.getString("s");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends the token in the X-AUTH-TOKEN header with a JSON content type, writes a body only when
     * one is given, and returns the response body as UTF-8 text.
     */
    private static String http(String method, String url, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-AUTH-TOKEN", token);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // For status 400 or above the error stream is read, because getInputStream throws for
        // those; the caller still gets the body to parse.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
