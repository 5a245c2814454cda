/*
 * Sends a status value to a web API with a bearer token read from preferences, then routes the
 * outcome on the main thread. The observer keeps the body text from onNext and parses it in
 * onCompleted: an empty "error" field, or a body without a readable "error", goes to the caller's
 * callback with the stored API code, and any other error becomes a failure alert. HTTP errors go
 * to Utility's error handler and other failures to a connectivity alert. The observer reads the
 * fields set at the start of each call only later, so a second call made before the first finishes
 * replaces the activity, callback and code the first one uses.
 */
package com.pelneno.UChatPay.upay.fragment.home.viewmodel

import android.app.Activity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.home.model.SaveSharihaStatusRequestModel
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
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SaveSharihaStatusViewModel {
    /**
     * Sent back unchanged with the response so the caller can tell which request finished.
     */
    private var serviceAPI: Int = 0
    private var getResult: String? = null


    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack

    fun callSaveSharihaStatusWebservice(activity: Activity, serviceCallBack: ServiceCallBack, uchat_id: String,serviceAPI:Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val mRequestModel = SaveSharihaStatusRequestModel()
        // The argument named uchat_id is what gets saved as the status.
        mRequestModel.shahriah_status = uchat_id


        try {
            val getaccess_token = PrefManager.getPassaccessToken()

            val mObservable = (ApiClient.getApiClient().create(ApiInterface::class.java) as ApiInterface).
                    callSaveSharihaStatusAPI("Bearer $getaccess_token", "application/json", mRequestModel)
            // The network call runs on the IO scheduler and the callbacks on the main thread, so
            // the alerts and the caller's callback run on the UI thread.
            mObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Stays "" if onNext never runs, which onCompleted handles as no
                        // connection.
                        var checkMerchanrCodeResponseModel: String? = ""

                        override fun onCompleted() {
                            var messages = ""
                            if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel!!.length != 0) {
                                try {
                                    // getString throws when the body is not a JSON object or has
                                    // no "error" key. The outer catch then treats the body as a
                                    // success, so {"data":1} reaches success1.
                                    val getJsonError = JSONObject(checkMerchanrCodeResponseModel).getString("error")
                                    if (getJsonError.length == 0) {
                                        success1(checkMerchanrCodeResponseModel!!)
                                    } else {
                                        var getErrorMessage: String
                                        try {
                                            // If "error" is an object, getString returns its JSON
                                            // text, so {"error":{"message":"Bad"}} gives "Bad"
                                            // here.
                                            getErrorMessage = JSONObject(getJsonError).getString("message")
                                        } catch (e: Exception) {
                                            // No readable message: the alert is shown with empty text
                                            getErrorMessage = ""
                                        }
                                        // Joins every field's message list from the error object
                                        try {
                                            // For example, a message of
                                            // {"amount":["Required"],"code":["Too long"]} gives
                                            // "Required\n\nToo long", in the key order that keys()
                                            // returns.
                                            val jsonObject = JSONObject(getErrorMessage)
                                            val keys = jsonObject.keys()
                                            while (keys.hasNext()) {
                                                val currentDynamicKey = keys.next()
                                                val currentDynamicValue = jsonObject.getString(currentDynamicKey)
                                                val jsonArray = JSONArray(currentDynamicValue)
                                                val n = jsonArray.length()
                                                for (i in 0 until n) {
                                                    val str = jsonArray.getString(i)
                                                    if (messages.length == 0) {
                                                        messages += str
                                                    } else {
                                                        messages += "\n\n$str"
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // Plain text such as "Bad" cannot be parsed as an
                                            // object, so it is shown as it is. Any partly joined
                                            // text is replaced by it.
                                            messages = getErrorMessage
                                        }

                                        // The alert gets the raw body as well as the joined text.
                                        BaseActivity.failedAlert(mActivity, messages, checkMerchanrCodeResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel!!)
                                }

                            } else {
                                Utility.instance.nointernetConnection(mActivity)
                            }

                        }

                        override fun onError(e: Throwable) {
                            try {
                                if (e is retrofit2.adapter.rxjava.HttpException) {
                                    // If errorBody() is null, the !! throws. The catch below then
                                    // shows the connectivity alert.
                                    val responseBody = (e as HttpException).response().errorBody()!!

                                    Utility.instance.onErrorResponse(mActivity, responseBody.string())
                                } else {
                                    Utility.instance.failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (exception: Exception) {
                                Utility.instance.failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))

                                exception.printStackTrace()
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // string() reads and consumes the whole body. If more than one item
                            // arrived, only the last would be kept.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            // If building the request fails, the error is only printed and neither the callback
            // nor any alert runs.
            e.printStackTrace()
        }


    }



    protected fun success1(getString: String) {
        // Passes the raw response text and the API code from the most recent call.
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }


}
