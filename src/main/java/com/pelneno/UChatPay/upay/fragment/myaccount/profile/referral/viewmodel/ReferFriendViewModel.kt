/*
 * Requests the referral endpoint with the saved access token and hands the raw response text to a
 * ServiceCallBack, or shows an alert when the server reports an error. callReferralWebservice must
 * run first: it sets the fields, and the observer reads them later. The request runs on the IO
 * scheduler and results come back on the main thread. onNext keeps the body text, and onCompleted
 * decides the outcome: an empty "error" value, or a body that can't be parsed as expected, goes to
 * success6. A non-empty "error" builds a message for BaseActivity.failedAlert, and an empty body
 * is reported as no internet connection.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral.viewmodel

import android.app.Activity
import android.content.Context

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ReferFriendViewModel {

    /**
     * Passed back unchanged with the response, so a callback that serves several requests can tell
     * which one finished.
     */
    private var serviceAPI: Int = 0
    /**
     * mActivity and serviceCallBack are lateinit and assigned only in callReferralWebservice.
     * Reading them before that call throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack


    /**
     * Calls the referral web service and passes a successful response to the callback.
     */
    fun callReferralWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {

        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        PrefManager.getPassaccessToken()



        try {

            // The progress dialog opens before the request; onCompleted and onError both close it
            // first thing.
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java!!)
            // The address is AppConfig.PRODUCTION_URL plus "/api/referral", and the stored token
            // goes in with a "Bearer " prefix.
            apiInterface.callRegisterAsMerchantAPI(AppConfig.PRODUCTION_URL + "/api/referral", "Bearer " + PrefManager.getPassaccessToken(),"application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : rx.Observer<ResponseBody> {
                        // Holds the body text between onNext and onCompleted; a later onNext would
                        // overwrite an earlier one.
                        var productCategoryResponseModel = ""
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            // An empty body counts as a connection problem, not as a server error.
                            if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                                try {
                                    val jsonObjchild = JSONObject(productCategoryResponseModel)
                                    // getString throws if the body has no "error" key; the catch
                                    // below then treats the body as a success.
                                    val error_string1 = jsonObjchild.getString("error")
                                    // An empty "error" string marks success, so the whole body
                                    // text goes to the callback.
                                    if (error_string1.length == 0) {
                                        success6(productCategoryResponseModel)
                                    } else {
                                        var error_message = ""
                                        // Without a readable "message" the alert is shown with an empty text
                                        run parse@{
                                            var action_message: String
                                            try
                                            {
                                                // The "error" value is itself JSON text, and its
                                                // "message" field is read from it.
                                                action_message = JSONObject(error_string1).getString("message")
                                            }
                                            catch (e: Exception)
                                            {
                                                return@parse
                                            }

                                            try
                                            {
                                                // Expects "message" to be an object that maps each
                                                // field to an array of strings. For example,
                                                // {"email":["taken"],"phone":["too short"]} gives
                                                // "taken\n\ntoo short", in the order the keys
                                                // iterate.
                                                val json = JSONObject(action_message)
                                                val keys = json.keys()

                                                while (keys.hasNext())
                                                {
                                                    val key = keys.next()
                                                    val value = json.getString(key)
                                                    val errorArray = JSONArray(value)

                                                    for (i in 0 until errorArray.length())
                                                    {
                                                        val Message = errorArray.getString(i)

                                                        if (error_message.length == 0)
                                                        {
                                                            error_message = error_message + Message
                                                        }
                                                        else
                                                        {
                                                            error_message = error_message + "\n\n" + Message
                                                        }
                                                    }
                                                }
                                            }
                                            catch (e: Exception)
                                            {
                                                // If "message" is plain text, or any entry isn't a
                                                // string array, the raw message replaces whatever
                                                // was joined so far.
                                                error_message = action_message
                                            }
                                        }
                                        AppProgressBar.getInstance().cancelProgress()
                                        // The alert uses BaseActivity's active context, not
                                        // mActivity, and also receives the full response body.
                                        BaseActivity.failedAlert(BaseActivity.getActivecontext() as Context, error_message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // This is reached when the body isn't JSON or has no "error"
                                    // key. Such responses go to the callback as successes.
                                    success6(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }


                        // Only an HttpException with an error body reaches onErrorResponse. Any
                        // other failure is logged and reported as no internet connection, and the
                        // callback is never called.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                val responseBody = (e as HttpException).response().errorBody()
                                val errorString = responseBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, errorString)
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                                Utility.getInstance().nointernetConnection(mActivity)
                            }

                        }

                        override fun onNext(responseBody: ResponseBody) {
                            // string() reads the body stream, which can only be read once, so the
                            // text is kept here for onCompleted.
                            productCategoryResponseModel = responseBody.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Forwards the unparsed response text together with the serviceAPI id given to
     * callReferralWebservice.
     */
    protected fun success6(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

}
