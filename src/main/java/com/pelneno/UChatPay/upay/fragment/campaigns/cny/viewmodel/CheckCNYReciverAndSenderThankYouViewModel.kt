/*
 * Posts a user id and type to ApiInterface's CNY sender/receiver thank-you endpoint and reports
 * the outcome to a ServiceCallBack, tagged with the caller's serviceAPI number. A bearer token
 * from PrefManager authorises the request. The call runs on the io scheduler and its results come
 * back on the main thread. onNext keeps the body text, onCompleted picks success or error from the
 * body's "error" field, and onError handles transport and HTTP failures. The progress indicator
 * shown at the start is cancelled first in both onCompleted and onError.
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
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CheckCNYReciverAndSenderThankYouViewModel : ViewModel() {
    private var getResult: String? = null
    /**
     * Passed back unchanged as the second argument of every callback.
     */
    private var serviceAPI: Int = 0
    /**
     * Each call overwrites these fields, and success1 reads them, while the observer's error paths
     * use the method's own captured parameters instead.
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
            val response = apiService.callCheckCNYReciverAndSenderThanksAPI("Bearer " + asaAccessToken, "application/json", checkCNYSenderRecieverRequestModel)
            response
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the body text from onNext until onCompleted parses it; stays empty if
                    // onNext never runs.
                    var checkMerchanrCodeResponseModel = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        // An empty body is treated as a connectivity problem, so no
                        // ServiceCallBack method is called and only Utility's no-internet handling
                        // runs.
                        if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.isNotEmpty()) {
                            try {
                                var jobj2 = JSONObject(checkMerchanrCodeResponseModel)
                                val err = jobj2.getString("error")
                                // An empty "error" value means success, and the whole body text,
                                // not just part of it, goes to onRequestComplete.
                                if (err.isEmpty()) {
                                    success1(checkMerchanrCodeResponseModel!!)
                                } else {
                                    try {
                                        // The error value must itself parse as a JSON object with
                                        // a "message" key; if not, onError receives an empty
                                        // string.
                                        val errorObj = JSONObject(err)
                                        val message = errorObj.getString("message")

                                        try {
                                            // If "title" is missing, the catch reports message
                                            // unchanged, so title only decides whether message is
                                            // flattened.
                                            val title = errorObj.getString("title")
                                            try {
                                                // message may be a JSON object mapping fields to arrays of messages
                                                val messageObj = JSONObject(message)
                                                // Example: message {"amount":["Too
                                                // low"],"id":["Missing","Bad"]} becomes "Too
                                                // low\n\nMissing\n\nBad", with keys in the order
                                                // keys() yields. A value that is not an array sends
                                                // the raw message instead.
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
                                                // Reached when message is plain text rather than a
                                                // JSON object.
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
                                // Reached when the body is not a JSON object or has no "error"
                                // key, and the raw body is then reported as a success.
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
                                // The server's error body is forwarded as text; a null response or
                                // error body throws and falls to the catch, which reports an empty
                                // string.
                                var errorMessage = e.response()!!.errorBody()!!.string()
                                serviceCallBack.onError(errorMessage, serviceAPI)
                            } else {
                                // Any Throwable other than an HttpException gives an empty
                                // message.
                                serviceCallBack.onError("", serviceAPI)
                            }
                        } catch (ex: Exception) {
                            serviceCallBack.onError("", serviceAPI)
                            ex.printStackTrace()
                        }
                    }

                    // ResponseBody.string() consumes the body, so its text is read once here and
                    // kept for onCompleted.
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                })
        } catch (e: Exception) {
            // Exceptions while building the call are only printed, and no callback fires.
            e.printStackTrace()
        }


    }

    /**
     * Reports success through the serviceCallBack and serviceAPI properties set by the latest
     * call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }
}
