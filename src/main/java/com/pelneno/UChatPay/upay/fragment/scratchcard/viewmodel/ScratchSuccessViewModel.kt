/*
 * Posts a uuid4 to the scratch-success endpoint and forwards the raw response text to a
 * ServiceCallBack, or reports server errors through the BaseActivity and Utility dialog helpers.
 * The request runs on an IO thread and is observed on the main thread. Its Subscription is kept so
 * that onCleared can drop it when the ViewModel is cleared. Unlike the scratch-result flow, this
 * one shows no progress bar, counts a body without "error" as a success, and reports a non-JSON
 * body as a failure instead of passing it on.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.scratchcard.model.ScratchSuccessRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ScratchSuccessViewModel: ViewModel() {

    lateinit var serviceCallBack: ServiceCallBack
    private var serviceAPI: Int = 0
    private var getResult: String? = null
    lateinit var mActivity: Activity
    /**
     * Set on each call; the previous subscription, if any, is overwritten without being
     * unsubscribed.
     */
    private var subscription: Subscription? = null

    fun callGenerateScratchCardWebservice(activity: Activity, uuid4: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val modle = ScratchSuccessRequestModel()
        // Only uuid4 is set on the request body.
        modle.uuid4 = uuid4
        try {
            var accessToken = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            val checkMerchanrCodeResponseModelObservable = apiService.callScratchSuccessAPI("Bearer $accessToken", "application/json", modle)
            subscription = checkMerchanrCodeResponseModelObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : rx.Observer<ResponseBody> {
                // Stays "" if onNext never runs, which onCompleted treats as no connection.
                var checkMerchanrCodeResponseModel = ""
                override fun onNext(productCategoryResponseModel: ResponseBody) {
                    // string() consumes the body stream, so the text is kept for onCompleted.
                    checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                }

                override fun onCompleted() {
                    var displyResponse = ""
                    // This flag is set just before success1. If the callback then throws, the
                    // exception reaches the outer catch, but no failure dialog is shown for a
                    // response already delivered.
                    var handled = false
                    if (checkMerchanrCodeResponseModel.isNotEmpty()) {
                        try {
                            // Success means a missing or empty "error". A body that is not JSON
                            // throws, and the outer catch reports it as a failure.
                            val errorObj = JSONObject(checkMerchanrCodeResponseModel)
                            val error = errorObj.optString("error")
                            if (error.isEmpty()) {
                                handled = true
                                success1(checkMerchanrCodeResponseModel)
                            } else {
                                try {
                                    // If "error" is not JSON or has no "message", displyResponse
                                    // stays "" and the whole body still goes to failedAlert.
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
                                                // Example: {"code":["Expired"],"id":["Unknown"]}
                                                // joins to "Expired\n\nUnknown".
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
                                BaseActivity.failedAlert(mActivity, displyResponse, checkMerchanrCodeResponseModel)

                            }
                        } catch (e: Exception) {
                            if (!handled) {
                                // Reached for a non-JSON body, or when the failure dialog above
                                // throws. In both cases displyResponse is whatever was parsed so
                                // far, often "".
                                BaseActivity.failedAlert(mActivity, displyResponse, checkMerchanrCodeResponseModel)
                            }
                        }
                    } else {
                        // An empty body after completion is reported as a missing connection.
                        Utility.getInstance().nointernetConnection(mActivity)

                    }
                }

                override fun onError(e: Throwable) {
                    try {
                        if (e is HttpException) {

                            // A null response or error body makes the !! throw, and the catch
                            // shows the connection dialog.
                            val body = e.response()!!.errorBody()!!.string()
                            Utility.getInstance()
                                    .onErrorResponse(mActivity, body)
                        } else {
                            Utility.getInstance()
                               .failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))

                        }
                    } catch (e1: Exception) {
                        Utility.getInstance()
                            .failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                        e1.printStackTrace()
                    }


                }

            })

        } catch (e: Exception) {
            // Setup failures are only printed, and the callback is not called.
            e.printStackTrace()
        }

    }

    override fun onCleared() {
        // Unsubscribing stops onCompleted and onError from running after the ViewModel is cleared,
        // so they no longer use mActivity or serviceCallBack.
        subscription?.unsubscribe()
        super.onCleared()
    }

    protected fun success1(getString: String) {
        // The raw text and the request code are forwarded unparsed to the caller.
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }
}
