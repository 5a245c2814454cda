/*
 * Answers one yes-or-no question before capture. The result is true only when camera,
 * write-storage and read-storage are all granted, so a single missing grant makes it false.
 */
package com.pelneno.UChatPay.upay.old.others;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the camera capture may start at once: camera and both storage permissions granted.
 */
public class PermissionsCheck {

    public static boolean checkCameraPermission(Activity activity) {
        // The && chain stops at the first permission that is not granted, so later permissions are
        // not checked.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
