/*
 * Loads the country list from the production /api/countries endpoint and reports the raw JSON to a
 * ServiceCallBack. The body collected in onNext goes from onCompleted into checkResponse, and an
 * HTTP error body goes from onError into the same checkResponse. checkResponse reads the "error"
 * field: if it is empty, or the text cannot be parsed, the caller gets onRequestComplete with
 * serviceAPI; otherwise it shows an alert built from the server's messages. Any failure in onError
 * shows the no-connection alert. The activity and callback are kept in fields, so the shared
 * companion instance reports pending requests to whichever caller came last.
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

class SignUpCountryViewModel {
    private var getResult: String? = null
    private var serviceAPI: Int = 0
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack

    /**
     * Saves the activity, callback and tag for later use by the observer and checkResponse, then
     * subscribes to the request.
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
                    // Holds the last body read by onNext; an empty value at completion means no
                    // reply and shows the connection alert.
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
                            // A non-HTTP Throwable throws ClassCastException here and raises the
                            // no-connection alert. An HTTP error body goes through checkResponse like a normal
                            // response.
                            val body = (e as HttpException).response().errorBody()
                            // A missing error body throws here and leads to the same no-connection
                            // alert.
                            val getErrorData = body!!.string()

                            checkResponse(getErrorData)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            // Any failure on this path, including the cast and reading the body,
                            // ends in the no-connection alert.
                            Utility.getInstance().nointernetConnection(mActivity)

                        }

                    }

                    override fun onNext(stringResponse: ResponseBody) {
                        try {
                            // If reading fails, the field keeps its earlier value, empty for a
                            // single response, and onCompleted reports no connection.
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
     * An empty or null string means no reply; a JSON object with an empty "error" string is a
     * success, and a non-empty one becomes an alert.
     */
    fun checkResponse(getResult: String?) {
        if (getResult != null && getResult.length != 0) {
            try {
                val jsonObject = JSONObject(getResult)

                // getString throws when "error" is absent, so {"data":[...]} reaches success1
                // through the outer catch.
                val getError = jsonObject.getString("error")
                if (getError.length == 0) {
                    success1(getResult)
                } else {
                    // Closes any progress indicator left open by the caller before the alert.
                    AppProgressBar.getInstance().cancelProgress()
                    var displayMessage = ""
                    try {
                        val jsonObject_error = JSONObject(getError)
                        val errorMessage = jsonObject_error.getString("message")

                        // Join every field's error messages, or fall back to the plain message
                        try {
                            // For {"email":["Taken"],"phone":["Invalid"]} the result is
                            // "Taken\n\nInvalid".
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
                            // A message that is not a JSON object is shown whole, replacing
                            // anything joined before the failure.
                            displayMessage = errorMessage
                        }
                    } catch (e: Exception) {

                    }

                    // Gets the joined text, which is "" when the error had no readable "message",
                    // and the raw body.
                    BaseActivity.failedAlert(mActivity, displayMessage, getResult)
                }
            } catch (e: Exception) {
                // Any body that is not a JSON object is passed to the caller as a success.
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
         * A mutable shared instance whose fields are replaced by every getCountries call on it.
         */
        var instance = SignUpCountryViewModel()
    }
}
