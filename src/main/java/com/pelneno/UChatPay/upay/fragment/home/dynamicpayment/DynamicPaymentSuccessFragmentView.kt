/*
 * Shows the payment-success screen for a dynamic payment, filling it from the fragment arguments
 * and, depending on the shared BaseActivity.spinAndWinStatus, offering a scratch-card reward in a
 * bottom sheet. onCreateView inflates the layout and creates the scratch-card view model, then
 * initView fills the text views, chooses whether the sheet shows and wires every listener. When
 * the sheet shows, a generate-scratch-card request goes out with this fragment as its
 * ServiceCallBack. The status is cleared to "" once read and set to "0" when the user acts on the
 * sheet. Done and toolbar back finish the host activity, and also end the process when the screen
 * was opened from a dynamic link.
 */
package com.pelneno.UChatPay.upay.fragment.home.dynamicpayment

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
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.model.TransactionResponseModel
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GenerateScratchCardFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.SimpleDateFormat

class DynamicPaymentSuccessFragmentView : Fragment(), View.OnClickListener, ServiceCallBack {

    lateinit var mView: View
    /**
     * Holds the KEY_DYNAMIC_PAYMENT_QR argument; onClick compares it with FROM_DYNAMIC_LINK to
     * decide whether to exit the process. It stays "" when there are no arguments.
     */
    var fromQR: String = ""

    lateinit var layoutBottomSheet: ConstraintLayout
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    /**
     * Gates both bottom-sheet buttons: while false they only show a "wait" toast. initView sets it
     * to false before sending the scratch-card request.
     */
    var isScratchNow = false


    override fun onRequestComplete(response: Any, requestCode: Int) {

    }

    override fun onRequestCancel(message: String, requestCode: Int) {
    }

    override fun onError(message: String, requestCode: Int) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mView must be assigned before initView runs, because initView finds every fragment view
        // through it.
        mView = inflater.inflate(R.layout.fragment_dynamic_payment_success_view, container, false)
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()
        initView()
        return mView
    }

    fun initView() {
        // The toolbar back button is in the host activity's layout, not the fragment's, so it is
        // looked up through activity; the !! throws if the fragment is detached.
        val toolbarBackBtn = activity!!.findViewById<ImageView>(R.id.toolbarBackBtn)
        val coordinatorLayout = mView.findViewById(R.id.coordinator) as CoordinatorLayout
        val btnMain = mView.findViewById<Button>(R.id.rdcDoneBtn)

        btnMain.setOnClickListener(this)
        toolbarBackBtn.setOnClickListener(this)

        val bottomUp= AnimationUtils.loadAnimation(activity, R.anim.bottom_up)

        val bundle = this.arguments
        // With no arguments the three text views keep their layout defaults and fromQR stays "".
        if (bundle != null) {

            // If the key is missing or holds another type, this cast throws; the getString(...)!!
            // below likewise throws if the QR key is absent.
            val transactionResponseModel =
                bundle.getSerializable(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID) as TransactionResponseModel
            fromQR = bundle.getString(AppConstants.KEY_DYNAMIC_PAYMENT_QR)!!

            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = transactionResponseModel.company_reference
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = transactionResponseModel.amount
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = modifyDateLayoutNew(transactionResponseModel.created_at)

        }

        layoutBottomSheet = coordinatorLayout.findViewById<ConstraintLayout>(R.id.bottomsheet)
        // The slide-up animation starts on a view that is hidden right away; only the "show sheet"
        // branch below makes it visible again.
        layoutBottomSheet.startAnimation(bottomUp)
        layoutBottomSheet.visibility = View.GONE

        val button = layoutBottomSheet.findViewById<Button>(R.id.spin_button)
        val bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet)
        // Initial peek height in pixels; the state callback lowers it to 250 once the sheet first
        // collapses.
        bottomSheetBehavior.peekHeight = 600

        // Three outcomes: null, "0" or "" hide the sheet and show Done; any other value, such as
        // "1", shows the expanded sheet, hides Done, starts the spinner and may send the request.
        if (BaseActivity.spinAndWinStatus != null) {

            if (BaseActivity.spinAndWinStatus == "0") {

                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE

            } else if (BaseActivity.spinAndWinStatus == "") {

                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE

            } else {
                layoutBottomSheet.visibility = View.VISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.GONE

                val rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate)
                rotateAnimation.fillAfter = true
                mView.findViewById<ImageView>(R.id.img_loader_tac_login).startAnimation(
                    rotateAnimation
                )

                // The request is sent only for a non-empty transaction ID. If starting it throws,
                // the error is printed and the sheet stays open with the spinner running.
                if (BaseActivity.transactionID != "") {
                    try {
                        isScratchNow = false
                        generateScratchCardFragmentViewModel.callGenerateScratchCardWebservice(
                            activity!!,
                            BaseActivity.transactionID,"", this, ServiceCallBack.API_GENERATE_SCRATCH_CARD
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            // Clearing the status after it is read means a recreated view hides the sheet unless
            // something sets the status again.
            BaseActivity.spinAndWinStatus = ""
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
        }

        // A tap expands a collapsed sheet. From any other state, including expanded or dragging,
        // it collapses the sheet.
        layoutBottomSheet.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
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
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Once collapsed, the peek stays at 250 for every later collapse; the 600
                        // set in initView is not restored.
                        bottomSheetBehavior.peekHeight = 250
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        button.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Hides the sheet, brings back Done, then opens PostMainActivity on the
                // scratch-card fragment.
                if (isScratchNow) {

                    layoutBottomSheet.visibility = View.GONE
                    mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

                    // Open the scratch card screen
                    startActivity(Intent(activity, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCRATCH_CARD_FRAGMENT))

                    // "0" marks the reward as handled, so the next success screen keeps the sheet
                    // hidden.
                    BaseActivity.spinAndWinStatus = "0"
                } else {
                    Toast.makeText(activity, "Wait a moment.....", Toast.LENGTH_LONG).show()
                }
            }
        })

        val laterBtn = mView.findViewById<Button>(R.id.later_button)

        laterBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (isScratchNow) {
                    // Same result as the spin button, but without opening the scratch-card screen.
                    layoutBottomSheet.visibility = View.GONE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    BaseActivity.spinAndWinStatus = "0"
                    mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
                } else {
                    Toast.makeText(activity, "Wait a moment.....", Toast.LENGTH_LONG).show()
                }
            }
        })

    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.rdcDoneBtn, R.id.toolbarBackBtn -> {
                // finish() runs first; on the dynamic-link path, System.exit(0) then ends the
                // whole process rather than returning to another screen.
                activity!!.finish()
                // Opened from a dynamic link: shut the whole app down
                if (fromQR == AppConstants.FROM_DYNAMIC_LINK) {
                    System.exit(0)


                }
            }
        }

    }

    /**
     * Parses created_at with the input pattern and reformats it as a two-digit day, short month
     * name, four-digit year and 24-hour hours:minutes:seconds. Any exception, such as null input,
     * a bad pattern or an unparseable value, is printed and the method returns "" instead.
     */
    private fun modifyDateLayoutNew(inputDate: String?): String {
        val outputFormat: SimpleDateFormat
        try {
            val inputFormat = SimpleDateFormat("i alre")
            val date = inputFormat.parse(inputDate)
            outputFormat = SimpleDateFormat("dd MMM yyyy, HH:mm:ss")
            return outputFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

}
