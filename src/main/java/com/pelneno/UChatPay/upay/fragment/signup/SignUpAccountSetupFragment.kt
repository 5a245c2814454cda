/*
 * Runs the account-setup step of sign-up. The user enters an ID, a phone number, a password and
 * its confirmation, and proves the phone with a six-digit TAC before moving on to
 * SignUpSecurityFragment. Country data comes from SignUpCountryViewModel into onRequestComplete,
 * which fills three parallel lists behind the country picker dialog. The TAC path is a chain of
 * AsyncTasks: verifyPhoneNumberAsyntask checks the number, VerifyUpayIdEmailAsyncTask checks the
 * ID, getTACAsyntask requests the code, and six entered digits start ConfirmTacAsyntask, whose
 * success sets isNextClickable. Next then re-runs validate and the ID check, writes the entered
 * values to the activity's store and replaces the fragment.
 */
package com.pelneno.UChatPay.upay.fragment.signup

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView
import com.pelneno.UChatPay.upay.fragment.signup.adapter.CountryDataListAdapter
import com.pelneno.UChatPay.upay.fragment.signup.callback.VerifyEmailIdCallback
import com.pelneno.UChatPay.upay.fragment.signup.viewmodel.SignUpCountryViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as click listener for btnNext, btnTac and the country code text, as ServiceCallBack for the
 * countries request, and as the country list adapter's row callback.
 */
class SignUpAccountSetupFragment : Fragment(), View.OnClickListener ,ServiceCallBack,CountryDataListAdapter.OnClickCountryList {

    /**
     * Assigned in onAttach, which runs before onCreateView, so the listeners and watchers built
     * from initView can use it.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var colornormalStateList: ColorStateList
    lateinit var colorerrorStateList: ColorStateList
    lateinit var edtEmail: EditText
    lateinit var edtPassword: EditText
    lateinit var edtConfirmPassword: EditText
    lateinit var txtZappId: EditText
    lateinit var txtCountryCode: TextView
    lateinit var txtPhoneNunmber: EditText
    lateinit var btnTac: Button
    lateinit var btnNext: Button
    lateinit var layoutTac: LinearLayoutCompat
    lateinit var imgLoaderTac: ImageView
    lateinit var txtPinEntry: PinEntryEditText
    /**
     * Written by getTACAsyntask's background step and read in its onPostExecute; a null or empty
     * value there is treated as no usable response.
     */
    private var getTACResult: String? = null
    /**
     * Country picker created on each tap of the country code; kept in a field so
     * onDateCountryClick can dismiss it once a row is chosen.
     */
    var dialog: Dialog? = null
    /**
     * Shared padding scratch, written by savePadding and read by setPadding. Each caller saves,
     * swaps a background and restores within one main-thread step, so one set of four values is
     * enough.
     */
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0
    /**
     * Written in verifyPhoneNumberAsyntask's background step and read in its onPostExecute; the
     * task itself returns null, so this field is the only channel for the response.
     */
    private var getPhoneNumberResult: String? = null
    /**
     * Modal progress dialog shown while the phone number is checked; dismissed first thing in
     * onPostExecute.
     */
    private var pVerifyNumberProgress: ProgressDialog? = null
    /**
     * Becomes true only in success after the server confirms the TAC. Any edit to the phone field
     * and every TACfailed call reset it, so Next needs a fresh confirmation for the current
     * number.
     */
    private var isNextClickable: Boolean = false
    internal var mCOUNTRY_NAME = java.util.ArrayList<String>()
    internal var mCOUNTRY_CODE = java.util.ArrayList<String>()
    internal var mCOUNTRY_CODE_NAME = java.util.ArrayList<String>()
    /**
     * Three parallel lists: the same index holds one country's name, phone code and short code.
     * onRequestComplete fills them together, and the picker adapter and onDateCountryClick read
     * them by position.
     */
    internal var COUNTRY_NAME = java.util.ArrayList<String>()
    internal var COUNTRY_CODE = java.util.ArrayList<String>()
    internal var COUNTRY_CODE_NAME = java.util.ArrayList<String>()
    /**
     * Phone code taken from the default country text or a picker row. getTACAsyntask prefixes the
     * phone number with it, and the same value is mirrored under the key countryCode.
     */
    var countryCode: String = ""
    var countryCodeName: String = ""
    var countryName: String = ""
    /**
     * Set in the btn_tac click just before verifyPhoneNumberAsyntask runs, which sends it as
     * mobile_number.
     */
    var confirmPhoneNumaber: String? = ""

    lateinit var txt_email_id: EditText

    /**
     * This and the two fields after it are step-indicator views found in the hosting activity's
     * layout, not in mView; onResume restyles them.
     */
    lateinit var imgSecurity: ImageView
    lateinit var txtSecurityTiitle: TextView
    lateinit var viewSecurity: View

    lateinit var imgAccount: ImageView
    lateinit var txtAccountTiitle: TextView
    lateinit var viewAccount: View
    lateinit var tilZappEmail: TextInputLayout

