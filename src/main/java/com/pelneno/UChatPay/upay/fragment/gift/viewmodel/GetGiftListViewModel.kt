/*
 * Sends a gift-list request for one username with a bearer token taken from PrefManager, shows a
 * progress indicator while it runs, and reports the result to a ServiceCallBack tagged with the
 * caller's serviceAPI number. The Rx observer keeps the raw body from onNext and decides the
 * outcome in onCompleted. An empty "error" field passes the body to onRequestComplete, and a
 * non-empty one becomes an alert. HTTP failures pass their error body to onError, and any other
 * failure shows a connection alert. The activity, callback and serviceAPI fields are overwritten
 * on each call and read later on the main thread.
 */
package com.pelneno.UChatPay.upay.fragment.gift.viewmodel

import android.app.Activity
import android.util.Log

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.model.GetGiftListModel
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

class GetGiftListViewModel {
    private val getResult: String? = null
    /**
     * Set only by callGiftListWebservice, so success1 or fail called before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Passed back unchanged with every callback, so one ServiceCallBack can tell which request
     * answered.
     */
    private var serviceAPI: Int = 0

    fun callGiftListWebservice(activity: Activity, serviceCallBack: ServiceCallBack, username:String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val  get = GetGiftListModel()
           get.username=username;

        try {
            // Shown before the request starts and cancelled in onCompleted or onError.
            AppProgressBar.getInstance().showProgress(mActivity)
            val passaccessToken = PrefManager.getPassaccessToken()
            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The network call runs on the io scheduler, and the observer runs on the main thread,
            // so the alerts and callbacks below touch UI from the right thread.
            apiInterface.callGiftListAPI("Bearer $passaccessToken", "application/json", get).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            // The field starts as "", so completing with no onNext or with an
                            // empty body counts as no connection.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(productCategoryResponseModel)

                                    val error = jsonObject.getString("error")
                                    // For example, {"error":""} counts as success and the whole
                                    // body goes to onRequestComplete.
                                    if (error.isEmpty()) {
                                        success1(productCategoryResponseModel!!)
                                    } else {
                                        var errorarray: String? = null
                                        try {
                                            // The "error" value is parsed again as a JSON object
                                            // that must have a "message" key.
                                            val jsonObject1 = JSONObject(error)
                                            errorarray = jsonObject1.getString("message")
                                        } catch (e: Exception) {
                                            // no readable message: the alert is shown with an empty text
                                        }

                                        var displaymessage = ""

                                        if (errorarray != null) {
                                            // joins every field's error list into one message
                                            try {
                                                val jsonObject1 = JSONObject(errorarray)
                                                val iterator = jsonObject1.keys()
                                                while (iterator.hasNext()) {
                                                    val key = iterator.next()
                                                    // Each key must hold an array. {"username":["is
                                                    // required","too short"]} yields "is required\n\ntoo
                                                    // short".
                                                    val jsonArray = JSONArray(jsonObject1.getString(key))
                                                    val jsonArrayLength = jsonArray.length()
                                                    for (i in 0 until jsonArrayLength) {
                                                        val string = jsonArray.getString(i)
                                                        if (displaymessage.isEmpty()) {
                                                            displaymessage += string
                                                        } else {
                                                            displaymessage += "\n\n$string"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // If "message" isn't an object of arrays, its raw
                                                // text is shown instead.
                                                displaymessage = errorarray
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()

                                        BaseActivity.failedAlert(mActivity, displaymessage,
                                                productCategoryResponseModel!!)
                                    }
                                } catch (e: Exception) {
                                    // Any exception in this block, such as a missing "error" key
                                    // or a body that isn't JSON, sends the whole body to
                                    // onRequestComplete.
                                    success1(productCategoryResponseModel!!)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            var errorMessage: String? = null
                            if (e is HttpException) {
                                // Assumes the HTTP response and its error body are present. That
                                // text goes to onError unparsed.
                                val responseBody = e.response()!!.errorBody()
                                errorMessage = responseBody!!.string()
                                Log.i("getGiftListView", "check error body:$errorMessage")
                                fail(errorMessage)
                            } else {
                                Utility.getInstance().failedAlert(mActivity!!, mActivity!!.resources.getString(R.string.plz_check_internet_connection), mActivity!!.resources.getString(R.string.plz_check_internet_connection))
                            }
                        }

                        // Keeps the body between onNext and onCompleted because onCompleted
                        // receives no value.
                        var productCategoryResponseModel: String? = ""

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // ResponseBody.string() reads and closes the stream, so the text is
                            // saved here for later use.
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            // Exceptions thrown while setting up the request are only printed and never reach
            // serviceCallBack.
            e.printStackTrace()
        }

    }

    /**
     * Forwards the successful body together with the stored serviceAPI.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    /**
     * Forwards the HTTP error body together with the stored serviceAPI.
     */
    protected fun fail(getString: String) {
        serviceCallBack.onError(getString, serviceAPI)
    }

}
