/*
 * Lets the user type a bike code by hand and returns it to the caller. Once the grid is full, the
 * code goes back under the "code" extra with RESULT_OK and the screen closes. The light icon
 * toggles the camera flash as a torch. Turning it on opens the camera if needed, sets torch mode
 * and starts the preview; turning it off stops the preview and releases the camera. onDestroy
 * releases the camera too, so it is not held after the screen is gone.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jungly.gridpasswordview.GridPasswordView;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;

public class NumberUnlockActivity extends BaseActivity {

    @Bind(R.id.gridPasswordView)
    GridPasswordView gridPasswordView;
    @Bind(R.id.iv_light)
    ImageView lightIv;

    /**
     * Tracks the torch state toggled by the icon.
     */
    private boolean flashOn = false;
    /**
     * Holds the open camera while the torch is in use; set to null by releaseCamera.
     */
    private Camera camera;


    private void setupViews() {
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(final String psw) {
                Intent intent = new Intent();
                intent.putExtra("code", psw);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Shows the typed digits instead of masking them.
        gridPasswordView.setPasswordVisibility(true);
        lightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashOn) {
                    releaseCamera();
                    flashOn = false;
                } else {
                    turnOnFlash();
                    flashOn = true;
                }
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and the field is nulled so the next
            // turnOnFlash opens a fresh camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void turnOnFlash() {
        // Reuses a camera that is already open.
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);

        // Only the autofocus call and startPreview are inside the try; a failure there is printed,
        // and the torch parameters stay set.
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                }
            });
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_by_input);
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera even if the torch was left on when the screen closed.
        releaseCamera();
        ButterKnife.unbind(this);
    }
}