    /**
     * initView has to run before addFocusChange, because the focus listeners read lateinit fields
     * such as txtPhoneNunmber that only initView assigns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragment_sign_up_account_setup, container, false)

        initView()
        addFocusChange()
        return mView
    }



    /**
     * Binds the views, parses the default country code, starts the countries request and wires the
     * pin, click and text listeners. The TAC row, button and loader start hidden.
     */
    fun initView() {
        colorerrorStateList = ColorStateList.valueOf(requireActivity().resources.getColor(R.color.errorField))
        colornormalStateList = ColorStateList.valueOf(requireActivity().resources.getColor(R.color.normalField))
        (activity as SignUpActivityView).setCurrentFragment(SignUpAccountSetupFragment())
        (activity as SignUpActivityView).setToolbarTitle("Account Setup")

        // Looked up with requireActivity(), so these views come from the activity's layout and
        // outlive this fragment's view.
        imgSecurity = requireActivity().findViewById<ImageView>(R.id.img_security)
        txtSecurityTiitle = requireActivity().findViewById<TextView>(R.id.txt_security_title)
        viewSecurity = requireActivity().findViewById<View>(R.id.view_security)
        btnNext = mView.findViewById<Button>(R.id.btn_next)

        imgAccount = requireActivity().findViewById<ImageView>(R.id.img_account)
        txtAccountTiitle = requireActivity().findViewById<TextView>(R.id.txt_account_title)
        viewAccount = requireActivity().findViewById<View>(R.id.view_account)

        //Email
        tilZappEmail = mView.findViewById<TextInputLayout>(R.id.til_zapp_email)
        edtEmail = mView.findViewById<TextInputEditText>(R.id.txt_email_id)

        edtPassword = mView.findViewById<TextInputEditText>(R.id.txt_password)
        edtConfirmPassword = mView.findViewById<TextInputEditText>(R.id.txt_confirm_password)
        btnNext.setOnClickListener(this)
        btnNext.setClickable(false)
        txtZappId = mView.findViewById<TextInputEditText>(R.id.txt_zapp_id)
        txtCountryCode = mView.findViewById<TextView>(R.id.txt_country_code)
        txtPhoneNunmber = mView.findViewById<TextInputEditText>(R.id.txt_phone_number) as EditText
        layoutTac = mView.findViewById<LinearLayoutCompat>(R.id.layout_tac) as LinearLayoutCompat
        btnTac = mView.findViewById<Button>(R.id.btn_tac) as Button
        btnNext = mView.findViewById<Button>(R.id.btn_next) as Button
        imgLoaderTac = mView.findViewById<ImageView>(R.id.img_loader_tac) as ImageView
        txtPinEntry = mView.findViewById<PinEntryEditText>(R.id.txt_pin_entry) as PinEntryEditText


        // Reads whatever country text the layout starts with, so a TAC can be requested before the
        // user opens the picker.
        val defaultCountryCode = txtCountryCode.text
         if(defaultCountryCode != "")
        {
            // The default text has to hold at least three space-separated tokens. The third
            // becomes countryCode and the first countryCodeName, so for a text "A B C" the code is
            // "C".
            val index = defaultCountryCode.split(" ")
            this.countryCode = index[2]
            (activity as SignUpActivityView).writeDataToPaperDb("countryCode",this.countryCode)
            countryCodeName = index[0]
        }
        // The countries response arrives in onRequestComplete with API_GET_COUNTRIES. When offline
        // only a toast is shown, the country lists stay empty and the picker shows no rows.
        if (BaseActivityChat.intenetConnectionOn) {
            SignUpCountryViewModel.instance.getCountries(activity as SignUpActivityView, imgLoaderTac, this@SignUpAccountSetupFragment,ServiceCallBack.API_GET_COUNTRIES)
        } else {
            BaseActivityChat.showToast(activity, BaseActivityChat.intenetConnectionString)
        }


        // Fires once the pin view reports an entered pin. Only a six-character pin sends a
        // confirmation; before that the keyboard is hidden and focus moves to Next.
        txtPinEntry.setOnPinEnteredListener(object : PinEntryEditText.OnPinEnteredListener {
            override fun onPinEntered(str: CharSequence) {
                if (str.length == 6) {
                    val inputManager =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
                    btnNext.requestFocus()
                    // Builds the number from the digits after '+' in the country text. For "XX
                    // +60" and phone "123456789", index is 3, so s is "60123456789". Without a
                    // '+', indexOf gives -1 and the whole text is used.
                    var text = txtCountryCode.text
                    var index = text.indexOf('+')

                    var text1 = txtCountryCode.text
                    var countryCodeLEngth = text1.subSequence((index+1),text1.length).toString()
                    var s = countryCodeLEngth+txtPhoneNunmber.text
                    Log.d("asdhahsdkhakshdkahsd","country code :: "+s)

                    // Hands the number and the pin to ConfirmTacAsyntask as params[0] and
                    // params[1]; its result decides whether isNextClickable turns true.
                    ConfirmTacAsyntask().execute(s, str.toString())
                }
            }
        })


        // The TAC row, button and spinner stay hidden until the phone watcher sees at least seven
        // characters.
        layoutTac.visibility = View.GONE
        btnTac.visibility = View.GONE
        imgLoaderTac.visibility = View.GONE




        imgAccount = requireActivity().findViewById<ImageView>(R.id.img_account)
        imgSecurity = requireActivity().findViewById<ImageView>(R.id.img_security)


        // View.setOnClickListener makes the view clickable again, so btnNext takes taps despite
        // the earlier setClickable(false). Proceeding is gated inside onClick by validate and
        // isNextClickable.
        btnNext.setOnClickListener(this)
        btnTac.setOnClickListener(this)
        txtCountryCode.setOnClickListener(this)
        setTextWatcher()
    }

    /**
     * Restyles the activity's step indicators on every resume, so they are correct again when the
     * user returns here from the next step.
     */
    override fun onResume() {
        super.onResume()
        imgAccount.setBackgroundResource(R.drawable.ic_account_red)
        txtAccountTiitle.setTextColor(Color.parseColor("#fc4745"))
        viewAccount.setBackgroundColor(Color.parseColor("#fc4745"))

        // The security step gets the same grey text color btnNext uses when its input is
        // incomplete.
        imgSecurity.setBackgroundResource(R.drawable.ic_sign_step_third)
        txtSecurityTiitle.setTextColor(Color.parseColor("#c1c1c1"))
        viewSecurity.setBackgroundColor(Color.parseColor("#e6e6e6"))
    }

    /**
     * Gives each field a dark border while focused. On losing focus the light border comes back
     * only if the field is empty, so filled fields keep the dark border.
     */
    private fun addFocusChange() {


        txtPhoneNunmber.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
            try {
                // The phone field's border belongs to the surrounding constraintLayout12, while
                // its padding is adjusted on the txtPhoneno layout through Utility.
                if (hasFocus) {
                    var constraintlayout = mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
                    constraintlayout.background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    )

                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.txtPhoneno)
                    Utility.getInstance().setPaddingWhenFoucs(
                        requireActivity(),
                        layout1
                    )
                } else {
                    // A non-empty phone field keeps its focused style after focus leaves.
                    if (txtPhoneNunmber.text.toString() == "") {

                        var constraintlayout =  mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
                        constraintlayout.background = ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_black
                        )

                        //set padding
                        var layout1 = mView.findViewById<TextInputLayout>(R.id.txtPhoneno)
                        Utility.getInstance().setPaddingWhenNotFoucs(
                            requireActivity(),
                            layout1
                        )

                    }


                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Same focus pattern for the ID field; the border and the padding both go on til_zapp_id.
        mView.findViewById<TextInputEditText>(R.id.txt_zapp_id).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->

