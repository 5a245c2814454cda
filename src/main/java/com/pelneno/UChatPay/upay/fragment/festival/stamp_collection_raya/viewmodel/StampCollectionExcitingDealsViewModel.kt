/*
 * Fetches the stamp promotion deals from the server while a progress indicator is shown, then
 * delivers the raw body to a ServiceCallBack or shows an alert. The request carries only the
 * bearer token and content type; it runs on an IO thread and is observed on the main thread. The
 * observer holds its own activity and captures the callback and request id passed to this call. It
 * keeps the body from onNext and decides in onCompleted: an empty "error" value means success, and
 * a non-empty one becomes a readable message. onError handles HTTP and transport failures, and
 * both paths cancel the progress indicator.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class StampCollectionExcitingDealsViewModel : ViewModel() {

    /**
     * Assigned on each call; the observer below uses its own copy instead of this field.
     */
    lateinit var mActivity: Activity
    private var getResult: String? = null

    /**
     * Returns at once; the outcome arrives later on the main thread.
     */
    fun callStampCollectionExcitingDealsWebservice(activity: Activity,  serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        // The observer keeps this call's activity, callback and request id, so a later call does
        // not receive the earlier response.
        this.mActivity = activity
        try {

            // Shown before the request is built; onCompleted and onError both cancel it, so the
            // indicator is removed however a subscribed request ends.
            AppProgressBar.getInstance().showProgress(mActivity)

            val accessToken = PrefManager.getPassaccessToken()
            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            // No request body is sent, only the bearer header and the content type. The network
            // call runs on the IO scheduler, and every observer method runs on the main thread.
            apiInterface.callStampPromotionAPI("Bearer " + accessToken, "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Shadows the ViewModel field, so every use of mActivity inside this
                        // object refers to the activity passed to this call.
                        val mActivity: Activity = activity
                        // Empty until onNext stores the body; an empty value at completion leads
                        // to the no-connection message.
                        var checkMerchanrCodeResponseModel: String = ""
                        override fun onCompleted() {
                            var errorMsg = ""
                            // Cancelled before any parsing, so the indicator is gone whether the
                            // result is a success, an alert or the no-connection message.
                            AppProgressBar.getInstance().cancelProgress()
                            if (checkMerchanrCodeResponseModel != null) {
                                if (checkMerchanrCodeResponseModel.length != 0) {
                                    try {
                                        val jsonObject = JSONObject(checkMerchanrCodeResponseModel)
                                        // Example: a body of {"error":"","deals":[...]} gives an
                                        // empty jsonError, so the whole body goes to the callback
                                        // unchanged.
                                        val jsonError = jsonObject.getString("error")
                                        if (jsonError.length == 0) {
                                            serviceCallBack.onRequestComplete(checkMerchanrCodeResponseModel, serviceAPI)
                                        } else {
                                            var errorMsgError: String? = null
                                            try {
                                                // The error value is nested JSON text. Without a
                                                // "message" inside it, the raw error value is used.
                                                val errorObject = JSONObject(jsonError)
                                                errorMsgError = errorObject.getString("message")
                                            } catch (e: Exception) {
                                                errorMsgError = jsonError
                                            }
                                            if (errorMsgError != null) {
                                                try {
                                                    // Example: an error value of {"message":"Card
                                                    // blocked"} gives "Card blocked"; that text is not
                                                    // JSON, so the catch below shows it as is. A message
                                                    // of {"pin":["Wrong","Locked"]} gives
                                                    // "Wrong\n\nLocked".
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
                                                            // The first array entry is added as it is, and each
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
                                            AppProgressBar.getInstance().cancelProgress()

                                            BaseActivity.failedAlert(
                                                    mActivity,
                                                    errorMsg,
                                                    checkMerchanrCodeResponseModel
                                            )
                                        }
                                    } catch (e: Exception) {
                                        // Bodies that are not JSON or have no "error" key still
                                        // count as a success and reach the callback unchanged.
                                        serviceCallBack.onRequestComplete(checkMerchanrCodeResponseModel, serviceAPI)
                                    }
                                } else {
                                    // A completed request with an empty body never reaches the
                                    // callback.
                                    Utility.getInstance().nointernetConnection(mActivity)
                                }
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Cancelled first so the indicator is gone before any alert opens.
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    // A missing response or error body throws here, and the catch
                                    // then shows the generic connection alert instead.
                                    val string = e.response()!!.errorBody()!!.string()
                                    // The server's error body text is passed on unparsed.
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

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // Reads the full body as text; all parsing waits for onCompleted.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            // Failures while getting the token, building the client or subscribing are only
            // printed; no callback or alert follows.
            e.printStackTrace()
        }
    }



}
