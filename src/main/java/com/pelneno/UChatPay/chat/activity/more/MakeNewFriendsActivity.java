/*
 * Runs the screen for finding new friends. On start it asks for fine-location permission, checks
 * that a GPS or network provider is on, and then requests a fix through MyLocation to fill the
 * inherited mLatitude and mLongitude. A single click listener routes the back, nearby, shake,
 * privacy and buddies widgets. gotoFriendsNearby copies the coordinates into BaseActivity's static
 * fields before opening FriendsNearByActivity. A badge shows the near-by request count, refreshed
 * on create and on every resume. Refusing permission, or leaving both providers off, closes the
 * activity.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.more.locationaddress.MyLocation;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class MakeNewFriendsActivity extends BaseActivityChat {

    private PrefManager prefManager;

    private RelativeLayout rl_back;

    private Button friendsNearByBtn, shakeBtn, privacyBtn;

    private ImageView buddies_imageView,iv_center;

    public RelativeLayout rlNotifications;
    public TextView txtNotification;

    private static final int INITIAL_REQUEST = 13;
    private static final String[] INITIAL_PERMS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private LocationManager locationManager;
    private boolean isGpsProviderEnabled, isNetworkProviderEnabled;
    /**
     * This request code ties the settings screen launched from checkGPSSetting to the check in
     * onActivityResult.
     */
    private static final int REQUEST_GPS_SETTINGS = 22;


    /**
     * If the constructor throws, this stays null and askForLocation does nothing, so no
     * coordinates are set.
     */
    private MyLocation myLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActiveContext(this);

        setContentView(R.layout.activity_make_new_friends);

        try {
            myLocation = new MyLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initUI();

        initNotification();

        // The permission request runs after initUI and initNotification, so the views exist
        // whatever the result. Granted leads to the provider check; denied shows a toast and
        // finishes.
        new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(isGranted -> {
            if (isGranted) {
                checkGPSSetting();
            } else {
                Log.d("locationdebug", "coarse location not enabled");
                Toast.makeText(this, "Enable location permission to use this feature", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * initialize UI
     */
    private void initUI() {
        rl_back = findViewById(R.id.rl_back);
        friendsNearByBtn = findViewById(R.id.friendsNearByBtn);
        shakeBtn = findViewById(R.id.shakeBtn);
        privacyBtn = findViewById(R.id.privacyBtn);
        buddies_imageView = findViewById(R.id.buddies_imageView);
        iv_center = findViewById(R.id.iv_center);

        rl_back.setOnClickListener(widget_clicklistener);
        friendsNearByBtn.setOnClickListener(widget_clicklistener);
        shakeBtn.setOnClickListener(widget_clicklistener);
        privacyBtn.setOnClickListener(widget_clicklistener);
        buddies_imageView.setOnClickListener(widget_clicklistener);

        prefManager = new PrefManager(this);

        // Loads the theme setting into the centre image and falls back to the bundled drawable if
        // loading fails.
        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
    }

    /**
     * Widget click listener
     */
    View.OnClickListener widget_clicklistener = view -> {
        singleClickOnly(view);

        // Only the five listed ids act; any other view passed here is ignored.
        switch (view.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.friendsNearByBtn:
                gotoFriendsNearby();
                break;
            case R.id.shakeBtn:
                // Shake and buddies request the permission again on each tap. A denial here opens
                // goToSettings instead of closing the screen.
                new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(isGranted -> {
                    if (isGranted) {
                        startActivity(new Intent(this, ShakeItActivity.class));
                    } else {
                        goToSettings();
                    }
                });
                break;
            case R.id.privacyBtn:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.buddies_imageView:
                new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(isGranted -> {
                    if (isGranted) {
                        startActivity(new Intent(this, NewBuddiesActivity.class));
                    } else {
                        goToSettings();
                    }
                });
                break;
        }
    };

    public void initNotification() {
        rlNotifications = findViewById(R.id.rlNotifications);
        txtNotification = findViewById(R.id.txtNotification);

        try {
            // The count comes back as a string. "0" hides the badge and any other value is shown
            // as is, so "3" shows a badge reading 3. An exception, such as a null count failing on
            // equals, leaves the badge unchanged.
            String count = dBChat.getCountNearBy();
            if (!count.equals("0")) {
                rlNotifications.setVisibility(View.VISIBLE);
                txtNotification.setText(count);
            } else {
                rlNotifications.setVisibility(View.GONE);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // This repeats initNotification's logic on every resume, so the badge reflects
            // requests made or answered on other screens.
            String count = dBChat.getCountNearBy();

            if (!count.equals("0")) {
                rlNotifications.setVisibility(View.VISIBLE);
                txtNotification.setText(count);
            } else {
                rlNotifications.setVisibility(View.GONE);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    private void gotoFriendsNearby() {

        try {
            // The coordinates are copied at tap time. If no fix has arrived yet, whatever values
            // mLatitude and mLongitude currently hold are passed on.
            BaseActivity.mLatitude = mLatitude;
            BaseActivity.mLongitude = mLongitude;
            startActivity(new Intent(this, FriendsNearByActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void checkGPSSetting() {
        // locationManager is first assigned here. onActivityResult reads it, which works because
        // this method is the only place that starts REQUEST_GPS_SETTINGS.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // A dialog appears only when both providers are off; either provider alone is enough to
        // ask for a fix.
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("Location Permission");
            alertDialogBuilder.setMessage("The app needs location permissions. Please grant this permission to continue using the features of the app.");
            // The dialog can't be cancelled, so the user must either open settings or accept that
            // the screen will close.
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
            });

            alertDialogBuilder.setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                Log.d("locationdebug", "coarse location not enabled");
                Toast.makeText(this, "Enable GPS to use this feature", Toast.LENGTH_SHORT).show();
                finish();
            });

            alertDialogBuilder.show();
        } else {
            askForLocation();
        }
    }

    /**
     * The first fix becomes the chat's position (BaseActivityChat.mLatitude/mLongitude), which
     * Friends nearby and Shake send.
     */
    private void askForLocation() {
        if (myLocation != null) {
            myLocation.getLocation(this, location -> {
                // A null fix is ignored, leaving the previous coordinates in place.
                if (location != null) {
                    mLatitude = String.valueOf(location.getLatitude());
                    mLongitude = String.valueOf(location.getLongitude());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GPS_SETTINGS) {
            Log.d("locationdebug", "REQUEST_GPS_SETTINGS");
            // The providers are read again after returning from settings rather than using
            // resultCode. If either is now on, a fix is requested; otherwise the screen closes.
            isGpsProviderEnabled = locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
            isNetworkProviderEnabled = locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER);

            if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
                Log.d("locationdebug", "coarse location not enabled");
                Toast.makeText(this, "Enable GPS to use this feature", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                askForLocation();
            }
        }
    }

}
