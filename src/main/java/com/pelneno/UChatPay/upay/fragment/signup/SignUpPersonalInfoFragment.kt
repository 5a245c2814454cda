/*
 * Collects a new user's full name, email, id, nationality and phone number, checks the phone with
 * a one-time code, and moves sign-up on to SignUpAccountSetupFragment. onCreateView binds the
 * views, wires listeners and starts a country fetch whose reply fills four parallel lists in
 * onRequestComplete. Picking a country from the nationality dialog sets countryCode, mLocalID and
 * mNationalityID. The code button first checks the id through VerifyUpayIdEmailAsyncTask, then
 * getTACAsyntask requests a code, and typing a full six-digit PIN runs ConfirmTacAsyntask. Next
 * re-validates the form and calls the email check; a "false" status writes every field to the
 * activity's store and replaces this fragment. Text and focus listeners restyle field borders,
 * using savePadding and setPadding with the shared pL to pB fields so the padding survives the
 * background swap.
 */
package com.pelneno.UChatPay.upay.fragment.signup

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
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
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.aboutUs.AboutUsActivity
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.MyClickableSpanSignUp
import com.pelneno.UChatPay.upay.fragment.signup.adapter.CountryDataListAdapter
import com.pelneno.UChatPay.upay.fragment.signup.callback.VerifyEmailIdCallback
import com.pelneno.UChatPay.upay.fragment.signup.model.SignUpVerifyEmailModel
import com.pelneno.UChatPay.upay.fragment.signup.viewmodel.SignUpCountryNationalityViewModel
import com.pelneno.UChatPay.upay.fragment.signup.viewmodel.SignUpVerifyEmailViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.util.ArrayList

import kotlin.text.Regex

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each interface is a route back into this fragment: ServiceCallBack receives replies from the
 * view-model requests, onClick handles the Next, code and nationality taps, and OnClickCountryList
 * receives the row chosen in the nationality dialog.
 */
