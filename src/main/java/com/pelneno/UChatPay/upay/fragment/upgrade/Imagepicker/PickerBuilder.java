package com.pelneno.UChatPay.upay.fragment.upgrade.Imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts one image pick: source 0 picks from the gallery, 1 takes a photo with the camera. The
 * picked image is cropped and then handed to the listener as a file Uri.
 */
public class PickerBuilder {

    public static final int SELECT_FROM_GALLERY = 0;
    public static final int SELECT_FROM_CAMERA = 1;

    private Activity activity;
    private PickerManager pickerManager;
    private boolean isFromProfile;
    private boolean isChatroom;

    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    public PickerBuilder(Activity activity, int type, boolean isFromProfile, boolean isChatroom) {
        this.activity = activity;
        this.isFromProfile = isFromProfile;
        this.isChatroom = isChatroom;
        pickerManager = (type == SELECT_FROM_GALLERY) ? new GalleryPickerManager(activity) : new CameraPickerManager(activity);
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        pickerManager.setOnImageReceivedListener(listener);
        return this;
    }

    /**
     * The cropped file always has a fixed name pattern, and the cropper keeps its own colours, so
     * these two settings change nothing.
     */
    public PickerBuilder withTimeStamp(boolean withTimeStamp) {
        return this;
    }

    public PickerBuilder setCropScreenColor(int cropScreenColor) {
        return this;
    }

    public void start() {
        GlobalHolder.getInstance().setPickerManager(pickerManager);
        Intent intent = new Intent(activity, TempActivity.class);
        intent.putExtra("isFromProfile", isFromProfile);
        intent.putExtra("isChatroom", isChatroom);
        activity.startActivity(intent);
    }

    /**
     * Picks an existing image with the system picker; no permission is needed for that.
     */
    static class GalleryPickerManager extends PickerManager {

        GalleryPickerManager(Activity activity) {
            super(activity);
        }

        @Override
        public void pickPhotoWithPermission() {
            sendToExternalApp();
        }

        @Override
        protected void sendToExternalApp() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 200);
        }
    }
}
