/*
 * Collects app-wide helpers that one shared instance serves through the companion object: a
 * transaction check that tries the fingerprint sensor and falls back to a 6-digit PIN confirmed by
 * the server, parsers that read tag-length-value fields from QR text into AppConstants, image
 * picking with downscaling and Base64 output, and parsers that turn server error JSON into alert
 * dialogs or bottom sheets. The check must start with callShowBalanceMethod, which stores the
 * activity and callback that the later fingerprint, PIN and response methods all read. The
 * fingerprint path runs generateKey, then initCipher, then FingerprintHandler, whose result comes
 * back through getFingerprintEvent. The PIN path runs callPinNumberMethod, then
 * TransactionPinAPICall, then checkResponse or tranSuccess. The remaining members are standalone
 * dialogs, bitmap and barcode builders, masking, hashing and input filters that share no state
 * except lastClickTime.
 */
package com.pelneno.UChatPay.upay.utility

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.KeyguardManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.github.barteksc.pdfviewer.PDFView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.pelneno.UChatPay.chat.activity.more.MoreActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.forward.WhatsappCameraActivity
import com.pelneno.UChatPay.chat.adapter.ChatroomObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.OnConfirmBankRemoveListener
import com.pelneno.UChatPay.upay.fragment.upgrade.Imagepicker.PickerBuilder
import com.pelneno.UChatPay.upay.fragment.voucher.customview.OnErrorBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.old.others.FingerprintHandler
import com.pelneno.UChatPay.upay.utility.customview.CustomBottomSheetAlertDialogFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements FingerprintHandler.GetFingerprintResult so that getFingerprintEvent receives the
 * sensor outcome. Because callers usually reach it through the companion's single instance, the
 * fields below persist between screens, and each new validation overwrites the activity and
 * callback of the previous one.
 */
class Utility : FingerprintHandler.GetFingerprintResult {
    /**
     * Set only by callShowBalanceMethod. The fingerprint, PIN and response methods read it, so
     * calling any of them first throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    /**
     * Built by initCipher in encrypt mode with the keystore key, then wrapped in the CryptoObject
     * that the fingerprint scan unlocks.
     */
    lateinit var cipher: Cipher
    /**
     * Assigned and loaded in generateKey, then read again by initCipher, so initCipher depends on
     * generateKey having run at least once on this instance.
     */
    lateinit var keyStore: KeyStore
    lateinit var keyGenerator: KeyGenerator
    /**
     * Callback for the current validation. The shown code only ever invokes it with true, so a
     * wrong PIN, a cancel or a parse failure produces no call at all.
     */
    lateinit var getUserValidationResponse: GetUserValidationResponse
    /**
     * The fingerprint prompt from the latest callFingerprintSensorMethod. getFingerprintEvent
     * dismisses it, so a result must never arrive before the prompt has been created.
     */
    internal lateinit var dialog: Dialog
    /**
     * Created only when initCipher succeeds, which is why the prompt's button handlers check
     * isInitialized before calling stopListening.
     */
    internal lateinit var helper: FingerprintHandler
    /**
     * PIN field of the most recent PIN dialog. TransactionPinAPICall reads its text when it builds
     * the request.
     */
    internal lateinit var pinEntry: PinEntryEditText
    /**
     * Keystore alias that generateKey writes and initCipher reads back. Both methods must use the
     * same value.
     */
    private val KEY_NAME: String = "yourKey"
    var prefManager: PrefManager? = null
    /**
     * displayUpgradeDialog sets this back to true when either of its buttons closes the dialog.
     */
    internal var flag_double_dialog: Boolean = true
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    var messageList = ArrayList<ChatroomObject>()
    private var accountDetailsProgress: ProgressDialog? = null
    private var getResult: String? = null
    private var keyguardManager: KeyguardManager? = null
    private var fingerprintManager: FingerprintManager? = null

