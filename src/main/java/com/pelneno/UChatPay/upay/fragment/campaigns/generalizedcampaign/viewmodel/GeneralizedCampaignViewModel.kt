/*
 * Fetches campaign info for a transaction id and either passes the raw JSON reply to a
 * ServiceCallBack or shows an alert itself. callGetCampaignStatusWebservice stores the Activity,
 * callback and serviceAPI tag, then runs the request on the IO scheduler and observes it on the
 * main thread. The observer buffers the body in onNext and parses it in onCompleted: an empty
 * "error" string means success, otherwise a built message is shown through
 * BaseActivity.failedAlert. Transport failures appear as Utility alerts, so the callback hears
 * only of success. onCleared unsubscribes.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.generalizedcampaign.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.generalizedcampaign.model.GeneralizedCampaignInfoRequestModel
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

class GeneralizedCampaignViewModel : ViewModel() {
    /**
     * Assigned only in callGetCampaignStatusWebservice, which must run before any observer
     * callback or success1 uses them.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    private var serviceAPI: Int = 0
    private var subscription: Subscription? = null

    fun callGetCampaignStatusWebservice(
        activity: Activity,
        transaction_id: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val getCampaignStatusRequestModel = GeneralizedCampaignInfoRequestModel()
        // Only transactionId is set, so userId is sent with its empty default.
        getCampaignStatusRequestModel.transactionId = transaction_id
        try {
            // The stored access token is sent with a "Bearer " prefix and a JSON content type, and
            // unlike the raya check, no progress bar is shown.
            val token = PrefManager.getPassaccessToken()

            val o = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callGeneralizedCampaignInfoAPI(
                    "Bearer " + token,
                    "application/json",
                    getCampaignStatusRequestModel
                )
            subscription = o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Reply body buffer; it stays empty when onNext does not run, which
                    // onCompleted reports as no internet.
                    var checkMerchanrCodeResponseModel = ""

                    override fun onCompleted() {
                        if (checkMerchanrCodeResponseModel != null)
                            if (checkMerchanrCodeResponseModel.length != 0) {
                                // Records that success1 already ran, so an exception thrown from
                                // inside success1 and caught below does not deliver the reply a
                                // second time.
                                var forwarded = false
                                try {

                                    val jsonObject =
                                        JSONObject(checkMerchanrCodeResponseModel)
                                    // A reply with no "error" key throws here and, since forwarded
                                    // is still false, is delivered as a success by the catch.
                                    val error = jsonObject.getString("error")
                                    if (error.length == 0) {
                                        forwarded = true
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        var errorMsg = ""
                                        try {
                                            // If the error value is not a JSON object carrying
                                            // "message", errorMsg stays empty and the alert shows
                                            // an empty message.
                                            val jsonObjectError = JSONObject(error)
                                            val message =
                                                jsonObjectError.getString("message")

                                            try {
                                                // Each message is first tried as an object mapping
                                                // fields to string arrays, with every string joined
                                                // by blank lines, e.g. {"a":["x","y"]} gives
                                                // "x\n\ny"; if that parse fails, the plain message
                                                // text is used.
                                                val givenJsonObject =
                                                    JSONObject(
                                                        message
                                                    )
                                                val iter = givenJsonObject.keys()
                                                while (iter.hasNext()) {
                                                    val key = iter.next()
                                                    val value = givenJsonObject.getString(key)
                                                    val array = JSONArray(value)
                                                    for (i in 0 until array.length()) {

                                                        val msg = array.getString(i)
                                                        if (errorMsg.length == 0) {
                                                            errorMsg += msg
                                                        } else {
                                                            errorMsg += "\n\n$msg"
                                                        }
                                                    }


                                                }
                                            } catch (e: Exception) {
                                                errorMsg = message
                                            }

                                        } catch (e: Exception) {
                                        }
                                        // The alert receives both the built message and the full
                                        // raw reply, and the callback is not told of the error.
                                        BaseActivity.failedAlert(
                                            mActivity,
                                            errorMsg,
                                            checkMerchanrCodeResponseModel
                                        )
                                    }
                                } catch (e: Exception) {

                                    if (!forwarded) success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                // An empty body shows the no-internet dialog instead of calling
                                // the callback.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }

                    }

                    override fun onError(e: Throwable) {
                        try {
                            // An HTTP error's raw body goes to Utility.onErrorResponse, while any
                            // other throwable or a failed body read shows the check-internet
                            // string as both failedAlert texts.
                            if (e is HttpException) {
                                val errorBody = e.response()!!.errorBody()
                                val error = errorBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, error)
                            } else {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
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

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() consumes the whole body, so it is read once here and parsed in
                        // onCompleted.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only success reaches the callback, with the unparsed JSON and the stored serviceAPI tag.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)

    }

    /**
     * Unsubscribing stops results from being delivered to the Activity after this ViewModel is
     * cleared.
     */
    override fun onCleared() {
        subscription?.unsubscribe()
        super.onCleared()
    }

}
