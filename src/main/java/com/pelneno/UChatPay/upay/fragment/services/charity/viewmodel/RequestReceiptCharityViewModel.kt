/*
 * Sends a charity receipt request for one transaction and routes the server's answer either to the
 * caller's ServiceCallBack or to an error dialog. callRequestReceiptCharityWebservice stores the
 * activity, callback and API code in fields, builds the request body, shows a progress bar and
 * subscribes to the Retrofit call. The call runs on the IO scheduler and its results arrive on the
 * main thread. The observer buffers the body in onNext and only decides in onCompleted, using the
 * JSON "error" field, whether the request succeeded. The subscription is kept so onCleared can
 * cancel it.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.services.charity.model.RequestReceiptCharityRequestModel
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

class RequestReceiptCharityViewModel : ViewModel() {
    /**
     * Assigned at the start of each call and read by the observer callbacks for dialogs and string
     * resources; reading it before the first call throws because it is lateinit.
     */
    lateinit var mActivity: Activity
    private var getResult: String? = null
    /**
     * Receives the raw response text on success together with serviceAPI, so one listener can tell
     * apart several requests.
     */
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Not interpreted here; it is handed back unchanged through onRequestComplete.
     */
    private var serviceAPI: Int = 0
    /**
     * Only the most recent call's subscription is kept, since each call replaces it.
     */
    private var subscription: Subscription? = null

    fun callRequestReceiptCharityWebservice(
        activity: Activity,
        name: String,
        identity_number: String,
        email: String,
        mailing_address: String,
        transaction_id: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {

        // These fields are set before subscribing because the observer and success1 read them
        // later on the main thread.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // The form values are copied into the model, which is sent as the JSON request body.
        val requestModel: RequestReceiptCharityRequestModel = RequestReceiptCharityRequestModel()
        requestModel.name = name
        requestModel.identity_number = identity_number
        requestModel.email = email
        requestModel.mailing_address = mailing_address
        requestModel.transaction_id = transaction_id


        try {
            AppProgressBar.getInstance().showProgress(this.mActivity)
            // The stored access token is sent as a Bearer authorization header.
            val mauthToken = PrefManager.getPassaccessToken()
            val apinterface =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            val requestCall = apinterface.callRequestReceiptCharityAPI(
                "Bearer $mauthToken",
                "application/json",
                requestModel
            )
            // Network work runs on an IO thread, and callbacks are delivered on the main thread so
            // they can show dialogs.
            subscription = requestCall
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    object : Observer<ResponseBody> {
                        // Holds the body text between onNext and onCompleted; it stays empty if no
                        // body was emitted.
                        var checkMerchanrCodeResponseModel: String = ""

                        // An HTTP error shows the server's error body through onErrorResponse; any
                        // other failure, or an HTTP error without a readable body (the !! throws),
                        // falls back to the connection alert.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    val errorBody: ResponseBody? = e.response()!!.errorBody()
                                    val errorMsg: String = errorBody!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, errorMsg)
                                } else {
                                    Utility.getInstance().failedAlert(
                                        mActivity,
                                        mActivity.resources.getString(
                                            R.string.plz_check_internet_connection
                                        ),
                                        mActivity.resources.getString(
                                            R.string.plz_check_internet_connection
                                        )
                                    )
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                e1.printStackTrace()
                            }
                        }

                        override fun onNext(value: ResponseBody) {
                            // ResponseBody.string() consumes the stream, so the text is saved here
                            // once for onCompleted to parse.
                            checkMerchanrCodeResponseModel = value.string()
                        }

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            // An empty body is treated as a connectivity problem rather than as
                            // success.
                            if (checkMerchanrCodeResponseModel.isNotEmpty()) {
                                try {

                                    // getString throws when the body is not JSON or has no "error"
                                    // key, and the catch below then treats it as success. For
                                    // example, {"data":1} goes to success1, and so does
                                    // {"error":""}.
                                    val msgg =
                                        JSONObject(checkMerchanrCodeResponseModel).getString("error")
                                    if (msgg.isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {


                                        var errorString = ""
                                        var errorUpay = ""

                                        try {
                                            // A non-empty "error" value is itself parsed as a JSON
                                            // object whose "message" is read; if that fails, both
                                            // strings stay empty and the alert is shown with an
                                            // empty message.
                                            errorString = JSONObject(msgg).getString("message")

                                            // Joins every field's messages; falls back to the raw message text
                                            errorUpay = try {
                                                // Example: a message of
                                                // {"email":["Invalid"],"name":["Required"]} yields
                                                // "Invalid\n\nRequired" (in key iteration order). If
                                                // any value is not a JSON array, the partial result
                                                // is dropped and the raw message is used.
                                                val jsonObject = JSONObject(errorString)
                                                val itr = jsonObject.keys()

                                                while (itr.hasNext()) {
                                                    val key = itr.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)

                                                    for (i in 0 until jsonArray.length()) {

                                                        val valueField = jsonArray.getString(i)

                                                        // The first message is taken as is, and each later
                                                        // one is preceded by a blank line.
                                                        if (errorUpay.isEmpty()) {
                                                            errorUpay = errorUpay + valueField
                                                        } else {
                                                            errorUpay =
                                                                errorUpay + "\n\n" + valueField
                                                        }
                                                    }
                                                }
                                                errorUpay
                                            } catch (e: Exception) {
                                                errorString
                                            }
                                        } catch (e: Exception) {
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        // The alert gets the joined message plus the full raw
                                        // response body.
                                        BaseActivity.failedAlert(
                                            mActivity,
                                            errorUpay,
                                            checkMerchanrCodeResponseModel
                                        )
                                    }
                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel)
                                }
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                    }
                )
        } catch (e: Exception) {
            // A failure while building or subscribing is only printed, and no callback or dialog
            // follows.
            e.printStackTrace()
        }
    }

    /**
     * Forwards the raw response text and the caller's API code to the stored callback.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    /**
     * Unsubscribing stops later onNext, onError and onCompleted deliveries once the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        subscription?.unsubscribe()
        super.onCleared()
    }

}
