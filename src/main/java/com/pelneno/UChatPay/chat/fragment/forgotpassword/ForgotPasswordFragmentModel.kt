/*
 * Sends three POST requests on AsyncTasks (a password reset by email, a mobile number check and a
 * TAC request) and reports each outcome through a ServiceCallBack. Each public call stores the
 * activity, callback, serviceAPI and input in fields, then starts an inner task that reads those
 * fields from the outer instance. doInBackground keeps the raw response in a field, and
 * onPostExecute parses it on the UI thread and calls onRequestComplete, onError or
 * onRequestCancel. Because these fields are shared, starting a second call before the first task
 * finishes changes which activity, callback and serviceAPI the first task reports to.
 * AppProgressBar is shown in onPreExecute and cancelled in onPostExecute.
 */
package com.pelneno.UChatPay.chat.fragment.forgotpassword

import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask
import android.util.Log

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONObject

class ForgotPasswordFragmentModel {

    lateinit var mActivity: Activity
    private var getResult: String? = null
    lateinit var serviceCallBack: ServiceCallBack
    private var pVerifyNumberProgress: ProgressDialog? = null
    private var pContactsTACProgress: ProgressDialog? = null
    /**
     * Passed back unchanged in every callback, so a caller that shares one ServiceCallBack across
     * requests can tell which request finished.
     */
    private var serviceAPI: Int = 0
    /**
     * Read on the background thread by forgotPasswordAsyntask as the "ue" parameter.
     */
    internal var emailId: String? = null
    internal var confirmPhoneNumaber: String? = null
    /**
     * Raw response body written by both forgotPasswordAsyntask and verifyPhoneNumberAsyntask. A
     * null or empty value sends either task down the no-connection path.
     */
    private var getPhoneNumberResult: String? = null
    private var getTACResult: String? = null

    /**
     * The fields must be set before execute() because the task reads them from this instance and
     * not from its own parameters. The activity must stay usable until onPostExecute, which reads
     * its resources and shows alerts on it.
     */
    fun callFrgotPasswordWebservice(activity: Activity,
                                    serviceCallBack: ServiceCallBack, emailId:String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.emailId = emailId
        forgotPasswordAsyntask().execute()
    }

    /**
     * Starts the mobile number check. Its result is reported through onRequestComplete or onError,
     * and onRequestCancel is used when there is no response body.
     */
    fun callCheckPhoneNumberWebservice(activity: Activity,
                                       serviceCallBack: ServiceCallBack, confirmPhoneNumaber:String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.confirmPhoneNumaber = confirmPhoneNumaber
        this.emailId = emailId
        verifyPhoneNumberAsyntask().execute()
    }

    /**
     * Starts the TAC request for confirmPhoneNumaber. Its result is kept in its own field,
     * getTACResult.
     */
    fun callTACAsyntaskWebservice(activity: Activity,
                                  serviceCallBack: ServiceCallBack, confirmPhoneNumaber:String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.confirmPhoneNumaber = confirmPhoneNumaber
        getTACAsyntask().execute()
    }


    /**
     * Reports success only through onRequestComplete. Server-side failures either show an alert or
     * call onRequestComplete with "error" and never call onError.
     */
    private inner class forgotPasswordAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {

            AppProgressBar.getInstance().showProgress(mActivity)
        }

