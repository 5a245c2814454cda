/*
 * Requests the scratch result for a transaction and hands the raw response text to a
 * ServiceCallBack, or shows an error dialog. callGetScratchResultWebservice stores the activity,
 * callback and request code in fields, shows a progress bar, and runs the request on an IO thread
 * with results delivered on the main thread. The body is buffered in onNext and judged in
 * onCompleted. HTTP failures go through onErrorResponse and other failures go straight to
 * failedAlert. failedAlert reads mActivity for its fallback text and button actions, so
 * callGetScratchResultWebservice must have run first, or the lateinit field throws.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.scratchcard.model.GenerateScratchCardRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GetScratchResultViewModel: ViewModel() {

    /**
     * Replaced on every call; it receives the body together with serviceAPI, so one callback can
     * serve several requests.
     */
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Request code passed back unchanged to serviceCallBack.onRequestComplete.
     */
    private var serviceAPI: Int = 0
    private var getResult: String? = null
    /**
     * Replaced on every call; it hosts the progress bar and the dialogs, and it is the activity
     * that the dialog buttons finish.
     */
    lateinit var mActivity: Activity

    fun callGetScratchResultWebservice(activity: Activity, transaction_id: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // Only transaction_id is set on the request body.
        val modle = GenerateScratchCardRequestModel()
        modle.transaction_id = transaction_id
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            // The token is read when the call is made and sent as a Bearer header.
            val accessToken = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            val checkMerchanrCodeResponseModelObservable: Observable<ResponseBody> = apiService.callGetScratchResultAPI("Bearer $accessToken", "application/json", modle)
            // The response is observed on the main thread because every callback below touches the
            // progress bar or builds dialogs.
            checkMerchanrCodeResponseModelObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : rx.Observer<ResponseBody> {
                // Holds the body text. It stays "" if onNext never runs, and onCompleted treats
                // that as no connection.
                var checkMerchanrCodeResponseModel = ""

                override fun onNext(productCategoryResponseModel: ResponseBody) {
                    // string() consumes the body stream, so the text is kept here for onCompleted.
                    checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                }

                override fun onCompleted() {
                    var displyResponse = ""
                    // The progress bar is cancelled before any branch runs, so the success
                    // callback and the dialogs both run without it.
                    AppProgressBar.getInstance().cancelProgress()
                    if (checkMerchanrCodeResponseModel.isNotEmpty()) {
                        try {
                            val errorObj = JSONObject(checkMerchanrCodeResponseModel)
                            // getString throws when "error" is missing, and JSONObject throws on a
                            // non-JSON body. Both cases land in the catch at the end, which passes
                            // the body on as a success.
                            val error = errorObj.getString("error")
                            if (error.isEmpty()) {
                                success1(checkMerchanrCodeResponseModel)
                            } else {
                                try {
                                    // "error" holds JSON text whose "message" is plain text or an
                                    // object of field lists. If either parse fails, displyResponse
                                    // stays "" and failedAlert falls back to its default text.
                                    val message = JSONObject(error).getString("message")
                                    try {
                                        // message may be an object of field -> list of errors
                                        val object1 = JSONObject(message)
                                        val iterator: Iterator<String> = object1.keys()
                                        while (iterator.hasNext()) {
                                            val key = iterator.next()
                                            val stringValue = object1.getString(key)
                                            val stringgArray = JSONArray(stringValue)

                                            for (J in 0 until stringgArray.length()) {
                                                val strErr = stringgArray.getString(J)
                                                // Example: {"amount":["Too low","Required"]} becomes
                                                // "Too low\n\nRequired", with a blank line between
                                                // errors.
                                                displyResponse = if (displyResponse.isEmpty()) {
                                                    displyResponse + strErr
                                                } else {
                                                    "$displyResponse" + "\n" + "\n" + "$strErr"
                                                }
                                            }
                                        }

                                    } catch (e: Exception) {
                                        displyResponse = message
                                    }
                                } catch (e: Exception) {
                                }
                                AppProgressBar.getInstance().cancelProgress()
                                // The whole body is passed so that failedAlert can read
                                // error.http_code.
                                failedAlert(mActivity, displyResponse, checkMerchanrCodeResponseModel)

                            }
                        } catch (e: Exception) {
                            success1(checkMerchanrCodeResponseModel)
                        }
                    } else {
                        // A completed call with an empty body is reported as a missing connection.
                        Utility.getInstance().nointernetConnection(mActivity)

                    }
                }

                override fun onError(e: Throwable) {
                    AppProgressBar.getInstance().cancelProgress()
                    try {
                        if (e is HttpException) {
                            // If response() or errorBody() is null, the !! throws, and the catch
                            // below shows the connection dialog.
                            val body = e.response()!!.errorBody()!!.string()
                            onErrorResponse(mActivity, body)
                        } else {
                            // Any Throwable other than an HttpException gets the
                            // connection-problem text as both message and body. That body is not
                            // JSON, so failedAlert goes straight to its plain dialog.
                            failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                        }
                    } catch (e1: Exception) {
                        failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                        e1.printStackTrace()
                    }


                }

            })

        } catch (e: Exception) {
            // Failures while building or subscribing are only printed, and the callback is not
            // called.
            e.printStackTrace()
        }
    }

    protected fun success1(getString: String) {
        // The raw text is forwarded unparsed, and the callback does any parsing.
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }

    /**
     * Parses an HTTP error body. An empty body gives the no-connection notice. An absent or empty
     * "error" shows nothing, and a body that is not JSON gets the plain dialog.
     */
    fun onErrorResponse(activity: Activity, getString: String) {
        if (getString.isEmpty()) {
            Utility.getInstance().nointernetConnection(activity)
            return
        }
        try {
            val errorObj = JSONObject(getString)
            var error = ""
            // The has check means a missing "error" leaves it empty, so nothing is shown.
            if (errorObj.has("error"))
                error = errorObj.getString("error")
            if (error.isNotEmpty()) {
                var displyResponse = ""
                try {
                    val message = JSONObject(error).getString("message")
                    try {
                        // message may be an object of field -> list of errors
                        val object1 = JSONObject(message)
                        val iterator: Iterator<String> = object1.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            val stringValue = object1.getString(key)
                            val stringgArray = JSONArray(stringValue)

                            for (J in 0 until stringgArray.length()) {
                                val strErr = stringgArray.getString(J)
                                displyResponse = if (displyResponse.isEmpty()) {
                                    displyResponse + strErr
                                } else {
                                    "$displyResponse" + "\n" + "\n" + "$strErr"
                                }
                            }
                        }

                    } catch (e: Exception) {
                        displyResponse = message
                    }
                } catch (e: Exception) {
                }
                // Example: if "error" is not JSON, displyResponse stays "". failedAlert then
                // cannot read http_code and shows its default connection-problem text.
                failedAlert(activity, displyResponse, getString)

            }
        } catch (e: Exception) {
            // Example: for the body "oops", JSONObject throws here. In failedAlert it throws
            // again, so the plain dialog shows the connection-problem string.
            failedAlert(activity, "", getString)
        }


    }

    fun failedAlert(getContext: Context?, getString: String?, getResult: String?) {


        try {
            // Only an error object whose http_code is 401 or 500 gets a special dialog. Anything
            // else, including a null getResult or a parse failure, falls through to the plain
            // dialog below.
            if (getResult!!.isNotEmpty()) {

                val errorObj = JSONObject(getResult)
                val error = errorObj.getString("error")
                if (error.isNotEmpty()) {
                    val errorObj = JSONObject(error)
                    // org.json getString also returns a numeric value as text, so both 401 and
                    // "401" match.
                    val code = errorObj.getString("http_code")
                    if (code.equals("401", ignoreCase = true)) {
                        val builder = AlertDialog.Builder(getContext)
                        builder.setCancelable(false)
                        builder.setTitle("Zapp")
                        builder.setMessage("Login Timeout")
                        // Both buttons finish mActivity, not getContext.
                        builder.setPositiveButton("Refresh") { dialog, which -> mActivity.finish() }
                        builder.setNegativeButton("Close") { dialog, which -> mActivity.finish() }

                        val alert = builder.create()
                        alert.show()
                        return
                    } else if (code.equals("500", ignoreCase = true)) {
                        val builder = AlertDialog.Builder(getContext)
                        builder.setCancelable(false)
                        builder.setTitle("Zapp")
                        // The message comes from the caller as it is, so it can be empty here.
                        builder.setMessage(getString)

                        builder.setPositiveButton("Close") { dialog, which -> mActivity.finish() }

                        val alert = builder.create()
                        alert.show()
                        return
                    }
                }
            }
        } catch (e: Exception) {
        }


        try {
            // If getString is null, the !! throws and the catch finishes the activity without any
            // dialog.
            var msg = getString!!
            if (msg.isEmpty() || msg.equals("", ignoreCase = true)) {
                // Empty messages are replaced by a generic string read from mActivity's resources.
                msg = mActivity.resources.getString(R.string.connection_problem_try_again_later)

            }
            val builder = AlertDialog.Builder(getContext)
            builder.setCancelable(false)
            builder.setTitle("Zapp")
            builder.setMessage(msg)
            builder.setPositiveButton("BACK") { dialog, which -> mActivity.finish() }


            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {
            // If the dialog cannot be built or shown, the activity is finished instead.
            mActivity.finish()
        }

    }
}
