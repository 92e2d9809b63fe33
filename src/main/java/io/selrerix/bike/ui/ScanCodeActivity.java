/*
 * Scans a bike code with the camera, or accepts one typed in NumberUnlockActivity, then either
 * returns it to the caller or starts the unlock flow. A type extra of 2 makes the screen a picker
 * that finishes with the id in a bike_id extra; otherwise the code leads to a BLE info request and
 * then to OpenLockByBLEActivity. Camera start is gated on the camera permission in onStart and
 * onResume, and onStop stops the camera. Unlock activities are started with openLockRequestCode,
 * so their RESULT_OK is passed back to this screen's own caller.
 */
package io.selrerix.bike.ui;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.BleInfo;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.ui.permission.PermissionsActivity;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.Logger;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.PermissionChecker;
import io.selrerix.bike.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ScanCodeActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    @Bind(R.id.zbarview)
    ZBarView mQRCodeView;
    @Bind(R.id.tv_open_lock)
    TextView tvOpenLock;
    @Bind(R.id.tv_tools)
    TextView tvTools;

    /**
     * Mirrors the last flashlight command sent to the scanner, so each tap on the tools view
     * toggles it.
     */
    private boolean flashlightOn = false;

    /**
     * Separate request codes let onActivityResult tell an unlock result from a typed-code result.
     */
    private int openLockRequestCode = 21;
    private int scanRequestCode = 22;
    /**
     * Replaced in onCreate by the type extra, which defaults to 1; 2 means pick a bike id only.
     */
    private int scanType = 0;

    static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    /**
     * Returns the bike query parameter of a scanned URI when it is non-empty, else the raw code.
     * For example, a code whose query holds bike=12345 gives 12345, while a bare 12345 has no such
     * parameter and comes back unchanged.
     */
    private String parseBikeId(String code) {
        Uri uri = Uri.parse(code);
        // Opaque URIs have no query part to read
        String bikeNo = uri.isHierarchical() ? uri.getQueryParameter("bike") : null;
        if (!TextUtils.isEmpty(bikeNo)) {
            return bikeNo;
        } else {
            return code;
        }
    }

    private void requestCameraPermission() {
        // After the permission screen closes, onResume runs again and repeats the permission
        // check.
        PermissionsActivity.startForResult(this, 0, CAMERA_PERMISSIONS);
    }

    /**
     * Hands the serial to OpenLockActivity under openLockRequestCode, so an unlock success
     * finishes this screen with RESULT_OK.
     */
    public void openLockBySn(String sn) {
        final Intent intent = new Intent(this, OpenLockActivity.class);
        intent.putExtra("p_bike_sn", sn);
        startActivityForResult(intent, openLockRequestCode);
    }

    public void openLockByBle(final String sn) {
        // The lookup sends the bike number and the app key as request parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("bike_number", sn);
        params.put("appkey", AppUtils.getSelrerixAppKey());
        LoadingDialog.show(this, getString(R.string.query_lock_info), true);
        NetworkManager.getObject("https://service.example:39788/ble_info", params, BleInfo.class,
                new DefaultCallback<BleInfo>() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onResult(BleInfo bleInfo) {
                super.onResult(bleInfo);
                Logger.log("BLEService", "====================================================================================================");
                Logger.log("BLEService", String.format("openLockByBLE --> device broadcast name = %s", bleInfo.getBle_broadcast_name()));
                if ("clientapp".equals("vendorapp")) {
                    ToastUtils.showLong("ble broadcast name = " + bleInfo.getBle_broadcast_name());
                }

                // The BLE name and MAC address from the lookup go to the unlock screen with the
                // serial, under the same request code as the serial-only path.
                Intent intent = new Intent(ScanCodeActivity.this, OpenLockByBLEActivity.class);
                intent.putExtra("p_bike_sn", sn);
                intent.putExtra("p_bike_ble_local_name", bleInfo.getBle_broadcast_name());
                intent.putExtra("p_bike_ble_mac_address", bleInfo.getBle_mac_addr());
                startActivityForResult(intent, openLockRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful unlock is passed up to the caller and this screen closes.
        if (requestCode == openLockRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == scanRequestCode && resultCode == RESULT_OK && null != data) {
            // A typed code is used as given, without parseBikeId, unlike a camera scan.
            String code = data.getStringExtra("code");
            // In picker mode the code goes back to the caller as bike_id, the extra the report
            // screens read for request code 16.
            if (2 == scanType) {
                Intent intent = new Intent();
                intent.putExtra("bike_id", code);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if ("v1".equals("v2")) {
                    openLockBySn(code);
                } else {
                    openLockByBle(code);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_lock:
                startActivityForResult(new Intent(this, NumberUnlockActivity.class), scanRequestCode);
                break;
            case R.id.tv_tools:
                // Each tap flips the flashlight and the flag together, so the two stay in step.
                if (!flashlightOn) {
                    mQRCodeView.openFlashlight();
                    flashlightOn = true;
                } else {
                    mQRCodeView.closeFlashlight();
                    flashlightOn = false;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initToolbar();
        setToolbarTitle(getString(R.string.scanCode_activity_title));

        ButterKnife.bind(this);
        // Read after binding; the report screens pass 2, and the default 1 means scan to unlock.
        scanType = getIntent().getIntExtra("type", 1);
        tvOpenLock.setOnClickListener(this);
        tvTools.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the camera permission, the permission screen is started instead of the camera.
        if (new PermissionChecker(this).hasDeniedPermission(CAMERA_PERMISSIONS)) {
            requestCameraPermission();
        } else {
            try {
                mQRCodeView.startCamera();
                mQRCodeView.showScanRect();
                mQRCodeView.startSpot();
            } catch (Exception e) {
                ToastUtils.showShort(R.string.scanCode_open_camera_fail_hint);
                finish();
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showShort(getString(R.string.scanCode_open_camera_fail_hint));
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // TextUtils.isEmpty also covers null, so an empty or missing scan result is ignored.
        String bikeNo = parseBikeId(result);
        if (!TextUtils.isEmpty(bikeNo)) {
            if (2 == scanType) {
                Intent intent = new Intent();
                intent.putExtra("bike_id", bikeNo);
                setResult(RESULT_OK, intent);
                finish();
            } else if ("v1".equals("v2")) {
                openLockBySn(bikeNo);
            } else {
                openLockByBle(bikeNo);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only when the permission is granted does onStart register this activity as the scan
        // delegate and start spotting; onResume asks for the permission otherwise.
        if (!new PermissionChecker(this).hasDeniedPermission(CAMERA_PERMISSIONS)) {
            try {
                mQRCodeView.startCamera();
                mQRCodeView.setDelegate(this);
                mQRCodeView.startSpot();
                mQRCodeView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } catch (Exception e) {
                ToastUtils.showShort(R.string.scanCode_open_camera_fail_hint);
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        // Stopping here balances the camera starts in onStart and onResume.
        mQRCodeView.stopCamera();
        super.onStop();
    }
}
