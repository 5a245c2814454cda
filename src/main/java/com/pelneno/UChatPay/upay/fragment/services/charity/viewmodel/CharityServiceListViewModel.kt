/*
 * Fetches the charity category list from "api/charity/categories" using the stored access token,
 * and shows a progress indicator while the request runs on an IO thread. An anonymous RxJava
 * Observer keeps the response body in onNext. In onCompleted it either hands that body to the
 * ServiceCallBack with the caller's serviceAPI tag or shows a failure alert built from the body's
 * "error" field. HTTP and network failures go to onError, which shows alerts through Utility. When
 * the activity is a LifecycleOwner, the subscription is cancelled once that activity is destroyed.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import android.app.Activity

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

/**
 * Each call to callCharityServiceListWebservice overwrites the activity, callback and tag fields
 * and starts a separate request.
 */
class CharityServiceListViewModel : ViewModel() {
    /**
     * Both lateinit fields are set only by callCharityServiceListWebservice, so calling success1
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var serviceAPI: Int = 0
    private var getResult: String? = null

    fun callCharityServiceListWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        // These are kept in fields; the observer callbacks below read mActivity from here, while
        // the callback and tag reported on success are taken from this call's parameters.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI


        // An exception while building or subscribing the request is only printed at the end, and
        // no callback or alert fires for it.
        try {
            // This indicator is cancelled in onCompleted or onError, whichever one ends the
            // stream.
            AppProgressBar.getInstance().showProgress(mActivity)
            val tokenType = PrefManager.getPassaccessToken()
            val requestCall = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callShoppingListAPI(
                    "api/charity/categories",
                    "Bearer " + tokenType,
                    "application/json"
                )


            // The request runs on an IO thread and every observer callback runs on the main
            // thread, so the alerts and the ServiceCallBack can touch the UI directly.
            val subscription = requestCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    Observer<ResponseBody> {
                    // This starts empty, so a stream that completes without any onNext falls into
                    // the no-connection branch in onCompleted.
                    var checkMerchanrCodeResponseModel: String = ""

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()

                        // An empty body is reported as a missing connection and is not passed to
                        // the callback.
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel.length == 0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                        } else {
                            try {
                                val jsonObject = JSONObject(checkMerchanrCodeResponseModel)
                                // getString returns a nested object as its JSON text, so
                                // JSONObject(error) below can still parse it, and an empty string
                                // is the only value treated as success.
                                val error = jsonObject.getString("error")
                                if (error.length == 0) {
                                    serviceCallBack.onRequestComplete(checkMerchanrCodeResponseModel, serviceAPI)
                                } else {
                                    var messageString = ""
                                    try {
                                        val jsonObject = JSONObject(error)
                                        val message = jsonObject.getString("message")

                                        // Field errors come as arrays per key; join them with blank lines
                                        try {
                                            val jsonObject = JSONObject(message)
                                            val jsonKey = jsonObject.keys()

                                            // For example, error {"message":{"amount":["Too
                                            // low","Required"]}} gives "Too low\n\nRequired",
                                            // while {"message":"Expired"} fails the JSONObject
                                            // parse above and the fallback sets messageString to
                                            // "Expired".
                                            while (jsonKey.hasNext()) {
                                                // Each value is read as text and parsed again as an
                                                // array. A value that is not an array throws, and
                                                // the whole message then falls back to the raw
                                                // message text, which drops any entries already
                                                // joined.
                                                val keyString = jsonObject.getString(jsonKey.next())
                                                val jsonArray = JSONArray(keyString)
                                                for (i in 0 until jsonArray.length()) {
                                                    val keyCode = jsonArray.getString(i)
                                                    if (messageString.length == 0) {
                                                        messageString = messageString + keyCode
                                                    } else {
                                                        messageString =
                                                            messageString + "\n" + "\n" + keyCode
                                                    }

                                                }
                                            }
                                        } catch (je: Exception) {
                                            messageString = message
                                        }
                                    } catch (je: Exception) {
                                        // No readable message; the alert is shown with empty text
                                    }
                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(
                                        mActivity,
                                        messageString,
                                        checkMerchanrCodeResponseModel
                                    )

                                }
                            } catch (je: Exception) {
                                // This path is reached when the body is not JSON or has no "error"
                                // key, so such a body is delivered to the callback as a success.
                                serviceCallBack.onRequestComplete(checkMerchanrCodeResponseModel, serviceAPI)
                            }


                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // For an HTTP error status, the error body text goes to
                            // Utility.onErrorResponse. A null response or a null error body throws
                            // here and lands in the catch below.
                            if (e is HttpException) {

                                val errorBody = (e as HttpException).response()!!.errorBody()
                                val getResult = errorBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, getResult)

                            } else {
                                // Any other throwable, such as an I/O failure, shows the
                                // connection string resource as both text arguments.
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (je: Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.resources.getString(R.string.plz_check_internet_connection),
                                mActivity.resources.getString(R.string.plz_check_internet_connection)
                            )
                            je.printStackTrace()
                        }

                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() reads the body to the end, so it can be read only once, and a
                        // later onNext would replace the earlier text.
                        this.checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }


                })
            (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) subscription.unsubscribe()
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Forwards a result to the stored callback with the stored tag, so it relies on an earlier
     * call having set both fields.
     */
    protected fun success1(result: String) {
        serviceCallBack!!.onRequestComplete(result, serviceAPI)
    }
}
