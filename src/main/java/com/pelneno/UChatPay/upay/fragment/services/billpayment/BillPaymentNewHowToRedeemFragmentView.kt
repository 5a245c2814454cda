/*
 * Shows a chosen biller and amount, checks the stored balance, and runs a bill payment that ends
 * on a success screen. onCreateView inflates the layout, gets two fragment-scoped view models and
 * calls initView, which fills the views from the arguments and wires the click listener. Pressing
 * confirm compares the balance with the amount; if it is enough, a user validation step runs and
 * its true result in onValidUserResponse starts the payment call with this fragment as callback.
 * onRequestComplete copies the reply into static fields on BaseActivity and swaps in the success
 * fragment, while a low balance opens a bottom sheet whose top-up button leads to the deposit
 * screen.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.PhoneContactModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel.CheckAccountNumberViewModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel.MakePaymentBillViewModel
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
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject

class BillPaymentNewHowToRedeemFragmentView : Fragment(), View.OnClickListener, Utility.GetUserValidationResponse, ServiceCallBack,
    InsufficientBalanceBottomDialogFragment.OnClickTopUpButton {
    /**
     * Rebuilt from scratch on every initView call, so contacts never pile up across view
     * re-creation.
     */
    lateinit var mAllContact: java.util.ArrayList<ContactObject>
    lateinit var prepaidReloadAmountListAdapter: PrepaidReloadAmountListAdapter
    lateinit var checkAccountNumberViewModel: CheckAccountNumberViewModel
    lateinit var makePaymentBillViewModel: MakePaymentBillViewModel
    lateinit var billServicesResponseModel: BillServicesResponseModel
    lateinit var mContext: Context
    lateinit var mView: View
    var mAmountList = ArrayList<PrepaidAllowAmountListModel>()
    /**
     * Set from the biller's code in initView and sent to the payment call; it stays "" if the
     * arguments could not be read.
     */
    var merchantCode = ""
    /**
     * Amount string from the arguments, parsed as an Int in onClick and sent unchanged to the
     * payment service, for example "50".
     */
    var finalAmount = ""
    var phoneBookIconIsClickable = true
    var dialog: Dialog? = null
    var dialogSearch: Dialog? = null
    var isAccountCodeValid = false
    /**
     * Created in initView and read with !! in onTopupButtonClick, so the top-up path relies on
     * initView having run first.
     */
    var prefManager: PrefManager? = null
    lateinit var transferShowContactAdapter: TransferShowContactAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(
            R.layout.fragment_idd_payment_how_to_redeem_view,
            container, false
        )
        checkAccountNumberViewModel = ViewModelProvider(this).get(CheckAccountNumberViewModel::class.java)
        makePaymentBillViewModel = ViewModelProvider(this).get(MakePaymentBillViewModel::class.java)
        initView()
        return mView
    }

    fun initView() {
        // Resets amount and validation state so a re-created view does not keep values from an
        // earlier pass.
        mAmountList.clear()
        finalAmount = ""
        isAccountCodeValid = false
        mAllContact = java.util.ArrayList()
        mAllContact.clear()
        prefManager = PrefManager(this.activity)
        try {
            // An empty static contact list is loaded once with contactAdd, and merging happens
            // only if that load produced entries; any failure is caught so the rest of the screen
            // still gets set up.
            if (BaseActivityChat.contactDetailsObject.size == 0) {
                BaseActivityChat.contactAdd()
                if (BaseActivityChat.contactDetailsObject.size != 0) {
                    mergeContactIntoArray(BaseActivityChat.contactDetailsObject)
                }
            } else mergeContactIntoArray(BaseActivityChat.contactDetailsObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The back button sits in the host activity's toolbar rather than in mView, so it is
        // looked up through requireActivity.
        val backButton = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)
        if (arguments != null) {
            try {
                // A missing model throws here and the catch skips every later line in this block,
                // leaving the texts empty. A missing "amount" becomes the string "null" through
                // toString, which later fails toInt in onClick and shows the error sheet.
                billServicesResponseModel = arguments!!.getParcelable("billServicesResponseModel")!!
                finalAmount = arguments!!.getString("amount").toString()
                Picasso.get().load(billServicesResponseModel.image)
                    .into(mView.findViewById<View>(R.id.img_biller_image) as ImageView)
                merchantCode = billServicesResponseModel.code
                val txt_bill_name = mView.findViewById<TextView>(R.id.txt_bill_name)
                txt_bill_name.text = billServicesResponseModel.services_name
                // The amount is shown as whole ringgit, so "50" is displayed as "RM 50.00".
                val formattedValue = "RM $finalAmount.00"
                val tv_selected_pin_amount =
                    mView.findViewById<TextView>(R.id.tv_selected_pin_amount)
                tv_selected_pin_amount.text = formattedValue
                val tv_how_to_redeem_txt =
                    mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt)
                // The same howto text is placed into all three text views.
                tv_how_to_redeem_txt.text = billServicesResponseModel.howto
                val tv_terms_and_con = mView.findViewById<TextView>(R.id.tv_terms_and_con)
                tv_terms_and_con.text = billServicesResponseModel.howto
                val tv_about_this = mView.findViewById<TextView>(R.id.tv_about_this)
                tv_about_this.text = billServicesResponseModel.howto
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //Click Listener
        backButton.setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for later use; it is set on attach, before onCreateView runs.
        mContext = context
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        when (id) {
            R.id.btn_confirm -> {
                try {
                    val balance = JSONObject(BaseActivity.accountDetailsJSON).getString("available_balance")
                    // The stored balance is compared as a float with the amount as an int, so "50"
                    // needs a balance of at least 50.0. A missing balance key or a non-integer
                    // amount throws here and is caught, and the user is shown a message.
                    if (balance.trim().toFloat() >= finalAmount.toInt()){
                        // Passes this fragment as the validation listener, so the outcome arrives
                        // in onValidUserResponse.
                        Utility.getInstance().callShowBalanceMethod(requireActivity(), this)
                    }else{
                        val actionBottomDialogFragment = InsufficientBalanceBottomDialogFragment.newInstance(this,requireActivity().resources.getString(R.string.insufficient_balance_bottom_popup_text))
                        actionBottomDialogFragment!!.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showCustomBottomSheetDialog("Unable to proceed right now. Please try again.")
                }
            }
            R.id.toolbarBackBtn -> {
                // Pops the top back stack entry to return to the previous screen.
                requireFragmentManager().popBackStack()
            }
        }
    }

    /**
     * Only a true result starts the payment; false does nothing, and the second argument is sent
     * as an empty string.
     */
    override fun onValidUserResponse(response: Boolean) {
        if (response) {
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

    override fun onRequestComplete(response: Any, requestId: Int) {
        when (requestId) {
            ServiceCallBack.API_MAKE_PAYMENT_BILLS -> {
                try {
                    // Stays "" when the reply has no fav_product_id, and the success screen
                    // receives that empty value.
                    var fav_product_id = ""
                    val jsonObject: JSONObject = JSONObject(response.toString())
                        .getJSONObject("data")
                    // The raw data object and a success flag are kept in static fields on
                    // BaseActivity for screens opened after this one.
                    BaseActivity.requestDoneJSON = jsonObject.toString()
                    BaseActivity.checkrequest = "SUCCESS"
                    // getString returns the nested object as JSON text, which is then parsed again
                    // into objectTransaction.
                    val transactionJson = jsonObject.getString("transaction")
                    val objectTransaction = JSONObject(transactionJson)
                    // Each optional group has its own try, so one missing key only skips the rest
                    // of its own block. For example, a missing transaction_id leaves scratch_win
                    // and fav_product_id unread, but the event block still runs.
                    try {
                        BaseActivity.transactionID = objectTransaction.getString("transaction_id")
                        BaseActivity.spinAndWinStatus = objectTransaction.getString("scratch_win")
                        fav_product_id = objectTransaction.getString("fav_product_id")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        val eventObject = objectTransaction.getJSONObject("event")
                        BaseActivity.checkPowStatus = eventObject.getString("is_pow")
                        val isStampObject = eventObject.getJSONObject("is_stamp")
                        // When an event with is_stamp is present, this overwrites the scratch_win
                        // value stored above.
                        BaseActivity.spinAndWinStatus = isStampObject.getString("active")
                        BaseActivity.checkStampStatus = isStampObject.getString("pop_up")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        BaseActivity.can_add_favorite = objectTransaction.getInt("can_add_favorite")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The host must be a BillPaymentBaseActivity. Any other host throws, the outer
                    // catch tells the user, and no success screen is shown.
                    val transaction = (activity as BillPaymentBaseActivity).supportFragmentManager
                        .beginTransaction()
                    val fragment: Fragment = BillPaymentPayNewPaymentSuccessFragmentView()
                    // Cleared before the success screen opens.
                    BaseParentActivity.isFavAccountManaged = false
                    val bundle = Bundle()
                    // Tells the success screen the flow came from "IDD" and which favourite
                    // category to use.
                    bundle.putString("from","IDD")
                    bundle.putString("fav_product_id",fav_product_id)
                    bundle.putString(
                        AppConstants.serviceCategoryType,
                        ServiceCallBack.API_FAV_LIST_BILLS_CAT)
                    fragment.setArguments(bundle)
                    // Replacing under a tag and adding to the back stack lets Back return here
                    // from the success screen.
                    transaction.replace(com.jaeger.library.R.id.container, fragment, "UPayRequest")
                    transaction.addToBackStack(null)
                    transaction.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse or navigation failure after a reply lands here and shows this
                    // toast instead of the success screen.
                    CustomToast.showCustomToast(
                        "Your payment was successful. Please check your transaction history for the details."
                    )
                }
            }
        }
    }

    /**
     * Cancelled requests are ignored.
     */
    override fun onRequestCancel(response: String, requestId: Int) {

    }

    /**
     * Only API_CHECK_ACCOUNT_BILLS has a branch, and it is empty, so no error reaches the user
     * from this method.
     */
    override fun onError(message: String, requestId: Int) {
        when (requestId) {
            ServiceCallBack.API_CHECK_ACCOUNT_BILLS -> {
            }
        }
    }

    /**
     * Each phone contact becomes a ContactObject with its name used twice and type "Chat". An
     * exception ends the loop but keeps the entries already added.
     */
    private fun mergeContactIntoArray(mAllContactList: ArrayList<PhoneContactModel>) {
        try {
            for (i in mAllContactList.indices) {
                val mName = mAllContactList[i].name
                val mContact =
                    mAllContactList[i].number
                val contactObject =
                    ContactObject(mName, mName, "Chat", mContact, "", "", false)
                mAllContact.add(contactObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * All four checks must pass to reach the deposit screen: connection, Malaysian flag,
     * double-click guard and active wallet. A failed double-click guard or inactive wallet gives
     * no feedback, while the other two show a toast.
     */
    override fun onTopupButtonClick(value: Boolean) {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (prefManager!!.isMalaysian) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    if (prefManager!!.activeWallet) {
                        startActivity(
                            Intent(requireActivity(), PostMainActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT)
                        )
                        // Finishes the host so Back from the deposit screen does not return to
                        // this payment flow.
                        requireActivity().finish()
                    }
                }
            } else {
                CustomToast.showCustomToast("Sorry, this feature is not available to Non-Malaysians")
            }
        } else {
            CustomToast.showCustomToast(requireActivity().resources.getString(R.string.plz_check_internet_connection))

        }

    }

    /**
     * Shows a one-button bottom sheet with the given message and an "okay" label.
     */
    fun showCustomBottomSheetDialog(msg: String) {
        val actionBottomDialogFragment = CustomBottomSheetAlertDialogFragment.newInstance(
            msg,
            requireActivity().resources.getString(R.string.okay)
        )
        actionBottomDialogFragment.show(requireFragmentManager(), CustomBottomSheetAlertDialogFragment.TAG)
    }

    companion object {
        val TAG = "BillPaymentHowToRedeemFragmentView"
    }

}
