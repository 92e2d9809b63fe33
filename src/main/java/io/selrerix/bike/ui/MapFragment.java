/*
 * Runs the main map screen: it shows nearby bikes as markers, plans a walking route to a tapped
 * bike, starts the unlock flow and shows live riding data. Lifecycle callbacks do the setup:
 * onCreate adds the child map fragment and registers for events, and onStart initialises the map,
 * location, listeners and advert once. After that, onStart refreshes the riding state on every
 * start. Location updates, map gestures and network replies change the shared fields centerLatLng,
 * myLatLng, bikes, selectedMarker and appointState. Those fields decide which panel is visible and
 * which map listeners are active. EventBus events (session, lock, logout, refresh, unlock and
 * Bluetooth status) move the screen between browsing and riding.
 */
package io.selrerix.bike.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import io.selrerix.bike.R;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.base.SelectionListener;
import io.selrerix.bike.bean.AccountExtraInfo;
import io.selrerix.bike.bean.AdvertiseEventBean;
import io.selrerix.bike.bean.BikeBean;
import io.selrerix.bike.bean.RidingTrack;
import io.selrerix.bike.bean.RidingTrackStat;
import io.selrerix.bike.bean.UserRidingSessionBean;
import io.selrerix.bike.dialog.PopupWebViewDialog;
import io.selrerix.bike.event.CodeMessageEvent;
import io.selrerix.bike.event.CountEvent;
import io.selrerix.bike.event.LockEvent;
import io.selrerix.bike.event.LogoutEvent;
import io.selrerix.bike.event.RefreshEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.LocationManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.service.RidingService;
import io.selrerix.bike.ui.home.MainActivity;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.BikingRouteOverlay;
import io.selrerix.bike.utils.DistanceUtils;
import io.selrerix.bike.utils.FileUtils;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.Logger;
import io.selrerix.bike.utils.PermissionChecker;
import io.selrerix.bike.utils.ToastUtils;
import io.selrerix.bike.utils.WalkingRouteOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, geocoder, route-planning and popup-selection listener, so every
 * result callback below writes into the same fragment fields and views.
 */
