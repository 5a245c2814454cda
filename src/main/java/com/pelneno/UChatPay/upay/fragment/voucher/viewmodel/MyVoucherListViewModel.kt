/*
 * Fetches the voucher list for a user and delivers the raw JSON reply to a ServiceCallBack,
 * without showing a progress indicator. callMyVoucherListWebservice saves the activity, callback
 * and request code, sends the request on an IO thread and observes on the main thread. onNext
 * keeps the body text, and onCompleted decides the outcome. A blank "error" field, or a body where
 * that field cannot be read, counts as success and goes to success1; a filled one is turned into
 * an alert through BaseActivity.failedAlert. onCleared unsubscribes so a late reply is dropped.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.model.MyVoucherListRequestModel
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

class MyVoucherListViewModel : ViewModel() {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Returned unchanged with the result, identifying this request to a shared callback.
     */
    private var serviceAPI: Int = 0
    private var getResult: String? = null
    /**
     * Set on each call; only the latest subscription is kept for onCleared to cancel.
     */
    private var subscription: Subscription? = null


    fun callMyVoucherListWebservice(activity: Activity, serviceCallBack: ServiceCallBack, uchat_id: String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val model = MyVoucherListRequestModel()

        // The uchat_id argument is sent in the request's username field.
        model.username = uchat_id

        try {
            val accessToken = PrefManager.getPassaccessToken()
            val apiInterface = ApiClient.apiClient.create(ApiInterface::class.java)
            // Authorization uses the saved access token as a Bearer value; the body is the model
            // serialized as JSON.
            val call = apiInterface.callMyVoucherListAPI("Bearer $accessToken", "application/json", model)
            subscription = call
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // Empty until onNext runs; a completion with no body leaves it empty and
                        // ends in the no-connection message.
                        var checkMerchanrCodeResponseModel: String = ""

                        override fun onCompleted() {

                            if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel!!.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(checkMerchanrCodeResponseModel!!)
                                    // A body that is not a JSON object, or lacks "error", throws
                                    // here and is handled by the outer catch as a success.
                                    val error = jsonObject.getString("error")
                                    if (error.isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel!!)
                                    } else {
                                        // message is null when "error" is not an object with a
                                        // "message" string, which leaves errorMsg empty for the
                                        // alert.
                                        val message: String? = try {
                                            JSONObject(error).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        var errorMsg = ""
                                        if (message != null) {
                                            // Field errors come as an object of message arrays; anything else is shown as is
                                            try {
                                                // When message is an object of arrays, such as
                                                // {"name":["required"],"phone":["invalid"]}, every
                                                // entry is joined with "\n\n". If parsing fails at
                                                // any point, the raw message text replaces the
                                                // partial join.
                                                val messageObject = JSONObject(message)
                                                val messageObjectKeys = messageObject.keys()
                                                while (messageObjectKeys.hasNext()) {
                                                    val key = messageObjectKeys.next()
                                                    val keyObject = messageObject.getString(key)
                                                    val keyArray = JSONArray(keyObject)
                                                    val length = keyArray.length()
                                                    for (i in 0 until length) {
                                                        val asdf = keyArray.getString(i)
                                                        if (errorMsg.isEmpty()) {
                                                            errorMsg += asdf
                                                        } else {
                                                            errorMsg += "\n\n$asdf"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                errorMsg = message
                                            }
                                        }

                                        // Shows the joined message; the raw response also goes to
                                        // the alert.
                                        BaseActivity.failedAlert(mActivity, errorMsg, checkMerchanrCodeResponseModel!!)
                                    }
                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel!!)
                                }

                            } else {
                                // Nothing was received, so the user is told to check the
                                // connection.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            try {
                                // An HttpException carries the server's error body, which
                                // onErrorResponse interprets; network failures and other
                                // throwables get the fixed connection alert.
                                if (e is HttpException) {
                                    val responseBody = (e as HttpException).response()!!.errorBody()
                                    var result = responseBody!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, result)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                // Covers a null response or error body and any read failure.
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }
                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // Reading with string() consumes the body, so it is read once here and
                            // parsed later in onCompleted.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            // A failure before subscribing is only logged; the caller hears nothing.
            e.printStackTrace()
        }
    }

    override fun onCleared() {
        // Drops the pending request so no callback reaches an activity that may be gone.
        subscription?.unsubscribe()
        super.onCleared()
    }

    protected fun success1(getString: String) {
        // Passes the raw body and request code to the callback; mActivity and serviceCallBack are
        // valid only after callMyVoucherListWebservice has run.
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
