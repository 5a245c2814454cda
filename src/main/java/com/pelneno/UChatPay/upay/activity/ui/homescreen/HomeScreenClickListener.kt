/*
 * Routes taps on the home screen's drawer and feature icons to their actions, using the
 * HomeScreenActivityView passed in as context, intent source and holder of shared state. Most
 * feature icons start PostMainActivity with a KEY_FRAGMENT extra naming the screen, gated by
 * prefManager.isMalaysian, Utility.doubleClickPrevent and, for deposit, connectivity. The location
 * and what's-new icons need location access, ask myLocation for a fix, then wait two seconds
 * behind a blocking progress dialog before reading BaseActivity.mLatitude and mLongitude and
 * calling the view model. Transfer reads the BaseActivity account type and upgrade status to
 * choose between upgrade dialogs and the transfer screen.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.login.QRScan
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.Utility

/**
 * The activity must have drawer, prefManager and myLocation set before a click that uses them
 * arrives, since each is dereferenced with !!.
 */
class HomeScreenClickListener(private val homeScreen: HomeScreenActivityView) : View.OnClickListener {

    /**
     * Dispatches on the clicked view's id; ids not listed reach the empty else branch and do
     * nothing.
     */
    override fun onClick(view: View) {

        when (view.id) {
            //------------------- DrawerLayout Content Listener ---------------------------//
            R.id.nav_header_close_icon -> {
                // Closes the drawer anchored at the end edge, which is the right side in
                // left-to-right layouts.
                homeScreen.drawer!!.closeDrawer(GravityCompat.END)
                return
            }
            R.id.nav_header_qr_icon -> {
                homeScreen.drawer!!.closeDrawer(GravityCompat.END)
                // The drawer is closed before navigating; the KEY_FRAGMENT extra carries which
                // fragment constant is requested.
                homeScreen.startActivity(Intent(homeScreen, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.QR_CODE_FRAGMENT))
                return
            }
            R.id.nav_bar_upgradeBtn -> {
                homeScreen.drawer!!.closeDrawer(GravityCompat.END)
                homeScreen.startActivity(Intent(homeScreen, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT))
                return
            }

            //------------------ HomeScreen Main Content Listener ------------------//

            R.id.location_icon -> {
                // Both location access checks on the activity must pass; otherwise only the
                // permission request in the else branch runs.
                if (homeScreen.canAccessLocation() && homeScreen.canAccessCoreLocation()) {
                    // A false result from getLocation shows the settings alert and stops, so no
                    // progress dialog or request follows.
                    if (!homeScreen.myLocation!!.getLocation(homeScreen, homeScreen)) {
                        homeScreen.showSettingsAlert()
                        return
                    }
                    // Handler() binds to the calling thread's looper, here the UI thread, so the
                    // delayed block can dismiss dialogs and show toasts.
                    val handler = Handler()
                    val progressDialog = ProgressDialog(homeScreen)
                    progressDialog.setTitle(homeScreen.getString(R.string.app_name))
                    progressDialog.setMessage("Please wait while we retrieve your location")
                    progressDialog.show()
                    // Made non-cancelable so back or outside touches cannot close it during the
                    // wait; only the delayed block dismisses it.
                    progressDialog.setCancelable(false)
                    progressDialog.setCanceledOnTouchOutside(false)
                    // The fix is not awaited: after a fixed 2000 ms the block reads whatever
                    // coordinates BaseActivity holds at that moment.
                    handler.postDelayed({
                        progressDialog.dismiss()

                        // The request is skipped only when both coordinates are still empty
                        // strings; if either is set, it proceeds with both values.
                        if (BaseActivity.mLatitude == "" && BaseActivity.mLongitude == "") {
                            Toast.makeText(homeScreen, "Please wait while we retrieve your location", Toast.LENGTH_SHORT).show()
                            return@postDelayed
                        }

                        // Passes the activity twice, the ServiceCallBack.API_NEAR_BY id and the
                        // coordinates read at this moment.
                        homeScreen.mHomeScreenActivityViewModel.callNearByWebservice(homeScreen, homeScreen, ServiceCallBack.API_NEAR_BY, BaseActivity.mLatitude, BaseActivity.mLongitude)

                    }, 2000)

                } else {
                    // Requests the INITIAL_PERMS set under the INITIAL_REQUEST code; this branch
                    // starts no location work itself.
                    homeScreen.requestPermissions(homeScreen.INITIAL_PERMS, homeScreen.INITIAL_REQUEST)
                }
            }

            R.id.new_icon -> {
                if (homeScreen.canAccessLocation() && homeScreen.canAccessCoreLocation()) {
                    // Unlike the location icon, a false result here shows the settings alert
                    // without returning, so the progress dialog and delayed request still follow.
                    if (!homeScreen.myLocation!!.getLocation(homeScreen, homeScreen)) {
                        homeScreen.showSettingsAlert()
                    }

                    val handler = Handler()
                    val progressDialog = ProgressDialog(homeScreen)
                    progressDialog.setTitle(homeScreen.resources.getString(R.string.app_name))
                    progressDialog.setMessage("Please wait while we retrieve your location")
                    progressDialog.show()
                    progressDialog.setCancelable(false)
                    progressDialog.setCanceledOnTouchOutside(false)
                    handler.postDelayed({
                        progressDialog.dismiss()
                        // The coordinate check gates the call even though callWhatsNewWebservice
                        // is not given the coordinates.
                        if (BaseActivity.mLatitude == "" && BaseActivity.mLongitude == "") {
                            Toast.makeText(homeScreen, "Please wait while we retrieve your location", Toast.LENGTH_SHORT).show()
                            return@postDelayed
                        }
                        homeScreen.mHomeScreenActivityViewModel.callWhatsNewWebservice(homeScreen, homeScreen, ServiceCallBack.API_WHATS_NEW)
                    }, 2000)
                } else {
                    homeScreen.requestPermissions(homeScreen.INITIAL_PERMS, homeScreen.INITIAL_REQUEST)
                }
            }

            R.id.deposit_icon -> {
                // Connectivity is checked before nationality, so an offline user sees the
                // connection toast even when the feature would be refused.
                if (ConnectionChecker.instance.isConnected(homeScreen)) {
                    if (homeScreen.prefManager!!.isMalaysian) {
                        // A false result from doubleClickPrevent drops the tap silently, with no
                        // toast.
                        if (Utility.instance.doubleClickPrevent()) {
                            // mFlagOptions on the activity records the chosen option before
                            // navigation starts.
                            homeScreen.mFlagOptions = AppConstants.DEPOSIT_FRAGMENT
                            homeScreen.startActivity(Intent(homeScreen, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
                        }
                    } else {
                        Toast.makeText(homeScreen, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(homeScreen, homeScreen.resources.getString(R.string.plz_check_internet_connection), Toast.LENGTH_LONG).show()
                }
            }

            R.id.request_icon -> {
                // Here the double-click check comes first, so a rapid second tap is dropped before
                // the nationality check and shows no toast.
                if (Utility.instance.doubleClickPrevent()) {
                    if (homeScreen.prefManager!!.isMalaysian) {
                        homeScreen.mFlagOptions = AppConstants.REQUEST_FRAGMENT
                        homeScreen.startActivity(Intent(homeScreen, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.REQUEST_FRAGMENT))
                    } else {
                        Toast.makeText(homeScreen, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            R.id.transfer_icon -> {
                if (homeScreen.prefManager!!.isMalaysian) {
                    if (Utility.instance.doubleClickPrevent()) {
                        homeScreen.mFlagOptions = AppConstants.TRANSFER_FRAGMENT
                        // Stays 0 if upgradeStatusType fails to parse; for example "2" becomes 2,
                        // while a non-numeric string leaves 0.
                        var ValulePlacement = 0
                        try {
                            val UpgradeStatusIntValue = BaseActivity.upgradeStatusType
                            ValulePlacement = UpgradeStatusIntValue.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Only non-BASIC accounts reach the transfer screen; BASIC accounts get a
                        // dialog chosen by status, where Active, Failed and any unmatched value
                        // share the upgrade message, Pending gets its own dialog and Disable an
                        // error dialog.
                        if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                            if (ValulePlacement == BaseActivity.ActiveStatus) {
                                Utility.instance.ShowUpgradeMsgDialog(homeScreen)
                            } else if (ValulePlacement == BaseActivity.PendingStatus) {
                                Utility.instance.ShowUpgradePending(homeScreen)
                            } else if (ValulePlacement == BaseActivity.FailedStatus) {
                                Utility.instance.ShowUpgradeMsgDialog(homeScreen)
                            } else if (ValulePlacement == BaseActivity.DisableStatus) {
                                Utility.instance.ShowUpgradeMsgDialogError(homeScreen)
                            } else {
                                Utility.instance.ShowUpgradeMsgDialog(homeScreen)
                            }
                        } else {
                            homeScreen.startActivity(Intent(homeScreen, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_FRAGMENT))
                        }
                    }
                } else {
                    Toast.makeText(homeScreen, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.split_bill_icon -> {
                if (Utility.instance.doubleClickPrevent()) {
                    if (homeScreen.prefManager!!.isMalaysian) {
                        homeScreen.startActivity(Intent(homeScreen, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SPLIT_BILL_FRAGMENT))
                    } else {
                        Toast.makeText(homeScreen, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            R.id.scan_icon -> {
                if (homeScreen.prefManager!!.isMalaysian) {
                    // Clears any earlier scan result before a new scan may start.
                    BaseActivity.qrCodeResult = ""
                    // The permission request is not awaited, and the check below reads the current
                    // state, so the scanner opens on this tap only if camera permission was
                    // already granted.
                    ActivityCompat.requestPermissions(BaseActivity.getActivecontext(), arrayOf(Manifest.permission.CAMERA), homeScreen.MY_CAMERA_REQUEST_CODE)
                    if (ContextCompat.checkSelfPermission(BaseActivity.getActivecontext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
                        val intent = Intent(homeScreen.applicationContext, QRScan::class.java)
                        // If QRScan is already in the task, the activities above it are closed
                        // instead of another copy being stacked on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        homeScreen.startActivity(intent)
                    }
                } else {
                    Toast.makeText(homeScreen, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.tag_icon -> {
                Toast.makeText(homeScreen, "Coming soon...", Toast.LENGTH_SHORT).show()
            }
            //----------------------------Balance Link------------------------//
            R.id.balance_icon -> if (homeScreen.prefManager!!.isMalaysian) {
                // Nationality is checked before the double-click guard, unlike request and split
                // bill; the view model fetches the balance given only the activity.
                if (Utility.instance.doubleClickPrevent()) homeScreen.mHomeScreenActivityViewModel.callShowBalanceMethod(homeScreen)
            } else {
                Toast.makeText(homeScreen, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
            }
            else -> {
            }
        }
    }
}
