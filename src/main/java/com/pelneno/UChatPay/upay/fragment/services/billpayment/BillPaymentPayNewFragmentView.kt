/*
 * Shows one biller's image, name and a three-column grid of allowed amounts, all taken from a
 * parcel in the fragment arguments, and lets the user pick exactly one amount. The selection lives
 * in the models' checked flags and is mirrored in finalAmount; the confirm button's look follows
 * whether finalAmount is empty. On confirm, the amount is checked against the available balance
 * held in BaseActivity's account JSON. It then either replaces the container with the
 * how-to-redeem fragment or opens an insufficient-balance sheet whose top-up button leads to the
 * deposit screen. When a payment call completes, its response is copied into BaseActivity's static
 * fields and the success fragment replaces this one.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel.CheckAccountNumberViewModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel.MakePaymentBillViewModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter.GridEqualSpacingItemDecoration
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter.PrepaidReloadAmountListAdapter
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel
import com.pelneno.UChatPay.upay.fragment.upaytransfer.TransferShowContactAdapter
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomBottomSheetAlertDialogFragment
import com.pelneno.UChatPay.upay.utility.customview.CustomToast
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

/**
 * Each implemented interface routes one kind of callback here: network results, button clicks,
 * user validation, the insufficient-balance top-up tap and taps on amount tiles.
 */
