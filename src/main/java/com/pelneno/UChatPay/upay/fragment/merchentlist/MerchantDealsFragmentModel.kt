/*
 * Sends two merchant requests, one fetching deals for a company and one posting a review, and
 * hands the raw reply text to a ServiceCallBack together with the caller's int tag. Deals go
 * through a Retrofit observable on RxJava, while reviews are form-posted by an AsyncTask through
 * RestClient. Both paths show the shared AppProgressBar first and cancel it when the reply
 * arrives. Both then sort the reply the same way: an empty reply gets a no-connection message, an
 * empty "error" field or a reply that does not parse goes to success2, and a non-empty "error"
 * becomes an alert built from its message. One of the two public methods must run first, because
 * mActivity and serviceCallBack are lateinit.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.MerchantDealsDetailsRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MerchantDealsFragmentModel {

    /**
     * Set by each public call and read by the alerts, the progress bar and success2; reading it
     * before any call throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity

    /**
     * Default target of success2; the review task copies it when it is created, while the deals
     * request uses its own parameter instead.
     */
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * The deals AsyncTask writes this field, so overlapping deals form-posts overwrite each
     * other's response. The review task keeps its response in its own result.
     */
    private var getResult : String? = null
    private var accountDetailsProgress : ProgressDialog? = null
    /**
     * Int handed back to onRequestComplete with the reply, and the default api argument of
     * success2.
     */
    private var serviceAPI : Int = 0
    /**
     * The review task reads these fields in doInBackground when it runs, not when the call was
     * made, so a later call that overwrites them before then changes what is sent.
     */
    private var company_id : String = ""
    private var message : String = ""
    private var rating : String = ""
    var encodedFrontImage : String = ""


    /**
     * These arguments are kept in fields as well; the response goes to the callback and serviceAPI
     * of this call even when a later call has replaced the fields.
     */
    fun callMerchantDealWebservice(activity: Activity, company_id : String,
                                   serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.company_id = company_id
        this@MerchantDealsFragmentModel.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // Sent as a JSON body: sk from getSK("merchant"), the company id, and the static latitude
        // and longitude held by BaseActivity.
        val credentialsRequest = MerchantDealsDetailsRequestModel()

        credentialsRequest.sk = BaseActivity.getSK("merchant")
        credentialsRequest.company_id = company_id

        credentialsRequest.lat = BaseActivity.mLatitude
        credentialsRequest.lng = BaseActivity.mLongitude

        try {
            // Progress is shown before the request; onCompleted and onError each cancel it.
            val appProgressBar = AppProgressBar.getInstance()
            appProgressBar.showProgress(this.mActivity)
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            val responseModelObservable = apiService.callMerchantDealWebserviceAPI("Bearer ${PrefManager.getPassaccessToken()}",
                    "application/json", credentialsRequest)
            // Network work runs on the io scheduler and the Observer callbacks run on the main
            // thread, so the alerts and the callback below run on the UI thread. An exception
            // while building or subscribing is only printed by the catch at the end.
            responseModelObservable!!.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {
                        // Holds the body from onNext until onCompleted; it belongs to this one
                        // subscription, so separate deals calls do not share it.
                        var productCategoryResponseModel: String = ""
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            // An empty body, such as one where onNext never ran, is reported with
                            // nointernetConnection and not through the callback.
                            if (productCategoryResponseModel.length != 0) {
                                try {
                                    // getString throws if the reply is not a JSON object or has no
                                    // "error" key; the outer catch then passes the reply to
                                    // success2 as a success. Only a non-empty "error" string takes
                                    // the alert path.
                                    val error = JSONObject(productCategoryResponseModel).getString("error")
                                    if (error.length == 0) {
                                        success2(productCategoryResponseModel, serviceCallBack, serviceAPI)
                                    } else {
                                        // Stays "" if "error" is not a JSON object or has no
                                        // "message", and the alert is then shown with an empty
                                        // message.
                                        var error_msg = ""
                                        try {
                                            val errorMessage = JSONObject(error).getString("message")
                                            // joins the per-field messages; a plain message is shown as it is
                                            try {
                                                // Example: {"rating":["Too low","Required"]} gives
                                                // "Too low\n\nRequired"; lists under several keys
                                                // follow in the order keys() yields them.
                                                val `object` = JSONObject(errorMessage)
                                                val keys = `object`.keys()
                                                while (keys.hasNext()) {
                                                    val message = `object`.getString(keys.next())
                                                    val jarray = JSONArray(message)
                                                    val size = jarray.length()
                                                    for (i in 0 until size) {
                                                        val msg = jarray.getString(i)
                                                        if (error_msg.length == 0) {
                                                            error_msg += msg
                                                        } else {
                                                            error_msg += "\n\n" + msg
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                error_msg = errorMessage
                                            }

                                        } catch (e: Exception) {
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        // The raw reply goes to failedAlert with the joined
                                        // message; the callback is not called on this path.
                                        BaseActivity.failedAlert(this@MerchantDealsFragmentModel.mActivity, error_msg, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success2(productCategoryResponseModel, serviceCallBack, serviceAPI)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // onCompleted does not follow onError, so this handler alone cancels
                        // progress and reports the failure.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            var responseBody: ResponseBody? = null
                            try {
                                // An HttpException passes its error body text to onErrorResponse.
                                // Any other Throwable fails the cast, and a missing error body
                                // fails the !!; both end in the generic connection alert.
                                responseBody = (e as HttpException).response()
                                        .errorBody()
                                val message = responseBody!!.string()
                                Utility.getInstance().onErrorResponse(this@MerchantDealsFragmentModel.mActivity, message)
                            } catch (exception: Exception) {
                                Utility.getInstance().failedAlert(this@MerchantDealsFragmentModel.mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                exception.printStackTrace()
                            }
                        }

                        override fun onNext(t: ResponseBody) {
                            // string() reads the whole body; a second onNext would replace the
                            // earlier text.
                            productCategoryResponseModel = t.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores every argument in fields and starts the review AsyncTask.
     */
    fun callMerchantReviewWebservice(activity: Activity, company_id: String, message: String, rating: String,
                                     encodedFrontImage : String,
                                     serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.company_id = company_id
        this.message = message
        this.rating = rating
        this.encodedFrontImage = encodedFrontImage
        this@MerchantDealsFragmentModel.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        MerchantReviewAsyntask().execute()
    }


    /**
     * Form-posts the same deals fields through RestClient; its reply reaches success2 with the
     * default arguments, so it reports to whatever serviceCallBack and serviceAPI hold when it
     * finishes.
     */
    private inner class MerchantDetailsAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/merchant-deals")

            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("merchant"))
            client.AddParam("company_id", company_id)
            client.AddParam("lat", BaseActivity.mLatitude)
            client.AddParam("lng", BaseActivity.mLongitude)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Read even when Execute1 threw; a null or empty value then takes the
            // nointernetConnection branch in onPostExecute.
            getResult = client.response

            return ""
        }

        override fun onPostExecute(result: String) {
            var error_msg = ""
            AppProgressBar.getInstance().cancelProgress()

            if (getResult != null && getResult!!.isNotEmpty()) {

                try {
                    val error = JSONObject(getResult).getString("error")

                    // Same sorting as the Rx path: an empty "error" or a reply that does not parse
                    // goes to success2, and a non-empty "error" goes to failedAlert.
                    if (error.isEmpty()) {
                        success2(getResult!!)
                    } else {

                        try {
                            val errorMessage = JSONObject(error).getString("message")
                            try {
                                val `object` = JSONObject(errorMessage)
                                val keys = `object`.keys()
                                while (keys.hasNext()) {
                                    val message = `object`.getString(keys.next())
                                    val jarray = JSONArray(message)
                                    val size = jarray.length()
                                    for (i in 0..size - 1) {
                                        val msg = jarray.getString(i)
                                        if (error_msg.length == 0) {
                                            error_msg += msg
                                        } else {
                                            error_msg += "\n\n" + msg
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                error_msg = errorMessage
                            }

                        } catch (e: Exception) {

                        }
                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(this@MerchantDealsFragmentModel.mActivity, error_msg, getResult!!)
                    }
                } catch (e: Exception) {
                    success2(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

    private inner class MerchantReviewAsyntask : AsyncTask<String, String, String>() {
        /**
         * Copied when the task is created in callMerchantReviewWebservice, so a later call that
         * replaces the fields does not redirect this task's reply.
         */
        private val callBack = serviceCallBack
        private val api = serviceAPI

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/review/create")

            try {
                client.AddHeader("Authorization", "Bearer "+ PrefManager.getPassaccessToken())
                client.AddHeader("Accept", "application/json")

                val data = JSONObject()
                val imageArray = JSONArray()

                // With an image, imageArray becomes [{"image":"data:image/jpeg;base64,<trimmed
                // text>"}], and the loop body runs once for i = 0. With an empty encodedFrontImage
                // the array stays empty and "images" is sent as "[]".
                if (encodedFrontImage != "") {
                    run {
                        var i = 0
                        while (i <= 0) {
                            try {


                                data.put("image", "data:image/jpeg;base64," + encodedFrontImage.trim())
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                break
                            }
                            i++
                        }
                    }
                    imageArray.put(data)

                    val dataObj = JSONObject()
                    dataObj.put(   "", imageArray)
                    dataObj.toString()
                }

                // Every value is sent as a form parameter, with the image list serialised to a
                // JSON string under "images".
                client.AddParam("sk", BaseActivity.getSK("merchant"))
                client.AddParam("company_id", company_id)
                client.AddParam("message", message)
                client.AddParam("rating", rating)
                client.AddParam("images", imageArray.toString())
                client.Execute1(RestClient.RequestMethod.POST)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A null response becomes "", which onPostExecute treats like no connection.
            return client.response ?: ""
        }

        override fun onPostExecute(result: String) {
            // This local shadows the shared getResult field, so the review task never touches it.
            val getResult: String? = result
            AppProgressBar.getInstance().cancelProgress()
            var error_msg = ""
            if (getResult != null && getResult!!.isNotEmpty()) {

                try {
                    val error = JSONObject(getResult).getString("error")

                    if (error.isEmpty()) {
                        // Uses the callback and api captured at creation, not the current fields.
                        success2(getResult!!, callBack, api)
                    } else {

                        try {
                            val errorMessage = JSONObject(error).getString("message")
                            try {
                                val `object` = JSONObject(errorMessage)
                                val keys = `object`.keys()
                                while (keys.hasNext()) {
                                    val message = `object`.getString(keys.next())
                                    val jarray = JSONArray(message)
                                    val size = jarray.length()
                                    for (i in 0..size - 1) {
                                        val msg = jarray.getString(i)
                                        if (error_msg.length == 0) {
                                            error_msg += msg
                                        } else {
                                            error_msg += "\n\n" + msg
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                error_msg = errorMessage
                            }

                        } catch (e: Exception) {

                        }
                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(this@MerchantDealsFragmentModel.mActivity, error_msg, getResult!!)
                    }
                } catch (e: Exception) {
                    success2(getResult!!, callBack, api)
                }

                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }


    /**
     * Delivers the reply to callBack with the api tag. If onRequestComplete throws, it is called
     * once more with the "failed" string resource, and an exception from that second call is not
     * caught.
     */
    protected fun success2(getString: String, callBack: ServiceCallBack = serviceCallBack, api: Int = serviceAPI) {
        try {
            callBack.onRequestComplete(getString, api)
        } catch (e: Exception) {
            val failed_msg = mActivity.resources.getString(R.string.failed)
            callBack.onRequestComplete(failed_msg, api)
        }
    }

}
