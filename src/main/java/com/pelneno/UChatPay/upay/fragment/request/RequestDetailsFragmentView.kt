/*
 * Builds the money-request screen, which takes an amount, a recipient entered either as a phone
 * number or as an ID chosen by radio button, and a reference. Text watchers and focus listeners
 * restyle each field's rounded border and grey or enable the next button as the user types. The
 * contact button opens a full-screen list dialog that can stack a search dialog on top, and
 * tapping a contact fills the recipient field. Pressing next validates the form, copies the values
 * into static fields of BaseActivity and hands this fragment to Utility.callShowBalanceMethod. A
 * true onValidUserResponse then calls the view model's callTransferDetailsAPI with the selected
 * radio id.
 */
package com.pelneno.UChatPay.upay.fragment.request

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.upaytransfer.TransferShowContactAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility

import java.util.ArrayList

/**
 * Acts as its own click listener, service callback, contact-row callback and user-validation
 * callback, so every response arrives back in the methods of this class.
 */
class RequestDetailsFragmentView : Fragment(), View.OnClickListener, ServiceCallBack, TransferShowContactAdapter.OnClickContactNumber, Utility.GetUserValidationResponse {

    /**
     * Set in onAttach; because it is lateinit, any listener that reads it before attach throws.
     */
    lateinit var mContext: Context

    lateinit var requestDetailsFragmentViewModel: RequestDetailsFragmentViewModel
    internal lateinit var mView: View

    /**
     * Both start empty and are passed unchanged to callTransferDetailsAPI in onValidUserResponse;
     * no method in this class assigns them.
     */
    var mCategoriesID: String = ""
    var encodedFrontImage = ""

    /**
     * After initView this is the same list object as BaseActivityChat.contactObjectMain, and both
     * dialog adapters are built on it.
     */
    lateinit var mAllContact: ArrayList<ContactObject>
    lateinit var transferShowContactAdapter: TransferShowContactAdapter
    /**
     * Kept as fields so that onContactClick and onDestroyView can dismiss whichever dialogs are
     * open.
     */
    var dialog: Dialog? = null
    var dialogSearch: Dialog? = null

    /**
     * Scratch padding shared by every field, written by savePadding and read by setPadding, so
     * each pair must run back to back on the same view or one field's padding lands on another.
     */
    var pL: Int = 0
    var pT: Int = 0
    var pR: Int = 0
    var pB: Int = 0

    /**
     * Holds the id of the selected recipient radio button; isValidWhenClick picks its length rule
     * from it and onValidUserResponse sends it to the API.
     */
    var radioId: Int = 0

