/*
 * Sends a generate-scratch-card request and reports the result through a ServiceCallBack, tagged
 * with the caller's API number. Each call builds a request model and posts it with a bearer token
 * on the IO scheduler. Results are observed on the main thread. onNext keeps the body text, and
 * onCompleted picks success, error or the no-internet handler once the stream ends. The activity,
 * callback and API number are stored in fields before the request starts, and success1 reads them
 * from there.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.upay.fragment.scratchcard.model.GenerateScratchCardRequestModel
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

class GenerateScratchCardFragmentViewModel : ViewModel() {

    private var getResult: String? = null
    /**
     * This number is passed back with every callback, so one ServiceCallBack can tell apart the
     * responses of different requests.
     */
    private var serviceAPI: Int = 0
    lateinit var serviceCallBack: ServiceCallBack
    lateinit var mActivity: Activity

    fun callGenerateScratchCardWebservice(
        activity: Activity,
        transaction_id: String,
        coming_from: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        // success1 and the no-internet branch read these fields rather than the parameters, so
        // they must be set before the request is subscribed.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI


        val generateScratchCardRequestModel = GenerateScratchCardRequestModel()
        generateScratchCardRequestModel.transaction_id=transaction_id
        generateScratchCardRequestModel.coming_from=coming_from

        try {
            val authToken = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            // Network work runs on the IO scheduler and every observer method runs on the main
            // thread, so the activity and callback are touched only from the UI thread.
            apiService.callGenerateScratchCardAPI("Bearer " + authToken, "application/json", generateScratchCardRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Holds the raw body text from onNext. If no item arrives it stays empty,
                        // and onCompleted then routes to the no-internet handler.
                        var checkMerchanrCodeResponseModel=""
                        override fun onCompleted() {

                            if (checkMerchanrCodeResponseModel!=null && checkMerchanrCodeResponseModel.length!=0) {


                                try {

                                    // Example: {"error":""} goes to success1 with the whole body,
                                    // while {"error":"x"} goes to onError. A body that is not JSON
                                    // or has no "error" key drops into the catch below, which also
                                    // reports success.
                                    val errorMsg = JSONObject(checkMerchanrCodeResponseModel!!).getString("error")

                                    if(errorMsg.length == 0){
                                        success1(checkMerchanrCodeResponseModel!!)

                                    }else{

                                        var message = ""

                                        try {

                                            // The error text is parsed as JSON whose "message"
                                            // string holds an object mapping keys to arrays of
                                            // strings. For example, {"amount":["a","b"]} joins
                                            // into "a" followed by a blank line and then "b". Any
                                            // parse failure here is ignored.
                                            val strmessage = JSONObject(errorMsg).getString("message")
                                            val messageObj = JSONObject(strmessage)
                                            val keys = messageObj.keys()

                                            while (keys.hasNext()) {
                                                val key = keys.next()
                                                val messages = messageObj.getString(key)


                                                val newArray = JSONArray(messages)
                                                val numberOfItemsInResp = newArray.length()
                                                for (i in 0 until numberOfItemsInResp) {

                                                    val userData = newArray.getString(i)
                                                    if (message.length == 0) {
                                                        message += userData
                                                    } else {
                                                        message += "\n\n${userData}"
                                                    }

                                                }


                                            }

                                        }catch (e:Exception){}
                                        // This runs whether or not the message parse above
                                        // succeeded.
                                        serviceCallBack.onError("error",serviceAPI)
                                    }

                                }catch (e: Exception){
                                    // No readable "error" field: treat the response as a success
                                    success1(checkMerchanrCodeResponseModel!!)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // Handles transport and HTTP failures. Every branch, including a failure
                        // while reading the error body, ends in onError with the text "error" and
                        // the API number.
                        override fun onError(e: Throwable) {

                            try {
                                if (e is HttpException) {
                                    val body = e.response()!!.errorBody()



                                    body!!.string()
                                    serviceCallBack.onError("error",serviceAPI)
                                } else {
                                    serviceCallBack.onError("error",serviceAPI)
                                }
                            } catch (jsone: Exception) {
                                serviceCallBack.onError("error",serviceAPI)
                                jsone.printStackTrace()
                            }

                        }

                        // OkHttp's ResponseBody.string() reads and closes the stream, so the body
                        // can be read only once, and it is read here.
                        override fun onNext(productCategoryResponseModel: ResponseBody) {

                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()


                        }
                    })
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Passes the raw response text unchanged to the callback and API number stored by the latest
     * call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
