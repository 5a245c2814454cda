/*
 * Shows a full-screen, title-less dialog that thanks the sender of an e-Angpao, and reports a
 * thank-you tap to the server. showTransferAnimationDialog builds the dialog and reads the account
 * JSON into BaseActivity.user_name. It then starts a sender-status request and shows the dialog.
 * Server results come back to this class's callbacks, which choose their work by request id. The
 * showPopUp flag stops a second dialog from opening over the first. onClick and the callbacks use
 * mActivity and dialog, so showTransferAnimationDialog has to run before them.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.dilog_view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel.CheckCNYReciverAndSenderThankYouViewModel
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel.CheckCNYReciverAndSenderViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack

import org.json.JSONException
import org.json.JSONObject

class CNYUserSenderAngpaoAnimationDialogView : Fragment(), ServiceCallBack, View.OnClickListener {

    lateinit var mActivity: Activity
    lateinit var imgTransferAnimation: ImageView
    lateinit var dialog: Dialog
    lateinit var thanks_button: Button
    /**
     * Set false once the dialog shows. It goes back to true on a thank-you tap, a thank-you
     * response, a cancel by back or outside touch, or any error.
     */
    var showPopUp = true
    lateinit var textView188: TextView

    companion object {
        /**
         * Creates the shared instance on the first call and returns that same object on later
         * calls.
         */
        fun getInstance(): CNYUserSenderAngpaoAnimationDialogView {
            if (userSenderAngpaoAnimationDialogView == null) {
                userSenderAngpaoAnimationDialogView = CNYUserSenderAngpaoAnimationDialogView()
            }
            return userSenderAngpaoAnimationDialogView!!
        }

        /**
         * This is a public var, so callers can set it to null, and the next getInstance call then
         * builds a new instance.
         */
        var userSenderAngpaoAnimationDialogView: CNYUserSenderAngpaoAnimationDialogView? = null
    }

    /**
     * The JSONObject constructor and getString throw before dialog.show is reached, so a failure
     * leaves showPopUp true and no dialog on screen.
     */
    @Throws(JSONException::class)
    fun showTransferAnimationDialog(activity: Activity) {
        // While showPopUp is false the call does nothing, so repeated calls never stack dialogs.
        if (showPopUp) {
            mActivity = activity
            dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Closing with back or an outside touch resets showPopUp, so later calls can show
            // the dialog again.
            dialog.setCancelable(true)
            dialog.setOnCancelListener { showPopUp = true }
            dialog.setContentView(R.layout.fragment_transfer_animation_angpao_cny_2022_sender_dialog)
            // A transparent window background lets the layout's own shape show, and MATCH_PARENT
            // stretches the dialog to the whole screen.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imgTransferAnimation = dialog.findViewById(R.id.img_transfer_animation)
            thanks_button = dialog.findViewById(R.id.thanks_button)
            textView188 = dialog.findViewById(R.id.textView188)
            // The tap is handled in this class's onClick.
            thanks_button.setOnClickListener(this)

            //get user Details for name
            val jObjUserDetails = JSONObject(BaseActivity.accountDetailsJSON)
            // The stored name is sent again later by onClick with the thank-you request.
            BaseActivity.user_name = jObjUserDetails.getString("username")

            //check sender status
            val checkCNYReciverAndSenderViewModel = CheckCNYReciverAndSenderViewModel()
            // Its reply arrives in onRequestComplete under API_CHECK_CNY_SENDER_RECEIVER.
            checkCNYReciverAndSenderViewModel.callCheckCNYReciverAndSenderWebservice(mActivity, this, BaseActivity.user_name, "sender", ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER)

            //greeting with the sender's name
            textView188.text= jObjUserDetails.getString("transfer_sendername")+"\nthank you for the e-Angpao!" +"\nWishing you and your family\npeace and prosperity"
            dialog.show()
            showPopUp = false
        }
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.thanks_button) {
            try {
                showPopUp = true
                val checkCNYReciverAndSenderViewModel = CheckCNYReciverAndSenderThankYouViewModel()
                // The dialog stays open until the thank-you reply or an error arrives.
                checkCNYReciverAndSenderViewModel.callCheckCNYReciverAndSenderWebservice(mActivity, this, BaseActivity.user_name, "sender", ServiceCallBack.API_CHECK_CNY_THANK_YOU)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestComplete(response: Any, requestId: Int) {
        // The status reply is only parsed. A missing "data" object throws, and the catch only
        // prints it, so the dialog is left unchanged.
        if ((requestId == ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER)) {
            try {
                val res = JSONObject(response.toString())
                res.getJSONObject("data")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if ((requestId == ServiceCallBack.API_CHECK_CNY_THANK_YOU)) {
            showPopUp = true
            dialog.dismiss()
        }
    }

    /**
     * An error for any request id closes the dialog. If dialog was never set, the lateinit access
     * throws and the catch prints it.
     */
    override fun onError(message: String, requestId: Int) {
        try {
            showPopUp = true
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A cancelled request leaves the dialog and showPopUp as they are.
     */
    override fun onRequestCancel(message: String, requestId: Int) {

    }

}
