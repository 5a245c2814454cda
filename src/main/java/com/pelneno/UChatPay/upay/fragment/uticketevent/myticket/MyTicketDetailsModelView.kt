/*
 * Fetches the signed-in user's event ticket history with a bearer token and hands the raw JSON
 * back to a ServiceCallBack, or shows an alert. The response body is stored in onNext, and
 * onCompleted then decides what happens: an empty body goes to the no-internet helper, a body with
 * a non-empty "error" becomes a failure alert, and anything else goes to success1. HTTP error
 * responses go through onErrorResponse, which parses the same error shape.
 * callMyTicketHIstoryWebservice must run first because it sets the lateinit fields that the
 * callbacks and success1 read.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.myticket

import android.app.Activity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONObject

import okhttp3.ResponseBody

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyTicketDetailsModelView {
    /**
     * Set on every call to callMyTicketHIstoryWebservice; calling success1 before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Request id passed back unchanged to onRequestComplete, so a callback shared by several
     * requests can tell the results apart.
     */
    private var serviceAPI: Int = 0


    fun callMyTicketHIstoryWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            // The token is read from preferences at call time, so a token refreshed between calls
            // is picked up.
            val accessToken = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The full URL is built here from PRODUCTION_URL plus the path rather than from a
            // relative endpoint.
            apiService.callMyTicketHistroyAPI(AppConfig.PRODUCTION_URL + "/api/event-history", "Bearer $accessToken", "application/json")

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Stays empty if onNext never ran, and onCompleted treats that as a
                        // connection problem.
                        var productCategoryResponseModel: String = ""
                        override fun onCompleted() {
                            if (productCategoryResponseModel.isNotEmpty()) {
                                try {
                                    // A normal response has no "error" key, so getString throws
                                    // and the catch at the end sends the body to success1 anyway.
                                    val errorJsonObject: JSONObject = JSONObject(productCategoryResponseModel)
                                    val error = errorJsonObject.getString("error")
                                    if (error.isNotEmpty()) {
                                        var msg = ""
                                        try {
                                            // "error" is expected to be a JSON object string with
                                            // a "message"; if it isn't, msg stays empty and the
                                            // alert shows no text.
                                            val JsonObject = JSONObject(error)
                                            val message = JsonObject.getString("message")
                                            // The message may hold field errors as a JSON object of string arrays
                                            try {
                                                val messageJsonObject: JSONObject = JSONObject(message)
                                                val messageIterator = messageJsonObject.keys()
                                                while (messageIterator.hasNext()) {
                                                    val key = messageIterator.next()
                                                    val value = messageJsonObject.getString(key)
                                                    // Example: message
                                                    // {"email":["taken"],"name":["required"]} yields
                                                    // "taken\n\nrequired", in the order keys() returns
                                                    // them.
                                                    val jsonArrayValue = JSONArray(value)
                                                    for (i in 0 until jsonArrayValue.length()) {
                                                        val err = jsonArrayValue.getString(i)
                                                        if (msg.isEmpty()) {
                                                            msg += err
                                                        } else {
                                                            msg = msg + "\n" + "\n" + err
                                                        }
                                                    }

                                                }
                                            } catch (e: Exception) {
                                                // A plain-text message, or one that fails partway
                                                // through, replaces any partly built text with the
                                                // whole message.
                                                msg = message
                                            }
                                        } catch (e: Exception) {
                                        }

                                        BaseActivity.failedAlert(mActivity, msg, productCategoryResponseModel)
                                    } else {
                                        // An "error" key holding an empty string still counts as
                                        // success.
                                        success1(productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // The progress indicator is cancelled here; onCompleted does not touch
                            // it.
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    // A null response or error body throws here, which the catch
                                    // below only prints.
                                    val responseBody = e.response()!!.errorBody()
                                    val errorStr = responseBody!!.string()
                                    onErrorResponse(mActivity, errorStr)
                                } else {
                                    // Any other Throwable, such as a network failure, shows the
                                    // check-connection alert.
                                    Utility.getInstance().failedAlert(mActivity,
                                            mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(createPlanResponse: ResponseBody) {
                            // string() reads the whole body, and a ResponseBody can be read only
                            // once.
                            productCategoryResponseModel = createPlanResponse.string()
                        }
                    })
        } catch (e: Exception) {
            // A failure while building the request is only printed, and no callback fires.
            e.printStackTrace()
        }
    }

    protected fun success1(getString: String) {
        // The raw JSON string goes to the caller unparsed, together with the stored request id.
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    /**
     * Parses the error body the same way as onCompleted, but a body without "error" or that fails
     * to parse shows a general failure alert.
     */
    fun onErrorResponse(activity: Activity, responseBody: String) {
        if (responseBody.isEmpty()) {
            Utility.getInstance().nointernetConnection(activity)
            return
        }
        try {
            val errorJsonObject: JSONObject = JSONObject(responseBody)
            // Unlike onCompleted, a body without "error" or one that is not JSON throws here and
            // reaches the general alert at the end.
            val error = errorJsonObject.getString("error")
            if (error.isNotEmpty()) {
                var msg = ""
                try {
                    val JsonObject = JSONObject(error)
                    val message = JsonObject.getString("message")
                    // The message may hold field errors as a JSON object of string arrays
                    try {
                        val messageJsonObject: JSONObject = JSONObject(message)
                        val messageIterator = messageJsonObject.keys()
                        while (messageIterator.hasNext()) {
                            val key = messageIterator.next()
                            val value = messageJsonObject.getString(key)
                            val jsonArrayValue = JSONArray(value)
                            for (i in 0 until jsonArrayValue.length()) {
                                val err = jsonArrayValue.getString(i)
                                if (msg.isEmpty()) {
                                    msg += err
                                } else {
                                    msg = msg + "\n" + "\n" + err
                                }
                            }

                        }
                    } catch (e: Exception) {
                        msg = message
                    }
                } catch (e: Exception) {
                }
                // Exact text match: this message means the history is empty, so no alert is shown
                // and the list simply stays empty.
                if (msg != "You have not made any purchases yet.") {
                    BaseActivity.failedAlert(activity, msg, responseBody)
                }

            }
        } catch (e: Exception) {
            Utility.getInstance().failedAlert(activity,
                    activity.resources.getString(R.string.plz_check_internet_connection),
                    activity.resources.getString(R.string.plz_check_internet_connection))
        }
    }
}
