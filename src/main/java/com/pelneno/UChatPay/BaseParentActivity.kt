/*
 * Base activity whose resume hook resets shared chat state, clears the badge and notifications,
 * and, when AppConfig.usbNVpnCheckEnabled is on, warns the user about USB debugging, a connected
 * VPN or USB charging. onResume registers a connectivity receiver and, with the check on, a
 * battery receiver, and onPause unregisters both, so the two hooks must stay paired. The flag
 * field is shared by every check, so each activity instance shows at most one security dialog, and
 * that dialog's quit button exits the process. Shared state lives in BaseActivityChat's statics
 * and in this class's companion object.
 */
package com.pelneno.UChatPay

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.WebSocket
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.NetworkChangeReceiver
import com.pelneno.UChatPay.upay.utility.PrefManager

import me.leolin.shortcutbadger.ShortcutBadger

open class BaseParentActivity : AppCompatActivity() {

    /**
     * Created fresh on each onResume and unregistered in onPause.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    /**
     * Set when any security dialog is shown and never cleared here, so later checks on the same
     * activity instance stay silent.
     */
    var flag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onResume() {
        super.onResume()
        BaseActivityChat.cleanSystemGarbage()
        BaseActivityChat.initializeDatabase()
        BaseActivityChat.imageForwardSingle = "0"
        try {
            // The prefManagerAllsetting reads below depend on this assignment, or an earlier one,
            // having succeeded.
            BaseActivityChat.prefManagerAllsetting = PrefManager(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Resuming resets the stored temporary notification count and the launcher badge to 0, and
        // every notification of this app is cancelled below.
        BaseActivityChat.prefManagerAllsetting.setNotificationCountTemp(0)
        ShortcutBadger.applyCount(BaseActivityChat.getActiveContext(), 0)


        try {
            networkChangeReceiver = NetworkChangeReceiver()
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // Because it is registered here and unregistered in onPause, connectivity changes
            // arrive only while the activity is in the foreground.
            registerReceiver(networkChangeReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()


        // when the socket is connected and F0a has not succeeded yet, request the contact list
        if (BaseActivityChat.webSocketClient != null) {
            if (BaseActivityChat.webSocketClient.isWsConnected) {
                val getF0aSuccessfull = BaseActivityChat.prefManagerAllsetting.getSocketF0aSuccess()
                // Only the exact stored string "0" triggers the contact list request, and only
                // while the socket reports itself connected.
                if (getF0aSuccessfull == "0") {
                    WebSocket.contactList()//contact list
                }
            }
        }

        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (AppConfig.usbNVpnCheckEnabled) {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(mUsbAttachReceiver, filter)
            // ADB_ENABLED is read with a default of 0, so a missing setting counts as debugging
            // off; any nonzero value shows the USB security dialog.
            if (Settings.Secure.getInt(this.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0 && !flag) {
                flag = true
                callDisclosureDialog(getString(R.string.security_title), getString(R.string.security_note))
            }
            try {
                // The flag is tested after the ADB check, so a device with both ADB and a VPN gets
                // only the ADB dialog; exceptions from the VPN lookup are swallowed so resume
                // continues.
                if (checkVPN(connMgr) && !flag) {
                    flag = true
                    callDisclosureDialog(getString(R.string.vpn_security_title), getString(R.string.vpn_security_note))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns true only when the system reports a VPN network that is connected; a null
     * NetworkInfo for TYPE_VPN counts as no VPN.
     */
    open fun checkVPN(connMgr: ConnectivityManager): Boolean {
        val networkInfoVpn = connMgr.getNetworkInfo(ConnectivityManager.TYPE_VPN)
        return if (networkInfoVpn == null) {
            false
        } else {
            networkInfoVpn.isConnected
        }
    }

    /**
     * Inflates security_layout, shows it at once in an AlertDialog and then fills in the title and
     * note; the quit button dismisses the dialog and ends the process with System.exit(0).
     */
    open fun callDisclosureDialog(title: String, note: String) {
        val dialogBuilder = LayoutInflater.from(this).inflate(R.layout.security_layout, null)
        val builder = AlertDialog.Builder(this).setView(dialogBuilder).show()
        var textViewTitle: TextView = dialogBuilder.findViewById(R.id.textViewTitle)
        textViewTitle.setText(title)
        var textViewNote: TextView = dialogBuilder.findViewById(R.id.textViewNote)
        textViewNote.setText(note)
        var quitButton: Button = dialogBuilder.findViewById(R.id.quitButton)
        quitButton.setOnClickListener {
            builder.dismiss()
            System.exit(0)
        }


    }

    override fun onPause() {
        super.onPause()
        // Mirrors the registrations in onResume; the battery receiver is unregistered only under
        // the same AppConfig flag that registered it.
        unregisterReceiver(networkChangeReceiver)
        if (AppConfig.usbNVpnCheckEnabled) {
            unregisterReceiver(mUsbAttachReceiver)
        }
    }

    companion object {


        lateinit var activeContext: Activity

        var popup_data_topup: ArrayList<Map<String, Any>>? = null

        var isFavAccountManaged = false


    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this fires right after registration with
     * the current state as well as on later changes.
     */
    var mUsbAttachReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action

            val status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

            // Only USB power counts: a BATTERY_PLUGGED_USB value triggers the dialog, while AC,
            // wireless or -1 for a missing extra do not.
            val isCharging = status == BatteryManager.BATTERY_PLUGGED_USB

            if (isCharging && !flag) {
                flag = true
                callDisclosureDialog(getString(R.string.security_title), getString(R.string.security_note))
            }
        }
    }

}
