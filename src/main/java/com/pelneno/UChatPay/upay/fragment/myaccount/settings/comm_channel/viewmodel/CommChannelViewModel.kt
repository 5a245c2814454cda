/*
 * Sends the communication-channel fetch and update requests and reports the reply to a
 * ServiceCallBack. Each public method stores the activity, the callback and the serviceAPI code in
 * fields, builds a ChannelRequestModel, shows the progress bar and subscribes to the Retrofit
 * observable. The request runs on the IO scheduler and every observer callback runs on the Android
 * main thread. onNext buffers the body, then onCompleted reads its JSON "error" field to decide
 * between success and an alert, while onError handles HTTP and transport failures. A successful
 * reply reaches the callback only through channelCallSuccess, tagged with the stored serviceAPI.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.viewmodel

import android.app.Activity

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommChannelViewModel {
    /**
     * Set at the start of each call and read later by the observer. A request that completes after
     * a newer call has started therefore reports through the newer call's activity, callback and
     * serviceAPI.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Caller-chosen code that is passed back unchanged with onRequestComplete.
     */
    private var serviceAPI: Int = 0

    /**
     * Fetches the current channel settings for uchat_id. Only zapp_id is set, so the other six
     * fields go out as empty strings.
     */
    fun callChannelWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int, uchat_id: String) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        PrefManager.getPassaccessToken()
        val passCodeRequestModel = ChannelRequestModel()
        passCodeRequestModel.zapp_id = uchat_id
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            // The token is read again here and sent as a Bearer header together with a JSON
            // content type.
            ApiClient.getApiClient().create(ApiInterface::class.java!!)!!
                .callChannelAPI("Bearer " + PrefManager.getPassaccessToken(), "application/json", passCodeRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the last body seen by onNext. It stays empty if the server emitted
                    // nothing, and onCompleted treats that as no connection.
                    private var channelResponseModel: String = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (channelResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(channelResponseModel)
                                // getString throws if the reply has no "error" key, which jumps to
                                // the outer catch and treats the whole body as success.
                                val error = jsonObject.getString("error")
                                // An empty "error" string means success, and the raw body is
                                // forwarded unchanged.
                                if (error.isEmpty()) {
                                    channelCallSuccess(channelResponseModel)
                                } else {
                                    var errorMsg = ""
                                    var errorDataMsg = ""
                                    try {
                                        // The error value is itself parsed as a JSON object and
                                        // its "message" is read. If that fails, the empty catch
                                        // leaves errorDataMsg empty when the alert is shown.
                                        errorMsg = JSONObject(error!!).getString("message")
                                        // Join the per-field messages; fall back to the raw message text
                                        try {
                                            val allErrorMsg = JSONObject(errorMsg!!)
                                            val keys = allErrorMsg.keys()
                                            while (keys.hasNext()) {
                                                val key = keys.next()
                                                val allkey = allErrorMsg.getString(key)
                                                val jsonMainArr = JSONArray(allkey)
                                                // Example: a message of {"email":["Invalid
                                                // email"],"sms":["Too long","Bad format"]} yields
                                                // "Invalid email\n\nToo long\n\nBad format", with
                                                // keys taken in the order keys() returns them.
                                                for (j in 0 until jsonMainArr.length()) {
                                                    val eachKey = jsonMainArr.getString(j)
                                                    errorDataMsg += if (errorDataMsg.isEmpty()) {
                                                        eachKey
                                                    } else {
                                                        "\n\n" + eachKey
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // Any parse failure, even after some messages were
                                            // already joined, replaces the whole text with the raw
                                            // message. For example, a plain "Session expired"
                                            // message is shown as it is.
                                            errorDataMsg = errorMsg
                                        }
                                    } catch (e: Exception) {
                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    // The alert goes to the activity BaseActivity reports as
                                    // active, not to mActivity, and the callback is not invoked
                                    // for this outcome.
                                    BaseActivity.failedAlert(BaseActivity.getActivecontext(), errorDataMsg, channelResponseModel)
                                }

                            } catch (e: Exception) {
                                // Reached when the body is not a JSON object or lacks "error".
                                // Such replies are passed to the callback as success.
                                channelCallSuccess(channelResponseModel)
                            }

                        } else {
                            // A completed request with an empty body shows the no-connection
                            // message instead of reaching the callback.
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // Only an HttpException carries an error body to show. Other
                            // throwables fail the cast and are reported as no connection.
                            val errorBody = (e as HttpException).response().errorBody()
                            // string() consumes the error body and hands it to
                            // Utility.onErrorResponse. A null body throws here and ends in the
                            // no-connection message.
                            val errorMsg = errorBody!!.string()
                            Utility.getInstance().onErrorResponse(mActivity, errorMsg)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // ResponseBody.string() can be read only once, so the text is kept for
                    // onCompleted rather than parsed here.
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        channelResponseModel = productCategoryResponseModel.string()
                    }

                })
        } catch (e: Exception) {
            // Exceptions thrown while creating or subscribing are only logged. No callback or
            // alert follows.
            e!!.printStackTrace()
        }

    }

    /**
     * Sends the full settings for uchat_id. Each argument is copied into the matching
     * ChannelRequestModel field, so the three status and three flag values reach the server
     * exactly as passed.
     */
    fun callUpdateChannelWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int,
                                    uchat_id: String, call_status : String, sms_status: String, email_status: String,
                                    sms_flag: String, email_flag: String, call_flag: String) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        PrefManager.getPassaccessToken()
        val passCodeRequestModel = ChannelRequestModel()
        passCodeRequestModel.zapp_id = uchat_id
        passCodeRequestModel.call_status = call_status
        passCodeRequestModel.sms_status = sms_status
        passCodeRequestModel.email_status = email_status
        passCodeRequestModel.sms_flag = sms_flag
        passCodeRequestModel.email_flag = email_flag
        passCodeRequestModel.call_flag = call_flag

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            // Same pipeline as the fetch request, but it calls callUpdateChannelAPI with the fully
            // populated body.
            ApiClient.getApiClient().create(ApiInterface::class.java!!)!!
                    .callUpdateChannelAPI("Bearer " + PrefManager.getPassaccessToken(), "application/json", passCodeRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Buffer for the single response body. An empty value at completion means
                        // nothing was received.
                        private var channelResponseModel: String = ""
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (channelResponseModel.length != 0) {
                                try {
                                    val jsonObject = JSONObject(channelResponseModel)
                                    // As in the fetch observer, a missing "error" key throws and
                                    // the reply is handled as success by the catch below.
                                    val error = jsonObject.getString("error")
                                    if (error.isEmpty()) {
                                        channelCallSuccess(channelResponseModel)
                                    } else {
                                        var errorMsg = ""
                                        var errorDataMsg = ""
                                        try {
                                            // The message may be a JSON object of per-field arrays
                                            // or plain text. Both cases are handled by the inner
                                            // try.
                                            errorMsg = JSONObject(error!!).getString("message")
                                            // Join the per-field messages; fall back to the raw message text
                                            try {
                                                val allErrorMsg = JSONObject(errorMsg!!)
                                                val keys = allErrorMsg.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val allkey = allErrorMsg.getString(key)
                                                    val jsonMainArr = JSONArray(allkey)
                                                    for (j in 0 until jsonMainArr.length()) {
                                                        val eachKey = jsonMainArr.getString(j)
                                                        errorDataMsg += if (errorDataMsg.isEmpty()) {
                                                            eachKey
                                                        } else {
                                                            "\n\n" + eachKey
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // Same fallback as in the fetch observer: the raw
                                                // message replaces any partly joined text.
                                                errorDataMsg = errorMsg
                                            }
                                        } catch (e: Exception) {
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        // Failure is reported only through this alert.
                                        // serviceCallBack is not told about it.
                                        BaseActivity.failedAlert(BaseActivity.getActivecontext(), errorDataMsg, channelResponseModel)
                                    }

                                } catch (e: Exception) {
                                    // Non-JSON replies, or replies without "error", are forwarded
                                    // as success.
                                    channelCallSuccess(channelResponseModel)
                                }

                            } else {
                                // An empty body at completion is treated as a connectivity
                                // problem.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                // A throwable that is not an HttpException fails this cast and
                                // ends in the no-connection message, as in the fetch observer.
                                val errorBody = (e as HttpException).response().errorBody()
                                val errorMsg = errorBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, errorMsg)
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // Keeps the body text for onCompleted, because the stream cannot be
                            // read a second time.
                            channelResponseModel = productCategoryResponseModel.string()
                        }

                    })
        } catch (e: Exception) {
            e!!.printStackTrace()
        }

    }

    /**
     * The only route to the callback: it forwards the raw body with the serviceAPI stored by the
     * latest call. serviceCallBack is already initialised here, because both public methods assign
     * it before subscribing.
     */
    private fun channelCallSuccess(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
