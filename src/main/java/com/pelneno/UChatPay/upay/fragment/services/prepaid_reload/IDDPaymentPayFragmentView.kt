/*
 * Shows a biller's allowed reload amounts in a three-column grid, lets the user pick one, and then
 * either opens the how-to-redeem screen or offers a top-up when the cached balance is too low.
 * onCreateView builds the view models and calls initView. initView reads the biller from the
 * arguments, fills the shared amount list and picks up any amount already marked checked. Taps on
 * the grid set finalAmount and restyle the confirm button, which onClick reads again before it
 * navigates. onValidUserResponse starts the bill payment with merchantCode and finalAmount.
 * onRequestComplete copies the result into static BaseActivity fields and opens the success
 * screen.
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

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.PhoneContactModel
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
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
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

/**
 * The implemented interfaces cover amount taps from the adapter, clicks on the back and confirm
 * buttons, the user validation result that starts payment, network results, and the top-up button
 * of the insufficient balance sheet.
 */
class IDDPaymentPayFragmentView : Fragment(), PrepaidReloadAmountListAdapter.OnServiceMenuList, View.OnClickListener,
    Utility.GetUserValidationResponse, ServiceCallBack, InsufficientBalanceBottomDialogFragment.OnClickTopUpButton {
    /**
     * Inflated in onCreateView, and every view lookup here goes through it, so none of the other
     * methods may run before onCreateView.
     */
    lateinit var mView: View
    /**
     * The adapter holds this same list. Selection changes edit its items in place and then notify
     * the adapter, instead of building a new list.
     */
    var mAmountList = ArrayList<PrepaidAllowAmountListModel>()
    /**
     * Set in onAttach. setBtnClickable needs it to resolve colors and drawables.
     */
    lateinit var mContext: Context
    var dialog: Dialog? = null

    lateinit var prepaidReloadAmountListAdapter: PrepaidReloadAmountListAdapter
    /**
     * Assigned only when the arguments parse. If they do not, the confirm flow reads it inside
     * onClick's try, and the resulting exception ends in the error toast.
     */
    lateinit var billServicesResponseModel: BillServicesResponseModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_idd_payment_pay_view, container, false)
        // Both view models are scoped to this fragment. makePaymentBillViewModel is used later,
        // when onValidUserResponse gets a valid result.
        checkAccountNumberViewModel = ViewModelProvider(this).get(CheckAccountNumberViewModel::class.java)
        makePaymentBillViewModel = ViewModelProvider(this).get(MakePaymentBillViewModel::class.java)
        initView()
        return mView
    }

    fun initView() {

        // The state is reset because initView runs again each time the view is recreated, for
        // example when returning from the back stack. Without the reset, the biller's amounts
        // would be appended twice.
        mAmountList.clear()
        finalAmount = ""
        isAccountCodeValid = false
        mAllContact = ArrayList()
        mAllContact.clear()
        prefManager = PrefManager(activity)
        // Any failure inside this block is only printed, such as a missing parcelable failing the
        // cast below. The list then stays empty, and the grid setup after the block still runs.
        if (arguments != null) {
            try {
                billServicesResponseModel =
                    arguments!!.getParcelable<BillServicesResponseModel>(AppConstants.KEY_BILLER_LIST) as BillServicesResponseModel
                Picasso.get().load(billServicesResponseModel.image)
                    .into(mView.findViewById<ImageView>(R.id.img_biller_image))
                merchantCode = billServicesResponseModel.code
                mView.findViewById<TextView>(R.id.txt_bill_name).text = billServicesResponseModel.services_name
                mAmountList.addAll(billServicesResponseModel.allow_amount)
                prepaidReloadAmountListAdapter =
                    PrepaidReloadAmountListAdapter(mAmountList, this)
                mView.findViewById<RecyclerView>(R.id.list_amount_reload).adapter = prepaidReloadAmountListAdapter
                // Runs after the adapter is attached, so amounts that arrive already checked
                // become finalAmount and the button is styled to match.
                checkIfAmountSelected()


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // The back button belongs to the host activity's toolbar, not to this fragment's layout.
        val toolbarBackBtn = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)

        val spanCount = 3 // 3 columns

        mView.findViewById<RecyclerView>(R.id.list_amount_reload).layoutManager =
            GridLayoutManager(
                context,
                spanCount
            )
        mView.findViewById<RecyclerView>(R.id.list_amount_reload).itemAnimator = DefaultItemAnimator()
        // Spacing is added once per initView call, and each call works on a freshly inflated
        // RecyclerView.
        mView.findViewById<RecyclerView>(R.id.list_amount_reload).addItemDecoration(
            GridEqualSpacingItemDecoration(
                spanCount
            )
        )


        // Both buttons share this fragment as listener, and onClick tells them apart by view id.
        toolbarBackBtn.setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * Single selection: only the tapped position stays checked. A call with isSelected false is ignored
     * and leaves finalAmount unchanged.
     */
    override fun onServiceMenuClick(isSelected: Boolean, prefix: String, position: Int) {


        if (isSelected) {

            // Example: with amounts at positions 0, 1 and 2 and a tap on 1, item 1 is checked and
            // items 0 and 2 are cleared.
            for (i in 0 until mAmountList.size) {
                if (i == position) {

                    mAmountList[i].let {
                        it.checked = true
                    }

                } else {
                    mAmountList[i].let {
                        it.checked = false
                    }

                }

            }
            // A full refresh is used because up to two rows change state, the old selection and
            // the new one.
            prepaidReloadAmountListAdapter.notifyDataSetChanged()
            // prefix carries the amount string, and later code parses it with toFloat.
            finalAmount = prefix
            setBtnClickable()
        }
    }

    /**
     * Only tests whether finalAmount is empty. flagShow decides whether the bottom sheet appears,
     * which lets setBtnClickable check without showing anything.
     */
    fun isValid(flagShow: Boolean): Boolean {
        var status = true
        if (finalAmount == "") {
            status = false
            if (flagShow)
                showCustomBottomSheetDialog("Please select an amount of RM 5 and above")
        }

        return status
    }

    /**
     * Changes only the button's colors. The click listener stays active, which is why onClick runs
     * isValid(true) again.
     */
    fun setBtnClickable() {
        if (isValid(false)) {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.findViewById<Button>(R.id.btn_confirm).setBackground(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.button_round
                )
            )
        } else {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.requestDetailFragNxtGrayColor
                )
            )
            mView.findViewById<Button>(R.id.btn_confirm).setBackground(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.button_round_grey
                )
            )
        }
    }

    var phoneBookIconIsClickable=true
    override fun onClick(v: View?) {

        when (v!!.id) {


            R.id.toolbarBackBtn -> {

                // Returns to the previous fragment in the host's back stack.
                requireFragmentManager().popBackStack()

            }
            R.id.btn_confirm -> {
                if (isValid(true)) {

                    try {
                        // A null cached account JSON or a missing key throws. The catch below
                        // then shows an error message.
                        // Example: balance "10.50" with amount "10" gives 10.5 >= 10, so the flow
                        // proceeds.
                        var jsonObject=JSONObject(BaseActivity.accountDetailsJSON!!)
                        var available_balance=jsonObject.getString("available_balance")
                        if (available_balance.trim().toFloat() >= finalAmount.trim().toFloat()) {

                            // If the host is not a PrepaidReloadBaseActivity, the cast throws, and
                            // the catch below shows the toast.
                            val transaction =
                                (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
                            val fragment = IDDPaymentHowToRedeemFragmentView()
                            val bundle = Bundle()
                            // The chosen amount, the prepaid category and the biller are handed
                            // on, so the next screen can go on without reading this fragment's
                            // state.
                            bundle.putString("amount", finalAmount)
                            bundle.putString(
                                AppConstants.serviceCategoryType,
                                ServiceCallBack.API_FAV_LIST_PREPAID_CAT
                            )
                            bundle.putParcelable("billServicesResponseModel", billServicesResponseModel)
                            fragment.arguments = bundle
                            transaction.replace(R.id.container, fragment, TAG)
                            // Adding to the back stack lets back return here, and initView then
                            // rebuilds the list.
                            transaction.addToBackStack(null)
                            transaction.commit()

                        }
                        else{
                            var message =
                                requireActivity().resources.getString(R.string.insufficient_balance_bottom_popup_text)
                            // Passing this fragment registers onTopupButtonClick as the sheet's
                            // button handler.
                            var mActionBottomDialog = InsufficientBalanceBottomDialogFragment.newInstance(
                                this, message
                            )!!
                            mActionBottomDialog.show(
                                requireFragmentManager(),
                                "ActionBottomDialogFragment.TAG"
                            )
                        }
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                        CustomToast.showCustomToast("Unable to proceed right now. Please try again.")
                    }


                }
            }

        }
    }

    var dialogSearch: Dialog? = null
    lateinit var mAllContact: ArrayList<ContactObject>
    lateinit var transferShowContactAdapter: TransferShowContactAdapter

    /**
     * merge contact list from phone to array list in required format
     */
    private fun mergeContactIntoArray(contactDetailsObject: ArrayList<PhoneContactModel>) {
        try {
            for (i in contactDetailsObject.indices) {
                // Each phone contact becomes one ContactObject. Its name fills the first two
                // fields, "Chat" the third and its number the fourth, with empty strings and false
                // for the rest.
                val contactDetailHashMap = ContactObject(
                    contactDetailsObject[i].name, contactDetailsObject[i]
                        .name, "Chat", contactDetailsObject[i].number, "", "",
                    false
                )
                mAllContact.add(contactDetailHashMap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the make-payment result is handled, and every other api number is ignored. The
     * response's "data" object must hold "transaction" as a string that itself parses as JSON.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_MAKE_PAYMENT_BILLS)
            try {

                var jsonObject =
                    JSONObject(result.toString()).getJSONObject("data")


                // Later screens read these static values, so they are set before the optional
                // fields are parsed.
                BaseActivity.requestDoneJSON = jsonObject.toString()
                BaseActivity.checkrequest= "SUCCESS"

                var transactionData = jsonObject.getString("transaction")
                var jsonObjectFavData= JSONObject(transactionData)
                var favProductId=""
                // These fields share one try. If transaction_id is missing, the following two are
                // not read, and favProductId stays empty.
                try{
                    BaseActivity.transactionID=jsonObjectFavData.getString("transaction_id")
                    BaseActivity.spinAndWinStatus=jsonObjectFavData.getString("scratch_win")
                    favProductId=jsonObjectFavData.getString("fav_product_id")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                //****************************************pow data**************************************************//
               try {
                   var powjson=jsonObjectFavData.getJSONObject("event")
                   BaseActivity.checkPowStatus=powjson.getString("is_pow")
                   val jsonObjectPop=powjson.getJSONObject("is_stamp")
                   BaseActivity.spinAndWinStatus=jsonObjectPop.getString("active")
                   BaseActivity.checkStampStatus=jsonObjectPop.getString("pop_up")
               }
               catch (e: Exception){
                   e.printStackTrace()
               }

                // Read in its own try, so a missing flag still allows navigation to the success
                // screen.
                try {
                    BaseActivity.can_add_favorite = jsonObjectFavData.getInt("can_add_favorite")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val transaction =
                    (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
                val fragment = PrepaidPaymentSuccessFragmentView()
                // The flag is cleared before the success screen opens, so that screen starts from
                // a known state.
                BaseParentActivity.isFavAccountManaged = false
                val bundle = Bundle()
                bundle.putString("fav_product_id", favProductId)
                bundle.putString(AppConstants.serviceCategoryType, ServiceCallBack.API_FAV_LIST_PREPAID_CAT)
                fragment.arguments = bundle
                transaction.replace(R.id.container, fragment, "UPayRequest")
                transaction.addToBackStack(null)
                transaction.commit()

            } catch (e: Exception) {
                e.printStackTrace()
                CustomToast.showCustomToast("Your payment request was sent. Please check your transaction history for its status.")
            }

    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_CHECK_ACCOUNT_BILLS){

        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    lateinit var makePaymentBillViewModel: MakePaymentBillViewModel
    /**
     * A false result does nothing. On true, the payment uses the biller code, an empty second
     * argument and finalAmount, and this fragment receives the result in onRequestComplete.
     */
    override fun onValidUserResponse(isValidUser: Boolean) {
        if (isValidUser) {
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
     * If several items arrive checked, the last one wins. If none is checked, finalAmount keeps
     * the empty value from initView, and the button is styled as disabled.
     */
    private fun checkIfAmountSelected() {
        for (i in 0 until mAmountList.size) {
            if (mAmountList[i].checked) {
                finalAmount = mAmountList[i].amount
            }

        }
        setBtnClickable()

    }

    lateinit var checkAccountNumberViewModel: CheckAccountNumberViewModel
    /**
     * Taken from the biller's code in initView, and stays empty if the arguments fail to parse.
     */
    var merchantCode = ""
    var finalAmount = ""
    var isAccountCodeValid = false

    /**
     * Created in initView. onTopupButtonClick assumes it exists.
     */
    var prefManager: PrefManager? = null

    /**
     * The checks run in this order: connectivity, Malaysian user, double-click guard, active
     * wallet. Only when all pass does it open the deposit screen and close the host activity. A
     * failed guard or an inactive wallet does nothing visible. The confirmed flag is not read.
     */
    override fun onTopupButtonClick(confirmed: Boolean) {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (prefManager!!.getIsMalaysian()) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    if (prefManager!!.getActiveWallet()) {
                        startActivity(
                            Intent(
                                requireActivity(), PostMainActivity::class.java
                            ).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT)
                        )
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
     * Shows a message with a single OK button on the fragment manager this fragment belongs to.
     */
    fun showCustomBottomSheetDialog(msg: String) {
        val supportFragmentManager = requireFragmentManager()
        val mHelpFeedbackBottomDialog = CustomBottomSheetAlertDialogFragment.newInstance(
            msg,
            requireActivity().resources.getString(R.string.okay)
        )
        mHelpFeedbackBottomDialog.show(
            supportFragmentManager,
            CustomBottomSheetAlertDialogFragment.TAG
        )
    }

    companion object {

        /**
         * Used as the tag of the how-to-redeem fragment transaction in onClick.
         */
        val TAG = "IDDPaymentPayFragmentView"
    }

}
