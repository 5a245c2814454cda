/*
 * Shows a full-screen popup telling the user they received e-Duit Raya, using a Fragment subclass
 * only as a holder for a Dialog and as the web-service callback. Callers get the shared object
 * from the companion getter and call showTransferAnimationDialog. That method builds the dialog,
 * reads the username from the account JSON, starts the receiver-check request and shows the
 * dialog. The reply arrives in onRequestComplete, which fills the texts and picks an animation by
 * greeting code. The send button routes by nationality, wallet and account type, and the thank-you
 * button sends a second request whose reply closes the dialog. The lateinit fields are assigned
 * only in showTransferAnimationDialog, so it must run before any click or callback.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.raya.dilog_view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel.CheckRayaReciverAndSenderViewModel
import com.pelneno.UChatPay.upay.fragment.campaigns.raya.viewmodel.CheckRayaReciverAndSenderThankYouViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import org.json.JSONException
import org.json.JSONObject

class RayaUserReceiveAngpaoAnimationDialogView : Fragment(), ServiceCallBack, View.OnClickListener {

    var showPopUp = true
    /**
     * Context for the dialog, preferences, Glide and intents; it is replaced on each popup.
     */
    lateinit var mActivity: Activity
    /**
     * A new Dialog is made for each popup, and the callbacks and clicks always act on the latest
     * one.
     */
    lateinit var dialog: Dialog
    lateinit var imgTransferAnimation: ImageView
    lateinit var txt_zapp_id: TextView
    lateinit var txt_message: TextView
    lateinit var txt_thank_note: TextView
    lateinit var send_button: Button
    lateinit var thanks_button: Button
    lateinit var last_image: ImageView



    @Throws(JSONException::class)
    fun showTransferAnimationDialog(activity: Activity) {
        // showPopUp keeps a second dialog from opening while one is up. It is set back to true
        // by a send tap, a thank-you reply, onError or cancelling the dialog. A request cancel
        // leaves it false, so later calls show nothing.
        if (showPopUp) {
            mActivity = activity
            dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setOnCancelListener { showPopUp = true }
            dialog.setContentView(R.layout.fragment_transfer_animation_angpao_dialog)
            // The transparent window background lets the layout draw its own backdrop across the
            // full-screen window set below.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            imgTransferAnimation = dialog.findViewById<ImageView>(R.id.img_transfer_animation)
            txt_zapp_id = dialog.findViewById<View>(R.id.txt_zapp_id) as TextView
            txt_message = dialog.findViewById<View>(R.id.txt_message) as TextView
            txt_thank_note = dialog.findViewById<View>(R.id.txt_thank_note) as TextView
            send_button = dialog.findViewById<View>(R.id.send_button) as Button
            thanks_button = dialog.findViewById<View>(R.id.thanks_button) as Button
            last_image = dialog.findViewById<View>(R.id.last_image) as ImageView

            // Both buttons go to this object's onClick, which tells them apart by view id.
            send_button.setOnClickListener(this)
            thanks_button.setOnClickListener(this)

            // User info
            val jsonObj = JSONObject(BaseActivity.accountDetailsJSON)
            // getString throws if the key is missing, and the exception propagates per @Throws
            // before the dialog is shown, leaving showPopUp true. The name is kept in BaseActivity
            // so the thank-you request can reuse it.
            BaseActivity.user_name = jsonObj.getString("username")
            val checkCNYReciverAndSenderViewModel = CheckRayaReciverAndSenderViewModel()
            // The request tag is what onRequestComplete matches on, so the dialog is shown first
            // and filled in when the reply arrives.
            checkCNYReciverAndSenderViewModel.callCheckCNYReciverAndSenderWebservice(mActivity, this,
                    BaseActivity.user_name, "receiver", ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER)

            dialog.show()
            showPopUp = false
        }
    }

    override fun onClick(v: View?) {
        // The id decides the branch; ids other than the two buttons fall through and do nothing.
        when (v!!.id) {
            R.id.send_button -> {
                try {
                    // Reset first so that every path through this branch, including the
                    // non-Malaysian toast, allows a later popup.
                    showPopUp = true

                    val prefManager = PrefManager(mActivity)
                    var upgradeStatus = 0
                    if (prefManager.isMalaysian) {
                        // When doubleClickPrevent returns false the tap is ignored and the dialog
                        // stays open.
                        if (Utility.instance.doubleClickPrevent()) {
                            try {
                                // A value that fails to parse leaves upgradeStatus at 0, which is
                                // then compared against the status constants like any other code.
                                upgradeStatus = BaseActivity.upgradeStatusType.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // With an inactive wallet nothing happens and the dialog stays open.
                            if (prefManager.activeWallet) {
                                // Basic accounts get an upgrade message chosen by status, and any
                                // status not listed gets the same dialog as ActiveStatus. Other
                                // account types are sent to the transfer screen.
                                if (BaseActivity.accountType == AppConstants.BASIC) {
                                    if (upgradeStatus == BaseActivity.ActiveStatus) {
                                        Utility.instance.ShowUpgradeMsgDialog(mActivity)
                                    } else if (upgradeStatus == BaseActivity.PendingStatus) {
                                        Utility.instance.ShowUpgradeMsgDialogPending(mActivity, R.drawable.lola_premium_processing, "On Your Way To Be A Premium Zapper!", "Thanks for requesting to become a Premium Zapper! We are currently processing your request which will take 1 business day to complete.")
                                    } else if (upgradeStatus == BaseActivity.FailedStatus) {
                                        Utility.instance.ShowUpgradeMsgDialogPending(mActivity, R.drawable.sad_lola, "Premium Upgrade Request - Pending", "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply.")
                                    } else if (upgradeStatus == BaseActivity.RejectStatus) {
                                        Utility.instance.ShowUpgradeMsgDialogError(mActivity)
                                    } else if (upgradeStatus == BaseActivity.DisableStatus) {
                                        Utility.instance.ShowUpgradeMsgDialogPending(mActivity, R.drawable.zapp_alferd, "Only For Zapp Premium Users", "Your request to upgrade to Premium account has been rejected 3 times previously. To reapply, please contact our Customer Service Team at 03-0000 0000 \nfor assistant.")
                                    } else {
                                        Utility.instance.ShowUpgradeMsgDialog(mActivity)
                                    }
                                    // The upgrade dialog is attached to mActivity, not to this
                                    // dialog, so it stays up after this dismiss.
                                    dialog.dismiss()
                                } else {
                                    // KEY_FRAGMENT tells PostMainActivity which fragment to open,
                                    // here the transfer one.
                                    mActivity.startActivity(Intent(mActivity, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_CNY_FRAGMENT))
                                    dialog.dismiss()
                                }
                            }
                        }

                    } else {
                        // mActivity hosts the dialog, so the message shows even though this
                        // fragment is not attached.
                        Toast.makeText(mActivity, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any failure above closes the popup; showPopUp is already true by this point.
                    e.printStackTrace()
                    dialog.dismiss()
                }

            }
            R.id.thanks_button -> {
                // Thank you
                try {
                    // The dialog stays open until this request answers. A reply reaches
                    // onRequestComplete and a failure reaches onError, and both dismiss it.
                    val checkCNYReciverAndSenderViewModel = CheckRayaReciverAndSenderThankYouViewModel()
                    checkCNYReciverAndSenderViewModel.callCheckCNYReciverAndSenderWebservice(mActivity, this,
                            BaseActivity.user_name, "receiver", ServiceCallBack.API_CHECK_CNY_THANK_YOU)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * One callback serves both requests, so requestType picks the handling.
     */
    override fun onRequestComplete(response: Any, requestType: Int) {
        if (requestType == ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER) {
            try {
                val jCheckCNY_sender = JSONObject(response.toString())
                val jCheckCNY_result = jCheckCNY_sender.getJSONObject("data")
                // For example, user_id "abc" gives the two-line text "abc" then "sent you e-Duit
                // Raya!".
                txt_zapp_id.text = jCheckCNY_result.getString("user_id") + "\nsent you e-Duit Raya!"
                txt_message.text = "You’ve received RM" + jCheckCNY_result.getString("amount") + " of e-Duit Raya. Send e-Duit Raya to your family and " +
                        " friends on Zapp to collect your Ketupats. There are many more ways for you to earn entries and to win amazing prizes. Check campaign info screen for more."
                // Cleared so that only the two codes that set a note from "msg" show one.
                txt_thank_note.text = ""
                // A code matching no branch loads no animation, so the image keeps whatever the
                // layout gives it.
                when (jCheckCNY_result.getString("greetings")) {
                    "rayagm1" -> {
                        Glide.with(mActivity).load(R.drawable.gif_happy_niu_year).fitCenter().into(imgTransferAnimation)
                    }
                    "rayagm2" -> {
                        Glide.with(mActivity).load(R.drawable.gif_dajidali).fitCenter().into(imgTransferAnimation)
                    }
                    "rayagm3" -> {
                        Glide.with(mActivity).load(R.drawable.gif_huah_tat_lah).fitCenter().into(imgTransferAnimation)
                    }
                    "rayagm4" -> {
                        txt_thank_note.text = jCheckCNY_result.getString("msg")
                        Glide.with(mActivity).load(R.drawable.gif_gong_hei_fat_choy).fitCenter().into(imgTransferAnimation)
                    }
                    "rayagm5" -> {
                        Glide.with(mActivity).load(R.drawable.gif_tuan_tuan_yuan_yuan).fitCenter().into(imgTransferAnimation)
                    }
                    "rayagm6" -> {
                        Glide.with(mActivity).load(R.drawable.gif_hao_yun_lai_lai).fitCenter().into(imgTransferAnimation)
                    }
                    "rayagm7" -> {
                        Glide.with(mActivity).load(R.drawable.gif_others).fitCenter().into(imgTransferAnimation)
                    }

                    "rayagm8" -> {
                        // The extra image is revealed only for this greeting code.
                        last_image.visibility=View.VISIBLE
                        txt_thank_note.text = jCheckCNY_result.getString("msg")
                        Glide.with(mActivity).load(R.drawable.gif_aldilfitri).fitCenter().into(imgTransferAnimation)
                    }
                }

            } catch (e: Exception) {
                // A malformed reply leaves the dialog open with the texts already set or the
                // layout defaults.
                e.printStackTrace()
            }
        } else if (requestType == ServiceCallBack.API_CHECK_CNY_THANK_YOU) {
            // The reply content is not read: any thank-you answer closes the popup and allows a
            // new one.
            showPopUp = true
            dialog.dismiss()
        }
    }

    /**
     * Every request failure, including the initial receiver check, closes the popup.
     */
    override fun onError(message: String, requestType: Int) {
        try {
            showPopUp = true
            // The try guards against dismiss failing, for example when dialog was never assigned.
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing happens here, so showPopUp keeps its current value.
     */
    override fun onRequestCancel(message: String, requestType: Int) {

    }

    companion object {
        /**
         * Holds the one shared object, so showPopUp and the view fields carry over between popups.
         * It is public and can be replaced from outside.
         */
        var userReceiveAngpaoAnimationDialogView: RayaUserReceiveAngpaoAnimationDialogView? = null

        //Signleton Pattern
        val instance: RayaUserReceiveAngpaoAnimationDialogView
            get() {
                // Created on first access with no locking, so this getter is meant to be called
                // from a single thread such as the main thread.
                if (userReceiveAngpaoAnimationDialogView == null) {
                    userReceiveAngpaoAnimationDialogView = RayaUserReceiveAngpaoAnimationDialogView()
                }
                return userReceiveAngpaoAnimationDialogView!!
            }
    }


}
