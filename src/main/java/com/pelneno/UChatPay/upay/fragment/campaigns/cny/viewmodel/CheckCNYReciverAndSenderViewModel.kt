/*
 * Posts a user id and type to ApiInterface's CNY sender/receiver check endpoint and reports the
 * outcome to a ServiceCallBack with the caller's serviceAPI number. The request carries a bearer
 * token from PrefManager, runs on the io scheduler and delivers results on the main thread. onNext
 * stores the body text, and onCompleted chooses success or error from the body's "error" field.
 * onError forwards HTTP error bodies. The Subscription from subscribe is kept so that onCleared
 * can stop an unfinished request and hide the progress indicator when the ViewModel is discarded.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.upay.fragment.campaigns.cny.model.CheckCNYSenderRecieverRequestModel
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
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CheckCNYReciverAndSenderViewModel : ViewModel() {
    private var getResult: String? = null
    /**
     * Echoed as the second argument of each callback so the caller can match the result to its
     * request number.
     */
    private var serviceAPI: Int = 0
    /**
     * Only the latest request's Subscription is kept, because each call replaces it.
     */
    private var subscription: Subscription? = null
    /**
     * Replaced on every call, and success1 reads these fields, whereas the observer's error
     * branches use the captured method parameters.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack

    fun callCheckCNYReciverAndSenderWebservice(activity: Activity, serviceCallBack: ServiceCallBack, uchat_id: String, type: String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val checkCNYSenderRecieverRequestModel = CheckCNYSenderRecieverRequestModel()
        checkCNYSenderRecieverRequestModel.user_id = uchat_id
        checkCNYSenderRecieverRequestModel.type = type

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            var asaAccessToken = PrefManager.getPassaccessToken()
            val apiService = ApiClient
                .getApiClient().create<ApiInterface>(ApiInterface::class.java)
            // Builds the header as "Bearer " followed by the stored token; the body is the request
            // model with user_id and type set above.
            val response = apiService.callCheckCNYReciverAndSenderAPI("Bearer " + asaAccessToken, "application/json", checkCNYSenderRecieverRequestModel)
            subscription = response
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Receives the body text in onNext; left as "" when no item arrives.
                    var checkMerchanrCodeResponseModel = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        // When no body text arrived, the user gets Utility's no-internet handling
                        // and the callback is never invoked.
                        if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.isNotEmpty()) {
                            try {
                                var jobj2 = JSONObject(checkMerchanrCodeResponseModel)
                                val err = jobj2.getString("error")
                                // An empty "error" field counts as success, and the full body text
                                // is passed to onRequestComplete.
                                if (err.isEmpty()) {
                                    success1(checkMerchanrCodeResponseModel!!)
                                } else {
                                    try {
                                        // Needs "error" to hold a JSON object containing
                                        // "message"; anything else reports an empty string to
                                        // onError.
                                        val errorObj = JSONObject(err)
                                        val message = errorObj.getString("message")

                                        try {
                                            // A missing "title" skips flattening, and the catch
                                            // sends message as it is.
                                            val title = errorObj.getString("title")
                                            try {
                                                // message may be a JSON object mapping fields to arrays of messages
                                                val messageObj = JSONObject(message)
                                                // Joins every string in every array value with a
                                                // blank line between them, e.g.
                                                // {"mobile":["Invalid"],"type":["Required"]} gives
                                                // "Invalid\n\nRequired". Key order follows keys().
                                                var totalMessage = ""
                                                val keys: Iterator<String> = messageObj.keys()

                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val arraStr = messageObj.getString(key)
                                                    val msgArray = JSONArray(arraStr)
                                                    val l = msgArray.length()
                                                    for (i in 0 until l) {
                                                        val wordStr = msgArray.getString(i)
                                                        if (totalMessage.isEmpty()) {
                                                            totalMessage = totalMessage + wordStr
                                                        } else {
                                                            totalMessage = totalMessage + "\n" + "\n" + wordStr
                                                        }
                                                    }
                                                }
                                                AppProgressBar.getInstance().cancelProgress()
                                                serviceCallBack.onError(totalMessage, serviceAPI)
                                            } catch (ex: Exception) {
                                                AppProgressBar.getInstance().cancelProgress()
                                                // Used when message is not itself a JSON object, or
                                                // when one of its values is not an array.
                                                serviceCallBack.onError(message, serviceAPI)
                                            }
                                        } catch (ex: Exception) {
                                            AppProgressBar.getInstance().cancelProgress()
                                            serviceCallBack.onError(message, serviceAPI)
                                        }
                                    } catch (ex: Exception) {
                                        AppProgressBar.getInstance().cancelProgress()
                                        serviceCallBack.onError("", serviceAPI)
                                    }
                                }
                            } catch (ex: Exception) {
                                // A body that is not JSON, or lacks an "error" key, is handed to
                                // onRequestComplete unchanged.
                                success1(this.checkMerchanrCodeResponseModel)
                            }
                        } else {
                            Utility.getInstance()
                                .nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            if (e is HttpException) {
                                // Forwards the HTTP error body text; if the response or its error
                                // body is null, the resulting exception leads to an empty-string
                                // report.
                                var errorMessage = e.response()!!.errorBody()!!.string()
                                serviceCallBack.onError(errorMessage, serviceAPI)
                            } else {
                                // Failures other than HttpException carry no message.
                                serviceCallBack.onError("", serviceAPI)
                            }
                        } catch (ex: Exception) {
                            serviceCallBack.onError("", serviceAPI)
                            ex.printStackTrace()
                        }
                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() consumes the body, so it is read once and stored for
                        // onCompleted.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                })
        } catch (e: Exception) {
            // A failure while setting up the call is only printed, with no callback.
            e.printStackTrace()
        }


    }

    /**
     * Uses the serviceCallBack and serviceAPI properties, which reflect the most recent call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }

    override fun onCleared() {
        subscription?.let {
            // Only a request still in flight is stopped. Unsubscribing means no observer method
            // runs, so the progress indicator is cancelled here instead.
            if (!it.isUnsubscribed) {
                it.unsubscribe()
                AppProgressBar.getInstance().cancelProgress()
            }
        }
        super.onCleared()
    }
}
