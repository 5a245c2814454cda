/*
 * Sends a charity payment. It fills a MakePaymentCharityRequestModel with the id, multiple-choice
 * flag, amount and note strings, posts it with the stored bearer token through
 * callMakeCharityPaymentAPI, and shows a progress indicator while the call runs on an IO thread.
 * Results arrive on the main thread in an anonymous Observer that keeps the body in onNext. In
 * onCompleted it either passes the body to success1, which calls the stored ServiceCallBack with
 * the stored serviceAPI tag, or builds a failure alert from the body's "error" field. HTTP and
 * network errors go through onError to Utility alerts. The latest subscription is kept so that
 * onCleared can cancel it.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.services.charity.model.MakePaymentCharityRequestModel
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

/**
 * Each call to callMakeCharityPaymentWebservice overwrites the activity, callback and tag fields,
 * so success1 reports to whichever caller made the most recent call.
 */
class MakeCharityPaymentViewModel : ViewModel() {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var serviceAPI: Int = 0
    private var getResult: String? = null
    /**
     * This holds only the most recent request's subscription, because each new call replaces it.
     */
    private var subscription: Subscription? = null

    fun callMakeCharityPaymentWebservice(
        activity: Activity,
        id: String,
        is_multiple_choice: String,
        amount: String,
        note: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // All four values are passed through unchanged as strings, and no check on id or amount
        // happens here.
        val makePaymentCharityModel = MakePaymentCharityRequestModel()
        makePaymentCharityModel.id = id
        makePaymentCharityModel.is_multiple_choice = is_multiple_choice
        makePaymentCharityModel.amount = amount
        makePaymentCharityModel.note = note

        try {
            // This indicator is cancelled in onCompleted or onError, whichever one ends the
            // stream.
            AppProgressBar.getInstance().showProgress(mActivity)
            val tokenType = PrefManager.getPassaccessToken()
            val requestCall = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callMakeCharityPaymentAPI(
                    "Bearer " + tokenType,
                    "application/json",
                    makePaymentCharityModel
                )


            // The call runs on an IO thread while the observer runs on the main thread, where it
            // can show alerts and call back into the UI.
            subscription = requestCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    Observer<ResponseBody> {
                    // This starts empty, so completing without any onNext is reported as no
                    // connection.
                    var checkMerchanrCodeResponseModel: String = ""

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()

                        // An empty body never reaches success1 and shows the no-connection message
                        // instead.
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel.length == 0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                        } else {
                            try {
                                val jsonObject = JSONObject(checkMerchanrCodeResponseModel)
                                // A nested "error" object comes back as its JSON text and is
                                // parsed below, and only an empty string counts as success.
                                val error = jsonObject.getString("error")
                                if (error.length == 0) {
                                    // Success goes through success1, which reads the callback and
                                    // tag from the fields set at the top of this call.
                                    success1(checkMerchanrCodeResponseModel)
                                } else {
                                    var messageString = ""
                                    try {
                                        val jsonObject = JSONObject(error)
                                        val message = jsonObject.getString("message")

                                        // Field errors come as arrays per key; join them with blank lines
                                        try {
                                            val jsonObject = JSONObject(message)
                                            val jsonKey = jsonObject.keys()

                                            // For example,
                                            // {"message":{"amount":["Required"],"note":["Too
                                            // long"]}} joins to "Required\n\nToo long" in the
                                            // order that keys() returns the keys.
                                            while (jsonKey.hasNext()) {
                                                // A value that does not parse as an array throws,
                                                // and messageString is then replaced by the raw
                                                // message text.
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
                                // A body that is not JSON, or that has no "error" key, is treated
                                // as a successful payment response.
                                success1(checkMerchanrCodeResponseModel)
                            }


                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // An HTTP error status passes its error body text to
                            // Utility.onErrorResponse. A null response or error body throws and
                            // falls to the generic alert below.
                            if (e is HttpException) {

                                val errorBody = (e as HttpException).response()!!.errorBody()
                                val getResult = errorBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, getResult)

                            } else {
                                // Non-HTTP throwables, such as I/O failures, show the connection
                                // string resource as both alert texts.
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
                        // string() reads the whole body once, and only the last emitted body is
                        // kept.
                        this.checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }


                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancelling here keeps a late response from reaching the stored activity and callback after
     * the ViewModel is cleared.
     */
    override fun onCleared() {
        subscription?.unsubscribe()
        super.onCleared()
    }

    /**
     * Reads the callback and tag from the fields, so it needs callMakeCharityPaymentWebservice to
     * have run first.
     */
    protected fun success1(result: String) {
        serviceCallBack!!.onRequestComplete(result, serviceAPI)
    }
}
