/*
 * Collects the details needed to request an official receipt for a charity transaction and submits
 * them through a view model. The screen reads a transaction id and a tax-exemption flag from its
 * arguments, prefills and locks the name and ID fields from the stored account JSON, and shows the
 * ID field only in tax-exempt mode. Focus listeners and text watchers restyle each input's border,
 * and after every edit they re-run validation silently to colour the confirm button green or grey.
 * Tapping confirm validates again with toasts, then passes the field values and transaction id to
 * the view model with this fragment as the callback. A response that parses as JSON opens a
 * full-screen success dialog whose Done button pops this fragment off the back stack.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel.RequestReceiptCharityViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility
import kotlinx.android.synthetic.main.fragment_request_receipt_charity_view_new.view.*
import org.json.JSONObject

/**
 * The fragment is its own click listener for the confirm button and its own ServiceCallBack for
 * the receipt request, so the view model's response comes straight back into onRequestComplete.
 */
class RequestReceiptCharityFragmentView : Fragment(), View.OnClickListener, ServiceCallBack {
    /**
     * Stays empty if the argument is missing, because the null assertion throws inside initView's
     * inner try and the assignment never happens.
     */
    var transactionID: String = ""
    /**
     * Only the value 1 switches the screen into tax-exempt mode; any other value, including the
     * default 0 when the argument is absent, gives the plain receipt flow.
     */
    var tax_exempted: Int = 0
    /**
     * pL, pT, pR and pB form one shared padding snapshot. savePadding fills it and setPadding
     * writes it back, so each pair must wrap a single background change on the same view.
     */
    var pL: Int = 0
    var pT: Int = 0
    var pR: Int = 0
    var pB: Int = 0


    /**
     * Created directly in onCreateView rather than obtained from a provider, so each new view gets
     * a new instance.
     */
    lateinit var requestReceiptCharityViewModel: RequestReceiptCharityViewModel
    lateinit var mView: View
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready
     * when initView and the listeners use it.
     */
    lateinit var mContext: Context


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout is inflated before any other step because initView, addFocusChange and
        // addTextWatcher all read child views through mView.
        mView = inflater!!.inflate(R.layout.fragment_request_receipt_charity_view_new, container, false)
        requestReceiptCharityViewModel = RequestReceiptCharityViewModel()

        // Order matters: initView prefills the locked fields before the watchers exist, so those
        // setText calls do not trigger afterTextChanged and the grey locked style is not
        // overwritten.
        initView()
        addFocusChange()
        addTextWatcher()

