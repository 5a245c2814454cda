/*
 * Runs three authenticated network calls (a merchant lookup by company id, a merchant lookup by
 * scanned reference, and a transfer confirmation) and sends each response body to its own parser.
 * Every call method stores the activity and callback in fields, shows the shared progress bar,
 * runs the request on the IO scheduler and handles results on the main thread. The subscriber
 * buffers the body in onNext and parses it in onCompleted. The lookup parsers copy merchant fields
 * into AppConstants and notify OnResponseCompleted, while the confirm parser stores transfer state
 * in BaseActivity and opens ScanAndPayDoneFragmentView. Error bodies are flattened into text that
 * failed() shows, and the confirm request reads the company reference and outlet id the lookups
 * wrote.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Button

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.FetchLiveMerchantDataRequestModel
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.FetchUATMerchantDataRequestModel
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.TransferMerchantAmountRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Each call method overwrites the per-call fields, so parsers and dialogs act on the activity and
 * callback of the most recent call; every navigation path casts mActivity to PostMainActivity.
 */
class ScanAndPayFragmentViewModel {
    private var transferDetailsProgress: ProgressDialog? = null
    lateinit var btnConfirm: Button
    /**
     * Set first in every call method; the parsers, dialogs and fragment transactions all read it,
     * so running a parser before any call has set it throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var progressDialog: ProgressDialog
    lateinit var getResult: String
    /**
     * Only successConfirm1 and successConfirm2 invoke this, always with true; failures go to the
     * dialog in failed() rather than to the callback.
     */
    lateinit var onResponseCompleted: OnResponseCompleted
    var radioId: Int = 0
    var ref=""


    /**
     * The lookups report a parsed merchant through this callback once its fields are stored in
     * AppConstants.
     */
    interface OnResponseCompleted {
        fun onResponseValid(isValid: Boolean)

    }


