/*
 * Fetches PowWow promotion data with a bearer token from PrefManager and hands the raw response
 * text to a caller-supplied ServiceCallBack, or shows alerts on failure. A progress indicator is
 * shown before the request and cancelled at the start of both onCompleted and onError. As in the
 * status request, onNext only stores the body text and onCompleted decides the outcome, so an
 * empty body leads to a connection notice. Unlike that request, a body whose "error" field is
 * missing, or that is not JSON at all, is still passed to the callback, because the resulting
 * exception is caught by calling success1.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.viewmodels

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

class PowWowViewModel : ViewModel() {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    /**
     * Request code returned with the result, so a shared callback can tell which request
     * completed.
     */
    private var serviceAPI = 0

    fun callPowWowCollectionExcitingDealsWebservice(
        activity: Activity, serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        // Set before the request starts, because the observer callbacks and success1 read these
        // fields later.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            // Shown here and cancelled in onCompleted and onError, so every outcome the observer
            // receives closes it.
            AppProgressBar.getInstance().showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            // No request body is sent, only the bearer token and a JSON content-type header. The
            // work runs on IO and the callbacks run on the main thread.
            ApiClient.getApiClient().create(ApiInterface::class.java).callPowWowPromotionAPI("Bearer " + access_token,"application/json").
                    subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Stays empty if onNext never runs, which sends onCompleted to the
                        // no-connection notice.
                        var checkMerchanrCodeResponseModel: String = ""

                        override fun onCompleted() {

                            AppProgressBar.getInstance().cancelProgress();
                            if (checkMerchanrCodeResponseModel != null && !checkMerchanrCodeResponseModel!!.isEmpty()
                            ) {
                                try {
                                    val isSuccessObject = JSONObject(checkMerchanrCodeResponseModel)
                                    // getString throws when "error" is absent, so such a body goes
                                    // to the catch below and is treated as success. An empty
                                    // string value also means success.
                                    val isSuccess = isSuccessObject.getString("error")
                                    if (isSuccess.isEmpty()) {
                                        // The caller receives the unparsed body text.
                                        success1(checkMerchanrCodeResponseModel!!)
                                    } else {
                                        var errormessage = ""
                                        var message: String? = null
                                        try {
                                            // A "error" value that is not a JSON object leaves
                                            // message null, so the alert below is shown with empty
                                            // text.
                                            message = JSONObject(isSuccess).getString("message")
                                        } catch (e: Exception) {
                                        }

                                        if (message != null) {
                                            // The message may hold per-field arrays of validation messages
                                            try {
                                                // Example:
                                                // {"code":["Expired"],"limit":["Reached","Try
                                                // later"]} gives "Expired\n\nReached\n\nTry later".
                                                val jsonObject = JSONObject(message)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val objmsg = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(objmsg)
                                                    for (i in 0 until jsonArray.length()) {
                                                        var validationmsg = jsonArray.getString(i)
                                                        if (errormessage.isEmpty()) {
                                                            errormessage += validationmsg
                                                        } else {
                                                            errormessage += "\n\n$validationmsg"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // Plain-text messages, or any field whose value is
                                                // not an array, end here, and the whole message is
                                                // shown as it is.
                                                errormessage = message
                                            }
                                        }
                                        AppProgressBar.getInstance().cancelProgress()
                                        // The alert receives both the readable text and the raw
                                        // body.
                                        BaseActivity.failedAlert(
                                            mActivity,
                                            errormessage,
                                            checkMerchanrCodeResponseModel!!
                                        )
                                    }

                                } catch (e: Exception) {
                                    // Any JSON failure, including a missing "error" key or a body
                                    // that is not JSON, still delivers the raw text to the
                                    // callback instead of an alert.
                                    success1(checkMerchanrCodeResponseModel!!)
                                }

                            } else {
                                // With an empty body the user sees the no-connection notice, and
                                // the callback is never called.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress();
                            try {
                                // HTTP status failures pass the server's error body to
                                // onErrorResponse. Any other throwable is shown as a connection
                                // problem.
                                if (e is HttpException) {

                                    // A null response or error body throws here and falls to the
                                    // catch, which shows the same connection alert.
                                    val response = e.response()!!.errorBody()
                                    val responseString = response!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, responseString)

                                } else {
                                    Utility.getInstance().failedAlert(
                                        mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection)
                                    )
                                }
                            } catch (exception: Exception) {

                                Utility.getInstance().failedAlert(
                                    mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                exception.printStackTrace()
                            }
                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // string() consumes the body, so it is read once and kept for
                            // onCompleted to parse.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            // Errors while building or subscribing are only logged, and neither the callback nor
            // an alert runs.
            e.printStackTrace()
        }
    }

    /**
     * Passes the body text and the stored request code to the ServiceCallBack.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(
            getString,
            serviceAPI
        )
    }
}
