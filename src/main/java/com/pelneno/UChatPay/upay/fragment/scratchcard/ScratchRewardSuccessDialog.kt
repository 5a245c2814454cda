/*
 * Shows a full-screen reward dialog after a scratch card win and fills it from a result JSON. It
 * then asks a view model to call a web service with the card's "uuid4". The reply arrives through
 * onRequestComplete, which keeps the grand-prize data, enables the "more info" tap and shows or
 * hides the wallet-full notice. Taps in onClick either dismiss the dialog, finish the hosting
 * activity, or pass control back through the onClickMoreScratchButtonClick listener. One shared
 * instance lives in the companion object and is set back to null whenever the activity is
 * finished.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.ScratchSuccessViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso
import org.json.JSONObject

/**
 * Implements ServiceCallBack so it can pass itself to the view model and receive the
 * scratch-success reply.
 */
class ScratchRewardSuccessDialog : Fragment(), View.OnClickListener, ServiceCallBack {
    lateinit var dialog: Dialog
    lateinit var mView: View
    lateinit var mActivity: Activity
    lateinit var scratchSuccessViewModel: ScratchSuccessViewModel
    lateinit var mOnClickMoreScratchButtonClick: onClickMoreScratchButtonClick
    /**
     * Decides whether "more info" is visible and whether Close also finishes the activity.
     */
    var fromPage: String = ""
    /**
     * Reset to false on every show and set true only by a reply whose status is "1"; until then a
     * "more info" tap shows a toast instead of the grand-prize dialog.
     */
    var booleanTapMoreInfo: Boolean = false
    /**
     * Assigned only in onRequestComplete, so reading it earlier would throw; booleanTapMoreInfo
     * guards that read.
     */
    lateinit var jsonObjectGrandPrize: JSONObject
    /**
     * Kept as a field rather than a local so the callback can change its visibility after
     * showScratchSuccessDialog has returned.
     */
    lateinit var txtWalletFull: TextView

    companion object {
        /**
         * Cleared by Close (outside the prize-array flow) and by Later, so the next getInstance
         * builds a fresh object.
         */
        var scratchRewardSuccessDialog: ScratchRewardSuccessDialog? = null

        fun getInstance(): ScratchRewardSuccessDialog {
            if (scratchRewardSuccessDialog == null) {
                scratchRewardSuccessDialog = ScratchRewardSuccessDialog()
            }
            return scratchRewardSuccessDialog!!
        }
    }

