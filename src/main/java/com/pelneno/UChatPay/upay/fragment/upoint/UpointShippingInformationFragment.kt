/*
 * Collects a shipping name, address, postcode, state and phone number before a points-redemption
 * product is confirmed, then hands everything to UpointShippingConfirmFragment. Product details
 * arrive in the fragment arguments and are shown at the top. Loading is chained: the state request
 * runs first, and its success handler fills the state spinner and only then asks for the country
 * phone codes. Text watchers and focus listeners restyle each field's border and the Next button
 * as the user types, while a click re-runs the full validation. The four padding fields are shared
 * scratch space, so every background swap must be wrapped in savePadding and setPadding.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso

import java.text.DecimalFormat

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpointShippingInformationFragment : Fragment(), ServiceCallBack, View.OnClickListener {

    lateinit var mView: View
    lateinit var edtShipName: EditText
    lateinit var edtShipAddress: EditText
    lateinit var edtShipPostcode: EditText
    lateinit var edtShipPhoneNumber: EditText
    lateinit var imageproduct: ImageView
    lateinit var imgBack: ImageView
    lateinit var edtStateName: Spinner
    lateinit var txtProductName: TextView
    lateinit var txtProductPoints: TextView
    lateinit var btnNext: Button
    lateinit var spCountry: Spinner
    /**
     * Set only inside the arguments block of initView, and read again when the next fragment's
     * bundle is built.
     */
    lateinit var mImageThumb: String
    lateinit var mImagefirst: String
    /**
     * Raw points value from the arguments, passed on unchanged to the confirm screen.
     */
    var mUpoints = ""
    var mProductID = ""
    /**
     * ID of the selected state, taken from the BaseActivity StateID list at the same position as
     * the spinner item; it stays empty until the spinner reports a selection.
     */
    var mStateID = ""
    lateinit var mContext: Context
    /**
     * Scratch padding shared by savePadding and setPadding; each background swap overwrites it, so
     * it only holds the values of the view most recently saved.
     */
    var pL: Int = 0
    var pT: Int = 0
    var pR: Int = 0
    var pB: Int = 0
    lateinit var upointInformationScreenFragmentViewModel: UpointInformationScreenFragmentViewModel
    /**
     * Used with Regex.matches, so the whole input must fit one of the two alternatives: either a
     * non-zero digit followed by any digits, or zeros only. For example, "5551234" and "0000"
     * pass, while "0123" and "12-34" fail.
     */
    var regexStr = "^([1-9][0-9]*)|([0]+)$"

    /**
     * The three country lists are filled in the same loop, so index i in each refers to the same
     * country; only mCOUNTRY_CODE is shown in the country spinner.
     */
    internal var mCOUNTRY_NAME: ArrayList<String> = ArrayList()
    internal var mCOUNTRY_CODE: ArrayList<String> = ArrayList()
    internal var mCOUNTRY_CODE_NAME: ArrayList<String> = ArrayList()

    /**
     * mContext is already set by onAttach, which runs before this. initView must come before the
     * watcher and focus setup because those reach the lateinit views it assigns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_upoint_shipping_information_new, container, false)
        // Created directly rather than from a provider, so each new view gets a fresh instance and
        // its first request is made in initView.
        upointInformationScreenFragmentViewModel = UpointInformationScreenFragmentViewModel()
        initView()
        addTextWatcher()
        addFocusChange()
        return mView
    }

    /**
     * Border styling on focus: gaining focus gives the dark border, and losing focus restores the
     * plain black border only when the field is empty, so a filled field keeps its dark border
     * after the user moves on.
     */
    private fun addFocusChange() {
        edtShipName.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // A new background drawable can replace the view's padding with the drawable's
                    // own, so the padding is captured first and reapplied after the swap.
                    savePadding(mView.findViewById(R.id.txt_nameil))
                    mView.findViewById<TextInputLayout>(R.id.txt_nameil).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.findViewById(R.id.txt_nameil))
                } else {
                    if (edtShipName.text.toString() == "") {
                        savePadding(mView.findViewById(R.id.txt_nameil))
                        mView.findViewById<TextInputLayout>(R.id.txt_nameil).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        setPadding(mView.findViewById(R.id.txt_nameil))
                    }
                }
            }

        })
        edtShipAddress.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    savePadding(mView.findViewById(R.id.textInputaddress))
                    mView.findViewById<TextInputLayout>(R.id.textInputaddress).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.findViewById(R.id.textInputaddress))
                } else {
                    if (edtShipAddress.text.toString() == "") {
                        savePadding(mView.findViewById(R.id.textInputaddress))
                        mView.findViewById<TextInputLayout>(R.id.textInputaddress).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        setPadding(mView.findViewById(R.id.textInputaddress))
                    }
                }
            }

        })
        edtShipPostcode.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    savePadding(mView.findViewById(R.id.textInputpostcode))
                    mView.findViewById<TextInputLayout>(R.id.textInputpostcode).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.findViewById(R.id.textInputpostcode))
                } else {
                    if (edtShipPostcode.text.toString() == "") {
                        savePadding(mView.findViewById(R.id.textInputpostcode))
                        mView.findViewById<TextInputLayout>(R.id.textInputpostcode).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        setPadding(mView.findViewById(R.id.textInputpostcode))
                    }
                }
            }

        })

        edtShipPhoneNumber.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // The phone field's border sits on the surrounding ConstraintLayout, not on a
                    // TextInputLayout. Its four padding values are read inline here, which has the
                    // same effect as savePadding.
                    val density = resources.getDimension(R.dimen._10sdp)
                    val paddingInDp = resources.displayMetrics.density
                    pL = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingLeft
                    pT = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingTop
                    pR = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingRight
                    pB = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingBottom
                    mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.findViewById(R.id.cl_phone_number))
                } else {
                    // As with the other fields, the border is reset only when the number is still
                    // empty on blur.
                    if (edtShipPhoneNumber.text.toString() == "") {
                        val density = resources.getDimension(R.dimen._6sdp)
                        val paddingInDp = resources.displayMetrics.density
                        pL = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingLeft
                        pT = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingTop
                        pR = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingRight
                        pB = mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).paddingBottom
                        mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        setPadding(mView.findViewById(R.id.cl_phone_number))
                    }
                }

            }


        })
    }

    /**
     * Binds the views, reads the product arguments, starts the state request and attaches the
     * state selection listener. Only the Next button and the toolbar back image get the click
     * listener here.
     */
    fun initView() {
        edtStateName = mView.findViewById(R.id.spi_state)
        txtProductName = mView.findViewById(R.id.txt_point_title)
        txtProductPoints = mView.findViewById(R.id.txt_category)
        edtShipName = mView.findViewById(R.id.edt_name)
        edtShipAddress = mView.findViewById(R.id.edt_address)
        edtShipPostcode = mView.findViewById(R.id.edt_postcode)
        edtShipPhoneNumber = mView.findViewById(R.id.txt_phone_number)
        imageproduct = mView.findViewById(R.id.imageView57)
        imgBack = mView.findViewById(R.id.toolbarBackBtn)
        spCountry = mView.findViewById(R.id.txt_country_code)
        btnNext = mView.findViewById(R.id.btn_redeem_now)
        btnNext.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        // If the arguments are missing or reading them throws, the product fields keep their
        // defaults and the exception is only printed. The state request below still runs.
        try {
            if (arguments != null) {
                mUpoints = arguments!!.getString(AppConstants.KEY_UPOINT)
                val formatter = DecimalFormat("#,###,###")
                formatter.format(java.lang.Double.parseDouble(mUpoints))
                txtProductName.text = arguments!!.getString(AppConstants.KEY_PRODUCT_NAME)
                // The label gets a suffix, so a point value of "500" shows as "500 Gold Coins",
                // and that suffixed text is what onClick forwards.
                txtProductPoints.text = arguments!!.getString(AppConstants.KEY_PRODUCT_POINT) + " Gold Coins"
                mProductID = arguments!!.getString(AppConstants.KEY_PRODUCT_ID)
                mImageThumb = arguments!!.getString(AppConstants.KEY_PRODUCT_Thumb_IMAGES)
                mImagefirst = arguments!!.getString(AppConstants.KEY_PRODUCT_FIRST_IMAGES)
                // Only the first image is loaded here; the same placeholder is shown while loading
                // and if loading fails.
                Picasso.get().load(mImagefirst).error(R.drawable.img_back_rewards).placeholder(R.drawable.img_back_rewards).into(imageproduct)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The reply arrives in onRequestComplete with API_UPOINT_GET_STATE, which fills the state
        // spinner and then starts the country request.
        upointInformationScreenFragmentViewModel.callUpointGetStateWebservice(activity!!, this@UpointShippingInformationFragment,
                ServiceCallBack.API_UPOINT_GET_STATE)
        edtStateName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Positions line up because the spinner adapter is built over StateName, which is
                // filled in the same loop as StateID. A selection made before the lists are
                // refilled would index the old contents.
                mStateID = BaseActivity.StateID.get(pos).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // The state spinner gets the dark border once at start-up, with its padding kept, since no
        // focus or text listener restyles it.
        savePadding(mView.findViewById(R.id.spi_state))
        mView.findViewById<Spinner>(R.id.spi_state).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
        setPadding(mView.findViewById(R.id.spi_state))

    }

    /**
     * Spinner adapter over a list of strings that builds a new TextView for every row instead of
     * reusing convertView.
     */
    private inner class  CustomSpinnerAdapter// Initiate custom font
    (private val activity: Context, private val asr: ArrayList<String>) : BaseAdapter(), SpinnerAdapter {
        // Loaded once per adapter; it may be null if the font resource cannot be resolved, in
        // which case setTypeface leaves the default font.
        internal var typeface: Typeface? = ResourcesCompat.getFont(activity, R.font.montserrat_regular_0)


        override fun getCount(): Int {
            return asr.size
        }

        override fun getItem(i: Int): Any {
            return asr.get(i)
        }

        // Row IDs are simply the positions, so the IDs do not stay stable if the list changes.
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        // Drop-down rows use 16dip text without the custom typeface. The padding values are raw
        // pixels, so they do not scale with screen density.
        override fun getDropDownView(position: Int, convertView: View, parent: ViewGroup): View {

            val txt = TextView(activity)
            txt.setPadding(30, 16, 16, 16)
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            txt.gravity = Gravity.LEFT
            txt.text = asr.get(position)
            txt.setTextColor(resources.getColor(R.color.underline_bg))
            return txt
        }

        // The collapsed view uses larger 18dip text with the custom typeface, so the chosen item
        // looks different from its drop-down row.
        override fun getView(i: Int, view: View, viewgroup: ViewGroup): View {
            val txt = TextView(activity)
            txt.gravity = Gravity.LEFT
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            txt.setPadding(30, 16, 10, 16)
            txt.setTypeface(typeface)
            txt.text = asr.get(i)
            txt.setTextColor(resources.getColor(R.color.underline_bg))
            return txt
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the drawable and toast lookups in the listeners, which run after attachment.
        mContext = context
    }

    /**
     * Handles the two chained requests. States arrive as a JSON array of objects with id, name and
     * country_code. Countries arrive as an object whose "data" string is parsed as an array, and
     * each element's "attributes" string is parsed again as an object.
     */
    override fun onRequestComplete(response: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.API_UPOINT_GET_STATE) {
            // The BaseActivity lists are shared static storage, so they are cleared before
            // refilling. Otherwise a second load would append duplicates and shift the state IDs
            // against the spinner positions.
            BaseActivity.StateID.clear()
            BaseActivity.StateName.clear()
            BaseActivity.CountryName.clear()

            // This parse and the getString calls below are not inside a try block, so a malformed
            // state reply throws out of this method and the country request is never made.
            val jsonArray = JSONArray(response.toString())

            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                BaseActivity.StateID.add(jsonObject.getString("id"))
                BaseActivity.StateName.add(jsonObject.getString("name"))
                BaseActivity.CountryName.add(jsonObject.getString("country_code"))
            }
            // StateName is passed to the adapter as the list itself, so later clears or adds to it
            // change what the spinner shows.
            val itemsAdapter = ArrayAdapter(activity,
                    android.R.layout.simple_spinner_dropdown_item, BaseActivity.StateName)
            edtStateName.adapter = itemsAdapter

            // Issued only after a successful state load; if the state request fails, the country
            // spinner is never filled.
            upointInformationScreenFragmentViewModel.callGetCountries(activity!!, this@UpointShippingInformationFragment,
                    ServiceCallBack.API_GET_COUNTRIES)
        } else if (requestCode == ServiceCallBack.API_GET_COUNTRIES) {
            mCOUNTRY_NAME.clear()
            mCOUNTRY_CODE.clear()
            mCOUNTRY_CODE_NAME.clear()

            try {
                val jObject = JSONObject(response.toString())
                val dataObject = jObject.getString("data")
                val jsonArray = JSONArray(dataObject)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val attributes = jsonObject.getString("attributes")
                    val attributes_jObject = JSONObject(attributes)
                    // For example, attributes {"name":"Malaysia","phonecode":"60","code":"MY"} add
                    // "60" to the list that the country spinner displays.
                    mCOUNTRY_NAME.add(attributes_jObject.getString("name"))
                    mCOUNTRY_CODE.add(attributes_jObject.getString("phonecode"))
                    mCOUNTRY_CODE_NAME.add(attributes_jObject.getString("code"))

                }
                val itemsAdapter = ArrayAdapter(activity,
                        android.R.layout.simple_spinner_dropdown_item, mCOUNTRY_CODE)
                spCountry.adapter = itemsAdapter
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Cancelled requests are ignored, so the spinners keep whatever they held before.
     */
    override fun onRequestCancel(message: String, requestCode: Int) {

    }

    /**
     * Errors are ignored as well, with no message shown to the user.
     */
    override fun onError(message: String, requestCode: Int) {

    }

    /**
     * Dispatches on the view ID. Only btn_redeem_now and toolbarBackBtn register this listener in
     * the shown code; the other IDs match only if some other code attaches it.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_redeem_now -> {
                // Validation runs again on click, because the grey styling from setBtnClickable
                // does not disable the button.
                if (isValid()) {
                    // The host activity must be a UpointBaseActivity, or this cast throws.
                    val transaction = (mContext as UpointBaseActivity).supportFragmentManager.beginTransaction()
                    val upointShippingFragment = UpointShippingConfirmFragment()
                    val bundle = Bundle()
                    bundle.putString(AppConstants.KEY_UPOINT, mUpoints)
                    bundle.putString(AppConstants.KEY_PRODUCT_ID, mProductID)
                    bundle.putString(AppConstants.KEY_PRODUCT_NAME, txtProductName.text.toString())
                    bundle.putString(AppConstants.KEY_PRODUCT_POINT, txtProductPoints.text.toString())
                    bundle.putString(AppConstants.KEY_PRODUCT_IMAGE_URL, BaseActivity.ProductImageURL)
                    bundle.putString(AppConstants.KEY_PRODUCT_Thumb_IMAGES, mImageThumb)
                    bundle.putString(AppConstants.KEY_PRODUCT_FIRST_IMAGES, mImagefirst)
                    bundle.putString(AppConstants.KEY_SHIP_NAME, edtShipName.text.toString())
                    bundle.putString(AppConstants.KEY_SHIP_ADDRESS, edtShipAddress.text.toString())
                    bundle.putString(AppConstants.KEY_SHIP_POSTCODE, edtShipPostcode.text.toString())
                    bundle.putString(AppConstants.KEY_SHIP_STATE_ID, mStateID)
                    // selectedItem is null while a spinner has no adapter or no items, and orEmpty
                    // turns that into an empty string.
                    bundle.putString(AppConstants.KEY_SHIP_STATE, edtStateName.selectedItem?.toString().orEmpty())
                    bundle.putString(AppConstants.KEY_SHIP_PHONE_NUMBER, edtShipPhoneNumber.text.toString())
                    bundle.putString(AppConstants.KEY_SHIP_COUNTRY_CODE, spCountry.selectedItem?.toString().orEmpty())
                    upointShippingFragment.arguments = bundle

                    // The confirm screen replaces this one in R.id.container. Adding the
                    // transaction to the back stack lets Back return here with the typed values
                    // still in place.
                    transaction.replace(R.id.container, upointShippingFragment,
                            "UpointHowItWorkFragment")
                    transaction.addToBackStack(null)
                    transaction.commit()

                }
            }
            // Back pops one entry from the fragment manager, returning to the previous screen.
            R.id.img_back, R.id.toolbarBackBtn, R.id.txt_cancel -> fragmentManager!!.popBackStack()
            R.id.ic_wallet_nav -> {
                activity!!.finish()
            }
        }
    }

    /**
     * Checks the fields in a fixed order: name, address, postcode, empty phone, phone shorter than
     * 4 characters, then the regex. Only the first failing field gets a toast and the
     * button_round_with_border drawable, and the method then returns false.
     */
    fun isValid(): Boolean {
        if (edtShipName.text.toString().equals("")) {
            Toast.makeText(mContext, "Please enter a name", Toast.LENGTH_LONG).show()
            savePadding(mView.findViewById(R.id.txt_nameil))
            mView.findViewById<TextInputLayout>(R.id.txt_nameil).background = activity!!.getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.txt_nameil))
        } else if (edtShipAddress.text.toString().equals("")) {
            Toast.makeText(mContext, "Please enter address", Toast.LENGTH_LONG).show()
            savePadding(mView.findViewById(R.id.textInputaddress))
            mView.findViewById<TextInputLayout>(R.id.textInputaddress).background = activity!!.getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.textInputaddress))
        } else if (edtShipPostcode.text.toString().equals("")) {
            Toast.makeText(mContext, "Please enter postcode", Toast.LENGTH_LONG).show()
            savePadding(mView.findViewById(R.id.textInputpostcode))
            mView.findViewById<TextInputLayout>(R.id.textInputpostcode).background = activity!!.getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.textInputpostcode))
        } else if (edtShipPhoneNumber.text.toString().equals("")) {
            Toast.makeText(mContext, "Please enter phone number", Toast.LENGTH_LONG).show()
            savePadding(mView.findViewById<ConstraintLayout>(R.id.cl_phone_number))
            mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).background = activity!!.getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.cl_phone_number))
        } else if (edtShipPhoneNumber.text.toString().length < 4) {
            Toast.makeText(mContext, "Please enter valid phone number", Toast.LENGTH_LONG).show()
            savePadding(mView.findViewById<ConstraintLayout>(R.id.cl_phone_number))
            mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).background = activity!!.getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.cl_phone_number))
        } else if (!regexStr.toRegex().matches(edtShipPhoneNumber.text.toString())) {
            Toast.makeText(mContext, "Please enter valid phone number", Toast.LENGTH_LONG).show()
            savePadding(mView.findViewById<ConstraintLayout>(R.id.cl_phone_number))
            mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).background = activity!!.getDrawable(R.drawable.button_round_with_border)
            setPadding(mView.findViewById(R.id.cl_phone_number))
        } else {
            return true
        }
        return false
    }

    /**
     * Changes only the colours and background of the Next button; the button stays clickable in
     * both states.
     */
    fun setBtnClickable() {
        if (isValidForRuntime()) {
            btnNext.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            btnNext.background = ContextCompat.getDrawable(mContext, R.drawable.button_round)
        } else {
            btnNext.setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            btnNext.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    /**
     * Each watcher sets the field's border to dark while the field has text and to plain black
     * when it is empty. After every change the button styling is recomputed across all four
     * fields.
     */
    fun addTextWatcher() {
        edtShipName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The field's current text is read rather than s, and the two are the same content
                // during this callback.
                if (edtShipName.text.toString() != "") {
                    savePadding(mView.findViewById(R.id.txt_nameil))
                    mView.findViewById<TextInputLayout>(R.id.txt_nameil).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black))
                    setPadding(mView.findViewById(R.id.txt_nameil))
                } else {
                    savePadding(mView.findViewById(R.id.txt_nameil))
                    mView.findViewById<TextInputLayout>(R.id.txt_nameil).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    setPadding(mView.findViewById(R.id.txt_nameil))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()
            }

        })
        edtShipAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edtShipAddress.text.toString() != "") {
                    savePadding(mView.findViewById(R.id.textInputaddress))
                    mView.findViewById<TextInputLayout>(R.id.textInputaddress).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black))
                    setPadding(mView.findViewById(R.id.textInputaddress))

                } else {
                    savePadding(mView.findViewById(R.id.textInputaddress))
                    mView.findViewById<TextInputLayout>(R.id.textInputaddress).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    setPadding(mView.findViewById(R.id.textInputaddress))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()
            }

        })
        edtShipPostcode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edtShipPostcode.text.toString() != "") {
                    savePadding(mView.findViewById(R.id.textInputpostcode))
                    mView.findViewById<TextInputLayout>(R.id.textInputpostcode).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black))
                    setPadding(mView.findViewById(R.id.textInputpostcode))
                } else {
                    savePadding(mView.findViewById(R.id.textInputpostcode))
                    mView.findViewById<TextInputLayout>(R.id.textInputpostcode).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    setPadding(mView.findViewById(R.id.textInputpostcode))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()
            }

        })
        edtShipPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edtShipPhoneNumber.text.toString() != "") {
                    savePadding(mView.findViewById<ConstraintLayout>(R.id.cl_phone_number))
                    mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black))
                    setPadding(mView.findViewById(R.id.cl_phone_number))
                } else {
                    savePadding(mView.findViewById<ConstraintLayout>(R.id.cl_phone_number))
                    mView.findViewById<ConstraintLayout>(R.id.cl_phone_number).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    setPadding(mView.findViewById(R.id.cl_phone_number))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()
            }

        })
    }

    /**
     * Applies the same rules and order as isValid, but without toasts or border changes, so it is
     * cheap enough to run on every keystroke.
     */
    fun isValidForRuntime(): Boolean {
        if (!edtShipName.text.toString().equals("")) {
            if (!edtShipAddress.text.toString().equals("")) {
                if (!edtShipPostcode.text.toString().equals("")) {
                    if (!edtShipPhoneNumber.text.toString().equals("")) {
                        if (edtShipPhoneNumber.text.toString().length >= 4) {
                            if (regexStr.toRegex().matches(edtShipPhoneNumber.text.toString())) {
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Must be called before a background is changed on mViewTransfer, and setPadding must follow
     * for the same view before any other view is saved.
     */
    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    /**
     * Reapplies the values last stored by savePadding, whichever view they were read from.
     */
    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(pL, pT, pR, pB)
    }

}
