/*
 * Shows a full-screen dialog telling the user they received an e-Angpao, fills it from a
 * web-service reply and handles its two buttons. A caller gets the shared instance from
 * getInstance and calls showTransferAnimationDialog, which builds the dialog and its view fields
 * and then starts the sender/receiver check. The reply comes back through onRequestComplete, which
 * writes the sender, the amount and the greeting images into those views. The send button branches
 * on nationality, wallet and account type. The thanks button sends a thank-you request whose reply
 * or error closes the dialog. The showPopUp flag is shared by every path: it blocks a second
 * dialog while one is open.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.dilog_view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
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
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel.CheckCNYReciverAndSenderThankYouViewModel
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel.CheckCNYReciverAndSenderViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONException
import org.json.JSONObject

/**
 * One object serves as the click listener for both buttons and as the ServiceCallBack for both
 * requests. Because getInstance hands out a single instance, these fields are reused and
 * overwritten on each show.
 */
class CNYUserReceiveAngpaoAnimationDialogView : Fragment(), ServiceCallBack, View.OnClickListener {
    /**
     * Set on every accepted show and used later as the context for requests, toasts, Glide and
     * navigation. Because it is lateinit, reaching onClick or onRequestComplete before the first
     * show throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var imgTransferAnimation: ImageView
    /**
     * A new Dialog replaces the old one on each accepted show, so later callbacks always dismiss
     * the most recent one.
     */
    lateinit var dialog : Dialog
    lateinit var txt_zapp_id : TextView
    lateinit var txt_message : TextView
    lateinit var txt_thank_note : TextView
    lateinit var send_button : Button
    lateinit var thanks_button : Button

    lateinit var img_caategory_img_header : ImageView
    lateinit var tv_personalised_greeting_txt : TextView

