/*
 * Fetches the favourite bills list for one service category and reports the outcome. The request
 * URL is ServiceCallBack.API_FAV_LIST_BASE_URL followed by the category string, with a progress
 * dialog shown during the call, the work done on an IO thread and the results handled on the main
 * thread. The body is buffered in onNext and checked in onCompleted: a blank "error" field sends
 * the raw text to the ServiceCallBack with the serviceAPI tag, and a filled one becomes an alert
 * built from its field messages. The activity, callback and tag are fields set on each call and
 * read by the observer and success1, so overlapping calls share them.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.viewmodels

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

class FavBillsViewModel : ViewModel() {

    lateinit var mActivity: Activity
    private var getResult: String? = null
lateinit var serviceCallBack: ServiceCallBack

  /**
   * Echoed back unchanged with the response through onRequestComplete.
   */
  private var serviceAPI: Int = 0



    fun callFavBillListWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI : Int,serviceCategoryType:String) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(
                ApiInterface::class.java
            )
            // The category is appended straight after the base URL with no separator added here,
            // and the token goes in the "Bearer <token>" form.
            apiService.callListBillingAPI( ServiceCallBack.API_FAV_LIST_BASE_URL+serviceCategoryType,"Bearer $access_token", "application/json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Empty until onNext runs, so a completion without a body is handled as no
                    // connection.
                    var checkMerchanrCodeResponseModel: String = ""
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // Reads and consumes the whole body once, keeping it as text for
                        // onCompleted.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }

                    // A non-2xx HttpException passes its error body text to onErrorResponse, and
                    // any other throwable shows the internet-connection string as both text
                    // arguments. An exception during this handling, such as the !! on a missing
                    // error body, falls back to that same alert.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            if (e is HttpException) {
                                val errorBody: ResponseBody? = e.response().errorBody()
                                val string = errorBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, string)
                            } else {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.getResources().getString(R.string.plz_check_internet_connection),
                                    mActivity.getResources().getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (ex: Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.getResources()
                                    .getString(R.string.plz_check_internet_connection),
                                mActivity.getResources().getString(R.string.plz_check_internet_connection)
                            )
                            ex.printStackTrace()
                        }
                    }

                    override fun onCompleted() {
                        var strMessage: String = ""
                        AppProgressBar.getInstance().cancelProgress()
                        if (checkMerchanrCodeResponseModel == null) {
                            Utility.getInstance().nointernetConnection(mActivity)
                            return
                        }
                        // An empty body goes to the no-connection message instead of the callback.
                        if (checkMerchanrCodeResponseModel.length == 0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                            return
                        }
                        // Records whether the "error" field was read, so the catch below can tell
                        // a parse failure from a failure in the error branch.
                        var parsed = false
                        try {
                            val obj = JSONObject(checkMerchanrCodeResponseModel)
                            val str = obj.getString("error")
                            parsed = true
                            // An empty "error" means success, as in {"error":"","data":[]}.
                            if (str.length == 0) {
                                success1(checkMerchanrCodeResponseModel)
                            } else {
                                var responseError: String = ""
                                try {
                                    // The error text is parsed as JSON, and its "message" field is
                                    // taken.
                                    responseError = JSONObject(str).getString("message")
                                } catch (e: Exception) {
                                    // an unreadable error leaves the alert text empty
                                }
                                // Each key of the message object is expected to hold an array of
                                // strings, and the strings are joined with "\n\n". For example
                                // {"bill":["Invalid"],"ref":["Missing"]} gives
                                // "Invalid\n\nMissing", in keys() order. Any other shape makes the
                                // alert show the raw message text.
                                try {
                                    val jsonObject = JSONObject(responseError)
                                    val keys: Iterator<String> = jsonObject.keys()
                                    while (keys.hasNext()) {
                                        val i = jsonObject.getString(keys.next())
                                        val array = JSONArray(i)
                                        for (index in 0 until array.length()) {
                                            val displaystring =
                                                array.getString(index)

                                            if (strMessage.length == 0) {
                                                strMessage += displaystring
                                            } else {
                                                strMessage += "\n\n" + displaystring
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    strMessage = responseError
                                }
                                AppProgressBar.getInstance().cancelProgress()
                                // Shows the joined message, with the raw body passed as the third
                                // argument.
                                BaseActivity.failedAlert(
                                    mActivity,
                                    strMessage,
                                    checkMerchanrCodeResponseModel
                                )
                            }
                        } catch (e: Exception) {
                            // A failure before "error" was read, such as a non-object body like
                            // [1,2] or an object without that key, still hands the raw text to
                            // success1. A failure after it, inside the error branch, is only
                            // printed and reaches no callback.
                            if (!parsed) success1(checkMerchanrCodeResponseModel) else e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

/**
 * Forwards the raw body and the stored tag to the caller's callback.
 */
protected fun success1(getString: String) {

    serviceCallBack.onRequestComplete(getString,serviceAPI)
}

}
