// Stand-in for BGA-QRCode's QRCodeView (not served): the "camera" is the picture file named by the
// system property qrcode.image; a code found in it is reported on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public abstract class QRCodeView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private String picture;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera: takes the picture file, or reports an open error when there is none. */
    public void startCamera() {
        String path = System.getProperty("qrcode.image");
        if (path == null || !new File(path).isFile()) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        picture = path;
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    /** Reads the picture once on a worker thread; a code found is reported while spotting lasts. */
    public void startSpot() {
        if (picture == null || spotting) {
            return;
        }
        spotting = true;
        String path = picture;
        new Thread(() -> {
            String text = decode(path);
            if (text != null) {
                mainHandler.post(() -> {
                    if (spotting && delegate != null) {
                        delegate.onScanQRCodeSuccess(text);
                    }
                });
            }
        }).start();
    }

    public void stopCamera() {
        spotting = false;
        picture = null;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** The text of the code in the picture file, or null when there is none. */
    protected abstract String decode(String path);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
