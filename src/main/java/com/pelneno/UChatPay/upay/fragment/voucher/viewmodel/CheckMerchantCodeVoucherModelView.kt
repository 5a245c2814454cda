/*
 * Checks a voucher's coupon id against a merchant code on the server and reports the outcome. One
 * call stores the activity, callback and serviceAPI in fields, shows a progress bar, and posts a
 * CheckMerchantCodeModel with a bearer token. The network work runs on the io scheduler and the
 * results are handled on the main thread. onNext keeps the response body as text. onCompleted then
 * either forwards it to the callback through success1 or shows an alert built from the server's
 * error messages. onError handles HTTP and network failures.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.viewmodel

import android.app.Activity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.model.CheckMerchantCodeModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Response
import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CheckMerchantCodeVoucherModelView {
    private var getResult: String? = null
    /**
     * This holds the id passed to the latest call. success1 hands it back to the callback so the
     * caller can match the response to its request.
     */
    private var serviceAPI: Int = 0
    lateinit var checkMerchantCodeModel: CheckMerchantCodeModel
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack

    fun callCheckMerchantCodeWebservice(activity: Activity, serviceCallBack: ServiceCallBack,
                                        _couponCode: String, _merchantCode: String, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        checkMerchantCodeModel = CheckMerchantCodeModel()
        checkMerchantCodeModel.coupon_id = _couponCode
        checkMerchantCodeModel.merchent_code = _merchantCode
        try {

            // The progress bar goes up before the request. Both onCompleted and onError cancel it.
            AppProgressBar.getInstance().showProgress(mActivity)

            // The access token comes from PrefManager and is sent as "Bearer <token>" in the
            // authorization argument.
            val mAuthToken = PrefManager.getPassaccessToken()

            val mApiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            val token = "Bearer $mAuthToken"
            mApiInterface.callCheckMerchantCodeVoucherAPI(token, "application/json",
                checkMerchantCodeModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // This stays empty unless onNext delivers a body, and onCompleted reads that
                    // to tell "no data" from a real reply.
                    var checkMerchanrCodeResponseModel = ""
                    override fun onCompleted() {

                        AppProgressBar.getInstance().cancelProgress()
                        // An empty body is treated as a connectivity problem rather than a server
                        // answer.
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel.length == 0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                        } else {
                             try {
                                val errorStatus =JSONObject(checkMerchanrCodeResponseModel).getString("error")
                                // An empty "error" string means the check passed, and the raw body
                                // is forwarded unchanged.
                                if(errorStatus != null && errorStatus.isEmpty()){
                                        success1(checkMerchanrCodeResponseModel)
                                }else{
                                    // Join the per-field validation messages, or fall back to the raw message
                                    var message = ""
                                    try {
                                        // "error" is parsed as JSON to get its "message". If
                                        // either step throws, message stays empty and the alert
                                        // below shows no text.
                                        val msg = JSONObject(errorStatus).getString("message")
                                        try {
                                            // The message may be an object mapping fields to
                                            // string arrays. For example,
                                            // {"a":["x","y"],"b":["z"]} becomes "x\n\ny\n\nz",
                                            // with keys taken in the iterator's order.
                                            val mJsonObject = JSONObject(msg)
                                            val iterator = mJsonObject.keys()
                                            while (iterator.hasNext()) {
                                                val key = iterator.next() as String
                                                val subJsonOBj = mJsonObject.getString(key)
                                                val mJsonSubarray = JSONArray(subJsonOBj)

                                                for (j in 0 until mJsonSubarray.length()) {
                                                    val msgmesssge = mJsonSubarray.getString(j)

                                                    if (message.isEmpty()) {
                                                        message += msgmesssge
                                                    } else {
                                                        message += "\n\n$msgmesssge"
                                                    }

                                                }

                                            }
                                        }  catch (e: Exception) {
                                           // If msg is not such an object, or a value is not an
                                           // array, the whole raw message is shown instead. Any
                                           // text joined before the failure is lost.
                                           message = msg
                                       }
                                    }catch (e:Exception){}
                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(mActivity, message, checkMerchanrCodeResponseModel)
                                }

                            } catch (e: Exception) {
                                // A body that is not JSON, or has no "error" key, is treated as
                                // success and passed to the callback as is.
                                success1(checkMerchanrCodeResponseModel)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // An HTTP error's body goes to Utility.onErrorResponse. Every other
                            // failure, such as no connection or a timeout, shows the generic
                            // check-your-internet alert.
                            if (e is HttpException) {
                                val response: Response<*> = (e as HttpException).response()!!
                                val errorMessageUse = response.errorBody()!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, errorMessageUse)
                            } else {
                                Utility.getInstance().failedAlert(mActivity,mActivity.resources.getString(R.string.plz_check_internet_connection),mActivity.resources.getString(R.string.plz_check_internet_connection))
                            }
                        } catch (ex: Exception) {
                            // This also catches a null response or error body in the HTTP branch,
                            // so the user still sees an alert.
                            Utility.getInstance().failedAlert(mActivity,mActivity.resources.getString(R.string.plz_check_internet_connection),mActivity.resources.getString(R.string.plz_check_internet_connection))
                            ex.printStackTrace()
                        }
                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() reads the whole body in one go. The text is kept until
                        // onCompleted decides what to do with it.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel!!.string().toString()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Delivers the raw JSON body with the stored serviceAPI id. It runs on the main thread because
     * the subscription observes there.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }


}
