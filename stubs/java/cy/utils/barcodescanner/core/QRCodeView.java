/*
 * Stand-in for the camera QR scanner view (a device; its library is not served). There is no
 * camera: while spotting, it decodes the image file named by the system property
 * "qrcode.camera.image" and reports the text, or the camera-error path when there is no readable
 * code. Only the members the app calls.
 */
package cy.utils.barcodescanner.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    public static final String IMAGE_SETTING = "qrcode.camera.image";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOpen;
    private final Runnable spotTask = () -> decodeQRCode(null);

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        cameraOpen = false;
    }

    public void startSpot() {
        if (cameraOpen) {
            removeCallbacks(spotTask);
            post(spotTask);
        }
    }

    public void stopSpot() {
        removeCallbacks(spotTask);
    }

    /**
     * Decodes the image at path (null: the image the setting names) and tells the delegate.
     */
    public void decodeQRCode(String path) {
        String file = path != null ? path : System.getProperty(IMAGE_SETTING);
        String text = file == null ? null : decode(file);
        if (delegate == null) {
            return;
        }
        if (text == null) {
            delegate.onScanQRCodeOpenCameraError();
        } else {
            delegate.onScanQRCodeSuccess(text);
        }
    }

    /**
     * The text of the QR code in the image file, or null.
     */
    protected abstract String decode(String file);
}
