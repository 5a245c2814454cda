/*
 * Sends a voucher-list request for a uchat_id and category and hands the raw JSON reply to a
 * ServiceCallBack. callCheckMerchantCodeWebservice stores the activity, callback and request code,
 * then runs the Retrofit call on an IO thread and handles its results on the main thread. onNext
 * keeps the body, and onCompleted checks it: an empty "error" field, or a reply where that field
 * cannot be read, goes to success1, while a non-empty one becomes an alert. onCleared cancels the
 * pending subscription. The lateinit fields are set only by the request method, so it must run
 * before any callback fires.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.model.GetVoucherListRequestModel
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

class GetVoucherListViewModel : ViewModel() {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Request code echoed back in onRequestComplete so one callback can tell which call finished.
     */
    private var serviceAPI: Int = 0


    private var getResult: String? = null

    /**
     * Held so onCleared can cancel an in-flight call and stop its observers from touching
     * mActivity after the ViewModel is gone.
     */
    private var subscription: Subscription? = null


    fun callCheckMerchantCodeWebservice(activity: Activity, serviceCallBack: ServiceCallBack, uchat_id: String,
                                        category: String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val model = GetVoucherListRequestModel()
        model.uchat_id = (uchat_id)
        model.category = (category)
        try {
            // Progress is shown before the call is built; onCompleted and onError both cancel it.
            AppProgressBar.getInstance().showProgress(mActivity)
            val accessToken = PrefManager.getPassaccessToken()
            val apiInterface = ApiClient.apiClient.create(ApiInterface::class.java)
            // The token read from PrefManager is sent as a Bearer authorization header, with a
            // JSON content type.
            val call = apiInterface.callGetVoucherListAPI("Bearer $accessToken", "application/json",
                    model)
            // subscribeOn moves the network call off the main thread, and observeOn brings every
            // callback back to it so alerts and the callback can touch the UI.
            subscription = call.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // Filled by onNext; it stays empty if the call completes without emitting
                        // a body, which onCompleted treats as a connection problem.
                        var checkMerchanrCodeResponseModel: String = ""

                        override fun onCompleted() {

                            AppProgressBar.getInstance().cancelProgress()
                            if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel!!.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(checkMerchanrCodeResponseModel!!)
                                    // getString throws if the key is missing or the body is not a
                                    // JSON object; the catch below then passes the whole body to
                                    // success1 as a success.
                                    val error = jsonObject.getString("error")
                                    if (error.isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel!!)
                                    } else {
                                        // The "error" value may itself be a JSON object holding
                                        // "message"; if it is plain text or lacks that key,
                                        // message is null and the alert text stays empty.
                                        val message: String? = try {
                                            JSONObject(error).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        var errorMsg = ""
                                        if (message != null) {
                                            // Field errors come as an object of message arrays; anything else is shown as is
                                            try {
                                                // Example: message {"email":["taken","bad"]} yields
                                                // "taken\n\nbad", so entries are joined by a blank
                                                // line. If any value is not an array, the catch
                                                // replaces whatever was collected with the raw
                                                // message.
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

                                        AppProgressBar.getInstance().cancelProgress()
                                        // The raw body is passed along with the readable message.
                                        BaseActivity.failedAlert(mActivity, errorMsg, checkMerchanrCodeResponseModel!!)
                                    }
                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel!!)
                                }

                            } else {
                                // An empty body is reported as no internet connection.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()

                            try {
                                if (e is HttpException) {
                                    // For HTTP error statuses, the server's error body is read and
                                    // handed to onErrorResponse; other throwables get the generic
                                    // connection alert.
                                    val responseBody = (e as HttpException).response()!!.errorBody()
                                    var result = responseBody!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, result)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                // Reached when the response or its error body is null or cannot be
                                // read.
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }
                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // string() reads the whole body once; the reply is kept until
                            // onCompleted parses it.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            // Exceptions while building or subscribing are only logged; no callback or alert
            // follows.
            e.printStackTrace()
        }
    }

    override fun onCleared() {
        // Cancelling stops any pending result from reaching mActivity or serviceCallBack.
        subscription?.unsubscribe()
        super.onCleared()
    }

    protected fun success1(getString: String) {
        // Forwards the unparsed body with serviceAPI; it needs serviceCallBack to have been set by
        // the request method.
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
