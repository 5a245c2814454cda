/*
 * Sends a spin-and-win transfer notification. It builds a request from uuid4 and uchat_id, adds
 * the saved access token as a Bearer header, and subscribes to the call on the IO scheduler, with
 * the results observed on the main thread. Each call stores its activity, callback and API id on
 * the instance. The response text is captured in onNext, and onError reads the HTTP error body.
 * Neither handler forwards anything to the stored ServiceCallBack.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer.viewmodel

import android.app.Activity

import com.pelneno.UChatPay.upay.fragment.spinningwheel.model.SpinAndWheelNotificationRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.PrefManager

import okhttp3.ResponseBody

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SpinAndWheelTransferSentNotificationViewModel {
    private var serviceAPI: Int = 0
    lateinit var getResult: String
    lateinit var serviceCallBack: ServiceCallBack
    lateinit var mActivity: Activity

    fun callSentNotificationAPI(activity: Activity, uuid4: String, uchat_id: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val spinAndWheelNotificationRequestModel = SpinAndWheelNotificationRequestModel()
        spinAndWheelNotificationRequestModel.uuid4 = uuid4
        spinAndWheelNotificationRequestModel.uchat_id = uchat_id
        val passaccessToken = PrefManager.getPassaccessToken()
        // This only builds the Observable for the request; nothing goes over the network until
        // subscribe is called below.
        val callSpinWhealNotification = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callSpinWinTransferNotificationAPI("Bearer " + passaccessToken, "application/json",
                        spinAndWheelNotificationRequestModel)

        callSpinWhealNotification.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the raw response text for this one subscription: onNext fills it, and
                    // onCompleted tests whether it is empty.
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        if (productCategoryResponseModel.length != 0) {

                        } else {

                        }
                    }

                    override fun onError(e: Throwable) {
                        try {
                            // For failures that are not HTTP errors, such as a lost connection,
                            // this cast throws, and the catch below absorbs it, as it also absorbs
                            // a null error body.
                            val body = (e as HttpException).response().errorBody()
                            val string = body!!.string()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onNext(t: ResponseBody) {

                        // ResponseBody.string() reads and closes the stream, so the body can be
                        // consumed only once, here.
                        productCategoryResponseModel = t.string()

                    }
                })
    }
}
