/*
 * Short-lived activity that drives a pick through the shared PickerManager from GlobalHolder and
 * then routes the result. onCreate binds itself to the manager and starts the permission-guarded
 * pick. The manager's permission result (201), capture or pick result (200) and crop result (69)
 * all come back through this activity's callbacks. For code 200, images go to the photo editor
 * (chatroom) or to cropping. Every other file is treated as a video and forwarded to
 * PhotoVideoRedirectActivity, compressed first when over 20 MB. Any non-OK result just finishes.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade.Imagepicker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.UChatPay.chat.activity.forward.PhotoVideoRedirectActivity;
import com.pelneno.UChatPay.chat.activity.more.UChatPhotoEditorActivity;
import com.pelneno.UChatPay.chat.activity.utils.PathUtil;
import com.pelneno.UChatPay.chat.customWidget.videocompressor.VideoCompress;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLConnection;

public class TempActivity extends AppCompatActivity {

    /**
     * Manager shared through GlobalHolder; its URI and file state outlive this activity instance.
     */
    PickerManager pickerManager;
    boolean isFromProfile = false;
    boolean isChatroomActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pickerManager = GlobalHolder.getInstance().getPickerManager();
        // Must come before the pick, because the manager launches intents and toasts from its
        // activity field.
        pickerManager.setActivity(this);
        pickerManager.pickPhotoWithPermission();
        // The flags are read after the pick starts; they are first consulted in onActivityResult,
        // which runs after onCreate returns.
        getDataFromIntent();


    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick, capture or crop ends the flow without forwarding anything.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == 200) {

            Uri imageUri;
            // A camera capture written to EXTRA_OUTPUT may return no data Intent, so the URI then
            // comes from the manager's own file.
            if (data != null) {
                imageUri = data.getData();
            } else {
                imageUri = pickerManager.getImageFile();
            }
            // Stays empty if path resolution throws.
            String imagePath = "";
            try {
                imagePath = PathUtil.getPath(TempActivity.this, imageUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Classified only by file-name extension through isImageFile.
            if (isImageFile(imagePath)) {
                pickerManager.setUri(imageUri);

                if (isChatroomActivity) {

                    Intent intent = new Intent(TempActivity.this, UChatPhotoEditorActivity.class);
                    intent.putExtra("type", "Image");
                    intent.putExtra("fromActivity", "chatroomActivity");
                    intent.putExtra("fromGallery", true);
                    // The editor receives the URI string, not the resolved file path.
                    intent.putExtra("imagePath", imageUri.toString());

                    startActivity(intent);
                    finish();
                } else {
                    // The crop activity reports back under request code 69.
                    pickerManager.startCropActivity(isFromProfile);
                }
            } else {
                // Anything whose extension is not an image type takes this video route.
                Intent i = new Intent(TempActivity.this, PhotoVideoRedirectActivity.class);
                i.putExtra("THUMB", "");
                i.putExtra("WHO", "Video");

                final File file = new File(imagePath);
                // Integer division truncates at each step; a 25,000,000-byte file is 24414 KB,
                // then 23 MB, which exceeds 20 and is compressed. A 15 MB file (15360 KB) passes
                // the first check but not the second, so it is sent uncompressed like small files.
                long sizeKb = file.length() / 1024;
                if (sizeKb > 1000) {
                    long sizeMb = sizeKb / 1024;
                    if (sizeMb > 20) {
                        // Held in a one-element array so the anonymous listener can replace the
                        // dialog; onStart swaps in a fresh instance before showing it.
                        final ProgressDialog[] videoComplete = {new ProgressDialog(TempActivity.this)};
                        // Output is written beside the source with a "_compressed" suffix, which
                        // onSuccess then forwards as PATH.
                        VideoCompress.compressVideoLow(file.getPath(), file.getPath() + "_compressed", new VideoCompress.CompressListener() {
                            @Override
                            public void onStart() {


                                videoComplete[0] = new ProgressDialog(TempActivity.this);
                                videoComplete[0].setMessage("Processing Video..");
                                videoComplete[0].setCancelable(false);
                                videoComplete[0].setCanceledOnTouchOutside(false);
                                videoComplete[0].show();
                            }

                            @Override
                            public void onFail() {
                                // On failure nothing is forwarded; the activity simply closes.
                                videoComplete[0].dismiss();
                                finish();


                            }

                            @Override
                            public void onSuccess() {

                                videoComplete[0].dismiss();
                                i.putExtra("PATH", file.getPath() + "_compressed");
                                startActivity(i);
                                finish();
                            }

                            @Override
                            public void onProgress(float percent) {


                            }


                        });
                    } else {

                        i.putExtra("PATH", imagePath);
                        startActivity(i);
                        finish();
                    }
                } else {

                    i.putExtra("PATH", imagePath);
                    startActivity(i);
                    finish();

                }

            }
        } else if (requestCode == 69) {
            // A crop that returns no data ends the flow.
            if (data != null) {
                pickerManager.handleCropResult(data);
            } else {
                finish();
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 201 is the manager's permission request code; any other code closes the activity.
        if (requestCode == 201) {
            pickerManager.handlePermissionResult(grantResults);
        } else {
            finish();
        }
    }

    public void getDataFromIntent() {
        if (getIntent() != null) {
            // Each flag defaults to false when its extra is absent.
            if (getIntent().hasExtra("isFromProfile")) {
                isFromProfile = getIntent().getBooleanExtra("isFromProfile", false);
            }

            if (getIntent().hasExtra("isChatroom")) {
                isChatroomActivity = getIntent().getBooleanExtra("isChatroom", false);
            }

        }
    }

    /**
     * Guesses the MIME type from the name's extension alone, never from file content; a null guess
     * counts as not an image.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

}