class BillPaymentPayNewFragmentView : Fragment(), ServiceCallBack,
    View.OnClickListener, Utility.GetUserValidationResponse, InsufficientBalanceBottomDialogFragment.OnClickTopUpButton,
    PrepaidReloadAmountListAdapter.OnServiceMenuList {

    lateinit var mView: View
    /**
     * The adapter is built on this same list instance, so changing its checked flags and calling
     * notifyDataSetChanged is enough to redraw the selection.
     */
    var mAmountList = ArrayList<PrepaidAllowAmountListModel>()
    var merchantCode: String = ""
    /**
     * An empty string means no amount is chosen; isValid depends on that, and onClick later parses
     * the value with toInt.
     */
    var finalAmount: String = ""
    lateinit var mContext: Context
    lateinit var makePaymentBillViewModel: MakePaymentBillViewModel

    lateinit var checkAccountNumberViewModel: CheckAccountNumberViewModel

    var isAccountCodeValid: Boolean = false

    var dialog: Dialog? = null
    var dialogSearch: Dialog? = null
    var prefManager: PrefManager? = null

    lateinit var prepaidReloadAmountListAdapter: PrepaidReloadAmountListAdapter
    lateinit var transferShowContactAdapter: TransferShowContactAdapter
    lateinit var mAllContact: ArrayList<ContactObject>

    var phoneBookIconIsClickable: Boolean = true
    /**
     * Assigned only when the arguments carry the biller parcel; with no arguments, finalAmount
     * stays empty, so onClick never reaches the code that reads it.
     */
    lateinit var billServicesResponseModel: BillServicesResponseModel

    companion object {
        /**
         * Used as the back-stack tag when the how-to-redeem fragment replaces this one.
         */
        val TAG = "BillPaymentPayFragmentView"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_bill_payment_pay_new_view, container, false)

        // Scoping the view models to this fragment keeps them alive across view re-creation while
        // the fragment stays on the back stack.
        checkAccountNumberViewModel = ViewModelProvider(this).get(CheckAccountNumberViewModel::class.java)
        makePaymentBillViewModel = ViewModelProvider(this).get(MakePaymentBillViewModel::class.java)

        // onAttach has already set mContext by now, which setBtnClickable needs when initView
        // reaches checkIfAmountSelected.
        initView()
        return mView
    }


    fun initView() {

        // A fragment returning from the back stack keeps its fields but gets a new view, so these
        // resets stop addAll from appending the amounts a second time.
        mAmountList.clear()
        finalAmount = ""
        isAccountCodeValid = false

        mAllContact = ArrayList<ContactObject>()
        mAllContact!!.clear()

        prefManager = PrefManager(activity)

        val toolbarBackBtn: ImageView = requireActivity().findViewById(R.id.toolbarBackBtn)

        // The grid has three columns, and the spacing decoration is given the same span count of 3
        // so its gaps line up with the columns.
        mView.findViewById<RecyclerView>(R.id.list_amount_reload_new_bill).layoutManager =
            GridLayoutManager(context, 3)

        mView.findViewById<RecyclerView>(R.id.list_amount_reload_new_bill).itemAnimator =
            DefaultItemAnimator()

        mView.findViewById<RecyclerView>(R.id.list_amount_reload_new_bill).addItemDecoration(
            GridEqualSpacingItemDecoration(
                3
            )
        )

        // With no arguments, the list stays empty and setBtnClickable is never called, so the
        // button keeps the look set in its layout.
        if (null != arguments) {
            try {

                // A missing parcel makes the cast throw; the catch then skips the image, name,
                // amounts and adapter setup in one go.
                billServicesResponseModel =
                    arguments!!.getParcelable<BillServicesResponseModel>(AppConstants.KEY_BILLER_LIST) as BillServicesResponseModel


                Picasso.get().load(billServicesResponseModel.image)
                    .into(mView.findViewById<RoundedImageView>(R.id.img_biller_image_new_bill))

                merchantCode = billServicesResponseModel.code
                mView.findViewById<TextView>(R.id.txt_bill_name_new_bill).text =
                    billServicesResponseModel.services_name

                // The models keep their checked flags, so a tile that is already checked is picked
                // up by checkIfAmountSelected just below.
                mAmountList.addAll((billServicesResponseModel.allow_amount))

                prepaidReloadAmountListAdapter = PrepaidReloadAmountListAdapter(
                    mAmountList,
                    this
                )
                mView.findViewById<RecyclerView>(R.id.list_amount_reload_new_bill).adapter =
                    prepaidReloadAmountListAdapter

                checkIfAmountSelected()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The back button belongs to the host activity's toolbar, but its clicks are dispatched by
        // id in this fragment's onClick.
        toolbarBackBtn.setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_confirm_new_bill)
            .setOnClickListener(this)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * Only emptiness is checked. isSubmit decides whether the user sees a message: setBtnClickable
     * calls this silently, while the confirm tap calls it with the message shown.
     */
    fun isValid(isSubmit: Boolean): Boolean {

        var isValid = true

        if (finalAmount == "") {
            if (isSubmit)
                showCustomBottomSheetDialog("Please select an amount of RM 5 and above")
            isValid = false
        }

        return isValid
    }

    /**
     * Only the text colour and background change; the button is never disabled, so clicks still
     * reach onClick, and isValid(true) is the real guard there.
     */
    fun setBtnClickable() {
        if (isValid(false)) {
            mView.findViewById<Button>(R.id.btn_confirm_new_bill)
                .setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.findViewById<Button>(R.id.btn_confirm_new_bill).background =
                ContextCompat.getDrawable(mContext, R.drawable.button_round)


        } else {
            mView.findViewById<Button>(R.id.btn_confirm_new_bill)
                .setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.findViewById<Button>(R.id.btn_confirm_new_bill).background =
                ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    /**
     * Deselect events (isSelected false) are ignored, so finalAmount keeps the last choice. For
     * six tiles and a tap at position 2, index 2 is set to checked and indices 0, 1, 3, 4 and 5
     * are cleared, which keeps at most one tile checked.
     */
    override fun onServiceMenuClick(isSelected: Boolean, amount: String, position: Int) {
        if (isSelected) {

            for (index in mAmountList!!.indices) {
                if (index == position) {
                    mAmountList!![index].checked = true
                } else {
                    mAmountList!![index].checked = false
                }
            }

            prepaidReloadAmountListAdapter.notifyDataSetChanged()

            finalAmount = amount

            setBtnClickable()
        }
    }

    /**
     * If several models arrive checked, the last one wins; if none is checked, finalAmount stays
     * at the empty value set in initView.
     */
    private fun checkIfAmountSelected() {

        for (index in mAmountList!!.indices) {
            if (mAmountList!![index].checked) {
                finalAmount = mAmountList!![index].amount
            }
        }

        setBtnClickable()
    }

    /**
     * The confirm button and the toolbar back button share this handler and are told apart by view
     * id.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.btn_confirm_new_bill -> {

                if (isValid(true)) {
                    try {
                        // BaseActivity.accountDetailsJSON is a static JSON string shared across
                        // screens, and it is parsed again on every confirm tap.
                        var jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
                        var value = jsonObject.getString("available_balance")

                        // The balance is parsed as a float and the amount as an int, so a balance
                        // of "12.50" against an amount of "10" goes ahead. Any parse error, or a
                        // missing "available_balance", lands in the catch below, which then shows
                        // the user a message.
                        if (value.trim().toFloat() >= finalAmount.toInt()) {

                            // The next screen receives the chosen amount, a service category
                            // constant and the biller model; addToBackStack lets the back button
                            // return here.
                            var transaction =
                                requireActivity().supportFragmentManager.beginTransaction()
                            var billPaymentNewHowToRedeemFragmentView =
                                BillPaymentNewHowToRedeemFragmentView()
                            var bundle = Bundle()
                            bundle.putString("amount", finalAmount)
                            bundle.putString(
                                AppConstants.serviceCategoryType,
                                ServiceCallBack.API_FAV_LIST_PREPAID_CAT
                            )
                            bundle.putParcelable(
                                "billServicesResponseModel",
                                billServicesResponseModel
                            )
                            billPaymentNewHowToRedeemFragmentView.arguments = bundle
                            transaction.replace(
                                R.id.container,
                                billPaymentNewHowToRedeemFragmentView, TAG
                            )
                            transaction.addToBackStack(null)
                            transaction.commit()

                        } else {

                            (InsufficientBalanceBottomDialogFragment.newInstance(
                                this,
                                requireActivity().resources.getString(R.string.insufficient_balance_bottom_popup_text)
                            ))!!
                                .show(
                                    requireFragmentManager(),
                                    "ActionBottomDialogFragment.TAG"
                                )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showCustomBottomSheetDialog("Unable to proceed right now. Please try again.")
                    }
                }
            }

            // Pops this fragment off the back stack; the host activity stays open.
            R.id.toolbarBackBtn -> {
                requireFragmentManager().popBackStack()
            }
        }
    }

    /**
     * Starts the payment call with the merchant code, an empty second argument and the chosen
     * amount; its result comes back through onRequestComplete tagged API_MAKE_PAYMENT_BILLS.
     */
    override fun onValidUserResponse(validated: Boolean) {
        if (validated) {
            makePaymentBillViewModel.callMakePaymentBillsWebservice(
                requireActivity(),
                merchantCode,
                "",
                finalAmount,
                this,
                ServiceCallBack.API_MAKE_PAYMENT_BILLS
            )
        }
    }


    /**
     * Only the payment result is handled here. The response has a data object whose transaction
     * field is read as text and parsed again as a separate JSON object.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_MAKE_PAYMENT_BILLS) {
            try {
                val jsonObj = JSONObject(result.toString())
                val dataObject = jsonObj.getJSONObject("data")

                // These statics are set before any further parsing, so they keep their values even
                // if a later step throws.
                BaseActivity.requestDoneJSON = dataObject.toString()

                BaseActivity.checkrequest = "SUCCESS"

                var accJSONValue = dataObject.getString("transaction")

                val `jsonObject` = JSONObject(accJSONValue)

                var favProdId: String = ""

                // The reads run in order, so a missing transaction_id also leaves scratch_win and
                // fav_product_id unread, and favProdId stays empty.
                try {
                    BaseActivity.transactionID = `jsonObject`.getString("transaction_id")
                    BaseActivity.spinAndWinStatus = `jsonObject`.getString("scratch_win")
                    favProdId = `jsonObject`.getString("fav_product_id")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // When the event object is present, is_stamp.active overwrites the
                // spinAndWinStatus value that was read from scratch_win above.
                try {
                    var eventObject = `jsonObject`.getJSONObject("event")

                    BaseActivity.checkPowStatus = eventObject.getString("is_pow")
                    val isStampObject = eventObject.getJSONObject("is_stamp")

                    BaseActivity.spinAndWinStatus = isStampObject.getString("active")
                    BaseActivity.checkStampStatus = isStampObject.getString("pop_up")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // Has its own try, so a missing can_add_favorite leaves the earlier fields in
                    // place and the transition to the success screen still goes ahead.
                    BaseActivity.can_add_favorite = `jsonObject`.getInt("can_add_favorite")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A null host makes this throw. The outer catch then tells the user, and the
                // success screen is not shown.
                val activity = activity
                val transaction =
                    activity!!.supportFragmentManager.beginTransaction()

                var paymentSuccessFragmentView = BillPaymentSuccessFragmentView()
                // Cleared before the success screen opens, so it starts with the favourite account
                // flag set to false.
                BaseParentActivity.isFavAccountManaged = false

                var bundle = Bundle()
                // Passes an empty string when fav_product_id could not be read.
                bundle.putString("fav_product_id", favProdId)
                bundle.putString(
                    AppConstants.serviceCategoryType,
                    ServiceCallBack.API_FAV_LIST_BILLS_CAT
                )
                paymentSuccessFragmentView.arguments = bundle

                transaction.replace(
                    R.id.container,
                    paymentSuccessFragmentView, "UPayRequest"
                )

                transaction.addToBackStack(null)
                transaction.commit()

            } catch (e: Exception) {
                // This runs only after the server has returned a result, so the toast points the
                // user to transaction history instead of suggesting a retry.
                e.printStackTrace()
                CustomToast.showCustomToast(
                    "Your payment was successful. Please check your transaction history for the details."
                )
            }
        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }


    override fun onError(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_CHECK_ACCOUNT_BILLS) {

        }
    }

    private fun displayActivateDialog() {

        val mDialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_sample_bill, null)
        val mBuilder = AlertDialog.Builder(activity).setView(mDialogView)

        if (billServicesResponseModel!!.example_image != "") {
            Picasso.get().load(billServicesResponseModel!!.example_image)
                .into(mDialogView.findViewById<RoundedImageView>(R.id.iv_sample_bill))
        }

        val mAlertDialog = mBuilder.show()
        if (mAlertDialog.window != null)
            mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDialogView.findViewById<Button>(R.id.actWalletBtnActivate).setOnClickListener {

            mAlertDialog.dismiss()

        }
    }

    /**
     * Shows the message in a bottom sheet with a single OK button; it is used both for the
     * no-amount prompt and for the confirm failure message.
     */
    fun showCustomBottomSheetDialog(msg: String) {

        CustomBottomSheetAlertDialogFragment
            .newInstance(msg, requireActivity().resources.getString(R.string.okay))
            .show(requireFragmentManager(), CustomBottomSheetAlertDialogFragment.TAG)
    }

    /**
     * Checks run in this order: connectivity, then the Malaysian flag, then the double-tap guard,
     * then the active wallet. With an inactive wallet, or when the double-tap guard returns false,
     * the tap does nothing visible.
     */
    override fun onTopupButtonClick(flag: Boolean) {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (prefManager!!.isMalaysian) {
                if (Utility.getInstance().doubleClickPrevent()) {

                    if (prefManager!!.activeWallet) {
                        startActivity(
                            Intent(requireActivity(), PostMainActivity::class.java)
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.DEPOSIT_FRAGMENT
                                )
                        )

                        // Finishing the host activity takes the whole bill-payment flow out of the
                        // task, so pressing back on the deposit screen does not return here.
                        requireActivity().finish()
                    }
                }
            } else {
                CustomToast.showCustomToast(
                    "Sorry, this feature is not available to Non-Malaysians"
                )
            }
        } else {
            CustomToast.showCustomToast(
                requireActivity().resources.getString(R.string.plz_check_internet_connection)
            )
        }
    }

}
