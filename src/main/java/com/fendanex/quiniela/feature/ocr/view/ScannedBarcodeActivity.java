/*
 * Shows a live camera preview with a scan bar sliding over the scanner frame, and returns the
 * first barcode of any format it sees. Each onResume builds a fresh detector and CameraSource and
 * hooks the preview surface. The camera starts when the surface exists and the CAMERA permission
 * is held, or otherwise after the permission is granted. onPause releases the source, so
 * cameraSource refers to the one built by the latest onResume. A detection ends the activity with
 * RESULT_OK and the value in the 'barcode' extra.
 */
package com.fendanex.quiniela.feature.ocr.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.fendanex.quiniela.R;

import java.io.IOException;

public class ScannedBarcodeActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private static final String TAG = "ScannedBarcodeActivity";

    SurfaceView surfaceView;
    View scannerLayout;
    View scannerBar;
    private CameraSource cameraSource;

    /**
     * Stays null until the first layout pass has measured scannerLayout.
     */
    ObjectAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);

        initViews();
    }

    private void initViews() {
        surfaceView = findViewById(R.id.cameraView);
        scannerLayout = findViewById(R.id.scannerLayout);
        scannerBar = findViewById(R.id.scannerBar);
        animator = null;

        // Position and height are zero before layout, so the animation is built on the first
        // layout pass. The listener removes itself so that only one animator is created.
        scannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scannerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float fromY = scannerLayout.getY();
                float toY = scannerLayout.getY() + scannerLayout.getHeight();

                // Moves the bar from the top edge of the scanner frame to its bottom and back,
                // 2000 ms each way, indefinitely.
                animator = ObjectAnimator.ofFloat(scannerBar,
                        "translationY",
                        fromY, toY);

                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);

                AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                animator.setInterpolator(interpolator);

                animator.setDuration(2000);
                animator.start();
            }
        });
    }

    private void initialiseDetectorsAndSources() {

        // Accepts every format, unlike the image picker screen, which only reads QR codes.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The camera uses the supported preview size closest to 1920x1080.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Starting the camera needs the permission. When it is missing, the first
                    // surface creation requests it, and onRequestPermissionsResult starts the
                    // camera later.
                    if (ActivityCompat.checkSelfPermission(ScannedBarcodeActivity.this, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScannedBarcodeActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview when the surface goes away; the source itself is freed in
                // onPause.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                Log.d(TAG, "To prevent memory leaks barcode scanner has been stopped");

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("barcode", barcodes.valueAt(0).displayValue);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The surface already exists, so surfaceCreated does not run again. Posted, so the start
        // comes after onResume has built the new source.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            surfaceView.post(() -> {
                try {
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while paused; onResume builds a new source rather than restarting this
        // one.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialiseDetectorsAndSources();
    }
}
