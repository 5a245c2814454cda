/*
 * Shows a full-screen reward dialog filled from the rewards of a PowWowCollectionUserDataModel and
 * handles taps on its buttons. showScratchSuccessDialog stores the activity, the origin page and
 * the listener in fields, builds the dialog, fills its images and texts, and registers this object
 * as the click listener. onClick then reads those fields. One shared instance is kept in the
 * companion object, and an observer on the host activity's lifecycle dismisses the dialog and
 * clears that instance when the activity is destroyed.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.dialog_view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.powwow.models.PowWowCollectionUserDataModel
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.ScratchSuccessViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import org.json.JSONObject

class PowWowRewardSuccessDialog : Fragment(), View.OnClickListener, ServiceCallBack {
    lateinit var mView: View
    lateinit var mActivity: Activity
    lateinit var mOnClickMoreScratchButtonClick: onClickMoreScratchButtonClick
    lateinit var dialog: Dialog
    lateinit var jsonObjectGrandPrize: JSONObject
    var booleanTapMoreInfo = false
    lateinit var scratchSuccessViewModel: ScratchSuccessViewModel
    /**
     * Bound in showScratchSuccessDialog; being lateinit, any read before that call throws.
     */
    lateinit var txtWalletFull: TextView
    /**
     * Checked in onClick to decide whether Close only dismisses the dialog or finishes the
     * activity; the empty default means dismiss.
     */
    var fromPage = ""

    /**
     * Must run before onClick, because it assigns mActivity and dialog, both lateinit. Each call
     * builds a new Dialog and replaces the dialog field, so onClick always acts on the most recent
     * one.
     */
    fun showScratchSuccessDialog(
        activity: Activity,
        stampCollectionUserDataModel: PowWowCollectionUserDataModel,
        mOnClickMoreScratchButtonClick: onClickMoreScratchButtonClick,
        fromPage: String
    ) {
        mActivity = activity
        this.fromPage = fromPage
        this.mOnClickMoreScratchButtonClick = mOnClickMoreScratchButtonClick
        scratchSuccessViewModel = ScratchSuccessViewModel()
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.fragment_stamp_reward_success_dialog)
        // The transparent window background lets the layout's own drawing show, stretched to fill
        // the screen by the next line.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val imgBack: ImageView = dialog.findViewById(R.id.img_scratch_back)
        val imgFront: ImageView = dialog.findViewById(R.id.img_scratch_front)
        val txtTitle: TextView = dialog.findViewById(R.id.txt_scratch_title)
        val txtSubTitle: TextView = dialog.findViewById(R.id.txt_scratch_sub_title)
        val txtMoreInfo: TextView = dialog.findViewById(R.id.txt_more_info)
        val layoutMoreScratch: LinearLayout = dialog.findViewById(R.id.layout_more_scratch)
        val buttonClose: Button = dialog.findViewById(R.id.btn_close)
        val buttonScratchMore: Button = dialog.findViewById(R.id.btn_scratch_more)
        val buttonLater: Button = dialog.findViewById(R.id.later_button)
        txtWalletFull = dialog.findViewById(R.id.txt_wallet_full)
        // Each image load has its own try, so a failed load does not skip the texts and listeners.
        // A failure caught by the outer try skips the remaining setup, but the dialog is still
        // shown below.
        try {
            try {
                Picasso.get().load(R.drawable.stamp_win_background).into(imgBack)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // NO_CACHE stops Picasso from reading or writing its memory cache, so the reward
                // image is loaded fresh each time.
                Picasso.get().load(stampCollectionUserDataModel.rewards.reward_image).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgFront)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            txtTitle.text = stampCollectionUserDataModel.rewards.title1
            txtSubTitle.text = Html.fromHtml(stampCollectionUserDataModel.rewards.title2)
            // Only "VOUCHER" shows the more-scratch row and hides Close. "RM" and every other type
            // do the reverse; for example, type "RM" gives a visible Close button and no row.
            when (stampCollectionUserDataModel.rewards.type) {
                "VOUCHER" -> {
                    buttonClose.visibility = View.GONE
                    layoutMoreScratch.visibility = View.VISIBLE
                }
                "RM" -> {
                    buttonClose.visibility = View.VISIBLE
                    layoutMoreScratch.visibility = View.GONE
                }
                else -> {
                    buttonClose.visibility = View.VISIBLE
                    layoutMoreScratch.visibility = View.GONE
                }
            }
            buttonScratchMore.setOnClickListener(this)
            buttonClose.setOnClickListener(this)
            buttonLater.setOnClickListener(this)
            txtMoreInfo.setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A captured local, so the observer dismisses the dialog from this call even if a later
        // call replaces the dialog field.
        val shownDialog = dialog
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_DESTROY) return
                try {
                    if (shownDialog.isShowing) shownDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Clears the shared instance only while it is still this object and still tied to
                // this activity, so an instance reused on another activity is kept.
                if (scratchRewardSuccessDialog === this@PowWowRewardSuccessDialog && mActivity === activity) {
                    scratchRewardSuccessDialog = null
                }
            }
        })
        dialog.show()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_close -> try {
                // FROM_SCRATCH_PAGE finishes the host activity instead of dismissing, which leaves
                // the destroy observer to close the dialog. FROM_PRIZE_ARRAY and any other value
                // just dismiss.
                if (fromPage == AppConstants.FROM_PRIZE_ARRAY) dialog.dismiss() else if (fromPage == AppConstants.FROM_SCRATCH_PAGE) mActivity.finish() else dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.later_button -> try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.btn_scratch_more -> try {
               // The dismiss has its own try, so a failed dismiss still leads on to the navigation
               // below.
               try {
                   dialog.dismiss()
               } catch (e: Exception) {
                   e.printStackTrace()
               }
                val intent = Intent(mActivity, HomeScreenActivityViewNew::class.java)
                // If HomeScreenActivityViewNew is already in the task, the activities above it are
                // removed and it receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(AppConstants.KEY_TO_FRAGMENT, AppConstants.REWARD_PAGE_FRAGMENT)
                mActivity!!.startActivity(intent)
                mActivity!!.finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
    }

    override fun onError(errorMessage: String, apiNumber: Int) {}
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}

    interface onClickMoreScratchButtonClick {
        fun onMoreScratchButtonClick(tapMoreInfo: Boolean)
    }

    companion object {
        var scratchRewardSuccessDialog: PowWowRewardSuccessDialog? = null
        /**
         * Creates the instance on first access and returns the same one until the destroy observer
         * sets it to null; the next access then creates a new one.
         */
        val instance: PowWowRewardSuccessDialog
            get() {
                if (scratchRewardSuccessDialog == null) {
                    scratchRewardSuccessDialog = PowWowRewardSuccessDialog()
                }
                return scratchRewardSuccessDialog!!
            }
    }
}
