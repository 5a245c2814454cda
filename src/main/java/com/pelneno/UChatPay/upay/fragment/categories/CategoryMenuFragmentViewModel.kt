/*
 * Fetches merchant lists for a category screen and loads them into eleven shared static lists on
 * BaseActivity, then reports the outcome through a ServiceCallBack. A sub-category request runs on
 * an AsyncTask with RestClient, and a "what's new" request goes through Retrofit with RxJava. Both
 * paths share the same steps: show a progress bar, read the raw body, check its "error" field, and
 * then either fill the lists or show an alert built from the server's messages. The public call
 * methods store the activity, callback and request id in fields before any request starts, so the
 * background and result code can read them.
 */
package com.pelneno.UChatPay.upay.fragment.categories

import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.categories.model.WhatsNewRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.util.Collections

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CategoryMenuFragmentViewModel {

    /**
     * Receives the success or failed string along with serviceAPI, so one listener can tell which
     * request finished.
     */
    lateinit var serviceCallBack: ServiceCallBack
     /**
      * Passed back unchanged in every onRequestComplete call and never read for any other purpose.
      */
     private var serviceAPI: Int = 0
    lateinit var mActivity: Activity
    /**
     * Filled by an AsyncTask's doInBackground and read by its onPostExecute. Both task classes use
     * this one field, so a new call overwrites the result of the previous one.
     */
    private var getResult: String? = null
    private var accountDetailsProgress: ProgressDialog? = null
    /**
     * Read on the background thread by MerchantDetailsAsyntask, so it has to be set before the
     * task is executed.
     */
    var mCategoryId:String = ""

    /**
     * All four fields are assigned before execute() so that onPreExecute, doInBackground and the
     * success path see this call's values. A second call made before the first finishes replaces
     * them for both calls.
     */
    fun callSubCategoryWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI:Int,
        categoryId : String
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.mCategoryId = categoryId
        MerchantDetailsAsyntask().execute()
    }

    /**
     * Unlike the sub-category call, this one takes the category id from
     * BaseActivity.selected_circlemenu_category_id, along with the current coordinates and the
     * "submenu" sk value.
     */
    fun callWhatsNewWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI:Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val whatsNewRequestModel = WhatsNewRequestModel()
        whatsNewRequestModel.sk = BaseActivity.getSK("submenu")
        whatsNewRequestModel.lat = BaseActivity.mLatitude
        whatsNewRequestModel.lng = BaseActivity.mLongitude
        whatsNewRequestModel.category_id = BaseActivity.selected_circlemenu_category_id

        // This try catches only failures that happen while the request is built or subscribed.
        // Network and parse failures arrive later in the observer callbacks.
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            val responseBodyCall = apiService.callWhatsNewAPI(
                "Bearer ${PrefManager.getPassaccessToken()}", "application/json",
                whatsNewRequestModel
            )
            // The HTTP call runs on the io scheduler, and the callbacks run on the main thread,
            // where the progress bar and alerts can touch the UI.
            responseBodyCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // onNext has already stored the whole body by the time this runs. An empty
                    // body gets the no-connection notice, the same as a failed fetch.
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (productCategoryResponseModel != null) {
                            if (productCategoryResponseModel.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(productCategoryResponseModel)
                                    // A body without an "error" key makes getString throw, and the
                                    // outer catch then treats the body as a success. An "error"
                                    // value of "" also counts as success.
                                    val error = jsonObject.getString("error")
                                    if (error.isEmpty()) {
                                        success3(productCategoryResponseModel)
                                    } else {
                                        var errorMessage = ""
                                        try {
                                            // Example:
                                            // {"error":{"message":{"email":["Required"],"phone":["Too
                                            // short"]}}} yields "Required\n\nToo short". The
                                            // messages are taken in the order keys() returns the
                                            // fields, and each array entry is joined with a blank
                                            // line.
                                            val serverMessage = JSONObject(error).getString("message")
                                            try {
                                                val jsonObject1 = JSONObject(serverMessage)
                                                val it = jsonObject1.keys()

                                                while (it.hasNext()) {
                                                    val key = it.next()
                                                    val message = jsonObject1.getString(key)
                                                    val jsonArray = JSONArray(message)
                                                    for (i in 0 until jsonArray.length()) {
                                                        val messageValue = jsonArray.getString(i)
                                                        if (errorMessage.isEmpty()) {
                                                            errorMessage += messageValue
                                                        } else {
                                                            errorMessage += "\n\n$messageValue"
                                                        }
                                                    }
                                                }
                                            } catch (ee: Exception) {
                                                // not a field/messages map: show the message as it is
                                                errorMessage = serverMessage
                                            }
                                        } catch (e: Exception) {
                                            // no message available: alert with empty text
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(
                                            mActivity,
                                            errorMessage,
                                            productCategoryResponseModel
                                        )
                                    }

                                } catch (e: Exception) {
                                    // Bodies that are not JSON objects, or that lack "error", end
                                    // up here, and success3 then reports failed if it cannot find
                                    // a "data" array.
                                    success3(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // Throwables that are not HttpException, such as a connection failure, carry
                    // no error body, so they show the no-connection notice.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        // For an HTTP failure, passes the raw error body text to
                        // onErrorResponse.
                        val error = (e as? HttpException)?.response()?.errorBody()?.string()
                        if (error != null) {
                            Utility.getInstance().onErrorResponse(mActivity,error)
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // Starts empty and is overwritten by each onNext, so only the last body
                    // emitted before onCompleted is parsed.
                    var productCategoryResponseModel: String = ""

                    override fun onNext(response: ResponseBody) {
                        // ResponseBody.string() reads the whole stream, and it can be read only
                        // once, so the text is kept here for onCompleted.
                        productCategoryResponseModel = response.string()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the category id and coordinates to /api/category/merchant. The body comes back through
     * getResult rather than through the AsyncTask result.
     */
    private inner class MerchantDetailsAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        /**
         * If Execute1 throws, the stack trace is printed and getResponse is still read, so
         * whatever RestClient holds at that point decides the outcome in onPostExecute.
         */
        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/category/merchant")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("category_id", mCategoryId)
            client.AddParam("lat", BaseActivity.mLatitude)
            client.AddParam("lng", BaseActivity.mLongitude)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.getResponse()
            // The returned value carries no data. onPostExecute reads getResult instead.
            return ""
        }

        /**
         * Runs on the main thread. A null or empty result shows the no-connection notice, and
         * anything else is parsed the same way as in callWhatsNewWebservice, except that success
         * goes to success2.
         */
        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (getResult != null) {
                if (getResult!!.isNotEmpty()) {
                    try {
                        val jsonObject1 = JSONObject(getResult)
                        val error = jsonObject1.getString("error")
                        if (error.isEmpty()) {
                            success2(getResult!!)
                        } else {
                            var errorMessage = ""
                            try {
                                // The message is either a map of field names to arrays of strings,
                                // which are joined with blank lines, or a plain string, which is
                                // shown as it is.
                                val serverMessage = JSONObject(error).getString("message")
                                try {
                                    val `object` = JSONObject(serverMessage)
                                    val it = `object`.keys()

                                    while (it.hasNext()) {
                                        val key = it.next()
                                        val message = `object`.getString(key)
                                        val jsonArray = JSONArray(message)
                                        for (i in 0 until jsonArray.length()) {
                                            val messageValue = jsonArray.getString(i)
                                            if (errorMessage.isEmpty()) {
                                                errorMessage += messageValue
                                            } else {
                                                errorMessage += "\n\n$messageValue"
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    // not a field/messages map: show the message as it is
                                    errorMessage = serverMessage
                                }
                            } catch (e: Exception) {
                                // no message available: alert with empty text
                            }

                            AppProgressBar.getInstance().cancelProgress()
                            // This alert uses BaseActivity.getActivecontext() rather than
                            // mActivity, so it appears on whichever activity BaseActivity reports
                            // as active.
                            BaseActivity.failedAlert(
                                BaseActivity.getActivecontext(),
                                errorMessage,
                                getResult
                            )
                        }
                    } catch (e: Exception) {
                        // An unparseable body or one with no "error" key falls through to
                        // success2, which reports failed if it cannot read "data".
                        success2(getResult!!)
                    }
                    // The superclass call is reached only when getResult was non-empty.
                    super.onPostExecute(result)

                } else {
                    Utility.getInstance().nointernetConnection(mActivity)
                }
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

    /**
     * Parses the sub-category response into BaseActivity's parallel lists. Index i of every list
     * describes the same merchant, in the order produced by sortJsonArray.
     */
    protected fun success2(getString: String) {
        try {
            // All eleven lists are cleared first so the previous category's merchants do not stay
            // behind. If parsing stops partway, the lists keep only the merchants added before the
            // failure.
            BaseActivity.MerchantID.clear()
            BaseActivity.MerchantName.clear()
            BaseActivity.MerchantImage.clear()
            BaseActivity.MerchantDescription.clear()
            BaseActivity.MerchantRating.clear()
            BaseActivity.MerchantPhoneNumber.clear()
            BaseActivity.MerchantDisable.clear()
            BaseActivity.MerchantLatitude.clear()
            BaseActivity.MerchantLongitude.clear()
            BaseActivity.MerchantDistance.clear()
            BaseActivity.MerchantAddress.clear()
            val jsonObject = JSONObject(getString)
            val data = jsonObject.getString("data")
            // Only this path sorts. success3 keeps the server's order.
            val jsonArray = sortJsonArray(JSONArray(data))
            for (i in 0 until jsonArray.length()) {
                // Each element is re-parsed from its string form. A missing "attributes" key, or
                // any of the eleven keys read below, throws, and the failed string is sent.
                val jsonObjectMerchants = JSONObject(jsonArray.get(i).toString())
                BaseActivity.MerchantID.add(jsonObjectMerchants.getString("id"))
                val object1 = jsonObjectMerchants.getJSONObject("attributes")
                BaseActivity.MerchantName.add(object1.getString("trading_name"))
                BaseActivity.MerchantImage.add(object1.getString("image"))
                BaseActivity.MerchantDescription.add(object1.getString("description"))
                BaseActivity.MerchantRating.add(object1.getString("rating"))
                BaseActivity.MerchantPhoneNumber.add(object1.getString("phone_number"))
                BaseActivity.MerchantLatitude.add(object1.getString("lat"))
                BaseActivity.MerchantLongitude.add(object1.getString("lng"))
                BaseActivity.MerchantAddress.add(object1.getString("address"))
                BaseActivity.MerchantDistance.add(object1.getString("km"))
                BaseActivity.MerchantDisable.add(object1.getString("disable"))
            }
            // The callback runs only after all lists are filled, so listeners can read them right
            // away.
            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success),serviceAPI)
        } catch (e: Exception) {
            // Any parse failure ends here. Lists cleared above stay empty or partly filled.
            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.failed),serviceAPI)

        }

    }

    /**
     * Posts sk, coordinates and the selected circle-menu category id to
     * /api/category/merchant-whats-new through RestClient, mirroring callWhatsNewWebservice, and
     * writes its body into the shared getResult.
     */
    private inner class WhatsNewDetailsAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/category/merchant-whats-new")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("submenu"))
            client.AddParam("lat", BaseActivity.mLatitude)
            client.AddParam("lng", BaseActivity.mLongitude)
            client.AddParam("category_id", BaseActivity.selected_circlemenu_category_id)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Read after the try even if Execute1 threw, the same as in MerchantDetailsAsyntask.
            getResult = client.getResponse()
            return ""
        }

        /**
         * Same decision tree as MerchantDetailsAsyntask.onPostExecute: empty or null gives the
         * no-connection notice, an empty "error" value goes to success3, and anything else builds
         * an alert.
         */
        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (getResult != null) {
                if (getResult!!.isNotEmpty()) {
                    try {
                        val jsonObject1 = JSONObject(getResult)
                        val error = jsonObject1.getString("error")
                        if (error.isEmpty()) {
                            success3(getResult!!)
                        } else {
                            var errorMessage = ""
                            try {
                                // Either a field-to-array map joined with blank lines or a plain
                                // message string, the same as the other two parsers.
                                val serverMessage = JSONObject(error).getString("message")
                                try {
                                    val `object` = JSONObject(serverMessage)
                                    val it = `object`.keys()

                                    while (it.hasNext()) {
                                        val key = it.next()
                                        val message = `object`.getString(key)
                                        val jsonArray = JSONArray(message)
                                        for (i in 0 until jsonArray.length()) {
                                            val messageValue = jsonArray.getString(i)
                                            if (errorMessage.isEmpty()) {
                                                errorMessage += messageValue
                                            } else {
                                                errorMessage += "\n\n$messageValue"
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    // not a field/messages map: show the message as it is
                                    errorMessage = serverMessage
                                }
                            } catch (e: Exception) {
                                // no message available: alert with empty text
                            }

                            AppProgressBar.getInstance().cancelProgress()
                            BaseActivity.failedAlert(
                                BaseActivity.getActivecontext(),
                                errorMessage,
                                getResult
                            )
                        }
                    } catch (e: Exception) {
                        // Bodies that are not JSON objects, or that lack "error", are handed to
                        // success3.
                        success3(getResult!!)
                    }
                    super.onPostExecute(result)

                } else {
                    Utility.getInstance().nointernetConnection(mActivity)
                }
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

    /**
     * Same parsing as success2, but it keeps the order of the "data" array exactly as received.
     */
    protected fun success3(getString: String) {
        try {
            BaseActivity.MerchantID.clear()
            BaseActivity.MerchantName.clear()
            BaseActivity.MerchantImage.clear()
            BaseActivity.MerchantDescription.clear()
            BaseActivity.MerchantRating.clear()
            BaseActivity.MerchantPhoneNumber.clear()
            BaseActivity.MerchantLatitude.clear()
            BaseActivity.MerchantLongitude.clear()
            BaseActivity.MerchantDistance.clear()
            BaseActivity.MerchantDisable.clear()
            BaseActivity.MerchantAddress.clear()
            val jsonObject = JSONObject(getString)
            val data = jsonObject.getString("data")
            // An empty "data" array clears all lists and still reports success.
            val jsonArray = JSONArray(data)
            for (i in 0 until jsonArray.length()) {
                val jsonObjectMerchants = JSONObject(jsonArray.get(i).toString())
                BaseActivity.MerchantID.add(jsonObjectMerchants.getString("id"))
                val object1 = jsonObjectMerchants.getJSONObject("attributes")
                BaseActivity.MerchantName.add(object1.getString("trading_name"))
                BaseActivity.MerchantImage.add(object1.getString("image"))
                BaseActivity.MerchantDescription.add(object1.getString("description"))
                BaseActivity.MerchantRating.add(object1.getString("rating"))
                BaseActivity.MerchantPhoneNumber.add(object1.getString("phone_number"))
                BaseActivity.MerchantLatitude.add(object1.getString("lat"))
                BaseActivity.MerchantLongitude.add(object1.getString("lng"))
                BaseActivity.MerchantDistance.add(object1.getString("km"))
                BaseActivity.MerchantAddress.add(object1.getString("address"))
                BaseActivity.MerchantDisable.add(object1.getString("disable"))
            }
            // Listeners get R.string.success only after every merchant has been added.
            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success),serviceAPI)
        } catch (e: Exception) {
            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.failed),serviceAPI)
        }

    }

    /**
     * Copies the array's objects into a list, sorts them and builds a new array. If any element is
     * not a JSON object, the copy throws before anything is added to sorted, and an empty array is
     * returned.
     */
    fun sortJsonArray(jsonArray: JSONArray): JSONArray {
        val jsons = ArrayList<JSONObject>()
        val sorted = JSONArray()

        try {
            for (i in 0 until jsonArray.length()) {
                jsons.add(jsonArray.getJSONObject(i))
            }

            // sort merchants by attributes.name
            Collections.sort(jsons, object : Comparator<JSONObject> {

                // Uses String.compareTo, so ordering is case-sensitive by character code. Example:
                // "beta", "Alpha" and a missing name sort as "", "Alpha", "beta". Collections.sort
                // is stable, so equal names keep their input order.
                override fun compare(a: JSONObject, b: JSONObject): Int {
                    var valA = ""
                    var valB = ""

                    try {
                        valA = a.getJSONObject("attributes").getString("name")
                    } catch (e: JSONException) {
                        // a missing name compares as empty
                    }
                    try {
                        valB = b.getJSONObject("attributes").getString("name")
                    } catch (e: JSONException) {
                        // a missing name compares as empty
                    }

                    return valA.compareTo(valB)
                }
            })

            // jsons holds one entry per input element here, so the loop bound matches its size.
            for (i in 0 until jsonArray.length()) {
                sorted.put(jsons.get(i))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sorted
    }
}
