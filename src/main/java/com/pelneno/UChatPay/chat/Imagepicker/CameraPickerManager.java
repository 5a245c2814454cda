package com.pelneno.UChatPay.chat.Imagepicker;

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

/**
 * Picker that captures with the camera app: it creates a file in app storage, shares its content
 * URI, and has the camera write the full image there.
 */
public class CameraPickerManager extends PickerManager {

    String mCurrentPhotoPath;


    public CameraPickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void sendToExternalApp() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                // If the file can't be created, the camera is never launched, so no result comes
                // back to the activity.
                return;
            }
            // Continue only if the File was successfully created
            mProcessingPhotoUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName(),
                    photoFile);
            // With EXTRA_OUTPUT set, the camera's result intent may carry no data URI, so
            // TempActivity falls back to pickerManager.getImageFile().
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mProcessingPhotoUri);
            // 200: camera request code, handled in TempActivity
            activity.startActivityForResult(takePictureIntent, 200);



        }else {
            Toast.makeText(activity, "Camera error", Toast.LENGTH_LONG).show();
        }
    }


    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random part before ".jpg", so two captures in the same second
        // still get different names. If storageDir is null, the system temp directory is used.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        // picturePath is only overwritten when it already holds a value. A null path stays null.
        if (BaseActivity.picturePath != null) {
            BaseActivity.picturePath = mCurrentPhotoPath;
        }
        return image;
    }


}
