/*
 * Fetches the partner's list of billings with the stored access token and shows a progress bar
 * while the request is pending. The request runs on an IO thread, and the observer runs on the
 * main thread: it keeps the body in onNext and classifies it in onCompleted by reading the "error"
 * field. Success goes to the ServiceCallBack's onRequestComplete with the serviceAPI tag, and
 * error responses are shown through BaseActivity.failedAlert. HTTP errors go to
 * Utility.onErrorResponse, and other failures produce a check-internet alert.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel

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

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ListOfBillingViewModel : ViewModel() {
    /**
     * Set by each call and read later by the observer for alerts, the progress bar and resources.
     */
    lateinit var mActivity: Activity
    private var getResult: String? = null
    lateinit var serviceCallBack: ServiceCallBack
    private var serviceAPI: Int = 0

    /**
     * Shows the progress bar before subscribing, and every completion or error path cancels it.
     */
    fun callListOfBillingWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int,
    ) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI


        try {

            // Shown on the calling activity until onCompleted or onError runs.
            AppProgressBar.getInstance().showProgress(mActivity)

            var accessToken = PrefManager.getPassaccessToken()

            // The relative endpoint path is passed as an argument together with the Bearer token
            // and the JSON content type.
            ApiClient.getApiClient().create(ApiInterface::class.java)
                .callListBillingAPI(
                    "api/partner/billing/list-billing",
                    "Bearer $accessToken",
                    "application/json")
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the body text from onNext. If no body arrived it stays empty, and
                    // onCompleted treats that as no connection.
                    var checkMerchanrCodeResponseModel: String = ""
                    override fun onCompleted() {
                        // Cancelled first, so the bar is gone before any alert or success
                        // callback.
                        AppProgressBar.getInstance().cancelProgress()
                        if (checkMerchanrCodeResponseModel.length == 0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                        } else {
                            var errorMsgs = ""
                            try {
                                var jsonObject =
                                    JSONObject(checkMerchanrCodeResponseModel)
                                // A missing "error" key throws and is treated as success in the
                                // catch below. An empty value counts as success here.
                                var errorMsg = jsonObject.getString("error")
                                if (errorMsg.length == 0) {
                                    success1(
                                        checkMerchanrCodeResponseModel
                                    )
                                } else {
                                    try {
                                        // The error value must be a JSON object with a "message".
                                        // That message may itself be JSON mapping field names to
                                        // message arrays.
                                        var errormsg = JSONObject(errorMsg)
                                            .getString("message")
                                        // Example: {"merchant":["Required"],"account":["Unknown"]}
                                        // joins to "Required\n\nUnknown", in the keys' iteration
                                        // order.
                                        errorMsgs = try {
                                            var jsonObj1 = JSONObject(errormsg)
                                            val iter = jsonObj1.keys()
                                            while (iter.hasNext()) {
                                                val key = iter.next()
                                                val jsonArray = JSONArray(jsonObj1.getString(key))
                                                var count = jsonArray.length()
                                                for (i in 0 until (count)) {
                                                    val errorString = jsonArray.getString(i)
                                                    errorMsgs = if (errorMsgs.length == 0) {
                                                        "$errorMsgs$errorString"
                                                    } else {
                                                        "$errorMsgs\n\n$errorString"
                                                    }
                                                }
                                            }
                                            errorMsgs
                                        } catch (e: Exception) {
                                            // Used when the message is plain text or not shaped as
                                            // expected. Any partly joined text is dropped and the
                                            // raw message is shown.
                                            errormsg
                                        }
                                    } catch (e: Exception) {
                                        // no readable message: the alert is shown with an empty text
                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(
                                        mActivity,
                                        errorMsgs,
                                        checkMerchanrCodeResponseModel
                                    )
                                }
                            } catch (e: Exception) {
                                // Any exception in the try, from parsing or from either branch,
                                // ends here and passes the raw body to success1.
                                success1(
                                    checkMerchanrCodeResponseModel
                                )
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Cancelled before any alert, so the bar does not stay over it.
                        AppProgressBar.getInstance().cancelProgress()
                        try {

                            if (e is retrofit2.adapter.rxjava.HttpException) {
                                val body: ResponseBody? = (e as HttpException).response()?.errorBody()
                                var strr = body!!.string()
                                // On a non-2xx response, the error body text is passed to
                                // Utility's shared error handler rather than to the callback.
                                Utility.getInstance().onErrorResponse(mActivity, strr)

                            } else {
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
                        } catch (e1: Exception) {
                            // A failure while reading the error body, such as a null body reaching
                            // !!, falls back to the check-internet alert.
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.resources.getString(
                                    R.string.plz_check_internet_connection
                                ),
                                mActivity.resources.getString(
                                    R.string.plz_check_internet_connection
                                )
                            )
                            e1.printStackTrace()
                        }
                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // Runs before onCompleted. string() consumes the body, so it can be read
                        // only once.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                })

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Forwards the raw response text to the stored callback with the tag from the last call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
