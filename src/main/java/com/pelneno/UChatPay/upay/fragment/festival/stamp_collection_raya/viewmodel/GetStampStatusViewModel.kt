/*
 * Requests the stamp status for one transaction from the server and sends the result either to a
 * caller-supplied ServiceCallBack or to an alert shown on the given activity.
 * callGetStampStatusWebservice stores the activity, callback and request id in the ViewModel, then
 * sends a bearer-authenticated request on an IO thread and observes it on the main thread. The
 * observer keeps the body text from onNext and decides what to do in onCompleted. An empty "error"
 * value means success, and a non-empty one is turned into a readable message. HTTP and transport
 * failures go to onError, and success1 is the only path to the callback.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.GetStampStatusRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GetStampStatusViewModel : ViewModel() {

    /**
     * Set again on every call and read later by the observer's alerts, so it must be assigned
     * before any response arrives; callGetStampStatusWebservice assigns it first.
     */
    lateinit var mActivity: Activity
    private var getResult: String? = null
    /**
     * success1 reads this field, together with serviceAPI, when the response is handled rather
     * than when the request was made, so both hold the values of the latest call on this
     * ViewModel.
     */
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Request id passed back through onRequestComplete so one callback can tell which request
     * finished; it is 0 until the first call.
     */
    private var serviceAPI: Int = 0

    /**
     * Returns at once; the outcome arrives later on the main thread, either as onRequestComplete
     * with the raw body text or as an alert on the activity.
     */
    fun callGetStampStatusWebservice(activity: Activity, transaction_id: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val getStampStatusRequestModel = GetStampStatusRequestModel()
        getStampStatusRequestModel.transaction_id = transaction_id
        try {
            val accessToken = PrefManager.getPassaccessToken()
            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            // subscribeOn(io) moves the network call off the main thread, and
            // observeOn(mainThread) runs every observer method back on it, where the alerts and
            // the callback are invoked.
            apiInterface.callStampStatusAPI("Bearer " + accessToken, "application/json", getStampStatusRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Holds the response text between onNext and onCompleted; if no item
                        // arrives it stays empty, and onCompleted then shows the no-connection
                        // message.
                        var checkMerchanrCodeResponseModel: String = ""
                        override fun onCompleted() {
                            var errorMsg = ""
                            if (checkMerchanrCodeResponseModel != null) {
                                if (checkMerchanrCodeResponseModel.length != 0) {
                                    try {
                                        val jsonObject = JSONObject(checkMerchanrCodeResponseModel)
                                        // Example: a body of {"error":"","data":{...}} gives an
                                        // empty jsonError and goes straight to success1 with the
                                        // whole body.
                                        val jsonError = jsonObject.getString("error")
                                        if (jsonError.length == 0) {
                                            success1(checkMerchanrCodeResponseModel)
                                        } else {
                                            var errorMsgError: String? = null
                                            try {
                                                // The error value is itself parsed as JSON text. If
                                                // it is not JSON or has no "message", errorMsgError
                                                // stays null and the alert is shown with an empty
                                                // message.
                                                val errorObject = JSONObject(jsonError)
                                                errorMsgError = errorObject.getString("message")
                                            } catch (e: Exception) {
                                            }
                                            if (errorMsgError != null) {
                                                try {
                                                    // Example: a message of {"amount":["Too
                                                    // low"],"pin":["Wrong"]} gives errorMsg "Too
                                                    // low\n\nWrong", with keys in the object's iteration
                                                    // order. A message that is not JSON, or whose values
                                                    // are not arrays, falls to the catch and is shown
                                                    // unchanged.
                                                    val jsObject = JSONObject(errorMsgError)
                                                    val keys = jsObject.keys()
                                                    while (keys.hasNext()) {
                                                        // loop to get the dynamic key
                                                        val currentDynamicKey = keys.next()
                                                        // get the value of the dynamic key
                                                        val currentDynamicValue =
                                                                jsObject.getString(currentDynamicKey)
                                                        val jsonArray = JSONArray(currentDynamicValue)
                                                        val count = jsonArray.length()
                                                        for (i in 0 until count) {
                                                            // The first entry is appended as it is, and each
                                                            // later entry follows a blank line.
                                                            if (errorMsg.length == 0) {
                                                                errorMsg += jsonArray.getString(i)
                                                            } else {
                                                                errorMsg = errorMsg + "\n\n" + jsonArray.getString(i)
                                                            }
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    errorMsg = errorMsgError
                                                }
                                            }
                                            BaseActivity.failedAlert(
                                                    mActivity,
                                                    errorMsg,
                                                    checkMerchanrCodeResponseModel
                                            )
                                        }
                                    } catch (e: Exception) {
                                        // Reached when the body is not JSON or has no "error" key,
                                        // so such bodies are still delivered to the callback as a
                                        // success.
                                        success1(checkMerchanrCodeResponseModel)
                                    }
                                } else {
                                    // A completed stream with an empty body is reported as a
                                    // connection problem and never reaches the callback.
                                    Utility.getInstance().nointernetConnection(mActivity)
                                }
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            try {
                                if (e is HttpException) {
                                    // A null response or error body throws here and lands in the
                                    // catch, which shows the same generic connection alert as a
                                    // non-HTTP error.
                                    val string = e.response()!!.errorBody()!!.string()
                                    // The server's error body is passed on as raw text, unparsed.
                                    Utility.getInstance().onErrorResponse(mActivity, string)
                                } else {
                                    Utility.getInstance().failedAlert(
                                            mActivity,
                                            mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection)
                                    )
                                }

                            } catch (notify: Exception) {
                                Utility.getInstance().failedAlert(
                                        mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                notify.printStackTrace()
                            }
                        }

                        // Stores the full body as text; parsing waits for onCompleted, so all
                        // success and error decisions are made in one place.
                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            // Only failures raised while getting the token, building the client or subscribing
            // land here; they are printed, and neither the callback nor an alert follows.
            e.printStackTrace()
        }
    }

    /**
     * Hands the raw body text over unchanged, with the serviceAPI stored by the latest call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }


}
