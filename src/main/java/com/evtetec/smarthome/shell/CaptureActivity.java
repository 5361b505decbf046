/*
 * Scans a QR code from the live camera preview. surfaceCreated opens the default camera and sets
 * this activity as the preview callback, so onPreviewFrame runs for each frame and tries to decode
 * it. The first successful read releases the camera, returns the text and finishes. releaseCamera
 * is shared by success, open failure, onPause and surface destruction; it nulls mCamera, so
 * repeated calls do nothing.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.content.Intent;
import android.framework.context.SuperActivity;
import android.hardware.Camera;
import android.log.Log;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtetec.smarthome.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫: shows the camera's preview and reads a QR code from its frames; the code's text goes
 * back to the caller under key_scan_result.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends SuperActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    public static final String KEY_SCAN_RESULT = "key_scan_result";

    @FindView(R.id.sv_capture)
    private SurfaceView mSurfaceView;

    private Camera mCamera;
    private final QRCodeReader mQRCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capture);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // The camera is opened in surfaceCreated, not here, because setPreviewDisplay needs a live
        // surface.
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when there is no back-facing camera. The null then fails
            // on the next line and lands in the catch, which closes the screen.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, e);
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Decodes the luminance (Y) plane of a preview frame; a frame without a readable code is
     * skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the crop area, from 0,0 to width by height, unrotated. For example, a
        // 640x480 frame reads its first 307200 bytes, which is the Y plane of the preview data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = mQRCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera is released before finishing so that no more frames reach this callback.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra(KEY_SCAN_RESULT, result.getText()));
            finish();
        } catch (ReaderException e) {
            // A frame with no code, an unreadable code or a checksum failure throws here; the next
            // frame simply tries again.
            Log.v(TAG, "no code in this frame");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera. It is opened again only through surfaceCreated.
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping so that no frame is delivered to a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
