package com.pelneno.UChatPay.chat.activity.forward;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for a set of runtime permissions on behalf of an activity. The activity hands its
 * onRequestPermissionsResult to this helper, which then tells the listener whether all were granted.
 */
public class RunTimePermission {
    private static final int REQUEST_CODE = 1001;
    private final Activity activity;
    private RunTimePermissionListener runTimePermissionListener;

    public RunTimePermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Permissions already held are not asked for again. When all are held the listener is told at once.
     */
    public void requestPermission(String[] permissions, RunTimePermissionListener runTimePermissionListener) {
        this.runTimePermissionListener = runTimePermissionListener;
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            runTimePermissionListener.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || runTimePermissionListener == null) {
            return;
        }
        // An empty result means the request was interrupted, which counts as a denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            runTimePermissionListener.permissionGranted();
        } else {
            runTimePermissionListener.permissionDenied();
        }
    }

    public interface RunTimePermissionListener {
        void permissionGranted();

        void permissionDenied();
    }
}
