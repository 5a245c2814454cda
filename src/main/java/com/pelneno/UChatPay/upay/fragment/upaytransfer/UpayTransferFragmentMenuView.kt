/*
 * Drives a money transfer form inside a Fragment: the user picks whether the recipient is an ID or
 * a phone number, then fills in recipient, amount and reference and confirms. Text watchers and
 * focus listeners restyle each field's border and call setBtnClickable, which uses isValid to grey
 * or colour the confirm button. On confirm the entered values are written to shared BaseActivity
 * fields and the amount is compared with the balance in BaseActivity.accountDetailsJSON. Either
 * the transfer-details call starts, or an insufficient-balance sheet offers a top-up. Recipients
 * can also come from a contact list dialog, a prefilled friend ID, or a QR lookup whose reply
 * arrives in onRequestComplete and locks the recipient.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.upaytransfer.viewmodel.UserQRCodeViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomToast
import com.yarolegovich.discretescrollview.DiscreteScrollView

import org.json.JSONObject

/**
 * Acts as the listener for many callbacks at once: the transfer view model, the balance check,
 * contact taps, service replies and the top-up sheet all report back to this same instance. Its
 * fields therefore carry state from one of those calls to the next.
 */
class UpayTransferFragmentMenuView : Fragment(),
    DiscreteScrollView.ScrollListener<GalleryAdapter.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<GalleryAdapter.ViewHolder>,
    UpayTransferFragmentMenuViewModel.OnResponseCompleted, Utility.GetUserValidationResponse,
    View.OnClickListener, TransferShowContactAdapter.OnClickContactNumber, ServiceCallBack,
    InsufficientBalanceBottomDialogFragment.OnClickTopUpButton {

    /**
     * Root view from onCreateView. Most methods look views up through it again by id rather than
     * using the fields below, so it must be set before initView and the listener setup run.
     */
    internal lateinit var mView: View
    lateinit var mUpayTransferFragmentMenuViewModel: UpayTransferFragmentMenuViewModel
    lateinit var edtAmount: ATMEditText
    lateinit var edtReference: EditText
    lateinit var btnConfirm: Button
    lateinit var radioNumber: RadioGroup
    lateinit var phone_book_icon: ImageView
    lateinit var search_phone_book_icon: ImageView
    lateinit var search_recyclerview: RecyclerView
    lateinit var txtTimer: TextView
    lateinit var edt_search_upay_id: EditText
    lateinit var relativeOne: RelativeLayout
    lateinit var relativeSecond: RelativeLayout
    lateinit var uchat_id_search_layout: LinearLayout
    lateinit var userQRCodeViewModel: UserQRCodeViewModel

    /**
     * Contact list dialog and its search dialog, kept in fields so onContactClick can dismiss
     * whichever is still showing. Each time a dialog opens, a new instance replaces the previous
     * one.
     */
    var dialog: Dialog? = null
    var dialogSearch: Dialog? = null
    var prefManager: PrefManager? = null

    lateinit var edtPhoneUpayId: EditText
    /**
     * Id of the checked recipient-type radio button. It is 0 until initView reads it, and isValid
     * refuses to pass while it is still 0. It is also the value sent to the transfer API calls.
     */
    var radioId = 0
    /**
     * True for ID mode and false for phone mode. The radio change listener sets it, and each
     * TransferShowContactAdapter built there or in initView is given the current value.
     */
    var isUchatID = true
    lateinit var transferShowContactAdapter: TransferShowContactAdapter
    lateinit var mContext: Context
    /**
     * After initView this points at the shared BaseActivityChat.contactObjectMain list itself, so
     * every adapter here reads that one list. The phone book icon opens the dialog only while the
     * list has entries.
     */
    lateinit var mAllContact: ArrayList<ContactObject>

    /**
     * Order matters: initView assigns the lateinit view fields that addTextWatcher and
     * addFocusChange then read. All three use mContext, which onAttach has already set before this
     * runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_upay_transfer, container, false)
        userQRCodeViewModel = UserQRCodeViewModel()
        prefManager = PrefManager(activity as Context)
        initView()
        addTextWatcher()
        addFocusChange()
        return mView
    }

    fun initView() {
        mAllContact = ArrayList()
        mAllContact!!.clear()
        // From here on mAllContact is the shared contact list itself rather than a copy, so the
        // adapters below see that list as it stands.
        mAllContact = BaseActivityChat.contactObjectMain
        val img_back_transfer_main_page = mView.findViewById<View>(R.id.imageView2) as ImageView
        relativeOne = mView.findViewById<View>(R.id.relative_one) as RelativeLayout
        relativeSecond = mView.findViewById<View>(R.id.relative_two) as RelativeLayout
        btnConfirm = mView.findViewById<View>(R.id.btn_confirm) as Button
        txtTimer = mView.findViewById<View>(R.id.txt_timer) as TextView
        edtPhoneUpayId = mView.findViewById<View>(R.id.edt_phone_upay_id) as EditText
        phone_book_icon = mView.findViewById(R.id.phone_book_icon)
        search_phone_book_icon = mView.findViewById(R.id.search_phone_book_icon)
        edt_search_upay_id = mView.findViewById(R.id.edt_search_upay_id)
        uchat_id_search_layout = mView.findViewById(R.id.uchat_id_search_layout)
        search_recyclerview = mView.findViewById(R.id.search_recyclerview)
        search_recyclerview!!.layoutManager = LinearLayoutManager(activity)
        search_recyclerview!!.itemAnimator = DefaultItemAnimator()
        ContactChatAcitivity.refreshContact()
        transferShowContactAdapter = TransferShowContactAdapter(this.isUchatID, mAllContact, this)
        search_recyclerview!!.adapter = transferShowContactAdapter

        ViewCompat.setNestedScrollingEnabled(search_recyclerview!!, true)

        edtAmount = mView.findViewById(R.id.edtAmount)
        // Delimiter and Spacing are turned off and Decimals on. Code that parses the amount still
        // strips commas before converting.
        edtAmount!!.Delimiter = false
        edtAmount!!.Spacing = false
        edtAmount!!.Decimals = true

        edtReference = mView.findViewById<View>(R.id.edt_reference) as EditText
        radioNumber = mView.findViewById(R.id.radio_number)


        mUpayTransferFragmentMenuViewModel = UpayTransferFragmentMenuViewModel()
        edt_search_upay_id!!.setText("")
        edtPhoneUpayId.setText("")

        val textInputLayout = mView.findViewById<View>(R.id.rdfragPhoneNumberInput) as TextInputLayout
        textInputLayout.hint = "Zapp ID"
        uchat_id_search_layout!!.visibility = View.GONE
        try {
            // A friend ID other than "0" prefills the recipient and makes the field non-focusable
            // so it cannot be typed over. "0" is the value written back after each confirm, so the
            // next visit starts with an empty, focusable field. In both branches the first radio
            // button is checked and radioId recorded.
            if (BaseActivity.friendsID != null && BaseActivity.friendsID != "0") {
                (radioNumber!!.getChildAt(0) as RadioButton).isChecked = true
                radioId = radioNumber!!.checkedRadioButtonId
                edtPhoneUpayId.setText(BaseActivity.friendsID)
                edtPhoneUpayId.isFocusable = false
                (radioNumber!!.getChildAt(0) as RadioButton).isChecked = true
                radioId = radioNumber!!.checkedRadioButtonId
            } else {
                (radioNumber!!.getChildAt(0) as RadioButton).isChecked = true
                radioId = radioNumber!!.checkedRadioButtonId
                edtPhoneUpayId.getText().clear()
                edtPhoneUpayId.setText("")
                edtPhoneUpayId.isFocusable = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only the second section is shown, which is the same state onRequestComplete sets after a
        // QR lookup.
        relativeOne!!.visibility = View.GONE
        relativeSecond!!.visibility = View.VISIBLE

        phone_book_icon.setOnClickListener(this)
        search_phone_book_icon.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        edtPhoneUpayId.addTextChangedListener(CountryCodeTextWatcher())
        edtPhoneUpayId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        edt_search_upay_id!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke here filters whichever adapter the field currently holds. After a
                // dialog has been opened, that may be the dialog's adapter rather than the one
                // built for this inline list.
                transferShowContactAdapter!!.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Registered after the initial check above, so that check does not fire it and isUchatID
        // keeps its starting value of true. On a real switch, both inputs are cleared, the hint
        // changes and a fresh adapter is built for the new mode.
        radioNumber.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId)
            {
                R.id.coupons->
                {
                    isUchatID = true
                    edt_search_upay_id!!.setText("")
                    edtPhoneUpayId.setText("")
                    val textInputLayout = mView.findViewById<View>(R.id.rdfragPhoneNumberInput) as TextInputLayout
                    textInputLayout.hint = "Zapp ID"
                    uchat_id_search_layout!!.visibility = View.GONE
                    radioId = group.checkedRadioButtonId
                }
                R.id.miles->
                {
                    isUchatID = false
                    edtPhoneUpayId.setText("")
                    edt_search_upay_id!!.setText("")
                    val textInputLayout = mView.findViewById<View>(R.id.rdfragPhoneNumberInput) as TextInputLayout
                    textInputLayout.hint = "Phone Number"
                    uchat_id_search_layout!!.visibility = View.GONE
                    radioId = group.checkedRadioButtonId
                }
                else->{

                }
            }
            // The hint is set again from the coupons button's checked state, so even a checkedId
            // that neither branch matches leaves a hint that agrees with the buttons.
            if ((mView.findViewById<View>(R.id.coupons) as RadioButton).isChecked) {
                val textInputLayout = mView.findViewById<View>(R.id.rdfragPhoneNumberInput) as TextInputLayout
                textInputLayout.hint = "Zapp ID"
            } else {
                val textInputLayout = mView.findViewById<View>(R.id.rdfragPhoneNumberInput) as TextInputLayout
                textInputLayout.hint = "Phone Number"
            }
            transferShowContactAdapter = TransferShowContactAdapter(isUchatID,mAllContact,this)
            search_recyclerview!!.adapter = transferShowContactAdapter
            search_recyclerview!!.isNestedScrollingEnabled = true
        }

        // A pending QR result starts the user lookup. setVals clears the stored result, so a later
        // rebuild of this view does not repeat the lookup.
        if (BaseActivity.qrCodeResult != null && BaseActivity.qrCodeResult != "") {
            setVals()
        }
    }

    private fun setVals() {
        // The reply comes back to onRequestComplete with request code USER_DETAILS_FROM_QR, which
        // fills in and locks the recipient.
        userQRCodeViewModel.callGetUserDetailsQRCodeWebservice(
            activity!!, BaseActivity.qrCodeResult,
            this, ServiceCallBack.USER_DETAILS_FROM_QR
        )
        BaseActivity.qrCodeResult = ""
    }

    private fun addFocusChange() {
        // Gaining focus darkens the border and applies focus padding. Losing focus with empty text
        // restores the light border. With text whose comma-stripped value is 0 or less, e.g.
        // "0.00" becoming 0.0, the field is emptied, which also runs the text watcher and
        // setBtnClickable. Text that does not parse throws and is only logged.
        edtAmount.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_dark_black
                            )
                        Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.findViewById(R.id.rdfragAmountInput))
                    } else {
                        if (mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString().trim() == "") {
                            mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                            Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.rdfragAmountInput))
                        } else {
                            if (mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString().trim().replace(",", "")
                                    .toFloat() <= 0
                            ) {
                                mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                                    ContextCompat.getDrawable(
                                        mContext,
                                        R.drawable.button_round_with_border_black
                                    )
                                mView.findViewById<ATMEditText>(R.id.edtAmount).setText("")
                                Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.rdfragAmountInput))
                            }
                        }
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Unlike the amount field, only an empty value restores the light border and padding on
        // blur; a filled field keeps its dark look.
        mView.findViewById<EditText>(R.id.edt_phone_upay_id).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background =
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_dark_black
                            )
                        Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.findViewById(R.id.rdfragPhoneNumberInput))
                    }
                    else
                    {
                        if (edtPhoneUpayId.text.toString() == "") {
                            mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background =
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                            Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.rdfragPhoneNumberInput))
                        }
                    }
                }
            }
        // Same pattern for the reference, but here the border belongs to the TextInputLayout
        // itself rather than to a wrapping ConstraintLayout.
        mView.findViewById<TextInputEditText>(R.id.edt_reference).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        mView.findViewById<TextInputLayout>(R.id.input_reference).background =
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_dark_black
                            )
                        Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.findViewById(R.id.input_reference))
                    }
                    else
                    {
                        if (edtReference.text.toString().equals("")) {
                            mView.findViewById<TextInputLayout>(R.id.input_reference).background =
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                            Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.findViewById(R.id.input_reference))
                        }
                    }
                }
            }
    }

    private fun addTextWatcher() {
        mView.findViewById<ATMEditText>(R.id.edtAmount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Only a parsed value below 0 selects the light border, e.g. "-5" gives the light
            // border and "0" the dark one.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    // An empty or non-numeric amount throws here. The border is then skipped and
                    // keeps its last look.
                    if (edtAmount.text.toString().trim().replace(",", "").toFloat() < 0) {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )
                    } else {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_dark_black
                            )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Placed in finally so the button look is refreshed even when parsing throws,
                    // e.g. right after the field has been emptied.
                    this@UpayTransferFragmentMenuView.setBtnClickable()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        mView.findViewById<EditText>(R.id.edt_phone_upay_id).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The border follows emptiness on every edit, including text written by code such
                // as a contact pick or a QR lookup. The button look is refreshed afterwards.
                if (edtPhoneUpayId.text.toString() == "") {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background =
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_black
                        )
                } else {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background =
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )
                }
                this@UpayTransferFragmentMenuView.setBtnClickable()
            }
        })
        mView.findViewById<TextInputEditText>(R.id.edt_reference).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (edtReference.text.toString().equals("")) {
                    // Padding is saved before the background swap and restored after it, because
                    // assigning a background drawable can replace the view's padding with the
                    // drawable's own. pL to pB hold the saved values between the two calls.
                    savePadding(mView.findViewById(R.id.input_reference))
                    mView.findViewById<TextInputLayout>(R.id.input_reference).background =
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_black
                        )
                    setPadding(mView.findViewById(R.id.input_reference))
                } else {
                    savePadding(mView.findViewById(R.id.input_reference))
                    mView.findViewById<TextInputLayout>(R.id.input_reference).background =
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )
                    setPadding(mView.findViewById(R.id.input_reference))
                }
                this@UpayTransferFragmentMenuView.setBtnClickable()
            }
        })
    }

    /**
     * Changes only the confirm button's colours, not its enabled state. Taps still reach onClick,
     * where isValid(true) decides and shows the reason for a failure.
     */
    fun setBtnClickable() {
        if (this@UpayTransferFragmentMenuView.isValid(false)) {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.white
                )
            )
            mView.findViewById<Button>(R.id.btn_confirm).background =
                ContextCompat.getDrawable(mContext, R.drawable.button_round)
        } else {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.requestDetailFragNxtGrayColor
                )
            )
            mView.findViewById<Button>(R.id.btn_confirm).background =
                ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure: credential type, recipient, amount,
     * then reference. With flagShow true, that one failure is shown as a toast; with false, only
     * the result is returned. Example: recipient filled, amount blank and reference blank gives
     * the amount message only. The amount is trimmed but the recipient and reference are not, so a
     * reference of one space counts as filled.
     */
    fun isValid(flagShow: Boolean): Boolean {
        var flag = false
        if (radioId == 0) {
            if (flagShow) {
                Toast.makeText(mContext, "Please select credential type", Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (edtPhoneUpayId.getText().toString().equals("")) {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter Phone Number or Zapp ID", Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (edtAmount.getText().toString().trim().equals("")) {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show()
            }
        } else if (edtReference.getText().toString().equals("")) {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter reference", Toast.LENGTH_SHORT).show()
            }
        } else {
            flag = true
        }
        return flag
    }

    /**
     * The dialog cannot be cancelled, so it closes only through Back or through Proceed, which
     * starts the transfer-details call with radioId and this fragment as callback.
     */
    protected fun alertConfirm(message: String) {
        AlertDialog.Builder(mContext)
            .setCancelable(false)
            .setTitle("Transfer fund")
            .setMessage(message)
            .setPositiveButton(
                "Proceed",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        mUpayTransferFragmentMenuViewModel.callTransferDetailsAPI(
                            activity!!,
                            radioId,
                            this@UpayTransferFragmentMenuView
                        )
                    }
                })
            .setNegativeButton("Back", DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
            })
            .show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every drawable, colour, toast and dialog here uses mContext. The fragment lifecycle
        // calls onAttach before onCreateView, so it is set before any of them are needed.
        mContext = context
    }

    override fun onCurrentItemChanged(
        viewHolder: GalleryAdapter.ViewHolder?,
        adapterPosition: Int
    ) {
        Log.d("", "")
    }

    override fun onError(message: String, requestCode: Int) {

    }

    override fun onRequestCancel(message: String, requestCode: Int) {

    }

    /**
     * A true flag here leads on to the balance check through callShowBalanceMethod, which reports
     * back to onValidUserResponse on this same fragment.
     */
    override fun onResponseValid(flag: Boolean) {
        if (flag) {
            Utility.getInstance().callShowBalanceMethod(activity!!, this)
        }
    }

    /**
     * Second step of that chain: a true answer sends the confirm call with the same radioId, while
     * a false answer does nothing here.
     */
    override fun onValidUserResponse(flag: Boolean) {
        if (flag) {
            mUpayTransferFragmentMenuViewModel.callTransferDetailsConfirmAPI(
                activity!!,
                radioId,
                this
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.edt_phone_upay_id -> {
                mView.findViewById<EditText>(R.id.edt_phone_upay_id).requestFocus()
            }
            2131363819 -> {
                mView.findViewById<EditText>(R.id.edt_phone_upay_id).requestFocus()
            }
            R.id.phone_book_icon -> {
                // The contact dialog opens only when the shared contact list has entries;
                // otherwise the tap does nothing.
                if (mAllContact!!.size > 0) {
                    displayDialog()
                }
            }
            // Hides the inline search area, which initView, the radio listener and onContactClick
            // also keep hidden.
            R.id.search_phone_book_icon -> uchat_id_search_layout!!.visibility = View.GONE
            R.id.btn_confirm -> if (this@UpayTransferFragmentMenuView.isValid(true)) {

                // Amount, recipient and reference are written to BaseActivity fields before any
                // API call, and the call itself receives only the activity, radioId and this
                // fragment. The amount loses its commas, e.g. "1,250.50" is stored as "1250.50".
                BaseActivity.transferAmount = edtAmount.getText().toString().trim().replace(",", "")
                BaseActivity.transferUpayID = edtPhoneUpayId.getText().toString()
                BaseActivity.transferRef = edtReference.getText().toString()
                // Repeats the emptiness checks on the stored values. An amount made only of
                // commas, for example, passes isValid yet is empty here.
                if (BaseActivity.transferAmount.length != 0 && BaseActivity.transferUpayID.length != 0 && BaseActivity.transferRef.length != 0) {
                    BaseActivity.coming_from = ""
                    BaseActivity.greetings = ""
                    // Unreadable account JSON falls back to an empty object, so optString returns
                    // an empty string and the balance below becomes null.
                    val jsonObject = try { JSONObject(BaseActivity.accountDetailsJSON) } catch (e: Exception) { JSONObject() }
                    // A missing or unreadable balance or amount gives null and stops here with a
                    // message.
                    val availableBalance = jsonObject.optString("available_balance").trim().replace(",", "").toBigDecimalOrNull()
                    val requestedAmount = BaseActivity.transferAmount.toBigDecimalOrNull()
                    // An equal balance is enough, e.g. balance 100.00 and amount 100 goes ahead.
                    // Both values are BigDecimal.
                    if (availableBalance == null || requestedAmount == null) {
                        BaseActivity.showToast(mContext, "Please fill in the required information")
                    } else if (availableBalance >= requestedAmount) {
                        // Example: a balance of "1,250.00" becomes 1250.00, and an amount of 300
                        // reaches this call; with an amount of 2000 the insufficient-balance sheet
                        // opens instead.
                        mUpayTransferFragmentMenuViewModel.callTransferDetailsAPI(
                            requireActivity(),
                            radioId, this@UpayTransferFragmentMenuView
                        )
                    } else {
                        // The sheet gets this fragment as its listener, so its top-up button lands
                        // in onTopupButtonClick.
                        val bottomDialogFragment =
                            InsufficientBalanceBottomDialogFragment.newInstance(
                                this,
                                resources.getString(R.string.insufficient_balance_bottom_popup_text)
                            )
                        bottomDialogFragment!!.show(
                            requireFragmentManager(),
                            "ActionBottomDialogFragment.TAG"
                        )
                    }
                    // Reset after every confirm that gets this far, whatever the balance result,
                    // so the next initView does not prefill and lock the friend's ID.
                    BaseActivity.friendsID = "0"

                } else {
                    BaseActivity.showToast(
                        mContext,
                        "Please fill in the required information"
                    )
                }
            }
        }
    }

    /**
     * Builds a fresh full-screen contact dialog on each call and replaces
     * transferShowContactAdapter, so later filter calls act on this dialog's list. The mode comes
     * from the coupons button's state rather than from isUchatID. Both the title text and the
     * search button open the search dialog on top of this one.
     */
    private fun displayDialog() {
        dialog = Dialog(mContext)
        dialog!!.setContentView(R.layout.dialog_view_contact_list)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        val reclycle_contact_list = dialog!!.findViewById<View>(R.id.reclycle_contact_list) as RecyclerView
        reclycle_contact_list.layoutManager = GridLayoutManager(mContext, 1)
        reclycle_contact_list.itemAnimator = DefaultItemAnimator()
        transferShowContactAdapter = TransferShowContactAdapter(
            (mView.findViewById<View>(R.id.coupons) as RadioButton).isChecked,
            mAllContact,
            this
        )
        reclycle_contact_list.adapter = transferShowContactAdapter

        val ic_close_dialog = dialog!!.findViewById<View>(R.id.ic_close) as ImageView
        val dialogContactListSearchBtn = dialog!!.findViewById<View>(R.id.dialogContactListSearchBtn) as ImageView
        val textDialogContactListSearchET = dialog!!.findViewById<View>(R.id.textView111) as TextView
        if ((mView.findViewById<View>(R.id.coupons) as RadioButton).isChecked) {
            textDialogContactListSearchET.text = "Zapp ID"
        } else {
            textDialogContactListSearchET.text = "Phone Number"
        }

        textDialogContactListSearchET.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                displaySearchDialog()
            }
        })
        dialogContactListSearchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                displaySearchDialog()
            }
        })
        ic_close_dialog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog!!.dismiss()
            }
        })
        dialog!!.show()
    }

    /**
     * Opens on top of the contact dialog with its own new adapter, which again replaces
     * transferShowContactAdapter. Each edit filters with the whole current text, and the clear
     * button empties the field, which triggers the watcher and filters with empty text. The back
     * icon closes only this dialog.
     */
    private fun displaySearchDialog() {
        dialogSearch = Dialog(mContext)
        dialogSearch!!.setContentView(R.layout.dialog_view_contact_list_search)
        dialogSearch!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogSearch!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        val reclycle_contact_list = dialogSearch!!.findViewById<View>(R.id.reclycle_contact_list) as RecyclerView
        reclycle_contact_list.layoutManager = GridLayoutManager(mContext, 1)
        reclycle_contact_list.itemAnimator = DefaultItemAnimator()
        transferShowContactAdapter = TransferShowContactAdapter(
            (mView.findViewById<View>(R.id.coupons) as RadioButton).isChecked,
            mAllContact,
            this
        )
        reclycle_contact_list.adapter = transferShowContactAdapter

        val ic_close_dialog = dialogSearch!!.findViewById<View>(R.id.ivBackBtn) as ImageView
        val dialogContactListSearchCloseBtn = dialogSearch!!.findViewById<View>(R.id.dialogContactListSearchCloseBtn) as ImageView
        val searchEdit = dialogSearch!!.findViewById<View>(R.id.textView111) as EditText
        if ((mView.findViewById<View>(R.id.coupons) as RadioButton).isChecked) {
            searchEdit.setHint("Search Zapp ID")
        } else {
            searchEdit.setHint("Search Phone Number")
        }

        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                transferShowContactAdapter!!.filter.filter(searchEdit.text)
            }
        })

        dialogContactListSearchCloseBtn.setOnClickListener(View.OnClickListener {
            searchEdit.setText("")
        })
        ic_close_dialog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialogSearch!!.dismiss()
            }
        })
        dialogSearch!!.show()
    }

    /**
     * In ID mode the contact's name goes into the recipient field, and in phone mode its number
     * does. Setting the text fires the recipient watchers, which restyle the border and refresh
     * the button. Both dialogs are then closed if showing, so a pick from the search dialog also
     * closes the list beneath it.
     */
    override fun onContactClick(
        flag: Boolean,
        selectedNumber: String,
        selectedContactname: String,
        position: Int
    ) {
        uchat_id_search_layout!!.visibility = View.GONE

        if ((mView.findViewById<View>(R.id.coupons) as RadioButton).isChecked) {
            edtPhoneUpayId.setText(selectedContactname)
        } else {
            edtPhoneUpayId.setText(selectedNumber)
        }
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }

        if (dialogSearch != null) {
            if (dialogSearch!!.isShowing) {
                dialogSearch!!.dismiss()
            }
        }
    }

    /**
     * Copies the view's four paddings into pL to pB. setPadding writes them back, so the pair must
     * bracket a background change on the same view.
     */
    fun savePadding(paddingView: View) {
        pL = paddingView.paddingLeft
        pT = paddingView.paddingTop
        pR = paddingView.paddingRight
        pB = paddingView.paddingBottom
    }

    fun setPadding(paddingView: View) {
        paddingView.setPadding(pL, pT, pR, pB)
    }

    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: GalleryAdapter.ViewHolder?,
        newCurrent: GalleryAdapter.ViewHolder?
    ) {

    }


    /**
     * Padding store shared by savePadding and setPadding; its values stay from one call to the
     * next until overwritten.
     */
    var pL: Int = 0
    var pT: Int = 0
    var pR: Int = 0
    var pB: Int = 0
    override fun onRequestComplete(obj: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.USER_DETAILS_FROM_QR) {
            try {
                // The reply's data object must hold a username. If it does not, the parse throws
                // before any view changes and the error is only logged.
                val userDetails = JSONObject(obj.toString()).getJSONObject("data")
                val username = userDetails.getString("username").trim().toString()
                // Checking ID mode comes before writing the username. If this changes the
                // selection, the radio listener clears the recipient field, and that must happen
                // before the username is set.
                radioNumber.check(R.id.coupons)
                val qrCodeReadResult = radioNumber.childCount
                // All radio buttons are disabled, and the recipient field below as well, so a
                // recipient chosen by QR cannot be switched to phone mode or edited.
                for (RadiobuttonID in 0 until qrCodeReadResult) {
                    val view = radioNumber.getChildAt(RadiobuttonID)
                    view.isEnabled = false
                }
                edtPhoneUpayId.setText(username)
                edtPhoneUpayId.isEnabled = false
                relativeOne.visibility = View.GONE
                relativeSecond.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Goes ahead only when the device is connected, the user is marked Malaysian and the
     * double-tap guard allows it; with an inactive wallet nothing happens. It then opens
     * PostMainActivity with the deposit fragment key and finishes the current activity, so going
     * back does not return to this form.
     */
    override fun onTopupButtonClick(flag: Boolean) {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (prefManager!!.getIsMalaysian()) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    if (prefManager!!.getActiveWallet()) {
                        startActivity(
                            Intent(requireActivity(), PostMainActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT)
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
}
