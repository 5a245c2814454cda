/*
 * Runs the online top-up screen: a swipeable carousel of the user's saved banks, an amount field,
 * and a confirm button that stays grey until the entry passes validation. Bank data lives in
 * parallel static lists on BaseActivity (names, ids, codes, images and tick flags), indexed by
 * carousel position. Each user-bank-list reply fills these lists, adds an "Add Image" item at the
 * end and installs a fresh adapter. Tapping that last item fetches all banks into a two-column
 * dialog, and a bank picked there is either saved as a favourite or placed ahead of the saved
 * banks. Tapping a saved bank sets mBankId, while any scroll or onResume clears it. Confirm copies
 * account fields and the amount into BaseActivity's upay fields and starts the deposit request,
 * and deletes go through a confirm dialog before the list is reloaded.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.viewmodel.DeleteBankViewModel
import com.pelneno.UChatPay.upay.models.BankDetailsModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import org.json.JSONArray
import org.json.JSONObject

class OnlineDepositDetailsFragmentView : Fragment(),
    DiscreteScrollView.ScrollListener<BankDetailsAdapter.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<BankDetailsAdapter.ViewHolder>,
    BankDetailsAdapter.OnClickBankDeposit, ServiceCallBack, BankListAdapter.OnClickBankList,
    View.OnClickListener, Utility.GetUserValidationResponse,
    BankDetailsAdapter.OnDeleteBank, OnConfirmBankRemoveListener {
    /**
     * Root of the inflated layout; views are looked up from it repeatedly, so it must be set
     * before initView, the watchers or any request callback run.
     */
    lateinit var mView: View
    lateinit var mContext: Context
    /**
     * Id of the bank the user last tapped in the carousel; an empty string means no bank is
     * chosen, which isValid rejects. onScroll, onResume and every user-bank-list reply reset it.
     */
    var mBankId: String = ""
    /**
     * When true, the next user-bank-list reply clears the BaseActivity bank lists before filling
     * them. When false, the bank chosen with NO in the favourite prompt stays at index 0 and the
     * server's banks follow it.
     */
    var flagFavBank = true
    lateinit var itemPicker: DiscreteScrollView // user bank list
    /**
     * Assigned only in the API_GET_BANK_LIST branch of onRequestComplete, and replaced with a new
     * dialog each time that request succeeds.
     */
    lateinit var dialog: Dialog // bank list
    lateinit var edtAmount: ATMEditText
    lateinit var onlineDepositDetailsFragmentModel: OnlineDepositDetailsFragmentModel
    lateinit var deleteBankViewModel: DeleteBankViewModel
    /**
     * Set to this fragment just before the remove dialog opens, so the dialog's answer comes back
     * to onConfirmBankRemove.
     */
    lateinit var onConfirmBankRemoveCallback: OnConfirmBankRemoveListener
    lateinit var txtBankName: TextView
    lateinit var btnNext: Button

    /**
     * Binds views and sets up the carousel with whatever the BaseActivity bank lists hold at that
     * moment; the user-bank-list reply later swaps in an adapter built from fresh data. Must run
     * before addTextWatcher and addFocusChange, whose callbacks read edtAmount.
     */
    fun initView() {
        itemPicker = mView.findViewById(R.id.item_picker)
        edtAmount = mView.findViewById(R.id.edtAmount)
        edtAmount.Delimiter = false
        edtAmount.Spacing = false
        edtAmount.Decimals = true
        txtBankName = mView.findViewById(R.id.txt_bank_name)
        btnNext = mView.findViewById(R.id.btn_confirm)
        // This fragment is passed as both listener arguments, so taps and delete requests from
        // carousel items come back to it.
        val adapter = BankDetailsAdapter(
            BankDetailsModel().get().getData(),
            BaseActivity.UserBankName,
            BaseActivity.USerBankID,
            BaseActivity.UserBankCode,
            this,
            this
        )
        itemPicker.setAdapter(adapter)
        itemPicker.addScrollListener(this)
        itemPicker.addOnItemChangedListener(this)
        // Items away from the centre shrink to 80% of full size.
        itemPicker.setItemTransformer(
            ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build()
        )
        itemPicker.setSlideOnFling(true);
        itemPicker.setSlideOnFlingThreshold(1000);
        // The confirm button's clicks land in onClick; setBtnClickable decides whether it accepts
        // them.
        btnNext.setOnClickListener(this)


    }

    /**
     * Inflates the layout, wires the views and listeners, creates both request models and at once
     * asks for the user's saved banks; the reply arrives in onRequestComplete as
     * API_USER_BANK_LIST.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(
            R.layout.fragment_online_deposit_details_fragment_view,
            container,
            false
        )
        initView()
        addTextWatcher()
        addFocusChange()
        // Both models must exist before the request below and before any callback that calls them
        // again.
        onlineDepositDetailsFragmentModel = OnlineDepositDetailsFragmentModel()
        deleteBankViewModel = DeleteBankViewModel()
        onlineDepositDetailsFragmentModel.callGetUserListAPI(
            activity!!,
            this,
            ServiceCallBack.API_USER_BANK_LIST
        )   //Get logged user bank list API.

        return mView
    }

    /**
     * Keeps the context used for toasts, drawables and colours throughout this fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Only the confirm button is handled. With a valid entry it copies the account and top-up
     * details into BaseActivity's upay fields and starts the deposit request for mBankId.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_confirm -> {       //On Online Deposit confirm click
                // isValid(true) shows a toast naming the first check that fails.
                if (isValid(true)) {
                    try {
                        // accountDetailsJSON must hold account_number, available_balance, user_id,
                        // account_holder_name and email; a missing key or unparsable text throws
                        // JSONException, which lands in the catch below instead of a deposit.
                        val jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
                        val account_number = jsonObject.getString("account_number")
                        BaseActivity.depositBalance =
                            jsonObject.getString("available_balance")

                        // The order id is cleared, and the reference and payment method are the
                        // same fixed strings for every online top-up.
                        BaseActivity.upayOrderID = ""
                        BaseActivity.upayAmount = edtAmount.text.toString().trim()
                        BaseActivity.upayAccountNumber = account_number
                        BaseActivity.upayReference = "Online Top up"

                        BaseActivity.upayUserID =
                            jsonObject.getString("user_id")
                        BaseActivity.upayHolderName =
                            jsonObject.getString("account_holder_name")
                        BaseActivity.upayEmail =
                            jsonObject.getString("email")
                        BaseActivity.upayPaymentMethod = "FPX"
                        var statusType =
                            BaseActivity.upgradeStatusType
                        // Basic accounts whose upgrade status equals ActiveStatus or RejectStatus
                        // are capped at uba_account_size. With a cap of 5000, an amount of 6000
                        // opens the upgrade dialog and returns before any request, while 5000
                        // itself passes because the check is strictly greater. A status string
                        // that is not an integer throws and reaches the catch.
                        if (BaseActivity.accountType.equals(AppConstants.BASIC) && (statusType.toInt() == BaseActivity.ActiveStatus || statusType.toInt() == BaseActivity.RejectStatus)) {
                            // Unlike isValid, this parse does not strip commas, so amount text
                            // containing a comma throws here and ends in the catch's toast.
                            if (edtAmount.text.toString().toDouble() > BaseActivity.uba_account_size.toDouble()) {
                                Utility.getInstance()
                                    .displayUpgradeDialog(activity!!)
                                return
                            }
                        }
                        // mBankId, set by onBankClick, identifies the bank the deposit goes
                        // through.
                        onlineDepositDetailsFragmentModel.callDepositBankAmountAPI(
                            requireActivity(),
                            mBankId, this, ServiceCallBack.API_DEPOSIT_BANK_LIST
                        )
                    } catch (e: Exception) {
                        // Any exception in the block, whether from JSON, number parsing or the
                        // request call, shows the same connection-problem toast.
                        Toast.makeText(
                            mContext,
                            requireActivity().resources.getString(R.string.connection_problem_try_again_later),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            }
        }
    }

    /**
     * On focus the amount box gets the dark border and Utility adjusts the input layout's padding.
     * On losing focus the lighter border is set only when the amount is negative. An empty field
     * makes toFloat throw on focus loss, and the catch leaves the background as it was.
     */
    private fun addFocusChange() {
         mView.findViewById<ATMEditText>(R.id.edtAmount).onFocusChangeListener =
            View.OnFocusChangeListener() { view, hasFocus ->
                try {
                    if (hasFocus) {
                        this.mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                            .background =
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_dark_black
                            )
                        Utility.getInstance().setPaddingWhenFoucs(
                            activity!!,
                            this.mView.findViewById<TextInputLayout>(R.id.rdfragAmountInput)
                        )
                    } else {
                        if (edtAmount.getText().toString().trim().replace(",", "").toFloat() < 0) {
                            this.mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                                .background =
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * After each edit the amount box border is picked from the typed value and the confirm button
     * is re-evaluated, so the button tracks the field without any other action.
     */
    fun addTextWatcher() {
        mView.findViewById<ATMEditText>(R.id.edtAmount).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Empty text keeps the current border but still reaches setBtnClickable, which
                    // greys the button because isValid fails on an empty amount.
                    if (s!!.length != 0) {
                        // Text that does not parse after removing commas, such as a lone dot,
                        // throws here; the catch then skips setBtnClickable, so the button keeps
                        // its previous state.
                        if (edtAmount.getText().toString().trim().replace(",", "").toFloat() < 0) {
                            mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                                .background =
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                        } else {
                            mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                                .setBackground(
                                    ContextCompat.getDrawable(
                                        mContext,
                                        R.drawable.button_round_with_border_dark_black
                                    )
                                )
                        }
                    }
                    setBtnClickable()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty amount, no bank name shown,
     * amount under 20 after removing commas, then no tapped bank id. flagShow false runs them
     * silently for setBtnClickable, and true shows the matching toast. With a bank tapped,
     * "1,250.50" becomes 1250.5 and passes, while "15" gives the RM20 message.
     */
    fun isValid(flagShow: Boolean): Boolean {

        if (edtAmount.getText().toString().equals(""))

        {
            if (flagShow)
                Toast.makeText(mContext, "Please enter the top up amount", Toast.LENGTH_SHORT)
                    .show()
            return false
        } else if (txtBankName.getText().toString()
                .equals("") || txtBankName.getText().toString()
                .equals("Click to select bank")
        ) {
            if (flagShow)
                Toast.makeText(mContext, "Please select bank", Toast.LENGTH_SHORT).show()
            return false
        } else if (edtAmount.getText().toString().trim().replace(",", "").toFloat() < 20)
        {
            if (flagShow)
                Toast.makeText(mContext, "Minimum top up amount is RM20.", Toast.LENGTH_LONG).show()
            return false
        } else if (mBankId.equals("")) {
            if (flagShow)
                Toast.makeText(mContext, "Please select bank", Toast.LENGTH_SHORT).show()
            return false
        } else
            return true
    }

    /**
     * A valid entry makes the button clickable with white text on the round background; otherwise
     * it ignores clicks and turns grey. Only clickability changes, so the view's enabled flag
     * stays the same in both cases.
     */
    fun setBtnClickable() = if (isValid(false)) {
        mView.findViewById<Button>(R.id.btn_confirm).setClickable(true)
        mView.findViewById<Button>(R.id.btn_confirm).setTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.white
            )
        )
        mView.findViewById<Button>(R.id.btn_confirm).setBackground(
            ContextCompat.getDrawable(
                mContext,
                R.drawable.button_round
            )
        )
    } else {
        mView.findViewById<Button>(R.id.btn_confirm).setClickable(false)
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


    /**
     * Shows a non-cancellable confirmation with the given message; Proceed starts the deposit
     * request for mBankId and Back just closes the dialog.
     */
    protected fun alertConfirm(getString: String) {
        val alertDialog =
            android.app.AlertDialog.Builder(context).setCancelable(false).setTitle("Online Top up")
                .setMessage(getString)
                .setPositiveButton("Proceed") { dialog, whichButton ->
                    onlineDepositDetailsFragmentModel.callDepositBankAmountAPI(
                        activity!!,
                        mBankId,
                        this,
                        ServiceCallBack.API_DEPOSIT_BANK_LIST
                    )
                }
                .setNegativeButton(
                    "Back"
                ) { dialog, whichButton -> }
                .show()
    }

    /**
     * Callback from Utility's user validation; only a positive answer starts the deposit request,
     * and a negative one does nothing here.
     */
    override fun onValidUserResponse(response: Boolean) {
        if (response) {
            onlineDepositDetailsFragmentModel.callDepositBankAmountAPI(
                activity!!, mBankId, this,
                ServiceCallBack.API_DEPOSIT_BANK_LIST
            )
        }
    }

    /**
     * Called for a tapped carousel item. The trailing add item asks for the full bank list, whose
     * reply opens the selection dialog. Any other item becomes the chosen bank, with its code
     * stored as BaseActivity.upayBankID and its id in mBankId for the deposit request.
     */
    override fun onBankClick(
        isAddBank: Boolean,
        bankId: String,
        bankName: String,
        bankCode: String
    ) {
        try {
            itemPicker.getAdapter()!!.notifyDataSetChanged()
            if (isAddBank) {
                onlineDepositDetailsFragmentModel.callBankDetailsAPI(
                    activity!!,
                    this, ServiceCallBack.API_GET_BANK_LIST
                )
            } else {
                txtBankName.setText(bankName)
                BaseActivity.upayBankID = bankCode
                mBankId = bankId
                setBtnClickable()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only a delete tap with isFrmDelete true opens the confirmation dialog, which hands the bank
     * id to onConfirmBankRemove if confirmed.
     */
    override fun onBankDelete(isFrmDelete: Boolean, bankId: String, position: Int) {

        if (isFrmDelete) {
            onConfirmBankRemoveCallback = this
            Utility.getInstance().confirm_bank_or_card_remove_dialog(activity!!, bankId, activity!!.resources.getString(R.string.confirm_remove_bank), onConfirmBankRemoveCallback)
        }

    }

    /**
     * Called when a bank is picked in the full-list dialog. YES saves it as a favourite, and the
     * save reply reloads the saved list. NO builds the carousel lists from just this bank and then
     * requests the saved list, which the reply appends after it because flagFavBank is false.
     */
    override fun onBankListClick(bankId: String, position: Int) {
        //=================================================================
        //SaveBank
        //=================================================================
        androidx.appcompat.app.AlertDialog.Builder(activity!!)
            .setCancelable(false).setTitle(R.string.app_name)
            .setMessage(BaseActivity.getActivecontext()!!.resources.getString(R.string.add_bank_to_fav))
            .setPositiveButton("YES") { dialog, which ->
                dialog.dismiss()
                onlineDepositDetailsFragmentModel.callSaveBankDetailsAPI(
                    activity!!,
                    bankId, this, ServiceCallBack.API_SAVE_BANK_LIST
                )
                // Set after the save request starts, so the reload that follows a successful save
                // begins from empty lists.
                flagFavBank = true
            }
            .setNegativeButton("NO") { dialog, which ->
                dialog.dismiss()
                // All five lists are replaced and then refilled from the same position of the full
                // bank lists, which keeps them the same length and aligned index by index.
                BaseActivity.UserBankName = ArrayList<String>()
                BaseActivity.UserBankImage = ArrayList<String>()
                BaseActivity.USerBankID = ArrayList()
                BaseActivity.UserBankCode = ArrayList<String>()
                BaseActivity.UserBankSelected = ArrayList<Boolean>()

                BaseActivity.USerBankID.add(BaseActivity.BankID.get(position))
                BaseActivity.UserBankName.add(BaseActivity.BankName.get(position))
                BaseActivity.UserBankImage.add(BaseActivity.BankImage.get(position))
                BaseActivity.UserBankCode.add(BaseActivity.BankCode.get(position))
                BaseActivity.UserBankSelected.add(false)
                // Tells the coming user-bank-list reply to keep this entry and to close the bank
                // dialog.
                flagFavBank = false
                onlineDepositDetailsFragmentModel.callGetUserListAPI(
                    activity!!, this,
                    ServiceCallBack.API_USER_BANK_LIST
                )
            }.show()


    }

    /**
     * Runs when the carousel settles on an item. A normal bank shows its name only if a bank is
     * still chosen and otherwise the prompt text, while the trailing add item blanks the label.
     * Both cases without a chosen bank clear every tick. A position outside UserBankName throws
     * and is caught, leaving the label as it was and skipping setBtnClickable.
     */
    override fun onCurrentItemChanged(
        viewHolder: BankDetailsAdapter.ViewHolder?,
        adapterPosition: Int
    ) {
        try {
            if (!BaseActivity.UserBankName.equals(null)) {
                if (!BaseActivity.UserBankName.get(adapterPosition)
                        .equals("Add Image")
                ) {
                    // Because onScroll clears mBankId, after a swipe this branch normally shows
                    // the prompt rather than the name.
                    if (mBankId!= "") {
                        txtBankName.setText(BaseActivity.UserBankName.get(adapterPosition))
                    } else {
                        txtBankName.setText("Click to select bank")
                        clearAllTick()
                    }
                } else {
                    // this is add image
                    txtBankName.setText("")
                    clearAllTick()
                }
            }
            setBtnClickable()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each return to the screen drops the chosen bank, so a bank must be tapped again before
     * confirming.
     */
    override fun onResume() {
        super.onResume()
        mBankId = ""
        txtBankName.text = "Click to select bank"
    }

    /**
     * Any movement of the carousel, even a small drag, clears the chosen bank and all ticks, then
     * labels the item being moved to: the prompt for a bank, blank for the add item.
     * setBtnClickable then greys the button because mBankId is empty.
     */
    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: BankDetailsAdapter.ViewHolder?,
        newCurrent: BankDetailsAdapter.ViewHolder?
    ) {
        try {
            mBankId = ""
            clearAllTick()
            if (!BaseActivity.UserBankName.get(newPosition).equals("Add Image")) {
                txtBankName.setText("Click to select bank")
            } else {
                txtBankName.setText("")
            }
            setBtnClickable()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets every UserBankSelected flag to false and redraws the carousel; the other lists are
     * left alone, and an empty list just redraws.
     */
    private fun clearAllTick() {
        try {
            val size: Int = BaseActivity.UserBankSelected.size
            for (i in 0 until size) {
                BaseActivity.UserBankSelected.set(i, false)
            }
            itemPicker.adapter!!.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * All request replies arrive here, told apart by apiNumber. Bank-list success opens the
     * selection dialog, and save success closes it and reloads the saved list. The saved-list
     * reply rebuilds the carousel, and a delete reply reloads the saved list. Other numbers are
     * ignored here.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GET_BANK_LIST) {
            // result must equal the app's success string; any other result leaves the dialog
            // closed.
            if (result.equals(activity!!.resources.getString(R.string.success))) {
                // A new full-screen dialog with a transparent window background is built on each
                // success, showing BaseActivity's BankName, BankID and BankImage lists in a grid;
                // taps go to onBankListClick with the bank id and position.
                dialog = Dialog(activity!!)
                dialog.setContentView(R.layout.item_show_bank_list_deposit)
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCancelable(true)
                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val rec = dialog.findViewById<RecyclerView>(R.id.listView_bank)
                val title = dialog.findViewById<TextView>(R.id.title_text)
                val cancel = dialog.findViewById<ImageView>(R.id.close_button)
                title.setText("Select Bank")
                val mAdapter = BankListAdapter(
                    activity!!,
                    BaseActivity.BankName,
                    BaseActivity.BankID,
                    BaseActivity.BankImage, this
                )
                val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(dialog.context, 2)
                rec.layoutManager = mLayoutManager
                rec.itemAnimator = DefaultItemAnimator()
                rec.adapter = mAdapter
                cancel.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        } else if (apiNumber == ServiceCallBack.API_SAVE_BANK_LIST) {
            // Closes the bank dialog if it is still open, then reloads the saved list. flagFavBank
            // is true on this path, so the reload starts from empty lists.
            if (result.equals(activity!!.resources.getString(R.string.success))) {
                if(dialog!=null){
                    if (dialog.isShowing())
                        dialog.dismiss()
                }
                onlineDepositDetailsFragmentModel.callGetUserListAPI(
                    activity!!, this,
                    ServiceCallBack.API_USER_BANK_LIST
                )
            }
        } else if (apiNumber == ServiceCallBack.API_USER_BANK_LIST) {
            // Expects result to be JSON text with a data array whose items each hold a bank object
            // with id, name, image and code. A parse failure is caught and printed, leaving the
            // old adapter in place, though mBankId is already cleared and the lists may be emptied
            // or partly filled.
            try {
                mBankId = ""
                if (flagFavBank) {
                    BaseActivity.UserBankName = ArrayList()
                    BaseActivity.UserBankImage = ArrayList<String>()
                    BaseActivity.USerBankID = ArrayList<String>()
                    BaseActivity.UserBankCode = ArrayList<String>()
                    BaseActivity.UserBankSelected = ArrayList<Boolean>()
                }else{
                    // With flagFavBank false the NO path already seeded the lists, so they are
                    // kept and only the bank dialog is closed. The inner try keeps a dialog
                    // problem from stopping the list rebuild.
                    try {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                // A data array of two banks, for example, yields five lists of length three, the
                // last entry being the add item; after a NO choice they hold four entries.
                var jsonObjectUserBank = JSONObject(result.toString())
                val strJsonArray: String = jsonObjectUserBank.getString("data")
                var jsonArrayBank: JSONArray = JSONArray(strJsonArray)
                var listSize: Int = jsonArrayBank.length()

                for (i in 0 until listSize) {
                    var arrayJsonItem = jsonArrayBank.get(i).toString()
                    val obj = JSONObject(arrayJsonItem)
                    var jsonBank = obj.getJSONObject("bank")
                    BaseActivity.USerBankID.add(jsonBank.getString("id"))
                    BaseActivity.UserBankName.add(jsonBank.getString("name"))
                    BaseActivity.UserBankImage.add(jsonBank.getString("image"))
                    BaseActivity.UserBankCode.add(jsonBank.getString("code"))
                    BaseActivity.UserBankSelected.add(false)

                }
                // The add item always sits last with fixed placeholder values; onScroll and
                // onCurrentItemChanged recognise it by the name "Add Image".
                BaseActivity.USerBankID.add("99999")
                BaseActivity.UserBankName.add("Add Image")
                BaseActivity.UserBankImage.add("rectangle_30")
                BaseActivity.UserBankCode.add("code")
                BaseActivity.UserBankSelected.add(false)

                // A new adapter replaces the old one so the carousel shows the rebuilt lists.
                itemPicker = mView.findViewById(R.id.item_picker)
                itemPicker.setSlideOnFling(true)
                val adapter = BankDetailsAdapter(
                    BankDetailsModel().get().getData(),
                    BaseActivity.UserBankName,
                    BaseActivity.USerBankID!!,
                    BaseActivity.UserBankCode!!,
                    this,
                    this
                )

                itemPicker.setAdapter(adapter)
                itemPicker.addScrollListener(this)
                itemPicker.addOnItemChangedListener(this)
                itemPicker.setItemTransformer(
                    ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build()
                )
                itemPicker.setSlideOnFling(true);
                itemPicker.setSlideOnFlingThreshold(1000);
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        else if (apiNumber == ServiceCallBack.API_DELETE_BANK) {
            // Whether the delete succeeds or fails (see onError), the saved list is reloaded from
            // empty lists so the carousel matches the server.
            flagFavBank = true
            onlineDepositDetailsFragmentModel.callGetUserListAPI(
                activity!!, this,
                ServiceCallBack.API_USER_BANK_LIST
            )
        }
    }

    /**
     * Cancelled requests change nothing on this screen.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    /**
     * Only a failed delete is acted on, by reloading the saved list; errors from other requests
     * show nothing here.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_DELETE_BANK) {
            flagFavBank = true
            onlineDepositDetailsFragmentModel.callGetUserListAPI(
                activity!!, this,
                ServiceCallBack.API_USER_BANK_LIST
            )
        }
    }


    /**
     * Receives the answer of the remove dialog. A null id leaves the list untouched; otherwise the
     * delete request goes out, and its reply, success or error, triggers a reload.
     */
    override fun onConfirmBankRemove(bankId: String?) {
        if (bankId != null) {
            deleteBankViewModel.callDeleteBankAPI(
                activity!!, bankId,
                this, ServiceCallBack.API_DELETE_BANK
            )
        }
    }

}
