/*
 * Marks a coupon as used by posting its id with the stored Bearer token, and reports the result on
 * the main thread. callUseCoupenWebservice keeps the activity, callback and request id in fields,
 * shows a progress overlay and runs the call on the IO scheduler. The observer stores the body in
 * onNext and sorts it in onCompleted. An empty body shows the no-connection notice, and a body
 * without a non-empty error value goes to serviceCallBack via success1. Other bodies become a
 * failure alert built from the error's message, while onError shows the server's error body for
 * HTTP failures and a check-internet alert otherwise.
 */
package com.pelneno.UChatPay.upay.fragment.gift.viewmodel

import android.app.Activity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.model.UseCoupenModel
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

/**
 * Each call overwrites mActivity, serviceCallBack and serviceAPI, which the observer reads later.
 * If calls overlap on one instance, the earlier result is delivered to the later caller.
 */
class CoupenUseMerchantViewModel {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    /**
     * Echoed back unchanged in onRequestComplete to tell the caller which request finished.
     */
    private var serviceAPI = 0

    fun callUseCoupenWebservice(activity: Activity, serviceCallBack: ServiceCallBack, coupenId: String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // A new body object per call carries only the coupon id.
        val useCoupenModel = UseCoupenModel()

        useCoupenModel.coupon_id = coupenId

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val accessToken = PrefManager.getPassaccessToken()

            val request = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The io and mainThread schedulers keep the request off the UI thread. The callbacks,
            // which update the progress bar and show alerts, still run on the UI thread.
            request.callUseCoupenAPI("Bearer $accessToken", "application/json", useCoupenModel)
                    .subscribeOn(Schedulers.io())

                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Filled by onNext with the full body text; left empty when no body
                        // arrives, which onCompleted reports as no connection.
                        var productCategoryResponseModel = ""
                        override fun onCompleted() {

                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel.length != 0) {
                                var errorMessage: String? = ""
                                try {
                                    // A body that is not JSON or has no error key makes getString
                                    // throw, and the catch then treats it as a success.
                                    val obj = JSONObject(productCategoryResponseModel)
                                    errorMessage = obj.getString("error")
                                    if (errorMessage!!.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        // Only an error value that is a JSON object with a message
                                        // field yields a message; otherwise the alert gets an
                                        // empty text.
                                        val sourceObject: String? = try {
                                            val outJsonobj = JSONObject(errorMessage)
                                            errorMessage = outJsonobj.getString("message")
                                            errorMessage

                                        } catch (e: Exception) {
                                            errorMessage = ""
                                            null
                                        }

                                        if (sourceObject != null) {
                                            // The message may hold field-wise lists of texts; join them into one alert text
                                            try {
                                                var alertMessages = ""

                                                // For a message of {"coupon_id":["Already used"]},
                                                // the alert text becomes Already used; several
                                                // entries are separated by a blank line.
                                                val jsonObjOuterErrorMessage = JSONObject(sourceObject)
                                                val it: Iterator<String> = jsonObjOuterErrorMessage.keys()
                                                while (it.hasNext()) {
                                                    val key = it.next()
                                                    val alertMessage = jsonObjOuterErrorMessage.getString(key)
                                                    val jsonArray = JSONArray(alertMessage)
                                                    for (index in 0 until jsonArray.length()) {
                                                        var msging = jsonArray.getString(index)
                                                        if (alertMessages.length == 0) {
                                                            alertMessages += msging

                                                        } else {
                                                            msging = "\n\n" + msging
                                                            alertMessages += msging
                                                        }
                                                    }
                                                }
                                                errorMessage = alertMessages
                                            } catch (e: Exception) {
                                                // Falls back to the raw message text when it is not
                                                // an object whose values are string arrays.
                                                errorMessage = sourceObject
                                            }

                                        }
                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(mActivity, errorMessage, productCategoryResponseModel)
                                    }

                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {

                            AppProgressBar.getInstance().cancelProgress()
                            if (e is HttpException) {

                                // The error body text is read once and passed to onErrorResponse
                                // for display.
                                val errorBody = e.response()!!.errorBody()!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, errorBody)
                            } else {
                                // Non-HTTP failures such as timeouts show the check-internet
                                // string in both text arguments.
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // string() drains the body, so its text is kept in the observer's
                            // field for onCompleted.
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })

        } catch (e: Exception) {
            // Only failures while creating or subscribing to the call are caught here; they are
            // logged and no callback runs.
            e.printStackTrace()
        }

    }


    /**
     * Called only after a body with an empty or missing error value; it passes the raw text and
     * the request id to the callback.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }
}
