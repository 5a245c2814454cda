/*
 * Sends a purchase-voucher request for one user and coupon, authorised with a bearer token read
 * from preferences, and shows a progress bar until the reply arrives. The reply body is only
 * stored in onNext and is judged in onCompleted. An empty body goes to the no-internet handler. A
 * body whose "error" text is empty, or that cannot be read that way, goes to the caller's
 * ServiceCallBack with the given API number, and any other error text is shown in a bottom dialog.
 * Stream failures are routed to Utility's alerts in onError. The observer callbacks read the
 * fields that each call sets, so success1 only works after callPurchaseVoucherWebservice has run.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.voucher.customview.OnErrorBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.model.PurchaseVoucherRequestModel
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

class PurchaseVoucherViewModel : ViewModel() {

    /**
     * These three lateinit fields are set at the start of each call and read later by the observer
     * on the main thread. A second call overwrites them for any reply that is still pending.
     */
    lateinit var mFragmentManager: FragmentManager
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Echoed back in onRequestComplete so that the caller can tell which request finished.
     */
    private var serviceAPI: Int = 0
    private var getResult: String? = null
    fun callPurchaseVoucherWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        uchat_id: String,
        coupnid: String,
        serviceAPI: Int,
        fragmentManager: FragmentManager
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.mFragmentManager = fragmentManager
        val purchaseVoucherRequestModel = PurchaseVoucherRequestModel()
        purchaseVoucherRequestModel.uchat_id = uchat_id
        purchaseVoucherRequestModel.coupon_id = coupnid

        // This try only covers building and subscribing to the request; failures inside the stream
        // arrive in onError instead.
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val tokenKey: String = PrefManager.getPassaccessToken()
            val apiInterface =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            val obj = apiInterface.callPurchaseVoucherAPI(
                "Bearer " + tokenKey,
                "application/json",
                purchaseVoucherRequestModel
            )
            // The network work runs on the io scheduler, and the callbacks run on the main thread
            // so that they can touch views and fragments.
            obj.subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : Observer<ResponseBody> {
                    // Starts empty, so a stream that completes without an onNext call leads to the
                    // no-internet branch.
                    var checkMerchanrCodeResponseModel = ""

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (checkMerchanrCodeResponseModel!!.isEmpty()) {
                            Utility.getInstance().nointernetConnection(mActivity)

                        } else {
                            try {
                                val error: String
                                // If the body is not a JSON object or has no "error" key, an
                                // exception is thrown and the catch at the end treats the body as
                                // a success. For example, {"data":[]} is passed to success1
                                // unchanged.
                                val jObjError = JSONObject(checkMerchanrCodeResponseModel)
                                error =   jObjError.getString("error")
                                // An empty error, as in {"error":"","data":...}, counts as
                                // success, and the raw body is forwarded.
                                if (error.length == 0) {
                                    success1(checkMerchanrCodeResponseModel)
                                } else {
                                    var msg = ""
                                    var title: String= ""
                                    try {
                                        // The "error" value is itself JSON with "message" and
                                        // "title". If it fails to parse, title stays empty and msg
                                        // keeps whatever was read, or else the raw error text.
                                        val err = JSONObject(error)
                                        msg = err.getString("message")
                                        title=err.getString("title")
                                        try {
                                            // A JSON message maps fields to arrays of texts; join them all
                                            val jObject = JSONObject(msg)
                                            // For example, a message of
                                            // {"email":["taken"],"name":["short","bad"]} becomes
                                            // "taken\n\nshort\n\nbad", joined in the order that
                                            // keys() yields.
                                            msg = ""
                                            val keysItr = jObject.keys()
                                            while (keysItr.hasNext()) {
                                                val key = keysItr.next()
                                                val value = jObject.getString(key)
                                                val jArray = JSONArray(value)
                                                for (i in 0 until jArray.length()) {
                                                    val value1 = jArray.getString(i)
                                                    if (msg!!.isEmpty()) {
                                                        msg += value1
                                                    } else
                                                        msg = msg + "\n\n" + value1

                                                }

                                            }
                                        } catch (j:java.lang.Exception){
                                            // The message is plain text rather than JSON, so it is
                                            // shown as it stands, with the title already read.
                                            msg = err.getString("message")
                                        }
                                    }
                                    catch (e:java.lang.Exception){
                                        if (msg.isEmpty()) msg = error
                                    }
                                    AppProgressBar.getInstance().cancelProgress()
                                    try {
                                        // Showing the dialog can throw, for example once the
                                        // manager's state has been saved. The exception is only
                                        // logged and nothing is shown.
                                        OnErrorBottomDialogFragment.newInstance(title,msg)!!.show(mFragmentManager, "ActionBottomDialogFragment.TAG")
                                    } catch (s: Exception) {
                                        s.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                // Any failure in reading the body as an error object makes it
                                // count as a result for the caller.
                                success1(checkMerchanrCodeResponseModel)
                            }

                        }

                    }

                    // An HttpException passes its raw error body to onErrorResponseFragment. Every
                    // other throwable gets a generic alert that uses the same string as both title
                    // and message.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()

                        try {
                            when (e) {
                                is HttpException -> {
                                    // A missing response or error body throws here, and the outer
                                    // catch falls back to the generic alert.
                                    val errorBody = e.response()!!.errorBody()
                                    val errorResponse = errorBody!!.string()
                                    Utility.getInstance()
                                        .onErrorResponseFragment(mActivity, errorResponse, mFragmentManager)
                                }
                                else -> Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(
                                    R.string.plz_check_internet_connection), mActivity.resources.getString(
                                    R.string.plz_check_internet_connection))
                            }
                        } catch (ex: Exception) {
                            Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                            ex.printStackTrace()
                        }

                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() reads the whole body into memory once. If onNext came more than
                        // once, the last body would be kept.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Forwards the raw body text together with the API number stored by the latest call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
