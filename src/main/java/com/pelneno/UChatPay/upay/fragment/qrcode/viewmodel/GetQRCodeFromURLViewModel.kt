/*
 * Loads QR code data from a caller-supplied URL and reports the outcome to a ServiceCallBack or an
 * alert. The call gets only the URL and a JSON content type argument. It runs on an IO thread and
 * delivers its callbacks on the main thread. The Observer keeps the body text from onNext.
 * onCompleted then passes it on as a success, shows the server's error messages through
 * BaseActivity.failedAlert, or shows a no-connection notice when the body is empty. HTTP errors
 * hand their raw error body to serviceCallBack.onError, and other failures show a connection
 * alert.
 */
package com.pelneno.UChatPay.upay.fragment.qrcode.viewmodel

import android.app.Activity
import android.util.Log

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
 * View Model that loads QR code data from a given URL
 *
 */
class GetQRCodeFromURLViewModel {
    private var getResult: String? = null

    /**
     * Overwritten on every call; each request's callbacks use the values passed with that request.
     */
    lateinit var mActivity: Activity
    /**
     * url is passed whole as the request address rather than as a fixed path joined to a base.
     * serviceAPI goes back unchanged to the callback to identify the request, and exceptions
     * during setup are only printed.
     */
    fun callGetQRCodeFromURLWebservice(
        activity: Activity,
        url: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        try {
            this.mActivity = activity

            try {
                // Each path below cancels this indicator before it alerts or calls back.
                AppProgressBar.getInstance().showProgress(this.mActivity)
                PrefManager.getPassaccessToken()

                ApiClient.getApiClient().create(ApiInterface::class.java)
                    .callGetQRCodeFromURLAPI(url, "application/json")
                    .subscribeOn(
                        Schedulers.io()
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // Per-subscription buffer, which stays empty until onNext runs.
                        var productCategoryResponseModel: String = ""


                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                                try {
                                    // An "error" key with an empty string means success. A missing
                                    // key or a body that is not a JSON object makes the parse or
                                    // getString throw, and the catch below also passes the body on
                                    // as a success.
                                    val errorMessage =
                                        JSONObject(productCategoryResponseModel).getString("error")
                                    if (errorMessage.length == 0) {
                                        serviceCallBack.onRequestComplete(productCategoryResponseModel, serviceAPI)
                                    } else {
                                        var mainMessage = ""
                                        try {
                                            // A non-empty error is parsed again as JSON text that
                                            // must hold a "message" entry.
                                            val message =
                                                JSONObject(errorMessage).getString("message")
                                            try {
                                                // A message like
                                                // {"card":["expired"],"pin":["wrong","locked"]} is
                                                // flattened to "expired\n\nwrong\n\nlocked": one
                                                // piece per array item, separated by blank lines.
                                                val jsonObject1 = JSONObject(message)
                                                val iterator = jsonObject1.keys()
                                                while (iterator.hasNext()) {
                                                    val allMessage =
                                                        jsonObject1.getString(iterator.next())
                                                    val arrayList_string = JSONArray(allMessage)
                                                    for (i in 0 until arrayList_string.length()) {
                                                        val subMessage = arrayList_string.getString(i)
                                                        if (mainMessage.length == 0) {
                                                            mainMessage = mainMessage + subMessage
                                                        } else {
                                                            mainMessage =
                                                                mainMessage + "\n\n" + subMessage
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // A message that is plain text, or whose values are
                                                // not all arrays, is shown verbatim in place of any
                                                // joined pieces.
                                                mainMessage = message
                                            }
                                        } catch (e: Exception) {
                                            // no readable message: the alert is shown with an empty text
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(
                                            activity,
                                            mainMessage,
                                            productCategoryResponseModel
                                        )
                                    }
                                } catch (e: Exception) {
                                    serviceCallBack.onRequestComplete(productCategoryResponseModel, serviceAPI)
                                }

                            } else {
                                // Also reached when the stream completes without ever calling
                                // onNext.
                                Utility.getInstance().nointernetConnection(activity)
                            }

                        }

                        // The HTTP error body is forwarded raw, without the message flattening
                        // used in onCompleted.
                        override fun onError(e: Throwable) {
                            try {
                                AppProgressBar.getInstance().cancelProgress()
                                if (e is HttpException) {
                                    val body = e.response().errorBody()
                                    var message = body.string()
                                    Log.i("getGiftListView", "check error body:$message")
                                    serviceCallBack.onError(message, serviceAPI)
                                } else {
                                    // Non-HTTP failures such as timeouts pass the same string
                                    // resource as both text arguments.
                                    Utility.getInstance().failedAlert(
                                        activity,
                                        activity.resources.getString(R.string.plz_check_internet_connection),
                                        activity.resources.getString(R.string.plz_check_internet_connection)
                                    )
                                }
                            } catch (ex: Exception) {
                                // Covers failures while reading the error body or inside
                                // serviceCallBack.onError.
                                ex.printStackTrace()
                                Utility.getInstance().failedAlert(
                                    activity,
                                    activity.resources.getString(R.string.plz_check_internet_connection),
                                    activity.resources.getString(R.string.plz_check_internet_connection)
                                )
                            }

                        }

                        // string() consumes and closes the body, so it is read once here and kept
                        // for onCompleted.
                        override fun onNext(productCategoryModel: ResponseBody) {
                            productCategoryResponseModel = productCategoryModel.string()
                        }

                    })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }



}
