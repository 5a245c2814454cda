/*
 * Collects identity details for an account upgrade, which are a name plus either a MyKad number
 * with front and back photos or a passport number with a front photo, and posts them to the
 * server. The argument "nationality" picks the form in initView. Tapping an image area sets
 * flagFrontRear and opens the camera. The photo comes back through onActivityResult, is
 * downsampled by getBitmapFromReturnedImage, and is stored as base64 in encodedFrontImage or
 * encodedRearImage by setReturnedBitmap. Text watchers and setReturnedBitmap call setBtnClickable
 * to restyle the next button. On click, isValidWhenClick gates UpgradeAccountAsyntask, which reads
 * those same fields, posts them and turns the JSON reply into a dialog.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.forward.WhatsappCameraActivity
import com.pelneno.UChatPay.chat.customWidget.photoeditor.CropImageActivity
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.upgrade.mykad.MyKadUpgradeFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomViewPager
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is itself the click listener that initView registers on the image areas and the
 * next button. The ServiceCallBack methods further down have empty bodies, so the upload result is
 * handled inside UpgradeAccountAsyntask instead.
 */
class UpgradeAccountFragment : Fragment(),View.OnClickListener,ServiceCallBack {
    private var accountDetailsProgress: ProgressDialog? = null
    lateinit var mContext: Context
    private var prefManager: PrefManager? = null
    /**
     * Holds the raw response body. doInBackground writes it on the worker thread and onPostExecute
     * reads it afterwards, so the AsyncTask's ordering is what hands the value across threads.
     */
    private var getFavResult: String? = null
    lateinit var mView :View
    /**
     * The first six characters of the MyKad field. isBelow18 parses them as a yyMMdd birth date.
     */
    var firstSixChars:String = ""
    var checkAttachment :String = ""
    lateinit var upgradeAccPassPassportNumberEdtText:TextInputEditText
    lateinit var upgradeAccPassNameEdtText:TextInputEditText
    lateinit var mCameraFrontImage : ImageView
    lateinit var mCameraRearImage :ImageView
    lateinit var rear_image_layout: LinearLayout
    lateinit var front_image_layout: LinearLayout
    lateinit var relativeSecond:RelativeLayout
    /**
     * A base64 JPEG of the captured front image. An empty string means no image yet, and isValid,
     * isValidWhenClick and doInBackground all test for exactly "".
     */
    internal var encodedFrontImage = ""
    /**
     * The rear counterpart of encodedFrontImage. Only the MyKad form requires it.
     */
    internal var encodedRearImage = ""
    lateinit var relativeOne:RelativeLayout
    lateinit var upgrade_type_text1:TextView
    lateinit var upgrade_type_text2:TextView
    lateinit var text_input_layout1:TextInputLayout
    lateinit var img_upay:TextView
    lateinit var upgradeAccTvName:ConstraintLayout
    lateinit var upgradeAccTvIcNumber:ConstraintLayout
    lateinit var myKad_selected_view:View
    lateinit var passPort_selected_view:View
    val TAG = "IdentityOcr"
    /**
     * Picks the validation branch and the front-image preview. initView sets it together with
     * isPassport, and switchFragmentAlert changes both.
     */
    internal var isMyKad = true
    internal var isPassport = false
    /**
     * Set by the MyKad text watcher, and only once the field has at least seven characters.
     * Shortening the text below that keeps the last result, which isValid and isValidWhenClick
     * then still use.
     */
    var isBelow18 = false
    internal var mOCREnable = false
    private var mPagerAdapter: PagerAdapter? = null
    /**
     * Chooses the request payload branch in doInBackground. Only initView sets it, and it defaults
     * to true, so a nationality matching neither string sends the MyKad payload.
     */
    var flagMyID = true
    /**
     * True means the next returned photo is the front image and false means the rear. onClick sets
     * it before the chooser opens, and onActivityResult reads it when the photo arrives, possibly
     * much later.
     */
    var flagFrontRear = true
    /**
     * These request codes must stay distinct, because onActivityResult and
     * onRequestPermissionsResult route results purely by code.
     */
    val REQUEST_CAMERA_CODE = 111
    val REQUEST_CODE_SELECT_IMAGE = 112
    val REQUEST_CODE_CROP = 113
    val REQUEST_CAMERA_PERMISSION = 114
    val REQUEST_STORAGE_PERMISSION = 115
    val REQUEST_READ_STORAGE_PERMISSION = 116
    internal lateinit var ImageCaptureUri: Uri
    lateinit var upgradeAccNameInput:TextInputLayout
    lateinit var upgradeAccIcNumberInput:TextInputLayout
    /**
     * Compared as an exact string in initView: "Malaysian" selects the MyKad form and
     * "Non-Malaysian" selects the passport form.
     */
    var nationality:String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_upgrade_account_fragment, container, false)
        // Must be assigned before initView, addFocusChange and setTextWatcher, because they all
        // find their views through mView.
        mView = view
        myKadUpgradeFragmentViewModel = MyKadUpgradeFragmentViewModel()
        prefManager = PrefManager(activity)
        val bundle : Bundle ?= arguments
        if (bundle != null) {
            // If the key is missing, getString returns null and Kotlin's toString on it yields the
            // text "null". That matches neither branch in initView, so no form visibility is
            // changed.
            nationality = bundle.getString("nationality").toString()



        }
        upgradeAccNameInput = mView.findViewById<TextInputLayout>(R.id.upgradeAccNameInput)
        upgradeAccIcNumberInput = mView.findViewById<TextInputLayout>(R.id.upgradeAccIcNumberInput)
        upgradeAccTvName = mView.findViewById<ConstraintLayout>(R.id.upgradeAccTvName)
        upgradeAccTvIcNumber = mView.findViewById<ConstraintLayout>(R.id.upgradeAccTvIcNumber)
        // initView runs after nationality is read, because it branches on that value.
        initView()
        addFocusChange()
        setTextWatcher()


        return mView
    }

    /**
     * On focus, each field's outline gets the dark border and Utility applies the focused padding.
     * On losing focus, the unfocused padding is restored only when the field is empty, so a filled
     * field keeps the focused spacing.
     */
    private fun addFocusChange() {
        // Holds the name field upgradeAccNameEdtText, whatever the variable name suggests.
        var icNumberEdtText: TextInputEditText = mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText)
        icNumberEdtText.setOnFocusChangeListener { v, hasFocus ->
            try {

                if (hasFocus) {
                    upgradeAccTvName.background = activity?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.button_round_with_border_dark_black
                        )
                    }
                    Utility.getInstance().setPaddingWhenFoucs(
                        requireActivity(),
                        mView.findViewById<TextInputLayout>(R.id.upgradeAccNameInput)
                    )
                } else {
                    if (icNumberEdtText.text.toString() == "") {
                        upgradeAccTvName.background = activity?.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.button_round_with_border_dark_black
                            )
                        }
                        Utility.getInstance().setPaddingWhenNotFoucs(
                            requireActivity(),
                            mView.findViewById<TextInputLayout>(R.id.upgradeAccNameInput)
                        )
                    }
                }
            }catch(e:Exception){
                e.printStackTrace()
            }
        }

        // Holds the masked MyKad number field upgradeAccIcNumberEdtText.
        var contactNumberEdtText: MaskedEditText = mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText)
        contactNumberEdtText.setOnFocusChangeListener { v, hasFocus ->
            try{
                if (hasFocus) {
                    upgradeAccTvIcNumber.background = activity?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.button_round_with_border_dark_black
                        )
                    }
                    Utility.getInstance().setPaddingWhenFoucs(
                        requireActivity(),
                        upgradeAccIcNumberInput
                    )
                } else {

                    if (contactNumberEdtText.text.toString() == "") {

                        upgradeAccTvIcNumber.background = activity?.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.button_round_with_border_dark_black
                            )
                        }
                        Utility.getInstance().setPaddingWhenNotFoucs(
                            requireActivity(),
                            upgradeAccIcNumberInput
                        )
                    }
                }
            }
            catch (e:Exception){
                e.printStackTrace()
            }
        }

    }
    /**
     * The MyKad branch wires both the front and back image areas. The passport branch wires only
     * the passport front area, since a passport needs one photo. Both branches hide the tab layout
     * and pager. The next button is wired in every case, even when neither branch runs.
     */
    fun initView(){

        upgradeAccPassNameEdtText = mView.findViewById<TextInputEditText>(R.id.upgradeAccPassNameEdtText)
        upgradeAccPassPassportNumberEdtText = mView.findViewById<TextInputEditText>(R.id.upgradeAccPassPassportNumberEdtText)



        // This comparison is case-sensitive, while the MyKad text watcher compares with ignoreCase
        // set to true.
        if(nationality.equals("Malaysian")) {
            flagMyID = true
            isMyKad = true
            isPassport = false
            mView.findViewById<View>(R.id.upgradeAccMyKad).visibility = View.VISIBLE
            mView.findViewById<View>(R.id.upgradeAccPassport).visibility = View.GONE
            mView.findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            mView.findViewById<CustomViewPager>(R.id.viewPager).visibility = View.GONE
            mView.findViewById<ConstraintLayout>(R.id.upgradeAccClBackImage).setOnClickListener(this)
            mView.findViewById<ConstraintLayout>(R.id.upgradeAccClFrontImage).setOnClickListener(this)
            mView.findViewById<TextInputLayout>(R.id.upgradeAccIcNumberInput)
                .setHint(resources.getString(R.string.mykad_number))
        }
        else if(nationality.equals("Non-Malaysian")){
            flagMyID = false
            isMyKad = false
            isPassport = true
            mView.findViewById<View>(R.id.upgradeAccMyKad).visibility = View.GONE
            mView.findViewById<View>(R.id.upgradeAccPassport).visibility = View.VISIBLE
            mView.findViewById<ConstraintLayout>(R.id.upgradeAccPassClFrontImage).setOnClickListener(this)
            mView.findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            mView.findViewById<CustomViewPager>(R.id.viewPager).visibility = View.GONE

        }

        mView.findViewById<Button>(R.id.upgradeAccNextBtn).setOnClickListener(this)

    }
    /**
     * v!! throws if the callback ever gets a null view. The chooser lists a single "Camera" entry,
     * and selecting it goes through callCameraPermissionMethod, which either opens the camera or
     * requests permissions first.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.upgradeAccClBackImage->{
                // false marks the pending photo as the rear image. The flag stays set until
                // another image area is tapped.
                flagFrontRear = false
                val mOption :Array<CharSequence> = arrayOf<CharSequence>("Camera")
                val mBuilder = AlertDialog.Builder(activity)
                mBuilder.setItems(mOption, DialogInterface.OnClickListener { di, i ->
                    when(i) {
                        0-> {
                            callCameraPermissionMethod()
                        }
                        1->{
                            callGalleryPermissionMethod()
                        }
                    }
                })
                mBuilder.show()
            }
            R.id.upgradeAccClFrontImage->{
                flagFrontRear = true
                val mOption :Array<CharSequence> = arrayOf<CharSequence>("Camera")
                val mBuilder = AlertDialog.Builder(activity)
                mBuilder.setItems(mOption, DialogInterface.OnClickListener { di, i ->
                    when(i) {
                        0-> {
                            callCameraPermissionMethod()
                        }
                        1->{
                            callGalleryPermissionMethod()
                        }
                    }
                })
                mBuilder.show()
            }
            R.id.upgradeAccNextBtn->{

                // AsyncTask instances can execute only once, so every valid click builds a new
                // task. Repeated clicks can therefore start overlapping uploads.
                if(isValidWhenClick()) {
                    var upgradeAccountAsyntask: UpgradeAccountAsyntask = UpgradeAccountAsyntask()
                    upgradeAccountAsyntask.execute()
                }
            }
            R.id.upgradeAccPassClFrontImage->{
                flagFrontRear = true
                val mOption :Array<CharSequence> = arrayOf<CharSequence>("Camera")
                val mBuilder = AlertDialog.Builder(activity)
                mBuilder.setItems(mOption, DialogInterface.OnClickListener { di, i ->
                    when(i) {
                        0-> {
                            callCameraPermissionMethod()
                        }
                        1->{
                            callGalleryPermissionMethod()
                        }
                    }
                })
                mBuilder.show()

            }


        }
    }
    /**
     * The camera opens directly only when CAMERA, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE
     * are all granted. Otherwise four permissions are requested, and onRequestPermissionsResult
     * reads the answers under REQUEST_CAMERA_PERMISSION.
     */
    fun callCameraPermissionMethod(){
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            useCameraFunction()
        }
        else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                REQUEST_CAMERA_PERMISSION
            )
        }
    }
    /**
     * RxPermissions emits true only when every listed permission is granted. A single denial sends
     * the user to the app settings through Utility instead of opening the picker.
     */
    fun callGalleryPermissionMethod(){
        val rxPermissions = RxPermissions(requireActivity())
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe(object : io.reactivex.functions.Consumer<Boolean> {
                override fun accept(aBoolean: Boolean) {
                    if (aBoolean) {
                        useGalleryFunction()
                    }
                    else
                        Utility.getInstance().goToSettings(requireActivity())
                }
            })
    }
    /**
     * After each edit, every watcher reruns setBtnClickable so the next button's style follows
     * isValid. The name and passport watchers call it unconditionally.
     */
    fun setTextWatcher(){
        mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // For any other nationality this watcher does nothing, so edits to the MyKad field
                // do not restyle the button there.
                if (nationality.equals("Malaysian",true)) {
                    // The age check waits for a seventh character so that the six date characters
                    // are complete. For example, text starting 050312 gives firstSixChars
                    // "050312". The check then reruns on every later edit, so an under-age number
                    // reopens the dialog on each keystroke.
                    if (s!!.length >= 7) {

                        firstSixChars = s.subSequence(0, 6).toString()
                        // Calls the function isBelow18 and stores its result in the property of
                        // the same name.
                        isBelow18 = isBelow18(firstSixChars)
                        if (isBelow18) {
                            displayBelow18Dialog()
                        } else {

                            setBtnClickable()
                        }

                    }
                    else {

                        setBtnClickable()

                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        mView.findViewById<TextInputEditText>(R.id.upgradeAccPassNameEdtText).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        mView.findViewById<TextInputEditText>(R.id.upgradeAccPassPassportNumberEdtText).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                setBtnClickable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }


    /**
     * onPreExecute shows the shared progress bar, doInBackground builds and posts the form, and
     * onPostExecute hides the bar and interprets the reply. The returned string is always empty;
     * the body travels through getFavResult.
     */
    inner class UpgradeAccountAsyntask:AsyncTask<String,String,String>(){
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }


        override fun doInBackground(vararg params: String): String {
            // The bearer token comes from PrefManager and the "sk" value from
            // BaseActivity.getSK("account"). Both are attached before any form fields.
            var client = RestClient(BaseActivity.getMainURL() + "/api/iapplicant/up")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("account"))
            // "[{}]" is sent when the document images are missing
            var fileParam = "[{}]"
            // Branches on flagMyID, not isMyKad, so switchFragmentAlert's change of form does not
            // change which payload is built.
            if(flagMyID) {
                client.AddParam("udti","36")
                // rawText is the MaskedEditText value without its mask characters, so only the
                // typed digits are sent.
                client.AddParam("udiv",mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).rawText.toString())
                client.AddParam("udfn",mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text.toString())
                client.AddParam("udp","")
                try {
                    // imageAray and type pair up by index, so the front image goes with the first
                    // code and the rear image with the second.
                    var imageAray = arrayOf(encodedFrontImage, encodedRearImage)
                    var type = arrayOf("72","221")

                    var mainArray = JSONArray()
                    // The array is built only when both images exist. Otherwise fileParam keeps
                    // "[{}]".
                    if(encodedFrontImage != "" && encodedRearImage != "" ) {
                        for (i in 0..1) {
                            try {
                                var verificationObject = JSONObject()
                                verificationObject.put(
                                    "upfile",
                                    "data:image/jpeg;base64,${imageAray[i]}"
                                )
                                verificationObject.put("uaati", type[i])
                                mainArray.put(verificationObject)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                // A failed put stops the loop, so fileParam then holds only the
                                // entries added before the failure. For example, a failure on the
                                // rear entry leaves a one-element array.
                                break
                            }
                        }
                        // The result looks like
                        // [{"upfile":"data:image/jpeg;base64,...","uaati":"72"},{"upfile":"...","uaati":"221"}].
                        fileParam = mainArray.toString()
                    }

                    client.AddParam("file", fileParam)
                    client.AddParam("user_type","601")
                }
                catch (e:JSONException){
                    e.printStackTrace()
                }
            }
            else {

                // The passport payload sends an empty udiv and puts the passport number in udp,
                // the reverse of the MyKad branch.
                client.AddParam("udti","234")
                client.AddParam("udiv","")
                client.AddParam("udfn",mView.findViewById<TextInputEditText>(R.id.upgradeAccPassNameEdtText).text.toString())
                client.AddParam("udp",mView.findViewById<TextInputEditText>(R.id.upgradeAccPassPassportNumberEdtText).text.toString())
                try {
                    var imageAray = arrayOf(encodedFrontImage,encodedRearImage)
                    var type = arrayOf("188","222")
                    var mainArray = JSONArray()
                    // Only the front image is required here, but the loop still runs for index 1.
                    // The rear entry therefore carries whatever encodedRearImage holds, which is
                    // just the data-URI prefix when it is empty.
                    if(encodedFrontImage != "" ) {
                        for (i in 0..1) {
                            try {
                                var verificationObject = JSONObject()
                                verificationObject.put(
                                    "upfile",
                                    "data:image/jpeg;base64,${imageAray[i]}"
                                )
                                verificationObject.put("uaati", type[i])
                                mainArray.put(verificationObject)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                break
                            }

                        }
                        fileParam = mainArray.toString()
                    }
                    client.AddParam("file", fileParam)
                    client.AddParam("user_type","600")
                }
                catch (e:JSONException){
                    e.printStackTrace()
                }
            }
            try
            {
                // Failures are printed and swallowed. getFavResult then takes whatever
                // client.response holds, and onPostExecute handles a null or empty value as a
                // failed request.
                client.Execute1(RestClient.RequestMethod.POST)
            }
            catch (e:Exception)
            {
                e.printStackTrace()

            }

            getFavResult = client.response
            return ""
        }

        /**
         * A null or empty body shows noInternetConnection. A body whose "error" is a non-empty
         * JSON string has its "message" shown in an alert. A body without an "error" key makes
         * getString throw, and the outer catch passes the body to tranSuccess. So the success path
         * depends on that key being absent.
         */
        override fun onPostExecute(result: String) {

            AppProgressBar.getInstance().cancelProgress()
            if (getFavResult != null && getFavResult!!.isNotEmpty()) {
                var msg = ""
                try {
                    val getObject = JSONObject(getFavResult!!)
                    msg = getObject.getString("error")

                    if (msg.isNotEmpty()) {
                        try {
                            // The error value must itself be JSON text. If it is not, this parse
                            // fails and the empty catch shows no alert at all.
                            msg = JSONObject(msg).getString("message")
                            val alert = AlertDialog.Builder(activity)
                                .setCancelable(false).setTitle("Zapp")
                                .setMessage(msg)
                                .setPositiveButton("Close") { _, _ -> }
                            alert.show()
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            // JSONObject.getString coerces a nested object to its JSON text, so
                            // "data" may be either an object or a string containing JSON.
                            var msgObject: String = JSONObject(getFavResult!!).getString("data")
                            var jsonObj: JSONObject? = null
                            jsonObj = JSONObject(msgObject)
                            if (jsonObj.getString("transaction_pin_confirm").equals("Yes", true)) {

                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Also reached when the body is not JSON at all. tranSuccess then fails to
                    // parse it and only prints a trace, so the user sees nothing.
                    tranSuccess(getFavResult!!)
                }
            } else {
                noInternetConnection()
            }

            super.onPostExecute(result)
        }
    }
    /**
     * Shown only when the response body is null or empty, with the generic try-again string from
     * resources.
     */
    private fun noInternetConnection() {
        val noInternetMessage = resources.getString(R.string.something_wrong_try_again_later)
        val alert = AlertDialog.Builder(activity)
            .setCancelable(false).setTitle("Zapp")
            .setMessage(noInternetMessage)
            .setPositiveButton("Okay") { _, _ -> }
        alert.show()
    }
    /**
     * Shows the success dialog only when data.type equals "Applicant", ignoring case. Any other
     * type, or a missing key, shows nothing. For example, {"data":{"type":"Applicant"}} opens
     * displayDialog.
     */
    fun tranSuccess(result:String){

        var msg = ""
        try {
            val getObject = JSONObject(result)
            msg = getObject.getString("data")
            var jsonObj :JSONObject? = null
            jsonObj = JSONObject(msg)
            if (jsonObj.getString("type").equals("Applicant", true)) {
                displayDialog()
            }

        }
        catch (e: JSONException) {


            e.printStackTrace()
        }
    }

    /**
     * These ServiceCallBack hooks are empty; the upload in this fragment goes through
     * UpgradeAccountAsyntask.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
    }
    /**
     * Sets the shared static flags on BaseActivity to gallery mode and clears picturePath before
     * the picker opens. The chosen image returns under REQUEST_CODE_SELECT_IMAGE.
     */
    private fun useGalleryFunction() {
        BaseActivity.useCamera = false
        BaseActivity.useGallery = true
        checkAttachment = "Attachment1"
        BaseActivity.picturePath = ""
        val photoPickerIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        photoPickerIntent.type = "image/*"
        startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_IMAGE)
    }
    /**
     * The camera activity is expected to finish with RESULT_OK and an "imagePath" extra.
     * onActivityResult parses that extra as a Uri under REQUEST_CAMERA_CODE.
     */
    private fun useCameraFunction() {
        BaseActivity.useCamera = true
        BaseActivity.useGallery = false
        checkAttachment = "Attachment1"
        BaseActivity.picturePath = ""
        val camera_intent = Intent(activity, WhatsappCameraActivity::class.java)
        camera_intent.putExtra("fromActivity", "upgradeAccount")
        startActivityForResult(camera_intent, REQUEST_CAMERA_CODE)
    }
    /**
     * A null bitmap, for example from a failed decode, changes nothing. Otherwise the bitmap is
     * stored as base64 JPEG in the slot chosen by flagFrontRear and shown in the matching preview,
     * and then the button style is refreshed.
     */
    private fun setReturnedBitmap(flagFrontRear: Boolean, bitmap: Bitmap?) {

        if (bitmap != null) {

            if (flagFrontRear) {
                val bao = ByteArrayOutputStream()
                // Quality 100 with the roughly 800-pixel-bounded bitmap from
                // getBitmapFromReturnedImage sets the upload size. The stored data comes from the
                // untransformed bitmap, so the server gets the full frame while the preview is
                // center-cropped with rounded corners.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao)
                encodedFrontImage = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT)

                // The front preview depends on isMyKad. The MyKad form swaps clImageView1 in for
                // clImageView2, while the passport form hides its camera icon and label and shows
                // its own image view.
                if (isMyKad) {
                    mView.findViewById<ConstraintLayout>(R.id.clImageView1).visibility = View.VISIBLE
                    mView.findViewById<ConstraintLayout>(R.id.clImageView2).visibility = View.GONE
                    //set image to imageview
                    val requestBuilder: RequestBuilder<Drawable> = Glide.with(mView.context)
                        .load(bitmap)
                        .apply(
                            RequestOptions().transforms(
                                CenterCrop(), RoundedCorners(10)
                            )
                        )
                        .override(
                            mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage).width,
                            mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage).height
                        )

                    // Glide's override sizes the decode to the preview view's current width and
                    // height, so those must be measured by the time a photo returns.
                    requestBuilder.into(mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage))
                } else {
                    mView.findViewById<ImageView>(R.id.upgradeAccPassIvRoundedCameraIcon).visibility =
                        View.GONE //gone hidden
                    mView.findViewById<TextView>(R.id.upgradeAccPassTvFrontImg).visibility =
                        View.GONE //gone hidden
                    mView.findViewById<ImageView>(R.id.upgradeAccPassIvFrontImage).visibility =
                        View.VISIBLE
                    //set image to imageview
                    val requestBuilder: RequestBuilder<Drawable> = Glide.with(mView.context)
                        .load(bitmap)
                        .apply(
                            RequestOptions().transforms(
                                CenterCrop(), RoundedCorners(10)
                            )
                        )
                        .override(
                            mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage).width,
                            mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage).height
                        )

                    requestBuilder.into(mView.findViewById<ImageView>(R.id.upgradeAccPassIvFrontImage))
                }

            } else {

                // A rear image exists only on the MyKad form, so this branch touches only MyKad
                // back-image views. Unlike the front branch, it loads with no size override.
                mView.findViewById<ImageView>(R.id.ivRoundedCameraIcon2).visibility =
                    View.GONE //gone hidden
                mView.findViewById<TextView>(R.id.upgradeAccTvBackImg).visibility =
                    View.GONE //gone hidden
                mView.findViewById<ImageView>(R.id.upgradeAccIvBackImage).visibility =
                    View.VISIBLE

                val bao = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao)
                encodedRearImage = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT)
                val requestBuilder: RequestBuilder<Drawable> = Glide.with(mView.context)
                    .load(bitmap)
                    .apply(
                        RequestOptions().transforms(
                            CenterCrop(), RoundedCorners(10)
                        )
                    )


                requestBuilder.into(mView.findViewById<ImageView>(R.id.upgradeAccIvBackImage))
            }

            setBtnClickable()

        }

    }
    /**
     * If either camera image view is empty, the first panel is shown and the second hidden. The
     * hint, both type labels and the helper text are then relabelled for MyKad or passport
     * according to isMyKad.
     */
    private fun changeView() {
        if(mCameraFrontImage.drawable == null ||
            mCameraRearImage.drawable == null) {
            relativeOne.visibility = View.VISIBLE
            relativeSecond.visibility = View.GONE
        }
        if(isMyKad){
            passPort_selected_view.visibility =  View.GONE
            myKad_selected_view.visibility =  View.VISIBLE

            text_input_layout1.setHint(resources.getString(R.string.mykad_number))
            upgrade_type_text1.setText(resources.getString(R.string.mykad))
            upgrade_type_text2.setText(resources.getString(R.string.mykad))
            img_upay.setText(resources.getString(R.string.mykad_text))
        }
        else {
            passPort_selected_view.visibility =  View.VISIBLE

            myKad_selected_view.visibility =  View.GONE
            text_input_layout1.setHint(resources.getString(R.string.passport_number))
            upgrade_type_text1.setText(resources.getString(R.string.passport))
            upgrade_type_text2.setText(resources.getString(R.string.passport))
            img_upay.setText(resources.getString(R.string.passport_text))
        }
    }
    /**
     * Returns true at the first filled item it finds, checking in order the raw MyKad digits, the
     * name, the front drawable and the rear drawable. Returns false only when all four are empty.
     */
    fun checkIfHaveValue():Boolean{

        if(mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).rawText.toString().length != 0)
            return true
        if(mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text.toString().length != 0)
            return true
        if(mCameraFrontImage.drawable != null)
            return true
        if(mCameraRearImage.drawable != null)
            return true
        return false
    }
    /**
     * Confirms a switch between forms. Position 0 selects MyKad and any other position selects
     * passport. clearFields runs before the flags change, so the old form's data is dropped first.
     */
    private fun switchFragmentAlert(position: Int) {
        var dialog: androidx.appcompat.app.AlertDialog? = null
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
        builder.setTitle("UPAY")
        builder.setCancelable(false)
        builder.setMessage("Are you sure to switch?")

        val dialogClickListener = DialogInterface.OnClickListener { di, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    if (position == 0) {
                        clearFields()
                        isMyKad = true
                        isPassport = false
                        changeView()
                    } else {
                        clearFields()
                        isMyKad = false
                        isPassport = true
                        changeView()
                    }
                    // dialog is assigned by create() before show(), so it is non-null by the time
                    // a button can be pressed.
                    dialog!!.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog!!.dismiss()

            }
        }
        builder.setPositiveButton("YES", dialogClickListener)
        builder.setNegativeButton("NO", dialogClickListener)
        dialog = builder.create()
        dialog.show()
    }
    /**
     * Clears only the MyKad name and number fields, not the passport fields. It also resets both
     * encoded images and the shared picturePath. Clearing each field fires its text watcher, so
     * the button style is re-evaluated along the way.
     */
    fun clearFields() {
        mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text!!.clear()
        mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text!!.clear()
        BaseActivity.picturePath = ""
        encodedFrontImage = ""
        encodedRearImage = ""
        if (mCameraFrontImage.drawable != null) {

            mCameraFrontImage.setImageDrawable(null)
            mCameraFrontImage.visibility = View.INVISIBLE
            front_image_layout.visibility = View.VISIBLE

        }
        if (mCameraRearImage.drawable != null) {

            mCameraRearImage.setImageDrawable(null)
            mCameraRearImage.visibility = View.INVISIBLE
            rear_image_layout.visibility = View.VISIBLE

        }
    }
    override fun onResume() {
        super.onResume()

    }
    /**
     * Decodes in two passes. The first pass reads only the bounds so that calculateInSampleSize
     * can pick a sample factor. The stream is then reopened, because the first decode consumed it.
     * Returns null when the second decode fails.
     */
    fun getBitmapFromReturnedImage(selectedImage: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {

        var imageStream: InputStream? = requireActivity().contentResolver.openInputStream(selectedImage)
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(imageStream, null, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // Decode bitmap with inSampleSize set
        imageStream!!.close()
        imageStream = requireActivity().contentResolver.openInputStream(selectedImage)
        options.inJustDecodeBounds = false
        // use closes the second stream even if decoding throws.
        return imageStream.use { BitmapFactory.decodeStream(it, null, options) }
    }
    /**
     * Example with 4000x3000 bounds and a requested 800x800: the halves are 1500 and 2000. The
     * loop goes 1 to 2, then stops because 750 is not greater than 800, so it returns 2 and the
     * decode comes out at about 2000x1500. A 1000x500 image enters the if, but 250 fails the loop
     * test and it returns 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Entered when either side exceeds the request, but the loop needs both halves to stay
        // above it. A very wide or very tall image can therefore return 1.
        if (height > reqHeight || width > reqWidth) {

            val heightRatio = height / 2
            val widthRatio = width / 2

            // Largest power of two that keeps both halved dimensions above the requested size
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {

                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the static picturePath shared through BaseActivity when this view goes away.
        BaseActivity.picturePath = ""
    }
    /**
     * Runs the same checks as isValid but shows a toast for the first failure. The MyKad branch
     * also requires exactly twelve raw digits or more, and shows the below-18 dialog instead of
     * returning true.
     */
    fun isValidWhenClick():Boolean{
        if(isMyKad){
            // This emptiness test uses the field text, while the length check further down uses
            // rawText.
            if(mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text.toString() == ""){
                Toast.makeText(activity,"Please fill all details..",Toast.LENGTH_LONG).show()
                return false
            }
            if(mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text.toString() == ""){
                Toast.makeText(activity,"Please fill all details..",Toast.LENGTH_LONG).show()
                return false
            }
            if(encodedFrontImage == ""){

                Toast.makeText(activity,"Please upload front image of myKad",Toast.LENGTH_LONG).show()
                return false
            }
            if(encodedRearImage == ""){

                Toast.makeText(activity,"Please upload back image of myKad",Toast.LENGTH_LONG).show()
                return false
            }
            if(isMyKad){
                // Example: typing eleven digits leaves rawText at 11, which shows the twelve-digit
                // toast and returns false.
                val length = mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).rawText.toString().length
                if(length < 12 ){
                    Toast.makeText(activity,"MyKad number must be 12 digits",Toast.LENGTH_LONG).show()
                    return false
                }

            }
            if(isMyKad){
                // When isBelow18 is set, the dialog is shown and control falls through to the
                // final return false, so the upload does not start.
                if(isBelow18)
                    displayBelow18Dialog()
                else
                    return true
            }


        }
        else{
            if(mView.findViewById<TextInputEditText>(R.id.upgradeAccPassNameEdtText).text.toString() == ""){
                Toast.makeText(activity,"Please fill all details..",Toast.LENGTH_LONG).show()
                return false
            }
            if(mView.findViewById<TextInputEditText>(R.id.upgradeAccPassPassportNumberEdtText).text.toString() == ""){
                Toast.makeText(activity,"Please fill all details..",Toast.LENGTH_LONG).show()
                return false
            }

            if(encodedFrontImage == ""){
                Toast.makeText(activity,"Please fill all details..",Toast.LENGTH_LONG).show()
                return false
            }
            return true
        }

        return false
    }
    lateinit var myKadUpgradeFragmentViewModel:MyKadUpgradeFragmentViewModel
    /**
     * A silent check used only to style the button. Unlike isValidWhenClick, it has no
     * twelve-digit rule, so the button can look enabled while a click still refuses the form.
     */
    fun isValid():Boolean{
        if(isMyKad){
            if(mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text!!.length == 0){
                return false
            }
            if(mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text!!.length == 0){
                return false
            }
            if(isBelow18){
                return false
            }
            if(encodedFrontImage == ""){
                return false
            }
            if(encodedRearImage == ""){
                return false
            }
        }
        else{
            if(mView.findViewById<TextInputEditText>(R.id.upgradeAccPassNameEdtText).text!!.length == 0){
                return false
            }
            if(mView.findViewById<TextInputEditText>(R.id.upgradeAccPassPassportNumberEdtText).text!!.length == 0){
                return false
            }
            if(encodedFrontImage == ""){
                return false
            }
        }
        return true
    }
    /**
     * Only restyles the button. It stays clickable either way, because the real gate is
     * isValidWhenClick on click.
     */
    fun setBtnClickable(){
        if(isValid()){
            mView.findViewById<Button>(R.id.upgradeAccNextBtn).setTextColor(ContextCompat.getColor(requireActivity(),R.color.white))
            mView.findViewById<Button>(R.id.upgradeAccNextBtn).setBackground(ContextCompat.getDrawable(requireActivity(),R.drawable.button_round))
        }
        else{

            mView.findViewById<Button>(R.id.upgradeAccNextBtn).setTextColor(ContextCompat.getColor(requireActivity(),R.color.upgragdeAccBtnTxtGrayColor))
            mView.findViewById<Button>(R.id.upgradeAccNextBtn).setBackground(ContextCompat.getDrawable(requireActivity(),R.drawable.button_round_grey))

        }
    }
    /**
     * An empty result or any denied entry leads to the app settings. The entries follow the
     * requested array order: index 0 is CAMERA, index 1 is RECORD_AUDIO and index 2 is
     * WRITE_EXTERNAL_STORAGE.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            useCameraFunction()
                        } else
                            Utility.getInstance().goToSettings(requireActivity())

                    } else
                        Utility.getInstance().goToSettings(requireActivity())

                } else
                    Utility.getInstance().goToSettings(requireActivity())

            } else
                Utility.getInstance().goToSettings(requireActivity())

        }


    }
    /**
     * Camera and crop results both decode "imagePath" to within about 800 pixels and store it in
     * the slot chosen by the current flagFrontRear. A gallery pick is first copied to a file and
     * sent through the crop activity, and the cropped image comes back through the
     * REQUEST_CODE_CROP branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // data!! throws if the activity returns RESULT_OK without an intent.
                if (data!!.hasExtra("imagePath")) {
                    var image_uri = Uri.parse(data.getStringExtra("imagePath"))

                    var returnedImage: Bitmap? =
                        getBitmapFromReturnedImage(image_uri, 800, 800)

                    setReturnedBitmap(flagFrontRear, returnedImage)
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data!!.hasExtra("imagePath")) {
                    var image_uri = Uri.parse(data.getStringExtra("imagePath"))

                    var returnedImage: Bitmap? =
                        getBitmapFromReturnedImage(image_uri, 800, 800)
                    setReturnedBitmap(flagFrontRear, returnedImage)
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {

            try {

                val selectedImage = Uri.parse(data!!.data.toString())
                // The copy goes to external storage, under the folder named by app_folder_name and
                // then an "Image" subfolder. mkdirs creates any missing levels.
                val root = File(
                    Environment.getExternalStorageDirectory().toString(),
                    resources.getString(R.string.app_folder_name)
                )
                val myDir = File(root, "Image")
                if (!myDir.exists()) {
                    myDir.mkdirs()
                }

                // The file name is the current time in milliseconds plus ".jpg", so picks made in
                // different milliseconds never overwrite each other.
                val file = File(myDir.absolutePath, System.currentTimeMillis().toString() + ".jpg")
                var inputStream: InputStream? = requireActivity().contentResolver.openInputStream(selectedImage)
                var fileOutputStream: FileOutputStream? = null
                fileOutputStream = FileOutputStream(file)

                var buffer = ByteArray(1024)
                // Copies in 1024-byte chunks until read returns -1. A null stream gives a count of
                // 0 and leaves the file empty.
                var byteCount = inputStream?.read(buffer) ?: 0
                while (byteCount > 0) {
                    fileOutputStream!!.write(buffer, 0, byteCount)
                    byteCount = inputStream!!.read(buffer)
                }

                fileOutputStream!!.close()

                inputStream?.close()

                var intent = Intent(activity, CropImageActivity::class.java)
                intent.putExtra("fromActivity", "upgradeAccount")
                intent.putExtra("imagePath", file.absolutePath)
                // The crop activity gets the copied file's path and is expected to return an
                // "imagePath" extra, which the REQUEST_CODE_CROP branch decodes.
                startActivityForResult(intent, REQUEST_CODE_CROP)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A transparent, full-screen success dialog built from success_dialog. The circle and tick
     * views are hidden in favour of the upgrade image.
     */
    fun displayDialog(){
        var dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.success_dialog)
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val btnClose: Button = dialog.findViewById<Button>(R.id.succesDoneBtn)
        val successMessage: TextView = dialog.findViewById<TextView>(R.id.successMessage)
        val statusText: TextView = dialog.findViewById<TextView>(R.id.successTvStatus)
        val imageView: ImageView = dialog.findViewById(R.id.ivZappLogo)
        val circleImage = dialog.findViewById<ImageView>(R.id.ivCircleBackground)
        val whiteTick = dialog.findViewById<ImageView>(R.id.ivWhiteTick)
        circleImage.setVisibility(View.GONE)
        whiteTick.setVisibility(View.GONE)
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.lola_upgrade_success)
        statusText.setText("Premium Account Upgrade Is In Process")
        successMessage.setText("We are processing your request and it will take up to \n1 business day to complete.")
        btnClose.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            val intent =  Intent(activity, HomeScreenActivityViewNew::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing home-screen
            // instance in the task. The host activity is then finished as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requireActivity().startActivity(intent)
            requireActivity().finish()
        })
        dialog.show()
    }
    /**
     * Reuses the success_dialog layout with red status text. Its close button only dismisses,
     * leaving the form in place. Each call builds a new Dialog, so repeated triggers from the text
     * watcher stack dialogs.
     */
    fun displayBelow18Dialog() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val layout = dialog.findViewById<ConstraintLayout>(R.id.dialogMain)
        layout.setBackgroundColor(resources.getColor(android.R.color.transparent))
        val btnClose = dialog.findViewById<Button>(R.id.succesDoneBtn)
        val successMessage = dialog.findViewById<TextView>(R.id.successMessage)
        val statusText = dialog.findViewById<TextView>(R.id.successTvStatus)

        val imageView = dialog.findViewById<ImageView>(R.id.ivZappLogo)
        val circleImage = dialog.findViewById<ImageView>(R.id.ivCircleBackground)
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.lola_cr_process)
        val whiteTick = dialog.findViewById<ImageView>(R.id.ivWhiteTick)
        circleImage.visibility = View.GONE
        whiteTick.visibility = View.GONE
        statusText.setTextColor(Color.parseColor("#c2001d"))
        statusText.text = "Below 18 Years Old?"
        successMessage.text =
            "In order for you to upgrade to premium, you need to be 18 years old and above."
        btnClose.text = "Close"
        btnClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
    /**
     * Converts the six yyMMdd characters to yyyy-MM-dd with formatDate, parses that into a
     * Calendar, and compares getAge with 18. An age of exactly 18 counts as not below.
     */
    fun isBelow18(myKad: String): Boolean {
        val formattedBirthDay = formatDate(myKad)

        val birthDay = Calendar.getInstance()
        val date = SimpleDateFormat("yyyy-MM-dd")
        birthDay.setTime(date.parse(formattedBirthDay))
        Log.d("Age", "" + getAge(birthDay))
        return getAge(birthDay) < 18
    }
    /**
     * SimpleDateFormat places a two-digit year within 80 years before and 20 years after the
     * moment the format is created. When that lands in the future, the year is moved back a
     * century. For example, a yy that maps ahead of now becomes the matching 1900s year. An
     * unparseable input returns "".
     */
    fun formatDate(inDate: String): String {

        var date: Date? = null
        val inFormat = SimpleDateFormat("yyMMdd", Locale.getDefault())
        val outFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var resultDate = ""
        try {

            date = inFormat.parse(inDate)
            val cal = Calendar.getInstance()
            // Only a parsed date later than now is shifted back 100 years. Past dates are
            // formatted unchanged.
            if (cal.getTime().after(date)) {
                resultDate = outFormat.format(date!!)
            } else {
                cal.setTime(date)
                cal.add(Calendar.YEAR, -100)
                resultDate = outFormat.format(cal.getTime())
            }
        } catch (e: ParseException) {
            resultDate = ""
        }

        return resultDate
    }

    /**
     * Starts from the difference in years and drops one if this year's birthday has not yet come.
     * For example, for a birth month later than the current month in the year that is 18 years
     * after birth, the result is 18 - 1 = 17. Calendar.MONTH is zero-based, but both values use
     * the same base, so the comparison holds.
     */
    @Throws(Exception::class)
    fun getAge(dob: Calendar): Int {
        val today = Calendar.getInstance()
        var curYear = today.get(Calendar.YEAR)
        val dobYear = dob.get(Calendar.YEAR)
        var age = curYear - dobYear
        // If birthday has not occurred yet this year,
        // subtract 1.
        val curMonth = today.get(Calendar.MONTH)

        val dobMonth = dob.get(Calendar.MONTH)
        if (dobMonth > curMonth) {
            // this year can't be counted!

            age--

        } else if (dobMonth == curMonth) {
            // same month? check for day
            val curDay = today.get(Calendar.DAY_OF_MONTH)
            val dobDay = dob.get(Calendar.DAY_OF_MONTH)
            // Reached only when the months match. A later birth day than today drops the year; an
            // equal day counts the birthday as reached.
            if (dobDay > curDay) {
                // this year can't be counted!
                age--
            }
        }
        return age
    }

}
