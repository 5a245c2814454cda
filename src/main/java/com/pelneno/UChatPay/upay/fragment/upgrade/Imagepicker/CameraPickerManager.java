/*
 * Starts the system camera so that it writes its photo to a new temporary JPEG in the app's
 * external pictures directory. sendToExternalApp overrides the PickerManager hook. It creates the
 * file, stores its FileProvider content URI in the inherited mProcessingPhotoUri, and launches the
 * capture with request code 200, which TempActivity.onActivityResult handles. If no camera app
 * resolves, it shows only a toast. If the file cannot be created, it also finishes the hosting
 * activity.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade.Imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraPickerManager extends PickerManager {

    /**
     * Absolute path of the most recently created temp image file.
     */
    String mCurrentPhotoPath;

    public CameraPickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void sendToExternalApp() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(activity, "Camera error", Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            // The authority passed here is the package name, so the manifest's FileProvider must
            // declare that same authority or this call throws.
            mProcessingPhotoUri = FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mProcessingPhotoUri);
            // Request code 200 is the value TempActivity matches when the capture returns.
            activity.startActivityForResult(takePictureIntent, 200);
        } else {
            Toast.makeText(activity, "Camera error", Toast.LENGTH_LONG).show();
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between prefix and suffix, so two captures
        // within the same second still get distinct files.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        // Overwrites the shared BaseActivity.picturePath only when it already holds a value.
        if (BaseActivity.picturePath != null) BaseActivity.picturePath = mCurrentPhotoPath;
        return image;
    }
}
