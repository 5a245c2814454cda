package com.pelneno.UChatPay.chat.activity.forward;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelneno.UChatPay.chat.activity.more.UChatPhotoEditorActivity;

import java.io.File;

/**
 * Takes one photo with the device camera. For "upgradeAccount" the photo goes back to the caller as
 * a file Uri string in "imagePath"; from the chat room or the forward start screen it opens the photo
 * editor, which sends it to the open chat ("chatroomActivity") or on to the forward screen.
 */
public class WhatsappCameraActivity extends AppCompatActivity {
    private static final int REQUEST_CAPTURE = 300;
    private static final String KEY_PHOTO_PATH = "photoPath";
    private String fromActivity = "";
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("fromActivity")) {
            fromActivity = getIntent().getStringExtra("fromActivity");
        } else if (getIntent().hasExtra("parentActivity")) {
            fromActivity = getIntent().getStringExtra("parentActivity");
        }
        // After a restart the camera is already open, so it is not launched twice.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_PATH) != null) {
            photoFile = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "Camera error", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs();
        }
        photoFile = new File(storageDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName(), photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(takePictureIntent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_PHOTO_PATH, photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Cancelled, or the camera wrote nothing: the caller gets no image.
        if (resultCode != RESULT_OK || photoFile == null || photoFile.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if ("upgradeAccount".equals(fromActivity)) {
            Intent result = new Intent();
            result.putExtra("imagePath", Uri.fromFile(photoFile).toString());
            setResult(RESULT_OK, result);
        } else {
            Intent intent = new Intent(this, UChatPhotoEditorActivity.class);
            intent.putExtra("type", "Image");
            intent.putExtra("fromActivity", fromActivity);
            intent.putExtra("fromGallery", false);
            intent.putExtra("imagePath", photoFile.getAbsolutePath());
            startActivity(intent);
        }
        finish();
    }
}