class SignUpPersonalInfoFragment : Fragment(), ServiceCallBack, View.OnClickListener,
        CountryDataListAdapter.OnClickCountryList {
    lateinit var mView: View
    private var isNextClickable: Boolean = false

    lateinit var txtName: EditText
    lateinit var txtZappId: EditText
    lateinit var txtNantionality: TextView
    lateinit var txtNAtionalityID: EditText
    lateinit var txtCountryCode: TextView
    lateinit var txtPhoneNunmber: EditText
    lateinit var btnNext: Button

    lateinit var imgLoaderTac: ImageView

    lateinit var layoutTac: LinearLayoutCompat
    lateinit var btnTac: Button
    /**
     * Written by getTACAsyntask.doInBackground and then read by its onPostExecute, instead of that
     * method's result parameter.
     */
    private var getTACResult: String? = null

    lateinit var imgCountryLoader: ImageView
    /**
     * Recreated on every tap of the nationality row. It is kept in a field so that
     * onDateCountryClick can dismiss it after a selection.
     */
    var dialog: Dialog? = null
    lateinit var txtPinEntry: PinEntryEditText

    lateinit var imgAccount: ImageView
    lateinit var viewAccount: View
    lateinit var txtAccountTiitle: TextView
    lateinit var imgSecurity: ImageView
    lateinit var viewSecurity: View

    lateinit var layoutNationality: ConstraintLayout

    lateinit var txt_email_id: EditText

    /**
     * These four lists run in parallel: index i in each describes the same country.
     * onRequestComplete fills them in step. Only the names go to the adapter, so the adapter
     * position is used as the index into all four in onDateCountryClick.
     */
    internal var mCOUNTRY_NAME: ArrayList<String> = ArrayList()
    internal var mCOUNTRY_CODE: ArrayList<String> = ArrayList()
    internal var mCOUNTRY_CODE_NAME: ArrayList<String> = ArrayList()
    internal var mCOUNTRY_CODE_ID: ArrayList<String> = ArrayList()

    /**
     * Holds the chosen country's phonecode exactly as the server sent it. It stays empty until a
     * country is picked. While it is empty, the code request sends "+60", the PIN confirm sends
     * "60", and the email success path stores "+60".
     */
    var countryCode = ""
    /**
     * Set to "600" when the chosen country id is "132" and to "601" for any other id. It is saved
     * under "nationalityid" when the email check passes.
     */
    var mLocalID = "600"
    var mNationalityID = "132"
    /**
     * onAttach assigns this before onCreateView runs, so initView and the listeners can use it.
     */
    lateinit var mContext: Context
    lateinit var colornormalStateList: ColorStateList
    lateinit var colorerrorStateList: ColorStateList

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // initView has to run before addFocusChange, because the focus listeners are attached to
        // txtName and txt_email_id, and those lateinit fields are only set inside initView.
        mView = inflater.inflate(R.layout.fragment_sign_up_personal_info, container, false)
        initView()
        addFocusChange()
        return mView
    }

    fun initView() {

        // requireActivity throws if the fragment is not attached. That cannot happen here, because
        // this runs from onCreateView.
        colorerrorStateList = ColorStateList.valueOf(
                requireActivity()!!.resources!!.getColor(R.color.errorField)
        )
        colornormalStateList = ColorStateList.valueOf(
                requireActivity()!!.resources!!.getColor(R.color.normalField)
        )
        (activity as SignUpActivityView).setCurrentFragment(SignUpPersonalInfoFragment())
        (activity as SignUpActivityView).setToolbarTitle("Personal Info")
        txtName = mView.findViewById(R.id.txt_name)
        txt_email_id = mView.findViewById(R.id.txt_email_id)
        txtZappId = mView.findViewById(R.id.txt_zapp_id)
        txtNantionality = mView.findViewById(R.id.txt_nationality)
        txtNAtionalityID = mView.findViewById(R.id.txt_nationality_id)
        txtCountryCode = mView.findViewById(R.id.txt_country_code)
        txtPhoneNunmber = mView.findViewById(R.id.txt_phone_number)
        layoutTac = mView.findViewById(R.id.layout_tac)
        btnTac = mView.findViewById(R.id.btn_tac)
        imgCountryLoader = mView.findViewById(R.id.ic_loader_country)
        layoutNationality = mView.findViewById(R.id.layout_nationality)
        btnNext = mView.findViewById(R.id.btn_next)
        imgLoaderTac = mView.findViewById(R.id.img_loader_tac)
        txtPinEntry = mView.findViewById(R.id.txt_pin_entry)

        // Setting a drawable background can replace a view's padding with the drawable's own
        // padding. The padding is therefore captured first and put back right after the swap. The
        // same pattern is used for every background change in this class.
        savePadding(mView.findViewById(R.id.layout_nationality))

        mView.findViewById<ConstraintLayout>(R.id.layout_nationality).background =
                ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)

        setPadding(mView.findViewById(R.id.layout_nationality))

        // The guard on length 6 means only a complete PIN is sent for confirmation.
        txtPinEntry.setOnPinEnteredListener(object : PinEntryEditText.OnPinEnteredListener {
            override fun onPinEntered(str: CharSequence) {
                if (str.length == 6) {
                    // Hides the keyboard through the token of the currently focused window and
                    // then moves focus to Next. This takes the cursor off the PIN field once the
                    // PIN has been submitted.
                    val imm = requireActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                            activity?.currentFocus?.windowToken,
                            0
                    )
                    btnNext.requestFocus()

                    // Country code digits after the '+' followed by the phone number
                    val startcode = txtCountryCode.text.indexOf('+')
                    val endcode = txtCountryCode!!.text.length
                    // Keeps only the digits after '+' and puts the phone number after them.
                    // Example: "MY +60" with phone "123456789" gives "60123456789". Without a '+',
                    // indexOf returns -1, so the whole label is kept. With no country picked, the
                    // "60" the TAC was requested with is used.
                    val code = txtCountryCode.text.subSequence(startcode + 1, endcode)
                    val countrycode = (if (countryCode == "") "60" else code.toString()) + txtPhoneNunmber.text
                    // Logs the composed number that is about to be confirmed.
                    Log.d("asdhahsdkhakshdkahsd", "country code :: $countrycode")
                    // Arguments are the number, then the PIN, matching params[0] and params[1] in
                    // ConfirmTacAsyntask.
                    ConfirmTacAsyntask().execute(countrycode, str.toString())
                }
            }
        })
        // The code row, button and spinner start hidden. The phone watcher shows the button once
        // three characters are typed, and TACsuccess reveals the PIN row.
        layoutTac.visibility = View.GONE
        btnTac.visibility = View.GONE
        imgLoaderTac.visibility = View.GONE

        // The step indicators live in the activity's layout, not in mView, so they are looked up
        // through requireActivity. This step resets both step icons and greys the account title
        // and the two divider views.
        imgAccount = requireActivity().findViewById(R.id.img_account)
        imgSecurity = requireActivity().findViewById(R.id.img_security)

        layoutNationality.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnNext.setClickable(true)
        btnTac.setOnClickListener(this)
        imgAccount.setBackgroundResource(R.drawable.ic_sign_step_two)
        imgSecurity.setBackgroundResource(R.drawable.ic_sign_step_third)

        viewAccount = requireActivity().findViewById(R.id.view_account)
        txtAccountTiitle = requireActivity().findViewById(R.id.txt_account_title)
        viewSecurity = requireActivity().findViewById(R.id.view_security)

        txtAccountTiitle.setTextColor(Color.parseColor("#c1c1c1"))
        viewAccount.setBackgroundColor(Color.parseColor("#e6e6e6"))
        viewSecurity.setBackgroundColor(Color.parseColor("#e6e6e6"))

        // Called after every field is bound, because the watchers read the lateinit views as soon
        // as text changes.
        AllTextWatcher()

        // The spinner keeps turning until onRequestComplete receives API_GET_COUNTRIES, then
        // clears the animation and hides it. The view model is also handed the loader view.
        val anim = AnimationUtils.loadAnimation(activity, R.anim.rotate)
        anim.fillAfter = true
        imgCountryLoader.startAnimation(anim)

        SignUpCountryNationalityViewModel.instance.getCountries(
                requireActivity(),
                imgCountryLoader,
                this,
                ServiceCallBack.API_GET_COUNTRIES
        )

        try {
            // Ticking or unticking the terms box re-evaluates only the Next button styling. The
            // real check happens again in isValidPersonalInfo when Next is tapped.
            mView.findViewById<CheckBox>(R.id.chk_terms)
                    .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                            showNextafterSuccessvalidation()
                        }
                    })
        } catch (ex: Exception) {
        }

        try {
            // Span offsets are character indexes into this text: "Privacy Policy" covers 0 to 14,
            // the ", " separator sits at 14 to 16, and "Terms of Service" covers 17 to 33, the
            // full length. The ids 1 and 2 line up with the first two branches of gotoTerms.
            val ss =
                    SpannableString("Privacy Policy , Terms of Service")
            val clickableSpan1 = MyClickableSpanSignUp(
                    1, this
            )
            ss.setSpan(clickableSpan1, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val clickableSpan2 = MyClickableSpanSignUp(
                    2, this
            )
            ss.setSpan(clickableSpan2, 17, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")), 0, 14,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")), 17, 33,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // "Product Disclosure Sheet" is 24 characters, so the span covers the whole text. The
            // id 3 lines up with the browser branch of gotoTerms.
            val ss2 = SpannableString("Product Disclosure Sheet")
            val clickableSpan3 = MyClickableSpanSignUp(
                    3, this
            )
            ss2.setSpan(clickableSpan3, 0, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss2.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")), 0, 24,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            mView.findViewById<TextView>(R.id.textView3).text = ss
            // ClickableSpan only receives taps when the TextView has a LinkMovementMethod. Without
            // it the text would render but do nothing.
            mView.findViewById<TextView>(R.id.textView3).movementMethod = LinkMovementMethod.getInstance()
            mView.findViewById<TextView>(R.id.txt_product_dis).text = ss2
            mView.findViewById<TextView>(R.id.txt_product_dis).movementMethod =
                    LinkMovementMethod.getInstance()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * On focus gain, the field gets the dark border and the focus padding from Utility. On focus
     * loss, it reverts only when the field is empty, so a filled field keeps its dark border,
     * matching what the text watchers set.
     */
    private fun addFocusChange() {
        txtName.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        mView.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                                ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)

                        Utility.getInstance().setPaddingWhenFoucs(requireActivity(), mView.findViewById(R.id.txt_zapp_fullname))

                    } else {
                        if (txtName.text.toString() == "") {
                            mView.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                                    ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)

                            Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(), mView.findViewById(R.id.txt_zapp_fullname))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        mView.findViewById<EditText>(R.id.txt_email_id).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        mView.findViewById<TextInputLayout>(R.id.til_zapp_email).background =
                                ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                        Utility.getInstance().setPaddingWhenFoucs(requireActivity(), mView.findViewById(R.id.til_zapp_email))
                    } else {
                        if (txt_email_id.text.toString() == "") {
                            mView.findViewById<TextInputLayout>(R.id.til_zapp_email).background =
                                    ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                            Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(), mView.findViewById(R.id.til_zapp_email))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * pos 1 opens AboutUsActivity with source_type "2", and pos 2 opens it with "1". pos 3 opens
     * AppConfig.PRODUCT_DISCLOSURE_URL in a browser. Any other value behaves like pos 2.
     */
    fun gotoTerms(pos: Int) {
        when (pos) {
            1 -> {
                val intent = Intent(activity, AboutUsActivity::class.java)
                intent.putExtra("source_type", "2")
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(activity, AboutUsActivity::class.java)
                intent.putExtra("source_type", "1")
                startActivity(intent)
            }
            3 -> {
                val browserIntent =
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(AppConfig.PRODUCT_DISCLOSURE_URL)
                        )
                startActivity(browserIntent)
            }
            else -> {
                val intent = Intent(activity, AboutUsActivity::class.java)
                intent.putExtra("source_type", "1")
                startActivity(intent)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * The phone watcher only toggles the code button. The name and email watchers swap the field
     * border between dark and plain according to whether the text is empty, then re-run the Next
     * styling.
     */
    private fun AllTextWatcher() {
        txtPhoneNunmber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(char: CharSequence, p1: Int, p2: Int, p3: Int) {
                // For example, "12" keeps the code button hidden and "123" shows it. Deleting back
                // to two characters hides it again.
                if (char.length >= 3)
                    btnTac.visibility = View.VISIBLE
                else
                    btnTac.visibility = View.GONE
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        txtName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(char: CharSequence, p1: Int, p2: Int, p3: Int) {
                // Reads the field itself rather than the char argument. Both hold the same text
                // inside onTextChanged.
                if (txtName.text.toString() != "") {
                    savePadding(mView.findViewById(R.id.txt_zapp_fullname))
                    mView.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.findViewById(R.id.txt_zapp_fullname))
                } else {
                    savePadding(mView.findViewById(R.id.txt_zapp_fullname))
                    mView.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    setPadding(mView.findViewById(R.id.txt_zapp_fullname))
                }
                showNextafterSuccessvalidation()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        txt_email_id.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(char: CharSequence, p1: Int, p2: Int, p3: Int) {
                if (txt_email_id.text.toString() != "") {
                    savePadding(mView.findViewById(R.id.til_zapp_email))
                    mView.findViewById<TextInputLayout>(R.id.til_zapp_email).background =
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.findViewById(R.id.til_zapp_email))
                } else {
                    savePadding(mView.findViewById(R.id.til_zapp_email))
                    mView.findViewById<TextInputLayout>(R.id.til_zapp_email).background =
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    setPadding(mView.findViewById(R.id.til_zapp_email))
                }
                showNextafterSuccessvalidation()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    override fun onError(error: String, requestType: Int) {}

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_next -> {
                // A passing check sends only the email and an sk from getSK("reqtac"). The reply
                // arrives asynchronously in onRequestComplete under API_VERIFY_EMAIL. A failing
                // check only removes the activity's loading state, and the toast comes from
                // isValidPersonalInfo.
                if (isValidPersonalInfo()) {
                    val model = SignUpVerifyEmailModel()
                    model.sk = BaseActivity.getSK("reqtac")
                    model.email = txt_email_id.text.toString()
                    SignUpVerifyEmailViewModel.instance
                            .VeryEmailAPI(
                                    requireActivity(),
                                    model,
                                    this,
                                    ServiceCallBack.API_VERIFY_EMAIL
                            )
                } else
                    (activity as SignUpActivityView).removeLoading()
            }
            // The code flow runs in three steps: isValid checks the local fields, then the server
            // check of the id runs, and only a positive callback starts getTACAsyntask. A failed
            // check shows the callback's message as a toast.
            R.id.btn_tac -> {
                if (isValid()) {
                    // The three arguments match params[0], params[1] and params[2] in
                    // VerifyUpayIdEmailAsyncTask: a fixed email string, the typed id sent as
                    // upay_id, and the callback. The callback runs from onPostExecute on the main
                    // thread.
                    VerifyUpayIdEmailAsyncTask().execute("lkmjn3gahsgjd@p.com", txtZappId.text.toString(), object : VerifyEmailIdCallback {
                        override fun onNoConnection() {
                            connectionError()
                        }

                        override fun onVerifySuccess(isSuccess: Boolean, message: String) {
                            if (isSuccess) {
                                getTACAsyntask().execute()
                            } else {
                                // context!! throws if the fragment has been detached by the time
                                // the reply arrives.
                                Toast.makeText(context!!, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
            }
            // Builds a full-screen dialog on a transparent window that lists mCOUNTRY_NAME in a
            // single-column grid. A tap on a row comes back through onDateCountryClick, and the
            // close icon only dismisses the dialog.
            R.id.layout_nationality -> {
                dialog = Dialog(requireActivity())
                dialog!!.setContentView(R.layout.dialog_view_nationality)
                dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog!!.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
                val recyclerView = dialog!!.findViewById<RecyclerView>(R.id.reclycle_country)
                recyclerView.layoutManager = GridLayoutManager(context, 1)
                recyclerView.itemAnimator = DefaultItemAnimator()
                val adpter =
                        CountryDataListAdapter(
                                mCOUNTRY_NAME,
                                this@SignUpPersonalInfoFragment
                        )
                recyclerView.adapter = adpter
                val imgClose = dialog!!.findViewById<ImageView>(R.id.ic_close)
                imgClose.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog!!.dismiss()
                    }
                })
                dialog!!.show()
            }
        }
    }

    /**
     * Used only by the code button. It checks the fields in order and toasts the first failure.
     * The id must be 6 to 11 characters: "abc12" (5) fails, "abcdef" (6) passes, and a
     * 12-character id fails. The email and the terms box are not checked here.
     */
    fun isValid(): Boolean {
        if (txtName.text.toString() == "") {
            Toast.makeText(mContext, "Please enter Full name", Toast.LENGTH_LONG).show()
            return false
        } else if (txtZappId.text.toString() == "") {
            Toast.makeText(mContext, "Please enter zapp id", Toast.LENGTH_LONG).show()
            return false
        } else if (txtZappId.text.toString().length < 6) {
            Toast.makeText(
                    mContext,
                    "zapp id must more than 6 character",
                    Toast.LENGTH_LONG
            ).show()
            return false
        } else if (txtZappId.text.toString().length > 11) {
            Toast.makeText(
                    mContext,
                    "zapp id must less than 12",
                    Toast.LENGTH_LONG
            ).show()
            return false
        } else if (txtNAtionalityID.text.toString() == "") {
            Toast.makeText(mContext, "Please enter nationality id", Toast.LENGTH_LONG).show()
            return false
        } else if (txtPhoneNunmber.text.toString() == "") {
            Toast.makeText(mContext, "Please enter phone number", Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }

    /**
     * Used by Next. It checks that the name is non-empty, that the trimmed name has at least 6
     * characters, that the email passes the format check, and that the terms box is ticked.
     * Failing fields get the button_round_with_border background with their padding restored. For
     * example, "Ann Lee" passes the name checks, while "  Ann  " trims to 3 characters and fails.
     */
    fun isValidPersonalInfo(): Boolean {
        if (txtName.text.toString() == "") {
            savePadding(mView.findViewById(R.id.txt_zapp_fullname))
            mView.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                    requireActivity().getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.txt_zapp_fullname))
            Toast.makeText(mContext, "Please enter Full name", Toast.LENGTH_LONG).show()
            return false
        } else if (txtName.text.toString().trim().length < 6) {
            savePadding(mView.findViewById(R.id.txt_zapp_fullname))
            mView.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                    requireActivity().getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.txt_zapp_fullname))
            Toast.makeText(mContext, "Full name is too short", Toast.LENGTH_LONG).show()
            return false
        } else if (!isValidEmailFormat(txt_email_id.text.toString())) {
            savePadding(mView.findViewById(R.id.til_zapp_email))
            mView.findViewById<TextInputLayout>(R.id.til_zapp_email).background =
                    requireActivity().getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.til_zapp_email))
            Toast.makeText(mContext, "Email is not valid", Toast.LENGTH_LONG).show()
            return false
        } else {
            if (mView.findViewById<CheckBox>(R.id.chk_terms).isChecked)
                return true
            else {
                Toast.makeText(mContext, "Please accept terms and policy", Toast.LENGTH_LONG)
                        .show()
                return false
            }
        }
    }

    /**
     * Runs the same four checks as isValidPersonalInfo, but without toasts or border changes, so
     * it can run on every keystroke. A name of only spaces trims to length 0 and fails the first
     * check here.
     */
    private fun isValidText(): Boolean {
        if (txtName.text.toString().trim().length != 0) {
            if (txtName.text.toString().trim().length >= 6) {
                if (isValidEmailFormat(txt_email_id.text.toString())) {
                    if (mView.findViewById<CheckBox>(R.id.chk_terms).isChecked)
                        return true
                    else
                        return false
                } else
                    return false
            } else
                return false
        } else
            return false
    }

    /**
     * Changes only the look of Next: white text on button_round when isValidText passes, grey
     * otherwise. btnNext stays clickable in both cases, and onClick validates again.
     */
    fun showNextafterSuccessvalidation() {
        if (isValidText()) {
            this.btnNext.setTextColor(Color.parseColor("#FFFFFF"))
            this.btnNext.setBackgroundResource(R.drawable.button_round)
        } else {
            this.btnNext.setTextColor(Color.parseColor("#c1c1c1"))
            this.btnNext.setBackgroundResource(R.drawable.button_round_grey)
        }
    }

    private fun isValidEmailFormat(text: String): Boolean {
        return Regex(
                "^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$"
        ).matches(text)
    }

    /**
     * Runs only when mdata is true. It dismisses the dialog, shows the name, and sets the code
     * label to the code name, a space and the phonecode. countryCode and the saved "countryCode"
     * both become the bare phonecode. Any exception, such as a position past the list ends, is
     * printed and the remaining updates are skipped.
     */
    override fun onDateCountryClick(mdata: Boolean, position: Int) {
        if (mdata) {
            try {
                dialog!!.dismiss()
                txtNantionality.text = mCOUNTRY_NAME[position]
                txtCountryCode.text = "${mCOUNTRY_CODE_NAME[position]} ${mCOUNTRY_CODE[position]}"
                countryCode = mCOUNTRY_CODE[position]!!
                (activity as SignUpActivityView).writeDataToPaperDb("countryCode", countryCode)
                txtNantionality.setTextColor(resources.getColor(R.color.new_app_text_color))
                // A country id of "132" saves nationalityid "600" and sets the hint to "IC
                // Number". Any other id saves "601" and sets the hint to "Passport". Both branches
                // record the chosen id in mNationalityID.
                if (mCOUNTRY_CODE_ID[position] != "132") {
                    (activity as SignUpActivityView).writeDataToPaperDb(
                            "countryname",
                            "" + mCOUNTRY_NAME[position]
                    )
                    (activity as SignUpActivityView).writeDataToPaperDb(
                            "nationalityid",
                            "601"
                    )
                    mNationalityID = mCOUNTRY_CODE_ID[position]!!
                    mLocalID = "601"
                    mView.findViewById<TextInputLayout>(R.id.txt_nationality_layout).hint = "Passport"
                } else {
                    (activity as SignUpActivityView).writeDataToPaperDb(
                            "countryname",
                            "" + mCOUNTRY_NAME[position]
                    )
                    (activity as SignUpActivityView).writeDataToPaperDb(
                            "nationalityid",
                            "600"
                    )
                    mNationalityID = mCOUNTRY_CODE_ID[position]!!
                    mLocalID = "600"
                    mView.findViewById<TextInputLayout>(R.id.txt_nationality_layout).hint = "IC Number"
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Restores the nationality label from the activity's store when the fragment resumes, for
     * example after coming back from the next step. A null or empty stored value leaves the label
     * as it is.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (!(activity as SignUpActivityView).readDataFromPaperDb("countryname").isNullOrEmpty()) {
                txtNantionality.text = "" + (activity as SignUpActivityView).readDataFromPaperDb(
                        "countryname"
                )
            }
        } catch (e: Exception) {
            println("chk $e")
        }
    }

    override fun onRequestCancel(cancel: String, requestType: Int) {}

    /**
     * Replies are told apart by requestType. Types other than the two handled here are ignored.
     */
    override fun onRequestComplete(response: Any, requestType: Int) {
        if (requestType == ServiceCallBack.API_GET_COUNTRIES) {
            imgCountryLoader.clearAnimation()
            imgCountryLoader.visibility = View.GONE
            // The lists are cleared before they are filled, so a repeated country reply replaces
            // the entries instead of adding to them.
            mCOUNTRY_NAME.clear()
            mCOUNTRY_CODE.clear()
            mCOUNTRY_CODE_NAME.clear()
            mCOUNTRY_CODE_ID.clear()
            try {
                // "data" is read as a string and parsed as an array, and each element's
                // "attributes" is parsed as an object. "name" and "id" are required and throw if
                // missing, while "phonecode" and "code" fall back to "" through optString. A
                // JSONException stops filling at that element.
                val output: String = JSONObject(response as String).getString("data")
                val arrayobj = JSONArray(output)
                for (i in 0 until arrayobj.length()) {
                    val objData = arrayobj.getJSONObject(i)
                    val objData_atribute: String = objData.getString("attributes")
                    val objData_attr = JSONObject(objData_atribute)
                    mCOUNTRY_NAME.add(objData_attr.getString("name"))
                    mCOUNTRY_CODE.add(objData_attr.optString("phonecode"))
                    mCOUNTRY_CODE_NAME.add(objData_attr.optString("code"))
                    mCOUNTRY_CODE_ID.add(objData.getString("id"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (requestType == ServiceCallBack.API_VERIFY_EMAIL) {
            // A "status" of "false" is treated as the email being free, and any other value shows
            // "Email has been taken". A missing "status" or a non-JSON reply throws from here,
            // because this branch has no catch.
            val strStatus = JSONObject(response as String).getString("status")
            if (strStatus == "false") {
                // Defaults to "+60" when no country was picked. fullphoneNumber is countryCode
                // followed by the trimmed phone, so "+60" and "123456789" give "+60123456789".
                if (countryCode == "") {
                    countryCode = "+60"
                    (activity as SignUpActivityView).writeDataToPaperDb("countryCode", countryCode)
                }
                (activity as SignUpActivityView).writeDataToPaperDb("email", txt_email_id.text.toString())
                (activity as SignUpActivityView).showLoading(requireContext())
                (activity as SignUpActivityView).writeDataToPaperDb("fullname", txtName.text.toString())
                (activity as SignUpActivityView).writeDataToPaperDb("zappId", txtZappId.text.toString())
                (activity as SignUpActivityView).writeDataToPaperDb("nationality", txtNantionality.text.toString())
                (activity as SignUpActivityView).writeDataToPaperDb("nationalityid", mLocalID)
                (activity as SignUpActivityView).writeDataToPaperDb("nationality_code_id", mNationalityID)
                (activity as SignUpActivityView).writeDataToPaperDb("fullphoneNumber", "" + countryCode + "" +
                        txtPhoneNunmber.text.toString().trim())
                (activity as SignUpActivityView).writeDataToPaperDb("countryCode", countryCode)
                (activity as SignUpActivityView).writeDataToPaperDb("phoneNumber", txtPhoneNunmber.text.toString().trim())
                (activity as SignUpActivityView).uChatId = txtZappId.text.toString()
                // The PIN and phone fields are cleared before navigating, so returning to this
                // screen shows them empty.
                txtPinEntry.setText("")
                txtPhoneNunmber.setText("")
                (activity as SignUpActivityView).removeLoading()
                // Replaces the container with the account-setup step and adds the change to the
                // back stack as "root_fragment", so Back returns to this fragment.
                val transaction: FragmentTransaction =
                        (mContext as SignUpActivityView).supportFragmentManager.beginTransaction()
                transaction.replace(
                        R.id.container,
                        SignUpAccountSetupFragment(),
                        "SignUpAccountSetupFragment"
                )
                transaction.addToBackStack("root_fragment")
                transaction.commit()
            } else
                Toast.makeText(mContext, "Email has been taken", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the PIN row and focuses its entry, then turns the code button into the refresh style
     * so another code can be requested.
     */
    protected fun TACsuccess(responses: String) {
        layoutTac.visibility = View.VISIBLE
        txtPinEntry.focus()
        btnTac.setText("")
        btnTac.setBackgroundResource(R.drawable.button_round_green_refresh)
    }

    /**
     * Resets the code button and hides the spinner, then shows a non-cancelable dialog with a BACK
     * button. An empty message becomes the generic text.
     */
    protected fun TACfailed(responses: String) {
        var responses = responses
        btnTac.visibility = View.VISIBLE
        btnTac.setText("")
        btnTac.setBackgroundResource(R.drawable.button_round_green_refresh)
        imgLoaderTac.setImageResource(0)
        imgLoaderTac.visibility = View.GONE
        if (responses.isEmpty() || responses.equals("", ignoreCase = true)) {
            responses = "Something wrong..., please report this to the support team."
        }
        var testError: String? = responses
        var error: String? = ""
        // When the message parses as a JSON object, each value is appended after a line separator
        // with square brackets removed. For example, {"tac":["Invalid"]} becomes a line break
        // followed by Invalid. Plain text such as "Please Check Tac Number" throws here, so the
        // dialog shows the message unchanged.
        try {
            val errorJson = JSONObject(responses)
            val iter: Iterator<String> = errorJson.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                error =
                        error + System.getProperty("line.separator") + errorJson.getString(key)
                        .replace("[", "").replace("]", "")
            }
            testError = error
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        try {
            val alertbox = DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(resources.getString(R.string.app_name))
                    .setMessage(testError)
                    .setPositiveButton("BACK", alertbox).show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shown when a code request or a confirm comes back with an empty body.
     */
    protected fun nointernetConnection() {
        val alertbox = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.cancel()
        }
        AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(resources.getString(R.string.app_name))
                .setMessage(resources.getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", alertbox).show()
    }

    /**
     * Called when tac_confirm is "Yes". It hides the PIN row, stops the spinner and puts a green
     * check into the same image view that ConfirmTacAsyntask made visible.
     */
    private fun success(responses: String) {
        isNextClickable = true
        this.btnNext.setTextColor(Color.parseColor("#000000"))
        this.btnNext.setBackgroundResource(R.drawable.button_round)
        layoutTac.visibility = View.GONE
        imgLoaderTac.clearAnimation()
        imgLoaderTac.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_green_single_check))
    }

    /**
     * This task POSTs sk and pn to /api/reqtac/tacr. pn is countryCode, or "+60" when none is
     * picked, plus the trimmed phone number, e.g. "+60" and "123456789" give "+60123456789".
     * Execution errors are caught so that the response is still read.
     */
    private inner class getTACAsyntask : AsyncTask<String, String, String>() {

        /**
         * Shows the spinner and greys out and disables the code button, so it cannot be tapped
         * again while the request runs. onPostExecute re-enables it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            imgLoaderTac.visibility = View.VISIBLE
            val anim = AnimationUtils.loadAnimation(activity, R.anim.rotate)
            anim.fillAfter = true
            imgLoaderTac.startAnimation(anim)
            btnTac.setClickable(false)
            btnTac.setBackgroundResource(R.drawable.button_round_grey)
        }

        override fun doInBackground(vararg arg0: String): String? {
            var client = RestClient(BaseActivity.getMainURL() + "/api/reqtac/tacr")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("pn", (if (countryCode == "") "+60" else countryCode) + txtPhoneNunmber.text.toString().trim())
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // The reply is kept in getTACResult, and onPostExecute reads that field.
            getTACResult = client.getResponse()
            return getTACResult
        }

        override fun onPostExecute(result: String) {
            imgLoaderTac.clearAnimation()
            imgLoaderTac.visibility = View.GONE
            btnTac.setClickable(true)
            btnTac.setBackgroundResource(R.drawable.button_round_green)
            // A null or empty reply goes to nointernetConnection. An "error" object passes its
            // "message" to TACfailed. Otherwise "data" must hold tac_status "Success" to call
            // TACsuccess. Any other status, or a parse exception, calls TACfailed with "" and so
            // shows the generic text.
            if (getTACResult != null && getTACResult!!.length != 0) {
                try {
                    val response = JSONObject(getTACResult)
                    if (!response.isNull("error")) {
                        val error = response.getString("error")
                        val errorobj = JSONObject(error)
                        val message = errorobj.getString("message")
                        TACfailed(message)
                    } else {
                        val strOutput = response.getString("data")
                        val objData = JSONObject(strOutput)
                        val tac_status = objData.getString("tac_status")
                        if (tac_status == "Success")
                            TACsuccess(getTACResult!!)
                        else
                            TACfailed("")
                    }
                } catch (e: Exception) {
                    imgLoaderTac.clearAnimation()
                    imgLoaderTac.visibility = View.GONE
                    TACfailed("")
                }
                super.onPostExecute(result)
            } else
                nointernetConnection()
        }
    }

    /**
     * Confirms a typed PIN with a GET to /api/confirmtacr, sending sk from getSK("confirmtacr"),
     * tac and mobile_number. params[0] is the number and params[1] the PIN.
     */
    private inner class ConfirmTacAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            imgLoaderTac.visibility = View.VISIBLE
            val anim = AnimationUtils.loadAnimation(activity, R.anim.rotate)
            anim.fillAfter = true
            imgLoaderTac.startAnimation(anim)
            btnTac.setClickable(false)
            // The code button is hidden while confirming. TACfailed shows it again, and the
            // success path leaves it hidden.
            btnTac.visibility = View.GONE
        }

        override fun doInBackground(vararg params: String): String {
            var client = RestClient(BaseActivity.getMainURL() + "/api/confirmtacr")
            val number = params[0]
            val pin = params[1]
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("confirmtacr"))
            client.AddParam("tac", pin)
            client.AddParam("mobile_number", number)
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return client.getResponse()
        }

        override fun onPostExecute(result: String) {
            // An empty body shows the no-connection dialog. An "error" object passes its "message"
            // to TACfailed. tac_confirm "Yes" calls success. Any other value, or any parse
            // exception, shows "Please Check Tac Number".
            if (result.length == 0)
                nointernetConnection()
            else {
                try {
                    val response = JSONObject(result)
                    if (!response.isNull("error")) {
                        val error = response.getString("error")
                        val errorobj = JSONObject(error)
                        val message = errorobj.getString("message")
                        TACfailed(message)
                    } else {
                        val strOutput = response.getString("data")
                        val objData = JSONObject(strOutput)
                        val tac_status = objData.getString("tac_confirm")
                        if (tac_status == "Yes")
                            success(result)
                        else
                            TACfailed("Please Check Tac Number")
                    }
                } catch (e: Exception) {
                    TACfailed("Please Check Tac Number")
                }

                super.onPostExecute(result)
            }
        }
    }

    /**
     * Shows the same dialog as nointernetConnection. It is reached from the id check's
     * onNoConnection callback.
     */
    fun connectionError() {
        AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(resources.getString(R.string.app_name))
                .setMessage(resources.getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay") { dialogInterface, _ ->
                    dialogInterface.cancel()
                }.show()
    }

    /**
     * One shared set of padding values for all fields. savePadding has to be called on the same
     * view right before setPadding, because any other savePadding in between overwrites them.
     */
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0

    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(
                pL,
                pT,
                pR,
                pB
        )
    }

    /**
     * This class is nested, not inner, so it holds no fragment reference. Its results reach the
     * screen only through the callback passed as params[2]. It expects exactly three params, in
     * the order email, id, callback, and a wrong type throws ClassCastException in doInBackground.
     */
    class VerifyUpayIdEmailAsyncTask : AsyncTask<Any, Void, String>() {
        private lateinit var listener: VerifyEmailIdCallback
        override fun doInBackground(vararg params: Any): String {
            var email = params[0] as String
            var upayID = params[1] as String
            // Set in doInBackground and used in onPostExecute. AsyncTask finishes doInBackground
            // before onPostExecute starts, so the field is set before it is read.
            listener = params[2] as VerifyEmailIdCallback
            Log.d("signupasdjlas", "doInBackground data :: $upayID :: $email")
            val restClient = RestClient(BaseActivity.getMainURL() + "/api/verify/details")
            restClient.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            restClient.AddHeader("Accept", "application/json")
            restClient.AddParam("sk", BaseActivity.getSK("reqtac"))
            restClient.AddParam("email", email)
            restClient.AddParam("upay_id", upayID)
            try {
                restClient.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return restClient.response
        }

        override fun onPostExecute(response: String) {
            // A blank reply, whether empty or only whitespace, is reported as no connection.
            if (response.isBlank()) {
                listener.onNoConnection()
            } else {
                try {
                    val jsonObject = JSONObject(response)
                    // Both "email" and "upay_id" must be present as objects. If either is missing,
                    // getJSONObject throws and the callback gets "Some error happened".
                    val emailObj = jsonObject.getJSONObject("email")
                    val upayObj = jsonObject.getJSONObject("upay_id")

                    if (!emailObj.isNull("status")) {
                        emailObj.getString("status") == "false"
                    }
                    // Only the UPay id status decides whether the id is free
                    if (!upayObj.isNull("status") && upayObj.getString("status") == "false") {
                        // For example, a reply of {"email":{},"upay_id":{"status":"false"}}
                        // reports success. A missing status, or any other value, reports "ID has
                        // been taken".
                        listener.onVerifySuccess(true, "No Error")
                    } else {
                        listener.onVerifySuccess(false, "ID has been taken")
                    }
                } catch (ex: JSONException) {
                    listener.onVerifySuccess(false, "Some error happened")
                }
            }
            super.onPostExecute(response)
        }
    }
}
