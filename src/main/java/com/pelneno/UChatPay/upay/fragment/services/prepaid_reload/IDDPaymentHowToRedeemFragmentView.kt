/*
 * Shows the biller and the PIN amount chosen for an IDD payment, and after a balance check it
 * sends the payment and opens the success screen. onCreateView creates the view models, then
 * initView reads the biller model and amount from the arguments. The confirm button compares the
 * cached available balance with the amount. If the balance is enough, the user-validation step
 * runs, and a valid answer in onValidUserResponse starts the payment request. If it is short, a
 * top-up sheet appears. onRequestComplete stores the result in BaseActivity's shared static fields
 * before replacing the container with PrepaidPaymentSuccessFragmentView.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload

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
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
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

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener, validation listener, web-service callback and top-up button
 * callback, so all of the flow's results come back into this class.
 */
class IDDPaymentHowToRedeemFragmentView : androidx.fragment.app.Fragment(), View.OnClickListener, Utility.GetUserValidationResponse, ServiceCallBack,
    InsufficientBalanceBottomDialogFragment.OnClickTopUpButton
{

    // Assigned in onCreateView before initView runs, because initView and the Picasso load look up
    // views through it.
    lateinit var mView : View
    var mAmountList = ArrayList<PrepaidAllowAmountListModel>()
    // Taken from the biller model's code and sent as the merchant code with the payment. It stays
    // empty if reading the arguments fails.
    var merchantCode :String = ""
    // Holds the raw amount text from the arguments. If the key is missing, toString on null makes
    // it the text "null", which then fails the float parse in onClick.
    var finalAmount :String = ""
    lateinit var mContext : Context
    lateinit var makePaymentBillViewModel : MakePaymentBillViewModel
    lateinit var checkAccountNumberViewModel : CheckAccountNumberViewModel
    lateinit var prepaidReloadAmountListAdapter : PrepaidReloadAmountListAdapter
    var isAccountCodeValid : Boolean = false

    var dialog : Dialog? = null

    lateinit var transferShowContactAdapter: TransferShowContactAdapter
    // Filled from the shared chat contact list as ContactObject entries when the view is created.
    lateinit var mAllContact: ArrayList<ContactObject>

    var dialogSearch : Dialog? = null
    // Set only from the arguments in initView. If the parcelable is absent, the !! throws inside
    // that try and the biller fields are left unset.
    lateinit var billServicesResponseModel: BillServicesResponseModel
    var prefManager: PrefManager? = null

    var phoneBookIconIsClickable = true


    companion object{

        /**
         * Can be read from outside, but only this class can reassign it.
         */
        var TAG :String = IDDPaymentHowToRedeemFragmentView::class.java.simpleName
            private set

    }

    // Inflates first, because initView finds views inside mView and would fail on an uninitialised
    // lateinit.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragment_idd_payment_how_to_redeem_view, container, false)
        initObject()
        initView()
        return mView
    }

    private fun initObject(){


        // Scoping to this fragment means the view models live as long as the fragment, not the
        // host activity.
        checkAccountNumberViewModel = ViewModelProvider(this).get(CheckAccountNumberViewModel::class.java)
        makePaymentBillViewModel = ViewModelProvider(this).get(MakePaymentBillViewModel::class.java)

    }

    // Runs on every view creation, so state from an earlier pass is cleared before the arguments
    // are read again.
    fun initView(){


        mAmountList.clear()
        finalAmount = ""

        isAccountCodeValid = false

        mAllContact = ArrayList()
        mAllContact.clear()


        prefManager = PrefManager(activity)


        // Fetch Contacts
        try {

            // If the shared contact list is empty, contactAdd is asked to fill it. The merge runs
            // only if the list has entries after that.
            if (BaseActivityChat.contactDetailsObject.size == 0) {
                BaseActivityChat.contactAdd()
                if (BaseActivityChat.contactDetailsObject.size != 0)
                    mergeContactIntoArray(BaseActivityChat.contactDetailsObject)
            } else {
                mergeContactIntoArray(BaseActivityChat.contactDetailsObject)
            }


        }catch (ex:Exception){
            ex.printStackTrace()
        }

        // The back button belongs to the host activity's toolbar, not to this layout.
        // requireActivity throws if the fragment is detached.
        val backButton: ImageView = requireActivity().findViewById(R.id.toolbarBackBtn)


        if (arguments != null){
            try {

                billServicesResponseModel = arguments?.getParcelable("billServicesResponseModel")!!
                finalAmount = arguments?.getString("amount").toString()

                Picasso.get().load(billServicesResponseModel.image).into(mView.findViewById<ImageView>(R.id.img_biller_image))
                merchantCode = billServicesResponseModel.code
                mView.findViewById<TextView>(R.id.txt_bill_name).text = billServicesResponseModel.services_name
                // Appends ".00" to the raw amount, so the argument "10" shows as "RM 10.00".
                mView.findViewById<TextView>(R.id.tv_selected_pin_amount).text = "RM $finalAmount.00"

            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        backButton.setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Kept from attach time as a context reference. Other steps use requireActivity instead.
        mContext = context

    }

    override fun onClick(v: View?) {
        // The !! makes a null view throw, but the click framework supplies the clicked view.
        when(v!!.id){
            R.id.btn_confirm ->{
                try {

                    // accountDetailsJSON must hold available_balance. If it does not, getString
                    // throws and the catch below shows an error message.
                    val json= JSONObject(BaseActivity.accountDetailsJSON)
                    val availableBalance = json.getString("available_balance")

                    // Both are parsed as floats, so "12.50" available against "10" passes. A
                    // non-numeric or empty amount throws and the catch below shows an error message.
                    if (availableBalance.trim().toFloat() >= finalAmount.trim().toFloat()){

                        // Enough balance, so the user-validation step runs with this fragment as
                        // its listener. Its answer arrives in onValidUserResponse.
                        Utility.instance.callShowBalanceMethod(requireActivity(), this)

                    }else{

                        // Balance is lower than the amount. The sheet shown here calls back into
                        // onTopupButtonClick when its button is pressed.
                        val actionDialogFragment: InsufficientBalanceBottomDialogFragment? =
                            InsufficientBalanceBottomDialogFragment.newInstance(this, requireActivity().resources.getString(R.string.insufficient_balance_bottom_popup_text))
                        actionDialogFragment!!.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")

                    }

                }catch ( e : Exception){
                    e.printStackTrace()
                    CustomToast.showCustomToast("Unable to proceed right now. Please try again.")
                }

            }
            R.id.toolbarBackBtn ->{

                // Returns to whatever fragment was on the back stack before this one.
                requireFragmentManager().popBackStack()
            }
        }
    }



    // An invalid answer does nothing, and the user stays on this screen.
    override fun onValidUserResponse(isValid: Boolean) {

        if (isValid){

            // Passes an empty third argument and tags the call with API_MAKE_PAYMENT_BILLS, which
            // onRequestComplete matches to handle the reply.
            makePaymentBillViewModel.callMakePaymentBillsWebservice(requireActivity(), merchantCode, "", finalAmount, this, ServiceCallBack.API_MAKE_PAYMENT_BILLS)

        }

    }



    override fun onRequestComplete(response: Any, requestCode: Int) {

        // Only the payment request code is handled. Replies with any other code are ignored.
        when (requestCode) {
            ServiceCallBack.API_MAKE_PAYMENT_BILLS -> {

                var favProductId = ""

                try {

                    // A reply without a "data" object, or without a "transaction" string inside
                    // it, throws to the outer catch. That shows the sent-request toast instead of
                    // the success screen.
                    val jsonData = JSONObject(response.toString()).getJSONObject("data")

                    BaseActivity.requestDoneJSON = jsonData.toString()
                    BaseActivity.checkrequest = "SUCCESS"    //here "SUCCESS" is success flag on which we have to show request done screen or notification

                    val jsObjTran = jsonData.getString("transaction")

                    val jsonTransaction = JSONObject(jsObjTran)

                    // One try covers all three reads, so a missing transaction_id also skips
                    // scratch_win and fav_product_id, and favProductId stays "".
                    try {
                        BaseActivity.transactionID = jsonTransaction.getString("transaction_id")
                        BaseActivity.spinAndWinStatus = jsonTransaction.getString("scratch_win")
                        favProductId = jsonTransaction.getString("fav_product_id")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                    // A separate try, so a reply without event data still reaches the favourite
                    // flag and the success screen.
                    try {
                        val jsonEvent = jsonTransaction.getJSONObject("event")

                        BaseActivity.checkPowStatus = jsonEvent.getString("is_pow")

                        val jsonStamp = jsonEvent.getJSONObject("is_stamp")
                        // Overwrites the scratch_win value set above whenever the event has an
                        // is_stamp object with "active".
                        BaseActivity.spinAndWinStatus = jsonStamp.getString("active")
                        BaseActivity.checkStampStatus = jsonStamp.getString("pop_up")

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    try {
                        // Left unchanged if the key is missing or not an integer, and the failure
                        // does not stop navigation.
                        BaseActivity.can_add_favorite = jsonTransaction.getInt("can_add_favorite")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    // Only works when hosted by PrepaidReloadBaseActivity; any other host throws
                    // here, and the catch shows a message instead of the success screen.
                    val ft = (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
                    val uPayRequestFragment = PrepaidPaymentSuccessFragmentView()
                    // Reset before the success screen opens, alongside the "from" marker and the
                    // prepaid favourite category passed in its arguments.
                    BaseParentActivity.isFavAccountManaged = false
                    val args = Bundle()
                    args.putString("from", "IDD")
                    args.putString("fav_product_id", favProductId)
                    args.putString(AppConstants.serviceCategoryType, ServiceCallBack.API_FAV_LIST_PREPAID_CAT)

                    uPayRequestFragment.arguments = args

                    // Replaces the host's container. Because the transaction goes on the back
                    // stack, back from the success screen returns here and initView runs again.
                    ft.replace(R.id.container, uPayRequestFragment, "UPayRequest")
                    ft.addToBackStack(null)
                    ft.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                    CustomToast.showCustomToast("Your payment request was sent. Please check your transaction history for its status.")
                }
            }
        }

    }


    // Cancelled requests produce no feedback here.
    override fun onRequestCancel(message: String, code: Int) {
    }

    override fun onError(message : String , code : Int){
        // Only the account-check code is matched, and its branch is empty, so errors from the
        // payment request go unhandled here.
        when(code){
            ServiceCallBack.API_CHECK_ACCOUNT_BILLS ->{


            }
        }
    }


    // The contact name fills both name and title, and each entry is labelled "Chat". A failure
    // part way keeps the entries already added and drops the rest.
    private fun mergeContactIntoArray(arrContact: ArrayList<PhoneContactModel>) {
        try {
            for (index in arrContact.indices) {
                val name = arrContact[index].name
                val nameTitle = arrContact[index].name
                val phoneNumber = arrContact[index].number

                val contact = ContactObject(name, nameTitle, "Chat", phoneNumber, "", "", false)

                mAllContact.add(contact)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The user must be online, flagged Malaysian, past the double-click guard and have an active
    // wallet before the deposit screen opens. Failing the wallet or guard check does nothing.
    override fun onTopupButtonClick(isTopUp: Boolean) {

        if(ConnectionChecker.instance.isConnected(requireActivity())) {
            if (prefManager!!.isMalaysian) {

                if (Utility.instance.doubleClickPrevent()) {
                    if (prefManager!!.activeWallet) {
                        startActivity(Intent(requireActivity(), PostMainActivity::class.java)
                            .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
                        // Closes the host activity after starting PostMainActivity, so back does
                        // not return to this payment flow.
                        requireActivity().finish()
                    }
                }
            } else {
                CustomToast.showCustomToast("Sorry, this feature is not available to Non-Malaysians")
            }
        }else{
            CustomToast.showCustomToast(requireActivity().resources.getString(R.string.plz_check_internet_connection))
        }
    }

    // Shows the message in a bottom sheet with a single "okay" button and no action attached to
    // it.
    fun showCustomBottomSheetDialog( msg : String){

        val btnText = requireActivity().resources.getString(R.string.okay)

        val customBottomSheetAlertDialogFragment = CustomBottomSheetAlertDialogFragment.newInstance(msg, btnText)
        customBottomSheetAlertDialogFragment.show(requireFragmentManager(), CustomBottomSheetAlertDialogFragment.TAG)

    }

}