    /**
     * Shows a non-cancelable alert with the app name and the generic try-again message, closed by
     * a single Okay button. The response handlers call it when a server reply is empty.
     */
    fun nointernetConnection(mActivity: Activity) {
        val mAertDailog = AlertDialog.Builder(mActivity)
        mAertDailog.setCancelable(false)
        mAertDailog.setTitle(mActivity.getString(R.string.app_name))
        mAertDailog.setMessage(mActivity.resources.getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay") { dialogInterface, _ -> dialogInterface.dismiss() }
        mAertDailog.show()
    }

    /**
     * Converts degrees to radians for getDistance. Example: 180 becomes π.
     */
    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    /**
     * Converts radians back to degrees so that getDistance can scale arc length by 60 per degree.
     */
    private fun rad2deg(rad: Double): Double {
        return rad * 180.0 / Math.PI
    }

    /**
     * Entry point of the transaction check. It stores the callback and activity before anything
     * reads them, then starts the fingerprint attempt, which falls back to the PIN dialog on its
     * own. The result arrives later and only through the callback.
     */
    fun callShowBalanceMethod(activity: Activity, getUserValidationResponse: GetUserValidationResponse) {
        this.getUserValidationResponse = getUserValidationResponse
        mActivity = activity
        callFingerprintSensorMethod()

    }

    /**
     * Result contract for callShowBalanceMethod, reached from getFingerprintEvent, checkResponse
     * and tranSuccess.
     */
    interface GetUserValidationResponse {
        fun onValidUserResponse(isValid: Boolean)
    }

    /**
     * Called by FingerprintHandler with a status string and a message. The prompt is closed and
     * listening stops before branching, so no second result follows. "Success" (any case) reports
     * true. "Error" opens a full-screen error dialog that shows the message and offers the PIN or
     * a new scan. Any other code, including null, only closes the prompt.
     */
    override fun getFingerprintEvent(errorCode: String?, result: String?) {
        dialog.dismiss()
        helper.stopListening()
        if (errorCode.equals("Success", ignoreCase = true)) {
            getUserValidationResponse.onValidUserResponse(true)
        }
        if (errorCode.equals("Error", ignoreCase = true)) {
            val dialogError = Dialog(mActivity)
            dialogError.setContentView(R.layout.dialog_fingerprint_error_zpp)
            dialogError.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialogError.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialogError.setCancelable(false)
            val usePinText = dialogError.findViewById<View>(2131364499) as TextView
            val errorText = dialogError.findViewById<View>(R.id.textView2) as TextView
            val retryButton = dialogError.findViewById<View>(R.id.btn_cancel) as Button
            // The handler's message text is shown as the error body, so whatever
            // FingerprintHandler passes reaches the user unchanged.
            errorText.text = result
            usePinText.setOnClickListener {
                dialogError.dismiss()
                callPinNumberMethod()
            }
            retryButton.setOnClickListener {
                dialogError.dismiss()
                // Retry reruns the whole sensor method, so the hardware and enrolment checks and
                // key generation all happen again.
                callFingerprintSensorMethod()
            }
            dialogError.show()
        }
    }

    /**
     * Decides between fingerprint and PIN. Example: API 23 or later, with hardware, enrolled
     * fingers and BaseActivity.accountFingerprint not 0, shows the scan prompt. Every other case
     * (older API, no service, no hardware, nothing enrolled, or the flag at 0) opens the PIN
     * dialog instead, and only the not-enrolled case shows a toast first.
     */
    fun callFingerprintSensorMethod() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = mActivity.applicationContext.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
            if (manager != null) {
                if (!manager.isHardwareDetected) {
                    callPinNumberMethod()
                } else if (!manager.hasEnrolledFingerprints()) {
                    Toast.makeText(mActivity, "No FingerPrint Found", Toast.LENGTH_SHORT).show()
                    callPinNumberMethod()
                } else if (BaseActivity.accountFingerprint == 0) {
                    callPinNumberMethod()
                } else {
                    // A new dialog replaces the field each time, so only the latest prompt can be
                    // closed by getFingerprintEvent.
                    dialog = Dialog(mActivity)
                    dialog.setContentView(R.layout.dialog_fingerprint_zapp)
                    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    dialog.setCancelable(false)
                    val usePinButton = dialog.findViewById<View>(2131364499) as Button
                    val cancelButton = dialog.findViewById<View>(R.id.btn_cancel) as Button
                    usePinButton.setOnClickListener {
                        dialog.dismiss()
                        if (::helper.isInitialized) helper.stopListening()
                        callPinNumberMethod()
                    }
                    cancelButton.setOnClickListener {
                        dialog.dismiss()
                        if (::helper.isInitialized) helper.stopListening()
                    }
                    // The prompt is shown before key setup. If initCipher then returns false, it
                    // stays open with only its PIN and Cancel buttons working.
                    dialog.show()
                    // generateKey wraps every keystore failure in FingerprintException. Here it is
                    // only logged, and the method still goes on to initCipher.
                    try {
                        generateKey()
                    } catch (e: FingerprintException) {
                        e.printStackTrace()
                    }
                    // initCipher returns false only when the stored key has been permanently
                    // invalidated. Its other failures are thrown as RuntimeException, and this
                    // method does not catch them.
                    if (initCipher()) {
                        cryptoObject = FingerprintManager.CryptoObject(cipher)
                        helper = FingerprintHandler(mActivity)
                        // Passing this registers getFingerprintEvent as the receiver of the scan
                        // result.
                        helper.startAuth(manager, cryptoObject, this)
                    }
                }
            } else {
                callPinNumberMethod()
            }
        } else {
            callPinNumberMethod()
        }
    }

    /**
     * Builds a full-screen PIN dialog driven by its own digit keys while the soft keyboard stays
     * hidden. Digits append until PinEntryEditText reports a complete PIN. After that, only delete
     * or submit act. Submit sends the PIN to the server only when exactly 6 characters were
     * entered. Any exception while building the dialog is logged, and no dialog appears.
     */
    fun callPinNumberMethod() {
        try {
            // Local flag shared by all key handlers. It becomes true when the PIN field reports
            // completion, which blocks further digits, and delete turns it back to false.
            var isSubmitEnabled = false
            val dialogPin = Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
            dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogPin.setContentView(R.layout.dialog_enter_pin_number_zapp_new)
            pinEntry = dialogPin.findViewById<View>(2131363636) as PinEntryEditText
            pinEntry.visibility = View.VISIBLE
            pinEntry.focus()
            // Hiding the soft keyboard forces input through the custom keypad. The field's click
            // handler below applies the same mode again.
            dialogPin.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            val closeImage = dialogPin.findViewById<View>(2131362779) as ImageView
            val submitButton = dialogPin.findViewById<View>(2131364308) as ImageButton

            // On-screen keypad: each key appends its digit while the pin is not complete
            dialogPin.findViewById<LinearLayout>(R.id.one_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    // Blank text, including whitespace only, is replaced rather than appended to.
                    // Example: "12" plus this key gives "12" followed by the digit.
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("1")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "1")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.two_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("2")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "2")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.three_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("3")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "3")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.four_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("4")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "4")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.five_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("5")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "5")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.six_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("6")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "6")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.seven_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("7")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "7")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.eight_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("8")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "8")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.nine_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("9")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "9")
                    }
                }
            }
            dialogPin.findViewById<LinearLayout>(R.id.zero_btn).setOnClickListener {
                if (!isSubmitEnabled) {
                    if (pinEntry.text.toString().isBlank()) {
                        pinEntry.setText("0")
                    } else {
                        pinEntry.setText(pinEntry.text.toString() + "0")
                    }
                }
            }
            // Removes the last character. Example: "12345" becomes "1234". It also unlocks the
            // keypad and restores the submit background. On an empty field nothing happens.
            dialogPin.findViewById<LinearLayout>(R.id.del_btn).setOnClickListener {
                val pin = pinEntry.text.toString()
                if (pin.isNotEmpty()) {
                    isSubmitEnabled = false
                    submitButton.setBackgroundResource(R.drawable.ic_red_circle_arrow_right)
                    pinEntry.setText(pin.substring(0, pin.length - 1))
                }
            }
            // Length is checked on the raw text. Example: "12345" shows the 6-digit toast and no
            // request is made, while "123456" calls TransactionPinAPICall with this dialog so the
            // response handler can close it.
            submitButton.setOnClickListener {
                if (pinEntry.text.toString().length == 6) {
                    TransactionPinAPICall(dialogPin)
                } else {
                    Toast.makeText(mActivity, "Please Enter 6 digit Transaction Pin", Toast.LENGTH_SHORT).show()
                }
            }
            closeImage.setOnClickListener { dialogPin.dismiss() }
            pinEntry.setOnClickListener {
                dialogPin.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
            // Fires when the field reports a full PIN. It locks the digit keys and explicitly
            // enables the submit button.
            pinEntry.setOnPinEnteredListener {
                isSubmitEnabled = true
                submitButton.isEnabled = true
            }
            dialogPin.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates an AES key in the Android Keystore under KEY_NAME for CBC with PKCS7 padding, usable
     * for encryption and decryption only after user authentication, so the cipher works once the
     * fingerprint scan unlocks it. It runs on every fingerprint prompt. Each checked keystore or
     * provider failure is logged and rethrown as FingerprintException.
     */
    @Throws(FingerprintException::class)
    private fun generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The Android Keystore must be loaded with a null parameter before keys can be
            // generated or read.
            keyStore.load(null)
            keyGenerator.init(KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            keyGenerator.generateKey()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: NoSuchProviderException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: CertificateException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: IOException) {
            e.printStackTrace()
            throw FingerprintException(e)
        }
    }

    /**
     * Builds an "AES/CBC/PKCS7Padding" cipher and initialises it for encryption with the key
     * stored under KEY_NAME, ready to be wrapped in a CryptoObject. Returns true on success and
     * false only for KeyPermanentlyInvalidatedException. Every other failure, whether getting the
     * cipher or loading the key, becomes a RuntimeException that reaches the caller.
     */
    fun initCipher(): Boolean {
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get Cipher", e)
        }

        try {
            keyStore.load(null)
            // The key is looked up by the same alias that generateKey used. No keystore password
            // is passed.
            val key = keyStore.getKey(KEY_NAME, null) as SecretKey
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            return false
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: CertificateException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: UnrecoverableKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: IOException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        }
    }

    /**
     * Same generic alert as the public overload, but it uses the activity stored by
     * callShowBalanceMethod.
     */
    protected fun nointernetConnection() {
        AlertDialog.Builder(mActivity).setCancelable(false)
                .setTitle(mActivity.getString(R.string.app_name))
                .setMessage(mActivity.resources.getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay") { dialogInterface, _ -> dialogInterface.dismiss() }
                .show()
    }

    /**
     * Sends the entered PIN to the confirm-pin endpoint with the sk value and the bearer token.
     * The network call runs on the IO scheduler and the results are handled on the main thread. A
     * progress indicator covers the call, and the PIN dialog passed in is closed whichever way the
     * call ends. Exceptions thrown while building the request are only logged, and in that case
     * the progress indicator is not cancelled.
     */
    fun TransactionPinAPICall(dialog: Dialog) {
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java) as ApiInterface
            // The PIN travels as a query parameter in the URL, together with the sk value from
            // BaseActivity.getSK("fav").
            apiInterface.callTransactionPinAPI(BaseActivity.getMainURL() + "/api/confirmpin?sk=" + BaseActivity.getSK("fav")
                    + "&transaction_pin=" + pinEntry.text.toString(),
                    "Bearer " + PrefManager.getPassaccessToken(), "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Holds the body text between onNext and onCompleted. It stays empty if no
                        // item arrives, and onCompleted then shows the generic alert.
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            dialog.dismiss()
                            if (productCategoryResponseModel.isNotEmpty()) {
                                checkResponse(productCategoryResponseModel)
                                return
                            }
                            // Utility.instance is the companion's shared object. It is this object
                            // only when the caller obtained it through getInstance.
                            Utility.instance.nointernetConnection(mActivity)
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            dialog.dismiss()
                            // An HTTP error status still carries a JSON body, so it goes through
                            // the same checkResponse parsing as a success. Any other error is
                            // treated as a connection problem and goes to failedAlert.
                            if (e is HttpException) {
                                val errorBody = e.response()!!.errorBody()!!.string()
                                checkResponse(errorBody)
                            } else {
                                Utility.instance.failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                            }
                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // The body text can be read only once, so it is copied into the
                            // observer's field here for onCompleted to use.
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Interprets the PIN response. Example: {"error":"","data":{"transaction_pin_confirm":"yes"}}
     * reports true. A body without an "error" key throws on getString, and tranSuccess handles it.
     * A non-empty error such as {"error":{"message":"Wrong PIN"}} shows "Wrong PIN" in a Zapp
     * alert. An empty body shows the generic alert.
     */
    fun checkResponse(getString: String) {
        if (getString.isEmpty()) {
            instance.nointernetConnection(mActivity)
            return
        }
        var getError = ""
        try {
            // org.json's getString returns a nested object as its JSON text, which is why the
            // error and data values are parsed again with JSONObject.
            getError = JSONObject(getString).getString("error")
            if (getError.isEmpty()) {
                try {
                    val getData = JSONObject(getString).getString("data")
                    if (JSONObject(getData).getString("transaction_pin_confirm").equals("Yes", ignoreCase = true)) {
                        getUserValidationResponse.onValidUserResponse(true)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // An empty error with a confirm value other than "Yes", or unreadable data, ends
                // here without any callback or alert.
                return
            }
        } catch (e: Exception) {
            // Reached when the body is not JSON or has no "error" key. tranSuccess then looks only
            // at data.transaction_pin_confirm.
            tranSuccess(getString)
            return
        }
        try {
            // An error value that is not a JSON object with a "message" string makes this throw,
            // and the empty catch below then shows nothing.
            val getMessage = JSONObject(getError).getString("message")
            AlertDialog.Builder(mActivity).setCancelable(false)
                    .setTitle("Zapp")
                    .setMessage(getMessage)
                    .setPositiveButton("Close") { dialogInterface, _ -> dialogInterface.dismiss() }
                    .show()
        } catch (e: Exception) {
        }
    }

    /**
     * Reports true when data.transaction_pin_confirm equals "Yes" in any case. A JSON failure is
     * logged, and every other outcome is silent.
     */
    fun tranSuccess(result: String) {
        try {
            val getData = JSONObject(result).getString("data")
            if (JSONObject(getData).getString("transaction_pin_confirm").equals("Yes", ignoreCase = true)) {
                getUserValidationResponse.onValidUserResponse(true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Time of the last click accepted by doubleClickPrevent, read from
     * SystemClock.elapsedRealtime. It starts at 0 and is shared by every caller of the singleton.
     */
    private var lastClickTime: Long = 0

    /**
     * Receives a picked image as the path from BaseActivity.picturePath, the decoded bitmap, and a
     * Base64 PNG string of it.
     */
    interface GetCameraGalleryResponse {
        fun onImageResponseReceive(imageSDPath: String, imageBitmap: Bitmap?, imageEncodeValue: String)
    }

    /**
     * Renders the view into a bitmap, writes it to DCIM/Camera under the given name when external
     * storage is mounted, and also inserts the same bitmap into MediaStore whether or not that
     * write happened. The drawing cache is switched on for the capture and off again at the end.
     */
    fun SnapShot(context: Context, filenameImage: String, view: View) {
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = captureScreen(view)
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val screenShotsFolder = File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera")
            // mkdirs returns false when the folder already exists. The result is ignored, and
            // canWrite below decides whether the file is written.
            screenShotsFolder.mkdirs()
            var imageFile = File(screenShotsFolder, "$filenameImage.jpg")
            if (imageFile.exists()) {
                imageFile = File(screenShotsFolder, "$filenameImage.jpg")
            }
            // An existing file with this name is left untouched and no toast appears, but the
            // bitmap is still added to MediaStore below.
            if (!imageFile.exists() && screenShotsFolder.canWrite()) {
                val fileOutputStream: FileOutputStream
                try {
                    fileOutputStream = FileOutputStream(imageFile, true)
                    // use closes the stream even if compress throws. Only an IOException is caught
                    // here.
                    fileOutputStream.use {
                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
                        fileOutputStream.flush()
                    }
                    Toast.makeText(context, "Capture Screen: $filenameImage.jpg", Toast.LENGTH_SHORT).show()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap,
                    "$filenameImage.jpg", "Receipt from i-Serve Application.")
        } else {
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap,
                    "$filenameImage.jpg", "Receipt from i-Serve Application.")
        }
        view.isDrawingCacheEnabled = false
    }

    /**
     * Draws the view onto a new ARGB bitmap sized to its measured width and height, so the view
     * must already have been measured. Zero sizes make createBitmap throw, and that exception is
     * logged and null is returned. A null view also gives null.
     */
    fun captureScreen(v: View?): Bitmap? {
        var screenshot: Bitmap? = null
        try {
            if (v != null) {
                screenshot = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight,
                        Bitmap.Config.ARGB_8888)
                val canvas = Canvas(screenshot)
                v.draw(canvas)
            }
        } catch (e: Exception) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.message)
        }
        return screenshot
    }

    /* Dynamic QR Code */
    fun getTransferKeyValue(qrCode: String): Int {
        var startPos: Int
        var tag35Length: Int
        val tag35Key: String
        val tag35keyObject: String
        var tag36Key: String
        var tag36keyObject: String

        AppConstants.USER_MERCHANT_KEY = ""
        startPos = 0
        tag35Key = qrCode.substring(startPos, startPos + 2)

        if (tag35Key.equals(AppConstants.TRANSFER_ID_KEY)) {
            // Example: at offset 0 the text "0104abcd" has length "04", so the value is "abcd" and
            // the next field starts at 0 + 4 + 4 = 8.
            tag35keyObject = qrCode.substring(startPos + 2, startPos + 4)
            tag35Length = Integer.parseInt(tag35keyObject)
            AppConstants.USER_MERCHANT_KEY = qrCode.substring(startPos + 4, startPos + 4 + tag35Length)
            startPos = startPos + 4 + tag35Length
        }

        tag36Key = qrCode.substring(startPos, startPos + 2)
        if (tag36Key.equals("01")) {
            tag36keyObject = qrCode.substring(startPos + 2, startPos + 4)
            tag35Length = Integer.parseInt(tag36keyObject)
            tag36keyObject = qrCode.substring(startPos + 4, startPos + 4 + tag35Length)
            AppConstants.USER_MERCHANT_KEY = tag36keyObject
            startPos = startPos + 4 + tag35Length
        }

        tag36Key = qrCode.substring(startPos, startPos + 2)
        // Either tag takes this branch. If neither matches, the offset stays where the previous
        // step left it and is returned unchanged.
        if (tag36Key.equals("26") || tag36Key.equals("27")) {
            tag36keyObject = qrCode.substring(startPos + 2, startPos + 4)
            tag35Length = Integer.parseInt(tag36keyObject)
            tag36keyObject = qrCode.substring(startPos + 4, startPos + 4 + tag35Length)
            AppConstants.USER_MERCHANT_KEY = tag36keyObject
            startPos = startPos + 4 + tag35Length
        }

        return startPos

    }

    /**
     * Same tag-length-value walk as getTransferKeyValue, always starting at position 0, for tags
     * "00", "01" and "02". Each match overwrites AppConstants.MERCHANT_USER_ID, which is cleared
     * first. Example: "0003abc0102xy" stores "abc", then "xy", and returns 11.
     */
    fun getMerchantID(qrCode: String, traversStringCount: Int): Int {
        var startPos = 0
        val tag35Key: String
        val tag35keyObject: String
        var tag36Key: String
        var tag36keyObject: String
        var tag35Length: Int

        AppConstants.MERCHANT_USER_ID = ""

        tag35Key = qrCode.substring(startPos, startPos + 2)
        if (tag35Key.equals("00")) {
            tag35keyObject = qrCode.substring(startPos + 2, startPos + 4)
            tag35Length = Integer.parseInt(tag35keyObject)
            AppConstants.MERCHANT_USER_ID = qrCode.substring(startPos + 4, startPos + 4 + tag35Length)
            startPos = startPos + 4 + tag35Length
        }

        tag36Key = qrCode.substring(startPos, startPos + 2)
        if (tag36Key.equals("01")) {
            tag36keyObject = qrCode.substring(startPos + 2, startPos + 4)
            tag35Length = Integer.parseInt(tag36keyObject)
            tag36keyObject = qrCode.substring(startPos + 4, startPos + 4 + tag35Length)
            AppConstants.MERCHANT_USER_ID = tag36keyObject
            startPos = startPos + 4 + tag35Length
        }

        tag36Key = qrCode.substring(startPos, startPos + 2)
        if (tag36Key.equals("02")) {
            tag36keyObject = qrCode.substring(startPos + 2, startPos + 4)
            tag35Length = Integer.parseInt(tag36keyObject)
            tag36keyObject = qrCode.substring(startPos + 4, startPos + 4 + tag35Length)
            AppConstants.MERCHANT_USER_ID = tag36keyObject
            startPos = startPos + 4 + tag35Length
        }
        return startPos
    }

    /**
     * Reads one field at the given offset with a 3-character tag instead of 2. Example: at offset
     * 10 the tag is characters 10 to 12, the 2-digit length is 13 to 14, and the value starts at
     * 15. A match sets AppConstants.MERCHANT_URL. Otherwise the previous URL is kept, because this
     * method never clears it.
     */
    fun getImageURL(qrCode: String, traversStringCount: Int) {
        val tag36Key = qrCode.substring(traversStringCount, traversStringCount + 3)
        if (tag36Key.equals(AppConstants.IMAGE_ID_KEY)) {
            val tag36keyObject = qrCode.substring(traversStringCount + 3, traversStringCount + 3 + 2)
            val length = Integer.parseInt(tag36keyObject)
            AppConstants.MERCHANT_URL = qrCode.substring(traversStringCount + 5, traversStringCount + 5 + length)
        }
    }

    /**
     * Shows a Camera/Gallery chooser, adding a Delete item when isDelete is true, and routes by
     * the from value. "profile" selects profile mode, "chatroomActivity" selects chat mode, and an
     * empty string uses the default picker. Without Delete, the camera for "chatroomActivity"
     * opens WhatsappCameraActivity instead of the picker. Any other non-empty value picks nothing
     * from the gallery in either menu, and nothing from the camera when Delete is present.
     */
    fun openCameraGallary(mActivity: Activity, onCameraGalleryResponse: GetCameraGalleryResponse, isDelete: Boolean, onDeleteImageListener: OnDeleteImageListener, from: String) {
        if (isDelete) {
            val myAlertDialog = AlertDialog.Builder(mActivity)
            myAlertDialog.setItems(arrayOf("Camera", "Gallery", "Delete")) { _, pos ->
                if (pos == 0) {
                    if (!from.equals("")) {
                        if (from.equals("chatroomActivity")) {
                            useCameraFunction(mActivity, onCameraGalleryResponse, false)
                        } else if (from.equals("profile")) {
                            useCameraFunction(mActivity, onCameraGalleryResponse, true)
                        }
                    } else {
                        useCameraFunction(mActivity, onCameraGalleryResponse, false)
                    }
                } else if (pos == 1) {
                    if (!from.equals("")) {
                        if (from.equals("profile")) {
                            useGalleryFunction(mActivity, onCameraGalleryResponse, true, false)
                        } else if (from.equals("chatroomActivity")) {
                            useGalleryFunction(mActivity, onCameraGalleryResponse, false, true)
                        }
                    } else {
                        useGalleryFunction(mActivity, onCameraGalleryResponse, false, false)
                    }

                } else if (pos == 2) {
                    // Delete does not touch any image itself. It only tells the listener, always
                    // with true.
                    onDeleteImageListener.onDeleteImage(true)
                }
            }
            myAlertDialog.show()

        } else {
            val myAlertDialog = AlertDialog.Builder(mActivity)
            myAlertDialog.setItems(arrayOf("Camera", "Gallery")) { _, pos ->
                if (pos == 0) {
                    if (!from.equals("")) {
                        if (from.equals("chatroomActivity")) {
                            // Sets the chat flag before the camera screen starts, so that screen
                            // can read it on creation.
                            BaseActivityChat.imageForwardSingle = "1"
                            val intent = Intent(mActivity, WhatsappCameraActivity::class.java)
                            intent.putExtra("fromActivity", "chatroomActivity")
                            mActivity.startActivity(intent)
                        } else if (from.equals("profile")) {
                            useCameraFunction(mActivity, onCameraGalleryResponse, true)
                        } else {
                            useCameraFunction(mActivity, onCameraGalleryResponse, false)
                        }
                    } else {
                        useCameraFunction(mActivity, onCameraGalleryResponse, false)
                    }
                } else if (pos == 1) {
                    if (!from.equals("")) {
                        if (from.equals("profile")) {
                            useGalleryFunction(mActivity, onCameraGalleryResponse, true, false)
                        } else if (from.equals("chatroomActivity")) {
                            useGalleryFunction(mActivity, onCameraGalleryResponse, false, true)
                        }
                    } else {
                        useGalleryFunction(mActivity, onCameraGalleryResponse, false, false)
                    }
                }
            }
            myAlertDialog.show()
        }
    }

    /**
     * Notified when Delete is chosen in openCameraGallary.
     */
    interface OnDeleteImageListener {
        fun onDeleteImage(isDelete: Boolean)
    }

    /**
     * Marks the gallery as the source and clears BaseActivity.picturePath before starting
     * PickerBuilder. The returned Uri is decoded near 800×800 and passed to setReturnedBitmap,
     * which delivers it only if the path is non-empty again by then. A decode IOException is
     * logged and nothing is delivered.
     */
    private fun useGalleryFunction(mActivity: Activity, onCameraGalleryResponse: GetCameraGalleryResponse, isFromProfile: Boolean, isChatroom: Boolean) {

        BaseActivity.useCamera = false
        BaseActivity.useGallery = true
        BaseActivity.picturePath = ""

        // Source 0 picks the image from the gallery
        val pickerBuilder = PickerBuilder(mActivity, 0, isFromProfile, isChatroom)
        pickerBuilder.setOnImageReceivedListener {
            try {
                val mSelectedImage = getBitmapFromReturnedImage(mActivity, it, 800, 800)
                setReturnedBitmap(mSelectedImage, onCameraGalleryResponse)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.withTimeStamp(false).setCropScreenColor(Color.RED).start()
    }

    /**
     * Camera counterpart of useGalleryFunction. It sets the source flags the other way round,
     * never uses chat mode, and processes the returned Uri in the same way.
     */
    private fun useCameraFunction(mActivity: Activity, onCameraGalleryResponse: GetCameraGalleryResponse, isFromProfile: Boolean) {
        BaseActivity.useCamera = true
        BaseActivity.useGallery = false
        BaseActivity.picturePath = ""

        // Source 1 takes the image with the camera
        val pickerBuilder = PickerBuilder(mActivity, 1, isFromProfile, false)
        pickerBuilder.setOnImageReceivedListener {
            try {
                val mSelectedImage = getBitmapFromReturnedImage(mActivity, it, 800, 800)
                setReturnedBitmap(mSelectedImage, onCameraGalleryResponse)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.withTimeStamp(false).setCropScreenColor(Color.RED).start()
    }

    /**
     * Delivers a result only when BaseActivity.picturePath is non-empty and the bitmap decoded. It
     * Base64-encodes a PNG of the bitmap with DEFAULT flags, so the string contains line breaks.
     * Otherwise the callback is not called.
     */
    private fun setReturnedBitmap(mSelectedImage: Bitmap?, getCameraGalleryResponse: GetCameraGalleryResponse) {
        if (BaseActivity.picturePath.isNotEmpty()) {
            if (mSelectedImage != null) {
                val baos = ByteArrayOutputStream()
                mSelectedImage.compress(Bitmap.CompressFormat.PNG, 60, baos)
                val base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                getCameraGalleryResponse.onImageResponseReceive(BaseActivity.picturePath, mSelectedImage, base64Image)
            }
        }
    }

    /**
     * Decodes the image in two passes. The first pass reads only the dimensions to choose a sample
     * size, and the second pass decodes the scaled bitmap. The first stream is used up by the
     * bounds pass, so a new stream must be opened for the real decode. Returns null if the second
     * stream cannot be opened or the data cannot be decoded.
     */
    @Throws(IOException::class)
    fun getBitmapFromReturnedImage(mActivity: Activity, selectedImage: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
        val imageStream1 = mActivity.contentResolver.openInputStream(selectedImage)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(imageStream1, null, options)

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        imageStream1!!.close()
        val imageStream = mActivity.contentResolver.openInputStream(selectedImage)
        options.inJustDecodeBounds = false
        return imageStream?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    /**
     * Returns the power-of-two divisor for BitmapFactory. It doubles while both half dimensions,
     * divided by it, still exceed the request, which keeps the result at or above the requested
     * size. Example: 3000×2000 with 800×800 gives halves of 1500 and 1000. At 2, 1000/2 = 500 is
     * not above 800, so the result is 2 and the decode is 1500×1000. Images already within bounds,
     * or with unknown sizes of -1, give 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Holds one shared Utility, created on the first getInstance call. mUtility is a public var,
     * so whatever is assigned there becomes the instance that later calls return.
     */
    companion object {
        var mUtility: Utility? = null
        // Callers read both Utility.instance and Utility.getInstance().
        @get:JvmName("instanceValue")
        val instance: Utility get() = getInstance()
        fun getInstance(): Utility {

                if (mUtility == null)
                    mUtility = Utility()
                return mUtility!!
        }
    }

    /**
     * Rounds to at most two decimals using US symbols, so the text always uses "." and
     * Double.valueOf can parse it on any device locale. DecimalFormat rounds half-even by default.
     * Example: 0.125 gives "0.12" and 12.3456 gives 12.35.
     */
    fun roundTwoDecimals(d: Double): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return java.lang.Double.valueOf(df.format(d))
    }

    /**
     * An InputFilter that rejects a whole insertion when any character in it is neither a letter
     * or digit nor a Unicode space separator. Returning "" drops the insertion, and null keeps it.
     * Example: pasting "ab-c" inserts nothing. Tabs and newlines are not space separators, so they
     * are rejected too.
     */
    fun getInputFilter(): InputFilter {
        // Accepts letters, digits and spaces only
        return object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                for (i in start until end) {
                    if (!Character.isLetterOrDigit(source!![i]) && !Character.isSpaceChar(source[i])) {
                        return ""
                    }
                }
                return null
            }
        }
    }

    /**
     * Spherical law of cosines. The central angle is converted to degrees, then multiplied by 60
     * for nautical miles and by 1.1515 for statute miles. The clamp stops rounding just above 1
     * from making acos return NaN. Example: (0,0) to (0,1) gives 1 degree, so 60 × 1.1515 = 69.09.
     */
    fun getDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
        var dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(lon1 - lon2))
        dist = Math.acos(Math.min(1.0, Math.max(-1.0, dist)))
        dist = rad2deg(dist)
        dist = dist * 60 * 1.1515
        return dist.toFloat()
    }

    /**
     * Accepts a click only if at least 1000 ms have passed since the last accepted one. Rejected
     * clicks do not move the window. Example: accepted clicks at 5000 ms, then 5500 gives false
     * and 6100 gives true. Because the time is shared on the singleton, a click on one screen also
     * blocks quick clicks on another.
     */
    fun doubleClickPrevent(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    /**
     * Turns an error body into an alert through BaseActivity.failedAlert. An empty body shows the
     * generic alert instead. A body that is not JSON, or that has no non-empty "error", shows
     * nothing. The message text is built as shown below and may end up empty when the error has no
     * "message".
     */
    fun onErrorResponse(activity: Activity, getString: String) {

        if (getString.isEmpty()) {
            instance.nointernetConnection(activity)

        } else {
            try {
                val obj = JSONObject(getString)
                var getTitle = ""
                val getError = if (obj.has("error")) obj.getString("error") else ""

                if (getError.isNotEmpty()) {
                    val getMessage: String? = try {
                        JSONObject(getError).getString("message")
                    } catch (e: Exception) {
                        null
                    }
                    if (getMessage != null) {
                        // The message may be a JSON object of error arrays; join all entries
                        try {
                            val objMessage = JSONObject(getMessage)
                            objMessage.keys().forEach {
                                val jsonArray = JSONArray(objMessage.getString(it))
                                for (i in 0 until jsonArray.length()) {
                                    val value = jsonArray.getString(i)
                                    getTitle = if (getTitle.isNotEmpty()) getTitle + "\n\n" + value
                                    else getTitle + value
                                }
                            }
                        } catch (e: Exception) {
                            getTitle = getMessage
                        }
                    }
                    BaseActivity.failedAlert(activity, getTitle, getString)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Bottom-sheet counterpart of onErrorResponse that also reads error.title. A body that is not
     * JSON returns silently. A missing or unreadable message still shows
     * OnErrorBottomDialogFragment with an empty title and text. A missing title keeps the title
     * empty and uses the raw message. Parsing follows the same joining rule as onErrorResponse.
     */
    fun onErrorResponseFragment(activity: Activity, getString: String, fragmentManager: FragmentManager) {

        if (getString.isEmpty()) {
            instance.nointernetConnection(activity)

        } else {
            var getError = ""
            var title = ""
            try {
                val obj = JSONObject(getString)
                getError = if (obj.has("error")) obj.getString("error") else ""
            } catch (e: Exception) {
                return
            }
            var getTitle = ""

            if (getError.isNotEmpty()) {
                try {
                    var obj: JSONObject? = null
                    var getMessage: String? = null
                    try {
                        obj = JSONObject(getError)
                        getMessage = obj.getString("message")
                    } catch (e: Exception) {

                    }
                    if (obj != null && getMessage != null) {
                        var isMessageParsed = false
                        try {
                            // This is read before the message is parsed, so when it throws,
                            // isMessageParsed stays false and the raw message is shown, even if it
                            // held arrays.
                            title = obj.getString("title")
                            // The message may be a JSON object of error arrays; join all entries
                            try {
                                val objMessage = JSONObject(getMessage)
                                objMessage.keys().forEach {
                                    val jsonArray = JSONArray(objMessage.getString(it))
                                    for (i in 0 until jsonArray.length()) {
                                        val value = jsonArray.getString(i)
                                        getTitle = if (getTitle.isNotEmpty()) getTitle + "\n\n" + value
                                        else getTitle + value
                                    }
                                }
                                isMessageParsed = true
                            } catch (e: Exception) {

                            }
                        } catch (e: Exception) {
                            title = ""
                        }
                        if (!isMessageParsed) {
                            getTitle = getMessage
                        }
                    }

                    val onErrorBottomDialogFragment = OnErrorBottomDialogFragment.newInstance(title, getTitle)
                    onErrorBottomDialogFragment!!.show(fragmentManager, "ActionBottomDialogFragment.TAG")

                } catch (e: Exception) {

                }

            }
        }
    }

    /**
     * First tries getResult as JSON with error.http_code. For "401" (text or number) it shows
     * Login Timeout, where Refresh recreates the activity and Close only dismisses. For "500" it
     * shows getString, and Close finishes the activity. Anything else, including null or
     * unparseable JSON, falls through to a generic alert with getString, or the connection text
     * when that is empty, and BACK finishes the activity. A null getString shows nothing.
     */
    fun failedAlert(getContext: Activity, getString: String?, getResult: String?) {
        try {
            if (getResult!!.isNotEmpty()) {
                val getError = JSONObject(getResult).getString("error")

                if (getError.isNotEmpty()) {
                    val getHttpCode = JSONObject(getError).getString("http_code")
                    if (getHttpCode.equals("401", ignoreCase = true)) {
                        val mAertDailog = AlertDialog.Builder(getContext)
                        mAertDailog.setCancelable(false)
                        mAertDailog.setTitle(getContext.getString(R.string.app_name))
                        mAertDailog.setMessage("Login Timeout")
                                .setPositiveButton("Refresh") { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    getContext.recreate()
                                }
                                .setNegativeButton("Close") { dialogInterface, _ -> dialogInterface.dismiss() }
                        mAertDailog.show()
                        return
                    } else if (getHttpCode.equals("500", ignoreCase = true)) {
                        val mAertDailog = AlertDialog.Builder(getContext)
                        mAertDailog.setCancelable(false)
                        mAertDailog.setTitle("Zapp")
                        mAertDailog.setMessage(getString)
                                .setPositiveButton("Close") { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    getContext.finish()
                                }
                        mAertDailog.show()
                        return
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        try {
            val zappTitle = if (getString!!.isEmpty() || getString.equals("", ignoreCase = true))
                getContext.resources.getString(R.string.connection_problem_try_again_later) else getString

            val mAertDailog = AlertDialog.Builder(getContext)
            mAertDailog.setCancelable(false)
            mAertDailog.setTitle(getContext.getString(R.string.app_name))
            mAertDailog.setMessage(zappTitle)
                    .setPositiveButton("BACK") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        getContext.finish()
                    }
            mAertDailog.show()

        } catch (ignored: Exception) {
        }

    }

    /**
     * Fixed-text upgrade prompt. The activate button opens PostMainActivity with the upgrade
     * fragment and "Malaysian" only when the stored preference is Malaysian and
     * BaseActivity.nationalityType equals malaysianFlag. Every other combination asks for the
     * nationality through displayNationalityDialog. The prompt is dismissed after either path
     * starts.
     */
    fun ShowUpgradeMsgDialog(activity: Activity) {
        val mBuilder = Dialog(activity)
        val prefManager = PrefManager(activity)
        mBuilder.setCancelable(false)
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBuilder.setContentView(R.layout.dialog_view_two_btn)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mBuilder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val txt_title = mBuilder.findViewById(R.id.actWalletTvTitle) as TextView
        val txt_dis = mBuilder.findViewById(R.id.actWalletTvContent) as TextView
        val actWalletBtnActivate = mBuilder.findViewById(R.id.actWalletBtnActivate) as Button
        txt_title.text = "Ready to upgrade for free?"
        txt_dis.text = "That’s right! Upgrading your account from Basic to Premium comes with extra features at no extra charges or hidden fees"
        actWalletBtnActivate.text = "Upgrade Now"

        mBuilder.findViewById<View>(R.id.actWalletBtnActivate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (prefManager.isMalaysian && BaseActivity.nationalityType.equals(BaseActivity.malaysianFlag)) {
                    val intent = Intent(activity, PostMainActivity::class.java)
                    intent.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT)
                    intent.putExtra("nationality", "Malaysian")
                    activity.startActivity(intent)
                } else if (prefManager.isMalaysian && BaseActivity.nationalityType.equals(BaseActivity.nonMalaysianFlag)) {
                    displayNationalityDialog(activity)
                } else {
                    displayNationalityDialog(activity)
                }

                mBuilder.dismiss()

            }
        })
        mBuilder.findViewById<View>(R.id.actWalletBtnCancel).setOnClickListener { mBuilder.dismiss() }
        mBuilder.show()
    }

    /**
     * Same prompt and routing as the fixed-text version, but the title, body and activate label
     * come from the caller.
     */
    fun ShowUpgradeMsgDialog(activity: Activity, txt1: String, txt2: String, btnTxtActionCancel: String, btnTxtActionGo: String) {
        val mBuilder = Dialog(activity)
        val prefManager = PrefManager(activity)
        mBuilder.setCancelable(false)
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBuilder.setContentView(R.layout.dialog_view_two_btn)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mBuilder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val actWalletTvTitle = mBuilder.findViewById(R.id.actWalletTvTitle) as TextView
        val actWalletTvContent = mBuilder.findViewById(R.id.actWalletTvContent) as TextView
        val actWalletBtnActivate = mBuilder.findViewById(R.id.actWalletBtnActivate) as Button
        actWalletTvTitle.text = txt1
        actWalletTvContent.text = txt2
        actWalletBtnActivate.text = btnTxtActionGo

        mBuilder.findViewById<View>(R.id.actWalletBtnActivate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (prefManager.isMalaysian && BaseActivity.nationalityType.equals(BaseActivity.malaysianFlag)) {
                    val intent = Intent(activity, PostMainActivity::class.java)
                    intent.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT)
                    intent.putExtra("nationality", "Malaysian")
                    activity.startActivity(intent)
                } else if (prefManager.isMalaysian && BaseActivity.nationalityType.equals(BaseActivity.nonMalaysianFlag)) {
                    displayNationalityDialog(activity)
                } else {
                    displayNationalityDialog(activity)
                }

                mBuilder.dismiss()

            }
        })
        mBuilder.findViewById<View>(R.id.actWalletBtnCancel).setOnClickListener { mBuilder.dismiss() }
        mBuilder.show()
    }



    /**
     * Variant that clears prefManager.upgradeStatus as soon as the dialog is built, before the
     * user answers. It resets flag_double_dialog on either button, and on activate it dismisses
     * before routing by nationality, using the same rule as ShowUpgradeMsgDialog.
     */
    fun displayUpgradeDialog(activity: Activity) {
        val prefManager = PrefManager(activity)
        val mBuilder = Dialog(activity)
        mBuilder.setCancelable(false)
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBuilder.setContentView(R.layout.dialog_view_two_btn)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mBuilder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val txt_title = mBuilder.findViewById(R.id.actWalletTvTitle) as TextView
        val txt_dis = mBuilder.findViewById(R.id.actWalletTvContent) as TextView
        val actWalletBtnActivate = mBuilder.findViewById(R.id.actWalletBtnActivate) as Button
        txt_title.text = "Ready to upgrade for free?"
        txt_dis.text = "That’s right! Upgrading your account from Basic to Premium comes with extra features at no extra charges or hidden fees."
        actWalletBtnActivate.text = "Upgrade Now"
        prefManager.upgradeStatus = false
        mBuilder.findViewById<View>(R.id.actWalletBtnActivate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                flag_double_dialog = true
                mBuilder.dismiss()

                if (prefManager.isMalaysian && BaseActivity.nationalityType.equals(BaseActivity.malaysianFlag)) {
                    val intent = Intent(activity, PostMainActivity::class.java)
                    intent.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT)
                    intent.putExtra("nationality", "Malaysian")
                    activity.startActivity(intent)
                } else if (prefManager.isMalaysian && BaseActivity.nationalityType.equals(BaseActivity.nonMalaysianFlag)) {
                    displayNationalityDialog(activity)
                } else {
                    displayNationalityDialog(activity)
                }

            }
        })



        mBuilder.findViewById<View>(R.id.actWalletBtnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mBuilder.dismiss()
                flag_double_dialog = true
            }
        })


        mBuilder.show()

    }

    /**
     * Shows the reward message built from the amount text. Example: "5" gives the title "Yay! You
     * have earned RM5 Cash Reward." and a body beginning "RM5 cash reward". Got it only dismisses.
     */
    fun showUpgradeCashbackMsgDialog(activity: Activity, premium_amount: String) {
        val mBuilder = Dialog(activity)
        PrefManager(activity)
        mBuilder.setCancelable(false)
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBuilder.setContentView(R.layout.upgrade_cashback_dialog)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mBuilder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val txt_title = mBuilder.findViewById(R.id.actWalletTvTitle) as TextView
        val txt_dis = mBuilder.findViewById(R.id.actWalletTvContent) as TextView

        val amount = "RM$premium_amount Cash Reward"
        txt_title.text = "Yay! You have earned " + amount + "."

        val amountNew = "RM$premium_amount"
        txt_dis.text = "$amountNew cash reward has been credited into your e-wallet. You will receive a confirmation message from Zapp."

        mBuilder.findViewById<Button>(R.id.got_itBtn).setOnClickListener { mBuilder.dismiss() }

        mBuilder.show()

    }

    /**
     * Both buttons open PostMainActivity on the upgrade fragment and differ only in the
     * nationality extra. alertDialog is assigned after create, so the lambdas read it through the
     * captured var.
     */
    fun displayNationalityDialog(activity: Activity) {
        var alertDialog: androidx.appcompat.app.AlertDialog? = null
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
        builder.setMessage("Please select your nationality")
        builder.setPositiveButton("Malaysian") { _, _ ->
            alertDialog?.dismiss()
            val intent = Intent(activity, PostMainActivity::class.java)
            intent.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT)
            intent.putExtra("nationality", "Malaysian")
            activity.startActivity(intent)
        }
        builder.setNegativeButton("Non-Malaysian") { _, _ ->
            alertDialog?.dismiss()
            val intent = Intent(activity, PostMainActivity::class.java)
            intent.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT)
            intent.putExtra("nationality", "Non-Malaysian")
            activity.startActivity(intent)
        }
        alertDialog = builder.create()
        alertDialog?.show()

    }

    /**
     * Non-cancelable error dialog in which both buttons only dismiss it.
     */
    fun ShowUpgradeMsgDialogError(activity: Activity) {
        val mBuilder = Dialog(activity)

        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBuilder.setCancelable(false)
        mBuilder.setContentView(R.layout.dialog_upgrade_account_transfer_error)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val cancelTextView = mBuilder.findViewById<View>(R.id.btn_cancel) as Button

        (mBuilder.findViewById<View>(R.id.btn_continue) as TextView).setOnClickListener { mBuilder.dismiss() }
        cancelTextView.setOnClickListener { mBuilder.dismiss() }

        mBuilder.show()
    }

    /**
     * Reuses the success layout with the tick and circle hidden and a sad image shown, to report a
     * pending upgrade with fixed text. The single button only dismisses.
     */
    fun ShowUpgradePending(activity: Activity) {
        val mBuilder = Dialog(activity)
        mBuilder.setContentView(R.layout.success_dialog)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mBuilder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val dialogView = mBuilder.findViewById<ConstraintLayout>(R.id.dialogMain)
        dialogView.background = null
        val succesOkay = mBuilder.findViewById<Button>(R.id.succesDoneBtn)
        val questionmsg = mBuilder.findViewById<TextView>(R.id.successMessage)
        val questiontitlemsg = mBuilder.findViewById<TextView>(R.id.successTvStatus)
        val zappIcon = mBuilder.findViewById<ImageView>(R.id.ivZappLogo)
        val circleBackground = mBuilder.findViewById<ImageView>(R.id.ivCircleBackground)
        val whiteTick = mBuilder.findViewById<ImageView>(R.id.ivWhiteTick)
        circleBackground.visibility = View.GONE
        whiteTick.visibility = View.GONE
        zappIcon.visibility = View.VISIBLE

        zappIcon.setImageResource(R.drawable.sad_lola)
        questiontitlemsg.text = "Premium Upgrade Request - Pending"
        questionmsg.text = "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply."

        succesOkay.setOnClickListener { mBuilder.dismiss() }
        mBuilder.show()
    }

    /**
     * Same hidden-tick arrangement on the upgrade layout, with the image, header and message
     * supplied by the caller and the button labelled Okay.
     */
    fun ShowUpgradeMsgDialogPending(activity: Activity, image_src: Int, header_msg: String, msg: String) {

        val mBuilder = Dialog(activity)
        mBuilder.setContentView(R.layout.dialog_upgrade_account_zapp)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mBuilder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val dialogView = mBuilder.findViewById<ConstraintLayout>(R.id.dialogMain)
        dialogView.background = null
        val succesOkay = mBuilder.findViewById<Button>(R.id.succesDoneBtn)
        val questionmsg = mBuilder.findViewById<TextView>(R.id.successMessage)
        val questiontitlemsg = mBuilder.findViewById<TextView>(R.id.successTvStatus)
        val zappIcon = mBuilder.findViewById<ImageView>(R.id.ivZappLogo)
        val circleBackground = mBuilder.findViewById<ImageView>(R.id.ivCircleBackground)
        val whiteTick = mBuilder.findViewById<ImageView>(R.id.ivWhiteTick)
        circleBackground.visibility = View.GONE
        whiteTick.visibility = View.GONE
        zappIcon.visibility = View.VISIBLE

        zappIcon.setImageResource(image_src)
        questiontitlemsg.text = header_msg
        questionmsg.text = msg
        succesOkay.text = "Okay"
        succesOkay.setOnClickListener { mBuilder.dismiss() }
        mBuilder.show()

    }

    /**
     * Non-cancelable dialog showing the caller's message with both buttons closing it. The
     * continue button is relabelled Okay.
     */
    fun ShowNewMerchantMsgDialogError(activity: Activity, msg: String) {
        val mBuilder = Dialog(activity)

        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBuilder.setCancelable(false)
        mBuilder.setContentView(R.layout.dialog_upgrade_account_transfer_error)
        mBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val tv_message = mBuilder.findViewById<View>(R.id.tv_message) as TextView
        val cancelTextView = mBuilder.findViewById<View>(R.id.btn_cancel) as Button
        val continueTextView = mBuilder.findViewById<View>(R.id.btn_continue) as Button
        continueTextView.text = "Okay"
        tv_message.text = msg
        continueTextView.setOnClickListener { mBuilder.dismiss() }
        cancelTextView.setOnClickListener { mBuilder.dismiss() }

        mBuilder.show()
    }

    /**
     * Non-cancelable prompt whose only button opens this app's details page in system settings,
     * built from a package: URI of the activity's package name.
     */
    fun goToSettings(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setTitle("Permission")
        builder.setMessage("To proceed, please authorize relevant permission(s) via phone settings")
        builder.setPositiveButton("Settings") { _, _ ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null))
            activity.startActivity(intent)
        }
        builder.show()
    }


    /**
     * Loads the PDF at the parsed Uri into PDFView inside a full-screen, non-cancelable dialog.
     * Both the close icon and the button only dismiss it.
     */
    fun displayDisclosurePFD(activity: Activity, url: String) {
        val dialog = Dialog(activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_product_disclosure_pdf)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val  imageView: ImageView = dialog.findViewById(R.id.close)
        val  button: Button = dialog.findViewById(R.id.btn_go_to)
        val webView: PDFView = dialog.findViewById(R.id.web_view)

        webView.fromUri(Uri.parse(url)).load()
        webView.loadPages()
        button.setOnClickListener { dialog.dismiss() }
        imageView.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }
    /**
     * WebViewClient that keeps every link inside webView1 by loading it there and returning true.
     * On an SSL error it cancels the load when the primary error is SSL_UNTRUSTED and hands every
     * other SSL error to the base class.
     */
    @Suppress("DEPRECATION")
    private inner class MyWebViewClient1(var webView1: WebView) : WebViewClient() {

        // Keep navigation inside this web view
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            webView1.loadUrl(url)
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            if (SslError.SSL_UNTRUSTED == error.primaryError) {
                handler.cancel()
            } else {
                super.onReceivedSslError(view, handler, error)
            }
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }



    }

    /**
     * getDimension returns pixels, and dividing by the display density turns that into a dp count
     * that is then applied as pixels of top padding. Example: 34 px at density 2.0 gives 17 px.
     * The left, right and bottom padding are reset to 0.
     */
    fun setPaddingWhenFoucs(mActivity: Activity,mView:View,defaultDimen:Int = R.dimen._17sdp) {
        val density: Float = mActivity.resources.getDimension(defaultDimen)
        mView.setPadding(0,(density / mActivity.resources.displayMetrics.density).toInt(),0,0 )
    }

    /**
     * Same conversion as setPaddingWhenFoucs with a smaller default dimension, used for the
     * unfocused state.
     */
    fun setPaddingWhenNotFoucs(mActivity: Activity,mView:View,defaultDimen:Int = R.dimen._5sdp) {
        val density: Float = mActivity.resources.getDimension(defaultDimen)
        mView.setPadding(0,(density / mActivity.resources.displayMetrics.density).toInt(),0,0 )
    }


    /**
     * Encodes the text as a 200×200 QR matrix with ZXing and copies it into an ARGB bitmap, with
     * set modules black and the rest white. An IllegalArgumentException from the writer returns
     * null, and a WriterException propagates to the caller.
     */
    @Throws(WriterException::class)
    fun encodeAsBitmap(str: String): Bitmap? {
        val result: BitMatrix
        try {
            result = MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 200, 200, null)
        } catch (iae: IllegalArgumentException) {
            // Unsupported format
            return null

        }

        val w = result.width
        val h = result.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val offset = y * w
            for (x in 0 until w) {
                pixels[offset + x] = if (result.get(x, y)) -0x1000000 else -0x1
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // The stride of 200 is the requested width, which is also the row length used to fill the
        // pixels array.
        bitmap.setPixels(pixels, 0, 200, 0, 0, w, h)
        return bitmap
    }

    /**
     * Encodes the text as CODE_128, then builds a 180×40 ARGB bitmap by reading the matrix pixel
     * by pixel from its top-left corner, black where a module is set. An IllegalArgumentException
     * from the writer returns null.
     */
    @Throws(WriterException::class)
    fun encodeAsBarcodeBitmap(str: String): Bitmap? {
        val result: BitMatrix
        try {
            result = MultiFormatWriter().encode(str, BarcodeFormat.CODE_128, 150, 150, null)
        } catch (iae: IllegalArgumentException) {
            // Unsupported format
            return null
        }

        val w = result.width
        val h = result.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val offset = y * w
            for (x in 0 until w) {
                pixels[offset + x] = if (result.get(x, y)) -0x1000000 else -0x1
            }
        }


        val oBitmap = Bitmap.createBitmap(180, 40, Bitmap.Config.ARGB_8888)
        for (ki in 0..179) {
            for (kj in 0..39) {
                oBitmap.setPixel(ki, kj, if (result.get(ki, kj)) Color.BLACK else Color.WHITE)
            }
        }

        return oBitmap
    }


    /**
     * Non-cancelable confirmation. Continue passes bankId to the callback before dismissing, and
     * cancel only dismisses without calling back.
     */
    fun confirm_bank_or_card_remove_dialog(activity: Activity, bankId: String, title: String, callBack: OnConfirmBankRemoveListener) {
        val dialog = Dialog(activity)
        PrefManager(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_confirm_remove_bank)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val imageView = dialog.findViewById<View>(R.id.titleName) as TextView
        imageView.text = title
        val cancelTextView = dialog.findViewById<View>(R.id.btn_cancel) as TextView
        (dialog.findViewById<View>(R.id.btn_continue) as TextView).setOnClickListener {
            callBack.onConfirmBankRemove(bankId)
            dialog.dismiss()
        }
        cancelTextView.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Wraps keystore failures from generateKey so that callFingerprintSensorMethod can catch them
     * as one type.
     */
    private inner class FingerprintException(e: Exception) : Exception(e)

    /**
     * Cancelable error dialog with a caller-supplied title, message and button label. The button
     * and the close icon both just dismiss it.
     */
    fun callErrorDialog(activity: Activity, title: String, msg: String, buttonName: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_error_uticket_purchase)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val tvErrorTitle = dialog.findViewById(R.id.txt_error_title) as TextView
        val tvErrorMessg = dialog.findViewById(R.id.txt_error_msg) as TextView
        val txtErrorBtn = dialog.findViewById(R.id.txt_error_btn) as Button
        val imgCloser: ImageView = dialog.findViewById(R.id.img_closer)

        tvErrorTitle.text = title
        tvErrorMessg.text = msg
        txtErrorBtn.text = buttonName
        txtErrorBtn.setOnClickListener { dialog.dismiss() }
        imgCloser.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Returns a new top-to-bottom gradient through the four category colours on each call, so
     * callers do not share drawable state.
     */
    fun getGradientColorCategory(activity: Activity): GradientDrawable {
        return GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(

                        ContextCompat.getColor(activity, R.color.cat_one),
                        ContextCompat.getColor(activity, R.color.cat_two),
                        ContextCompat.getColor(activity, R.color.cat_three),
                        ContextCompat.getColor(activity, R.color.cat_four)
                )

        )
    }

    /**
     * Draws a rounded rectangle of the bitmap's size with the given corner radius, then draws the
     * bitmap with SRC_IN, which keeps its pixels only where the rectangle was painted. Example: a
     * radius of 16 leaves 16 px transparent curves at each corner. The input bitmap is left
     * unchanged.
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    fun maskPhoneNumber(inputPhoneNum: String): String {

        // First turns each run of parentheses or whitespace into "-", then masks every digit that
        // has at least four more digits after it. Example: "(012) 345 6789" becomes
        // "-012-345-6789" and then "-***-***-6789".
        return inputPhoneNum.replace("[()\\s]+".toRegex(), "-").replace("\\d(?=(?:\\D*\\d){4})".toRegex(), "*")

    }

    fun maskICPassportNumber(inputICPassportNum: String): String {
        // Masks every character except the first two and the last two. The lookbehind excludes
        // positions 0 and 1, and the lookahead excludes the final two. Example: "A1234567" becomes
        // "A1****67", and text of four characters or fewer is unchanged.
        return inputICPassportNum.replace("(?<!^.?).(?!.?\$)".toRegex(), "*")
    }

    /**
     * Returns the SHA-512 digest of the UTF-8 bytes as lowercase hex. It returns null only if the
     * SHA-512 algorithm is unavailable.
     */
    fun generateHash(hashKey: String): String? {

        var hashForData: String? = null
        try {
            val digest = MessageDigest.getInstance("SHA-512")

            try {
                val utf8 = Charset.forName("UTF-8")
                val dataBytes = hashKey.toByteArray(utf8)

                digest.update(dataBytes)

            } catch (e: UnsupportedEncodingException) {

                e.printStackTrace()
            }


            val digestedBytes = digest.digest()
            // BigInteger drops leading zero bytes, so a digest starting with 0x00 would give only
            // 126 hex characters. The loop pads the result back to the full 128.
            hashForData = BigInteger(1, digestedBytes).toString(16)

            while (hashForData!!.length < 128) {
                hashForData = "0$hashForData"
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return hashForData
    }


    /**
     * Full-screen success screen with the caller's title and message. Done dismisses it and
     * finishes the activity. The dialog keeps its default cancelable state, so Back closes it
     * without finishing the activity.
     */
    fun showSuccessDialog(activity: Activity, msgTitle: String, messageText: String) {
        val dialog = Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)

        val succesOkay = dialog.findViewById<Button>(R.id.succesDoneBtn)
        val questionmsg = dialog.findViewById<TextView>(R.id.successMessage)
        val questiontitlemsg = dialog.findViewById<TextView>(R.id.successTvStatus)
        val zappIcon = dialog.findViewById<ImageView>(R.id.ivZappLogo)
        val circleBackground = dialog.findViewById<ImageView>(R.id.ivCircleBackground)
        val whiteTick = dialog.findViewById<ImageView>(R.id.ivWhiteTick)
        circleBackground.visibility = View.GONE
        whiteTick.visibility = View.GONE
        zappIcon.visibility = View.VISIBLE

        zappIcon.setImageResource(R.drawable.zapp_eva_dancing)
        questiontitlemsg.text = msgTitle
        questionmsg.text = messageText


        dialog.findViewById<Button>(R.id.succesDoneBtn).setOnClickListener {
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()
    }

    /**
     * Applies the Christmas background and title artwork only when the stored sharihaStatus equals
     * AppConstants.CONVENTIONAL_STATUS. Below API 16 it uses the older setBackgroundDrawable call.
     * Any failure is logged and leaves the views as they were.
     */
    @Suppress("DEPRECATION")
    fun setChristmasBackgroundForScratchDialog(activity: Activity, backView: View, titleImageView: View){
        val prefManager = PrefManager(activity)
        if(prefManager.sharihaStatus==AppConstants.CONVENTIONAL_STATUS){
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    backView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.scratch_dialog_christmas_background))
                    titleImageView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_scratch_rewarded_christmas_text_two))
                } else {
                    backView.background = ContextCompat.getDrawable(activity, R.drawable.scratch_dialog_christmas_background)
                    titleImageView.background =  ContextCompat.getDrawable(activity, R.drawable.ic_scratch_rewarded_christmas_text_two)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }


    }

    /**
     * Builder.show both creates and shows the dialog. The window background is then made
     * transparent so only the inflated layout is visible.
     */
    fun displayComingSoonDialog(activity: Activity) {
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_default_comming_soon, null)
        val d = android.app.AlertDialog.Builder(activity).setView(v).show()
        val window = d.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        v.findViewById<Button>(R.id.btn_comming_soon_done).setOnClickListener { d.dismiss() }
    }

    /**
     * The layout's own maintenance text is kept when txt is empty, and replaced otherwise.
     */
    fun displayUnderMaintenanceDialog(activity: Activity, txt:String="") {
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_under_maintenance, null)
        val d = android.app.AlertDialog.Builder(activity).setView(v).show()
        val window = d.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if(txt!=""){
            v.findViewById<TextView>(R.id.tv_maintenance_txt).text=txt
        }

        v.findViewById<Button>(R.id.btn_maintenance_done).setOnClickListener { d.dismiss() }


    }


    /**
     * Callback run after the Just Zapp It dialog is closed with its Done button.
     */
    interface JustZappItPopupDialogGotItClick {
        fun onGotItClickListener()
    }


    /**
     * Non-cancelable dialog, so Done is its only exit, and the listener runs only after the
     * dismissal. Picasso shows the placeholder while the image URL loads, and an exception from
     * the load call is logged without stopping the dialog.
     */
    fun displayJustZappItEarnedDialog(activity: Activity, img:String, txt1:String, txt2:String, listener:JustZappItPopupDialogGotItClick) {
        val dialog = Dialog(activity)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_view_just_zapp_it)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val ivDeal = dialog.findViewById<RoundedImageView>(R.id.imageView61)
        val tvType = dialog.findViewById<TextView>(R.id.textView124)
        val tvDealTitle = dialog.findViewById<TextView>(R.id.textView138)
        val btnDone = dialog.findViewById<Button>(R.id.btn_done)

        try {
            Picasso.get().load(img).placeholder(R.drawable.gold_texture_just_zapp_it).into(ivDeal)
        }catch (e:Exception){
            e.printStackTrace()
        }
        tvType.text = txt1
        tvDealTitle.text = txt2

        dialog.findViewById<Button>(R.id.btn_done).setOnClickListener {
            dialog.dismiss()
            listener.onGotItClickListener()
        }

        dialog.show()
    }


    /**
     * Same error-text extraction as onErrorResponse, shown in CustomBottomSheetAlertDialogFragment
     * with the caller's button text. context must be a FragmentActivity. In the empty-body branch,
     * the cast sits outside any try. A missing message still shows the sheet with empty text.
     */
    fun onErrorResponseBottomSheetDialogFragment(getString: String,btnText:String, context: Context) {

        if (getString.isEmpty()) {
            instance.nointernetConnection(context as FragmentActivity)

        } else {
            try {
                val obj = JSONObject(getString)
                var getTitle = ""
                val getError = if (obj.has("error")) obj.getString("error") else ""

                if (getError.isNotEmpty()) {
                    val getMessage: String? = try {
                        JSONObject(getError).getString("message")
                    } catch (e: Exception) {
                        null
                    }
                    if (getMessage != null) {
                        // The message may be a JSON object of error arrays; join all entries
                        try {
                            val objMessage = JSONObject(getMessage)
                            objMessage.keys().forEach {
                                val jsonArray = JSONArray(objMessage.getString(it))
                                for (i in 0 until jsonArray.length()) {
                                    val value = jsonArray.getString(i)
                                    getTitle = if (getTitle.isNotEmpty()) getTitle + "\n\n" + value
                                    else getTitle + value
                                }
                            }
                        } catch (e: Exception) {
                            getTitle = getMessage
                        }
                    }

                    val onErrorBottomDialogFragment=   CustomBottomSheetAlertDialogFragment.newInstance(getTitle,btnText)
                    onErrorBottomDialogFragment.show((context as FragmentActivity).supportFragmentManager,CustomBottomSheetAlertDialogFragment.TAG)
                }

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Accepts an edit only if the resulting text matches an optional minus sign, up to the given
     * number of whole digits and an optional fraction of limited length, or is empty or a lone
     * ".". A null argument allows up to 100 digits.
     */
    class DecimalDigitsInputFilter(digitsBeforeZero: Int?, digitsAfterZero: Int?) : InputFilter {
        private val mDigitsBeforeZero: Int = digitsBeforeZero ?: 100
        private val mDigitsAfterZero: Int = digitsAfterZero ?: 100
        private val mPattern: Pattern = Pattern.compile(
                "-?[0-9]{0," + mDigitsBeforeZero + "}+((\\.[0-9]{0," + mDigitsAfterZero + "})?)||(\\.)?"
        )

        /**
         * Builds the text as it would be after the edit and tests it. Example: with 2 fraction
         * digits, "12.5" plus "7" gives "12.57" and is kept, while a further "9" gives "12.579"
         * and returns "", dropping the insertion. A rejected deletion, where source is empty,
         * returns the removed span so the text stays as it was.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val replacement = source.subSequence(start, end).toString()
            val newVal = dest.subSequence(0, dstart).toString() + replacement + dest.subSequence(dend, dest.length).toString()
            if (mPattern.matcher(newVal).matches()) {
                return null
            }
            return if (TextUtils.isEmpty(source)) dest.subSequence(dstart, dend) else ""
        }
    }

    /**
     * Logout without the server: clears the stored user, the chat database and files, and restarts
     * at the splash screen (MoreActivity.clearDatabase).
     */
    fun networkLogoutInitialize(context: Context) {
        MoreActivity.clearDatabase(context)
    }
}