                try {
                    if (hasFocus) {
                        var txtzappid= mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                        txtzappid.background = ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )

                        //set padding
                        var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                        Utility.getInstance().setPaddingWhenFoucs(
                            requireActivity(),
                            layout1
                        )
                    } else {
                        if (mView.findViewById<TextInputEditText>(R.id.txt_zapp_id).text.toString() == "") {

                            var txtzappid= mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                            txtzappid.background = ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )

                            //set padding
                            var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                            Utility.getInstance().setPaddingWhenNotFoucs(
                                requireActivity(),
                                layout1
                            )

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // Same focus pattern for the password field through its txt_zapp_password layout.
        mView.findViewById<TextInputEditText>(R.id.txt_password).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->

                try {
                    if (hasFocus) {
                        var txtPassword = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                        txtPassword.background = ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )

                        //set padding
                        var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                        Utility.getInstance().setPaddingWhenFoucs(
                            requireActivity(),
                            layout1
                        )
                    } else {
                        if (mView.findViewById<TextInputEditText>(R.id.txt_password).text.toString() == "") {

                            var txtPassword = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                            txtPassword.background = ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )

                            //set padding
                            var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                            Utility.getInstance().setPaddingWhenNotFoucs(
                                requireActivity(),
                                layout1
                            )

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // Same focus pattern for the confirm-password field through txt_confirm_layout.
        mView.findViewById<TextInputEditText>(R.id.txt_confirm_password).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->

                try {
                    if (hasFocus) {
                        var txtcpassword = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                        txtcpassword.background = ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )

                        //set padding
                        var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                        Utility.getInstance().setPaddingWhenFoucs(
                            requireActivity(),
                            layout1
                        )
                    } else {
                        if (mView.findViewById<TextInputEditText>(R.id.txt_confirm_password).text.toString() == "") {

                            var txtcpassword = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                            txtcpassword.background = ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )

                            //set padding
                            var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                            Utility.getInstance().setPaddingWhenNotFoucs(
                                requireActivity(),
                                layout1
                            )

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // Unlike the other fields, the email field keeps its padding with savePadding and
        // setPadding around the background swap instead of the Utility helpers, and it has no
        // try/catch.
        mView.findViewById<TextInputEditText>(R.id.txt_email_id).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.til_zapp_email)
                    savePadding(constraintlayout)
                    constraintlayout.background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    )
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_email)
                    setPadding(layout1)
                } else {
                    if (edtEmail.text.toString() == "") {

                        var constraintlayout = mView.findViewById<TextInputLayout>(R.id.til_zapp_email)
                        savePadding(constraintlayout)
                        constraintlayout.background = ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_black)
                        //set padding
                        var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_email)
                        setPadding(layout1)

                    }
                }
            }
    }

    /**
     * Changes only the look of btnNext, bright when isValidText passes and grey otherwise. Whether
     * a tap proceeds is decided separately in onClick.
     */
    fun showNextafterSuccessvalidation() {
        if (isValidText()) {
            btnNext.setTextColor(Color.parseColor("#FFFFFF"))
            btnNext.setBackgroundResource(R.drawable.button_round)
        } else {
            btnNext.setTextColor(Color.parseColor("#c1c1c1"))
            btnNext.setBackgroundResource(R.drawable.button_round_grey)
        }
    }

    /**
     * Attaches watchers to the phone, confirm-password, email, password and ID fields. Each
     * watcher restyles its own border, and every one except the phone watcher refreshes the Next
     * look.
     */
    fun setTextWatcher() {
        txtPhoneNunmber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any change to the number cancels an earlier TAC confirmation, because the
                // confirmed number may no longer match.
                isNextClickable = false
                // Seven characters is the threshold for showing btnTac; the same minimum is
                // checked again in the btn_tac click and in validate.
                if(s.length >=7){

                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txtPhoneno)
                    savePadding(constraintlayout)
                    mView.findViewById<ConstraintLayout>(R.id.constraintLayout12).setBackgroundDrawable(ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    ))
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.txtPhoneno)
                    setPadding(layout1)

                    // Shows btnTac and resets the loader to the dots image so a new TAC request
                    // can start.
                    btnTac.visibility = View.VISIBLE
                    btnTac.isClickable = true
                    imgLoaderTac.visibility = View.GONE
                    imgLoaderTac.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_spinner_of_dots))

                    // With stored code "+60", typing "0123456" wipes the field and shows a toast.
                    // The check runs only once the text reaches seven characters, so a leading 0
                    // is caught at that point.
                    val cuntryCode = (activity as SignUpActivityView).readDataFromPaperDb("countryCode")
                    if(cuntryCode.trim().toString().equals("+60") && s.startsWith("0"))
                    {
                        // Clearing the field fires this watcher again with empty text, which takes
                        // the else branch and hides btnTac.
                        txtPhoneNunmber.text.clear()
                        Toast.makeText(activity,"Enter mobile no without starting 0",Toast.LENGTH_SHORT,).show()
                    }
                }else{
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txtPhoneno)
                    savePadding(constraintlayout)
                    mView.findViewById<ConstraintLayout>(R.id.constraintLayout12).background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_black
                    )
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.txtPhoneno)
                    setPadding(layout1)

                    // Below seven characters the TAC button is hidden, so no code can be requested
                    // for a short number.
                    btnTac.visibility = View.GONE
                }

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Dark border while the confirmation has text, light border when it is empty, then
        // refreshes the Next look.
        edtConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(edtConfirmPassword.text.toString()!= ""){
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                    savePadding(constraintlayout)
                    mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout).setBackgroundDrawable(ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    ))
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                    setPadding(layout1)
                }else{
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                    savePadding(constraintlayout)
                    constraintlayout.background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_black
                    )
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
                    setPadding(layout1)
                }

                showNextafterSuccessvalidation()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The email field has no border logic here; it only refreshes the Next look.
        edtEmail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                showNextafterSuccessvalidation()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Same border pattern as the confirmation watcher, applied to the password layout.
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(edtPassword.text.toString()!= ""){
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                    savePadding(constraintlayout)
                    mView.findViewById<TextInputLayout>(R.id.txt_zapp_password).setBackgroundDrawable(ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    ))
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                    setPadding(layout1)
                }else{
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                    savePadding(constraintlayout)
                    constraintlayout.background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_black
                    )
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
                    setPadding(layout1)
                }

                showNextafterSuccessvalidation()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        txtZappId.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Here isemail is true when the ID field is empty, the reverse of the flag with
                // the same name in isValidText.
                var isemail:Boolean

                if(txtZappId.text.toString() == ""){
                    isemail=true
                }else{
                    isemail=false
                }

                if(isemail==false){
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                    savePadding(constraintlayout)
                    mView.findViewById<TextInputLayout>(R.id.til_zapp_id).setBackgroundDrawable(ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    ))
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                    setPadding(layout1)
                }else{
                    var constraintlayout = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                    savePadding(constraintlayout)
                    constraintlayout.background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_black
                    )
                    //set padding
                    var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
                    setPadding(layout1)
                }

                showNextafterSuccessvalidation()

                // Any space wipes the whole ID. The setText call fires this watcher again with
                // empty text, which restores the light border and stops there because empty text
                // holds no space.
                if (s.toString().length > 0 && s.contains(" ")) {
                    Toast.makeText(activity, "Space is not allowed", Toast.LENGTH_SHORT).show()
                    txtZappId.setText("")
                }

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Keeps the attaching context for drawable lookups and toasts made after the view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Routes taps on btnNext, btnTac and the country code text by view id.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_next -> {
                (activity as SignUpActivityView).showLoading(requireContext())

                // The loading indicator is shown before validation and removed on either outcome,
                // so a failed validate does not leave it on screen.
                if (validate() && isNextClickable) {

                    //check uchat id is alreay exist or not
                    val upayChatId = (activity as SignUpActivityView).uChatId.replace("\\s".toRegex(), "")
                    // Parameters are positional: email from the activity store under the key
                    // "email", the ID with all whitespace removed, then the callback. The task
                    // casts them back in that order.
                    VerifyUpayIdEmailAsyncTask().execute((activity as SignUpActivityView).readDataFromPaperDb("email"), txtZappId.text.toString().replace("\\s".toRegex(), ""), object : VerifyEmailIdCallback {
                        override fun onNoConnection() {
                            nointernetConnection()
                        }
                        override fun onVerifySuccess(
                            isSuccess: Boolean,
                            message: String
                        ) {
                            (activity as SignUpActivityView).removeLoading()
                            // isSuccess is true only when the server reports both the email and
                            // the ID as free; otherwise message says which one is taken.
                            if(isSuccess){
                                (activity as SignUpActivityView).writeDataToPaperDb("password",edtPassword.text.toString())
                                (activity as SignUpActivityView).writeDataToPaperDb("zappId",txtZappId.text.trim().toString().replace("\\s".toRegex(), ""))
                                (activity as SignUpActivityView).writeDataToPaperDb("fullphoneNumber",(activity as SignUpActivityView).readDataFromPaperDb("countryCode")+txtPhoneNunmber.text.toString().trim())
                                (activity as SignUpActivityView).writeDataToPaperDb("phoneNumber",txtPhoneNunmber.text.toString().trim())
                                (activity as SignUpActivityView).uChatId = txtZappId.text.toString().replace("\\s".toRegex(), "")
                                // Clearing the phone field fires its watcher, which resets
                                // isNextClickable and hides btnTac, so returning to this step
                                // needs a new TAC.
                                txtPinEntry.setText("")
                                txtPhoneNunmber.setText("")
                                val transaction : FragmentTransaction  = (mContext as SignUpActivityView).supportFragmentManager.beginTransaction()
                                transaction.replace(R.id.container, SignUpSecurityFragment(),"SignUpSecurityFragment")
                                // The transaction goes on the back stack under "root_fragment", so
                                // Back returns to this fragment.
                                transaction.addToBackStack("root_fragment") // if written, this transaction will be added to backstack
                                transaction.commit()
                            }else{
                                Toast.makeText(this@SignUpAccountSetupFragment.context!!,message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })

                }else{
                     (activity as SignUpActivityView).removeLoading()
                }

            }
            // Requesting a TAC needs a connection, a phone number and an ID; each missing piece
            // shows a toast and stops here.
            R.id.btn_tac -> {
                Log.d("d", "")

                if (BaseActivityChat.intenetConnectionOn) {

                    if (txtPhoneNunmber.getText().length == 0) {
                        BaseActivity.showToast(activity, "Please enter the mobile number");
                        return
                    }else if(txtZappId.text.length == 0){
                        BaseActivity.showToast(activity, "Please enter Zapp Id");
                        return

                    }else {
                        try {
                            // Uses the stored country code unchanged, so "+60" and "123456789"
                            // send "+60123456789". The pin listener instead sends the digits after
                            // '+', which here would be "60123456789".
                            confirmPhoneNumaber = (activity as SignUpActivityView).readDataFromPaperDb("countryCode") + txtPhoneNunmber.text.toString().trim();

                            // Repeats the seven-character minimum from the phone watcher before
                            // starting the network chain.
                            if (txtPhoneNunmber.text.length>=7) {
                                verifyPhoneNumberAsyntask().execute()
                            }else{
                                Toast.makeText(activity,"Please check your mobile number.",Toast.LENGTH_SHORT,).show()

                            }

                        } catch (e: NumberParseException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    BaseActivityChat.showToast(activity, BaseActivityChat.intenetConnectionString)
                }
            }

            // Builds a new full-screen dialog on each tap. The transparent window background lets
            // the layout's own shape show, and the dialog lists whatever the country lists hold at
            // that moment.
            R.id.txt_country_code -> {

                this.dialog = activity?.let { Dialog(it) }
                dialog!!.setContentView(R.layout.dialog_view_country_code)
                dialog!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog!!.getWindow()!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                val recyclerView = dialog!!.findViewById<RecyclerView>(R.id.reclycle_country_code)
                recyclerView.layoutManager = GridLayoutManager(activity, 1)
                recyclerView.itemAnimator = DefaultItemAnimator()
                // The adapter gets the names in its constructor and the code lists through
                // setCountryListData; row taps come back through onDateCountryClick.
                var countrycodeName = CountryDataListAdapter(COUNTRY_NAME,  this)
                countrycodeName.setCountryListData(COUNTRY_CODE,COUNTRY_CODE_NAME)
                recyclerView.adapter = countrycodeName

                dialog!!.findViewById<ImageView>(R.id.ic_close).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog!!.dismiss()
                    }
                })

                dialog!!.show()
            }
        }
    }

    /**
     * Formats a number as E.164 with libphonenumber. It first parses with no region, which
     * succeeds only for numbers written with a leading '+', for example "+60123456789" stays
     * "+60123456789".
     */
    fun convertPhoneNumberToE164(context: Context, ph_no: String): String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        var e164: String? = null
        try {
            val numberObj = phoneUtil.parse(ph_no, "")
            e164 = phoneUtil.format(numberObj!!, PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: Exception) {
            try {
                val manager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Fallback that parses with the SIM's country ISO in upper case, for example "us"
                // becomes "US", so a number without '+' can take its country from the SIM.
                val simCountryIso = manager.simCountryIso
                val upperCountryIso = simCountryIso.toUpperCase()
                val numberObj = phoneUtil.parse(ph_no, upperCountryIso)
                e164 = phoneUtil.format(numberObj!!, PhoneNumberUtil.PhoneNumberFormat.E164)
            } catch (e1: Exception) {
                e1.message
            }
        }
        // If both parses fail, e164 is still null and the !! throws NullPointerException to the
        // caller.
        return e164!!
    }

    /**
     * Shows the pin row and focuses the pin. btnTac loses its text and takes the refresh
     * background, so it stays available to request another code.
     */
    protected fun TACsuccess(getString: String) {
        layoutTac.visibility = View.VISIBLE
        txtPinEntry.focus()
        btnTac.text = ""
        btnTac.setBackgroundResource(R.drawable.button_round_green_refresh)
    }



    /**
     * Resets the TAC state: btnTac becomes usable again, the pin is cleared, the spinner is
     * removed, isNextClickable turns false and Next goes grey. Then the message is shown in a
     * non-cancelable dialog.
     */
    protected fun TACfailed(getString: String) {
        var getString = getString
        btnTac.visibility = View.VISIBLE
        btnTac.isClickable = true
        var msg = ""
        txtPinEntry.setText("")
        btnTac.text = ""
        btnTac.setBackgroundResource(R.drawable.button_round_green_refresh)
        imgLoaderTac.setImageResource(0)
        imgLoaderTac.visibility = View.GONE
        isNextClickable = false
        btnNext.setTextColor(Color.parseColor("#c1c1c1"))
        btnNext.setBackgroundResource(R.drawable.button_round_grey)
        // An empty message is replaced by a generic text. That text is not JSON, so it reaches the
        // dialog unchanged through the JSONException path.
        if (getString.length == 0 || getString.equals(
                "",
                ignoreCase = true
            )
        ) getString = "Something wrong..., please report this to the support team."
        try {
            // A JSON object message is flattened into one line per value with brackets removed,
            // for example {"tac":["Invalid"]} becomes a line separator followed by "Invalid".
            val iterable = JSONObject(getString)
            for (next in iterable.keys()) {
                val property = System.getProperty("line.separator")
                val string = iterable.getString(next!!)
                msg += property + string.replace(
                    "[",
                    ""
                ).replace("]", "")
            }
            getString = msg
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            // Wrapped in try because the fragment may be detached by the time a task finishes,
            // when activity and resources are unavailable.
            AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(resources.getString(R.string.app_name))
                .setMessage(getString).setPositiveButton(
                    "BACK",
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                ).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun connectionError() {
        AlertDialog.Builder(activity).setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(resources.getString(R.string.something_wrong_try_again_later))
            .setPositiveButton("Okay", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).show()
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, which gets a toast and a
     * highlighted border. For example an ID "abc12" fails the six-character rule before the phone
     * is looked at. Returns true only when everything passes and the TAC has been confirmed.
     */
    private fun validate(): Boolean {
        val str = "Please enter zapp id"
        if (txtZappId.text.toString() == "") {
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show()
            var constraintlayout = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
            savePadding(constraintlayout)
            mView.findViewById<TextInputLayout>(R.id.til_zapp_id).background = requireActivity().getDrawable(R.drawable.button_round_with_border)
            //set padding
            var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
            setPadding(layout1)
        } else if (txtZappId.text.toString().length < 6) {
            Toast.makeText(mContext, "Zapp ID shouldn't be less than 6 characters", Toast.LENGTH_LONG).show()
            var constraintlayout = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
            savePadding(constraintlayout)
            mView.findViewById<TextInputLayout>(R.id.til_zapp_id).background = requireActivity().getDrawable(R.drawable.button_round_with_border)
            //set padding
            var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
            setPadding(layout1)
        } else if (txtZappId.text.toString().length > 12) {
            Toast.makeText(mContext, "Zapp ID should be less than 12 characters", Toast.LENGTH_LONG).show()
            var constraintlayout = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
            savePadding(constraintlayout)
            mView.findViewById<TextInputLayout>(R.id.til_zapp_id).background = requireActivity().getDrawable(R.drawable.button_round_with_border)
            //set padding
            var layout1 = mView.findViewById<TextInputLayout>(R.id.til_zapp_id)
            setPadding(layout1)
        }

        //Phone
        else if (txtPhoneNunmber.text.trim().length < 7) {
            Toast.makeText(mContext, "Please enter valid phone number", Toast.LENGTH_LONG).show()
            var constraintlayout = mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
            savePadding(constraintlayout)
            mView.findViewById<ConstraintLayout>(R.id.constraintLayout12).background = requireActivity().getDrawable(R.drawable.button_round_with_border)

            //set padding
            var layout1 = mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
            setPadding(layout1)

        } else if (txtPhoneNunmber.text.toString() == "") {
            Toast.makeText(mContext, "Please enter phone number", Toast.LENGTH_LONG).show()
            var constraintlayout = mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
            savePadding(constraintlayout)
            mView.findViewById<ConstraintLayout>(R.id.constraintLayout12).background = requireActivity().getDrawable(R.drawable.button_round_with_border)

            //set padding
            var layout1 = mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
            setPadding(layout1)

        }
        //password
        else if (requireView().findViewById<TextInputEditText>(R.id.txt_password).text.toString() == "") {
            var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
            savePadding(constraintlayout)
            mView.findViewById<TextInputLayout>(R.id.txt_zapp_password).background = requireActivity().getDrawable(R.drawable.button_round_with_border)

            //set padding
            var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_zapp_password)
            setPadding(layout1)
            Toast.makeText(mContext, "Please enter Password", Toast.LENGTH_LONG).show()
        } else if (requireView().findViewById<TextInputEditText>(R.id.txt_confirm_password).text.toString() == "") {
            var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
            savePadding(constraintlayout)
            mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout).background = requireActivity().getDrawable(R.drawable.button_round_with_border)

            //set padding
            var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
            setPadding(layout1)
            Toast.makeText(mContext, "Please enter Confirm Password", Toast.LENGTH_LONG).show()
        } else if (!isValidPassword(requireView().findViewById<TextInputEditText>(R.id.txt_password).text.toString(),requireView().findViewById<TextInputEditText>(R.id.txt_confirm_password).text.toString())) {
            var constraintlayout = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
            savePadding(constraintlayout)
            mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout).background = requireActivity().getDrawable(R.drawable.button_round_with_border)

            //set padding
            var layout1 = mView.findViewById<TextInputLayout>(R.id.txt_confirm_layout)
            setPadding(layout1)
        }

        //tac verification
        else if (isNextClickable) {
            return true
        }else{
            Toast.makeText(mContext, "Enter TAC to proceed further", Toast.LENGTH_LONG).show()
        }

        return false
    }

    /**
     * A silent version of validate used for the Next look. It checks the ID length from 6 to 12, a
     * non-empty phone, both passwords present and equal, but not the TAC, the password length or
     * the phone length.
     */
    fun isValidText(): Boolean {

        var isemail:Boolean

        if(txtZappId.text.toString() == ""){
            isemail=false
        }else{
            isemail=true
        }

        return if (!isemail)
            false
        else if (txtZappId.text.toString().length < 6) {
            false
        } else if (txtZappId.text.toString().length > 12) {
            false
         }
        else if (txtPhoneNunmber.text.toString() == "") {
            false
        }
        else if(requireView().findViewById<TextInputEditText>(R.id.txt_password).text.toString() == "") {
            false
        }else if(requireView().findViewById<TextInputEditText>(R.id.txt_confirm_password).text.toString() == "") {
            false
        }
        else if(requireView().findViewById<TextInputEditText>(R.id.txt_password).text.toString() != requireView().findViewById<TextInputEditText>(R.id.txt_confirm_password).text.toString()){
            false
        }
        else {
            true
        }
    }
    private fun isValidEmailFormat(email: String): Boolean {

        return Regex(
            "^[_A-Za-z0-9-]+" +
                    "(\\.[_A-Za-z0-9-]+)*@" +
                    "[A-Za-z0-9]+" +
                    "(\\.[A-Za-z0-9]+)*" +
                    "(\\.[A-Za-z]{2,})$"
        ).matches(email)
    }

    /**
     * Equality is checked before length. Passwords under 8 characters are rejected, so an
     * 8-character pair such as "abcdefgh" passes.
     */
    private fun isValidPassword(password:String,rePassword:String): Boolean {
        var retData=false
        if(password.equals(rePassword))
        { if(password.length<8)
        {
            Toast.makeText(requireContext(), "password must be more than 8 character",Toast.LENGTH_SHORT).show()
        }
          else{
         retData=true
          }

        }else{
            Toast.makeText(requireContext(), "password not match",Toast.LENGTH_SHORT).show()
        }
        return retData
    }

    /**
     * Shown whenever a task gets a null or empty response, and also from the VerifyEmailIdCallback
     * no-connection path.
     */
    fun nointernetConnection() {
        AlertDialog.Builder(activity).setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(resources.getString(R.string.something_wrong_try_again_later))
            .setPositiveButton("Okay", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).show()
    }

    /**
     * Runs after the server confirms the TAC: it marks the phone field as done, sets
     * isNextClickable, refreshes Next, hides the pin row and replaces the spinning loader with a
     * check icon.
     */
    private fun success(getString: String) {
        txtPinEntry.setText("")
        var constraintlayout = mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
        savePadding(constraintlayout)

        constraintlayout.background = ContextCompat.getDrawable(
            mContext,
            R.drawable.button_round_with_border_dark_black
        )

        //set padding
        var layout1 = mView.findViewById<ConstraintLayout>(R.id.constraintLayout12)
        setPadding(layout1)
        isNextClickable = true
        showNextafterSuccessvalidation()
        layoutTac.visibility = View.GONE
        imgLoaderTac.clearAnimation()
        imgLoaderTac.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_green_single_check
            )
        )
    }

    /**
     * Handles only the countries request code. Other request codes fall through without effect.
     */
    override fun onRequestComplete(response: Any, requestCode: Int) {

        if(requestCode == ServiceCallBack.API_GET_COUNTRIES)
        {
            // The lists are cleared first, so a repeated response replaces the countries instead
            // of appending duplicates.
            COUNTRY_NAME.clear()
            COUNTRY_CODE.clear()
            COUNTRY_CODE_NAME.clear()
            try {
                // Expects {"data":[{"attributes":{"name","phonecode","code"}}]}. data is read as a
                // string and re-parsed as an array, and each item's attributes is parsed the same
                // way.
                var response1 =JSONObject(response as String)
                var dataArray  = response1.getString("data")
                var dataArrayArray = JSONArray(dataArray)
                // An empty data array gives the range 0..-1, so the loop adds nothing and the
                // picker stays empty.
                for( i in 0..(dataArrayArray.length()-1))
                {
                    var data = dataArrayArray.getJSONObject(i).getString("attributes")
                    var jsonobjectData = JSONObject(data)
                    COUNTRY_NAME!!.add(jsonobjectData.getString("name"))
                    COUNTRY_CODE!!.add(jsonobjectData.getString("phonecode"))
                    COUNTRY_CODE_NAME!!.add(jsonobjectData.getString("code"))
                }
            }catch (e:JSONException) {
                e.printStackTrace()
            }
            }
        }

    override fun onRequestCancel(msg: String, requestCode: Int) {
        TODO("not implemented")
    }

    override fun onError(msg: String, requestCode: Int) {
        TODO("not implemented")
    }

    /**
     * check is true for a row selection. The position indexes all three parallel lists, so a
     * position outside them is caught below and the dialog state is left as it was at the failure
     * point.
     */
    override fun onDateCountryClick(check: Boolean, position: Int) {
        if (check) { // From CountryDataListAdapter => Set text
            try {
                dialog!!.dismiss()
                // Sets the label to "<code> <phonecode>", and the pin listener later reads the
                // digits after the '+' in that label.
                txtCountryCode.text = COUNTRY_CODE_NAME!!.get(position)+" "+COUNTRY_CODE!!.get(position)
                this.countryCode = COUNTRY_CODE!!.get(position)
                (activity as SignUpActivityView).writeDataToPaperDb("countryCode",this.countryCode)
                this.countryCodeName = COUNTRY_CODE_NAME!!.get(position)
                this.countryName = COUNTRY_NAME!!.get(position)
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Replacing a view's background applies the new drawable's padding, so callers save the
     * padding before the swap and restore it with setPadding afterwards.
     */
    fun savePadding(mViewTransfer : View){
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }
    fun setPadding(mViewTransfer : View){
        mViewTransfer.setPadding(pL,pT,pR,pB)
    }



    /**
     * First task of the TAC chain. It checks whether confirmPhoneNumaber is already registered
     * and, if not, passes control to the ID check and then to getTACAsyntask.
     */
    inner class verifyPhoneNumberAsyntask : AsyncTask<String, String, String>() {

        /**
         * Non-cancelable progress dialog, so the user cannot start a second check while this one
         * runs.
         */
        override fun onPreExecute() {
            pVerifyNumberProgress = ProgressDialog(activity)
            pVerifyNumberProgress!!.setTitle("Verifying phone number")
            pVerifyNumberProgress!!.setMessage("Please wait..")
            pVerifyNumberProgress!!.show()
            pVerifyNumberProgress!!.setCancelable(false)
            pVerifyNumberProgress!!.setCanceledOnTouchOutside(false)
            super.onPreExecute()
        }

        /**
         * Posts mobile_number with a bearer token and an sk value from getSK("reqtac"). A failing
         * call is only logged, and whatever getResponse returns is kept in getPhoneNumberResult.
         */
        override fun doInBackground(vararg params: String?): String? {
            val client = RestClient(BaseActivity.getMainURL() + "/api/verify/mobile-number")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("mobile_number", confirmPhoneNumaber)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getPhoneNumberResult = client.getResponse()

            return null
        }

         override fun onPostExecute(s: String?) {
            pVerifyNumberProgress!!.dismiss()
            // A null or empty response leads to the no-connection dialog and stops the chain.
            if (null == getPhoneNumberResult || getPhoneNumberResult!!.length == 0) {
                nointernetConnection()
            } else {
                try {
                    val json = JSONObject(getPhoneNumberResult)
                    // A status of "true" means the number is already in use; any other status
                    // continues the chain.
                    if (!json.isNull("status") && json.getString("status") == "true" ) {
                        Toast.makeText(activity,"Phone number already exist!",Toast.LENGTH_SHORT,).show()
                    } else {
                        // Checks the ID with the same details endpoint used by Next, passing a
                        // fixed email. A true result requests the TAC; otherwise the ID is
                        // reported unavailable.
                        VerifyUpayIdEmailAsyncTask().execute("verify@mail.example",txtZappId.text.toString().replace("\\s".toRegex(), ""),object : VerifyEmailIdCallback {
                            override fun onVerifySuccess(
                                emailIdVerify: Boolean,
                                reason: String
                            ) {

                                if(emailIdVerify){

                                    getTACAsyntask().execute()

                                }else{
                                    Toast.makeText(activity,"Zapp Id Not available.",Toast.LENGTH_SHORT).show()
                                }


                            }
                            override fun onNoConnection() {
                                nointernetConnection()
                            }
                        })

                    }
                } catch (e: Exception) {
                    // A response that is not JSON is handled as a TAC failure with the generic
                    // message.
                    TACfailed("")
                }
                super.onPostExecute(s)
            }
        }
    }


    /**
     * Requests a TAC for the phone number. The loader spins and btnTac is disabled and grey until
     * the response arrives.
     */
    inner class getTACAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            imgLoaderTac.visibility = View.VISIBLE
            val rotation: Animation = AnimationUtils.loadAnimation(activity, R.anim.rotate)
            rotation.fillAfter = true
            imgLoaderTac!!.startAnimation(rotation)
            btnTac.isClickable = false
            btnTac.setBackgroundResource(R.drawable.button_round_grey)
        }

        override fun doInBackground(vararg params: String?): String? {
            val client = RestClient(BaseActivity.getMainURL() + "/api/reqtac/tacr")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            // pn comes from the countryCode field, not from the stored value, so it follows the
            // last picker choice or the parsed default text.
            client.AddParam("pn", countryCode + txtPhoneNunmber.text.toString().trim())
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getTACResult = client.getResponse()
            return getTACResult
        }


        /**
         * Stops the spinner and re-enables btnTac first, so every outcome below leaves the button
         * usable.
         */
        override fun onPostExecute(s: String?) {
            try {
                imgLoaderTac.clearAnimation()
                imgLoaderTac.visibility = View.GONE
                btnTac!!.isClickable = true
                btnTac!!.setBackgroundResource(R.drawable.button_round_green)
                // Null or empty responses show the no-connection dialog and return before any JSON
                // parsing.
                if (getTACResult == null) {
                    nointernetConnection()
                    return
                } else if (getTACResult!!.length == 0) {
                    nointernetConnection()
                    return
                }
                try {
                    val json = JSONObject(getTACResult)
                    // An error object's message goes to TACfailed. Otherwise data.tac_status must
                    // equal "Success" to show the pin row, and anything else or a parse failure
                    // ends in TACfailed("").
                    if(!json.isNull("error")) {
                        TACfailed(JSONObject(json.getString("error")).getString("message"))
                    } else if(JSONObject(json.getString("data")).getString("tac_status") == "Success") {
                        TACsuccess(getTACResult!!)
                    } else {
                        TACfailed("")
                    }
                } catch (e: Exception) {
                    imgLoaderTac.clearAnimation()
                    imgLoaderTac.visibility = View.GONE
                    TACfailed("")
                }
            } catch (e: Exception) {
                imgLoaderTac!!.clearAnimation()
                imgLoaderTac!!.visibility = View.GONE
                TACfailed("")
            }
            super.onPostExecute(s)
        }
    }

    /**
     * A nested class, not inner, so it keeps no reference to the fragment and reports only through
     * the callback passed as its third parameter.
     */
    class VerifyUpayIdEmailAsyncTask : AsyncTask<Any, Void, String>() {

        /**
         * Assigned in doInBackground and used in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        private lateinit var listener: VerifyEmailIdCallback

        override fun doInBackground(vararg params: Any?): String {

            // The caller must pass email, ID and callback in this order; other types fail these
            // casts.
            val email = params[0] as String
            val upayId = params[1] as String
            listener = params[2] as VerifyEmailIdCallback

            Log.d("signupasdjlas","doInBackground data :: "+upayId+" :: "+email)

            val client = RestClient(BaseActivity.getMainURL() + "/api/verify/details")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("email", email)
            client.AddParam("upay_id", upayId)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A null response becomes "", which makes the JSON parse in onPostExecute throw, so
            // that case ends as "Some error happened".
            val result = if (client.getResponse() == null) "" else client.getResponse()
            return result
        }



        /**
         * The response must hold "email" and "upay_id" objects. A status of "false" in one of them
         * means that value is free.
         */
        override fun onPostExecute(result: String) {
            try {

                val json = JSONObject(result)
                val checkEmail = json.getJSONObject("email")
                val checkUpayId = json.getJSONObject("upay_id")
                var validEmail = false
                var validUpayId = false

                if (!checkEmail.isNull("status") && checkEmail.getString("status") == "false") {
                    validEmail = true
                } else {
                    validEmail = false
                }

                if (!checkUpayId.isNull("status") && checkUpayId.getString("status") == "false") {
                    validUpayId = true
                } else {
                    validUpayId = false
                }


               // The email is checked first, so when both are taken the message is "Email has been
               // taken". Only both being free gives true.
               if(validEmail){
                   if(validUpayId){
                       listener.onVerifySuccess(true,"No Error")

                   }else{
                       listener.onVerifySuccess(false,"Id has been taken")
                   }
               }else{
                   listener.onVerifySuccess(false,"Email has been taken")
               }



            }  catch (e: JSONException) {
                e.printStackTrace()
                // Only JSONException is caught here. This task reports every result through
                // onVerifySuccess and does not itself call onNoConnection.
                listener.onVerifySuccess(false,"Some error happened")
            }


            super.onPostExecute(result)
        }


    }


    /**
     * Sends the entered TAC with the phone number to be confirmed. btnTac is hidden and the
     * spinner runs until the response arrives.
     */
    private inner class ConfirmTacAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            imgLoaderTac!!.visibility = View.VISIBLE
            val rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate)
            rotation.fillAfter = true
            imgLoaderTac!!.startAnimation(rotation)
            btnTac!!.isClickable = false
            btnTac!!.visibility = View.GONE
        }

        override fun doInBackground(vararg params: String?): String? {
            // Uses GET with the sk value from getSK("confirmtacr"); the number and the pin come
            // from execute's parameters, not from fields.
            val client = RestClient(BaseActivity.getMainURL() + "/api/confirmtacr")
            val confirmPhoneNumaber = params[0]
            val mobileTac = params[1]
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("confirmtacr"))
            client.AddParam("tac", mobileTac)
            client.AddParam("mobile_number", confirmPhoneNumaber)
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return client.getResponse()


        }

        override fun onPostExecute(s: String?) {
            // An empty or null response restores btnTac so the user can request the code again.
            // The pin is kept for a retry.
            if (s == null || s.length==0) {
                nointernetConnection()
                imgLoaderTac.clearAnimation()
                imgLoaderTac.visibility = View.GONE
                btnTac!!.visibility = View.VISIBLE
                btnTac!!.isClickable = true
            } else {
                try {
                    // The pin is cleared before parsing, so every answer from the server needs a
                    // freshly typed code for another attempt.
                    txtPinEntry.setText("")
                    val json = JSONObject(s)
                    if (!json.isNull("error")) {
                        TACfailed(JSONObject(json.getString("error")).getString("message"))
                    } else {
                        // Only data.tac_confirm equal to "Yes" counts as confirmed; any other
                        // value, an error object or unparseable JSON goes to TACfailed.
                        if(JSONObject(json.getString("data")).getString("tac_confirm") == "Yes") {
                            success(s)
                        } else {
                            TACfailed("Please Check Tac Number")
                        }
                    }
                } catch (e: Exception) {
                    TACfailed("Please Check Tac Number")
                }
                super.onPostExecute(s)
            }
        }
    }

}
