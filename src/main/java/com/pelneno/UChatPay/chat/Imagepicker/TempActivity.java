/*
 * Hosts one photo pick: onCreate takes the shared PickerManager from GlobalHolder, binds it to
 * this activity and starts the permission check, then permission and activity results are passed
 * back into that manager, which runs capture, crop and result handling.
 */
package com.pelneno.UChatPay.chat.Imagepicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TempActivity extends AppCompatActivity
 {

     PickerManager pickerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pickerManager = GlobalHolder.getInstance().getPickerManager();
        // Rebinds the manager to this activity so the intents it starts return their results here.
        pickerManager.setActivity(this);

        pickerManager.pickPhotoWithPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, from either request, ends the activity without calling
        // the manager.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            // camera pick
            case 200: {
                // When the result carries no URI, the manager's stored image file is used as the
                // source for cropping.
                Uri uri = data != null && data.getData() != null ? data.getData() : pickerManager.getImageFile();
                pickerManager.setUri(uri);
                pickerManager.startCropActivity();
            }
            break;

            // crop result
            case 69: {
                // Without result data there is nothing to hand to the manager, so the activity
                // closes.
                if (data != null)
                    pickerManager.handleCropResult(data);
                else
                    finish();
            }
            break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 201: permission request code
        if (requestCode == 201) {
            pickerManager.handlePermissionResult(grantResults);
        }else {
            finish();
        }
    }


}
