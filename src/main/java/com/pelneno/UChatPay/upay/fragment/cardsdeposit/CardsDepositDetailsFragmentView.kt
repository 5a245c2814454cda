/*
 * Shows a card top-up screen: it loads the user's saved cards into a horizontal card picker, takes
 * a top-up amount, checks it, and starts a deposit after the user confirms. The saved-card request
 * starts as soon as the view is inflated, and its response fills parallel lists held statically on
 * BaseActivity. The card adapter and the picker read those lists by position. Card taps, scrolls
 * and deletions call back into the fragment, and the fragment writes the chosen card and payment
 * fields into static BaseActivity fields. A deposit or delete API call goes through
 * CardDepositDetailsFragmentModel. Separately, when the fragment becomes visible it may show
 * promotional popups, filtered by preferences, and the amount input stays off while one is open.
 */
package com.pelneno.UChatPay.upay.fragment.cardsdeposit

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.adapter.PopUpDispalyAdapter
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.OnConfirmBankRemoveListener
import com.pelneno.UChatPay.upay.models.FavBankModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the listener for the card picker's scroll and item changes, the card adapter's click and
 * delete events, the remove-confirmation dialog, the popup OK button and every API response, so
 * each of these flows ends in a method below.
 */
class CardsDepositDetailsFragmentView : Fragment(),
    DiscreteScrollView.ScrollListener<CreditDebitCardAdapter.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<CreditDebitCardAdapter.ViewHolder>, CreditDebitCardAdapter.OnClickBankDeposit,
    View.OnClickListener, ServiceCallBack, Utility.GetUserValidationResponse, CreditDebitCardAdapter.OnDeleteCreditBank,
    OnConfirmBankRemoveListener, PopUpDispalyAdapter.OnClickPopupOkButton


