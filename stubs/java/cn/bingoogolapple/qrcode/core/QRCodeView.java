// Stand-in for BGA QRCode's QRCodeView: a plain view in place of the camera scanner; what the camera would
// see is fed in through scan(String), and an armed scan hands it to the delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void startCamera(int cameraFacing) {
        cameraOn = true;
    }

    public void stopCamera() {
        spotting = false;
        flashlightOn = false;
        cameraOn = false;
    }

    public void startSpot() {
        spotting = true;
    }

    /**
     * The plain view draws no scan frame.
     */
    public void showScanRect() {
    }

    public void openFlashlight() {
        flashlightOn = true;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    /**
     * What the camera reads. With the camera on and a scan armed by startSpot(), the text goes to
     * the delegate on the main thread and the scan is used up; otherwise it is not seen.
     */
    public void scan(final String text) {
        if (!cameraOn || !spotting || delegate == null) {
            return;
        }
        spotting = false;
        final Delegate target = delegate;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                target.onScanQRCodeSuccess(text);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
