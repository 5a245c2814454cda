package com.pelneno.UChatPay.upay.old.others;

import android.graphics.Bitmap;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The camera/gallery crop screen of the account upgrade (passport): the same steps as
 * UploadCroppingImage, but the saved crop's path is handed back through BaseActivity.picturePath,
 * which the upgrade screen reads in onResume. The path stays empty when saving fails.
 */
public class UploadCroppingImageUpgrade extends UploadCroppingImage {

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        try {
            Bitmap bitmap = result.getBitmap();
            File mFolder = new File(getFilesDir(), getResources().getString(R.string.app_folder_name));
            File mFolderUpload = new File(mFolder, "Upload");
            mFolderUpload.mkdirs();
            File file = new File(mFolderUpload, "uploadupgrade.jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            BaseActivity.picturePath = file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onBackPressed();
    }
}
