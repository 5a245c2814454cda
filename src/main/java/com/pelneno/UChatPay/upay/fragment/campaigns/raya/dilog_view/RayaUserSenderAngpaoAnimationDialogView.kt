/*
 * Shows a cancelable full-screen sender dialog that sends a check request for the current user as
 * "sender" when it opens. The dialog closes when the thank-you request made from its button comes
 * back, or when either request fails. showTransferAnimationDialog reads the username from
 * BaseActivity.accountDetailsJSON into BaseActivity.user_name, starts the check request and shows
 * the dialog. Both replies come back to this object as the ServiceCallBack. The showPopUp flag
 * controls reopening: showing a dialog clears it, and cancel, the thanks click, the thank-you
 * reply and any error set it again.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.raya.dilog_view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel.CheckRayaReciverAndSenderViewModel
import com.pelneno.UChatPay.upay.fragment.campaigns.raya.viewmodel.CheckRayaReciverAndSenderThankYouViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack

import org.json.JSONException
import org.json.JSONObject

class RayaUserSenderAngpaoAnimationDialogView : Fragment(),ServiceCallBack,View.OnClickListener {
     lateinit var mActivity: Activity
    lateinit var imgTransferAnimation:ImageView
    lateinit var thanks_button:Button
    lateinit var dialog:Dialog
    /**
     * While this is false, showTransferAnimationDialog does nothing, so a second dialog is not
     * stacked on an open one.
     */
    var showPopUp=true

    @Throws(JSONException::class)
    fun showTransferAnimationDialog(activity: Activity) {
        if(showPopUp) {
            mActivity = activity
            dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            // Cancelling with back or an outside tap lets the next showTransferAnimationDialog
            // call open a dialog again.
            dialog.setOnCancelListener { showPopUp=true }
            dialog.setContentView(R.layout.fragment_transfer_animation_angpao_sender_dialog)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )

            imgTransferAnimation = dialog.findViewById<ImageView>(R.id.img_transfer_animation)
            thanks_button=dialog.findViewById(R.id.thanks_button)
            thanks_button.setOnClickListener(this)
            // If the account details are not JSON with a "username" string, a JSONException is
            // thrown here, before the dialog is shown.
            var jsonObject= JSONObject(BaseActivity.accountDetailsJSON)
            BaseActivity.user_name=jsonObject.getString("username")
            var model=CheckRayaReciverAndSenderViewModel()
            model.callCheckCNYReciverAndSenderWebservice(mActivity,this,BaseActivity.user_name,"sender",
                ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER)

            dialog.show()
            // The flag is cleared only after show, so an exception above leaves it true and a
            // later call can try again.
            showPopUp=false
        }
    }


    override fun onClick(v: View?) {
        if(v!!.id==R.id.thanks_button){
            try {
                showPopUp=true
                // The thank-you request reuses the user_name stored when the dialog opened, and
                // onRequestComplete handles its reply.
                var model = CheckRayaReciverAndSenderThankYouViewModel()
                model.callCheckCNYReciverAndSenderWebservice(mActivity,this,BaseActivity.user_name,"sender",
                    ServiceCallBack.API_CHECK_CNY_THANK_YOU)

            }catch ( e:Exception){
                e.printStackTrace()
            }
        }
    }
    /**
     * The two requests are told apart by requestId. The check reply leaves the dialog open, and
     * only the thank-you reply closes it.
     */
    override fun onRequestComplete(response: Any, requestId: Int) {
       if( requestId == ServiceCallBack.API_CHECK_CNY_SENDER_RECEIVER){
           try {
               // The response is only checked for a "data" object; its content is not used
               JSONObject(response.toString()).getJSONObject("data")

           }catch (e:Exception){
               e.printStackTrace()
           }

       }else  if( requestId == ServiceCallBack.API_CHECK_CNY_THANK_YOU){
           showPopUp=true
            dialog.dismiss()
        }
    }

    /**
     * A failure of either request closes the dialog and allows it to be shown again.
     */
    override fun onError(message: String, requestId: Int) {
        try{
            showPopUp=true
            dialog.dismiss()

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * A cancelled request changes nothing, so the dialog and showPopUp stay as they are.
     */
    override fun onRequestCancel(message: String, requestId: Int) {

    }

    companion object{
        var userSenderAngpaoAnimationDialogView:RayaUserSenderAngpaoAnimationDialogView?=null

        /**
         * Unlike the transfer dialog, this file never clears the shared instance, so showPopUp and
         * the last dialog carry over between calls.
         */
        fun getInstance():RayaUserSenderAngpaoAnimationDialogView{
            if(userSenderAngpaoAnimationDialogView==null){
                userSenderAngpaoAnimationDialogView= RayaUserSenderAngpaoAnimationDialogView()
            }
            return userSenderAngpaoAnimationDialogView!!
        }
    }

}
