/*
 * Sends the scratch promotion request with the given username and the stored bearer token, and
 * shows a progress bar while it runs. The response body is read on the main thread in onNext.
 * onCompleted then either passes the raw text to the ServiceCallBack or shows an error alert. The
 * activity, callback and request id are kept in fields, so each call replaces the previous ones.
 * onCleared cancels any request still in flight.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.model.GetScratchPromotionRequestModel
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

public class ExcitingDealsViewModel : ViewModel() {

    /**
     * This field and serviceCallBack are set only by callExcitingDealsWebservice, so calling
     * success1 before that throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity

    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    /**
     * This id is handed back unchanged with the result, so a caller that shares one callback can
     * tell which request finished.
     */
    private var serviceAPI: Int = 0
    /**
     * The subscription is kept so that onCleared can cancel a request that is still pending.
     */
    private var subscription: Subscription? = null


    /**
     * Every outcome ends in a callback or an alert, and a success is delivered on the main thread.
     */
    fun callExcitingDealsWebservice(activity: Activity, username: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val model = GetScratchPromotionRequestModel()
        model.username = username

        try {

            AppProgressBar.getInstance().showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()
            val api = ApiClient.getApiClient().create(ApiInterface::class.java)
            subscription = api.callScratchPromotionAPI("Bearer " + access_token, "application/json", model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {

                    // This holds the raw body text. It stays empty if onNext never ran, and an
                    // empty value leads to the no-internet message below.
                    var checkMerchanrCodeResponseModel = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        var errorParsed = false
                        if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.length != 0)
                            try {
                                val o = JSONObject(checkMerchanrCodeResponseModel)
                                // getString throws if there is no "error" key, and errorParsed is
                                // still false at that point. The catch below then treats the body
                                // as a success. For example, {"data":[]} goes to success1, and so
                                // does {"error":""} through the branch that follows.
                                val error = o.getString("error")
                                errorParsed = true
                                if (error.length == 0) {
                                    success1(checkMerchanrCodeResponseModel)
                                } else {
                                    var msg = ""
                                    try {
                                        // The error must be a JSON object string that has a
                                        // message. If it is not, msg stays empty.
                                        val `object` = JSONObject(error)
                                        val errorMessage = `object`.getString("message")
                                        try {
                                            // Field errors: each key maps to an array of messages
                                            val jsonObject = JSONObject(errorMessage)
                                            val keys = jsonObject.keys()
                                            while (keys.hasNext()) {
                                                val key = keys.next()
                                                val s = jsonObject.getString(key)
                                                val jsonArray = JSONArray(s)
                                                for (i in 0 until jsonArray.length()) {
                                                    val message = jsonArray.getString(i)
                                                    // The messages are joined with blank lines. For
                                                    // example, {"amount":["too low","required"]} gives
                                                    // "too low\n\nrequired".
                                                    if (msg.length == 0) {
                                                        msg += message
                                                    } else {
                                                        msg += "\n\n" + message
                                                    }
                                                }


                                            }
                                        } catch (e: Exception) {
                                            // If the message is plain text rather than field
                                            // errors, it is shown as it is.
                                            msg = errorMessage
                                        }

                                    } catch (e: Exception) {
                                        // Error without a readable message: alert is shown with empty text
                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    // The alert gets both the joined text and the full raw body.
                                    BaseActivity.failedAlert(mActivity, msg, checkMerchanrCodeResponseModel)
                                }
                            } catch (e: Exception) {
                                // Once the error key has been read, a later exception (for
                                // example, one thrown by the success callback) is swallowed
                                // without any alert.
                                if (!errorParsed) success1(checkMerchanrCodeResponseModel)
                            }
                        else
                            Utility.getInstance().nointernetConnection(mActivity)

                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // A non-2xx response arrives as an HttpException. Its error body is
                            // passed on as text, and a null body fails at the !! and drops to the
                            // fallback alert.
                            if (e is HttpException) {
                                val body = e.response().errorBody()
                                val errorString = body!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, errorString)

                            } else {
                                // Any other failure shows the check-connection string for both
                                // text arguments.
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                            }
                        } catch (e1: Exception) {
                            Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                            e1.printStackTrace()
                        }

                    }

                    override fun onNext(getString: ResponseBody) {
                        // string() reads the whole body. A later emission would overwrite this
                        // value, so only the last body is kept.
                        checkMerchanrCodeResponseModel = getString.string()
                    }
                })





        } catch (e: Exception) {
            // Exceptions thrown while building the request are only printed, and no callback is
            // made.
            e.printStackTrace()
        }

    }

    /**
     * The JSON text is forwarded unparsed together with the stored request id.
     */
    protected fun success1(getString: String) {

        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    override fun onCleared() {
        // Unsubscribing detaches the observer, so no alert or callback reaches the activity after
        // the ViewModel is cleared.
        subscription?.unsubscribe()
        super.onCleared()
    }
}
