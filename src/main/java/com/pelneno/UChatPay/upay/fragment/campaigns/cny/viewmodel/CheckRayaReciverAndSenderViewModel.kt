/*
 * Sends a user id and type to a check endpoint over RxJava and turns the raw JSON reply into a
 * success or error callback. callCheckCNYReciverAndSenderWebservice stores the Activity, callback
 * and serviceAPI tag in fields. It then shows a progress bar, runs the request on the IO scheduler
 * and observes it on the main thread. The observer buffers the body in onNext, and onCompleted
 * parses it: an empty "error" string goes to success1, otherwise a flattened message goes to
 * onError. Transport failures reach onError with the HTTP error body or an empty string, and
 * onCleared unsubscribes.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.upay.fragment.campaigns.raya.model.CheckRayaSenderRecieverRequestModel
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

class CheckRayaReciverAndSenderViewModel : ViewModel() {
    /**
     * mActivity and serviceCallBack are assigned only in callCheckCNYReciverAndSenderWebservice,
     * so success1 and the observer callbacks depend on that call having run first.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    /**
     * Returned unchanged with each callback so the receiver can tell which request answered; each
     * new call overwrites it.
     */
    private var serviceAPI: Int = 0
    /**
     * Only the latest request's subscription is kept here for onCleared.
     */
    private var subscription: Subscription? = null

    fun callCheckCNYReciverAndSenderWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        uchat_id: String,
        type: String,
        serviceAPI: Int
    ) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val checkCNYSenderRecieverRequestModel = CheckRayaSenderRecieverRequestModel()
        checkCNYSenderRecieverRequestModel.user_id = uchat_id
        checkCNYSenderRecieverRequestModel.type = type
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val token = PrefManager.getPassaccessToken()

            // The stored access token is prefixed with "Bearer " and passed with a JSON content
            // type and the request model.
            val o = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callCheckRayaReciverAndSenderAPI(
                    "Bearer " + token,
                    "application/json",
                    checkCNYSenderRecieverRequestModel
                )
            // The network call runs off the main thread, and the callbacks run on it so they can
            // touch the Activity and progress bar.
            subscription = o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the reply body; it stays empty if onNext does not run, and onCompleted
                    // treats that as no connection.
                    var checkMerchanrCodeResponseModel = ""

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (checkMerchanrCodeResponseModel != null)
                            if (checkMerchanrCodeResponseModel.length != 0) {
                                try {

                                    val jsonObject =
                                        JSONObject(checkMerchanrCodeResponseModel)
                                    // A reply with no "error" key throws here, and the outer catch
                                    // forwards the body as a success.
                                    val error = jsonObject.getString("error")
                                    if (error.length == 0) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        var errorMsg = ""
                                        try {
                                            // If the error value is not a JSON object with
                                            // "message", errorMsg stays empty and onError receives
                                            // an empty string.
                                            val jsonObjectError = JSONObject(error)
                                            val message =
                                                jsonObjectError.getString("message")

                                            try {
                                                // The message is expanded field by field only when a
                                                // "title" is present; otherwise the raw message text
                                                // is used.
                                                val title =
                                                    jsonObjectError.getString("title")// throws if there is no title
                                                val givenJsonObject =
                                                    JSONObject(
                                                        message
                                                    )
                                                // Each field's value is read as a JSON array of
                                                // strings, and all of them are joined with blank
                                                // lines, e.g. {"a":["x"],"b":["y"]} gives "x\n\ny";
                                                // any parse failure falls back to the whole message.
                                                val iter = givenJsonObject.keys()
                                                while (iter.hasNext()) {
                                                    val key = iter.next()
                                                    val value = givenJsonObject.getString(key)
                                                    val array = JSONArray(value)
                                                    for (i in 0 until array.length()) {

                                                        val msg = array.getString(i)
                                                        if (errorMsg.length == 0) {
                                                            errorMsg += msg
                                                        } else {
                                                            errorMsg += "\n\n$msg"
                                                        }
                                                    }


                                                }
                                            } catch (e: Exception) {
                                                errorMsg = message
                                            }

                                        } catch (e: Exception) {
                                        }
                                        AppProgressBar.getInstance().cancelProgress()
                                        serviceCallBack.onError(errorMsg, serviceAPI)

                                    }
                                } catch (e: Exception) {

                                    success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                // An empty body shows the no-internet dialog, and serviceCallBack
                                // is not called.
                                Utility.getInstance().nointernetConnection(mActivity)

                            }

                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // An HTTP error passes its raw error body, while other failures or a
                            // failed body read pass an empty string.
                            if (e is HttpException) {
                                val errorBody = e.response()!!.errorBody()
                                val error = errorBody!!.string()
                                serviceCallBack.onError(error, serviceAPI)
                            } else {
                                serviceCallBack.onError("", serviceAPI)
                            }
                        } catch (e1: Exception) {
                            serviceCallBack.onError("", serviceAPI)
                            e1.printStackTrace()
                        }

                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hands the unparsed JSON reply and the stored tag to the callback.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }

    override fun onCleared() {
        subscription?.unsubscribe()
        super.onCleared()
    }

}
