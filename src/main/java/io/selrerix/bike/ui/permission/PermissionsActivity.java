/*
 * Wraps a runtime permission request in an activity result. A caller starts it with
 * startForResult, onCreate either finishes at once or asks the system, and
 * onRequestPermissionsResult turns the grant array into one result code. The caller's
 * onActivityResult gets 1 or RESULT_CANCELED under the request code it chose.
 */
package io.selrerix.bike.ui.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import io.selrerix.bike.utils.PermissionChecker;

/**
 * Asks for the permissions passed in, then finishes with result code 1 when all are granted, or
 * RESULT_CANCELED otherwise. Permissions already held answer 1 at once.
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String EXTRA_PERMISSIONS = "p_permissions";
    /**
     * 1 is the value of RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    private static final int PERMISSIONS_GRANTED = 1;

    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionChecker(this).hasDeniedPermission(permissions)) {
            // Request code 0 is only used inside this screen; the answer arrives in
            // onRequestPermissionsResult, which ends the screen.
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            setResult(PERMISSIONS_GRANTED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array counts as cancelled, and any single denial turns the result to
        // cancelled, e.g. grants {0, -1} give RESULT_CANCELED.
        int result = grantResults.length > 0 ? PERMISSIONS_GRANTED : RESULT_CANCELED;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result);
        finish();
    }
}
