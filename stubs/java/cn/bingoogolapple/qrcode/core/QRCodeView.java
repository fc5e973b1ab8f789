// Stand-in for the BGA QR code scanner's QRCodeView: while spotting, a picture handed to it is decoded and the text goes to its Delegate.
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    /** Told on the main thread. */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final String TAG = "QRCodeView";
    /** Mean luminance (0-255) under which a picture counts as taken in the dark. */
    private static final int DARK_LUMINANCE = 60;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private volatile Delegate delegate;
    private volatile Camera camera;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Opens the device camera; when it cannot be had the delegate is told. */
    public void startCamera() {
        if (camera != null)
            return;
        try {
            if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("camera permission not granted");
            camera = Camera.open();
            if (camera == null)
                throw new RuntimeException("no back-facing camera");
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot open the camera", e);
            camera = null;
            Delegate d = delegate;
            if (d != null)
                d.onScanQRCodeOpenCameraError();
        }
    }

    /** Stops spotting, hides the scan box and lets the camera go. */
    public void stopCamera() {
        synchronized (this) {
            spotting = false;
        }
        scanBoxView.setVisibility(GONE);
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Spotting stops after each code found; call again to look for the next one. */
    public synchronized void startSpot() {
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * A picture from the camera. While the camera is open and spotting, the delegate hears
     * whether it is dark and, when a code is found in it, the code's text (spotting then stops).
     */
    public void scanPicture(Bitmap picture) {
        synchronized (this) {
            if (camera == null || !spotting)
                return;
        }
        final boolean dark = meanLuminance(picture) < DARK_LUMINANCE;
        String text = decode(picture);
        synchronized (this) {
            if (text != null) {
                if (!spotting)
                    text = null;
                spotting = false;
            }
        }
        final String result = text;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Delegate d = delegate;
                if (d == null)
                    return;
                d.onCameraAmbientBrightnessChanged(dark);
                if (result != null)
                    d.onScanQRCodeSuccess(result);
            }
        });
    }

    /** The text of the code in the picture, or null when it holds none. */
    protected abstract String decode(Bitmap picture);

    private static double meanLuminance(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] row = new int[width];
        long sum = 0;
        for (int y = 0; y < height; y++) {
            picture.getPixels(row, 0, width, 0, y, width, 1);
            for (int color : row)
                sum += (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
        }
        return width * height == 0 ? 0 : sum / (double) (width * height);
    }
}
