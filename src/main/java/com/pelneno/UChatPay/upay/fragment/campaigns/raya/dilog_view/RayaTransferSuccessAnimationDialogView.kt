/*
 * Shows a full-screen dialog that plays a transfer GIF while a slide-up animation runs on a text
 * view, then reports back when that animation ends. Callers get an instance from getInstance and
 * call showTransferAnimationDialog with an activity, a result string and a listener. A new dialog
 * is built on every call, and the animation's end callback is the only place it closes. That
 * callback passes the same result string to the listener.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.raya.dilog_view

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R

class RayaTransferSuccessAnimationDialogView : Fragment() {

    lateinit var mActivity: Activity
    lateinit var mOnTransferAnimationEnd: onTransferAnimationEnd

    /**
     * Called after the dialog is dismissed; this class always passes true for isSuccess, along
     * with the transferResult it was given.
     */
    interface onTransferAnimationEnd {
        fun onAnimationEnd(isSuccess: Boolean,transferResult:String)
    }

    fun showTransferAnimationDialog(activity: Activity,transferResult:String,listener: onTransferAnimationEnd) {
        mActivity = activity
        mOnTransferAnimationEnd=listener
        // Clearing the shared reference makes the next getInstance call build a fresh instance, so
        // this one, which now holds the activity and listener, is not handed out again.
        if (transferSuccessAnimationDialogView === this) {
            transferSuccessAnimationDialogView = null
        }
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so back presses and outside taps cannot close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.fragment_transfer_animation_success_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val imgTransferAnimation = dialog.findViewById<ImageView>(R.id.img_transfer_animation)

        val animationTextDummy=dialog.findViewById<TextView>(R.id.txt_dummy)

        Glide.with(mActivity).load(R.drawable.gif_transfer_animation).fitCenter().into(imgTransferAnimation);

        val animSlideUp = AnimationUtils.loadAnimation(activity,R.anim.bottom_to_top_slide_stamp_anim)
        // How long the dialog stays up depends on this view animation, not on the GIF's length.
        animationTextDummy.startAnimation(animSlideUp)

        animSlideUp.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                dialog.dismiss()
                listener.onAnimationEnd(true,transferResult)
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })

        dialog.show()
    }

    companion object{
        var transferSuccessAnimationDialogView:RayaTransferSuccessAnimationDialogView?=null

        /**
         * Callers share one instance until it shows a dialog; the shared reference is then cleared,
         * so no activity or listener stays held here.
         */
        fun getInstance():RayaTransferSuccessAnimationDialogView{
            if(transferSuccessAnimationDialogView==null){
                transferSuccessAnimationDialogView= RayaTransferSuccessAnimationDialogView()
            }
            return transferSuccessAnimationDialogView!!
        }
    }

}
