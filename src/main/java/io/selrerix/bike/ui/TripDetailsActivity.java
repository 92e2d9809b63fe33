/*
 * Shows one ride's figures and draws its route on a map. onCreate sets the layout, toolbar title
 * and bound views. initMap then hides the map controls, reads the ride from the "trip" intent
 * extra, fills the text views and calls drawRoute. drawRoute adds start and end markers and a
 * polyline, moves the camera to bounds built from those overlays, and then zooms to level 19.
 * formatDistance also sets the unit label, so it must run after the views are bound.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.utils.NumberUtils;
import io.selrerix.bike.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TripDetailsActivity extends BaseActivity {

    private SupportMapFragment mapFragment;
    /**
     * Set in initMap and used by drawRoute, so drawRoute must not run before initMap has fetched
     * it.
     */
    private BaiduMap baiduMap;

    @Bind(R.id.tv_riding_calorie)
    TextView tvRidingCalorie; //消耗的卡路里
    @Bind(R.id.tv_riding_carbon)
    TextView tvRidingCarbon; //减少的碳排放
    @Bind(R.id.tv_ride_distance)
    TextView tvRidingMileage; //骑行里程
    @Bind(R.id.tv_riding_time)
    TextView tvRidingTime; //骑行时长
    @Bind(R.id.tv_riding_bike_id)
    TextView tvRidingBikeId; //骑行的自行车ID
    @Bind(R.id.tv_riding_distance_prompt)
    TextView tvRidingDistancePrompt; //骑行单位（千米或米）

    UserRideHistoryBean.History trip = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        initToolbar();
        setToolbarTitle(getString(R.string.trip_detail_activity_title));
        // Binding comes before initMap, which writes to the bound text views and calls
        // formatDistance.
        ButterKnife.bind(this);
        initMap();
    }

    /**
     * Also sets the unit label. Only values above 1000 switch to kilometres, so 1000 shows as
     * "1000" in metres, while 2500 becomes 2.5 and is passed as "2.5" to NumberUtils.formatNumber.
     */
    private String formatDistance(int distance){
        String distanceStr;
        if(distance > 1000){
            tvRidingDistancePrompt.setText(R.string.trip_detail_ride_distance_kilometer_prompt);
            distanceStr = NumberUtils.formatNumber(distance / 1000.0 + "");
        }else{
            tvRidingDistancePrompt.setText(R.string.trip_detail_ride_distance_meter_prompt);
            distanceStr = String.valueOf(distance);
        }
        return distanceStr;
    }

    private void drawRoute() {
        // With no track points nothing is drawn and the map view is not moved.
        if(trip.getTrack() != null && trip.getTrack().size() > 0){
            //如果轨迹点只有一个，则复制该点作为第二个点
            if(trip.getTrack().size() == 1){
                // Adds the same point object again, so the polyline built below has at least two
                // points. This changes the list held by trip itself.
                trip.getTrack().add(trip.getTrack().get(0));
            }

            UserRideHistoryBean.Track startTrack = trip.getTrack().get(0);
            UserRideHistoryBean.Track endTrack = trip.getTrack().get(trip.getTrack().size() - 1);

            final LatLng startPoint = new LatLng(startTrack.getLat(), startTrack.getLng());
            final LatLng endPoint = new LatLng(endTrack.getLat(), endTrack.getLng());

            List<OverlayOptions> mOverlayList;

            Iterator<UserRideHistoryBean.Track> iterator = trip.getTrack().iterator();
            List<LatLng> points = new ArrayList<>();

            while(iterator.hasNext()){
                UserRideHistoryBean.Track track = iterator.next();
                LatLng latLng = new LatLng(track.getLat(), track.getLng());
                points.add(latLng);
            }

            mOverlayList = new ArrayList<>();

            // The 0.5 anchors centre both markers on their points. Their z-index of 10 is above
            // the route's 9, so they draw over the line.
            mOverlayList.add(new MarkerOptions()
                    .position(startPoint)
                    .anchor(0.5f, 0.5f)
                    .zIndex(10).icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png")));
            mOverlayList.add(new MarkerOptions()
                    .position(endPoint)
                    .anchor(0.5f, 0.5f)
                    .zIndex(10).icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_end.png")));
            mOverlayList.add(new PolylineOptions()
                    .points(points)
                    .width(10)
                    .color(getResources().getColor(R.color.riding_route_color))
                    .zIndex(9));

            for(OverlayOptions oo : mOverlayList){
                baiduMap.addOverlay(oo);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Only the two marker positions and the polyline's first point, which equals the
            // start, go into the bounds. The bounds therefore span start and end rather than every
            // track point.
            for(OverlayOptions oo : mOverlayList){
                if(oo instanceof MarkerOptions){
                    LatLng latLng = ((MarkerOptions)oo).getPosition();
                    builder.include(latLng);
                }

                if(oo instanceof PolylineOptions){
                    LatLng latLng = ((PolylineOptions)oo).getPoints().get(0);
                    builder.include(latLng);
                }
            }

            // The top padding is 200 dp. fromSide, half the screen width, is passed as both the
            // width and the height of the area the bounds are fitted into.
            int fromTop = ScreenUtils.dpToPx(200);
            int fromSide = ScreenUtils.getScreenWidth() / 2;
            baiduMap.setPadding(0, fromTop, 0, 0);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), fromSide, fromSide));
            // This second animation is issued right after the bounds animation and sets the zoom
            // level to 19.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(19.0f));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding sets the six bound fields to null after the base class has run its own
        // teardown.
        ButterKnife.unbind(this);
    }

    protected void initMap() {

        // The layout must contain a SupportMapFragment with the id map, because the calls below
        // use the fragment without a null check.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        MapView mapView = mapFragment.getMapView();
        baiduMap = mapFragment.getBaiduMap();
        UiSettings uiSettings = baiduMap.getUiSettings();

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        uiSettings.setCompassEnabled(false);

        // The ride comes from the "trip" extra that TripActivity adds in its click listener.
        trip = (UserRideHistoryBean.History) getIntent().getSerializableExtra("trip");
        // Same minute value as the list row: the duration divided by 60 and truncated, so 150
        // shows as 2.
        String tripDuration = String.valueOf((int)(trip.getDuration() / 60.0)); //骑行时长
        tvRidingTime.setText(tripDuration);
        tvRidingBikeId.setText(String.valueOf(trip.getBike_id()));
        tvRidingMileage.setText(formatDistance(trip.getDist()));
        // cal is divided by 1000 as a float, so 2500 is passed as 2.5 to the one_decimal_format
        // string.
        tvRidingCalorie.setText(getString(R.string.one_decimal_format, trip.getCal() / 1000f));
        tvRidingCarbon.setText(String.valueOf(trip.getCarbon()));
        drawRoute();
    }
}
