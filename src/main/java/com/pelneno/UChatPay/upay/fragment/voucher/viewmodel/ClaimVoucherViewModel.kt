/*
 * Sends a claim-voucher request for one coupon id and routes the outcome either back to the caller
 * or to an on-screen alert. callClaimVoucherWebservice first stores the activity, callback and
 * request code in fields, because the anonymous observer reads them later on the main thread. The
 * request runs on the IO scheduler. onNext keeps the body as text, and onCompleted decides: an
 * empty "error" field, or a body whose "error" cannot be read, goes to the callback through
 * success1, while a non-empty one becomes an alert.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.model.ClaimVoucherRequestModel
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
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ClaimVoucherViewModel : ViewModel() {
    /**
     * Activity used for every alert. It is set again at the start of each call, so a second call
     * also changes the activity that alerts of an earlier, still running request use.
     */
    lateinit var mActivity : Activity
    private var getResult: String?=null
    lateinit var serviceCallBack : ServiceCallBack
    /**
     * Request code chosen by the caller and handed back unchanged with the body in success1, so
     * one callback can tell requests apart.
     */
    private var serviceAPI : Int = 0

    fun callClaimVoucherWebservice(activity: Activity, serviceCallBack: ServiceCallBack, uchat_id : String,serviceAPI : Int){
        mActivity=activity
        this.serviceCallBack=serviceCallBack
        this.serviceAPI=serviceAPI

        val claimVoucherRequestModel = ClaimVoucherRequestModel()
        // The uchat_id argument is sent as the coupon_id of the request body.
        claimVoucherRequestModel.coupon_id = uchat_id


        try {
            val passaccessToken: String = PrefManager.getPassaccessToken()

            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The stored token is sent as a Bearer authorization value along with a JSON content
            // type.
            val productcategoryresponse = apiInterface.callClaimVoucherAPI("Bearer $passaccessToken","application/json",claimVoucherRequestModel)
            productcategoryresponse
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the response text from onNext. It starts empty, so a stream that
                    // completes without emitting leads to the no-connection message in
                    // onCompleted.
                    var checkMerchanrCodeResponseModel : String? = ""

                    override fun onError(e: Throwable) {
                        try {
                            if (e is HttpException) {
                                // For HTTP errors the raw error body goes to Utility's error
                                // handler. A missing response or error body throws on !! and lands
                                // in the catch below.
                                val body = e.response()!!.errorBody()
                                val errorResponse = body!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, errorResponse)
                            } else {
                                // Any other failure, such as no network, passes the same
                                // internet-connection string twice.
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (e: Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.resources.getString(R.string.plz_check_internet_connection),
                                mActivity.resources.getString(R.string.plz_check_internet_connection)
                            )
                            e.printStackTrace()
                        }
                    }

                    override fun onCompleted() {
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel?.length==0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                            return
                        }

                        try {
                            // A body that is not a JSON object, or that has no "error" key, throws
                            // here and is forwarded as a success by the outer catch.
                            val error: String? = JSONObject(checkMerchanrCodeResponseModel!!).getString("error")
                            if (error!!.length == 0) {
                                success1(checkMerchanrCodeResponseModel!!)
                            } else {
                                var message = ""
                                run {
                                    // Without a readable message the alert is shown with an empty text
                                    val errorMessage = try {
                                        JSONObject(error).getString("message")
                                    } catch (e: Exception) {
                                        return@run
                                    }
                                    try {
                                        // Example: a message of
                                        // {"coupon_id":["Invalid","Expired"]} gives
                                        // "Invalid\n\nExpired", with entries joined by a blank
                                        // line across all keys. A failure at any key replaces
                                        // whatever was gathered with the raw message text.
                                        val subErrorObject = JSONObject(errorMessage)
                                        val keyNames = subErrorObject.keys()
                                        while (keyNames.hasNext()) {
                                            val key = keyNames.next()
                                            val nameArray: String = subErrorObject.getString(key)
                                            val subMSGArray = JSONArray(nameArray)
                                            var subMSG_Str = ""
                                            for (j in 0 until subMSGArray.length()) {
                                                subMSG_Str = subMSGArray.getString(j)
                                                if (message.length == 0) {
                                                    message = message + subMSG_Str
                                                } else {
                                                    message = message + "\n\n" + subMSG_Str
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // The message is plain text rather than per-field errors
                                        message = errorMessage
                                    }
                                }
                                BaseActivity.failedAlert(mActivity, message, checkMerchanrCodeResponseModel!!)
                            }
                        } catch (e: Exception) {
                            success1(checkMerchanrCodeResponseModel!!)
                        }

                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // The body is copied to a string here because an OkHttp ResponseBody can
                        // be read only once. onCompleted works on this copy.
                        this.checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                }
                )

        }catch (e : Exception){

            // Failures while building the request are only logged. Neither the callback nor an
            // alert is triggered.
            e.printStackTrace()
        }
    }

    protected fun success1(getString: String) {
        // Passes the raw body text and the stored request code to the caller's callback.
        serviceCallBack.onRequestComplete(getString,serviceAPI)
    }
}
