/*
 * Sends a bill payment request for a merchant code, account number and amount. It sends the reply
 * either to the caller's ServiceCallBack or to an alert on the calling activity.
 * callMakePaymentBillsWebservice builds the request, shows a progress bar and subscribes to the
 * API call, with the network work on an IO thread and the handlers on the main thread. The
 * observer keeps the body in onNext and makes every decision in onCompleted, while transport and
 * HTTP failures go to onError. onCleared drops the subscription so no handler runs after the view
 * model is cleared.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.MakePaymentBillsRequestModel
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

/**
 * Holds the activity, callback and API id of the latest call. Each response handler keeps the
 * values of its own call, so every result goes back to the caller that made that call.
 */
class MakePaymentBillViewModel : ViewModel() {
    private var getResult: String? = null
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Sent back with the result so one callback can tell which request finished; it stays 0 until
     * the first call.
     */
    private var serviceAPI: Int = 0
    /**
     * Kept only so onCleared can unsubscribe; each call overwrites it with its own subscription.
     */
    private var subscription: Subscription? = null

    fun callMakePaymentBillsWebservice(
        activity: Activity,
        merchantCode: String,
        accountNumber: String,
        amount: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        // These fields serve the outer success1 only; the observer below uses this call's
        // parameters instead.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val makePaymentBillsRequestModel = MakePaymentBillsRequestModel()
        makePaymentBillsRequestModel.merchant = merchantCode
        makePaymentBillsRequestModel.account_number = accountNumber
        makePaymentBillsRequestModel.amount = amount

        try {
            // Shown before the request starts; onCompleted and onError both cancel it.
            AppProgressBar.getInstance().showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The token goes in as a Bearer authorization value and the body is sent as JSON.
            // Handlers are moved to the Android main thread so they can show dialogs and progress
            // changes.
            subscription = apiService.callMakePaymentAPI("Bearer " + access_token, "application/json", makePaymentBillsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the raw body text set by onNext. It stays empty if the stream
                    // completes without emitting a body, and onCompleted treats that as no
                    // connection.
                    var checkMerchanrCodeResponseModel: String? = ""

                    // The activity, callback and API id of this call, used by the handlers below.
                    val mActivity: Activity = activity

                    private fun success1(result: String) {
                        serviceCallBack.onRequestComplete(result, serviceAPI)
                    }

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        // A missing or empty body shows the no-connection message and never
                        // reaches the callback.
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel!!.length == 0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                        } else {
                            try {
                                // A reply that is not a JSON object, or that has no error key,
                                // throws here and lands in the catch below, which reports it as
                                // success. An empty error value also counts as success.
                                val status_code = JSONObject(checkMerchanrCodeResponseModel).getString("error")
                                if (status_code.length == 0) {
                                    success1(checkMerchanrCodeResponseModel!!)

                                } else {
                                    var failed_message = ""
                                    try {
                                        // Example: an error value of {"message":{"amount":["Too
                                        // low","Required"]}} gives "Too low\n\nRequired". Array
                                        // items under every key are joined with a blank line
                                        // between them, in key iteration order.
                                        val message = JSONObject(status_code).getString("message")
                                        try {
                                            val messageJson = JSONObject(message)
                                            val keys: Iterator<String> = messageJson.keys()
                                            while (keys.hasNext()) {
                                                val parent = messageJson.getString(keys.next())
                                                val jsonArray = JSONArray(parent)
                                                var i = 0
                                                val length = jsonArray.length()
                                                while (i < length) {
                                                    val childstring = jsonArray.getString(i)
                                                    if (failed_message.length == 0) {
                                                        failed_message = failed_message + childstring
                                                    } else {
                                                        failed_message = failed_message + "\n\n" + childstring
                                                    }
                                                    i++
                                                }
                                            }
                                        } catch (ex: Exception) {
                                            // The message is not an object of arrays, so its plain
                                            // text is used. This also replaces any text already
                                            // gathered when a later key fails to parse.
                                            failed_message = message
                                        }
                                    } catch (ex: Exception) {
                                        // no readable message: the alert is shown with empty text
                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    // The parsed text is passed along with the raw reply.
                                    BaseActivity.failedAlert(
                                        mActivity,
                                        failed_message,
                                        checkMerchanrCodeResponseModel!!
                                    )
                                }
                            } catch (e: Exception) {
                                // Non-JSON replies take this path and are passed to the callback
                                // unchanged.
                                success1(checkMerchanrCodeResponseModel!!)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            if (e is HttpException) {
                                // The error body is read once as a string. A null response or null
                                // body throws at the !! and ends in the connection alert in the
                                // catch below.
                                val body = e.response()!!.errorBody()
                                var errordata = ""
                                errordata = body!!.string()
                                Utility.getInstance().onErrorResponseBottomSheetDialogFragment(errordata,
                                    mActivity.resources.getString(R.string.okay),mActivity)
                            } else {
                                // Any other throwable, such as a failed connection, shows the
                                // connection text in both text arguments.
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(
                                        R.string.plz_check_internet_connection
                                    ),
                                    mActivity.resources.getString(
                                        R.string.plz_check_internet_connection
                                    )
                                )
                            }

                        } catch (ex: Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.resources.getString(
                                    R.string.plz_check_internet_connection
                                ),
                                mActivity.resources.getString(
                                    R.string.plz_check_internet_connection
                                )
                            )
                            ex.printStackTrace()
                        }
                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // ResponseBody.string() reads the whole body and closes it, so the body is
                        // read only here.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }

    override fun onCleared() {
        // Stops delivery to a pending observer so none of its handlers touch an activity after the
        // view model is cleared.
        subscription?.unsubscribe()
        super.onCleared()
    }

    /**
     * Reads the view model's fields, so it reports to the most recent caller rather than to the
     * call a given response belongs to.
     */
    protected fun success1(result: String) {
        serviceCallBack.onRequestComplete(result, serviceAPI)
    }
}
