/*
 * Sends the sign-up email verification request and turns the server's reply into either a callback
 * or an alert. VeryEmailAPI stores the activity, callback and request code in fields, shows the
 * progress bar, runs the call on the IO scheduler and observes it on the main thread. Both the
 * normal path and the error path hand a body string to checkResponse. That method either forwards
 * the body through success1 to the stored ServiceCallBack or builds alert text from the nested
 * error object. Each call sets the fields again, so the shared instance holds whatever the latest
 * call passed.
 */
package com.pelneno.UChatPay.upay.fragment.signup.viewmodel

import android.app.Activity
import android.content.Context

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.signup.model.SignUpVerifyEmailModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.Utility

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SignUpVerifyEmailViewModel {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var serviceAPI: Int = 0

    private var getResult: String? = null

    companion object {
        /**
         * Single shared instance; each VeryEmailAPI call overwrites mActivity, serviceCallBack and
         * serviceAPI, so overlapping calls through it reply using the latest values.
         */
        var instance = SignUpVerifyEmailViewModel()
    }

    fun VeryEmailAPI(activity: Activity, param: SignUpVerifyEmailModel, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiServices = ApiClient.getApiClient().create(ApiInterface::class.java)
            apiServices.callVerifyEmailAPI("application/json", param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Runs after onNext and closes the progress bar first. A non-empty body goes
                    // to checkResponse, while an empty body, or one onNext failed to read, leads
                    // to the no-connection handling.
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (productListResponseModel != null && productListResponseModel!!.length != 0) {
                            checkResponse(productListResponseModel)
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // Only an HTTP error carries a body to parse. Any other Throwable
                            // fails the cast and, like an unreadable body, lands in the catch
                            // below, where the empty string makes checkResponse show the
                            // no-connection handling.
                            val error = (e as HttpException).response().errorBody()
                            val getString = error!!.string()
                            checkResponse(getString)
                        } catch (e1: Exception) {
                            checkResponse("")
                            e1.printStackTrace()
                        }
                    }

                    override fun onNext(ProductListResponseModel: ResponseBody) {
                        try {
                            // The body can be read only once, so its text is kept in the
                            // observer's field for onCompleted.
                            productListResponseModel = ProductListResponseModel.string()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }

                    // Starts empty, so a stream that completes without onNext counts as no
                    // response.
                    var productListResponseModel: String? = ""

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Needs mActivity and serviceCallBack set by VeryEmailAPI first. A body with an empty "error"
     * string goes to success1, and so does one that is not a JSON object or has no "error" key,
     * through the outer catch. Any other "error" value is turned into alert text.
     */
    fun checkResponse(getResult: String?) {
        if (getResult != null && getResult.length != 0) {
            try {
                val jsonObject = JSONObject(getResult)
                val msg = jsonObject.getString("error")

                if(msg.isEmpty()){
                    success1(getResult)
                 }else {
                     AppProgressBar.getInstance().cancelProgress()
                     var s = ""
                     var msg1 = ""
                     try {
                         // The error value is parsed again as JSON to get its "message"; if that
                         // fails, msg1 stays empty.
                         val jsonObject = JSONObject(msg)
                         msg1 = jsonObject.getString("message")
                     } catch (e: Exception) {
                     }



                     try {
                         // The message is read as an object of string arrays, and every entry is
                         // joined with a blank line between entries, e.g.
                         // {"email":["taken","invalid"]} gives taken, a blank line, then invalid.
                         // Plain text that is not such an object falls to the catch and is used as
                         // it is.
                         val msg2 = JSONObject(msg1)

                         val keys = msg2.keys()
                         while (keys.hasNext()) {
                             val key = keys.next()
                             val msgArray = msg2.getString(key)
                             val jsonArray = JSONArray(msgArray)
                             for (i in 0 until jsonArray.length()) {
                                val newmsgs = jsonArray.getString(i)
                                if (s.length == 0) {
                                     s = s + newmsgs
                                 } else {
                                     s = s + "\n\n" + newmsgs
                                 }
                             }
                         }
                     } catch (e: Exception) {
                         s = msg1
                     }

                     AppProgressBar.getInstance().cancelProgress()
                     // The alert gets both the joined text and the raw body.
                     BaseActivity.failedAlert(mActivity,s,getResult)
                 }
            } catch (e: Exception) {
               success1(getResult)
            }

        } else {
            Utility.getInstance().nointernetConnection(mActivity)
        }
    }


    /**
     * Passes the raw body and the request code given to VeryEmailAPI to the stored callback.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
