/*
 * Shows a full-screen reward dialog for a stamp-collection prize and routes its button taps. The
 * caller runs showScratchSuccessDialog, which stores the activity and origin page, builds the
 * Dialog from a layout, fills its images and texts from the model's rewards, and picks the visible
 * buttons by reward type. onClick then dismisses the dialog and, depending on the button and the
 * stored fromPage, finishes the activity or reopens the home screen on its reward page. The
 * companion holds one shared instance, so fields set by one show call stay on that object until
 * the next.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.dialog_view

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

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampCollectionUserDataModel
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.ScratchSuccessViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import org.json.JSONObject

class StampRewardSuccessDialog : Fragment(), View.OnClickListener, ServiceCallBack {

    companion object {
        private var scratchRewardSuccessDialog: StampRewardSuccessDialog? = null
        fun getScratchRewardSuccessDialog(): StampRewardSuccessDialog? {
            return scratchRewardSuccessDialog
        }

        fun setScratchRewardSuccessDialog(scratchRewardSuccessDialog: StampRewardSuccessDialog?) {
            Companion.scratchRewardSuccessDialog = scratchRewardSuccessDialog
        }

        /**
         * Creates the instance lazily and returns the cached one afterwards. A fresh object is
         * made only after setScratchRewardSuccessDialog(null) clears the cache.
         */
        fun getInstance(): StampRewardSuccessDialog {
            if (scratchRewardSuccessDialog == null) {
                scratchRewardSuccessDialog = StampRewardSuccessDialog()
            }
            return scratchRewardSuccessDialog!!
        }
    }

    /**
     * dialog and mActivity are assigned only in showScratchSuccessDialog. onClick reads them, so
     * it must not run before a show call, or the lateinit access throws.
     */
    lateinit var dialog: Dialog
    lateinit var mActivity: Activity
    lateinit var mView: View
    lateinit var scratchSuccessViewModel: ScratchSuccessViewModel
    /**
     * Compared in the btn_close branch of onClick against AppConstants values to decide whether
     * the host activity is finished too.
     */
    var fromPage = ""

    var booleanTapMoreInfo = false
    lateinit var jsonObjectGrandPrize: JSONObject

    lateinit var txtWalletFull: TextView


    fun showScratchSuccessDialog(
        activity: Activity,
        stampCollectionUserDataModel: StampCollectionUserDataModel,
        mOnClickMoreScratchButtonClick: onClickMoreScratchButtonClick,
        fromPage: String
    ) {
        this.mActivity = activity
        this.fromPage = fromPage
        this.mOnClickMoreScratchButtonClick = mOnClickMoreScratchButtonClick

        scratchSuccessViewModel = ScratchSuccessViewModel()
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press or an outside tap dismisses the dialog without going through onClick, so no
        // activity is finished on that path.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.fragment_stamp_reward_success_dialog)
        // The transparent window background and the MATCH_PARENT size let the layout's own
        // background fill the screen edge to edge.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val img_coupon_success_background: ImageView =
            dialog.findViewById(R.id.img_scratch_back) as ImageView
        val imgPrize: ImageView =
            dialog.findViewById(R.id.img_scratch_front) as ImageView
        val txtTitle: TextView = dialog.findViewById(R.id.txt_scratch_title) as TextView
        val txtBody: TextView = dialog.findViewById(R.id.txt_scratch_sub_title) as TextView

        val txtMoreInfo: TextView =
            dialog.findViewById(R.id.txt_more_info) as TextView

        val layoutMoreScratch: LinearLayout = dialog.findViewById(R.id.layout_more_scratch)

        val btnCancel: Button =
            dialog.findViewById(R.id.btn_close)

        val btnMoreScratch: Button =
            dialog.findViewById(R.id.btn_scratch_more)
        val btnCloseScratch: Button =
            dialog.findViewById(R.id.later_button)

        txtWalletFull = dialog.findViewById(R.id.txt_wallet_full) as TextView

        // The background load has its own try, so a failure here still lets the prize image, texts
        // and listeners be set.
        try {

            Picasso.get()
                .load(R.drawable.stamp_win_background)
                .into(img_coupon_success_background)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Any exception in this block skips every step after it, including the listener setup.
        // dialog.show() below still runs, so the dialog can appear with buttons that do nothing.
        try {

            try {

                Picasso.get()
                    .load(stampCollectionUserDataModel.rewards.reward_image)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imgPrize)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            txtTitle.text = stampCollectionUserDataModel.rewards.title1

            // title2 is parsed as HTML, so its markup shows as styled spans rather than as raw
            // tags.
            val spnTitle = Html.fromHtml(stampCollectionUserDataModel.rewards.title2)

            txtBody.text = spnTitle

            val mType = stampCollectionUserDataModel.rewards.type

            // "VOUCHER" hides the close button and shows the more-scratch/later layout. "RM" and
            // every other value, for example "POINTS", show only the close button.
            when (mType) {

                "VOUCHER" -> {
                    btnCancel.visibility = View.GONE
                    layoutMoreScratch.visibility = View.VISIBLE
                }

                "RM" -> {
                    btnCancel.visibility = View.VISIBLE
                    layoutMoreScratch.visibility = View.GONE
                }

                else -> {
                    btnCancel.visibility = View.VISIBLE
                    layoutMoreScratch.visibility = View.GONE
                }

            }

            // All four views share this object as listener, and onClick tells them apart by view
            // id.
            btnMoreScratch.setOnClickListener(this)
            btnCancel.setOnClickListener(this)
            btnCloseScratch.setOnClickListener(this)
            txtMoreInfo.setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.show()
    }

    override fun onClick(mView: View?) {
        when (mView!!.id) {
            // Every origin dismisses the dialog. FROM_SCRATCH_PAGE also finishes the host
            // activity, so the user leaves the scratch screen.
            R.id.btn_close -> {
                try {
                    if (fromPage == AppConstants.FROM_PRIZE_ARRAY) {
                        dialog!!.dismiss()
                    } else if (fromPage == AppConstants.FROM_SCRATCH_PAGE) {
                        dialog.dismiss()
                        mActivity!!.finish()
                    } else {
                        dialog!!.dismiss()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.later_button -> {
                try {
                    dialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Dismiss is wrapped in its own try, so navigation still runs if dismissing fails.
            R.id.btn_scratch_more -> {
                try {
                    dialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    val mIntent = Intent(mActivity, HomeScreenActivityViewNew::class.java)
                    // CLEAR_TOP reuses an existing home activity in the task and removes the
                    // activities above it. The extra tells it to open the reward page fragment,
                    // and the current activity is then finished.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    mIntent.putExtra(AppConstants.KEY_TO_FRAGMENT, AppConstants.REWARD_PAGE_FRAGMENT)
                    mActivity!!.startActivity(mIntent)
                    mActivity!!.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestComplete(mObject: Any, mServiceId: Int) {
        when (mServiceId) {

            ServiceCallBack.API_SCRATCH_SUCCESS -> {


            }


        }
    }

    override fun onError(errorMessage: String, mServiceId: Int) {}

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}

    lateinit var mOnClickMoreScratchButtonClick: onClickMoreScratchButtonClick
    /**
     * Callback that the caller passes to showScratchSuccessDialog; it is stored in
     * mOnClickMoreScratchButtonClick and takes a flag for whether the more-scratch button was
     * tapped.
     */
    interface onClickMoreScratchButtonClick {
        fun onMoreScratchButtonClick(isClickMoreScratchButton: Boolean)
    }
}