public class MapFragment extends Fragment implements View.OnClickListener, OnGetGeoCoderResultListener, OnGetRoutePlanResultListener, SelectionListener {
    /**
     * Only index 0 is checked and requested, with request code 16, which
     * onRequestPermissionsResult matches.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Set in onAttach and set again in initMap. The cast means the fragment only works when hosted
     * by MainActivity.
     */
    private MainActivity activity;
    @Bind(R.id.btn_login)
    Button btnLogin;
    @Bind(R.id.rl_login)
    RelativeLayout rlLogin;
    @Bind(R.id.iv_my_info)
    ImageView ivMyInfo;
    @Bind(R.id.iv_search)
    ImageView ivSearch;
    @Bind(R.id.iv_customer_service)
    ImageView iv_customer;
    @Bind(R.id.iv_map_refresh)
    ImageView ivMapRefresh;
    @Bind(R.id.iv_my_location)
    ImageView ivMyLocation;
    @Bind(R.id.current_position)
    ImageView currentPosition;
    @Bind(R.id.ll_outer)
    LinearLayout llContainer;
    @Bind(R.id.rl_title)
    RelativeLayout rlTitle;
    @Bind(R.id.iv_get_code)
    ImageView ivGetCode;
    @Bind(R.id.rl_refresh)
    FrameLayout rlRefresh;
    @Bind(R.id.tv_tab_all_bike)
    TextView tvTabAllBike;
    @Bind(R.id.tv_tab_ybike)
    TextView tvTabBike;
    @Bind(R.id.tv_tab_ybike_lite)
    TextView tvTabBikeLite;
    @Bind(R.id.tab_background)
    TextView tvTabBackground;
    @Bind(R.id.btn_user_manual_or_do_deposit)
    Button btnYBBikeManual;
    @Bind(R.id.rl_appoint)
    RelativeLayout rlAppoint;
    @Bind(R.id.ll_appoint)
    LinearLayout llAppoint;
    @Bind(R.id.tv_address)
    TextView tvAddress;
    @Bind(R.id.tv_bike_address)
    TextView tvBikeAddress;
    @Bind(R.id.tv_bike_sn_appoint)
    TextView tvBikeSn;
    @Bind(R.id.tv_bike_sn)
    TextView tvBikeSnInRiding;
    @Bind(R.id.tv_tel)
    TextView tvTel;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_distance)
    TextView tvDistance;
    @Bind(R.id.tv_number)
    TextView tvNumber;
    @Bind(R.id.tv_minute)
    TextView tvMinute;
    @Bind(R.id.tv_cancel)
    TextView tvCancel;
    @Bind(R.id.tv_get_car)
    TextView tvGetCar;
    @Bind(R.id.tv_free_appoint)
    Button btnFreeAppoint;
    @Bind(R.id.tv_pay_appoint)
    Button btnPayAppoint;
    @Bind(R.id.ll_cancel_appoint)
    LinearLayout llCancelAppoint;
    @Bind(R.id.ll_bike_riding)
    LinearLayout llBikeRiding;
    @Bind(R.id.tv_riding_time)
    TextView tvRidingTime;
    @Bind(R.id.tv_ride_distance)
    TextView tvRidingMileage;
    @Bind(R.id.tv_riding_carbon)
    TextView tvRidingCarbon;
    @Bind(R.id.tv_riding_calorie)
    TextView tvRidingCalorie;
    @Bind(R.id.tv_riding_money)
    TextView tvRidingMoney;
    @Bind(R.id.tv_riding_speed)
    TextView tvRidingSpeed;
    @Bind(R.id.tv_report)
    TextView tvReportLockNotEndBilling;

    @Bind(R.id.fl_about_bt)
    FrameLayout flAboutBluetooth;
    @Bind(R.id.tv_bluetooth_hint)
    TextView tvBluetoothHint;
    /**
     * Holds the web dialog only when the advert is not of the "static" type. A static advert
     * becomes an AdPopup instead.
     */
    PopupWebViewDialog advertDialog;
    private com.baidu.mapapi.map.MapView mapView;
    /**
     * Child map fragment that owns the map view. mapView and baiduMap are read from it in initMap,
     * and the other methods also reach the map through getBaiduMap().
     */
    private SupportMapFragment mapFragment;
    private BaiduMap baiduMap;
    private UiSettings uiSettings;
    private LocationClient locationClient;
    private ObjectAnimator refreshAnimator = null;
    /**
     * Replaced by the list that addOverlays returns each time markers are redrawn. It stays
     * unchanged when the bike list is empty.
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();
    private BitmapDescriptor bikeIcon = null;
    /**
     * Bikes from the last successful nearby search. refreshBikeMarkers turns it into markers, and
     * map clicks or the back handling redraw from it without a new request.
     */
    private List<BikeBean> bikes = new ArrayList<BikeBean>();
    /**
     * Point the map is centred on. The first location, every settled map move and a search result
     * set it. It is both the start of the walking route and the point that the refresh button and
     * tabs search around.
     */
    private LatLng centerLatLng = null;
    private MaterialDialog gpsDialog = null;
    /**
     * Only the first location update centres the map and starts a search. Later updates only
     * refresh myLatLng and currentAddress.
     */
    private boolean firstLocate = true;
    /**
     * Chooses which of the two biking overlays the next biking route result goes into, and is
     * reset to false after the first one is used.
     */
    private boolean showGpsHint = false;
    /**
     * Turned off by the dialog's "no longer" button, after which drawRidingTrack no longer shows
     * the GPS dialog again.
     */
    private boolean gpsTipsEnabled = true;
    /**
     * Map status from the previous settled move. Each settled move is measured against it to
     * decide whether to search again.
     */
    private MapStatus lastMapStatus = null;
    private String currentAddress = "";
    private GeoCoder geoCoder = null;
    private BaiduMap.OnMapClickListener mapClickListener = null;
    // 0: browsing bikes, 1: riding, 3: walking route to a bike shown
    private int appointState = 0;
    private BaiduMap.OnMarkerClickListener markerClickListener = null;
    private LocationReceiver locationListener = new LocationReceiver();
    private RidingTrackStat ridingStat = null;
    /**
     * Latest known device position, from location updates or from the last point of a drawn track.
     * stopRiding searches around it and the my-location button centres on it.
     */
    private LatLng myLatLng = null;
    private BikingRouteOverlay bikingRouteOverlay = null;
    private UserRidingSessionBean ridingSession = null;
    private WalkingRouteOverlay walkingRouteOverlay = null;
    private BitmapDescriptor parkIcon = null;
    private RoutePlanSearch routeSearch = null;
    private BitmapDescriptor locationIcon = null;
    private BikingRouteOverlay secondaryRouteOverlay;
    /**
     * Marker whose walking route is being planned or shown. While it is non-null, map moves do not
     * start a new nearby search.
     */
    private Marker selectedMarker = null;
    /**
     * Guards the one-time setup in onStart, so returning to the fragment does not create a second
     * location client or listeners.
     */
    private boolean initialized = false;
    private AdPopup webBanner;
    /**
     * Request code used for the scan activity. onActivityResult in this class does not branch on
     * it.
     */
    private static int REQUEST_SCAN_CODE = 2;
    /**
     * Request code for the search activity, whose result carries a "latlng" extra.
     */
    public static int REQUEST_SEARCH = 3;
    /**
     * Static handle to the live fragment, set in initMap and cleared in onDestroy, so callers must
     * expect null.
     */
    public static MapFragment instance = null;
    private PermissionChecker permissionChecker;

    /**
     * Shows a bottom popup with four support entries and dims the activity window to 80% while it
     * is open. Each entry opens its own activity and then dismisses the popup, and dismissing
     * restores full opacity through the dismiss listener. Any exception is printed and the menu is
     * not shown.
     */
    private void showCustomerServiceMenu(View view) {
        try {
            LayoutInflater menuInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuView = menuInflater.inflate(R.layout.customer_service_menu, null);
            TextView tvUnlockFailed = (TextView) menuView.findViewById(R.id.unlock_failed);
            TextView tvNotEndBilling = (TextView) menuView.findViewById(R.id.find_bike_broken);
            TextView tvIssueItem = (TextView) menuView.findViewById(R.id.report_issue_item);
            TextView tvCustomerService = (TextView) menuView.findViewById(R.id.customer_service);
            final PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background is set so that the outside-touchable setting and the focusable flag can
            // dismiss the popup on a touch outside it or on back.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = 0.8f;
            activity.getWindow().setAttributes(layoutParams);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1.0f;
                    activity.getWindow().setAttributes(params);
                }
            });
            tvUnlockFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ReportUnlockFailActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            tvNotEndBilling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, BikeDamageReportActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            tvIssueItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ReportViolationsActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            tvCustomerService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CustomerServiceOtherActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches around the map centre again and then centres the highlight under the tapped tab.
     * Example: a tab at left 100 and right 300 gives x 200, and an 80-wide highlight gets a left
     * margin of 160. A container 60 high with a 40-high highlight gets top and bottom margins of
     * 10. The sizes come from the current layout, so this only works after the views have been
     * measured.
     */
    private void moveTabBackground(TextView target) {
        searchNearbyBikes(centerLatLng);
        int x = (target.getRight() + target.getLeft()) / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tvTabBackground.getWidth(), tvTabBackground.getHeight());
        FrameLayout container = (FrameLayout) tvTabBackground.getParent();
        params.setMargins(x - tvTabBackground.getWidth() / 2, (container.getHeight() - tvTabBackground.getHeight()) / 2, 0,
                (container.getHeight() - tvTabBackground.getHeight()) / 2);
        tvTabBackground.setLayoutParams(params);
    }

    /**
     * Returns true only when the device has BLE, an adapter and Bluetooth turned on. When
     * Bluetooth is off it asks the user to enable it with request code 17 and returns false.
     * onActivityResult then repeats the unlock click if the user accepts.
     */
    private boolean checkBluetooth(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showShort(R.string.device_not_support_ble);
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            ToastUtils.showShort(R.string.get_bluetooth_adapter_failed);
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 17);
            return false;
        }
        return true;
    }

    /**
     * Clears everything on the map, including route overlays and the location marker, then adds
     * one growing marker per bike. Each marker carries its BikeBean under "bike", which
     * onMarkerClick reads back. With an empty list the map stays cleared and overlays keeps its
     * previous contents.
     */
    private void refreshBikeMarkers() {
        if (null != baiduMap) {
            baiduMap.clear();
        }
        ArrayList<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (null != bikes && bikes.size() > 0) {
            for (BikeBean bike : bikes) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("bike", bike);
                LatLng latLng = new LatLng(bike.getLatitude(), bike.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bikeIcon)
                        .zIndex(9).draggable(true).extraInfo(bundle);
                markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
                options.add(markerOptions);
            }
            overlays.clear();
            overlays = baiduMap.addOverlays(options);
        }
    }

    /**
     * Must run before bindListeners because it assigns baiduMap, which the listeners use. It sets
     * the starting view, hides the scale, zoom and compass controls, and starts location in bd09ll
     * coordinates (the coordinate type passed to the SDK) with addresses. It also creates the
     * geocoder and route search with this fragment as their listener, and loads the three marker
     * icons.
     */
    private void initMap() {
        instance = this;
        activity = (MainActivity) getActivity();
        mapView = mapFragment.getMapView();
        baiduMap = mapFragment.getBaiduMap();
        setInitialMapStatus();
        uiSettings = mapFragment.getBaiduMap().getUiSettings();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        uiSettings.setCompassEnabled(false);
        baiduMap.setMyLocationEnabled(true);
        locationClient = MyApplication.createLocationClient();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Requests a location every 10000 ms, that is every 10 s. After the first update,
        // LocationReceiver only stores the position and address.
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        locationClient.setLocOption(option);
        locationClient.start();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);
        bikeIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_bike_location);
        locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location);
        parkIcon = BitmapDescriptorFactory.fromResource(R.drawable.park_space_icon);
    }

    /**
     * Always builds the dialog and keeps it in gpsDialog, because drawRidingTrack shows the same
     * instance later. It is shown now only if GPS is off. The settings button opens the location
     * settings, and the other button turns off later reminders.
     */
    private void showGpsDialog() {
        gpsDialog = new MaterialDialog(activity)
                .setMessage(getString(R.string.dialog_open_gps_hint))
                .setTitle(getString(R.string.dialog_open_gps_title))
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 333);
                    }
                })
                .setNegativeButton(getString(R.string.no_longer_tips), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsDialog.dismiss();
                        gpsTipsEnabled = false;
                    }
                });
        if (!FileUtils.isGpsEnabled(activity)) {
            gpsDialog.show();
        }
    }

    /**
     * Routes every button to onClick and adds map listeners. The map click listener is only built
     * here. onGetWalkingRouteResult installs it, and it removes itself. The marker listener is
     * installed now, removed by restoreRiding and put back by stopRiding.
     */
    private void bindListeners() {
        rlLogin.setOnClickListener(this);
        ivMyInfo.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        iv_customer.setOnClickListener(this);
        ivMyLocation.setOnClickListener(this);
        ivGetCode.setOnClickListener(this);
        tvGetCar.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        llAppoint.setOnClickListener(this);
        rlTitle.setOnClickListener(this);
        btnFreeAppoint.setOnClickListener(this);
        btnPayAppoint.setOnClickListener(this);
        ivMapRefresh.setOnClickListener(this);
        btnYBBikeManual.setOnClickListener(this);
        tvReportLockNotEndBilling.setOnClickListener(this);
        tvTabAllBike.setOnClickListener(this);
        tvTabBike.setOnClickListener(this);
        tvTabBikeLite.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The centre is stored on every settled move, even while riding or with a route
                // shown, so the refresh button and tabs search around wherever the map was left.
                centerLatLng = mapStatus.target;

                // Searches only while browsing with no bike selected, and the first settled move
                // only records the status. The distance is measured from the previous settled move
                // and not from the last search. For example, two moves of 200 each never pass 350,
                // while one move of 400 does.
                if (appointState == 0 && selectedMarker == null) {
                    if (null != lastMapStatus) {
                        double distance = DistanceUtils.getDistance(lastMapStatus.target, mapStatus.target);

                        if (distance > 350) {
                            searchNearbyBikes(mapStatus.target);
                        }
                    }
                    lastMapStatus = mapStatus;
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });
        mapClickListener = new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Leaves the route view and returns to plain browsing when not riding. It drops
                // the selection and padding, recentres on centerLatLng and redraws markers from
                // the stored list without a request. It also removes itself, so map clicks do
                // nothing until the next route result.
                if (appointState != 1) {
                    selectedMarker = null;
                    baiduMap.clear();
                    currentPosition.setVisibility(View.VISIBLE);
                    llAppoint.setVisibility(View.GONE);
                    baiduMap.setOnMapClickListener(null);
                    baiduMap.setPadding(0, 0, 0, 0);
                    resetMapView();
                    refreshBikeMarkers();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        };
        markerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Always returns true, so the SDK does not run its own marker handling. A marker
                // without a "bike" bundle is ignored. The reverse geocode fills the address labels
                // later in onGetReverseGeoCodeResult.
                if (appointState != 1 && null != marker && null != marker.getExtraInfo()) {
                    Bundle extraInfo = marker.getExtraInfo();
                    final BikeBean bike = (BikeBean) extraInfo.getSerializable("bike");
                    if (null == bike)
                        return true;
                    SpannableString availableHint = new SpannableString(getString(R.string.plan_walk_available_bike));
                    // Only the first character of the hint gets the app colour.
                    availableHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_app_color)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvNumber.setText(availableHint);
                    tvTel.setText(bike.getBike_sn());
                    tvBikeSn.setText(getString(R.string.No_bike_format, bike.getBike_sn()));
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(marker.getPosition()));

                    // The route starts at the map centre, not at myLatLng. selectedMarker is set
                    // before the search so that onGetWalkingRouteResult finds it.
                    if (null != centerLatLng && null != marker.getPosition()) {
                        LoadingDialog.show(activity, getString(R.string.plan_walk_route), true);
                        selectedMarker = marker;
                        PlanNode stNode = PlanNode.withLocation(centerLatLng);
						PlanNode enNode = PlanNode.withLocation(marker.getPosition());
						routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
                    }
                }
                return true;
            }
        };
        baiduMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * Does nothing unless a session is known. Otherwise it switches the screen to riding: state 1,
     * the riding panel shown, the unlock button and pin hidden, and marker and map clicks disabled
     * so taps cannot plan routes. It starts RidingService with the session's start time and id,
     * and redraws any stored track with direction 1, so myLatLng is not added to the line.
     */
    private void restoreRiding() {
        if (null != ridingSession) {
            appointState = 1;
            ivGetCode.setVisibility(View.INVISIBLE);
            llCancelAppoint.setVisibility(View.GONE);
            llAppoint.setVisibility(View.GONE);
            llBikeRiding.setVisibility(View.VISIBLE);
            tvBikeSnInRiding.setText(ridingSession.getBike_sn());
            baiduMap.setOnMarkerClickListener(null);
            baiduMap.setOnMapClickListener(null);
            currentPosition.setVisibility(View.GONE);
            Intent intent = new Intent(activity, RidingService.class);
            intent.setAction("io.selrerix.bike.ride.start");
            intent.putExtra("start_time", Long.valueOf(ridingSession.getSession_create_at()));
            intent.putExtra("session_id", Long.valueOf(ridingSession.getSession_id()));
            activity.startService(intent);
            if (null != ridingStat)
                drawRidingTrack(ridingStat.getTracks(), 1);
        }
    }

    /**
     * Logged out shows the manual button. Logged in without deposit turns it into the deposit
     * prompt, and logged in with deposit hides it. When logged in, a missing session is fetched if
     * the network is up. Otherwise restoreRiding runs, and it does nothing when no session is
     * stored, for example while offline.
     */
    private void refreshRideState() {
        if (!AccountManager.isLoggedIn()) {
            btnYBBikeManual.setVisibility(View.VISIBLE);
            btnYBBikeManual.setText(R.string.bike_user_manual);
        } else {
            if (!AccountManager.hasDeposit()) {// 已经登录,未充值
                btnYBBikeManual.setVisibility(View.VISIBLE);
                btnYBBikeManual.setText(getString(R.string.click_to_do_deposit));
            } else {
                btnYBBikeManual.setVisibility(View.GONE);
                btnYBBikeManual.setText(R.string.bike_user_manual);
            }

            if (null == ridingSession && NetworkManager.isNetworkAvailable(activity)) {
                refreshRidingSession();
            } else {
                restoreRiding();
            }
        }
    }

    /**
     * Drops the centre pin from 80 pixels above to its place over 400 ms, once, to mark a new
     * search position.
     */
    private void animateCurrentPosition() {
        TranslateAnimation animation =
                new TranslateAnimation(0.0f, 0.0f, -80.0f, 0.0f);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        currentPosition.setAnimation(animation);
        animation.start();
    }

    /**
     * Fixed starting view at zoom 18, shown until the first location update moves the map.
     */
    private void setInitialMapStatus() {
        LatLng latLng = new LatLng(22.544073, 113.964524);
        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(18).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * Requests one advert flagged for showing when the app opens, and ignores an empty reply. A
     * "static" advert becomes an AdPopup sized and placed from percentage weights, so a weight of
     * 50 becomes a ratio of 0.5. Any other type opens a web dialog with the advert's title.
     */
    private void loadAdvertise() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_num", "1");
        params.put("row_per_page", "1");
        params.put("show_when_open", "1");
        NetworkManager.getObject("https://api.example:4145/advertise_event", params, AdvertiseEventBean.class, new DefaultCallback<AdvertiseEventBean>() {
            @Override
            public void onResult(AdvertiseEventBean advertise) {
                if (null != advertise.getData() && advertise.getData().size() > 0) {
                    AdvertiseEventBean.AdvertiseItem item = advertise.getData().get(0);
                    String content = item.getContent();

                    if ("static".equals(item.getWb_type())) {
                        AdPopup ad = new AdPopup();
                        ad.initWithTitle(activity, MapFragment.this, llContainer, content, "");
                        ad.setFixedHeight(item.getWb_height())
                                .setHeightRatio(item.getWb_height_weight() / 100.0f)
                                .setFixedWidth(item.getWb_width())
                                .setWidthRatio(item.getWb_width_weight() / 100.0f)
                                .setLeftRatio(item.getWb_x_weight() / 100.0f)
                                .setTopRatio(item.getWb_y_weight() / 100.0f).refreshLayout();
                        ad.show();
                    } else {
                        String title = advertise.getData().get(0).getTitle();
                        advertDialog = new PopupWebViewDialog();
                        advertDialog.showWithTitle(activity, content, title);
                        advertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Returns to browsing and animates back to centerLatLng at zoom 18 over 800 ms. It does not
     * redraw markers, so callers do that themselves.
     */
    private void resetMapView() {
        appointState = 0;
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(centerLatLng).zoom(18.0f);
        mapFragment.getBaiduMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 800);
    }

    /**
     * True before Android 6.0 or when coarse location is already granted. Otherwise it may show a
     * rationale toast, asks for the permission with code 16 and returns false. The caller then
     * stops, and onRequestPermissionsResult continues the unlock flow.
     */
    private boolean checkLocationPermission() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, LOCATION_PERMISSIONS[0]))) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(LOCATION_PERMISSIONS[0])) {
            ToastUtils.showShort("自Android 6.0开始需要打开位置权限才可以搜索到Ble设备");
        }
        requestPermissions(LOCATION_PERMISSIONS, 16);
        return false;
    }

    /**
     * Shown after a denial. Cancel does nothing, the settings button opens this app's system
     * details page, and the dialog cannot be dismissed by back.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.global_ble_location_alert_title);
        builder.setMessage(R.string.global_ble_location_alert_message);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Continues the unlock click after the location request. When granted, it runs the same
     * verification and scan steps as the unlock button. When denied, it shows the settings dialog,
     * and other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (16 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // check user verify info and start scan code activity;
                if (AccountManager.isLoggedIn() &&
                        (!AccountManager.hasDeposit() || !AccountManager.hasIdVerified())) {
                    LoadingDialog.show(activity, getString(R.string.unlock_check_user_verify_status), false);
                    NetworkManager.getObject("https://api.example:4145/extra_account_info", null,
                            AccountExtraInfo.class, new DefaultCallback<AccountExtraInfo>() {
                                @Override
                                public void onFinish() {
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    ToastUtils.showShort(R.string.unlock_check_user_verify_status_failed);
                                }

                                @Override
                                public void onResult(AccountExtraInfo extraInfo) {
                                    AccountManager.saveExtraInfo(extraInfo);
                                    if (AccountManager.checkRegistrationSteps(activity)) {
                                        Intent intent = new Intent(activity, ScanCodeActivity.class);
                                        startActivityForResult(intent, REQUEST_SCAN_CODE);
                                    }
                                }
                            });
                } else if (AccountManager.checkRegistrationSteps(activity)) {
                    Intent intent = new Intent(activity, ScanCodeActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_CODE);
                }
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the session manager to reload the ride. onGetSessionResult is this fragment's
     * subscriber for UserRidingSessionBean events.
     */
    public void refreshRidingSession() {
        RidingSessionManager.getInstance().refreshSession(activity, true);
    }

    /**
     * A null target, for example before any location update, does nothing. Otherwise it starts the
     * refresh spin and clears the map at once, then asks for bikes within radius 1000.0 around the
     * target, sent as the text "1000.0". A server-error code shows the empty-area message, and
     * other errors show the message text.
     */
    public void searchNearbyBikes(LatLng target) {
        if (null == target) {
            return;
        }
        showRefreshAnimation();
        mapFragment.getBaiduMap().clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appkey", AppUtils.getSelrerixAppKey());
        params.put("long", String.valueOf(target.longitude));
        params.put("lat", String.valueOf(target.latitude));
        params.put("radius", String.valueOf(1000.0f));
        params.put("bike_type", "0");
        params.put("status", "0");
        NetworkManager.getString("https://api.example:8090/nearby", params, new DefaultCallback() {
            @Override
            public void onFinish() {
                stopRefreshAnimation();
            }

            @Override
            public void onError(int code, String msg) {
                if (code == NetworkManager.STATUS_SERVER_ERROR) {
                    ToastUtils.showShort(R.string.nearby_empty);
                } else {
                    ToastUtils.showShort(getString(R.string.nearby_get_failed_format, msg));
                }
            }

            @Override
            public void onSuccess(String response) {
                animateCurrentPosition();
                super.onSuccess(response);
                try {
                    JSONObject result = new JSONObject(response);
                    JSONArray bikes = result.getJSONArray("bike");
                    // getJSONArray throws before this clear when "bike" is missing, so the old
                    // list survives, although its markers were already cleared when the request
                    // was sent.
                    MapFragment.this.bikes.clear();
                    for (int i = 0; i < bikes.length(); i++) {
                        JSONObject bike = bikes.getJSONObject(i);
                        // Entries without both coordinates are skipped. Entries without bike_id
                        // are kept with no serial number.
                        if (bike.has("long") && bike.has("lat")) {
                            BikeBean bikeBean = new BikeBean();
                            bikeBean.setLongitude(bike.getDouble("long"));
                            bikeBean.setLatitude(bike.getDouble("lat"));
                            if (bike.has("bike_id")) {
                                // Ids of 0 or below are dropped, so an entry with bike_id -1 gets
                                // no marker. A non-numeric id throws, which ends the loop and
                                // skips the marker redraw.
                                if (bike.getLong("bike_id") <= 0) {
                                    continue;
                                }
                                bikeBean.setBike_sn(bike.getString("bike_id"));
                            }
                            MapFragment.this.bikes.add(bikeBean);
                        }
                    }
                    refreshBikeMarkers();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Distance is shown as given, while calorie and carbon are divided by 1000, so 2500 becomes
     * 2.5. A null stats also zeroes the speed, which the non-null branch leaves unchanged.
     */
    public void updateRidingStats(RidingTrackStat stats) {
        if (null != stats) {
            tvRidingMileage.setText(getString(R.string.routes_format, stats.getDistance()));
            tvRidingCalorie.setText(getString(R.string.calorie_format, stats.getCalorie() / 1000.0));
            tvRidingCarbon.setText(getString(R.string.carbon_format, stats.getCarbon_emission_reduction() / 1000.0));
        } else {
            tvRidingMileage.setText(getString(R.string.routes_format, 0.0f));
            tvRidingSpeed.setText(getString(R.string.speed_km_format, 0.0f));
            tvRidingCalorie.setText(getString(R.string.calorie_format, 0.0f));
            tvRidingCarbon.setText(getString(R.string.carbon_format, 0.0f));
        }
    }

    /**
     * Reads the session id into the intent before stopRiding, because stopRiding sets
     * ridingSession to null. The flags start the finish screen in a new task and clear any copy
     * above it.
     */
    public void finishRideOnLock(LockEvent event) {
        if (null != ridingSession) {
            Intent intent = new Intent(activity, FinishRideActivity.class);
            intent.putExtra("p_sid", ridingSession.getSession_id());
            intent.putExtra("p_lock_event", event);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            stopRiding(true);
            startActivity(intent);
        }
    }

    /**
     * Stores the chosen popup and places its root below the manual or deposit button. The root's
     * layout params must be RelativeLayout params for the cast to work.
     */
    @Override
    public void onSelected(AdPopup popup) {
        webBanner = popup;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webBanner.getRootView().getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.btn_user_manual_or_do_deposit);
        webBanner.getRootView().setLayoutParams(layoutParams);
    }

    /**
     * Only formats the given amount into the riding panel and does no calculation.
     */
    public void showRidingMoney(String money) {
        tvRidingMoney.setText(getString(R.string.spend_format, money));
    }

    /**
     * Shows the GPS dialog if GPS is off and reminders are still on. A track with fewer than two
     * points draws nothing and does not move the map. Direction 0 starts the line at myLatLng. The
     * last point becomes the location marker, with its heading, and the new myLatLng, and the map
     * centres there at zoom 18.
     */
    public void drawRidingTrack(List<RidingTrack> trackList, int direction) {
        if (!FileUtils.isGpsEnabled(activity) && gpsTipsEnabled) {
            gpsDialog.show();
        }
        if (null != trackList && trackList.size() >= 2) {
            RidingTrack lastTrack = trackList.get(trackList.size() - 1);
            LatLng lastLatLng = new LatLng(lastTrack.getLatitude(), lastTrack.getLongitude());
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            if (direction == 0 && null != myLatLng) {
                points.add(myLatLng);
            }
            for (RidingTrack track : trackList) {
                points.add(new LatLng(track.getLatitude(), track.getLongitude()));
            }
            PolylineOptions options = new PolylineOptions().width(8).color(getResources().getColor(R.color.riding_route_color)).points(points);
            mapFragment.getBaiduMap().addOverlay(options);
            MyLocationData data = new MyLocationData.Builder()
                    .direction(lastTrack.getDirection()).latitude(lastLatLng.latitude)
                    .longitude(lastLatLng.longitude).build();
            mapFragment.getBaiduMap().setMyLocationData(data);
            myLatLng = lastLatLng;
            LocationManager.getInstance().setLastLatLng(myLatLng);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(lastLatLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Resets to browsing: clears the map, gives bike markers their click handling back, stops
     * RidingService, drops session and stats, and searches around the last known position. That
     * search does nothing if there has been no fix.
     */
    public void stopRiding(boolean finish) {
        if (finish) {
            ToastUtils.showLong(getString(R.string.finish_riding));
        }
        if (null != baiduMap) {
            baiduMap.clear();
            baiduMap.setPadding(0, 0, 0, 0);
            baiduMap.setOnMarkerClickListener(markerClickListener);
        }
        // The stop action matches the start action that restoreRiding sends to the same service.
        Intent intent = new Intent();
        intent.setClass(activity, RidingService.class);
        intent.setAction("io.selrerix.bike.ride.stop");
        activity.startService(intent);
        ridingStat = null;
        ridingSession = null;
        selectedMarker = null;
        appointState = 0;
        llAppoint.setVisibility(View.GONE);
        llBikeRiding.setVisibility(View.GONE);
        llCancelAppoint.setVisibility(View.GONE);
        currentPosition.setVisibility(View.VISIBLE);
        ivGetCode.setVisibility(View.VISIBLE);
        ivGetCode.setImageResource(R.drawable.qrcode_icon);
        // Runs last, after state 0 and the null selection are set, so the search result's markers
        // appear in browsing mode.
        searchNearbyBikes(myLatLng);
    }

    /**
     * Hides the popup at most once, because the reference is cleared after hiding.
     */
    public void dismissWebBanner() {
        if (null != webBanner) {
            webBanner.hide();
            webBanner = null;
        }
    }

    public void showRidingTime(String time) {
        tvRidingTime.setText(time);
    }

    /**
     * Pairs with unregisterLocation, which only removes the listener. The client keeps its earlier
     * options, so updates resume every 10 s.
     */
    public void resumeLocation() {
        if (null != locationClient && null != locationListener) {
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }
    }

    /**
     * The spin is stopped by stopRefreshAnimation, which searchNearbyBikes calls when the request
     * finishes.
     */
    public void showRefreshAnimation() {
        Animation refreshAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_clockwise);
        ivMapRefresh.startAnimation(refreshAnim);
    }

    /**
     * Waits 1000 ms before stopping, so the spin stays visible even when the reply is fast.
     */
    public void stopRefreshAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The view is unbound when the reply comes after the fragment's view is gone.
                if (null != ivMapRefresh)
                    ivMapRefresh.clearAnimation();
            }
        }, 1000);
    }

    /**
     * Stops delivery to this fragment but leaves the client running. onDestroy stops it.
     */
    public void unregisterLocation() {
        if (null != locationClient && null != locationListener) {
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * Handles back only while a walking route is shown: it returns to browsing, redraws the stored
     * markers and reports true. In every other state it changes nothing and returns false.
     */
    public boolean handleBackWhenAppointed() {
        boolean processed = false;
        if (appointState == 3) {
            resetMapView();
            selectedMarker = null;
            baiduMap.clear();
            currentPosition.setVisibility(View.VISIBLE);
            llAppoint.setVisibility(View.GONE);
            refreshBikeMarkers();
            processed = true;
        }
        return processed;
    }

    /**
     * Resets the screen to browsing on a refresh event and hides the manual button.
     * refreshRideState then shows the button again if the account needs it and restores or fetches
     * a ride.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginRefreshMap(RefreshEvent refreshEvent) {
        if (null != baiduMap) {
            baiduMap.clear();
            baiduMap.setPadding(0, 0, 0, 0);
        }
        appointState = 0;
        selectedMarker = null;
        llAppoint.setVisibility(View.GONE);
        btnYBBikeManual.setVisibility(View.GONE);
        refreshRideState();
    }

    /**
     * A search result recentres on its "latlng" and searches there. Code 1 with OK reloads the
     * session. Code 17 is the Bluetooth enable request, and on OK it repeats the unlock click,
     * which checks everything again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && null != data) {
            LatLng target = data.getParcelableExtra("latlng");
            if (null != target) {
                centerLatLng = target;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(centerLatLng);
                mapFragment.getBaiduMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                animateCurrentPosition();
                searchNearbyBikes(target);
            }
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshRidingSession();
        }
        if (requestCode == 17) {
            Logger.log("onActivityResult --> requestCode = 17 resultCode = " + resultCode);
            if (Activity.RESULT_OK == resultCode) {
                onClick(ivGetCode);
            }
        }
    }

    /**
     * Keeps the host activity and a permission checker before any view or location work runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        permissionChecker = new PermissionChecker(activity);
    }

    /**
     * Acts only while a ride is in progress, and values other than 1 to 4 are ignored. Value 4
     * hides the hint. Value 3 only changes the text, so the container keeps whatever visibility it
     * had. Values 2 and 1 show the container with the closed or disconnected text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothStatusChanged(CountEvent event) {
        Logger.log("MapFragment", "onBluetoothStatusChanged --> statusCode = " + event.value);
        if (null != event && RidingSessionManager.getInstance().isRiding()) {
            switch (event.value) {
                case 4:
                    flAboutBluetooth.setVisibility(View.GONE);
                    break;
                case 3:
                    tvBluetoothHint.setText(R.string.bluetooth_disconnect_hint);
                    break;
                case 2:
                    flAboutBluetooth.setVisibility(View.VISIBLE);
                    tvBluetoothHint.setText(R.string.bluetooth_close_hint);
                    break;
                case 1:
                    flAboutBluetooth.setVisibility(View.VISIBLE);
                    tvBluetoothHint.setText(R.string.bluetooth_disconnect_hint);
                    break;
            }
        }
    }

    /**
     * Dispatches every bound button by view id. Unlock passes through the network, Bluetooth and
     * location permission checks in order, and each failure ends the click. Then it checks account
     * verification before opening the scanner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.iv_my_info: {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.iv_search: {
                Intent intent = new Intent(activity, SearchOnToolbarActivity.class);
                intent.putExtra("p_current_position", currentAddress);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
            break;
            case R.id.tv_tab_all_bike:
            case R.id.tv_tab_ybike:
            case R.id.tv_tab_ybike_lite: {
                moveTabBackground((TextView) v);
            }
            break;
            case R.id.btn_user_manual_or_do_deposit: {
                // A logged-in user without deposit goes to the registration steps. Everyone else,
                // logged out or with deposit, opens the user info screen.
                if (AccountManager.isLoggedIn()) {
                    if (!AccountManager.hasDeposit()) {
                        AccountManager.checkRegistrationSteps(activity);
                        break;
                    }
                }
                Intent intent = new Intent(activity, UserInfoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.iv_my_location: {
                MapStatus.Builder builder = new MapStatus.Builder();
                // Centres on the latest known position without changing the zoom.
                builder.target(myLatLng);
                mapFragment.getBaiduMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            break;
            case R.id.iv_get_code: {
                if (!NetworkManager.isNetworkAvailable(activity)) {
                    ToastUtils.showShort(getString(R.string.network_unavailable));
                    break;
                }
                if (!checkBluetooth(activity)) {
                    break;
                }
                if (!checkLocationPermission())
                    break;
                if (AccountManager.isLoggedIn() && (!AccountManager.hasDeposit() || !AccountManager.hasIdVerified())) {
                    LoadingDialog.show(activity, getString(R.string.unlock_check_user_verify_status), false);
                    NetworkManager.getObject("https://api.example:4145/extra_account_info", null,
                            AccountExtraInfo.class, new DefaultCallback<AccountExtraInfo>() {
                        @Override
                        public void onFinish() {
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ToastUtils.showShort(R.string.unlock_check_user_verify_status_failed);
                        }

                        @Override
                        public void onResult(AccountExtraInfo extraInfo) {
                            AccountManager.saveExtraInfo(extraInfo);
                            if (AccountManager.checkRegistrationSteps(activity)) {
                                Intent intent = new Intent(activity, ScanCodeActivity.class);
                                startActivityForResult(intent, REQUEST_SCAN_CODE);
                            }
                        }
                    });
                } else if (AccountManager.checkRegistrationSteps(activity)) {
                    Intent intent = new Intent(activity, ScanCodeActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_CODE);
                }
            }
            break;
            case R.id.iv_customer_service: {
                if (AccountManager.checkLoggedIn(activity)) {
                    showCustomerServiceMenu(iv_customer);
                }
            }
            break;
            case R.id.iv_map_refresh: {
                searchNearbyBikes(centerLatLng);
            }
            break;
            // Passes the current session id and bike serial to the report screen.
            case R.id.tv_report: {
                Intent intent = new Intent(activity, CustomerServiceLockNotEndBillingActivity.class);
                intent.putExtra("p_session_id", ridingSession.getSession_id());
                intent.putExtra("p_bike_sn", ridingSession.getBike_sn());
                startActivityForResult(intent, 2);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the restored map is kept instead of adding a second one.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (null == mapFragment) {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
        }
        // Registered here and unregistered in onDestroy, so events can still arrive between
        // onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates without a parent and binds the views. The one-time map setup waits until onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, null);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * All releases sit in one try block, so an exception at any step skips the steps after it but
     * still reaches super.onDestroy. The location listener is removed before the client is
     * stopped.
     */
    @Override
    public void onDestroy() {
        instance = null;
        unregisterLocation();
        EventBus.getDefault().unregister(this);
        try {
            refreshAnimator = null;
            locationClient.stop();
            locationListener = null;
            bikeIcon.recycle();
            locationIcon.recycle();
            parkIcon.recycle();
            bikeIcon = null;
            locationIcon = null;
            parkIcon = null;
            geoCoder.destroy();
            routeSearch.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Unbinding sets the view fields to null. Later callbacks such as stopRefreshAnimation check
     * for that.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Draws only the first route line, coloured with the app colour, and zooms to fit it. When
     * showGpsHint is true the primary overlay is replaced and the flag is cleared. Otherwise the
     * secondary overlay is replaced, and each overlay removes its previous route first.
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        if ((bikingRouteResult != null) && (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) &&
                (bikingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
            if (showGpsHint) {
                if (null != bikingRouteOverlay) {
                    bikingRouteOverlay.removeFromMap();
                }
                bikingRouteOverlay = new BikingRouteOverlay(baiduMap);
                bikingRouteOverlay.setColor(getResources().getColor(R.color.main_app_color));
                bikingRouteOverlay.setRouteLine(bikingRouteResult.getRouteLines().get(0));
                bikingRouteOverlay.addToMap();
                bikingRouteOverlay.zoomToSpan();
                showGpsHint = false;
            } else {
                if (null != secondaryRouteOverlay) {
                    secondaryRouteOverlay.removeFromMap();
                }
                secondaryRouteOverlay = new BikingRouteOverlay(baiduMap);
                secondaryRouteOverlay.setColor(getResources().getColor(R.color.main_app_color));
                secondaryRouteOverlay.setRouteLine(bikingRouteResult.getRouteLines().get(0));
                secondaryRouteOverlay.addToMap();
                secondaryRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    /**
     * Puts the first POI name into both address labels. A failed or empty result leaves the labels
     * showing the previous bike's address.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (null != reverseGeoCodeResult &&
                reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR &&
                null != reverseGeoCodeResult.getPoiList() && reverseGeoCodeResult.getPoiList().size() > 0) {
            tvBikeAddress.setText(reverseGeoCodeResult.getPoiList().get(0).name);
            tvAddress.setText(reverseGeoCodeResult.getPoiList().get(0).name);
        }
    }

    /**
     * An empty session id means no ride is in progress, so the stored riding stat is cleared.
     * Otherwise it copies the bike serial, id and start time into a new bean and switches to
     * riding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSessionResult(UserRidingSessionBean sessionBean) {
        if (!TextUtils.isEmpty(sessionBean.getSession_id())) {
            ridingSession = new UserRidingSessionBean();
            ridingSession.setBike_sn(sessionBean.getBike_sn());
            ridingSession.setSession_id(sessionBean.getSession_id());
            ridingSession.setSession_create_at(sessionBean.getSession_create_at());
            restoreRiding();
        } else {
            AccountManager.clearRidingStat();
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    /**
     * Always dismisses the loading dialog first, because the marker click showed it. On success it
     * enters state 3 and shows the panel. When a centre and a selected marker exist, it also
     * places the location icon at the start and turns on the map click that leaves the route.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        LoadingDialog.dismiss();
        if ((walkingRouteResult != null) && (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) &&
                (walkingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
            appointState = 3;
            llAppoint.setVisibility(View.VISIBLE);
            if (centerLatLng != null && null != selectedMarker) {
                currentPosition.setVisibility(View.GONE);
                MarkerOptions options = new MarkerOptions().position(centerLatLng).icon(locationIcon)
                        .zIndex(9).draggable(true);
                options.animateType(MarkerOptions.MarkerAnimateType.grow);
                baiduMap.addOverlay(options);
                baiduMap.setOnMapClickListener(mapClickListener);
            }
            if (walkingRouteOverlay != null) {
                walkingRouteOverlay.removeFromMap();
            }
            // Only the first returned route is used. The distance number is coloured and followed
            // by its unit text.
            WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
            SpannableStringBuilder distanceText = new SpannableStringBuilder(line.getDistance() + "");
            distanceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_app_color)), 0, distanceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            distanceText.append(getString(R.string.plan_walk_route_distance));
            tvDistance.setText(distanceText);
            // Duration is divided by 60 with integer division, so 150 gives 2.
            SpannableStringBuilder durationText = new SpannableStringBuilder(line.getDuration() / 60 + "");
            durationText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_app_color)), 0, durationText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            durationText.append(getString(R.string.plan_walk_route_time));
            tvMinute.setText(durationText);
            walkingRouteOverlay = new WalkingRouteOverlay(baiduMap);
            walkingRouteOverlay.setColor(getResources().getColor(R.color.main_app_color));
            walkingRouteOverlay.setRouteLine(walkingRouteResult.getRouteLines().get(0));
            walkingRouteOverlay.addToMap();
            walkingRouteOverlay.zoomToSpan();
        } else {
        	ToastUtils.showShort(R.string.plan_walk_route_no_result);
        }
    }

    /**
     * Only acts when a session is stored, as finishRideOnLock checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLock(LockEvent event) {
        finishRideOnLock(event);
    }

    /**
     * Shows the manual button and, if riding, resets to browsing without the finish toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        btnYBBikeManual.setVisibility(View.VISIBLE);
        if (null != ridingSession) {
            stopRiding(false);
        }
    }

    /**
     * Runs on every resume. Logged out hides the banner and booking panel and shows the login bar,
     * and logged in hides the login bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!AccountManager.isLoggedIn()) {
            dismissWebBanner();
            rlAppoint.setVisibility(View.GONE);
            rlLogin.setVisibility(View.VISIBLE);
        } else {
            rlLogin.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: initMap assigns baiduMap before bindListeners uses it, and showGpsDialog
     * creates gpsDialog before any track drawing shows it. refreshRideState runs on every start so
     * the login and deposit state is read again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!initialized) {
            initialized = true;
            initMap();
            showGpsDialog();
            bindListeners();
            loadAdvertise();
        }
        refreshRideState();
    }

    /**
     * Code 0 reloads the session so the new ride appears, and other codes are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockResponse(CodeMessageEvent event) {
        switch (event.code) {
            case 0:
                refreshRidingSession();
                break;
        }
    }

    /**
     * Receives every location update. It returns early if location permission is denied or the map
     * view is not ready. Each accepted update stores the address and position, also in
     * LocationManager, and only the first centres the map, starts a search and enables the follow
     * mode.
     */
    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (new PermissionChecker(activity)
                    .hasDeniedPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            if (null == bdLocation || mapView == null) {
                return;
            }
            currentAddress = bdLocation.getAddress().address;
            myLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            LocationManager.getInstance().setLastLatLng(myLatLng);
            if (firstLocate) {
                centerLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // Searches on the UI thread because the search touches views and the map.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchNearbyBikes(myLatLng);
                    }
                });
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                // FOLLOWING mode keeps the map centred on the location marker, and true shows its
                // direction.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING,
                        true, null));
                mapFragment.getBaiduMap().setMyLocationData(data);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(myLatLng).zoom(18.0f);
                mapFragment.getBaiduMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                firstLocate = false;
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }
}