    /**
     * The order matters: mView must be inflated before initView, addTextWatcher and addFocusChange
     * look up child views through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_request_details_new, container, false)

        requestDetailsFragmentViewModel = RequestDetailsFragmentViewModel()

        // Runs before initView reads BaseActivityChat.contactObjectMain into mAllContact.
        ContactChatAcitivity.refreshContact()

        initView()
        addTextWatcher()
        addFocusChange()

        return mView

    }

    fun initView() {

        mAllContact = ArrayList()
        mAllContact.clear()
        // Only the reference is taken, so entries added later to contactObjectMain also appear in
        // dialogs opened afterwards.
        mAllContact = BaseActivityChat.contactObjectMain

        mView.findViewById<ImageView>(R.id.rdfragContactBtn).setOnClickListener(this)
        mView.findViewById<Button>(R.id.rdfragNextBtn).setOnClickListener(this)
        // The field and its surrounding layout both route to onClick, which requests focus on the
        // field, so a tap anywhere on the input starts editing.
        mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).setOnClickListener(this)
        mView.findViewById<TextInputLayout>(R.id.rdfragPhoneNumberInput).setOnClickListener(this)

        mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).Delimiter = false
        mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).Spacing = false
        mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).Decimals = true

        // Default mode matches the ID button; the radio listener below is the only other place
        // that changes it.
        radioId = R.id.rdfragZappIDBtn

        // Switching mode swaps the hint and clears the field, so a number typed in phone mode is
        // not kept as an ID; the clear also fires the text watcher, which restyles the border and
        // the next button.
        mView.findViewById<RadioGroup>(R.id.rdfragRadioGroup).setOnCheckedChangeListener { group, buttonId ->

            when (buttonId) {

                R.id.rdfragPhoneBtn -> {
                    radioId = buttonId
                    mView.findViewById<TextInputLayout>(R.id.rdfragPhoneNumberInput).hint = "Phone Number"
                    mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.clear()
                }

                R.id.rdfragZappIDBtn -> {
                    radioId = buttonId
                    mView.findViewById<TextInputLayout>(R.id.rdfragPhoneNumberInput).hint = "Zapp ID"
                    mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.clear()
                }
            }
        }

        // The change listener fires only on later changes, so the initial hint is set here from
        // the layout's checked state.
        if (mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked) {
            mView.findViewById<TextInputLayout>(R.id.rdfragPhoneNumberInput).hint = "Zapp ID"
        } else {
            mView.findViewById<TextInputLayout>(R.id.rdfragPhoneNumberInput).hint = "Phone Number"
        }
    }

    /**
     * Decides only how the next button looks: it needs an amount other than the exact text 0.00
     * and non-empty recipient and reference fields. An empty amount string passes this test;
     * isValidWhenClick applies the full rules.
     */
    fun isValid(): Boolean {
        return mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).text.toString() != "0.00" && mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.length > 0 && mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).text!!.length > 0
    }

    /**
     * On focus each field gets the darker border and focus padding; on blur the light border and
     * normal padding come back only when the field is empty, so filled fields keep the dark look.
     */
    private fun addFocusChange() {

        mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, focus: Boolean) {

                try {
                    if (focus) {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                        Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.findViewById(R.id.rdfragAmountInput))

                    } else {

                        if (mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).text.toString().trim() == "") {

                            mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                            Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.rdfragAmountInput))

                        } else {

                            // Commas are stripped before parsing, so "1,250.00" becomes 1250.0 and
                            // is kept, while "0.75" is below 1 and is cleared. Text that will not
                            // parse throws NumberFormatException, which the catch swallows,
                            // leaving the styling unchanged.
                            var amountVal = mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).text.toString().trim().replace(",", "")

                            if (amountVal.toFloat() < 1) {

                                mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                                mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).setText("")
                                Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.rdfragAmountInput))

                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Phone/ID field: unlike the amount, its content is never checked or cleared on blur, only
        // restyled when empty.
        mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, focus: Boolean) {
                if (focus) {

                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.findViewById(R.id.rdfragPhoneNumberInput))

                } else {
                    if (mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.toString() == "") {


                        mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                        Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.rdfragPhoneNumberInput))

                    }
                }
            }
        })

        mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, focus: Boolean) {
                if (focus) {

                    mView.findViewById<ConstraintLayout>(R.id.rdfragClReference).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.findViewById(R.id.rdfragReferenceInput))

                } else {
                    if (mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).text.toString() == "") {


                        mView.findViewById<ConstraintLayout>(R.id.rdfragClReference).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                        Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.rdfragReferenceInput))
                    }
                }
            }
        })

    }

    /**
     * All three watchers act in afterTextChanged, which also fires on setText calls from code,
     * such as onContactClick, the radio clear and the amount reset on blur.
     */
    fun addTextWatcher() {

        mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                setBorderColorText(mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText), mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber))
                setBtnClickable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // The button state is updated before the border, so a parse failure inside
        // setBorderColorAmount cannot stop it.
        mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                setBtnClickable()

                try {
                    setBorderColorAmount(mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText), mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                setBorderColorText(mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText), mView.findViewById<ConstraintLayout>(R.id.rdfragClReference))
                setBtnClickable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and returns false. For
     * example, an empty recipient in ID mode shows the ID prompt, and with a recipient filled but
     * an amount of 0.00 only "Amount cannot be 0" appears.
     */
    private fun isValidWhenClick(): Boolean {

        if (mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.toString() == "") {
            if (mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked) {
                Toast.makeText(mContext!!, "Please enter Zapp ID", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(mContext!!, "Please enter Phone Number ", Toast.LENGTH_SHORT).show()
            }

        } else if (mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).text.toString().trim() == "") {
            Toast.makeText(mContext!!, "Please enter amount", Toast.LENGTH_SHORT).show()

        } else if (mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).text.toString().trim() == "0.00") {
            Toast.makeText(mContext!!, "Amount cannot be 0", Toast.LENGTH_SHORT).show()

        } else if ((mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).text.toString().trim().replace(",", "").toFloatOrNull() ?: 1f) < 1) {
            Toast.makeText(mContext!!, "Amount should be at least 1", Toast.LENGTH_SHORT).show()

        } else if (mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).text.toString() == "") {
            Toast.makeText(mContext!!, "Please enter a reference", Toast.LENGTH_SHORT).show()

        } else if (radioId == R.id.rdfragZappIDBtn) {
            if (mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText)!!.text!!.toString().length > 20 || mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.toString().length < 6) {
                Toast.makeText(mContext!!, "Zapp ID should be between 6 to 20 character", Toast.LENGTH_SHORT).show()
            } else {
                return true
            }

        } else if (radioId == R.id.rdfragPhoneBtn) {
            if (mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText)!!.text!!.toString().length > 13 || mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.toString().length < 9) {
                Toast.makeText(mContext!!, "Invalid Mobile No", Toast.LENGTH_SHORT).show()
            } else {
                return true
            }
        } else {
            return true
        }
        return false
    }

    /**
     * Only the colours and background change; the button stays clickable, and onClick re-checks
     * with isValidWhenClick.
     */
    fun setBtnClickable() {
        if (isValid()) {
            mView.findViewById<Button>(R.id.rdfragNextBtn).setTextColor(ContextCompat.getColor(mContext!!, R.color.white))
            mView.findViewById<Button>(R.id.rdfragNextBtn).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round)
        } else {
            mView.findViewById<Button>(R.id.rdfragNextBtn).setTextColor(ContextCompat.getColor(mContext!!, R.color.requestDetailFragNxtGrayColor))
            mView.findViewById<Button>(R.id.rdfragNextBtn).background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_grey)

        }
    }

    /**
     * Padding is saved before the background is swapped and restored afterwards, because assigning
     * a drawable background can replace a view's padding with the drawable's own.
     */
    fun setBorderColorText(editText: EditText, layoutView: View) {
        if (editText.text.toString() == "") {

            savePadding(layoutView)
            layoutView.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
            setPadding(layoutView)
        } else {

            savePadding(layoutView)
            layoutView.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
            setPadding(layoutView)
        }
    }

    /**
     * Commas are removed before parsing; empty or non-numeric text throws and is caught, so the
     * border keeps its previous drawable.
     */
    fun setBorderColorAmount(editText: EditText, layoutView: View) {

        try {

            val amountVal = editText.text.toString().trim().replace(",", "")

            if (amountVal.toFloat() < 0) {
                layoutView.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
            } else {
                layoutView.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context

    }

    /**
     * Dismissing here keeps a dialog window from outliving the fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.dismiss()
        dialogSearch?.dismiss()
        // Resets a value shared through BaseActivity so the next screen that reads it starts from
        // an empty string.
        BaseActivity.picturePath = ""
    }

    override fun onClick(v: View?) {

        // The listener is attached only to non-null views in initView, so the forced unwrap holds
        // for those.
        when (v!!.id) {

            R.id.rdfragContactBtn -> displayDialog()

            R.id.rdfragPhoneNumberEdtText -> mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).requestFocus()

            R.id.rdfragPhoneNumberInput -> mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).requestFocus()

            R.id.rdfragNextBtn -> {

                if (isValidWhenClick()) {
                    // The amount keeps its commas. requestUpayID and requestPhone both come from
                    // the same recipient field, and only the phone copy is trimmed.
                    BaseActivity.requestAmount = mView.findViewById<ATMEditText>(R.id.rdfragAmountEdtText).text.toString().trim()
                    BaseActivity.requestUpayID = mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.toString()
                    BaseActivity.requestPhone = mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).text.toString().trim()
                    BaseActivity.requestRef = mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).text.toString()

                    val amount_str = BaseActivity.requestAmount
                    val p2_id_str = BaseActivity.requestUpayID
                    val ref_str = BaseActivity.requestRef

                    // These fields were already checked by isValidWhenClick, so this branch
                    // normally passes; the toast covers any that come out empty.
                    if (amount_str.isNotEmpty() && p2_id_str.isNotEmpty() && ref_str.isNotEmpty()) {
                        // This fragment is passed as the callback, and onValidUserResponse, its
                        // GetUserValidationResponse method, continues the request.
                        Utility.getInstance().callShowBalanceMethod(activity!!, this)
                    } else {
                        BaseActivity.showToast(mContext!!, "Please fill in the required information")
                    }
                }
            }
        }
    }

    /**
     * Opens on top of the list dialog with the keyboard shown. It builds a fresh adapter over the
     * same contacts and filters it as the user types.
     */
    fun displaySearchDialog() {

        dialogSearch = Dialog(mContext!!)
        dialogSearch!!.setContentView(R.layout.dialog_view_contact_list_search)
        dialogSearch!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogSearch!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialogSearch!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        val rc = dialogSearch!!.findViewById<RecyclerView>(R.id.reclycle_contact_list)
        rc.layoutManager = GridLayoutManager(mContext, 1)
        rc.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()

        // Replaces the adapter held in the field, so the filter below acts on the adapter of the
        // most recently opened dialog. The boolean tells the adapter which mode is active.
        transferShowContactAdapter = TransferShowContactAdapter(mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked, mAllContact, this)
        rc.setAdapter(transferShowContactAdapter)

        val contactIc: ImageView = dialogSearch!!.findViewById(R.id.ivBackBtn)
        val closeBtn: ImageView = dialogSearch!!.findViewById(R.id.dialogContactListSearchCloseBtn)

        val searchContactListDialog_txt: EditText = dialogSearch!!.findViewById(R.id.textView111)

        searchContactListDialog_txt.requestFocus()

        if (mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked) {
            searchContactListDialog_txt.setHint("Search Zapp ID")
        } else {
            searchContactListDialog_txt.setHint("Search Phone Number")
        }

        searchContactListDialog_txt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The filter reruns on every edit, using the whole current text.
                transferShowContactAdapter.filter.filter(searchContactListDialog_txt.text)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        closeBtn.setOnClickListener {
            // Clearing the text triggers afterTextChanged, which filters with an empty query.
            searchContactListDialog_txt.text.clear()
        }

        contactIc.setOnClickListener { dialogSearch!!.dismiss() }

        dialogSearch!!.show()

    }

    /**
     * Full-screen list of all contacts. Its title and search icon both open displaySearchDialog on
     * top while this dialog stays open underneath.
     */
    fun displayDialog() {

        dialog = Dialog(mContext!!)
        dialog!!.setContentView(R.layout.dialog_view_contact_list)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.setCancelable(true)

        val rc = dialog!!.findViewById<RecyclerView>(R.id.reclycle_contact_list)
        rc.layoutManager = GridLayoutManager(mContext, 1)
        rc.itemAnimator = DefaultItemAnimator()

        transferShowContactAdapter = TransferShowContactAdapter(mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked, mAllContact, this)
        rc.setAdapter(transferShowContactAdapter)

        val contactIc: ImageView = dialog!!.findViewById(R.id.ic_close)
        val searchContactListDialog: ImageView = dialog!!.findViewById(R.id.dialogContactListSearchBtn)

        val search_lay: TextView = dialog!!.findViewById(R.id.textView111)

        // The root layout also dismisses the dialog, so a tap on any part not handled by a child
        // view closes it.
        val back_Btn: ConstraintLayout = dialog!!.findViewById(R.id.dialogViewContactMain)

        if (mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked) {
            search_lay.setText("Zapp ID")
        } else {
            search_lay.setText("Phone Number")
        }

        search_lay.setOnClickListener {

            displaySearchDialog()
        }

        searchContactListDialog.setOnClickListener {
            displaySearchDialog()
        }

        contactIc.setOnClickListener { dialog!!.dismiss() }

        back_Btn.setOnClickListener { dialog!!.dismiss() }

        dialog!!.show()
    }

    /**
     * In ID mode the contact's name goes into the field, otherwise its number. The setText call
     * fires the text watcher, which restyles the border and the next button.
     */
    override fun onContactClick(flag: Boolean, contactNumber: String, contactName: String, position: Int) {

        if (mView.findViewById<RadioButton>(R.id.rdfragZappIDBtn).isChecked) {
            mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).setText(contactName)
        } else {
            mView.findViewById<EditText>(R.id.rdfragPhoneNumberEdtText).setText(contactNumber)
        }
        // Both dialogs can be open at once when a search result is picked, so each one is
        // dismissed separately, and only if it is showing.
        dialog?.takeIf {
            it.isShowing
        }?.apply {
            dismiss()
        }
        dialogSearch?.takeIf {
            it.isShowing
        }?.apply {
            dismiss()
        }
    }

    /**
     * Copies the four padding values into the shared pL, pT, pR and pB fields for the following
     * setPadding call.
     */
    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(pL, pT, pR, pB)
    }

    override fun onError(message: String, code: Int) {

    }

    override fun onRequestComplete(result: Any, code: Int) {}

    override fun onRequestCancel(message: String, code: Int) {

    }

    /**
     * Reached only after the balance step started from onClick. A false result does nothing here,
     * and a true one sends the request with the current radioId and this fragment as the
     * ServiceCallBack.
     */
    override fun onValidUserResponse(valid: Boolean) {
        if (valid) {
            requestDetailsFragmentViewModel.callTransferDetailsAPI(activity!!, radioId, mCategoriesID, encodedFrontImage, this, ServiceCallBack.API_REQUEST_FUND_LIST)
        }
    }
}