        return mView
    }

    /**
     * Failures from the account JSON are rethrown by the outer catch and therefore reach
     * onCreateView's caller. Only argument reading is caught, so missing arguments fall back to
     * the field defaults.
     */
    fun initView() {
        try {
            try {
                // If arguments is null or the key is absent, the !! throws before tax_exempted is
                // read, so both values keep their defaults.
                transactionID = arguments?.getString(AppConstants.KEY_CHARITY_PACKAGE_LIST_DATA)!!
                tax_exempted = arguments?.getInt(AppConstants.TAX_EXEMPTED)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }

            (requireActivity().findViewById<TextView>(R.id.toolbarTvTitle)).text =
                "Request Receipt"

            // The instruction text changes with the mode, and the ID field's visibility is chosen
            // further down from the same flag.
            if (tax_exempted == 1) {
                mView.findViewById<TextView>(R.id.textView196).text =
                    "To apply for an official receipt for tax exemption purposes, please fill in the following information."
            } else {
                mView.findViewById<TextView>(R.id.textView196).text =
                    "To request for an official receipt, please fill in the following information."
            }

            // getString throws if either key is missing from the account JSON, and that exception
            // escapes initView through the outer catch.
            val jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
            val accountHolderName = jsonObject.getString("account_holder_name")
            val identificationNumber = jsonObject.getString("identification_number")

            // A name already on the account is inserted and the field is disabled, so the user
            // cannot change it and the focus and text listeners never fire for it.
            if (accountHolderName != "") {
                mView.upgradeAccNameEdtText.setText(accountHolderName)
                mView.upgradeAccNameEdtText.isEnabled = false

                // Setting a background drawable can replace a view's padding with the drawable's
                // own, so the current padding is captured first and restored right after.
                savePadding(mView.upgradeAccNameInput)
                mView.upgradeAccNameInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black_solid_grey)
                setPadding(mView.upgradeAccNameInput)
            }

            if (identificationNumber != "") {
                mView.upgradeAccIcNumberEdtText.setText(identificationNumber)
                mView.upgradeAccIcNumberEdtText.isEnabled = false

                savePadding(mView.upgradeAccIcNumberInput)
                mView.upgradeAccIcNumberInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black_solid_grey)
                setPadding(mView.upgradeAccIcNumberInput)

            }

            // Every input starts with the unfocused spacing of _2sdp, while the focus listeners
            // switch a field to _5sdp when it gains focus.
            Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.upgradeAccNameInput, R.dimen._2sdp)
            Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.upgradeAccIcNumberInput, R.dimen._2sdp)
            Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.txt_profile_new_email, R.dimen._2sdp)
            Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.txt_profile_new_mailing_address, R.dimen._2sdp)

            // The ID field is shown only in tax-exempt mode, which matches isValid checking it
            // only when tax_exempted is 1.
            if (tax_exempted == 1) {
                mView.upgradeAccIcNumberInput.visibility = View.VISIBLE
            } else {
                mView.upgradeAccIcNumberInput.visibility = View.GONE
            }

            mView.btn_confirm.setOnClickListener(this)

        } catch (e: Throwable) {
            throw e
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Each listener gives its field the dark border and wider spacing on focus. On losing focus it
     * reverts only when the field is empty, so a filled field keeps the dark border.
     */
    fun addFocusChange() {

        mView.upgradeAccNameEdtText.onFocusChangeListener =
            View.OnFocusChangeListener { view, b ->
                if (b) {
                    mView.upgradeAccNameInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(), mView.upgradeAccNameInput, R.dimen._5sdp)
                } else {
                    // The text is compared with "", so a field that holds only spaces counts as
                    // filled and keeps its dark style.
                    if (mView.upgradeAccNameEdtText.text.toString() == "") {
                        mView.upgradeAccNameInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                        Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.upgradeAccNameInput, R.dimen._2sdp)
                    }
                }
            }

        mView.upgradeAccIcNumberEdtText.onFocusChangeListener =
            View.OnFocusChangeListener { view, b ->
                if (b) {
                    mView.upgradeAccIcNumberInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(), mView.upgradeAccIcNumberInput, R.dimen._5sdp)
                } else {
                    if (mView.upgradeAccIcNumberEdtText.text.toString() == "") {
                        mView.upgradeAccIcNumberInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                        Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.upgradeAccIcNumberInput, R.dimen._2sdp)
                    }
                }
            }

        mView.profile_new_email.onFocusChangeListener =
            View.OnFocusChangeListener { view, b ->
                if (b) {
                    mView.txt_profile_new_email.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(), mView.txt_profile_new_email, R.dimen._5sdp)
                } else {
                    if (mView.profile_new_email.text.toString() == "") {
                        mView.txt_profile_new_email.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                        Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.txt_profile_new_email, R.dimen._2sdp)
                    }
                }
            }

        mView.profile_new_mailing_address.onFocusChangeListener =
            View.OnFocusChangeListener { view, b ->
                if (b) {
                    mView.txt_profile_new_mailing_address.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    Utility.instance.setPaddingWhenFoucs(requireActivity(), mView.txt_profile_new_mailing_address, R.dimen._5sdp)
                } else {
                    if (mView.profile_new_mailing_address.text.toString() == "") {
                        mView.txt_profile_new_mailing_address.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                        Utility.instance.setPaddingWhenNotFoucs(requireActivity(), mView.txt_profile_new_mailing_address, R.dimen._2sdp)
                    }
                }
            }

    }

    /**
     * Each watcher restyles its container after every edit, with the black border when empty and
     * the dark black border otherwise, then recomputes the confirm button's look from the new
     * field state.
     */
    fun addTextWatcher() {

        mView.upgradeAccNameEdtText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (mView.upgradeAccNameEdtText.text.toString() == "") {

                    // The padding is saved before and restored after each background swap, for the
                    // same reason as in initView.
                    savePadding(mView.upgradeAccNameInput)
                    mView.upgradeAccNameInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                    setPadding(mView.upgradeAccNameInput)

                } else {
                    savePadding(mView.upgradeAccNameInput)
                    mView.upgradeAccNameInput.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.upgradeAccNameInput)

                }

                // Runs after every keystroke. isValid(false) keeps this check silent, so typing
                // never raises toasts.
                setBtnClickable()
            }
        })

        mView.upgradeAccIcNumberEdtText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (mView.upgradeAccIcNumberEdtText.text.toString() == "") {

                    savePadding(mView.upgradeAccIcNumberInput)
                    mView.upgradeAccIcNumberInput.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                    setPadding(mView.upgradeAccIcNumberInput)

                } else {
                    savePadding(mView.upgradeAccIcNumberInput)
                    mView.upgradeAccIcNumberInput.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.upgradeAccIcNumberInput)

                }

                setBtnClickable()
            }
        })

        mView.profile_new_email.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (mView.profile_new_email.text.toString() == "") {

                    savePadding(mView.txt_profile_new_email)
                    mView.txt_profile_new_email.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                    setPadding(mView.txt_profile_new_email)

                } else {
                    savePadding(mView.txt_profile_new_email)
                    mView.txt_profile_new_email.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.txt_profile_new_email)

                }

                setBtnClickable()
            }
        })

        mView.profile_new_mailing_address.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (mView.profile_new_mailing_address.text.toString() == "") {

                    savePadding(mView.txt_profile_new_mailing_address)
                    mView.txt_profile_new_mailing_address.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_black)
                    setPadding(mView.txt_profile_new_mailing_address)

                } else {
                    savePadding(mView.txt_profile_new_mailing_address)
                    mView.txt_profile_new_mailing_address.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.txt_profile_new_mailing_address)

                }

                setBtnClickable()
            }
        })

    }

    /**
     * Checks the fields in a fixed order (name, then ID in tax-exempt mode, then email, then
     * mailing address) and reports only the first failure. For example, with tax_exempted 1 and ID
     * "123", the length check fails because 3 < 4, so the result is false and, when flagShow is
     * true, the MyKad toast appears. Email and address are tested only for being non-empty.
     */
    fun isValid(flagShow: Boolean): Boolean {
        // Starts false, so an exception caught below makes the result false.
        var flag = false

        try {
            if (mView.upgradeAccNameEdtText.text!!.toString() == "") {
                flag = false
                if (flagShow) {
                    Toast.makeText(mContext, "Please enter Full Name as IC/Passport", Toast.LENGTH_SHORT).show()
                }
            } else {
                // An empty ID also has length 0 < 4, so it would fail the length check below as
                // well. These branches return early, while the other failures fall through to the
                // final return.
                if (tax_exempted == 1) {
                    if (mView.upgradeAccIcNumberEdtText.text!!.toString() == "") {
                        flag = false
                        if (flagShow) {
                            Toast.makeText(mContext, "Please enter a valid MyKad/Passport Number", Toast.LENGTH_SHORT).show()
                        }
                        return false;
                    }
                }
                if (tax_exempted == 1) {
                    if (mView.upgradeAccIcNumberEdtText.text!!.length < 4) {
                        flag = false
                        if (flagShow) {
                            Toast.makeText(mContext, "Please enter a valid MyKad/Passport Number", Toast.LENGTH_SHORT).show()
                        }
                        return false;
                    }
                }
                if (mView.profile_new_email.text!!.toString() == "") {
                    flag = false
                    if (flagShow) {
                        Toast.makeText(mContext, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    if (mView.profile_new_mailing_address.text!!.toString() == "") {
                        flag = false
                        if (flagShow) {
                            Toast.makeText(mContext, "Please enter a valid Mailing Address", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // true is reached only when the name, email and address are non-empty and,
                        // in tax-exempt mode, the ID has at least 4 characters.
                        flag = true
                    }

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return flag
    }

    /**
     * Changes only colours. The button stays clickable in both states, so onClick must validate
     * again before sending anything.
     */
    fun setBtnClickable() {
        if (isValid(false)) {
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext!!, R.color.white))
            mView.btn_confirm.background =
                ContextCompat.getDrawable(mContext!!, R.drawable.button_round_green)
        } else {
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext!!, R.color.requestDetailFragNxtGrayColor))
            mView.btn_confirm.background =
                ContextCompat.getDrawable(mContext!!, R.drawable.button_round_grey)
        }
    }

    /**
     * Overwrites the single shared snapshot, so a second call before setPadding would lose the
     * first view's values.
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


    /**
     * The null assertion assumes Android always passes the clicked view. Only btn_confirm is
     * registered with this listener, in initView.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {

            R.id.btn_confirm -> {
                // Validation runs here with toasts, so a tap on a grey button tells the user which
                // field is the first to fix.
                if (isValid(true)) {
                    // The ID text is sent even when its field is hidden in the non-exempt flow.
                    // The fragment passes itself as the callback and the request code, so the
                    // result returns to onRequestComplete.
                    requestReceiptCharityViewModel.callRequestReceiptCharityWebservice(
                        requireActivity(), mView.upgradeAccNameEdtText.text.toString(),
                        mView.upgradeAccIcNumberEdtText.text.toString(), mView.profile_new_email.text.toString(),
                        mView.profile_new_mailing_address.text.toString(),
                        transactionID, this, ServiceCallBack.API_SHARE_RECEIPT_CHARITY
                    )
                }
            }
        }

    }


    override fun onRequestComplete(response: Any, requestCode: Int) {
        when (requestCode) {
            ServiceCallBack.API_SHARE_RECEIPT_CHARITY -> {
                try {
                    // The parsed object is discarded. Parsing only checks that the response is
                    // valid JSON, and if it is not, the exception skips the dialog and nothing is
                    // shown.
                    JSONObject(response.toString())

                    showSuccessDialog("")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds a full-screen dialog from the shared success layout, hides the tick graphics and
     * shows the charity image with a fixed status and fixed message text.
     */
    fun showSuccessDialog(message: String) {
        val dialogPin = Dialog(requireActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPin.setContentView(R.layout.success_dialog)

        val successMessage = dialogPin.findViewById(R.id.successMessage) as TextView
        val successTvStatus = dialogPin.findViewById(R.id.successTvStatus) as TextView
        val ivZappLogo = dialogPin.findViewById(R.id.ivZappLogo) as ImageView
        val ivCircleBackground = dialogPin.findViewById(R.id.ivCircleBackground) as ImageView
        val ivWhiteTick = dialogPin.findViewById(R.id.ivWhiteTick) as ImageView

        ivCircleBackground.visibility = View.GONE
        ivWhiteTick.visibility = View.GONE
        ivZappLogo.visibility = View.VISIBLE
        ivZappLogo.setImageResource(R.drawable.dancin_eva_in_charity_receipt)

        successTvStatus.text = "Request Sent"
        successMessage.text = "Your receipt will be emailed to you \nwithin 2 weeks."

        val btnDone = dialogPin.findViewById(R.id.succesDoneBtn) as Button
        btnDone.setOnClickListener {
            dialogPin.dismiss()
            // Dismissing alone would leave the user on the form, so the fragment is also popped
            // off the back stack, which returns to the previous screen.
            requireFragmentManager().popBackStack()

        }
        dialogPin.show()
    }


    override fun onError(message: String, requestCode: Int) {
    }

    override fun onRequestCancel(message: String, requestCode: Int) {
    }


}
