/*
 * Shows the outcome of an online top-up and, where the shared state calls for it, a bottom sheet
 * offering a scratch card. onCreateView inflates the layout and creates the two models, then
 * initView wires every view and picks the sheet state from BaseActivity.spinAndWinStatus,
 * requesting a scratch card when a transaction ID is present. The answer arrives in
 * onRequestComplete or onError, which set isScratchNow; the sheet's spin and later buttons only
 * act once it is true. onResume reads BaseActivity.depositStatusID, shows the success or failure
 * layout, and rewrites the status to a label so later resumes take a quieter branch. All
 * cross-screen state lives in static fields on BaseActivity.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GenerateScratchCardFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

class OnlineDepositDoneFragmentView : Fragment(), View.OnClickListener,
    ServiceCallBack {
    /**
     * Root view from onCreateView; every findViewById below goes through it, so initView must run
     * after it is assigned.
     */
    lateinit var mView: View
    lateinit var txtDateTime: TextView
    lateinit var txtAmountShow: TextView
    lateinit var txtPhoneNumber: TextView
    lateinit var txtTransferText: TextView
    lateinit var txtReference: TextView
    lateinit var txtReferenceId: TextView
    lateinit var txtAmount: TextView
    lateinit var onlineDepositDetailsFragmentModel: OnlineDepositDetailsFragmentModel
    lateinit var btnDone: Button
    /**
     * Gate for the spin and later buttons: false until the scratch card request answers with
     * status "1", and set back to false by onError.
     */
    var isScratchNow: Boolean = false
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    lateinit var layoutBottomSheet: ConstraintLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_online_deposit_done_fragment_view_new, container, false)
        onlineDepositDetailsFragmentModel = OnlineDepositDetailsFragmentModel()
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()

        initView()
        return mView
    }

    /**
     * Success and failure panels, which onResume shows or hides one against the other.
     */
    lateinit var layoutSuccessful: ConstraintLayout
    lateinit var layoutFailed: ConstraintLayout

    fun initView() {
        txtDateTime = mView.findViewById(R.id.txt_date_time)
        txtAmountShow = mView.findViewById(R.id.balanceAmount_show)
        txtTransferText = mView.findViewById(R.id.txt_transfer_text)
        btnDone = mView.findViewById(R.id.btn_done)
        val coordinatorLayout = mView.findViewById<CoordinatorLayout>(R.id.coordinator)
        btnDone.setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        layoutSuccessful = mView.findViewById(R.id.layout_success)
        layoutFailed = mView.findViewById(R.id.layout_failed)
        txtAmount = mView.findViewById(R.id.txt_amount)
        val animationBottom =
            AnimationUtils.loadAnimation(activity, R.anim.bottom_up)
        layoutBottomSheet =  coordinatorLayout.findViewById(R.id.bottomsheet)
        layoutBottomSheet.startAnimation(animationBottom)
        // The sheet starts GONE whatever its behavior state; only the "64" branch of onResume
        // makes it visible, and onError hides it again.
        layoutBottomSheet.visibility = View.GONE

        val spinAndWin = layoutBottomSheet.findViewById<Button>(R.id.spin_button)
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(layoutBottomSheet)

        // Starting peek height; the state callback below lowers it to 250 after the first
        // collapse, and it stays there for this view.
        bottomSheetBehavior.peekHeight = 600

        // The scratch card sheet is expanded only for a pending spin-and-win status other than "0" or ""
        if (BaseActivity.spinAndWinStatus != null) {
            if (BaseActivity.spinAndWinStatus == "0") {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                val done = mView.findViewById<Button>(R.id.btn_done)
                done.visibility = View.VISIBLE
            } else if (BaseActivity.spinAndWinStatus == "") {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                val done = mView.findViewById<Button>(R.id.btn_done)
                done.visibility = View.VISIBLE
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                val done = mView.findViewById<Button>(R.id.btn_done)
                done.visibility = View.GONE
                val    animation = AnimationUtils.loadAnimation(activity, R.anim.rotate)
                animation.fillAfter = true
                mView.findViewById<ImageView>(R.id.img_loader_tac_login).startAnimation(animation)

                // With an empty transaction ID no request is made, so isScratchNow stays false and
                // both sheet buttons only show the wait toast.
                if (BaseActivity.transactionID != "") {
                    try {
                        isScratchNow = false

                        // The result comes back through this fragment's ServiceCallBack methods,
                        // tagged with API_GENERATE_SCRATCH_CARD.
                        generateScratchCardFragmentViewModel.callGenerateScratchCardWebservice(
                            activity!!,
                            BaseActivity.transactionID, "",
                            this, ServiceCallBack.API_GENERATE_SCRATCH_CARD
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            // Cleared after being read, so the next time this screen is built it takes the
            // hidden-sheet branch unless something sets the status again.
            BaseActivity.spinAndWinStatus = ""
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            val done = mView.findViewById<Button>(R.id.btn_done)
            done.visibility = View.VISIBLE
        }

        layoutBottomSheet.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A tap toggles between collapsed and expanded; any other state, such as
                    // expanded or dragging, goes to collapsed.
                    if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            })


        bottomSheetBehavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
               if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                   bottomSheetBehavior.peekHeight = 250
               }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        spinAndWin.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // While the request is pending the tap only shows a toast. Once ready, it hides
                // the sheet, flags keyvoucherpagefragment and opens PostMainActivity on the
                // scratch card fragment. Setting the status to "0" makes a rebuilt screen keep the
                // sheet hidden.
                if (isScratchNow) {
                    layoutBottomSheet.visibility = View.GONE
                    bottomSheetBehavior.isHideable = true
                    BaseActivity.keyvoucherpagefragment = true
                    startActivity(
                        Intent(activity, PostMainActivity::class.java)
                            .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCRATCH_CARD_FRAGMENT)
                    )
                    BaseActivity.spinAndWinStatus = "0"
                } else {
                    Toast.makeText(activity, "Wait a moment.....", Toast.LENGTH_LONG).show()
                }
            }


        })

        val laterButton = mView.findViewById<Button>(R.id.later_button)
        laterButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Dismisses the sheet without opening the scratch card and brings back Done. It
                // also sets the status to "0", so the offer is not shown again on rebuild.
                if (isScratchNow) {
                    layoutBottomSheet.visibility = View.GONE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    BaseActivity.spinAndWinStatus = "0"
                    val done = mView.findViewById<Button>(R.id.btn_done)
                    done.visibility = View.VISIBLE
                } else {
                    Toast.makeText(activity, "Wait a moment.....", Toast.LENGTH_LONG).show()
                }

            }

        })

        // Styles the sheet's background and title image through Utility; any exception is only
        // printed, so setup still completes.
        try {
            Utility.getInstance()
                .setChristmasBackgroundForScratchDialog(
                    activity!!,
                    coordinatorLayout.findViewById(R.id.layout_background_scratch),
                    coordinatorLayout.findViewById(R.id.img_scratch_title_image)
                )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

}

    override fun onResume() {
           // Registers the host activity with BaseActivity on every resume, before any dialog
           // below is shown.
           BaseActivity.setActivecontext(activity)

           // The match on "64" ignores case. The status is then rewritten, so returning from the
           // scratch card screen lands in the next branch. That branch shows success again without
           // making the sheet visible or repeating the cashback dialog.
           if (BaseActivity.depositStatusID.equals("64",true)) {
               BaseActivity.depositStatusID = "Top up Successful"
               try {
                   val status =
                       BaseActivity.depositPremiumUpdate
                   val amount =
                       BaseActivity.depositPremiumAmount
                   // The cashback dialog appears only when depositPremiumUpdate is exactly "1",
                   // and it is passed depositPremiumAmount. A failure is printed and the success
                   // layout is still shown.
                   if (status == "1") {
                       Utility.getInstance()
                           .showUpgradeCashbackMsgDialog(
                               activity!!,
                               amount
                           )
                   }
               } catch (e: java.lang.Exception) {
                   e.printStackTrace()
               }
               btnDone.text = "Done"
               layoutSuccessful.visibility = View.VISIBLE
               layoutFailed.visibility = View.GONE
               layoutBottomSheet.visibility = View.VISIBLE
           } else if (BaseActivity.depositStatusID == "Top up Successful") {
               btnDone.text = "Done"
               layoutSuccessful.visibility = View.VISIBLE
               layoutFailed.visibility = View.GONE
           } else if (BaseActivity.depositStatusID.equals("100",true) || BaseActivity.depositStatusID == "Pending") {
               BaseActivity.depositStatusID = "Pending"
               layoutSuccessful.visibility = View.VISIBLE
               layoutFailed.visibility = View.GONE
           }else{
              // Any other value, including an unrecognised code, becomes the unsuccessful label.
              // The close button is relabelled Retry, but its click still just finishes the
              // activity.
              BaseActivity.depositStatusID = "Top up Unsuccessful"

               val close = mView.findViewById<Button>(R.id.btn_close)
               close.text = "Retry"
               layoutSuccessful.visibility = View.GONE
               layoutFailed.visibility = View.VISIBLE

           }

        // The time shown is when the screen resumes, not a time from the server. It is formatted
        // to "yyyy-MM-dd HH:mm:ss" and split by the helpers below into "dd MMM yyyy ,HH:mm:ss".
        val currentDate: Calendar = Calendar.getInstance()
        System.out.println("Current time => " + currentDate.time)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formattedDate: String = dateFormat.format(currentDate.time)

        txtDateTime.text = modifyDateLayout(formattedDate) + " ," + gettime(formattedDate)

        // The status line shows the label chosen above, not the raw code.
        mView.findViewById<TextView>(R.id.txt_transfer_status).setText(BaseActivity.depositStatusID)
        txtAmountShow.text = "RM " + BaseActivity.depositBalance
        txtAmount.text = "RM " + BaseActivity.depositAmount
        // The flag is cleared before the call, so callDepositDoneAPI runs once per deposit even if
        // the fragment resumes several times.
        if (BaseActivity.firstDeposit) {
            BaseActivity.firstDeposit = false
            onlineDepositDetailsFragmentModel.callDepositDoneAPI(activity!!)

        }
           super.onResume()
    }


    /**
     * Both buttons end the host activity; the check on the unsuccessful label leads to the same
     * finish either way.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                activity!!.finish()
            }
            R.id.btn_done -> {
                if (BaseActivity.depositStatusID == "Top up Unsuccessful") {
                    activity!!.finish()
                } else {
                    activity!!.finish()
                }
            }
        }
    }

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss" or parse throws ParseException. Both formatters use
     * the default locale and time zone, so the month name follows the device language.
     */
    private fun modifyDateLayout(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("dd MMM yyyy")
        val date: Date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    private fun getYear(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("yyyy")
        val date: Date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    /**
     * Same parse as modifyDateLayout, keeping only the 24-hour time part.
     */
    private fun gettime(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("HH:mm:ss")
        val date: Date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    /**
     * Expects a JSON body with a "data" object holding "status" and "scratchCount". A parse or
     * missing-key exception is only printed, so isScratchNow stays false and the loader keeps
     * spinning.
     */
    override fun onRequestComplete(result: Any, apiId: Int) {
        if (apiId == ServiceCallBack.API_GENERATE_SCRATCH_CARD) {
            try {
                val jsonObject = JSONObject(result.toString()).getJSONObject("data")
                if (jsonObject.getString("status")=="1") {
                    isScratchNow = true
                    mView.findViewById<TextView>(R.id.txt_scratch_count).text = jsonObject.getString("scratchCount")
                    mView.findViewById<TextView>(R.id.txt_scratch_count).visibility =View.VISIBLE
                   mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility =View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                } else {
                    // Any status other than "1" takes the error path, with an empty message.
                    onError("", apiId)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }
        }
    }

    override fun onError(message: String, apiId: Int) {
        // After an error the count shows "0" and the sheet closes, leaving Done to leave the screen.
        isScratchNow = false
        mView.findViewById<TextView>(R.id.txt_scratch_count).text = "0"
        mView.findViewById<TextView>(R.id.txt_scratch_count).visibility =View.VISIBLE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility =View.GONE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
        layoutBottomSheet.visibility = View.GONE
        btnDone.visibility = View.VISIBLE

    }

    /**
     * A cancelled request changes nothing, so the loader keeps turning and the sheet buttons keep
     * showing the wait toast.
     */
    override fun onRequestCancel(message: String, apiId: Int) {

    }


}