        /**
         * The return value is always an empty string. onPostExecute ignores it and reads
         * getPhoneNumberResult instead.
         */
        override fun doInBackground(vararg params: String): String? {

            val client = RestClient(BaseActivity.getMainURL()+"/api/users/fp")
            client.AddHeader("Authorization", "Bearer "+PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("ue", emailId)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
                // When the request throws, the progress bar is cancelled here and again in
                // onPostExecute, and client.response is still read below.
                AppProgressBar.getInstance().cancelProgress()
            }

            getPhoneNumberResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {

            AppProgressBar.getInstance().cancelProgress()
            // A null or empty body is treated as a failed connection: the caller gets
            // onRequestCancel and the no-internet dialog is shown.
            if (getPhoneNumberResult != null && getPhoneNumberResult!!.length != 0) {
                try {

                    val jsonObj = JSONObject(getPhoneNumberResult)

                    // isNull is true both for a missing "error" key and for a JSON null, so either
                    // case falls through to the "data" branch.
                    if (!jsonObj.isNull("error")) {

                        //Error Message
                        var message = ""
                        var msg = ""
                        var errorMessage =  jsonObj.getString("error")
                        try {

                            var jsonObj1 =  JSONObject(errorMessage)
                            msg = jsonObj1.getString("message")

                            var jsonObj2 =  JSONObject(msg)

                            for (key in jsonObj2.keys()) {
                                val jArray = JSONArray(jsonObj2.getString(key))
                                val arrayLength = jArray.length()
                                for (_index in 0 until arrayLength) {
                                    msg = jArray.getString(_index)

                                    if (message.length == 0)
                                        message = message + msg
                                    else
                                        message = message + "\n\n" + msg
                                }
                            }

                        } catch (hero: Exception) {

                        }


                        // The failure goes to onRequestComplete with the literal "error" as its
                        // result. The alert then shows a fixed resource message rather than the
                        // server's text, with the raw response as its last argument.
                        serviceCallBack.onRequestComplete("error", serviceAPI)
                        val message_1 = mActivity.resources.getString(R.string.plz_enter_email_registered_with_zapp)
                        BaseActivity.failedAlert(mActivity, message_1, getPhoneNumberResult)

                    } else {

                        val successData: String
                        successData = jsonObj.getString("data")

                        val jsonObjSuccess = JSONObject(successData)
                        val msg = jsonObjSuccess.getString("message")

                        // Success requires an exact string match on the message. Any other text,
                        // even one differing only in spacing, is shown in an alert and no callback
                        // fires.
                        if(msg == "We have sent you an password reset email.Please check your email"){
                            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)
                        }else{
                            BaseActivity.failedAlert(mActivity, msg, getPhoneNumberResult)
                        }

                    }

                } catch (e: Exception) {

                    // A response that is not JSON, or that lacks "data" or "message", ends here.
                    // An alert is shown but the caller receives no callback.
                    BaseActivity.failedAlert(mActivity, "error", getPhoneNumberResult)
                }

                super.onPostExecute(result)

            } else {
                serviceCallBack.onRequestCancel(mActivity.resources.getString(R.string.error_api), serviceAPI)
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

    /**
     * Posts the number as "mobile_number" and looks only at the top-level "status" field of the
     * reply.
     */
    private inner class verifyPhoneNumberAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {

            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String? {

            val client = RestClient(BaseActivity.getMainURL()+"/api/verify/mobile-number")
            client.AddHeader("Authorization", "Bearer "+PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("mobile_number", confirmPhoneNumaber)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Shares this field with the password reset task, so running both at once lets either
            // task read the other's response.
            getPhoneNumberResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {

            AppProgressBar.getInstance().cancelProgress()

            if (getPhoneNumberResult != null && getPhoneNumberResult!!.length != 0) {
                try {

                    val jsonObj = JSONObject(getPhoneNumberResult)
                    Log.i("forgotPasswordModel", "jsonObj return::$jsonObj")

                    if (!jsonObj.isNull("status")) {
                        val status = jsonObj.getString("status")
                        // org.json's getString turns a boolean into text, so both {"status":true}
                        // and {"status":"true"} pass this check. For example, {"status":false}
                        // reaches onError.
                        if (status == "true") {
                            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)
                        } else {

                            serviceCallBack.onError(mActivity.resources.getString(R.string.error_api), serviceAPI)
                        }
                    } else
                        serviceCallBack.onError(mActivity.resources.getString(R.string.error_api), serviceAPI)


                } catch (e: Exception) {
                    // A parse failure is logged and reported to the caller as an error.
                    e.printStackTrace()
                    serviceCallBack.onError(mActivity.resources.getString(R.string.error_api), serviceAPI)
                }

                super.onPostExecute(result)

            } else {
                serviceCallBack.onRequestCancel(mActivity.resources.getString(R.string.error_api), serviceAPI)
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

    /**
     * Sends the number as "pn" and expects either an "error" object or "data.tac_status" in the
     * reply.
     */
    private inner class getTACAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {

            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String? {

            val client = RestClient(BaseActivity.getMainURL()+"/api/reqtac/tacr")
            client.AddHeader("Authorization", "Bearer "+PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("pn", confirmPhoneNumaber)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Kept separate from getPhoneNumberResult, so a TAC reply does not overwrite the
            // result of a running phone or email task.
            getTACResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {

            AppProgressBar.getInstance().cancelProgress()
            if (getTACResult != null && getTACResult!!.length != 0) {
                try {

                    val jsonObj = JSONObject(getTACResult)
                    var msg = ""

                    // The error branch takes the message and reports it as an error.
                    if (!jsonObj.isNull("error")) {

                        //Error Message
                        var errorMessage =  jsonObj.getString("error")
                        // The "error" value must itself parse as a JSON object with a "message"
                        // key. If it does not, the catch below reports onRequestCancel instead of
                        // onError.
                        var jsonObj1 =  JSONObject(errorMessage)
                        msg = jsonObj1.getString("message")
                        serviceCallBack.onError(msg, serviceAPI)

                    } else {

                        var successData: String = jsonObj.getString("data")

                        var jsonObjSuccess = JSONObject(successData)
                        var message = jsonObjSuccess.getString("tac_status")

                        // Only the exact text "Success" counts as success. Any other tac_status,
                        // including a different letter case, is reported as onRequestCancel.
                        if (message == "Success") {
                            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)

                        } else{
                            serviceCallBack.onRequestCancel(mActivity.resources.getString(R.string.error_api), serviceAPI)

                        }

                    }

                } catch (e: Exception) {
                    // A malformed success body is reported the same way as a non-success
                    // tac_status, so the caller cannot tell them apart.
                    serviceCallBack.onRequestCancel(mActivity.resources.getString(R.string.error_api), serviceAPI)
                }

                super.onPostExecute(result)

            } else {
                serviceCallBack.onRequestCancel(mActivity.resources.getString(R.string.error_api), serviceAPI)
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

}