{
    lateinit var edtAmount: ATMEditText
    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var txtBankName: TextView
    // Assigned in initView and assigned again when the card list response builds the adapter.
    private lateinit var itemPicker: DiscreteScrollView
    // Created in onCreateView before any API call, so every request and callback below can rely on
    // it.
    lateinit var cardDepositDetailsFragmentModel: CardDepositDetailsFragmentModel
    lateinit var btnNext: Button
    // Always set to this fragment just before the remove dialog opens.
    lateinit var onConfirmBankRemoveCallback:OnConfirmBankRemoveListener
    // Holds the id of the checked radio button, or 0 before the user picks one.
    var radioId = 0
    lateinit var radioNumber: RadioGroup


    override fun onCreateView( inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {

        // mView must be assigned before the helpers below run, because every listener and the API
        // response handler look up views through it.
        mView = inflater.inflate(R.layout.fragment_cards_deposit_details_fragment_view, container, false)
        cardDepositDetailsFragmentModel = CardDepositDetailsFragmentModel()
        // The card list request starts before initView, and its response is handled in
        // onRequestComplete under API_USER_FAV_CARD_LIST.
        cardDepositDetailsFragmentModel.callGetUserListAPI(requireActivity(), this, ServiceCallBack.API_USER_FAV_CARD_LIST)
        initView()
        addTextWatcher()
        addFocusChange()
        return mView

    }


    fun initView(){

        itemPicker = mView.findViewById<View>(R.id.picker) as DiscreteScrollView
        edtAmount=mView.findViewById(R.id.edtAmount)
        // Turns off grouping delimiters and spacing and keeps decimals, so the amount reaches the
        // parsing code below as plain digits with a decimal part.
        edtAmount.Delimiter=false
        edtAmount.Spacing=false
        edtAmount.Decimals=true
        txtBankName = mView.findViewById(R.id.txt_bank_name)
        btnNext=mView.findViewById(R.id.btn_confirm)
        radioNumber = mView.findViewById<RadioGroup>(R.id.radio_number)
        FavBankModel().get().data
        btnNext.setOnClickListener(this)
        // The label of the checked button decides the method: the credit card string gives CREDIT
        // and any other label gives DEBIT. A confirm that passes validation later sets the method
        // to CARD.
        radioNumber.setOnCheckedChangeListener { group, _ ->
            radioId = group.checkedRadioButtonId

            val radio: RadioButton = mView.findViewById(radioId)
            if(radio.text == requireActivity().resources.getString(R.string.credit_card)){
                BaseActivity.upayPaymentMethod = "CREDIT"
            }else{
                BaseActivity.upayPaymentMethod = "DEBIT"
            }

        }

    }

    private fun addFocusChange() {

        // Looks up the same view as edtAmount, so this listener and the text watcher act on one
        // field.
        val editText: ATMEditText = mView.findViewById(R.id.edtAmount)
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            try {
                // When the field gains focus it gets the dark border and focus padding. When focus
                // leaves, the border turns light only if a non-blank amount parses below zero, and
                // the padding goes back to its normal value.
                if (hasFocus) {

                    val ll_et_payee: ConstraintLayout =mView.findViewById(R.id.rdfragClAmount)
                    ll_et_payee.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(), mView.findViewById<View>(R.id.rdfragAmountInput) as TextInputLayout)

                } else {
                    val amountStr: String = edtAmount.getText().toString()
                    // Commas are removed before parsing, so "1,250.50" becomes 1250.5. Text that
                    // still fails to parse throws, the catch below handles it, and the padding
                    // reset on this path is skipped.
                    if (amountStr.trim() != "" && amountStr.trim()
                            .replace(",",
                                "")
                            .toFloat() < 0
                    ) {
                        val ll_et_payee: ConstraintLayout =mView.findViewById(R.id.rdfragClAmount)
                        ll_et_payee.background =
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    }

                    Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.findViewById<View>(R.id.rdfragAmountInput) as TextInputLayout)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }}



    }

    fun addTextWatcher(){


        mView.findViewById<ATMEditText>(R.id.edtAmount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Empty text skips the border update, but setBtnClickable still runs. For
                    // example, clearing the field turns the confirm button grey again.
                    if (s!!.isNotEmpty()) {
                        val amountStr: String = edtAmount.getText().toString()
                        // A value below zero gets the light border. Zero or more gets the dark
                        // border.
                        if (amountStr.trim().replace(",", "").toFloat() < 0) {
                            val ll_et_payee: ConstraintLayout =mView.findViewById(R.id.rdfragClAmount)
                            ll_et_payee.background =
                                ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        } else {
                            val ll_et_payee: ConstraintLayout =mView.findViewById(R.id.rdfragClAmount)
                            ll_et_payee.background =
                                ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                        }
                    }
                    // Runs after each edit, so the button style follows the result of isValid
                    // without showing toasts.
                    setBtnClickable()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mContext is used by the listeners and by isValid for drawables, colours and toasts, so
        // these can run only after attach.
        mContext = context

}
    override fun onClick(v: View?) {
        when(v!!.id){


            R.id.btn_confirm -> {
                    // Passing true makes a failed check show its toast. A failed check stops the
                    // confirm flow here.
                    if(isValid(true)){

                        try {
                            BaseActivity.upayBankID =""
                            // The profile JSON nests "data" as a string, and "attributes" as a
                            // string inside that, so each level is parsed again with JSONObject. A
                            // missing or bad key on any level throws and moves control to the
                            // catch block.
                            val jsonObjpro = JSONObject(BaseActivity.profileDetailsJSON)
                            val jsonObj2 = JSONObject(jsonObjpro.getString("data"))
                            val jsonObj3 = JSONObject(jsonObj2.getString("attributes"))
                            val userID= jsonObj2.getString("id")
                            val hName = jsonObj3.getString("account_holder_name")
                            val email = jsonObj3.getString("email")

                            val jsonObj4 = JSONObject(BaseActivity.accountDetailsJSON)
                            Log.d("jsonObj4", jsonObj4.toString())
                            val accountnumber = jsonObj4.getString("account_number")

                            BaseActivity.upayOrderID =""

                            // The trimmed text is stored as the amount, including any commas, and
                            // the deposit flow reads it from this static field.
                            BaseActivity.upayAmount =edtAmount.text.toString().trim()
                            BaseActivity.upayAccountNumber = accountnumber
                            BaseActivity.upayReference = "Online Top up"
                            BaseActivity.upayUserID = userID
                            BaseActivity.upayHolderName = hName
                            BaseActivity.upayEmail = email
                            BaseActivity.upayPaymentMethod="CARD"

                        }catch (e:java.lang.Exception){

                            // This fallback reads user id, account number, email and mobile number
                            // straight from the account JSON. It does not set the holder name, so
                            // upayHolderName keeps whatever value it held before.
                            if(BaseActivity.accountDetailsJSON!=null){
                                val jsonObj4 = JSONObject(BaseActivity.accountDetailsJSON)
                                val userID= jsonObj4.getString("user_id")
                                val accountnumber = jsonObj4.getString("account_number")
                                val email = jsonObj4.getString("email")
                                val number = jsonObj4.getString("mobile_number")


                                BaseActivity.upayOrderID =""
                                BaseActivity.upayEmail = email
                                BaseActivity.user_mobile_number=number

                                BaseActivity.upayAmount =edtAmount.text.toString().trim()
                                BaseActivity.upayAccountNumber = accountnumber
                                BaseActivity.upayReference = "Online Top up"
                                BaseActivity.upayUserID = userID
                                BaseActivity.upayPaymentMethod="CARD"
                                Log.d("jsonObj4", jsonObj4.toString())
                            }else{
                                // This path has no profile data and no account data, so an alert
                                // is shown and the method returns before the upgrade check and the
                                // confirm dialog.
                                AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setTitle("Zapp")
                                    .setMessage(resources.getString(R.string.something_wrong_try_again_later))
                                    .setPositiveButton("Okay") { dialog, which ->
                                    }.show()
                                return
                            }

                        }

                        // The upgrade check and the confirm dialog run after the try/catch on
                        // every path except the one that showed the error alert.
                        if (BaseActivity.accountType == AppConstants.BASIC) {
                            if (
                                BaseActivity.upgradeStatusType.toInt() == BaseActivity.ActiveStatus ||
                                BaseActivity.upgradeStatusType.toInt() == BaseActivity.RejectStatus
                            ) {
                                // This parses the raw amount text and compares it with
                                // uba_account_size. For example, a size of 5000 and an amount of
                                // 6000 open the upgrade dialog and return, so the confirm dialog
                                // is not shown.
                                if (edtAmount.text.toString().toDouble() > BaseActivity.uba_account_size.toDouble()) {
                                    Utility.instance.displayUpgradeDialog(requireActivity())
                                    return
                                }
                            }
                        }
                        alertConfirm("Are you sure?")


                    }
            }




        }
    }

    // The amount must be non-blank and at least 20 after commas are removed. For example, "15" is
    // rejected and "20" or "1,000" passes. flagShow only controls whether the toasts appear, so
    // setBtnClickable can call this without showing them.
    fun isValid(flagShow:Boolean):Boolean{

        if (edtAmount.text.toString().trim() == "") {
            if (flagShow) {
                Toast.makeText(mContext,"Please enter the top up amount",Toast.LENGTH_SHORT).show()
            }
            return false
        }
        else if (edtAmount.text.toString().trim().replace(",", "").toDouble() < 20) {
            if (flagShow) {
                Toast.makeText(mContext,"Minimum top up amount is RM20.",Toast.LENGTH_LONG).show()
            }
            return false
        }

       return true

    }

    // This only changes colour and background. The button stays clickable, so a tap on a grey
    // button still reaches onClick, which checks the amount again and shows a toast.
    fun setBtnClickable(){
        if (isValid(false)) {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.findViewById<Button>(R.id.btn_confirm).background= ContextCompat.getDrawable(mContext, R.drawable.button_round)
        }else{
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.findViewById<Button>(R.id.btn_confirm).background= ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }

    }

    // The deposit API runs only from the Proceed button, with an empty string argument and
    // API_DEPOSIT_BANK_LIST. onRequestComplete has no branch for that number, so this fragment
    // does nothing with the response. Back only closes the dialog.
    protected fun alertConfirm(getString: String) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle("Top Up E-Wallet Now")
            .setMessage(getString)
            .setPositiveButton("Proceed") { dialog, which ->
                cardDepositDetailsFragmentModel.callDepositBankAmountAPI(
                    requireActivity(),
                    "",
                    this,
                    ServiceCallBack.API_DEPOSIT_BANK_LIST
                )
            }
            .setNegativeButton("Back") { dialog, which ->

            }
            .show()
    }

    // The save-bank-details call runs only for a valid user. A false result does nothing.
    override fun onValidUserResponse(isValidUser: Boolean) {
        if (isValidUser) {
            //Call API
            cardDepositDetailsFragmentModel.callSaveBankDetailsAPI(
                requireActivity(), "", this, ServiceCallBack.API_DEPOSIT_BANK_LIST
            )

        }
    }



    // Error and cancel callbacks are empty, so a failed request gives no feedback here and leaves
    // the picker as it was.
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    // adapterPosition indexes the static scheme list built in onRequestComplete. Visa, MasterCard,
    // UnionPay and Amex each get a display name, matched without regard to case. Any other scheme,
    // including the placeholder "scheme" on the trailing item, leaves the label blank because
    // onScroll has already cleared it.
    override fun onCurrentItemChanged(
        viewHolder: CreditDebitCardAdapter.ViewHolder?,
        adapterPosition: Int
    ) {

        if(BaseActivity.FavUsercardScheme[adapterPosition].equals("visa",ignoreCase = true) ){
            txtBankName.text = "Visa"
        }else if(BaseActivity.FavUsercardScheme[adapterPosition].equals("mastercard",ignoreCase = true)){
            txtBankName.text = "MasterCard"
        }else if(BaseActivity.FavUsercardScheme[adapterPosition].equals("unionpay",ignoreCase = true)){
            txtBankName.text = "UnionPay"
        }else if(BaseActivity.FavUsercardScheme[adapterPosition].equals("amex",ignoreCase = true)){
            txtBankName.text = "American Express"
        }

    }

    override fun onCreditCardDelete(
        selected: Boolean,
        bankId: String,
        position: Int
    ) {
        // Only a selected card opens the remove dialog. The dialog gets this fragment as its
        // listener, so a confirmed removal arrives at onConfirmBankRemove.
        if(selected){

            try {
                onConfirmBankRemoveCallback = this
                Utility.instance.confirm_bank_or_card_remove_dialog(
                    requireActivity(),
                    bankId,
                    requireActivity().resources.getString(R.string.confirm_remove_bank),
                    this
                )
            }catch (e:Exception){
                e.printStackTrace()
            }

        }


    }

    override fun onScroll(
        position: Float,
        currentIndex: Int,
        newIndex: Int,
        currentHolder: CreditDebitCardAdapter.ViewHolder?,
        newCurrent: CreditDebitCardAdapter.ViewHolder?
    ) {
        // The label is cleared during each scroll step and filled again by onCurrentItemChanged
        // when the picker settles on an item.
        txtBankName.text = ""
    }

    override fun onBankClick(selected: Boolean, bankId: String, bankName: String, bankCode: String,bankScheme:String) {
        // Rebinds every picker item so the views match the current selection state.
        itemPicker.adapter!!.notifyDataSetChanged()


        txtBankName.text=""

        if(bankScheme.equals("visa",ignoreCase = true) ){
            txtBankName.text = "Visa"
        }else if(bankScheme.equals("mastercard",ignoreCase = true)){
            txtBankName.text = "MasterCard"
        }else if(bankScheme.equals("unionpay",ignoreCase = true)){
            txtBankName.text = "UnionPay"
        }else if(bankScheme.equals("amex",ignoreCase = true)){
            txtBankName.text = "American Express"
        }

        // The trailing "Add New Card" entry uses the id 99999, so choosing it clears upayfavBankID
        // instead of storing that id as a card.
        if(bankId != "99999") {
            BaseActivity.upayfavBankID = bankId
        }else {
            BaseActivity.upayfavBankID = ""
        }

    }

    // Popups are checked each time the fragment becomes visible. prefManager is created first
    // because displayPopup reads it, and the check is skipped when no popup data is held.
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            prefManager = PrefManager(requireContext())
            val popupDataTopup = BaseParentActivity.popup_data_topup
            if (popupDataTopup != null) {
                displayPopup(popupDataTopup)
            }
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {

        // The card lists on BaseActivity are parallel, so index i means the same card in each
        // list. They are cleared and rebuilt together here before the adapter reads them.
        if(apiNumber == ServiceCallBack.API_USER_FAV_CARD_LIST){
            try {
                BaseActivity.FavUSerCardID.clear()
                BaseActivity.FavCardHolderName.clear()
                BaseActivity.FavUsercardCode.clear()
                BaseActivity.FavUsercardScheme.clear()
                BaseActivity.FavUsercardExpMonth.clear()
                BaseActivity.FavUsercardExpYear.clear()
                BaseActivity.FavUsercardSelected.clear()

                val jsonObj2 = JSONObject(result.toString())
                val bankList = jsonObj2.getString("card_list")
                val jsonarray_bank = JSONArray(bankList)

                val count = jsonarray_bank.length()
                // Each card adds one entry to each list. Only the first card is marked selected,
                // and its id becomes upayfavBankID, so a fresh load always defaults to card 0.
                for (i in 0..count-1) {

                    val i1 = jsonarray_bank.get(i).toString()
                    val js = JSONObject(i1)

                    BaseActivity.FavUSerCardID.add(js.getString("card_id"))
                    BaseActivity.FavCardHolderName.add(js.getString("card_holder_name"))
                    BaseActivity.FavUsercardExpMonth.add(js.getString("card_expiry_month"))
                    BaseActivity.FavUsercardCode.add(js.getString("card_no"))
                    BaseActivity.FavUsercardExpYear.add(js.getString("card_expiry_year"))
                    BaseActivity.FavUsercardType.add(js.getString("card_type"))
                    BaseActivity.FavUsercardScheme.add(js.getString("card_scheme"))

                    if(i==0){
                        BaseActivity.FavUsercardSelected.add(true)
                        BaseActivity.upayfavBankID = js.getString("card_id")
                    }else{
                        BaseActivity.FavUsercardSelected.add(false)
                    }


                }

                // Trailing entry for the "Add New Card" item
                BaseActivity.FavUSerCardID.add("99999")
                BaseActivity.FavCardHolderName.add("Add New Card")

                // The placeholder values keep the lists the same length as FavUSerCardID, so the
                // adapter can index the trailing item like a real card.
                BaseActivity.FavUsercardCode.add("code")
                BaseActivity.FavUsercardScheme.add("scheme")
                BaseActivity.FavUsercardExpMonth.add("month")
                BaseActivity.FavUsercardExpYear.add("year")


                // FavUsercardSelected has one entry per parsed card, so this branch runs only when
                // at least one card came back. For example, two cards give ids [a, b, 99999] and
                // selection [true, false, false].
                if(BaseActivity.FavUsercardSelected.size > 0){
                    BaseActivity.FavUsercardSelected.add(false)
                    itemPicker = mView.findViewById<View>(R.id.picker) as DiscreteScrollView
                    itemPicker.setSlideOnFling(true)

                    val items = FavBankModel().get().data

                    // The adapter gets the static lists, not copies, so later changes to those
                    // lists show in the picker after a notifyDataSetChanged.
                    itemPicker.adapter = CreditDebitCardAdapter(
                        items,
                        BaseActivity.FavCardHolderName,
                        BaseActivity.FavUSerCardID,
                        BaseActivity.FavUsercardCode,
                        this,
                        BaseActivity.FavUsercardSelected,
                        BaseActivity.FavUsercardScheme,
                        this
                    )
                    itemPicker.addScrollListener(this)
                    itemPicker.addOnItemChangedListener(this)
                    itemPicker.setItemTransformer(ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build())

                    // Flinging can move several items at once, with the threshold passed as 1000.
                    itemPicker.setSlideOnFling(true)
                    itemPicker.setSlideOnFlingThreshold(1000)


                }else{
                    // With no saved cards there is no favourite id and the label is blank. The
                    // single trailing entry is marked selected and the picker is hidden.
                    BaseActivity.upayfavBankID = ""
                    txtBankName.text= ""
                    BaseActivity.FavUsercardSelected.add(true)
                    itemPicker.removeAllViews()
                    itemPicker.visibility = View.GONE


                }






            }catch (e:Exception){
                e.printStackTrace()
            }

        }else if(apiNumber == ServiceCallBack.API_DELETE_BANK){
            // After a card is deleted, the list is requested again, and that response rebuilds the
            // lists and the adapter.
            cardDepositDetailsFragmentModel.callGetUserListAPI(requireActivity(), this, ServiceCallBack.API_USER_FAV_CARD_LIST)
        }

    }

    override fun onConfirmBankRemove(bankId: String?) {
        if (bankId != null) {
            // The id must parse as an Int, and a null id is ignored. The delete response comes
            // back under API_DELETE_BANK, which reloads the list.
            cardDepositDetailsFragmentModel.callDeleteCardAPI(requireActivity(), bankId.toInt(), this, ServiceCallBack.API_DELETE_BANK)
        }
    }

    // Holds the open popup dialog so that onOkPopUpClick can dismiss it.
    private var dialog: Dialog? = null
    // Set in setMenuVisibility. displayPopup unwraps it with !!, so it must be set before that
    // call.
    var prefManager: PrefManager? = null

    private fun displayPopup(mapData: ArrayList<Map<String, Any>>) {
        try {
            val filteredList = ArrayList<Map<String, Any>>()
            filteredList.clear()
            for (position in 0 until mapData.size) {
                val data = mapData[position]
                try {
                    // Map values are compared through string templates, so a Boolean true and the
                    // string "true" both match. An entry is kept only if "show" is true and the
                    // "popup<id>" preference returns true.
                    if ("${data["show"]}" == "true") {
                        val sharihaStatus = prefManager!!.sharihaStatus
                        // Under SHARIAH_STATUS, entries with islamic_popup true or false are both
                        // kept. Under CONVENTIONAL_STATUS, only entries with false are kept. Any
                        // other status keeps nothing, so the else branch below turns the inputs
                        // back on.
                        if (sharihaStatus == AppConstants.SHARIAH_STATUS) {
                            if ("${data["islamic_popup"]}" == "true" &&
                                prefManager!!.getKeyValuePref("popup${data["id"]}")
                            ) {
                                filteredList.add(data)
                            }

                            if ("${data["islamic_popup"]}" == "false" &&
                                prefManager!!.getKeyValuePref("popup${data["id"]}")
                            ) {
                                filteredList.add(data)
                            }

                        } else if (sharihaStatus == AppConstants.CONVENTIONAL_STATUS) {
                            if ("${data["islamic_popup"]}" == "false" &&
                                prefManager!!.getKeyValuePref("popup${data["id"]}")
                            ) {
                                filteredList.add(data)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A bad entry is skipped, and the loop goes on to the remaining entries.
                    e.printStackTrace()
                }
            }

            if (filteredList.isNotEmpty()) {
                //Create dialog
                dialog = Dialog(requireActivity())
                dialog!!.setContentView(R.layout.pop_up_view)
                dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog!!.setCancelable(true)
                // The dialog fills the window over a transparent background, and its picker
                // RecyclerView pages through the filtered popups horizontally.
                dialog!!.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val recyclerView: RecyclerView = dialog!!.findViewById(R.id.picker)
                recyclerView.layoutManager = LinearLayoutManager(
                    requireActivity(),
                    LinearLayoutManager.HORIZONTAL, false
                )
                recyclerView.itemAnimator = DefaultItemAnimator()
                val popUpDisplayAdapter =
                    PopUpDispalyAdapter(requireActivity(), filteredList,
                        dialog!!, this, false
                    )
                recyclerView.adapter = popUpDisplayAdapter
                // Any dismissal runs this listener, whether from a back press or an outside tap
                // (setCancelable is true) or from onOkPopUpClick, and it turns the amount input
                // and confirm button back on.
                dialog!!.setOnDismissListener {
                    mView.findViewById<TextInputLayout>(R.id.rdfragAmountInput).isEnabled = true
                    mView.findViewById<Button>(R.id.btn_confirm).isClickable = true
                }
                dialog!!.show()

                // While a popup is shown, the amount input and confirm button are turned off.
                // Dismissing the popup or the else branch below turns them back on.
                mView.findViewById<TextInputLayout>(R.id.rdfragAmountInput).isEnabled = false
                mView.findViewById<Button>(R.id.btn_confirm).isClickable = false

            } else {
                mView.findViewById<TextInputLayout>(R.id.rdfragAmountInput).isEnabled = true
                mView.findViewById<Button>(R.id.btn_confirm).isClickable = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOkPopUpClick(isOk: Boolean, position: Int, data: ArrayList<Map<String, Any>>) {
        try {
            // Dismissing here runs the dismiss listener, which turns the inputs back on. A null
            // dialog throws, and the catch handles it.
            dialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
