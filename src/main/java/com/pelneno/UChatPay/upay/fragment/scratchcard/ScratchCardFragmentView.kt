/*
 * Shows a scratch card screen. On creation it picks a layout from the stored shariah/conventional
 * status and requests the scratch result. When the response's data object has status "1", it loads
 * the matching after-scratch image under the scratch layer and keeps that data object as text.
 * Once the user has scratched the card open, the layer is hidden and, a second later, the stored
 * text is parsed and handed to ScratchRewardSuccessDialog. scratchResult is the state shared
 * between the network callback and the reveal handler, and it is emptied after the popup call
 * returns.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GetScratchResultViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.customview.scratchview.ScratchView
import com.squareup.picasso.Picasso
import org.json.JSONObject

/**
 * Acts as its own network callback and as the dialog's "more scratch" listener, so all responses
 * and dialog clicks come back into this instance.
 */
class ScratchCardFragmentView : Fragment(), ServiceCallBack, ScratchRewardSuccessDialog.onClickMoreScratchButtonClick {

    lateinit var mView: View
    var prefManager: PrefManager? = null
    lateinit var scratchView: ScratchView
    lateinit var getScratchResultViewModel: GetScratchResultViewModel
    lateinit var viewToolbar: View
    /**
     * Holds the response's "data" object as JSON text, set only by a status "1" response and read
     * by the delayed reveal task.
     */
    var scratchResult = ""
    /**
     * Starts as conventional and is overwritten from PrefManager in onCreateView before any layout
     * or image choice uses it.
     */
    private var shariha_status = AppConstants.CONVENTIONAL_STATUS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        prefManager = PrefManager(activity)
        shariha_status = prefManager !!.sharihaStatus
        // Shariah uses the plain layout, conventional uses the Christmas layout, and any other
        // value falls back to the plain one. Every layout needs scratch_view and
        // img_after_scratch, because initView and the apply methods look them up.
        mView = if (shariha_status == AppConstants.SHARIAH_STATUS) {
            inflater.inflate(R.layout.fragment_scratch_card_view, container, false)
        } else if (shariha_status == AppConstants.CONVENTIONAL_STATUS) {
            inflater.inflate(R.layout.fragment_scratch_card_christmas_view, container, false)
        } else {
            inflater.inflate(R.layout.fragment_scratch_card_view, container, false)
        }

        // Must be created before initView, which calls it right away.
        getScratchResultViewModel = GetScratchResultViewModel()
        initView()
        return mView
    }

    fun initView() {
        // Hides the host activity's toolbar, so the fragment needs an attached activity whose
        // layout has R.id.toolbar.
        viewToolbar = activity !!.findViewById(R.id.toolbar)
        scratchView = mView.findViewById(R.id.scratch_view)
        viewToolbar.visibility = View.GONE
        scratchResult = ""
        // Sent once per view creation; the answer comes back through onRequestComplete with
        // API_GET_SCRATCH_RESULT as the request code.
        getScratchResultViewModel.callGetScratchResultWebservice(activity !!, "", this, ServiceCallBack.API_GET_SCRATCH_RESULT)
        scratchView.setRevealListener(object : ScratchView.IRevealListener {
            override fun onRevealPercentChangedListener(scratchView: ScratchView, percent: Float) {}

            override fun onRevealed(scratchView: ScratchView) {
                // on reveal
                scratchView.visibility = View.INVISIBLE
                val handler = Handler()
                try {
                    // show the result popup a second after the card is revealed
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            try {
                                // scratchResult is read when the task runs, not when the card is
                                // revealed, so a response that arrives during the one-second delay
                                // is still used.
                                showPopUpAfterScratch(JSONObject(scratchResult))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }, 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Maps the response type to an image for the plain theme: "RM", "MSG" and "VOUCHER" each have
     * a case, and any other type gets the same no-reward image as "MSG".
     */
    private fun applyScratchCard(scratchFlag: String) {
        try {
            when (scratchFlag) {
                "RM" -> {
                    Picasso.get()
                            .load(R.drawable.ic_after_scratch_rm)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }
                "MSG" -> {
                    Picasso.get()
                            .load(R.drawable.ic_after_scratch_no_reward)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }
                "VOUCHER" -> {
                    Picasso.get()
                            .load(R.drawable.after_scratch)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }

                else -> {
                    Picasso.get()
                            .load(R.drawable.ic_after_scratch_no_reward)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same mapping as applyScratchCard but with Christmas drawables; it is chosen only for the
     * conventional status.
     */
    private fun applyScratchCardChristmas(scratchFlag: String) {
        try {
            when (scratchFlag) {
                "RM" -> {
                    Picasso.get()
                            .load(R.drawable.ic_after_scratch_christmas_rm)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }
                "MSG" -> {
                    Picasso.get()
                            .load(R.drawable.ic_after_scratch_christmas_no_reward)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }
                "VOUCHER" -> {
                    Picasso.get()
                            .load(R.drawable.after_scratch_chritsmas)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }

                else -> {
                    Picasso.get()
                            .load(R.drawable.ic_after_scratch_christmas_no_reward)
                            .into(mView.findViewById<ImageView>(R.id.img_after_scratch))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes this fragment as the dialog's listener, so the dialog's button result arrives in
     * onMoreScratchButtonClick.
     */
    fun showPopUpAfterScratch(jsonObjectResult: JSONObject) {
        try {
            ScratchRewardSuccessDialog.getInstance().showScratchSuccessDialog(
                    activity !!,
                    jsonObjectResult,
                    this,
                    AppConstants.FROM_SCRATCH_PAGE
            )
            // Emptied only if the dialog call did not throw.
            scratchResult = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A false value does nothing; true opens PostMainActivity on the scratch card fragment again
     * and finishes the current activity, giving a fresh card.
     */
    override fun onMoreScratchButtonClick(isMore: Boolean) {
        if (isMore) {
            startActivity(Intent(activity, PostMainActivity::class.java)
                    .putExtra(
                            AppConstants.KEY_FRAGMENT,
                            AppConstants.SCRATCH_CARD_FRAGMENT
                    ))
            activity !!.finish()
        }
    }

    /**
     * Expects a body like {"data":{"status":"1","type":"RM"}}. Other status values leave the image
     * and scratchResult unchanged, and a missing key throws a JSONException that is only printed.
     */
    override fun onRequestComplete(result: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.API_GET_SCRATCH_RESULT) {
            try {
                val jsonObjectResult = JSONObject(result.toString())
                val jsonObjectData = jsonObjectResult.getJSONObject("data")
                if (jsonObjectData.getString("status") == "1") {
                    // Follows the same three-way status split as the layout choice, so the themed
                    // images match the inflated layout.
                    if (shariha_status == AppConstants.SHARIAH_STATUS) {
                        applyScratchCard(jsonObjectData.getString("type"))
                    } else if (shariha_status == AppConstants.CONVENTIONAL_STATUS) {
                        applyScratchCardChristmas(jsonObjectData.getString("type"))
                    } else {
                        applyScratchCard(jsonObjectData.getString("type"))
                    }
                    // Stored after the image is set. The apply methods catch their own errors, so
                    // the result is kept even if the image load fails.
                    scratchResult = jsonObjectData.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * No handling: scratchResult and the card image stay as they were.
     */
    override fun onRequestCancel(message: String, requestCode: Int) {
    }

    override fun onError(message: String, requestCode: Int) {
    }
}
