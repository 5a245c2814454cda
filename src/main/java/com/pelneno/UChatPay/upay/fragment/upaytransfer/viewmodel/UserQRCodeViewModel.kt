/*
 * Looks up user details for a scanned QR code. It wraps the code in a request and posts it with
 * the saved Bearer token while a progress dialog is shown, then handles the result on the main
 * thread. A non-empty body whose error field is empty, missing or not parseable counts as success
 * and goes to the callback, and a non-empty error becomes text in a failure alert. An empty body
 * shows the no-connection screen. HTTP errors reach the callback's onError, and other failures
 * show a connection alert.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer.viewmodel

import android.app.Activity
import android.util.Log

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.upaytransfer.model.UserQRCodeRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONObject

import okhttp3.ResponseBody

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UserQRCodeViewModel {
    private var serviceAPI: Int = 0
    private var getResult: String? = null
    /**
     * Being lateinit, this must be set by callGetUserDetailsQRCodeWebservice before success1 or
     * fail runs, or they throw.
     */
    lateinit var serviceCallBack: ServiceCallBack
    lateinit var mActivity: Activity

    fun callGetUserDetailsQRCodeWebservice(activity: Activity, code: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val userQRCodeRequestModel = UserQRCodeRequestModel()
        userQRCodeRequestModel.code = code
        // Catches only exceptions thrown while the request is being set up; failures during the
        // request arrive in onError.
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val passaccessToken = PrefManager.getPassaccessToken()
            ApiClient.getApiClient().create(ApiInterface::class.java)
                    .callUserDetailsQRCodeAPI("Bearer " + passaccessToken, "application/json", userQRCodeRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productCategoryResponseModel = ""
                        override fun onCompleted() {
                            var Main_message = ""
                            var error = ""
                            AppProgressBar.getInstance().cancelProgress()
                            // An empty body is treated as a connectivity problem, not as an empty
                            // success.
                            if (productCategoryResponseModel.length != 0) {
                                try {
                                    val json = JSONObject(productCategoryResponseModel)
                                    // getString also returns an object value as its JSON text, and
                                    // a missing key throws, which the catch at the end of this
                                    // block turns into success.
                                    error = json.getString("error")
                                    if (error.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        var Main: String? = null
                                        try {
                                            // Expects error to be JSON text with a message member;
                                            // if it is not, Main stays null.
                                            val json1 = JSONObject(error)
                                            Main = json1.getString("message")
                                        } catch (e: Exception) {
                                        }

                                        // Without a message the alert is shown with an empty text
                                        if (Main != null) {
                                            try {
                                                val json2 = JSONObject(Main)
                                                val keys = json2.keys()

                                                // Joins every string from every array-valued key
                                                // with blank lines, e.g. {"amount":["Too
                                                // low"],"code":["Invalid"]} gives "Too
                                                // low\n\nInvalid".
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = json2.getString(key)
                                                    val jsonArray = JSONArray(value)

                                                    for (i in 0 until jsonArray.length()) {
                                                        val `object` = jsonArray.getString(i)
                                                        if (Main_message.length == 0) {
                                                            Main_message += `object`
                                                        } else {
                                                            Main_message += "\n\n" + `object`
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // When message is plain text such as "Invalid code",
                                                // or any key is not an array, the raw message
                                                // replaces whatever was already joined.
                                                Main_message = Main
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        // The full response text is passed along with the readable
                                        // message.
                                        BaseActivity.failedAlert(mActivity, Main_message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // Bodies that are not JSON objects are still reported as
                                    // success with their raw text.
                                    success1(productCategoryResponseModel)
                                }
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            try {
                                AppProgressBar.getInstance().cancelProgress()
                                if (e is HttpException) {
                                    val body = e.response().errorBody()
                                    // A null error body throws here, and the catch below then
                                    // shows the same connection alert as a non-HTTP failure.
                                    val string = body!!.string()
                                    Log.i("getGiftListView", "check error body:$string")
                                    fail(string)
                                } else {
                                    // The same string is used for both the alert's title and its
                                    // message.
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                            }

                        }

                        override fun onNext(t: ResponseBody) {
                            // Reads the whole body once, as text; onCompleted parses it
                            // afterwards.
                            productCategoryResponseModel = t.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the raw response to the callback, tagged with the stored API id so the caller can
     * tell which request answered.
     */
    protected fun success1(getString: String) {
        this.serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    /**
     * Passes the raw HTTP error body to the callback's onError with the same API id.
     */
    protected fun fail(getString: String) {
        this.serviceCallBack.onError(getString, serviceAPI)
    }
}