    /**
     * Must run before onClick or onRequestComplete, because it initialises the lateinit fields
     * they read.
     */
    fun showScratchSuccessDialog(
        activity: Activity,
        jsonObjectResult: JSONObject,
        mOnClickMoreScratchButtonClick: onClickMoreScratchButtonClick,
        fromPage: String
    ) {
        this.mActivity = activity
        booleanTapMoreInfo = false
        this.fromPage = fromPage
        this.mOnClickMoreScratchButtonClick = mOnClickMoreScratchButtonClick
        scratchSuccessViewModel = ScratchSuccessViewModel()
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press cannot close the dialog, so its buttons are the only way out.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.fragment_scratch_reward_success_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.MATCH_PARENT
        )
        var imgBack = dialog.findViewById<ImageView>(R.id.img_scratch_back)
        var txtTitle = dialog.findViewById<TextView>(R.id.txt_scratch_title)
        var txtSubTitle = dialog.findViewById<TextView>(R.id.txt_scratch_sub_title)
        var txtMoreInfo = dialog.findViewById<TextView>(R.id.txt_more_info)
        var layoutMoreScratch = dialog.findViewById<LinearLayout>(R.id.layout_more_scratch)
        var btnClose = dialog.findViewById<Button>(R.id.btn_close)
        var btnScratchMore = dialog.findViewById<Button>(R.id.btn_scratch_more)
        var btnLater = dialog.findViewById<Button>(R.id.later_button)
        txtWalletFull = dialog.findViewById<TextView>(R.id.txt_wallet_full)
        // A missing "title1" or "title2" key jumps past the rest of the setup, including the web
        // service call and the click listeners, yet the dialog is still shown below.
        try {
            try {
                // A failed image load is only logged, so the text and buttons are still filled.
                Picasso.get().load(jsonObjectResult.getString("image")).into((imgBack))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            txtTitle.setText(jsonObjectResult.getString("title1"))
            txtSubTitle.setText(Html.fromHtml(jsonObjectResult.getString("title2")))
            var scratchLeft = 0
            try {
                // A missing or non-numeric value leaves 0, which counts as no chances left and
                // shows Close; "3" gives "3 More Chance(s)".
                scratchLeft = (jsonObjectResult.getString("scratchLeft")).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (scratchLeft > 0) {
                layoutMoreScratch.setVisibility(View.VISIBLE)
                btnClose.setVisibility(View.GONE)
                btnScratchMore.setText(scratchLeft.toString() + " More Chance(s)")
            } else {
                layoutMoreScratch.setVisibility(View.GONE)
                btnClose.setVisibility(View.VISIBLE)
            }
            try {
                var strUUID4 = jsonObjectResult.getString("uuid4")
                // Passes this object with API_SCRATCH_SUCCESS so onRequestComplete can tell this
                // reply apart; a missing "uuid4" skips the call, leaving "more info" on its toast.
                scratchSuccessViewModel!!.callGenerateScratchCardWebservice(
                    activity!!,
                    strUUID4,
                    this!!,
                    ServiceCallBack.API_SCRATCH_SUCCESS
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            btnScratchMore.setOnClickListener(this)
            btnClose.setOnClickListener(this)
            btnLater.setOnClickListener(this)
            txtMoreInfo.setOnClickListener(this)
            // Only FROM_SCRATCH_PAGE shows "more info"; any other value hides it.
            if (fromPage == AppConstants.FROM_PRIZE_ARRAY) {
                txtMoreInfo.setVisibility(View.GONE)
            } else if (fromPage == AppConstants.FROM_SCRATCH_PAGE) {
                txtMoreInfo.setVisibility(View.VISIBLE)
            } else {
                txtMoreInfo.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.show()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_close -> {
                try {
                    // In the prize-array flow Close only dismisses and keeps both the activity and
                    // the shared instance; otherwise the activity is finished too.
                    if (fromPage == AppConstants.FROM_PRIZE_ARRAY) {
                        dialog.dismiss()
                    } else {
                        dialog.dismiss()
                        scratchRewardSuccessDialog = null
                        mActivity.finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.txt_more_info -> {
                try {
                    if (booleanTapMoreInfo) {
                        var scratchGrandPrizeDialog = ScratchGrandPrizeDialog.getInstance()
                        scratchGrandPrizeDialog.showScratchGrandPrizeDialog(
                            mActivity!!, jsonObjectGrandPrize
                        )
                    } else {
                        Toast.makeText(dialog.context, "Wait a moment...", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Each step has its own try, so the listener gets true even if dismissing throws.
            R.id.btn_scratch_more -> {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {

                    mOnClickMoreScratchButtonClick.onMoreScratchButtonClick(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Later always finishes the activity, whatever fromPage is.
            R.id.later_button -> {
                try {
                    dialog.dismiss()
                    scratchRewardSuccessDialog = null
                    mActivity.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Replies for any other API number are ignored.
        if (apiNumber == ServiceCallBack.API_SCRATCH_SUCCESS) {
            try {
                var mainObject=JSONObject(result.toString())
                var dataObject=mainObject.getJSONObject("data")
                // Any other status leaves "more info" disabled and the wallet-full notice as it
                // was.
                if(dataObject.getString("status")=="1"){
                    booleanTapMoreInfo=true
                    jsonObjectGrandPrize=dataObject
                    var jsonObjectPrize=dataObject.getJSONObject("prizes")
                    // an "amount_status" of "1" means the wallet is full
                    var isFull=false
                    // get returns Any, so this is true only when the value equals the string "1".
                    if(jsonObjectPrize.get("amount_status")=="1"){
                        isFull=true
                    }
                    if(isFull){
                        txtWalletFull.setVisibility(View.VISIBLE)
                    }else{
                        txtWalletFull.setVisibility(View.GONE)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Nothing happens on cancel, so "more info" keeps showing the waiting toast.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    /**
     * Errors are ignored in the same way, leaving the dialog in its waiting state.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
    }


    /**
     * Implemented by the caller to react to the more-scratch button, which always passes true.
     */
    public interface onClickMoreScratchButtonClick {
        fun onMoreScratchButtonClick(moreScratch: Boolean)
    }
}
