/*
 * Shows a full-window, transparent dialog that cannot be cancelled, with a money-transfer GIF and
 * a slide animation on a text view. When that animation ends, the dialog closes and the listener
 * receives true together with the transferResult string passed in. Callers get an instance from
 * getInstance and then call showTransferAnimationDialog, which stores the activity and listener on
 * that instance before building the dialog.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.dilog_view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R

class CNYTransferSuccessAnimationDialogView : Fragment(){
    /**
     * Set only by showTransferAnimationDialog; reading either lateinit field before that call
     * throws.
     */
    lateinit var mActivity: Activity
    lateinit var mOnTransferAnimationEnd: onTransferAnimationEnd
    interface onTransferAnimationEnd {
         fun onAnimationEnd(
            result: Boolean,
            transferResult: String
        )
    }

    companion object{
        /**
         * Callers share one instance until it shows a dialog; the shared reference is then cleared,
         * so no activity or listener stays held here.
         */
        var transferSuccessAnimationDialogView: CNYTransferSuccessAnimationDialogView?=null

        /**
         * Returns the stored shared instance, creating and storing a new one first when none is
         * held.
         */
        fun getInstance(): CNYTransferSuccessAnimationDialogView {
            if (transferSuccessAnimationDialogView == null) {
                transferSuccessAnimationDialogView = CNYTransferSuccessAnimationDialogView()
            }
            return transferSuccessAnimationDialogView!!
        }
    }


fun showTransferAnimationDialog(
    activity: Activity,
    transferResult: String,
    mOnTransferAnimationEnd: onTransferAnimationEnd
) {
    this.mActivity=activity
    this.mOnTransferAnimationEnd = mOnTransferAnimationEnd
    // The identity check clears the shared reference only when it still points to this instance,
    // so a newer shared instance is kept.
    if (transferSuccessAnimationDialogView === this) {
        transferSuccessAnimationDialogView = null
    }
    val ratingDialogView = Dialog(activity)
    ratingDialogView!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Because the dialog cannot be cancelled, back presses and outside touches do not close it;
    // only the end of the animation does.
    ratingDialogView!!.setCancelable(false)
    ratingDialogView!!.setContentView(R.layout.fragment_transfer_animation_success_dialog)
    ratingDialogView!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
    ratingDialogView!!.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    val img_gif = ratingDialogView!!.findViewById<View>(R.id.img_transfer_animation) as ImageView
    val txt_dummy = ratingDialogView!!.findViewById<View>(R.id.txt_dummy) as TextView

    Glide.with(mActivity)
        .load(R.drawable.gif_money_transfer_cny_2022)
        .fitCenter()
        .into(img_gif)


    var topAnimation = AnimationUtils.loadAnimation(
        activity,
        R.anim.bottom_to_top_slide_stamp_anim
    )
    txt_dummy.startAnimation(topAnimation)

    // The listener is attached after startAnimation but before show, so it is already in place
    // when the dialog's view is first drawn and the animation runs.
    topAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        // The dialog is dismissed before the callback, and the result flag is always true.
        override fun onAnimationEnd(animation: Animation?) {
            ratingDialogView.dismiss()
            mOnTransferAnimationEnd.onAnimationEnd(true,transferResult)
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
    })

    ratingDialogView!!.show()
}


}
