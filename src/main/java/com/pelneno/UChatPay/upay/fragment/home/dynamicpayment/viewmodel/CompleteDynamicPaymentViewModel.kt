/*
 * Sends the complete-payment request for one order and turns the server's reply into either a
 * success callback or an error alert. callPurchaseVoucherWebservice stores the activity, callback
 * and request id, then runs the call on an IO thread and delivers the results on the main thread.
 * onNext keeps the raw body, and onCompleted decides the outcome from it once the stream ends,
 * while onError handles HTTP and other failures. The subscription is kept so onCleared can drop it
 * when the view model goes away.
 */
package com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.model.CompletePaymentRequestModel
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
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CompleteDynamicPaymentViewModel : ViewModel() {
    private var getResult: String? = null
    lateinit var mActivity: Activity
    /**
     * Id the caller passes in and gets back with each callback, so one ServiceCallBack can tell
     * which request replied.
     */
    private var serviceAPI: Int = 0
    lateinit var serviceCallBack: ServiceCallBack
    private var subscription: Subscription? = null

    /**
     * Must run before success1 or any observer method, because it sets the lateinit mActivity and
     * serviceCallBack those read. Each call overwrites the stored activity, callback and id.
     */
    fun callPurchaseVoucherWebservice(activity: Activity, serviceCallBack: ServiceCallBack, order_id: String, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val completePaymentRequestModel = CompletePaymentRequestModel()
        completePaymentRequestModel.order_id = order_id

        try {

            val getaccessToken = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The saved access token goes out as a bearer token, and the body carries only the
            // order id.
            val completeAPICall = apiService.callCompleteDynamicPaymentAPI("Bearer " + getaccessToken, "application/json", completePaymentRequestModel)

            // The network call runs on an IO thread, but all three observer methods run on the
            // main thread, so they can show alerts directly.
            subscription = completeAPICall.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Starts empty, so a stream that completes without any onNext counts as an
                        // empty reply.
                        internal var checkMerchanrCodeResponseModel = ""

                        override fun onCompleted() {
                            // An empty body is handled as a connection problem, not as a result.
                            if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.length != 0) {
                                try {
                                    val jsonObject = JSONObject(checkMerchanrCodeResponseModel)
                                    // A body that is not JSON, or has no error key, throws here,
                                    // and the outer catch hands it to the caller as a success.
                                    val msg = jsonObject.getString("error")
                                    // An empty error string marks success, and the raw body text
                                    // is forwarded rather than a parsed model.
                                    if (msg.length == 0) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        val finalString = StringBuilder()
                                        try {
                                            // The error value is itself JSON text holding message
                                            // and sometimes title. If it does not parse,
                                            // finalString stays empty and the alert shows a blank
                                            // message.
                                            val jsonObject1 = JSONObject(msg)
                                            val message = jsonObject1.getString("message")
                                            try {
                                                // without a title the plain message is shown
                                                jsonObject1.getString("title")
                                                // With a title present, message must be a JSON
                                                // object whose values are arrays of strings, and
                                                // every string is joined with a blank line. For
                                                // example, {"amount":["Too low"],"pin":["Required"]}
                                                // gives "Too low\n\nRequired", in the object's key
                                                // iteration order.
                                                val json1 = JSONObject(message)
                                                val iteratorObje = json1.keys()
                                                while (iteratorObje.hasNext()) {
                                                    val ab = json1.getString(iteratorObje.next())
                                                    val jsonArray = JSONArray(ab)
                                                    val berfm = jsonArray.length()
                                                    for (j in 0 until berfm) {
                                                        val obj = jsonArray.getString(j)
                                                        if (finalString.length == 0) {
                                                            finalString.append(obj)
                                                        } else {
                                                            finalString.append("\n\n").append(obj)
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // Clears anything already collected, so a
                                                // half-parsed list is never mixed with the plain
                                                // message.
                                                finalString.setLength(0)
                                                finalString.append(message)
                                            }
                                        } catch (ignored: Exception) {

                                        }

                                        BaseActivity.failedAlert(mActivity, "" + finalString, checkMerchanrCodeResponseModel)
                                    }
                                } catch (exception: Exception) {
                                    success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            try {
                                // For HTTP errors, the server's error body is shown and also sent
                                // to the caller with the request id. Other failures only show an
                                // alert, and the caller gets no callback.
                                if (e is HttpException) {
                                    val responseBody = (e as HttpException).response().errorBody()
                                    // An HttpException with no error body throws here and falls
                                    // through to the generic alert in the catch below.
                                    val msg = responseBody!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, msg)
                                    serviceCallBack.onError(msg, serviceAPI)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity,
                                            mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (exception: Exception) {
                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                exception.printStackTrace()
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // Reads the whole body into one string. The body can be read only
                            // once, so it is kept here for onCompleted.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Passes the raw reply text and the stored request id to the callback set by the latest
     * callPurchaseVoucherWebservice call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    override fun onCleared() {
        // Stops delivery, so the observer no longer touches mActivity after the view model is
        // cleared. The value is null if no request was ever started.
        subscription?.unsubscribe()
        super.onCleared()
    }
}
