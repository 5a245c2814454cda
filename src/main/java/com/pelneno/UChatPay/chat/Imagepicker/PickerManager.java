package com.pelneno.UChatPay.chat.Imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.customWidget.photoeditor.CropImageActivity;

import java.io.InputStream;

/**
 * One pick-and-crop run hosted by TempActivity: asks for the camera permission (request 201),
 * lets the subclass start the picking app (request 200), opens the cropper on the picked image
 * (request 69) and ends TempActivity with RESULT_OK and the cropped image's Uri as its data.
 */
public abstract class PickerManager {

    protected Activity activity;
    protected Uri mProcessingPhotoUri;

    public PickerManager(Activity activity) {
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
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
     * The cropper shows BaseActivityChat.mSaveBitmap, so the picked image is decoded into it first.
     */
    public void startCropActivity() {
        try {
            InputStream in = activity.getContentResolver().openInputStream(mProcessingPhotoUri);
            BaseActivityChat.mSaveBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
            return;
        }
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("requestCode", 69);
        activity.startActivityForResult(intent, 69);
    }

    /**
     * The cropper returns the cropped file's Uri as text in "imagePath".
     */
    public void handleCropResult(Intent data) {
        Intent result = new Intent();
        result.setData(Uri.parse(data.getStringExtra("imagePath")));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
