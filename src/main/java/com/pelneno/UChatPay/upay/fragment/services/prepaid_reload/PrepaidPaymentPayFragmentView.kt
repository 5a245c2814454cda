/*
 * Runs a prepaid reload form: the user picks an amount from a three-column grid and types or picks
 * an account number, and the number is checked remotely before a payment request is sent.
 * onCreateView builds the form. The text watcher then debounces each edit into checkAccountStatus,
 * and onRequestComplete and onError route the replies by API number. Those replies set
 * isAccountCodeValid, and setBtnClickable recolours the confirm button. On confirm, isValid and a
 * balance comparison run, then Utility.callShowBalanceMethod, then onValidUserResponse, then the
 * payment call. A successful reply opens the success fragment. The fields finalAmount,
 * isAccountCodeValid, lastCheckedAccount, mAllContact and handler carry the state shared between
 * these steps.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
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
import kotlinx.android.synthetic.main.fragment_prepaid_payment_pay_view.view.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own listener for amount taps, view clicks, user validation, web service replies,
 * contact picks and the top-up button, so every callback below runs on this same instance and
 * reads the same fields.
 */
class PrepaidPaymentPayFragmentView : Fragment(), PrepaidReloadAmountListAdapter.OnServiceMenuList, View.OnClickListener,
    Utility.GetUserValidationResponse, ServiceCallBack, TransferShowContactAdapter.OnClickContactNumber,
    InsufficientBalanceBottomDialogFragment.OnClickTopUpButton {

    companion object {
        val TAG = "PrepaidPaymentPayFragmentView"
    }

    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var prepaidReloadAmountListAdapter : PrepaidReloadAmountListAdapter
    /**
     * Replaced by the biller's allowed amounts and handed to the adapter as the same list, so
     * checked flags set in onServiceMenuClick appear after notifyDataSetChanged.
     */
    var mAmountList = arrayListOf<PrepaidAllowAmountListModel>()
    /**
     * Stays empty until the biller arguments are read; it is sent with both the account check and
     * the payment request.
     */
    var merchantCode = ""
    /**
     * Empty means no amount is chosen, and isValid refuses to continue. It is otherwise the prefix
     * string passed by the amount adapter, later parsed as a float for the balance comparison.
     */
    var finalAmount = ""

    lateinit var transferShowContactAdapter: TransferShowContactAdapter
    /**
     * Both dialogs are null until the phone book is opened; onContactClick dismisses whichever one
     * is still showing.
     */
    var dialog : Dialog? = null
    var dialogSearch : Dialog? = null
    /**
     * Assigned in initView before any dialog can be opened, so the contact adapters always receive
     * an initialised list.
     */
    lateinit var mAllContact : ArrayList<ContactObject>
    var prefManager : PrefManager?= null

    /**
     * Turned off when a favourite account is prefilled, so the locked field cannot be overwritten
     * from the contact list.
     */
    var phoneBookIconIsClickable = true

    lateinit var checkAccountNumberViewModel: CheckAccountNumberViewModel
    lateinit var makePaymentBillViewModel: MakePaymentBillViewModel

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. It holds only the
     * pending account check and is cleared on each keystroke and in onDestroyView.
     */
    var handler : Handler = Handler()
    /**
     * Becomes true only for a favourite prefill or a successful check reply that matches the
     * current text; every text change resets it to false.
     */
    var isAccountCodeValid = false
    /**
     * Holds the prefixed number most recently sent for checking, so a late reply for an older
     * number can be recognised and ignored.
     */
    private var lastCheckedAccount = ""
    /**
     * The view must be inflated before initView reads mView. The text watcher is attached after
     * initView, so the favourite number set there does not fire it, which would reset
     * isAccountCodeValid and start a needless check.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_prepaid_payment_pay_view, container, false)
        checkAccountNumberViewModel = ViewModelProvider(this).get(CheckAccountNumberViewModel::class.java)
        makePaymentBillViewModel = ViewModelProvider(this).get(MakePaymentBillViewModel::class.java)
        initView()
        addFocusChange()
        addTextWatcher()
        return mView
    }

    /**
     * Resets the form state on every view creation, so returning from the back stack starts with
     * no amount, no validity and a fresh contact list.
     */
    fun initView() {
        mAmountList = arrayListOf()
        finalAmount = ""
        isAccountCodeValid = false
        mAllContact = arrayListOf()
        mAllContact.clear()

        prefManager = PrefManager(activity as Context)

        // Fills the shared contact cache first if it is empty. Any exception is swallowed and
        // leaves mAllContact empty, which hides the phone book icon below.
        try {
            if (BaseActivityChat.contactDetailsObject.size == 0) {
                BaseActivityChat.contactAdd()
                if (BaseActivityChat.contactDetailsObject.size != 0) {
                    mergeContactIntoArray(BaseActivityChat.contactDetailsObject)
                }
            } else {
                mergeContactIntoArray(BaseActivityChat.contactDetailsObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The back button belongs to the host activity's toolbar, not to this fragment's layout,
        // so it is looked up through requireActivity.
        val imgback : ImageView = requireActivity().findViewById<View>(R.id.toolbarBackBtn) as ImageView

        // Three columns, with a spacing decoration given the same column count so gaps stay even
        // across the grid.
        mView.list_amount_reload.layoutManager = GridLayoutManager(context, 3)
        mView.list_amount_reload.itemAnimator = DefaultItemAnimator()
        mView.list_amount_reload.addItemDecoration(GridEqualSpacingItemDecoration(3))

        if(arguments != null) {
            try {
                // A missing key or a wrong type throws into the catch below. Whatever was set
                // before the failure stays set, for example merchantCode stays empty if the image
                // load line throws.
                val billsDetailModel = arguments!!.getParcelable<Parcelable>(AppConstants.KEY_BILLER_LIST) as BillServicesResponseModel?
                Picasso.get().load(billsDetailModel!!.image).into(mView.findViewById<View>(R.id.img_biller_image) as ImageView)

                merchantCode = billsDetailModel.code

                mView.findViewById<TextView>(R.id.txt_bill_name).text = billsDetailModel.services_name
                mAmountList = billsDetailModel.allow_amount
                prepaidReloadAmountListAdapter =
                    PrepaidReloadAmountListAdapter(mAmountList, this)
                mView.list_amount_reload.adapter = prepaidReloadAmountListAdapter

                // A favourite number skips the remote check. The prefix is stripped for display,
                // so "+60121234567" shows as "121234567", the field is locked and the account
                // counts as valid at once.
                if(billsDetailModel.fav_account_number != ""){
                    mView.rdfragAccountText.setText(billsDetailModel.fav_account_number.replace("+60",""))
                    mView.rdfragAccountText.isEnabled = false
                    mView.txt_account_holder_name.text = ""
                    mView.txt_account_holder_name.visibility = View.GONE
                    mView.rdfragAccountText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_baseline_check_active,0)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(),mView.rdfragAccount)
                    isAccountCodeValid = true
                    // finalAmount was reset to empty above, so this still leaves the button grey
                    // until an amount is tapped.
                    setBtnClickable()
                    phoneBookIconIsClickable = false
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // All three views route to onClick below, which switches on the view id.
        imgback.setOnClickListener(this)
        mView.btn_confirm.setOnClickListener(this)
        mView.phone_book_icon.setOnClickListener(this)
        // Set after setOnClickListener, because attaching a listener makes a view clickable; in
        // the other order the false value from a favourite prefill would be lost.
        mView.phone_book_icon.isClickable = phoneBookIconIsClickable
        // With no contacts there is nothing to pick, so the phone book icon is hidden.
        if(mAllContact.size == 0){
            mView.phone_book_icon.visibility = View.GONE
        }else{
            mView.phone_book_icon.visibility = View.VISIBLE
        }
    }

    /**
     * mContext is kept from attach time, which comes before onCreateView, so the drawable and
     * dialog code never reads it uninitialised.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Focus gives the account box the dark border and focused padding. Losing focus restores the
     * plain border only when the field is empty, so a filled field keeps the focused look.
     */
    private fun addFocusChange() {
        val cglXX = mView.findViewById<ConstraintLayout>(R.id.rdfragClAccount)
        val etAccount = mView.findViewById<TextInputEditText>(R.id.rdfragAccountText)
        etAccount.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, b: Boolean) {
                if (b) {
                    cglXX.background =
                        ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(),mView.rdfragAccount)
                } else {
                    if (etAccount.text.toString() == "") {
                        cglXX.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        Utility.instance.setPaddingWhenNotFoucs(requireActivity(),mView.rdfragAccount)
                    }
                }
            }
        }
    }

    /**
     * Every edit invalidates the account and hides any message. Only input longer than seven
     * characters schedules a remote check.
     */
    private fun addTextWatcher() {
        mView.rdfragAccountText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {
                isAccountCodeValid = false
                mView.rdfragAccountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                mView.txt_account_holder_name.text = ""
                mView.txt_account_holder_name.visibility = View.GONE
                // Cancelling the pending runnable on each keystroke means only the last edit in a
                // burst is checked. Typing nine digits quickly sends one request, 1500 ms after
                // the last key.
                handler.removeCallbacksAndMessages(null)
                // Counts only the typed digits, without the prefix. For example, "1234567" (7)
                // sends nothing, while "12345678" (8) schedules a check.
                if(charSequence.length > 7){
                    val handlerRunnable: Runnable = object : Runnable {
                        override fun run() {
                            checkAccountStatus("+60$charSequence",merchantCode)
                        }
                    }
                    handler.postDelayed(handlerRunnable, 1500)
                }else{
                    mView.txt_account_holder_name.text = ""
                    mView.txt_account_holder_name.visibility = View.GONE
                    mView.rdfragClAccount.background =
                        ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(),mView.rdfragAccount)
                }
            }
        })
    }

    /**
     * lastCheckedAccount is recorded before the call so the reply can be compared with it. The
     * result arrives in onRequestComplete or onError under API_CHECK_ACCOUNT_BILLS.
     */
    fun checkAccountStatus(s: CharSequence, merchantCode: String) {
        lastCheckedAccount = s.toString()
        checkAccountNumberViewModel.callCheckAccountNumberWebservice(
            requireActivity(),
            merchantCode,
            s.toString(),
            this,
            ServiceCallBack.API_CHECK_ACCOUNT_BILLS)
    }

    /**
     * Applies three rules in order and reports only the first that fails. With flagShow false it
     * decides quietly, as for button colouring. For example, "123" with an amount chosen fails the
     * length rule first, and only isAccountCodeValid requires a completed remote check.
     */
    fun isValid(flagShow: Boolean): Boolean {
        var isValid = true
        val accountNumber = mView.rdfragAccountText.text!!
        if (accountNumber.length < 4) {
            isValid = false
            if(flagShow) {
                showCustomBottomSheetDialog("Please enter correct information..")
            }
        } else if (finalAmount == "") {
            isValid = false
            if(flagShow) {
                showCustomBottomSheetDialog("Please select an amount of RM 5 and above")
            }
        } else if(!isAccountCodeValid){
            isValid = false
            if(flagShow) {
                showCustomBottomSheetDialog("Please enter a valid phone number")
            }
        }
        return isValid
    }

    /**
     * Changes only colour and background. The button stays clickable, which is why onClick calls
     * isValid(true) again and shows the reason.
     */
    fun setBtnClickable(){
        if(isValid(false)){
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.btn_confirm.background = ContextCompat.getDrawable(mContext, R.drawable.button_round)
        }else{
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.btn_confirm.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    /**
     * Opens a full-screen contact list. Tapping the placeholder or the search icon opens the
     * search dialog on top, and the close icon or the root layout dismisses it.
     */
    fun displayDialog(){
        dialog = Dialog(mContext)
        dialog!!.setContentView(R.layout.dialog_view_contact_list)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.setCancelable(true)

        val recyclerView = dialog!!.findViewById(R.id.reclycle_contact_list) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(mContext, 1)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Reassigns the shared adapter field, which displaySearchDialog later replaces again, so
        // the field always refers to the most recently opened list.
        transferShowContactAdapter =
            TransferShowContactAdapter(
                false,
                mAllContact,
                this
            )
        recyclerView.adapter = transferShowContactAdapter

        var imgClose: ImageView = dialog!!.findViewById<ImageView>(R.id.ic_close)
        var searchBtn: ImageView = dialog!!.findViewById<ImageView>(R.id.dialogContactListSearchBtn)
        var placeHolder: TextView = dialog!!.findViewById<TextView>(R.id.textView111)
        var clView: ConstraintLayout = dialog!!.findViewById<ConstraintLayout>(R.id.dialogViewContactMain)


        placeHolder.text = "Phone Number"

        placeHolder.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                displaySearchDialog()
            }

        })

        searchBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                displaySearchDialog()
            }
        })

        imgClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dialog!!.dismiss()
            }
        })

        clView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dialog!!.dismiss()
            }
        })
        dialog!!.show()
    }

    /**
     * Opens a second full-screen dialog with the keyboard requested visible. Its own adapter is
     * filtered on every edit, and a pick from it arrives in onContactClick like one from the plain
     * list.
     */
    fun displaySearchDialog(){
        dialogSearch = Dialog(mContext)
        dialogSearch!!.setContentView(R.layout.dialog_view_contact_list_search)
        dialogSearch!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogSearch!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)



        dialogSearch!!.getWindow()!!
            .setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            )

        val recyclerView = dialogSearch!!.findViewById(R.id.reclycle_contact_list) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(mContext, 1)
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Read from this fragment's radio button; the same state chooses the adapter flag and the
        // search hint below.
        var isZappIdChecked: Boolean = mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked

        transferShowContactAdapter =
            TransferShowContactAdapter(
                isZappIdChecked,
                mAllContact,
                this
            )
        recyclerView.adapter = transferShowContactAdapter

        var imgClose: ImageView = dialogSearch!!.findViewById<ImageView>(R.id.ivBackBtn)
        var searchCloseBtn: ImageView = dialogSearch!!.findViewById<ImageView>(R.id.dialogContactListSearchCloseBtn)
        var etSearch: EditText = dialogSearch!!.findViewById<EditText>(R.id.textView111)


        etSearch.requestFocus()
        if(mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked){
            etSearch.hint = "Search Zapp ID"
        }else{
            etSearch.hint = "Search Phone Number"
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Filters with the whole current text after each edit. The clear button below
                // empties the field, so this runs again with empty text.
                transferShowContactAdapter.filter.filter(etSearch.text)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        searchCloseBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                etSearch.text.clear()
            }
        })

        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialogSearch!!.dismiss()
            }

        })
        dialogSearch!!.show()
    }

    /**
     * Splits on the prefix and keeps the part after it, so "+60121234567" becomes ["",
     * "121234567"] and the field gets "121234567". setText fires the text watcher, which starts
     * the debounced check like typing would.
     */
    override fun onContactClick(isZappIDChecked: Boolean, contactNumber: String, contactName: String, position: Int) {
        if (contactNumber.contains("+60")) {
            val numberTemp = contactNumber.split("+60")
            mView.rdfragAccountText.setText(numberTemp[1])
        } else {
            mView.rdfragAccountText.setText(contactNumber)
        }

        // Either dialog may be open, or both, because the search dialog opens over the list; each
        // is dismissed only if it is still showing.
        if(dialog != null){
            if(dialog!!.isShowing){
                dialog!!.dismiss()
            }
        }

        if(dialogSearch != null){
            if(dialogSearch!!.isShowing){
                dialogSearch!!.dismiss()
            }
        }
    }


    /**
     * Ignored when flag is false. Otherwise exactly one item is marked checked; tapping position 2
     * of three amounts checks only the third, and its prefix becomes finalAmount.
     */
    override fun onServiceMenuClick(flag: Boolean, prefix: String, position: Int) {
        if(flag){
            for (i in 0 until mAmountList.size) {
                if (i == position) {
                    mAmountList[i].checked = true
                } else {
                    mAmountList[i].checked = false
                }
            }
            prepaidReloadAmountListAdapter.notifyDataSetChanged()
            finalAmount = prefix
            setBtnClickable()
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.toolbarBackBtn -> {
                // Pops this fragment's host back stack rather than finishing the activity.
                requireFragmentManager().popBackStack()
            }

            R.id.btn_confirm -> {

                // Validation comes first. The balance is then read from the account JSON cached in
                // BaseActivity, and a JSON or number parse failure ends in the toast below.
                if (isValid(true)) {
                    try {
                        val userInfo = JSONObject(BaseActivity.accountDetailsJSON!!)
                        val balance = userInfo.getString("available_balance")
                        // Both are parsed as floats, e.g. balance "12.30" against amount "10"
                        // passes. A missing balance throws and the catch shows an error message.
                        if(balance.trim().toFloat() >= finalAmount.trim().toFloat()){
                            // Passes this fragment as the GetUserValidationResponse listener; a
                            // positive answer continues in onValidUserResponse.
                            Utility.instance.callShowBalanceMethod(requireActivity(),this)
                        }else{
                            // Passes this fragment as the top-up listener, so the sheet's button
                            // leads to onTopupButtonClick.
                            InsufficientBalanceBottomDialogFragment.newInstance(this,resources.getString(R.string.insufficient_balance_bottom_popup_text))!!.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CustomToast.showCustomToast("Unable to proceed right now. Please try again.")
                    }
                }

            }

            // Reached only while the icon is clickable, which a favourite prefill turns off.
            R.id.phone_book_icon -> displayDialog()
        }
    }

    /**
     * Uses the field text at this moment with the prefix added again, plus merchantCode and
     * finalAmount. A false answer sends nothing.
     */
    override fun onValidUserResponse(flag: Boolean) {
        if (flag) {
            makePaymentBillViewModel.callMakePaymentBillsWebservice(requireActivity(),
                merchantCode,"+60" + mView.rdfragAccountText.text.toString(),finalAmount, this, ServiceCallBack.API_MAKE_PAYMENT_BILLS)
        }
    }

    /**
     * One callback serves both requests, so the API number decides how the reply is read.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_CHECK_ACCOUNT_BILLS) {
            try {
                val jsonObject = JSONObject(result.toString()).getJSONObject("data")
                // The reply is applied only if the field still holds the number that was sent. If
                // "+60121234567" was checked but the user then typed "12123456", the reply is
                // dropped and isAccountCodeValid stays false from the watcher reset.
                if(jsonObject.getBoolean("success") && lastCheckedAccount == "+60" + mView.rdfragAccountText.text.toString()){
                    mView.rdfragAccountText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_baseline_check_active,0)
                    mView.txt_account_holder_name.text = ""
                    mView.txt_account_holder_name.visibility = View.GONE
                    isAccountCodeValid = true
                    mView.rdfragClAccount.background =
                        ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(),mView.rdfragAccount)
                    setBtnClickable()
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }else if (apiNumber == ServiceCallBack.API_MAKE_PAYMENT_BILLS) {
            try {
                val jsonObject = JSONObject(result.toString()).getJSONObject("data")
                // The raw reply data and a success marker are kept in BaseActivity statics for use
                // outside this fragment.
                BaseActivity.requestDoneJSON = jsonObject.toString()
                BaseActivity.checkrequest = "SUCCESS"

                // Reading the value as a string and parsing it again accepts it either as a nested
                // object or as JSON text.
                val transaction = jsonObject.getString("transaction")
                val transactionObject = JSONObject(transaction)

                /** Getting transaction id here */
                var temp = ""
                try {
                    BaseActivity.transactionID = transactionObject.getString("transaction_id")
                    BaseActivity.spinAndWinStatus = transactionObject.getString("scratch_win")
                    temp = transactionObject.getString("fav_product_id")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                /** Checking for POW */
                try {
                    // Runs after the block above, so is_stamp.active overwrites the scratch_win
                    // value in spinAndWinStatus. Any missing key leaves the rest of this block's
                    // statics untouched.
                    val eventObject = transactionObject.getJSONObject("event")
                    BaseActivity.checkPowStatus = eventObject.getString("is_pow")

                    val stampObject = eventObject.getJSONObject("is_stamp")
                    BaseActivity.spinAndWinStatus = stampObject.getString("active")
                    BaseActivity.checkStampStatus = stampObject.getString("pop_up")

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    BaseActivity.can_add_favorite = transactionObject.getInt("can_add_favorite")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The host must be a PrepaidReloadBaseActivity; any other host throws here and
                // ends in the catch below.
                val mntrans = (activity as PrepaidReloadBaseActivity?)?.supportFragmentManager!!.beginTransaction()
                val mn = PrepaidPaymentSuccessFragmentView()

                BaseParentActivity.isFavAccountManaged = false

                // The success fragment receives the favourite product id, or an empty string, and
                // the prepaid category type.
                val data1 = Bundle()
                data1.putString("fav_product_id", temp)
                data1.putString(AppConstants.serviceCategoryType, ServiceCallBack.API_FAV_LIST_PREPAID_CAT)
                mn.arguments = data1

                // Added to the back stack, so back from the success screen returns to this form.
                mntrans.replace(com.jaeger.library.R.id.container, mn, "UPayRequest")
                mntrans.addToBackStack(null)
                mntrans.commit()

            } catch (e: Exception) {
                e.printStackTrace()
                // The payment request has already returned by now, so a parse failure tells the
                // user to look up the status rather than retry.
                CustomToast.showCustomToast("Your payment request was sent. Please check your transaction history for its status.")
            }
        }
    }

    /**
     * Cancelled requests leave the form as it is.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    /**
     * Only check failures change the UI. The server message from error.message is shown under the
     * field in the colour set here, with the error border. Errors for other API numbers are
     * ignored here.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_CHECK_ACCOUNT_BILLS) {
            try {
                mView.rdfragAccountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                val jsonObject = JSONObject(errorMessage.toString()).getJSONObject("error")
                mView.txt_account_holder_name.text = jsonObject.getString("message")
                mView.txt_account_holder_name.visibility = View.VISIBLE
                mView.txt_account_holder_name.setTextColor(Color.parseColor("#c2001d"))
                mView.rdfragClAccount.background =
                    ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_red)
                Utility.instance.setPaddingWhenFoucs(requireActivity(),mView.rdfragAccount)
            }catch (e : Exception){
                e.printStackTrace()
            }
        }

    }

    /**
     * Appends one ContactObject per phone contact, with the name in both name slots and fixed
     * values in the rest. There is no de-duplication, and initView starts from a fresh list so
     * repeated views don't pile up entries.
     */
    private fun mergeContactIntoArray(contactList: ArrayList<PhoneContactModel>) {
        try {
            for (i in contactList.indices) {
                val item = ContactObject(
                    contactList[i].name,
                    contactList[i].name,
                    "Chat",
                    contactList[i].number,
                    "",
                    "",
                    false
                )
                mAllContact.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The checks run in order: connectivity, then the Malaysian flag, then the double-click guard,
     * then an active wallet. Only when all pass does it open the deposit screen and finish this
     * activity. A failed guard or an inactive wallet does nothing.
     */
    override fun onTopupButtonClick(isClickable: Boolean) {
        if(ConnectionChecker.instance.isConnected(requireActivity())){
            if(prefManager!!.getIsMalaysian()){
                if(Utility.instance.doubleClickPrevent()){
                    if(prefManager!!.getActiveWallet()){
                        startActivity(Intent(requireActivity(), PostMainActivity::class.java)
                            .putExtra(AppConstants.KEY_FRAGMENT,AppConstants.DEPOSIT_FRAGMENT))
                        requireActivity().finish()
                    }
                }
            }else{
                CustomToast.showCustomToast("Sorry, this feature is not available to Non-Malaysians")
            }
        }else{
            CustomToast.showCustomToast(resources.getString(R.string.plz_check_internet_connection))
        }
    }

    /**
     * Shows msg with a single Okay button; isValid uses it for each failed rule.
     */
    fun showCustomBottomSheetDialog(msg: String){
        CustomBottomSheetAlertDialogFragment.newInstance(msg, resources.getString(R.string.okay))
            .show(requireFragmentManager(), CustomBottomSheetAlertDialogFragment.TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any debounced check still pending, so it cannot call checkAccountStatus and
        // touch mView after the view is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
