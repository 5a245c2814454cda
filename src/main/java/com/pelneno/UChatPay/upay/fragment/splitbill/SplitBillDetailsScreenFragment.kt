/*
 * A two-step split-bill screen. In the first step the user enters a description and a total, and
 * picks participants; the current user is always present as "Me". In the second step each
 * participant's share is listed, and the user can edit a share or remove a participant before the
 * request goes to the model's callTransferDetailsAPI. Which of sbdClFirstView and sbdClSecondView
 * is visible is the only record of the current step, and the back and next handlers branch on it.
 * mSelectedContact is the shared list behind the selected-contact strip, the share list,
 * validation and the request. The contactSelect flags in mAllContact mirror that list for the
 * contact picker. onAttach must have set mContext before any view callback runs.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.splitbill.adapter.SplitBillEnterAmountAdapter
import com.pelneno.UChatPay.upay.fragment.splitbill.adapter.SplitBillSelectedContactAdapter
import com.pelneno.UChatPay.upay.fragment.splitbill.adapter.SplitBillShowContactAdapter
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SelectedContactObject
import com.pelneno.UChatPay.upay.fragment.upaytransfer.TransferShowContactAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility

import kotlinx.android.synthetic.main.fragment_split_bill_details_screen_new.view.*

import java.util.ArrayList
import java.util.Locale

class SplitBillDetailsScreenFragment : Fragment(), View.OnClickListener, SplitBillShowContactAdapter.OnClickContactNumber,
    SplitBillSelectedContactAdapter.OnClickRemoveContactNumber, ServiceCallBack,
    SplitBillEnterAmountAdapter.OnChangeAmountInterface, SplitBillEnterAmountAdapter.OnRemoveEnterAmountInterface,
    TransferShowContactAdapter.OnClickContactNumber, TransferShowContactAdapter.OnSelectedContactClick {
    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var mBackButton: ImageView
    /**
     * Passed unchanged to callTransferDetailsAPI on both submit paths; nothing in this class
     * assigns it after construction.
     */
    var encodedFrontImage: String = ""
    var checkAttachment: String = ""
    internal lateinit var ImageCaptureUri: Uri
    /**
     * Participants in display order. Index 0 is "Me" from initView, and it is the entry that
     * absorbs rounding differences when shares are split.
     */
    lateinit var mSelectedContact : ArrayList<SelectedContactObject>
    /**
     * Refers to the same list as BaseActivityChat.contactObjectMain after initView, so
     * contactSelect flags written here change that list's objects.
     */
    lateinit var mAllContact : ArrayList<ContactObject>
    lateinit var splitBillShowContactAdapter : SplitBillShowContactAdapter
    lateinit var splitBillSelectContactAdapter: SplitBillSelectedContactAdapter
    lateinit var splitBillEnterAmountAdapter: SplitBillEnterAmountAdapter
    lateinit var splitBillDetailsScreenFragmentModel: SplitBillDetailsScreenFragmentModel

    lateinit var transferShowContactAdapter: TransferShowContactAdapter
    /**
     * Holds the latest search dialog so OnSelectedContact can close it after a pick; it stays null
     * until the search dialog is first opened.
     */
    var dialogSearch: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The model is created with each view, so its lifetime follows the view rather than the
        // fragment.
        mView = inflater.inflate(R.layout.fragment_split_bill_details_screen_new, container, false)
        splitBillDetailsScreenFragmentModel = SplitBillDetailsScreenFragmentModel()
        initView()
        addFocusChange()
        return mView
    }

    fun initView() {
        mSelectedContact = ArrayList()
        mAllContact = java.util.ArrayList()
        mSelectedContact.clear()
        mAllContact.clear()
        // The contacts are refreshed before the shared list is read, so the picker starts from
        // whatever refreshContact leaves in contactObjectMain.
        ContactChatAcitivity.refreshContact()
        mAllContact = BaseActivityChat.contactObjectMain
        // The back button belongs to the host activity's toolbar, so its presses reach this
        // fragment's onClick and are handled per step there.
        mBackButton = activity!!.findViewById(R.id.toolbarBackBtn)

        mView.sbdRvContactList.layoutManager = GridLayoutManager(mView.context, 1)
        mView.sbdRvContactList.itemAnimator = DefaultItemAnimator()
        mView.sbdRvSelectedSplitUser.layoutManager = GridLayoutManager(mView.context, 1)
        mView.sbdRvSelectedSplitUser.itemAnimator = DefaultItemAnimator()

        splitBillShowContactAdapter = SplitBillShowContactAdapter(mAllContact, this)
        mView.sbdRvContactList.adapter = splitBillShowContactAdapter
        mView.sbdRvContactList.isNestedScrollingEnabled = false
        mView.sbdClSearchBar.setOnClickListener(this)
        mView.sbdNextBtn.setOnClickListener(this)
        mView.sbdRlAddOther.setOnClickListener(this)

        // The payer is seeded as the first participant under the current upay ID. Because isValid
        // needs at least two entries, one more contact must be picked before the next button turns
        // active.
        val selectedContactmObject = SelectedContactObject()
        selectedContactmObject.contactID = (BaseActivity.upayID)
        selectedContactmObject.contactName = ("Me")
        selectedContactmObject.contactUchatName = ("Me")
        mSelectedContact.add(selectedContactmObject)


        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mView.sbdRvSelectedContact.layoutManager = linearLayoutManager
        splitBillSelectContactAdapter = SplitBillSelectedContactAdapter(mSelectedContact, this)
        mView.sbdRvSelectedContact.adapter = splitBillSelectContactAdapter

        mView.sbdAmountEdtText.Delimiter = false
        mView.sbdAmountEdtText.Spacing = false
        mView.sbdAmountEdtText.Decimals = true
        mBackButton.setOnClickListener(this)

        mView.sbdAmountEdtText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The button style is recomputed after every edit, so it reflects isValid for the
            // current text.
            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // An empty or unparsable amount throws here, and the outer catch swallows it,
                    // so borders and shares stay as they were.
                    setBorderColorAmount(mView.sbdAmountEdtText, mView.sbdClAmount)


                    // Shares are recomputed live only on the second step and only for a positive
                    // total. Edits on the first step are split later, when the next button is
                    // pressed.
                    if (mView.sbdClFirstView.visibility == View.GONE) {
                        if(mSelectedContact.size > 0 && s.toString().replace(",","").toFloat() >0) {
                            try {
                                // getCalculatedAmount overwrites every share with an equal split,
                                // so any per-person edits are lost whenever the total changes on
                                // the second step.
                                mSelectedContact = getCalculatedAmount()
                                applyValueToAdapter()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }


            }
        })


        mView.sbdDescriptionEdtText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The description border turns dark while text is present and returns to the light
                // border once the field is cleared.
                setBorderColorText(mView.sbdDescriptionEdtText, mView.sbdClDescription)
                setBtnClickable()

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    private fun addFocusChange() {
        // On focus the container gets the dark border and focused padding. On blur the unfocused
        // look comes back only if the field is empty.
        mView.sbdDescriptionEdtText.onFocusChangeListener = View.OnFocusChangeListener{ _, hasFocus ->
            if (hasFocus) {
                mView.sbdClDescription.setBackground(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    )
                )
                Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.sbdDescriptionInput)
            } else {
                if (mView.sbdDescriptionEdtText.text.toString() == "") {
                    mView.sbdClDescription.setBackground(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_black
                        )
                    )
                    Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.sbdDescriptionInput)
                }
            }
        }

        // On blur, an empty amount resets the style. A parsed amount below 1, for example "0.50",
        // is also cleared, which fires the text watcher and greys the button. A value that cannot
        // be parsed is caught and printed.
        mView.sbdAmountEdtText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            try {
                if (hasFocus) {
                    mView.sbdClAmount.setBackground(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )
                    )
                    Utility.getInstance().setPaddingWhenFoucs(activity!!, mView.sbdAmountInput)
                } else {
                    if (mView.sbdAmountEdtText.text.toString().trim() == "") {
                        mView.sbdClAmount.setBackground(
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )
                        )
                        Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.sbdAmountInput)
                    }else if (mView.sbdAmountEdtText.text.toString().trim().replace(",","").toFloat() < 1) {
                        mView.sbdClAmount.setBackground(
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )
                        )
                        mView.sbdAmountEdtText.setText("")
                        Utility.getInstance().setPaddingWhenNotFoucs(activity!!, mView.sbdAmountInput)
                    }

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    fun displaySearchDialog() {
        // A new dialog and adapter are built on every call. The adapter filters the same
        // mAllContact list the main picker uses.
        dialogSearch = Dialog(mContext)
        dialogSearch!!.setContentView(R.layout.dialog_view_contact_list_search)
        dialogSearch!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogSearch!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val mListView = dialogSearch!!.findViewById<RecyclerView>(R.id.reclycle_contact_list)
        mListView.layoutManager = GridLayoutManager(mContext, 1)
        mListView.itemAnimator = DefaultItemAnimator()
        transferShowContactAdapter = TransferShowContactAdapter(true, mAllContact, this)
        transferShowContactAdapter.setIsSplitBill(true)
        transferShowContactAdapter.setSelectedContactClick(this)
        mListView.adapter = transferShowContactAdapter

        val backbutton = dialogSearch!!.findViewById<ImageView>(R.id.ivBackBtn)
        val crossbutton = dialogSearch!!.findViewById<ImageView>(R.id.dialogContactListSearchCloseBtn)
        val title = dialogSearch!!.findViewById<EditText>(R.id.textView111)


        title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit re-runs the adapter's filter with the full query text. The cross
                // button clears the text, which filters again with an empty query.
                transferShowContactAdapter.getFilter().filter(title.text)
            }
        })

        crossbutton.setOnClickListener { title.setText("") }

        backbutton.setOnClickListener { dialogSearch!!.dismiss() }
        dialogSearch!!.show()


    }

    override fun onClick(v: View?) {
        // The view must be non-null here, because v!! throws otherwise.
        when (v!!.id) {
            R.id.toolbarBackBtn -> {
                // On the second step, back returns to the first step and keeps the entered values
                // and participants. On the first step it closes the host activity.
                if (mView.sbdClSecondView.visibility == View.VISIBLE) {
                    mView.sbdClSecondView.visibility = View.GONE
                    mView.sbdClFirstView.visibility = View.VISIBLE
                    mView.sbdRvSelectedContact.visibility = View.VISIBLE
                } else {
                    activity!!.finish()
                }
            }
            R.id.sbdRlAddOther -> {
                displaySearchDialog()

            }
            R.id.sbdNextBtn -> {
                // On the first step, a valid form moves to the second step and splits the total
                // equally among all participants.
                if (mView.sbdClFirstView.visibility == View.VISIBLE) {
                    if (isValidWhenClick()) {
                        mView.sbdClFirstView.visibility = View.GONE
                        mView.sbdRvSelectedContact.visibility = View.GONE
                        mView.sbdClSecondView.visibility = View.VISIBLE
                        try {
                            // The total is parsed again with grouping commas removed. An
                            // unparsable value is caught below, leaving the previous shares in
                            // place.
                            val calculatedAmount = Utility.getInstance().roundTwoDecimals(java.lang.Double.parseDouble(mView.sbdAmountEdtText.text.toString().trim().replace(",","")) / mSelectedContact.size)
                            for (i in mSelectedContact.indices) {
                                mSelectedContact.get(i).contactAmount = String.format(Locale.US, "%.2f", calculatedAmount)

                            }

                            // Example: a total of 10 among 3 people. If roundTwoDecimals yields
                            // 3.33, the sum 9.99 misses by -0.01, so the first person gets 3.34.
                            // The size check skips the adjustment for a single participant.
                            if (mSelectedContact.size * calculatedAmount != java.lang.Double.parseDouble(mView.sbdAmountEdtText.text.toString().trim().replace(",","")) && mSelectedContact.size > 1) {
                                // first person takes the rounding difference so the parts add up to the total
                                val difference = mSelectedContact.size * calculatedAmount - mView.sbdAmountEdtText.text.toString().trim().replace(",","").toFloat()
                                mSelectedContact[0].contactAmount = String.format(Locale.US, "%.2f", Utility.getInstance().roundTwoDecimals(calculatedAmount - difference))
                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // A fresh adapter is set after each split, so the list shows the newly
                        // written contactAmount strings.
                        splitBillEnterAmountAdapter = SplitBillEnterAmountAdapter(mSelectedContact, this, this)
                        mView.sbdRvSelectedSplitUser.adapter = splitBillEnterAmountAdapter

                    }
                } else if (mView.sbdClSecondView.visibility == View.VISIBLE) {
                    // Submitting runs the checks in this order. An empty share stops with a toast.
                    // A running sum over the total stops with a toast. A sum below the total asks
                    // for confirmation. A sum equal to or above the total sends at once.
                    if (isValidWhenClick()) {

                        if (checkEmptyList(mSelectedContact)) {
                            if (checkCalculationList(mSelectedContact)) {
                                if (checkLowAmountList(mSelectedContact)) {
                                    val transactionNote = mView.sbdDescriptionEdtText.text.toString()
                                    val TotalAmount = mView.sbdAmountEdtText.text.toString().trim().replace(",","")
                                    splitBillDetailsScreenFragmentModel.callTransferDetailsAPI(
                                        activity!!,
                                        mSelectedContact,
                                        transactionNote,
                                        TotalAmount,
                                        encodedFrontImage,
                                        this,
                                        ServiceCallBack.API_SPLIT_BILL
                                    )
                                } else {
                                    alertConfirm("The split amount is lower than the total bill. proceed anyway?")
                                }
                            }
                        }

                    }
                }
            }
            // Presses on the search bar reach this branch but do nothing.
            R.id.sbdClSearchBar -> {

            }
            // Returns to the first step only when the second step is showing; otherwise this
            // branch does nothing.
            R.id.sbdBackBtn -> {
                if (mView.sbdClSecondView.visibility == View.VISIBLE) {
                    mView.sbdClSecondView.visibility = View.GONE
                    mView.sbdClFirstView.visibility = View.VISIBLE
                    mView.sbdRvSelectedContact.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRemoveContact(
        isRemove: Boolean,
        contactid: String,
        contactName: String,
        contactImage: String,
        position: Int
    ) {

        // findRowInList falls back to index 0 when no ID matches, so this line then clears the
        // flag of the first contact in mAllContact.
        mAllContact[findRowInList(mAllContact, contactid)].contactSelect = false
        splitBillShowContactAdapter.notifyDataSetChanged()
        try {
            // Every matching entry is removed and notified in turn. If an index error occurs
            // during removal, the catch refreshes the whole strip and the button state instead.
            for (i in 1..mSelectedContact.size) {
                if (mSelectedContact[i - 1].contactID == contactid) {
                    mSelectedContact[i - 1].contactSelect = false
                    mSelectedContact.removeAt(i - 1)
                    splitBillSelectContactAdapter.notifyItemRemoved(i - 1)
                }


            }
        } catch (e: Exception) {
            e.printStackTrace()
            splitBillSelectContactAdapter.notifyDataSetChanged()
            setBtnClickable()
        }
        setBtnClickable()


    }

    override fun onContactClick(
        isSelect: Boolean,
        contactNumberId: String,
        contactName: String,
        contactImage: String,
        position: Int
    ) {
        // The picked contact is flagged in the shared list and appended with its ID as
        // contactUchatName. A new strip adapter is then set rather than notifying the old one.
        mAllContact[findRowInList(mAllContact, contactNumberId)].contactSelect = true
        splitBillShowContactAdapter.notifyDataSetChanged()
        val selectedContactmObject = SelectedContactObject()
        selectedContactmObject.contactID = (contactNumberId)
        selectedContactmObject.contactName = contactName
        selectedContactmObject.contactUchatName = (contactNumberId)
        selectedContactmObject.contactImage = contactImage
        mSelectedContact.add(selectedContactmObject)
        splitBillSelectContactAdapter = SplitBillSelectedContactAdapter(mSelectedContact, this)
        mView.sbdRvSelectedContact.adapter = splitBillSelectContactAdapter
        setBtnClickable()
    }

    /**
     * Removal goes by the position the strip adapter reports, and the contact flag is cleared by
     * bankId afterwards.
     */
    override fun onContactRemoveClick(isRemove: Boolean, bankId: String, position: Int) {
        try {
            mSelectedContact.removeAt(position)
            splitBillSelectContactAdapter.notifyDataSetChanged()
            if (!mAllContact.isEmpty()) {
                val row = findRowInList(mAllContact, bankId)
                // The ID comparison keeps the fallback index 0 from findRowInList from clearing an
                // unrelated contact's flag.
                if (mAllContact[row].contactID == bankId) mAllContact[row].contactSelect = false
                splitBillShowContactAdapter.notifyDataSetChanged()
            }
            setBtnClickable()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onContactClick(
        isSelect: Boolean,
        contactNumber: String,
        contactName: String,
        position: Int
    ) {

    }

    /**
     * Used when the next button is pressed, and shows a toast for the first failing rule. Zero is
     * rejected only when the text is exactly "0.00", while isValid parses the number instead.
     */
    fun isValidWhenClick(): Boolean {
        if (mView.sbdDescriptionEdtText.text.toString() == "") {
            Toast.makeText(mContext, "Please enter a description", Toast.LENGTH_SHORT).show()
            return false
        } else if (mView.sbdAmountEdtText.text.toString().trim() == "") {
            Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show()
            return false
        } else if (mView.sbdAmountEdtText.text.toString().trim() == "0.00") {
            Toast.makeText(mContext, "Amount cannot be 0", Toast.LENGTH_SHORT).show()
            return false
        } else if (mSelectedContact.size < 2) {
            Toast.makeText(mContext, "User cannot be less than 2 person", Toast.LENGTH_SHORT).show()
            return false
        } else {
            return true
        }
    }

    /**
     * Returns the same list it mutates, so callers reassigning mSelectedContact keep the same
     * object. Float arithmetic is used here, while the next-button split uses Double.
     */
    private fun getCalculatedAmount(): java.util.ArrayList<SelectedContactObject> {

        try {
            val calculatedAmount = Utility.getInstance().roundTwoDecimals((mView.sbdAmountEdtText.text.toString().trim().replace(",","").toFloat() / mSelectedContact.size).toDouble()).toFloat()
            for (i in mSelectedContact.indices) {
                mSelectedContact.get(i).contactAmount = String.format(Locale.US, "%.2f", calculatedAmount)

            }

            // Example: a total of 20 among 3 people. If the rounded share is 6.67, the sum 20.01
            // gives a difference of 0.01, so the first person gets 6.66.
            if (mSelectedContact.size * calculatedAmount != mView.sbdAmountEdtText.text.toString().trim().replace(",","").toFloat() && mSelectedContact.size > 1) {
                // first person takes the rounding difference so the parts add up to the total
                val difference = Utility.getInstance().roundTwoDecimals((mSelectedContact.size * calculatedAmount - mView.sbdAmountEdtText.text.toString().trim().replace(",","").toFloat()).toDouble()).toFloat()
                mSelectedContact[0].contactAmount = String.format(Locale.US, "%.2f", calculatedAmount - difference)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mSelectedContact
    }

    /**
     * Removes the participant at the reported position and splits the total equally among those
     * left, discarding any edited shares. For example, 30 among 4 people is 7.50 each, and after
     * one removal it is 10.00 each.
     */
    override fun onRemoveAmount(isRemoved: Boolean, contactId: String, position: Int) {
        try {
            mSelectedContact.removeAt(position)
            mSelectedContact = getCalculatedAmount()
            splitBillEnterAmountAdapter = SplitBillEnterAmountAdapter(mSelectedContact, this, this)
            mView.sbdRvSelectedSplitUser.adapter = splitBillEnterAmountAdapter

            // The strip adapter wraps the same list object, so notifying it shows the removal
            // without creating a new adapter.
            splitBillSelectContactAdapter.notifyDataSetChanged()

            val row = findRowInList(mAllContact, contactId)
            if (mAllContact[row].contactID == contactId) mAllContact[row].contactSelect = false
            splitBillShowContactAdapter.notifyDataSetChanged()
            setBtnClickable()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the index of the first contact whose contactID equals mID, or 0 when none matches or
     * the list is empty.
     */
    private fun findRowInList(contacts: ArrayList<ContactObject>, mID: String): Int {
        for (i in contacts.indices) {
            if (contacts[i].contactID.equals(mID)) {
                return i
            }
        }
        return 0
    }


    /**
     * A new adapter is set on each call rather than notifying the existing one.
     */
    fun applyValueToAdapter() {
        splitBillEnterAmountAdapter = SplitBillEnterAmountAdapter(mSelectedContact, this, this)
        mView.sbdRvSelectedSplitUser.adapter = splitBillEnterAmountAdapter
    }

    /**
     * Goes back from the second step to the first one and does nothing on the first step; it
     * mirrors the in-fragment back button.
     */
    fun checkBackPress() {
        if (mView.sbdClSecondView.visibility == View.VISIBLE) {
            mView.sbdClSecondView.visibility = View.GONE
            mView.sbdClFirstView.visibility = View.VISIBLE
            mView.sbdRvSelectedContact.visibility = View.VISIBLE
        }
    }

    /**
     * The adapter's list replaces the local one only when isRemoved is true; other amount changes
     * are taken from the adapter without reassignment here.
     */
    override fun onAmountChange(isRemoved: Boolean, data: java.util.ArrayList<SelectedContactObject>) {
        if (isRemoved) {
            mSelectedContact = data
        }
    }

    /**
     * Silent version of the form rules, used to style the next button. An unparsable amount counts
     * as invalid, because the exception leads to the final false.
     */
    fun isValid(): Boolean {
        try {
            if (mView.sbdDescriptionEdtText.text.toString() == "") {
                return false
            } else if (mView.sbdAmountEdtText.text.toString().trim() == "") {
                return false
            } else if (mView.sbdAmountEdtText.text.toString().trim().replace(",","").toDouble() == 0.00) {
                return false
            } else if (mSelectedContact.size < 2) {
                return false
            } else {

                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    /**
     * Only the colours change, and the button stays clickable, so onClick validates again with
     * isValidWhenClick.
     */
    fun setBtnClickable() {
        if (isValid()) {
            mView.sbdNextBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.sbdNextBtn.background = ContextCompat.getDrawable(mContext, R.drawable.button_round)
        } else {
            mView.sbdNextBtn.setTextColor(ContextCompat.getColor(mContext, R.color.sbdGreyBtnTextColor))
            mView.sbdNextBtn.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    /**
     * Called from the search dialog adapter. It adds the contact like onContactClick, then closes
     * the dialog if it is still showing.
     */
    override fun OnSelectedContact(
        contactNumber: String,
        contactName: String,
        contactID: String,
        contactImage: String
    ) {
        mAllContact.get(findRowInList(mAllContact, contactID)).contactSelect = true
        splitBillShowContactAdapter.notifyDataSetChanged()
        val selectedContactmObject = SelectedContactObject()
        selectedContactmObject.contactID = (contactID)
        selectedContactmObject.contactName = contactName
        selectedContactmObject.contactUchatName = (contactID)
        selectedContactmObject.contactImage = contactImage
        mSelectedContact.add(selectedContactmObject)
        splitBillSelectContactAdapter = SplitBillSelectedContactAdapter(mSelectedContact, this)
        mView.sbdRvSelectedContact.adapter = splitBillSelectContactAdapter
        setBtnClickable()
        if (dialogSearch != null) {
            if (dialogSearch!!.isShowing) {
                dialogSearch!!.dismiss()
            }
        }
    }

    /**
     * Scales by 10^places, rounds to the nearest long and scales back. For example, round(1.236,
     * 2) gives 123.6, then 124, then 1.24. A negative places value throws
     * IllegalArgumentException.
     */
    fun round(value: Double, places: Int): Double {
        if (places < 0) throw IllegalArgumentException()

        var factor = Math.pow(10.0, places.toDouble()).toLong()
        var value = value * factor
        var tmp = Math.round(value)
        var roundedValue = tmp / factor.toDouble()
        return roundedValue
    }

    /**
     * Returns false at the first participant whose share string is empty, after a toast. An empty
     * list returns true, and so does an exception.
     */
    private fun checkEmptyList(mSelectedContact: java.util.ArrayList<SelectedContactObject>): Boolean {
        var check = true
        try {
            for (i in mSelectedContact.indices) {
                var contactAmount = mSelectedContact.get(i).contactAmount
                if (contactAmount != "") {
                    check = true
                } else {
                    check = false
                    Toast.makeText(activity, "Please fill the amount.", Toast.LENGTH_LONG).show()
                    break
                }
            }
            return check
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return true
    }


    /**
     * Adds the shares one at a time, rounding the running sum to two decimals, and stops at the
     * first point where it goes over the total. For example, a total of 10 with shares 4, 4 and 3
     * fails on the third share, since 11 > 10. An empty list returns true; an unparsable amount returns false.
     */
    private fun checkCalculationList(mSelectedContact: java.util.ArrayList<SelectedContactObject>): Boolean {
        var contactAmount = ""
        var checkTotalMatchBill = 0.0f

        try {
            var check = true
            for (i in mSelectedContact.indices) {
                contactAmount = mSelectedContact.get(i).contactAmount
                // Each running sum is rounded again, so small float errors do not build up over
                // many participants.
                checkTotalMatchBill = Utility.getInstance().roundTwoDecimals((checkTotalMatchBill + contactAmount.toFloat()).toDouble()).toFloat()
                var totalSpbdAmountEdtText = mView.sbdAmountEdtText.text.toString().trim().replace(",","").toFloat()
                if (checkTotalMatchBill <= totalSpbdAmountEdtText) {
                    check = true
                } else {
                    check = false
                    Toast.makeText(activity, "The split amount exceeds the total bill.", Toast.LENGTH_LONG).show()
                    break
                }
            }
            return check
        } catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(activity, "Please enter a valid amount.", Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Sums all shares with the same per-step rounding and returns true when the sum reaches the
     * total. For example, shares 3, 3, 3 against 10 give 9, which returns false, and the caller
     * then asks for confirmation. A parse error returns true.
     */
    private fun checkLowAmountList(mSelectedContact: java.util.ArrayList<SelectedContactObject>): Boolean {
        var contactAmount = ""
        var checkTotalMatchBill = 0.0f
        try {
            var check = false
            for (i in mSelectedContact.indices) {
                contactAmount = mSelectedContact.get(i).contactAmount
                checkTotalMatchBill = Utility.getInstance().roundTwoDecimals((checkTotalMatchBill + contactAmount.toFloat()).toDouble()).toFloat()
            }
            var totalSpbdAmountEdtText = mView.sbdAmountEdtText.text.toString().trim().replace(",","").toFloat()
            if (checkTotalMatchBill >= totalSpbdAmountEdtText) {
                check = true
            } else {
                check = false
            }
            return check
        } catch (ex: Exception) {

        }
        return true
    }

    /**
     * An empty field gets the light border and any text gets the dark one; the check does not
     * trim.
     */
    fun setBorderColorText(editText: EditText, layoutView: View) {
        if (editText.text.toString() == "") {
            layoutView.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)

        } else {
            layoutView.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
        }

    }

    /**
     * Only a negative parsed amount gets the light border, so zero counts as filled. An empty
     * field throws, and the caller must catch it.
     */
    fun setBorderColorAmount(editText: EditText, layoutView: View) {
        if (editText.text.toString().trim().replace(",","").toFloat() < 0) {
            layoutView.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
        } else {
            layoutView.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)

        }

    }
    /**
     * The dialog cannot be cancelled by touching outside it. Proceed sends the same request as the
     * direct submit path with the shares as they stand, and Back only closes the dialog.
     */
    protected fun alertConfirm(getString: String) {
        AlertDialog.Builder(context).setCancelable(
            false
        ).setMessage(
            getString
        ).setPositiveButton(
            "Proceed",
            DialogInterface.OnClickListener { di, i ->
                val transactionNote = mView.sbdDescriptionEdtText.text.toString()
                // The total is read again when Proceed is pressed, so it uses the field's value at
                // that moment.
                val TotalAmount = mView.sbdAmountEdtText.text.toString().trim().replace(",","")
                splitBillDetailsScreenFragmentModel.callTransferDetailsAPI(
                    activity!!,
                    mSelectedContact,
                    transactionNote,
                    TotalAmount,
                    encodedFrontImage,
                    this,
                    ServiceCallBack.API_SPLIT_BILL
                )
            }).setNegativeButton("Back") { dialog, which ->
            dialog.dismiss()
        }.show()
    }

}