    /**
     * A JSONException from parsing the account JSON, such as a missing "username" key, reaches the
     * caller after the dialog has been built but before it is shown.
     */
    @Throws(JSONException::class)
    fun showTransferAnimationDialog(activity: Activity){
        // When showPopUp is false, the whole call does nothing: no dialog is built and no request
        // is sent.
        if (showPopUp){
        this.mActivity = activity
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.fragment_transfer_animation_angpao_cny_2022_dialog)
        // The transparent background and MATCH_PARENT size let the layout fill the screen without
        // the default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        imgTransferAnimation = dialog.findViewById(R.id.img_transfer_animation) as ImageView
        txt_zapp_id = dialog.findViewById(R.id.txt_zapp_id) as TextView
        txt_message = dialog.findViewById(R.id.txt_message) as TextView
        txt_thank_note = dialog.findViewById(R.id.txt_thank_note) as TextView
        send_button = dialog.findViewById(R.id.send_button) as Button
        thanks_button = dialog.findViewById(R.id.thanks_button) as Button

        img_caategory_img_header = dialog.findViewById(R.id.img_caategory_img_header) as ImageView
        tv_personalised_greeting_txt = dialog.findViewById(R.id.tv_personalised_greeting_txt) as TextView

        send_button.setOnClickListener(this)
        thanks_button.setOnClickListener(this)

        // The username is stored in BaseActivity.user_name because both thank-you requests later
        // send that same value.
        BaseActivity.user_name = JSONObject(BaseActivity.accountDetailsJSON).getString("username")
        // Every view field is assigned before this request starts, because its reply arrives in
        // onRequestComplete under API_CHECK_CNY_SENDER_RECEIVER and writes straight into them.
        CheckCNYReciverAndSenderViewModel().callCheckCNYReciverAndSenderWebservice(mActivity, this,
                BaseActivity.user_name, "receiver", ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER)


        // The dialog appears before the reply arrives, so its text and images fill in afterwards.
        dialog.show()
        // Blocks a second popup until this one is dismissed
        showPopUp = false
        // This listener runs on every dismissal, whether from back press, a button or a callback,
        // and re-enables the next show.
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
                dialog -> showPopUp = true })
    }
    }

    /**
     * While true, showTransferAnimationDialog may open a dialog. Only that method sets it to
     * false.
     */
    var showPopUp = true
    override fun onClick(v: View?) {
        // Stays 0 if upgradeStatusType cannot be parsed, and 0 then goes through the same status
        // comparisons as a parsed value.
        var i = 0
        when (v!!.id) {
            R.id.send_button -> {
                try {
                    showPopUp = true
                    val preference = PrefManager(mActivity)
                    if (preference!!.isMalaysian == true) {
                        // A tap that doubleClickPrevent rejects does nothing and leaves the dialog
                        // open.
                        if (Utility.getInstance().doubleClickPrevent()) {

                            try {
                                val upgradeStatus = BaseActivity.upgradeStatusType
                                i = upgradeStatus.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // If the wallet is not active, nothing further happens and the dialog
                            // stays open.
                            if (preference!!.activeWallet == true) {
                                // Basic accounts get the upgrade dialog matching their upgrade status
                                if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                                    // For a basic account, the upgrade dialog is chosen by
                                    // matching i against each status constant. A value that
                                    // matches none of them gets the same generic dialog as the
                                    // active status.
                                    if (i == BaseActivity.ActiveStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialog(mActivity)
                                    } else if (i == BaseActivity.PendingStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogPending(mActivity, R.drawable.lola_premium_processing, "On Your Way To Be A Premium Zapper!", "Thanks for requesting to become a Premium Zapper! We are currently processing your request which will take 1 business day to complete.")
                                    } else if (i == BaseActivity.FailedStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogPending(mActivity, R.drawable.sad_lola, "Premium Upgrade Request - Pending", "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply.")
                                    } else if (i == BaseActivity.RejectStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogError(mActivity)
                                    } else if (i == BaseActivity.DisableStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogPending(mActivity, R.drawable.zapp_alferd, "Only For Zapp Premium Users", "Your request to upgrade to Premium account has been rejected 3 times previously. To reapply, please contact our Customer Service Team at 03-0000 0000 \n" + "for assistant.")
                                    } else {
                                        Utility.getInstance().ShowUpgradeMsgDialog(mActivity)
                                    }
                                    dialog.dismiss()
                                } else {
                                    // For a non-basic account, the thank-you request is sent and
                                    // the CNY transfer screen is opened together. The dialog is
                                    // dismissed here, and the thank-you reply dismisses it again
                                    // later.
                                    CheckCNYReciverAndSenderThankYouViewModel().callCheckCNYReciverAndSenderWebservice(mActivity, this,
                                            BaseActivity.user_name, "receiver", ServiceCallBack.API_CHECK_CNY_THANK_YOU)
                                    mActivity.startActivity(Intent(mActivity, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_CNY_FRAGMENT))
                                    dialog.dismiss()
                                }
                            }
                        }
                    } else {
                        // The toast uses the Activity passed to showTransferAnimationDialog,
                        // since this fragment is never attached to an activity.
                        Toast.makeText(mActivity, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any exception on the send path still closes the dialog, which also resets
                    // showPopUp through the dismiss listener.
                    e.printStackTrace()
                    dialog.dismiss()
                }
            }
            // This only sends the request. The dialog closes when onRequestComplete or onError
            // receives the thank-you result.
            R.id.thanks_button -> {
                try {
                    CheckCNYReciverAndSenderThankYouViewModel().callCheckCNYReciverAndSenderWebservice(mActivity, this,
                            BaseActivity.user_name, "receiver", ServiceCallBack.API_CHECK_CNY_THANK_YOU)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * The apiNumber decides which request this reply belongs to. Both requests report here through
     * this same object.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        when (apiNumber) {
            ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER -> {
                try {

                    // The reply must hold a "data" object with user_id, amount and greetings. A
                    // missing key throws, the exception is only printed, and the layout keeps
                    // whatever text it already had.
                    val data = JSONObject(result.toString()).getJSONObject("data")
                    txt_zapp_id.setText(data.getString("user_id") + "\nsent you an e-Angpao!")
                    // The amount goes in as a raw string, so "8.88" is shown as "RM8.88" with no
                    // formatting.
                    txt_message.setText("You’ve received RM" + data.getString("amount") + " e-Angpao.\nSend an e-Angpao to your friends on Zapp to be in the running to win exciting prizes.")
                    // The thank note and the personalised greeting are cleared on every reply, so
                    // text from an earlier show cannot stay behind.
                    txt_thank_note.setText("")
                    tv_personalised_greeting_txt.visibility = View.GONE
                    // The codes cnygm1 to cnygm5 each load a matching header and animation GIF,
                    // and cnygm6 also shows the "msg" text. Any other code loads no images.
                    val cnygreetings = data.getString("greetings")
                    // Each greeting code picks its own header and angpao animation
                    when (cnygreetings) {
                        "cnygm1" -> { Glide.with(mActivity).load(R.drawable.gif_cny_2022_header1).fitCenter().into(img_caategory_img_header)
                            Glide.with(mActivity).load(R.drawable.gif_cny_2022_e_angpao1).fitCenter().into(imgTransferAnimation) }
                        "cnygm2" -> {  Glide.with(mActivity).load(R.drawable.gif_cny_2022_header2).fitCenter().into(img_caategory_img_header)
                            Glide.with(mActivity).load(R.drawable.gif_cny_2022_e_angpao2).fitCenter().into(imgTransferAnimation) }
                        "cnygm3" -> {  Glide.with(mActivity).load(R.drawable.gif_cny_2022_header3).fitCenter().into(img_caategory_img_header)
                            Glide.with(mActivity).load(R.drawable.gif_cny_2022_e_angpao3).fitCenter().into(imgTransferAnimation) }
                        "cnygm4" -> {  Glide.with(mActivity).load(R.drawable.gif_cny_2022_header4).fitCenter().into(img_caategory_img_header)
                            Glide.with(mActivity).load(R.drawable.gif_cny_2022_e_angpao4).fitCenter().into(imgTransferAnimation) }
                        "cnygm5" -> {  Glide.with(mActivity).load(R.drawable.gif_cny_2022_header5).fitCenter().into(img_caategory_img_header)
                            Glide.with(mActivity).load(R.drawable.gif_cny_2022_e_angpao5).fitCenter().into(imgTransferAnimation) }
                        "cnygm6" -> {  tv_personalised_greeting_txt.setText(data.getString("msg"))
                            tv_personalised_greeting_txt.visibility = View.VISIBLE
                            Glide.with(mActivity).load(R.drawable.gif_cny_2022_header6).fitCenter().into(img_caategory_img_header)
                            Glide.with(mActivity).load(R.drawable.gif_cny_2022_e_angpao6).fitCenter().into(imgTransferAnimation) }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Closing the dialog here finishes the thanks-button path. The dismiss listener would
            // also reset showPopUp.
            ServiceCallBack.API_CHECK_CNY_THANK_YOU -> {

                    showPopUp = true
                dialog.dismiss()

            }
        }
    }

    /**
     * An error from either request closes the dialog. If no dialog was ever built, the lateinit
     * access throws and is caught here.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        try {
                showPopUp = true
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A cancelled request changes nothing, so an open dialog stays open and showPopUp stays false.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}

     companion object {

         /**
          * Created on the first getInstance call and then returned on every later call, so
          * showPopUp and the view fields carry over between shows.
          */
         var userReceiveAngpaoAnimationDialogView: CNYUserReceiveAngpaoAnimationDialogView? = null

         public fun getInstance(): CNYUserReceiveAngpaoAnimationDialogView {
             if (userReceiveAngpaoAnimationDialogView == null) {
                 userReceiveAngpaoAnimationDialogView = CNYUserReceiveAngpaoAnimationDialogView()
             }
             return userReceiveAngpaoAnimationDialogView!!
         }

     }
}
