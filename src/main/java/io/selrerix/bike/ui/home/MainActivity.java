/*
 * Hosts the map screen in a RelativeLayout container. onCreate picks up a MapFragment restored
 * into the container, and onResume adds a new one if none was found. While PermissionsActivity has
 * not reported a grant, onResume launches it for the location permissions. Back presses go to the
 * fragment first; if the fragment does not use them, a second press within two seconds closes the
 * app.
 */
package io.selrerix.bike.ui.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.ui.MapFragment;
import io.selrerix.bike.ui.permission.PermissionsActivity;
import io.selrerix.bike.utils.PermissionChecker;

public class MainActivity extends FragmentActivity {

    private static final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    PermissionChecker permissionChecker;
    MapFragment mapFragment;

    @Bind(R.id.container)
    RelativeLayout container;

    /**
     * fragmentShown keeps onResume from adding another fragment on each resume, and
     * permissionGranted stops the permission prompt once a grant has been reported.
     */
    boolean fragmentShown = false;
    boolean permissionGranted = false;

    protected void showMapFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mapFragment = new MapFragment();
        ft.add(R.id.container, mapFragment);
        ft.commit();
    }

    private long lastBackPressTime;

    public void exitApp() {
        long currentTime = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the hint. Presses at t=0
        // and t=1500 ms exit, while presses at t=0 and t=2500 ms only show the hint again and
        // restart the two-second window.
        if ((currentTime - lastBackPressTime) > 2000) {
            Toast.makeText(this, getString(R.string.exit_app_hint), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs before the onResume that follows the result, so a grant reported here skips
        // the prompt in that same resume.
        if (1 == requestCode && resultCode == 1) {
            permissionGranted = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionChecker = new PermissionChecker(this);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // After a recreation the restored map fragment is kept instead of adding a second one.
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        fragmentShown = mapFragment != null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Returning true whether or not the fragment used the press stops the default Back
            // handling from finishing the activity.
            if (!mapFragment.handleBackWhenAppointed())
                exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!fragmentShown) {
            showMapFragment();
            fragmentShown = true;
        }

        if (!permissionGranted && permissionChecker.hasDeniedPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Request code 1 is the value that onActivityResult checks for.
            PermissionsActivity.startForResult(this, 1, permissions);
        }
    }
}
