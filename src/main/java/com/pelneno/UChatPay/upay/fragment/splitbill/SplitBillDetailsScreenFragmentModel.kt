/*
 * Sends a split-bill creation request and routes the server's reply to either a done screen or a
 * failure alert. callTransferDetailsAPI first stores its arguments in fields, putting the contact
 * list in the companion object. It then builds a receipt string and a users JSON array and posts
 * them through Retrofit with RxJava, buffering the body in onNext and judging it in onCompleted. A
 * reply whose "error" string is empty goes to success, which swaps
 * SplitBillDetailsScreenDoneFragment into the activity; a non-empty error is flattened into
 * readable text for an alert. The inner AsyncTask builds the same payload through RestClient and
 * reads the same fields, so callTransferDetailsAPI must have set mActivity before it runs.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill

import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SelectedContactObject
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SplitBillAmountRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SplitBillDetailsScreenFragmentModel {
    /**
     * Set by callTransferDetailsAPI and read later by the Rx callbacks, the AsyncTask and success;
     * reading it before that call throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Holds the RestClient reply and is assigned only in doInBackground, after Execute1 returns
     * without throwing.
     */
    lateinit var getResult: String
    private var transferDetailsProgress: ProgressDialog? = null
    private var serviceAPI: Int = 0
    /**
     * Raw base64 JPEG data without the data-URI prefix; an empty string means no receipt image.
     */
    var encodedFile: String = ""
    var mDescription: String = ""
    /**
     * Sent as the request's "amount" and kept so the AsyncTask can resend it.
     */
    var totalAmount: String = ""

    //Call Transfer Details API
    fun callTransferDetailsAPI(activity: Activity, mSelectedContact: ArrayList<SelectedContactObject>,
                               categoryID: String, totalAmount: String, encodedFile: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        // The fields are filled before any request so the asynchronous callbacks and success can
        // read them after this method returns.
        mActivity = activity
        // Goes into the companion object, so every instance, including the AsyncTask, sees the
        // most recent list.
        Companion.mSelectedContact = mSelectedContact
        this.encodedFile = encodedFile
        mDescription = categoryID
        this.totalAmount = totalAmount
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        //_________Image_______
        val jsonObject1 = JSONObject()
        var receipt: String
        // With an image, receipt is a JSON object whose single member holds a one-element array
        // containing {"image":"data:image/jpeg;base64,<data>"}.
        if (encodedFile != "") {
            // The range 0..0 runs the body exactly once.
            for (i in 0..0) {
                try {
                    jsonObject1.put("image", "data:image/jpeg;base64," + encodedFile)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            val array1 = JSONArray()
            array1.put(jsonObject1)
            val object1 = JSONObject()
            object1.put("", array1)
            receipt = object1.toString()
        } else {
            // With no image, the receipt is the literal array holding one empty object.
            receipt = "[{}]"
        }
        // _____Users________
        val mainObject = JSONObject()
        val jsonArray = JSONArray()
        // Each contact becomes one {"uchat_id", "amount"} object in list order, so three contacts
        // give a three-element array.
        for (i in Companion.mSelectedContact.indices) {
            val jsonObject = JSONObject()
            jsonObject.put("uchat_id", Companion.mSelectedContact[i].contactID)
            jsonObject.put("amount", Companion.mSelectedContact[i].contactAmount)
            jsonArray.put(jsonObject)
        }
        mainObject.put("", jsonArray)
        //Retrofit
        val model = SplitBillAmountRequestModel()
        model.sk = BaseActivity.getSK("splitbill")
        model.amount = totalAmount
        model.item = mDescription
        // Users travel as a JSON array string inside the model, not as a nested JSON structure.
        var usersstr = jsonArray.toString()
        model.users = usersstr
        model.receipt = receipt

        try {
            // The progress bar opens before subscribing and is closed in onCompleted or onError.
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)

            val call = apiService.callSplitBillDetailsConfirmAPI("Bearer ${PrefManager.getPassaccessToken()}", "application/json", model)
            // The request runs on the IO scheduler and the callbacks run on the main thread, so
            // the alerts and fragment changes below touch the UI on the right thread.
            call.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Buffers the body text from onNext; it stays empty if no body arrived
                        // before completion.
                        var productCategoryResponseModel = ""
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            // An empty body is treated as a connection problem rather than a
                            // server reply.
                            if (productCategoryResponseModel.length != 0) {
                                try {
                                    AppProgressBar.getInstance().cancelProgress()
                                    val jo = JSONObject(productCategoryResponseModel)
                                    // getString throws if the "error" key is missing, which jumps
                                    // to the outer catch and treats the reply as a success.
                                    val getError = jo.getString("error")
                                    if (getError.length == 0) {
                                        success(productCategoryResponseModel)
                                    } else {
                                        var errorMsg = ""
                                        try {
                                            // The error string is parsed as an object with a
                                            // "message". If that message is itself an object of
                                            // field names to string arrays, every string is joined
                                            // with blank lines, so {"amount":["Too
                                            // low"],"users":["Required"]} becomes "Too
                                            // low\n\nRequired". Any other message is used as it
                                            // stands.
                                            val jsonObject = JSONObject(getError)
                                            val message = jsonObject.getString("message")
                                            try {
                                                val obj = JSONObject(message)
                                                val keys = obj.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next() as String
                                                    val value = obj.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    (0 until jsonArray.length())
                                                            .map { jsonArray.getString(it) }
                                                            .forEach { errorMsg = if (errorMsg.isEmpty()) "$errorMsg$it" else "$errorMsg\n\n$it" }
                                                }
                                            } catch (e: Exception) {
                                                errorMsg = message
                                            }
                                        } catch (e: Exception) {
                                            // No readable message: the alert is shown with an empty text
                                        }

                                        // The alert receives both the flattened text and the raw
                                        // body.
                                        BaseActivity.failedAlert(mActivity, errorMsg, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // Any parse failure of the body is routed to success, where a
                                    // body without a parsable "data" object changes nothing.
                                    success(productCategoryResponseModel)
                                }
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // For an HTTP error, the error body text goes to onErrorResponse. If the
                        // throwable is not an HttpException or has no error body, the cast or the
                        // !! throws and the generic connection alert is shown instead.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                val httpException = e as HttpException
                                val responseBody = httpException.response().errorBody()
                                val errorVal = responseBody!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, errorVal)
                            } catch (error: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                error.printStackTrace()
                            }
                        }

                        override fun onNext(response: ResponseBody) {
                            // string() reads the body stream, so it is captured here once for
                            // onCompleted.
                            productCategoryResponseModel = response.string()
                        }
                    })
        } catch (e: Exception) {
            // Failures while creating or subscribing to the call are only printed, so the progress
            // bar shown above stays open.
            e.printStackTrace()
        }
    }

    /**
     * Posts the same split-bill payload as form parameters through RestClient, reading
     * encodedFile, totalAmount, mDescription and the companion contact list instead of taking them
     * as parameters.
     */
    private inner class transferDetailsAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        /**
         * The returned string is ignored; the reply reaches onPostExecute through getResult.
         */
        override fun doInBackground(vararg params: String): String {

            //_________Image_______

            val jsonObject1 = JSONObject()
            var receipt: String
            if (encodedFile != "") {
                for (i in 0..0) {
                    try {
                        jsonObject1.put("image", "data:image/jpeg;base64," + encodedFile)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
                val array1 = JSONArray()
                array1.put(jsonObject1)
                val object1 = JSONObject()
                object1.put("", array1)
                receipt = object1.toString()
            } else {
                receipt = "[{}]"
            }

            // _____Users________

            val mainObject = JSONObject()
            val jsonArray = JSONArray()

            // Reads the companion list, so it sends whatever contacts the last
            // callTransferDetailsAPI call stored.
            for (i in mSelectedContact.indices) {
                val jsonObject = JSONObject()
                jsonObject.put("uchat_id", mSelectedContact[i].contactID)
                jsonObject.put("amount", mSelectedContact[i].contactAmount)
                jsonArray.put(jsonObject)
            }
            mainObject.put("", jsonArray)

            // The URL is BaseActivity's main URL plus the split-bill create path, with the same
            // bearer token as the Retrofit call.
            val client = RestClient(BaseActivity.getMainURL() + "/api/split-bill/create")
            client.AddHeader("Authorization", "Bearer ${PrefManager.getPassaccessToken()}")
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("splitbill"))
            client.AddParam("amount", totalAmount)
            client.AddParam("item", mDescription)
            client.AddParam("users", jsonArray.toString())
            client.AddParam("receipt", receipt)
            try {
                // If Execute1 throws, getResult is left unchanged.
                client.Execute1(RestClient.RequestMethod.POST)
                getResult = client.response
            } catch (e: Exception) {
                e.printStackTrace()

            }

            return ""
        }

        /**
         * Applies the same decision as onCompleted: an empty reply means no connection, an empty
         * "error" means success, and otherwise a flattened error alert is shown.
         */
        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (getResult.length != 0) {
                try {
                    AppProgressBar.getInstance().cancelProgress()
                    val jo = JSONObject(getResult)
                    val final = jo.getString("error")
                    if (final.length == 0) {
                        success(getResult)
                    } else {
                        var errorMsg = ""
                        try {
                            val jsonObject = JSONObject(final)
                            val message = jsonObject.getString("message")
                            try {
                                val obj = JSONObject(message)
                                val keys = obj.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next() as String
                                    val value = obj.getString(key)
                                    val jsonArray = JSONArray(value)
                                    (0 until jsonArray.length())
                                            .map { jsonArray.getString(it) }
                                            .forEach { errorMsg = if (errorMsg.isEmpty()) "$errorMsg$it" else "$errorMsg\n\n$it" }
                                }
                            } catch (e: Exception) {
                                errorMsg = message
                            }
                        } catch (e: Exception) {
                            // No readable message: the alert is shown with an empty text
                        }
                        BaseActivity.failedAlert(mActivity, errorMsg, getResult)
                    }
                } catch (e: Exception) {
                    success(getResult)
                }
                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }

        }

    }

    /**
     * Needs a body whose "data" value parses as a JSON object. Otherwise an exception is thrown
     * before any state changes and is swallowed, so nothing happens.
     */
    protected fun success(getString: String) {
        try {
            var mainobj = JSONObject(getString)
            var data = mainobj.getString("data")
            var jsonobj = JSONObject(data)
            // The raw reply and the "SUCCESS" flag are stored on BaseActivity statics before
            // navigating.
            BaseActivity.requestDoneJSON = getString
            BaseActivity.checkrequest = "SUCCESS"
            // Assumes the activity is a PostMainActivity; any other activity makes the cast throw,
            // and the navigation is silently skipped.
            val fm = (mActivity as PostMainActivity).supportFragmentManager
            val ft = fm.beginTransaction()
            val mDialogUpayRequestFragment = SplitBillDetailsScreenDoneFragment()
            // A missing toolbar makes the !! throw, and the empty catch means the done fragment is
            // then never shown.
            val toolbar = mActivity.findViewById(R.id.toolbar) as Toolbar?
            toolbar!!.visibility = View.GONE
            val bundle = Bundle()
            // The description passes to the done screen under "key_item".
            bundle.putString("key_item", mDescription)
            mDialogUpayRequestFragment.arguments = bundle
            // The done fragment replaces the container and is added to the back stack, so Back
            // returns to this screen.
            ft.replace(com.jaeger.library.R.id.container, mDialogUpayRequestFragment, "UPayRequest")
            ft.addToBackStack(null)
            ft.commit()

        } catch (e: Exception) {
        }

    }

    companion object {
        /**
         * A single list shared by all instances, replaced on every callTransferDetailsAPI call.
         */
        var mSelectedContact = ArrayList<SelectedContactObject>()
    }
}
