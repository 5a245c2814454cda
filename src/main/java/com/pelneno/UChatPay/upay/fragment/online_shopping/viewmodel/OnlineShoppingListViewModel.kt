/*
 * Fetches the online merchant list with a bearer token and passes the raw response body to a
 * ServiceCallBack. callShoppingListWebservice stores the activity, callback and request code,
 * shows a progress indicator, then runs the request on an IO thread and handles the result on the
 * main thread. onNext buffers the body text. onCompleted then either reports success or builds an
 * alert from nested error messages, while onError shows HTTP error bodies or a connectivity alert.
 * The subscription is kept so that onCleared can cancel a request still in flight.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping.viewmodel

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
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OnlineShoppingListViewModel: ViewModel() {

    /**
     * Collects the error text for the alert and is reset to empty for each failed response.
     */
    private var getResult: String? = null
    /**
     * Returned with the response so the callback can tell which request finished.
     */
    private var serviceAPI = 0
    /**
     * Both lateinit fields are set only by callShoppingListWebservice, so success1 needs that call
     * first.
     */
    lateinit var serviceCallBack: ServiceCallBack
    lateinit var mActivity: Activity
    private var subscription: Subscription? = null

    fun callShoppingListWebservice(activity: Activity,
                                   serviceCallBack: ServiceCallBack, serviceAPI: Int){
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val accesToken = PrefManager.getPassaccessToken()
            val fileList = ApiClient
                    .getApiClient()
                    .create(ApiInterface::class.java)
                    .callShoppingListAPI("/api/online-merchants",
                            "Bearer "+accesToken,
                            "application/json")
            subscription = fileList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {

                    // Stays empty if onNext never runs, which sends onCompleted to the
                    // no-connection branch.
                    var checkMerchanrCodeResponseModel = ""
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() consumes the body, so it can be read only once.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {

                            // An HttpException carries the server's non-success reply, whose error
                            // body goes to onErrorResponse. Any other failure is treated as a
                            // connectivity problem.
                            if (e is HttpException) {
                                val responseBody = e.response()!!.errorBody()
                                val json = responseBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, json)
                            } else {
                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                            }

                        } catch (e1: Exception) {
                            // Used when the error body is missing or unreadable and the
                            // double-bang or string() throws.
                            Utility.getInstance().failedAlert(mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection))
                            e1.printStackTrace()
                        }

                    }

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.length != 0) {
                            // Keeps the outer catch from delivering the body a second time if
                            // success1 or the callback itself throws.
                            var delivered = false
                            try {
                                val jobj = JSONObject(checkMerchanrCodeResponseModel)
                                // A missing "error" key or a non-JSON body throws here and ends in
                                // the outer catch, which treats the body as a success.
                                val error = jobj.getString("error")

                                // An empty "error" value means success.
                                if (error.length == 0) {
                                    delivered = true
                                    success1(checkMerchanrCodeResponseModel)

                                } else {
                                    getResult = ""
                                    var message: String? = null
                                    try {
                                        // The error may itself be JSON with a "message" field.
                                        // Otherwise the raw error text becomes the message.
                                        val jobj1 = JSONObject(error)
                                        message = jobj1.getString("message")
                                    } catch (e: Exception) {
                                        message = error
                                    }

                                    // Without a readable message the raw error text is shown
                                    if (message != null) {
                                        try {
                                            // Expects an object that maps names to string arrays.
                                            // For example, {"email":["a","b"]} gives "a\n\nb". If
                                            // any value is not an array, the whole message
                                            // replaces the partial text.
                                            val `object` = JSONObject(message)
                                            val keysIterator = `object`.keys()
                                            while (keysIterator.hasNext()) {
                                                val keyValue = `object`.getString(keysIterator.next())

                                                val valueArray = JSONArray(keyValue)
                                                val sizeArray = valueArray.length()
                                                // An empty array adds nothing.
                                                for (i in 0..sizeArray - 1) {
                                                    val errorValue = valueArray.getString(i)
                                                    // Only the first value has no blank-line separator
                                                    // in front of it.
                                                    if (getResult!!.length == 0) {
                                                        getResult += errorValue
                                                    } else {
                                                        getResult += "\n\n$errorValue"
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            getResult = message
                                        }
                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    // The alert gets the joined message and also the raw response
                                    // body.
                                    BaseActivity.failedAlert(mActivity,getResult!!,checkMerchanrCodeResponseModel)
                                }
                            } catch (e: Exception) {
                                if (!delivered) success1(checkMerchanrCodeResponseModel)
                            }

                        } else {
                            // An empty body is reported as a missing internet connection.
                            Utility.getInstance().nointernetConnection(mActivity)
                        }

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the raw body unchanged, together with the request code stored at call time.
     */
    protected fun success1(getString:String) {
        serviceCallBack.onRequestComplete(getString,serviceAPI)
    }

    override fun onCleared() {
        // After the ViewModel is cleared, a pending response no longer reaches the stored activity
        // or callback.
        subscription?.unsubscribe()
        super.onCleared()
    }
}
