/*
 * Fetches the country list from the production /api/countries URL and hands the raw JSON to a
 * ServiceCallBack. The body collected in onNext is passed from onCompleted, and HTTP error bodies
 * are passed from onError, into checkResponse. checkResponse applies the envelope rules: an empty
 * "error" or a body that does not parse means success, and a non-empty "error" becomes an alert
 * built from the server's messages. The request sends no token and shows no progress indicator,
 * yet the error path cancels any indicator that is showing. A shared companion instance keeps the
 * activity and callback in fields, so each getCountries call replaces the ones used by earlier
 * pending requests.
 */
package com.pelneno.UChatPay.upay.fragment.signup.viewmodel

import android.app.Activity
import android.widget.ImageView

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.Utility

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SignUpCountryNationalityViewModel {
    private var getResult: String? = null
    private var serviceAPI: Int = 0
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack

    /**
     * Stores the activity, callback and tag for the observer and checkResponse, then subscribes;
     * work runs on the IO scheduler and results arrive on the main thread.
     */
    fun getCountries(activity: Activity, loader: ImageView, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            (ApiClient.getApiClient()!!.create(ApiInterface::class.java) as ApiInterface).callCountriesAPI(AppConfig.PRODUCTION_URL + "/api/countries", "application/json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Starts empty, so a stream that completes without onNext leads to the
                    // no-connection alert.
                    internal var productListResponseModel: String = ""


                    override fun onCompleted() {
                        if (productListResponseModel != null && productListResponseModel!!.length != 0) {
                            checkResponse(productListResponseModel)
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        try {
                            // Only HTTP errors reach checkResponse, which runs the error body
                            // through the same envelope rules. Any other Throwable is reported as
                            // a connection problem.
                            if (e !is HttpException) {
                                Utility.getInstance().nointernetConnection(mActivity)
                                return
                            }
                            val body = e.response().errorBody()
                            val getErrorData = body!!.string()

                            checkResponse(getErrorData)
                        } catch (exception: Exception) {
                            // A failure while reading the error body is only logged; no alert or
                            // callback follows.
                            exception.printStackTrace()

                        }

                    }

                    override fun onNext(stringResponse: ResponseBody) {
                        try {
                            // If reading the body fails, the field stays empty and onCompleted
                            // reports no connection.
                            productListResponseModel = stringResponse.string()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shared by the success path and the HTTP-error path, so an error body that carries
     * {"error":""} is reported as a success.
     */
    fun checkResponse(getResult: String?) {
        if (getResult != null && getResult.length != 0) {
            try {
                val jsonObject = JSONObject(getResult)

                // A missing "error" key throws and ends up at success1 through the outer catch.
                val getError = jsonObject.getString("error")
                if (getError.length == 0) {
                    success1(getResult)
                } else {
                    // Closes any progress indicator before the alert, because nothing in this
                    // class shows one.
                    AppProgressBar.getInstance().cancelProgress()
                    var displayMessage = ""
                    try {
                        val jsonObject_error = JSONObject(getError)
                        val errorMessage = jsonObject_error.getString("message")

                        // Join every field's error messages, or fall back to the plain message
                        try {
                            // The message may be a JSON object mapping field names to arrays of
                            // strings; each string is joined with a blank line between entries, in
                            // key order.
                            val `object` = JSONObject(errorMessage)

                            val message = `object`.keys()
                            while (message.hasNext()) {
                                val keyValue = `object`.getString(message.next())
                                val jsonArray = JSONArray(keyValue)

                                for (lk in 0 until jsonArray.length()) {
                                    val value = jsonArray.getString(lk)
                                    if (displayMessage.length == 0)
                                        displayMessage += value
                                    else {
                                        displayMessage += "\n\n"
                                        displayMessage += value
                                    }

                                }
                            }

                        } catch (ee: Exception) {
                            // A plain-text message is shown as it is; if "message" is missing, the
                            // empty catch leaves the alert text as "".
                            displayMessage = errorMessage
                        }
                    } catch (e: Exception) {

                    }

                    BaseActivity.failedAlert(mActivity, displayMessage, getResult)
                }
            } catch (e: Exception) {
                // Text that is not a JSON object, such as a bare array, counts as a success and is
                // passed on raw.
                success1(getResult)
            }

        } else {
            Utility.getInstance().nointernetConnection(mActivity)
        }
    }

    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    companion object {
        /**
         * A mutable process-wide instance; its fields hold whichever activity and callback the
         * last getCountries call set.
         */
        var instance = SignUpCountryNationalityViewModel()
    }
}
