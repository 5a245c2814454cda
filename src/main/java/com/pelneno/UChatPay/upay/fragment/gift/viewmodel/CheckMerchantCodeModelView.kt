/*
 * Sends a coupon code and a merchant code to the server with the stored Bearer token, and reports
 * the outcome on the main thread. callCheckMerchantCodeWebservice stores the activity, callback
 * and request id in fields, shows a progress overlay, and subscribes to the RxJava call on the IO
 * scheduler. onNext keeps the raw body text, and onCompleted sorts it into one of three outcomes.
 * An empty body shows the no-connection notice, and a body without a non-empty error value goes to
 * serviceCallBack through success1. Any other body becomes a failure alert, while HTTP and
 * transport errors are handled separately in onError.
 */
package com.pelneno.UChatPay.upay.fragment.gift.viewmodel

import android.app.Activity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.model.CheckMerchantCodeModel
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
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Per-call state lives in fields that the observer reads when the response arrives, so one
 * instance should serve one request at a time. A second call before the first completes overwrites
 * mActivity and serviceCallBack, and the first result then goes to the second caller.
 */
class CheckMerchantCodeModelView {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    /**
     * Request id from the caller; it is only handed back unchanged in onRequestComplete, so the
     * caller can tell which request finished.
     */
    private var serviceAPI = 0
    lateinit var checkMerchantCodeModel: CheckMerchantCodeModel

    fun callCheckMerchantCodeWebservice(activity: Activity, serviceCallBack: ServiceCallBack, _couponCode: String, _merchantCode: String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // A fresh model is built on each call, so no value from an earlier request ends up in this
        // request's body.
        this.checkMerchantCodeModel = CheckMerchantCodeModel()
        this.checkMerchantCodeModel!!.coupon_id = _couponCode
        this.checkMerchantCodeModel!!.merchent_code = _merchantCode


        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            // The stored token is passed as the first argument of callCheckMerchantCodeAPI,
            // prefixed with Bearer.
            val accessToken = PrefManager.getPassaccessToken()

            // subscribeOn(io) keeps the network call off the main thread. observeOn(mainThread) is
            // needed because the callbacks touch the progress bar and show dialogs.
            val request = ApiClient.getApiClient().create(ApiInterface::class.java)
            (request.callCheckMerchantCodeAPI("Bearer $accessToken", "application/json", this.checkMerchantCodeModel)
                    .subscribeOn(Schedulers.io())

                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Body text captured by onNext; it stays empty if no item or an empty body
                        // arrives, which onCompleted reports as a connectivity problem.
                        var checkMerchanrCodeResponseModel = ""
                        override fun onCompleted() {

                            AppProgressBar.getInstance().cancelProgress()
                            if (checkMerchanrCodeResponseModel.length != 0) {
                                var errorMessage: String? = ""
                                try {
                                    // getString throws when the body is not a JSON object or has
                                    // no error key, and the catch below then treats the body as a
                                    // success. So only a present, non-empty error value leads to
                                    // an alert.
                                    val obj = JSONObject(checkMerchanrCodeResponseModel)
                                    errorMessage = obj.getString("error")
                                    if (errorMessage!!.length == 0) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        // The error value is read as a JSON object with a message
                                        // field; if it is plain text or has no message,
                                        // errorMessage is cleared and the alert shows an empty
                                        // text.
                                        val sourceObject: String? = try {
                                            val outJsonobj = JSONObject(errorMessage)
                                            errorMessage = outJsonobj.getString("message")
                                            errorMessage

                                        } catch (e: Exception) {
                                            errorMessage = ""
                                            null
                                        }

                                        if (sourceObject != null) {
                                            // The message may hold field-wise lists of texts; join them into one alert text
                                            try {
                                                var alertMessages = ""

                                                // Example: a message of {"merchent_code":["Invalid
                                                // code"],"coupon_id":["Expired"]} gives Invalid code
                                                // and Expired joined by a blank line, in the order
                                                // the keys iterator yields them.
                                                val jsonObjOuterErrorMessage = JSONObject(sourceObject)
                                                val it: Iterator<String> = jsonObjOuterErrorMessage.keys()
                                                while (it.hasNext()) {
                                                    val key = it.next()
                                                    val alertMessage = jsonObjOuterErrorMessage.getString(key)
                                                    val jsonArray = JSONArray(alertMessage)
                                                    for (index in 0 until jsonArray.length()) {
                                                        var msging = jsonArray.getString(index)
                                                        // The separator goes only between entries, so a
                                                        // single entry shows with no leading blank lines.
                                                        if (alertMessages.length == 0) {
                                                            alertMessages += msging

                                                        } else {
                                                            msging = "\n\n" + msging
                                                            alertMessages += msging
                                                        }
                                                    }
                                                }
                                                errorMessage = alertMessages
                                            } catch (e: Exception) {
                                                // If the message is plain text, or any value is not
                                                // an array of strings, the whole message text is
                                                // shown as is and any entries joined so far are
                                                // dropped.
                                                errorMessage = sourceObject
                                            }

                                        }
                                        AppProgressBar.getInstance().cancelProgress()
                                        // The alert receives the raw body along with the extracted
                                        // text.
                                        BaseActivity.failedAlert(mActivity, errorMessage, checkMerchanrCodeResponseModel)
                                    }

                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {

                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {

                                    // The server's error body is read once here and handed to
                                    // onErrorResponse for display. If the response or its error
                                    // body is missing, the !! throws and the catch falls back to
                                    // the generic alert.
                                    val errorBody = e.response()!!.errorBody()!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, errorBody)
                                } else {
                                    // Non-HTTP failures such as timeouts or no network show the
                                    // check-internet string in both text arguments.
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // string() drains the body stream, so the text is copied into the
                            // field for onCompleted to use.
                            this.checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    }))

        } catch (e: Exception) {
            // Only exceptions thrown while building or subscribing to the request land here; they
            // are logged and no callback is made.
            e.printStackTrace()
        }

    }


    /**
     * Reached only from onCompleted after a body with an empty or missing error value; it passes
     * the raw body text and the caller's request id to the callback.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }
}