    /**
     * Builds the transfer request from the amount and reference held in BaseActivity and from the
     * merchant company reference and outlet id that a lookup stored in AppConstants.
     */
    fun callTransferDetailsConfirmAPI(activity: Activity, ref: String, onResponseCompleted: OnResponseCompleted) {
        mActivity = activity
        this.ref=ref
        this.onResponseCompleted = onResponseCompleted

        var calendar = Calendar.getInstance();
        var current = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
        val transferMerchantAmountRequestModel = TransferMerchantAmountRequestModel()
        val sk= BaseActivity.getSK("transfer")
        transferMerchantAmountRequestModel.sk = sk
        // Commas are stripped so that a formatted amount such as "1,250.00" is sent as "1250.00".
        transferMerchantAmountRequestModel.ta = BaseActivity.transferAmount.replace(",","")
        transferMerchantAmountRequestModel.company_reference = AppConstants.MERCHANT_COMPANY_REF
        transferMerchantAmountRequestModel.trm = BaseActivity.transferRef
        // The outlet id is sent only when it is non-empty; successConfirm1 resets it to "" when
        // its response has none, and in that case the model keeps its default.
        if (AppConstants.OUTLET_ID.length>0){
            transferMerchantAmountRequestModel.outlet_id = AppConstants.OUTLET_ID
        }
        // The same BaseActivity.transferRef fills both trm and trf.
        transferMerchantAmountRequestModel.trf = BaseActivity.transferRef
        val mToken = PrefManager.getPassaccessToken()
        // This catch only covers building and subscribing; failures of the request itself reach
        // onError instead and only have their stack trace printed here.
        try {
            val progBar = AppProgressBar.getInstance()
            progBar.showProgress(mActivity)

            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            val observable = apiInterface.callMerchantTransferDetailsConfirmAPI("Bearer "+PrefManager.getPassaccessToken(), "application/json", transferMerchantAmountRequestModel)
            // The network work runs on the IO scheduler and results come back on the main thread,
            // so the callbacks can show dialogs and commit fragment transactions.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // onNext fills this and onCompleted reads it after the last emission, so
                        // parsing always sees the whole body text.
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            // A completed call with an empty body is treated as a connectivity
                            // problem and not as success.
                            if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                                checkResponseMerchant(productCategoryResponseModel)
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                // Only an HttpException carries a server body; other errors, such
                                // as a dropped connection, show the check-internet alert with the
                                // same string as title and message.
                                if (e is HttpException) {
                                    val httpException = e as HttpException
                                    val errorBody = httpException.response().errorBody()
                                    // A null error body throws here, and the catch below then
                                    // shows the same check-internet alert.
                                    val errorString = errorBody!!.string()
                                    // This call uses the default checker, so a body with a
                                    // non-empty "error" field ends in checkResponseMerchant.
                                    checkErrorResponseMerchant(errorString)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (s: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                s.printStackTrace()
                            }

                        }

                        // string() reads and consumes the whole body; it can be read only once, so
                        // the text is kept in the field.
                        override fun onNext(serviceResponseModel: ResponseBody) {
                            val responseModel = serviceResponseModel
                            productCategoryResponseModel = responseModel.string()

                        }
                    })

        } catch (s: Exception) {
            s.printStackTrace()
        }

    }

    /**
     * Decides whether an error body goes to a parser. hasError is true only when the body parses
     * as JSON and has a non-empty "error" field. For example, {"error":"x"} goes to check, "" goes
     * to check and shows the no-internet notice, and an HTML page fails to parse, so failed("")
     * shows the default text. callMerchantInfo swaps in checkResponseUATMerchant as the checker.
     */
    private fun checkErrorResponseMerchant(errorString: String, check: (String) -> Unit = this::checkResponseMerchant) {
        val hasError = try {
            JSONObject(errorString).getString("error").length != 0
        } catch (s: Exception) {
            false
        }
        if (errorString.length == 0 || hasError) {
            check(errorString)
        } else {
            failed("")
        }
    }

    /**
     * An empty "error" string means success. Otherwise "error" is itself JSON text with a
     * "message" that may be an object of string arrays, and its entries are joined with blank
     * lines. For example, message {"amount":["Too low"],"pin":["Wrong"]} gives "Too low\n\nWrong"
     * in keys() order. A plain-text message such as "Insufficient balance" is used as is.
     */
    fun checkResponseMerchant(getString: String) {
        var remnant = ""
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)

        } else {
            try {

                // If the body is not JSON or has no "error" field, control jumps to the outer
                // catch, which hands the body to successConfirm.
                var jsonObj = JSONObject(getString)
                var error = jsonObj.getString("error")
                if (error.length == 0) {

                    successConfirm(getString)
                } else {

                    try {
                        var errorMessageJson = JSONObject(error)

                        var errorMessage = errorMessageJson.getString("message")
                        try {
                            var messgaejson = JSONObject(errorMessage)
                            var itr = messgaejson.keys()
                            // If any value fails to parse as an array partway through, the catch
                            // replaces the partly joined text with the raw message.
                            while (itr.hasNext()) {
                                var key = itr.next()
                                var value = messgaejson.getString(key)
                                var valueJsonArray = JSONArray(value)
                                var arrayLength = valueJsonArray.length()
                                for (i in 0 until arrayLength) {
                                    var key = valueJsonArray.getString(i)
                                    // The separator goes only between entries, so the text never
                                    // starts with blank lines.
                                    if (remnant.length == 0) {
                                        remnant = remnant + key!!
                                    } else {
                                        remnant = remnant + "\n\n" + key!!
                                    }

                                }
                            }
                        } catch (s: Exception) {
                            remnant = errorMessage

                        }

                    } catch (s: Exception) {
                        // no readable message; failed() falls back to the default text
                    }

                    // If "error" was not JSON or had no "message", remnant is still "" here and
                    // failed() shows its default text.
                    failed(remnant)
                }
            } catch (s: Exception) {
                // a body without an "error" field is treated as success
                successConfirm(getString)
            }
        }
    }


    /**
     * Looks up the merchant by AppConstants.MERCHANT_USER_ID; the ref parameter is stored in the
     * field but not sent.
     */
    fun callMerchantInfo(activity: Activity, ref: String, onResponseCompleted: OnResponseCompleted) {
        mActivity = activity
        this.ref=ref
        this.onResponseCompleted = onResponseCompleted


        val fetchUATMerchantDataRequestModel = FetchUATMerchantDataRequestModel()
        val sk= BaseActivity.getSK("transfer")
        fetchUATMerchantDataRequestModel.sk = sk
        fetchUATMerchantDataRequestModel.company_id = AppConstants.MERCHANT_USER_ID

        try {
            val progBar = AppProgressBar.getInstance()
            progBar.showProgress(mActivity)

            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            val observable = apiInterface.callMerchantInfoFetchAPI("Bearer "+PrefManager.getPassaccessToken(), "application/json", fetchUATMerchantDataRequestModel)
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                                checkResponseUATMerchant(productCategoryResponseModel)
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                // The cast is unchecked, so a non-HTTP error throws
                                // ClassCastException, and the catch calls
                                // checkResponseUATMerchant("") to show the no-internet notice.
                                val httpException = e as HttpException
                                val errorBody = httpException.response().errorBody()
                                val errorString = errorBody!!.string()
                                // The UAT parser is passed so that an error body with a non-empty
                                // "error" field is parsed and shown by the same branch used for
                                // success responses.
                                checkErrorResponseMerchant(errorString, this@ScanAndPayFragmentViewModel::checkResponseUATMerchant)
                            } catch (s: Exception) {

                                checkResponseUATMerchant("")
                                s.printStackTrace()
                            }

                        }

                        override fun onNext(serviceResponseModel: ResponseBody) {
                            val responseModel = serviceResponseModel
                            productCategoryResponseModel = responseModel.string()

                        }
                    })

        } catch (s: Exception) {
            s.printStackTrace()
        }

    }

    /**
     * Same parsing rules as checkResponseMerchant, but success goes to successConfirm1, which
     * stores the merchant fields.
     */
    fun checkResponseUATMerchant(getString: String) {
        var remnant = ""
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)

        } else {
            try {

                var jsonObj = JSONObject(getString)
                var error = jsonObj.getString("error")
                if (error.length == 0) {

                    successConfirm1(getString)
                } else {

                    try {
                        var errorMessageJson = JSONObject(error)

                        var errorMessage = errorMessageJson.getString("message")
                        try {
                            var messgaejson = JSONObject(errorMessage)
                            var itr = messgaejson.keys()
                            while (itr.hasNext()) {
                                var key = itr.next()
                                var value = messgaejson.getString(key)
                                var valueJsonArray = JSONArray(value)
                                var arrayLength = valueJsonArray.length()
                                for (i in 0 until arrayLength) {
                                    var key = valueJsonArray.getString(i)
                                    if (remnant.length == 0) {
                                        remnant = remnant + key!!
                                    } else {
                                        remnant = remnant + "\n\n" + key!!
                                    }

                                }
                            }
                        } catch (s: Exception) {
                            remnant = errorMessage

                        }

                    } catch (s: Exception) {
                        // no readable message; failed() falls back to the default text
                    }

                    failed(remnant)
                }
            } catch (s: Exception) {
                // a body without an "error" field is treated as success
                successConfirm1(getString)
            }
        }
    }

    /**
     * Sends the scanned reference as the request url, with a key fetched under the "scanandpay"
     * tag, and on success fills every merchant field the payment screens read.
     */
    fun callMerchantInfoLive(activity: Activity, ref: String, onResponseCompleted: OnResponseCompleted) {
        mActivity = activity
        this.ref=ref
        this.onResponseCompleted = onResponseCompleted
        val transferAmountRequestModel = FetchLiveMerchantDataRequestModel()
        val sk= BaseActivity.getSK("scanandpay")
        transferAmountRequestModel.sk = sk
        transferAmountRequestModel.url = ref

        try {
            val progBar = AppProgressBar.getInstance()
            progBar.showProgress(mActivity)

            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            val observable = apiInterface.callTransferMerchantInfoLiveAPI("Bearer "+PrefManager.getPassaccessToken(), "application/json", transferAmountRequestModel)
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                                checkResponseLiveMerchant(productCategoryResponseModel)
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                val httpException = e as HttpException
                                val errorBody = httpException.response().errorBody()
                                val errorString = errorBody!!.string()
                                // Unlike the other two calls, the error body goes straight to the
                                // parser. An HTML body fails JSONObject at the parse, the outer
                                // catch calls successConfirm2, that parse fails too, and
                                // failed("") shows the default text.
                                checkResponseLiveMerchant(errorString)
                            } catch (s: Exception) {

                                checkResponseLiveMerchant("")
                                s.printStackTrace()
                            }

                        }

                        override fun onNext(serviceResponseModel: ResponseBody) {
                            val responseModel = serviceResponseModel
                            productCategoryResponseModel = responseModel.string()

                        }
                    })

        } catch (s: Exception) {
            s.printStackTrace()
        }

    }

    /**
     * Same parsing rules as checkResponseMerchant; success and any unparseable body go to
     * successConfirm2.
     */
    fun checkResponseLiveMerchant(getString: String) {
        var remnant = ""
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)

        } else {
            try {

                var jsonObj = JSONObject(getString)
                var error = jsonObj.getString("error")
                if (error.length == 0) {

                    successConfirm2(getString)
                } else {

                    try {
                        var errorMessageJson = JSONObject(error)

                        var errorMessage = errorMessageJson.getString("message")
                        try {
                            var messgaejson = JSONObject(errorMessage)
                            var itr = messgaejson.keys()
                            while (itr.hasNext()) {
                                var key = itr.next()
                                var value = messgaejson.getString(key)
                                var valueJsonArray = JSONArray(value)
                                var arrayLength = valueJsonArray.length()
                                for (i in 0 until arrayLength) {
                                    var key = valueJsonArray.getString(i)
                                    if (remnant.length == 0) {
                                        remnant = remnant + key!!
                                    } else {
                                        remnant = remnant + "\n\n" + key!!
                                    }

                                }
                            }
                        } catch (s: Exception) {
                            remnant = errorMessage

                        }

                    } catch (s: Exception) {
                        // no readable message; failed() falls back to the default text
                    }

                    failed(remnant)
                }
            } catch (s: Exception) {
                // a body without an "error" field is treated as success
                successConfirm2(getString)
            }
        }
    }



    /**
     * Stores the raw body in BaseActivity, then reads data.attributes.transaction_id. If data,
     * attributes or transaction_id is missing, the jump to the catch calls failed("") before
     * checkTransfer is set to SUCCESS.
     */
    protected fun successConfirm(getString: String) {

        try {

            BaseActivity.transferDoneJSON = getString
            var ev: String
            var mainJsonObject = JSONObject(BaseActivity.transferDoneJSON)
            var merchantObject = mainJsonObject.getJSONObject("data")
            var merchantDetailsObject = merchantObject.getJSONObject("attributes")
            BaseActivity.transactionID=merchantDetailsObject.getString("transaction_id")
            BaseActivity.checkTransfer = "SUCCESS"

            // getString turns a nested event object into its JSON text, which is passed to the
            // done screen under GeneralizedCampaignInfo; "" means no event.
            if ( merchantDetailsObject.has("event")) {
                ev = merchantDetailsObject.getString("event")

            }
            else {
                ev=""
            }
            // These flags are read only when event is an object. Any flag that is missing keeps
            // the value left in BaseActivity by an earlier transfer, and a flag read before the
            // failure stays updated.
            try {
                var evenObject=merchantDetailsObject.getJSONObject("event")
                BaseActivity.checkPowStatus= evenObject.getString("is_pow")
                BaseActivity.checkSweetTreatStatus=evenObject.getString("is_sweet")
            }
            catch (s: Exception) {
                s.printStackTrace()
            }

            var trf = merchantDetailsObject.getString("transaction_id");
            try {
                // Both fields are optional in the same way; special_merchant may update even when
                // promotion_period is missing.
                BaseActivity.specialMerchantStatus=merchantDetailsObject.getString("special_merchant")
                BaseActivity.promotionalStatus=merchantDetailsObject.getBoolean("promotion_period")
            } catch (s: Exception) {
                s.printStackTrace()
            }


            // Requires mActivity to be a PostMainActivity; the done fragment gets the transaction
            // id and the event text as arguments.
            val transaction = (mActivity as PostMainActivity).supportFragmentManager.beginTransaction()
            val view = ScanAndPayDoneFragmentView()
            var bundle=Bundle()
            bundle.putString(AppConstants.KEY_TRANSACTION_ID, trf)
            bundle.putString(AppConstants.GeneralizedCampaignInfo, ev)
            view.arguments = bundle
            // The "scan_and_fragment" tag and the back-stack entry match the failure path in
            // failed(), so both outcomes reach the same screen the same way.
            transaction.replace(R.id.container, view, "scan_and_fragment")

            transaction.addToBackStack(null)
            transaction.commit()

        } catch (s: Exception) {
            s.printStackTrace()
            failed("")
        }


    }

    /**
     * Copies name, image and company_reference into AppConstants. A missing one jumps to
     * failed(""), but values assigned before it stay changed. The callback fires last, so the
     * caller sees the constants already filled.
     */
    protected fun successConfirm1(getString: String) {

        try {

            BaseActivity.transferDoneJSON = getString
            BaseActivity.checkTransfer = "SUCCESS"
            var jsonObj=JSONObject(getString)
            AppConstants.MERCHANT_ID= jsonObj.getString("name")
            AppConstants.MERCHANT_URL= jsonObj.getString("image")
            AppConstants.MERCHANT_COMPANY_REF= jsonObj.getString("company_reference")
            try {
                // The outlet id is optional here and is cleared to "", so a stale id from an
                // earlier merchant is not sent by the confirm request.
                AppConstants.OUTLET_ID= jsonObj.getString("outlet_id")
            } catch (s: Exception) {
                AppConstants.OUTLET_ID= ""
            }
            onResponseCompleted.onResponseValid(true)

        } catch (s: Exception) {
            failed("")
        }


    }

    /**
     * All six fields are required here, outlet_id included; a missing one calls failed("") and
     * leaves the fields assigned before it updated.
     */
    protected fun successConfirm2(getString: String) {

        try {

            BaseActivity.transferDoneJSON = getString
            BaseActivity.checkTransfer = "SUCCESS"
            var jsonObj=JSONObject(getString)
            AppConstants.MERCHANT_ID= jsonObj.getString("name")
            AppConstants.OUTLET_ID= jsonObj.getString("outlet_id")
            AppConstants.IS_VALID= jsonObj.getString("is_valid")
            AppConstants.SHAHRIAH_CATEGORY= jsonObj.getString("shahriah_category")
            AppConstants.MERCHANT_URL= jsonObj.getString("image")
            AppConstants.MERCHANT_COMPANY_REF= jsonObj.getString("company_reference")
            onResponseCompleted.onResponseValid(true)

        } catch (s: Exception) {
            failed("")
        }


    }


    /**
     * An empty message is replaced by the connection-problem string. The dialog cannot be
     * cancelled, and BACK marks the transfer FAILED and opens the done fragment with no arguments,
     * unlike the success path, which passes the transaction id and event.
     */
    protected fun failed(getString: String) {
        var getStrings = ""
        if (getString.length == 0 || getString.equals("")) {
            getStrings= mActivity.resources.getString(R.string.connection_problem_try_again_later)
        } else {
            getStrings= getString
        }
        AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle("Zapp")
                .setMessage(getStrings)
                .setPositiveButton("BACK",
                        { dialog, which ->
                            BaseActivity.checkTransfer = "FAILED"
                            val transaction = (mActivity as PostMainActivity).supportFragmentManager.beginTransaction()
                            transaction.replace(R.id.container, ScanAndPayDoneFragmentView(), "scan_and_fragment")
                            transaction.addToBackStack(null)
                            transaction.commit()
                        }).show()
    }

    /**
     * Shows a non-cancelable alert with the something-wrong text; its button only closes the
     * dialog, with no navigation or state change.
     */
    protected fun nointernetConnection() {

        AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle("Zapp")
                .setMessage(mActivity.resources.getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay",
                        { dialog, which -> }).show()
    }


}
