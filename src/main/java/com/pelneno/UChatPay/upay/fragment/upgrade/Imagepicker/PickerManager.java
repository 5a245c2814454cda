package com.pelneno.UChatPay.upay.fragment.upgrade.Imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelneno.UChatPay.chat.customWidget.photoeditor.CropImageActivity;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One pick-and-crop run hosted by TempActivity: asks for the camera permission (request 201),
 * lets the subclass start the app that supplies the image (request 200), copies the picked image
 * into a file and opens the cropper on it (request 69), then hands the cropped file to the
 * builder's listener and ends TempActivity. The file's path is kept in BaseActivity.picturePath.
 */
public abstract class PickerManager {

    protected Activity activity;
    protected Uri mProcessingPhotoUri;
    protected PickerBuilder.onImageReceivedListener imageReceivedListener;
    private File cropFile;

    public PickerManager(Activity activity) {
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnImageReceivedListener(PickerBuilder.onImageReceivedListener listener) {
        this.imageReceivedListener = listener;
    }

    /**
     * Starts the app that supplies the image; its result comes back with request code 200.
     */
    protected abstract void sendToExternalApp();

    public void pickPhotoWithPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 201);
        } else {
            sendToExternalApp();
        }
    }

    public void handlePermissionResult(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendToExternalApp();
        } else {
            activity.finish();
        }
    }

    public Uri getImageFile() {
        return mProcessingPhotoUri;
    }

    public void setUri(Uri uri) {
        mProcessingPhotoUri = uri;
    }

    /**
     * The cropper edits a file in place ("upgradeAccount" mode), so the picked image is copied
     * into the app's cache first.
     */
    public void startCropActivity(boolean isFromProfile) {
        try {
            cropFile = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(mProcessingPhotoUri);
                 OutputStream out = new FileOutputStream(cropFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
            return;
        }
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("imagePath", cropFile.getAbsolutePath());
        intent.putExtra("requestCode", 69);
        intent.putExtra("fromActivity", "upgradeAccount");
        activity.startActivityForResult(intent, 69);
    }

    public void handleCropResult(Intent data) {
        BaseActivity.picturePath = cropFile.getAbsolutePath();
        if (imageReceivedListener != null) {
            imageReceivedListener.onImageReceived(Uri.fromFile(cropFile));
        }
        activity.finish();
    }
}
