/*
 * Shows a camera preview with an animated scan line and hands each frame to a QR-only barcode
 * detector, stopping once it reads a 13-digit number. onCreate builds the detector, then the
 * camera source through buildCamera, then attaches the detection processor. When the preview
 * surface appears, permissions are requested, and the permission result calls startScan, which
 * starts the camera. A valid scan leaves the number in qrCodeAccount and closes the activity.
 * Backing out clears that field.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.io.IOException;

public class QRScanAccount extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult checks to pick out the answer to this
     * activity's permission request.
     */
    private static final int REQUEST_PERMISSION = 20;

    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private SurfaceView cameraView;

    private ImageView leftIcon, light;

    private View scanLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrscanaccount);

        // Cleared so a value from an earlier scan cannot pass as this one's result; it gets a new
        // value only from a detection.
        qrCodeAccount = "";

        // Status and navigation bar colors can only be set from API 21 on. Any exception is
        // ignored so a theming failure does not stop the scanner.
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.blackColor));
                getWindow().setStatusBarColor(getResources().getColor(R.color.blackColor));
            }
        }catch (Exception e){}

        setActivecontext(this);
        leftIcon = (ImageView)findViewById(R.id.leftIcon);
        light = (ImageView)findViewById(R.id.light);

        cameraView = (SurfaceView)findViewById(R.id.camera_view);

        scanLine = findViewById(R.id.scanLine);

        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.move_down);

        // Fades the scan line from fully visible to invisible over 1000 ms and back, repeating
        // forever; the set below runs it together with the move_down animation on the same view.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        AnimationSet scanAnimation = new AnimationSet(true);
        scanAnimation.addAnimation(alphaAnimation);
        scanAnimation.addAnimation(mAnimation);
        scanLine.startAnimation(scanAnimation);

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
			}
		});

        // Limited to QR_CODE, so other barcode types never reach the processor.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // The camera source needs the detector to feed frames to, so it is built here. It only
        // starts after the permission result, so the processor attached below is in place before
        // any frame arrives.
        buildCamera();

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                // Only the first detected item is read; with several codes in view, which one is
                // at index 0 depends on the array's key order.
                SparseArray<Barcode> sArray = detections.getDetectedItems();
                if (sArray.size() != 0){
                    // Stored even when it fails the check below, so the field can hold a rejected
                    // value until the next detection or a back press.
                    qrCodeAccount = sArray.valueAt(0).displayValue;
                    // Account numbers are exactly 13 digits
                    if(qrCodeAccount.matches("[0-9]+") && qrCodeAccount.length() == 13){
                        // matches needs the whole string to be digits. "0123456789012" closes the
                        // screen; "12345" or "12345678901AB" is ignored and scanning goes on.
                        finish();
                    }
                }
            }
        });

        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Builds the camera source and hooks its lifetime to the preview surface; nothing is started
     * here.
     */
    private void buildCamera(){

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPix = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPix = Resources.getSystem().getDisplayMetrics().heightPixels;
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;

        // Integer division happens before the multiply: 1080 px at 420 dpi gives 1080/420 = 2,
        // then 2*160 = 320; a 2340 px height gives 5*160 = 800. These values are passed as the
        // requested preview size.
        int w = (int) (widthPix / dpi * 160);
        int h = (int) (heightPix / dpi * 160);

        cameraSource = new CameraSource.Builder(QRScanAccount.this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(w, h)
                .build();
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Asked on every surface creation. The camera is started from the permission
                // result because cameraSource.start needs a surface holder that already exists.
                ActivityCompat.requestPermissions(QRScanAccount.this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                        },
                        REQUEST_PERMISSION);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only stops the preview; the camera source is released in onDestroy.
                cameraSource.stop();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving by back always returns an empty value, even after a rejected detection set the
        // field.
        qrCodeAccount = "";
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The camera source feeds frames into the detector, so the camera is released first.
        cameraSource.release();
        barcodeDetector.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivecontext(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION){
            // Any non-empty result goes on. startScan then checks the CAMERA grant alone, so a
            // denied storage permission does not block scanning.
            if (grantResults.length > 0){
                startScan();
            } else {
                showToast(QRScanAccount.this, "Permissions Denied.");
            }
        }
    }

    private void startScan(){
        try {
            if(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED){
                showToast(QRScanAccount.this, "Permissions Denied.");
                return;
            }
            // Streams frames into the preview surface and into barcodeDetector, whose processor
            // handles each detection.
            cameraSource.start(cameraView.getHolder());
        }catch (IOException e){

        }
    }
}
