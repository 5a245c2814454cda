/*
 * Asks for camera, microphone and storage permissions through a RunTimePermission helper when the
 * activity is created. If they are granted it opens WhatsappCameraActivity, tagged with this
 * activity as its parent, and closes itself. If they are denied it only closes.
 */
package com.pelneno.UChatPay.chat.activity.forward;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.UChatPay.R;

public class ForwardMainActivity extends AppCompatActivity {
    private RunTimePermission runTimePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        runTimePermission = new RunTimePermission(this);
        runTimePermission.requestPermission(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RunTimePermission.RunTimePermissionListener() {
            @Override
            public void permissionGranted() {
                Intent intent = new Intent(ForwardMainActivity.this, WhatsappCameraActivity.class);
                // WhatsappCameraActivity can read this "parentActivity" extra to tell where it was
                // opened from.
                intent.putExtra("parentActivity", "ForwardMainActivity");
                startActivity(intent);
                // finish() runs after startActivity in both callbacks, so this screen does not
                // stay in the back stack.
                finish();
            }

            @Override
            public void permissionDenied() {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers the permission answer to the activity, so it is handed to the helper
        // here. The null check covers a callback that arrives before onCreate has assigned the
        // helper.
        if (runTimePermission != null) {
            runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
