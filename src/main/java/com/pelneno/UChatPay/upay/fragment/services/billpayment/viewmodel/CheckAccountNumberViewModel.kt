/*
 * Checks a bill account number for a merchant by sending both, with the stored access token, to
 * the check-account API, then routes the outcome. The request runs on an IO thread through RxJava,
 * and its observer runs on the main thread: onNext keeps the body text and onCompleted decides the
 * result. A body whose "error" field is missing, unparsable or empty goes to the ServiceCallBack's
 * onRequestComplete, and a non-empty error becomes a failure alert. HTTP errors go to the
 * callback's onError, and onCleared unsubscribes a pending request.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.CheckAccountRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CheckAccountNumberViewModel : ViewModel() {
    /**
     * Set by each call and used by the observer for alerts and string resources.
     */
    lateinit var mActivity: Activity
    private var getResult: String? = null
    /**
     * The callback and the caller's serviceAPI tag are passed back with every result, so one
     * callback can tell several requests apart.
     */
    lateinit var serviceCallBack: ServiceCallBack
    private var serviceAPI: Int = 0
    /**
     * Kept so that onCleared can cancel an in-flight request.
     */
    private var subscription: Subscription? = null

    /**
     * Stores the activity, callback and tag before subscribing, because the observer reads these
     * fields when results arrive on the main thread.
     */
    fun callCheckAccountNumberWebservice(
        activity: Activity,
        merchantCode: String,
        accountNumber: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int,
    ) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // ****************** Request Params ******************/
        val checkAccountRequestModel = CheckAccountRequestModel()
        checkAccountRequestModel.merchant = merchantCode
        checkAccountRequestModel.account_number = accountNumber

        try {

            // Read at request time and passed as a Bearer credential, together with a JSON content
            // type.
            var accessToken = PrefManager.getPassaccessToken()

            subscription = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callCheckAccountAPI(
                    "Bearer $accessToken",
                    "application/json",
                    checkAccountRequestModel)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the body text from onNext. If no body arrived it stays empty, and
                    // onCompleted treats that as a connection failure.
                    var checkMerchanrCodeResponseModel: String = ""
                    override fun onCompleted() {
                        if (checkMerchanrCodeResponseModel.length == 0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                        } else {
                            var errorMsgs = ""
                            // Becomes true only after the "error" field is read. An exception
                            // thrown later by success1 or by the alert then reaches the catch
                            // below without success1 running a second time.
                            var handled = false
                            try {
                                var jsonObject =
                                    JSONObject(checkMerchanrCodeResponseModel)
                                // getString throws when the key is missing, and the outer catch
                                // treats that as success. A non-string value is coerced to its
                                // JSON text.
                                var errorMsg = jsonObject.getString("error")
                                handled = true
                                if (errorMsg.length == 0) {
                                    success1(
                                        checkMerchanrCodeResponseModel
                                    )
                                } else {
                                    try {
                                        // The error value is parsed as an object. Its "message"
                                        // may itself be JSON text that maps field names to arrays
                                        // of messages.
                                        var errormsg = JSONObject(errorMsg)
                                            .getString("message")
                                        // Example: a message of {"account_number":["Invalid","Too
                                        // short"]} gives "Invalid\n\nToo short". Entries under
                                        // further keys are joined with the same blank-line
                                        // separator, in key iteration order.
                                        errorMsgs = try {
                                            var jsonObj1 = JSONObject(errormsg)
                                            val iter = jsonObj1.keys()
                                            while (iter.hasNext()) {
                                                val key = iter.next()
                                                val jsonArray = JSONArray(jsonObj1.getString(key))
                                                var count = jsonArray.length()
                                                for (i in 0 until (count)) {
                                                    val errorString = jsonArray.getString(i)
                                                    errorMsgs = if (errorMsgs.length == 0) {
                                                        "$errorMsgs$errorString"
                                                    } else {
                                                        "$errorMsgs\n\n$errorString"
                                                    }
                                                }
                                            }
                                            errorMsgs
                                        } catch (e: Exception) {
                                            // Used when the message is plain text or not shaped as
                                            // expected. Any partly joined text is dropped and the
                                            // raw message is shown.
                                            errormsg
                                        }
                                    } catch (e: Exception) {
                                        // no readable message: the alert is shown with an empty text
                                    }
                                    BaseActivity.failedAlert(
                                        mActivity,
                                        errorMsgs,
                                        checkMerchanrCodeResponseModel
                                    )
                                }
                            } catch (e: Exception) {
                                // Reached when the body is not a JSON object or has no "error"
                                // key. The raw body is then passed on as a success.
                                if (!handled) success1(
                                    checkMerchanrCodeResponseModel
                                )
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        try {

                            // On a non-2xx response, the error body text goes to the caller's
                            // onError with the serviceAPI tag.
                            if (e is retrofit2.adapter.rxjava.HttpException) {
                                val body: ResponseBody? = (e as HttpException).response()?.errorBody()
                                var strr = body!!.string()
                                serviceCallBack.onError(strr, serviceAPI)
                            } else {
                                // Any other throwable is shown as a check-internet alert.
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(
                                        R.string.plz_check_internet_connection
                                    ),
                                    mActivity.resources.getString(
                                        R.string.plz_check_internet_connection
                                    )
                                )
                            }
                        } catch (e1: Exception) {
                            // An exception while reading the error body, such as a null error body
                            // reaching !!, also ends in the check-internet alert.
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.resources.getString(
                                    R.string.plz_check_internet_connection
                                ),
                                mActivity.resources.getString(
                                    R.string.plz_check_internet_connection
                                )
                            )
                            e1.printStackTrace()
                        }
                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // Runs before onCompleted. string() consumes the body, so it can be read
                        // only once.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                })

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Hands the raw response text to the stored callback, tagged with the serviceAPI value from
     * the last call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    /**
     * Cancels a request still pending when the ViewModel is destroyed, so no callback later
     * reaches a finished activity.
     */
    override fun onCleared() {
        subscription?.unsubscribe()
        super.onCleared()
    }
}
