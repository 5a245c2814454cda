/*
 * Uploads identity details and Base64 images to the account-upgrade endpoint, then shows the
 * server's reply. callUpgradeFunction copies its arguments into the view model's fields and starts
 * UpgradeAccountAsyntask, which reads those fields while it runs. In the background the task
 * builds an authorised POST with RestClient and stores the raw reply in getFavResult. Back on the
 * main thread, onPostExecute hides the progress bar and then either shows an error dialog, reads
 * the data block or falls back to tranSuccess.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade.mykad

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.util.Log

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyKadUpgradeFragmentViewModel {

    var serviceAPI: Int = 0
    /**
     * Holds the raw response body, written by doInBackground and read by onPostExecute, because
     * the task itself always returns an empty string.
     */
    private var getFavResult: String? = null
    lateinit var mActivity: Activity
    private var accountDetailsProgress: ProgressDialog? = null
    lateinit var mIdNumber: String
    lateinit var mIdName: String
    var mEncodedFile = ""
    var mEncodedRearFile = ""
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Chooses which of the two parameter layouts doInBackground sends: one image when true, front
     * and rear images when false.
     */
    var flagMyID = true

    fun callUpgradeFunction(mActivity: Activity, flagMyId: Boolean, IdNumber: String, IdName: String, encodeFile: String
                            , encodeRearFile: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {

        // These assignments must come before execute(), because the inner task reads the lateinit
        // fields when it runs and not when it is created.
        this.mActivity = mActivity
        this.flagMyID=flagMyId
        this.mIdNumber = IdNumber
        this.mIdName = IdName
        this.mEncodedFile = encodeFile
        this.mEncodedRearFile = encodeRearFile
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        UpgradeAccountAsyntask().execute()
    }


    internal inner class UpgradeAccountAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String? {

            // Runs off the main thread, so it only builds and sends the request and leaves all UI
            // work to onPostExecute.
            val client = RestClient(BaseActivity.getMainURL() + "/api/iapplicant/up")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("account"))

            // Both branches send the same four keys, so the server always receives udti, udiv,
            // udfn and udp, with the unused ones set to empty strings.
            if (flagMyID){
                client.AddParam("udti", "36")
                client.AddParam("udiv", mIdNumber)
                client.AddParam("udfn", "")
                client.AddParam("udp", "")

                try{
                    val jsnobject = JSONObject()
                    // The trim drops leading and trailing characters at or below a space, so
                    // "\n/9j/4AAQ \r" becomes "/9j/4AAQ" before the data-URI prefix is added.
                    jsnobject.put("upfile", "data:image/jpeg;base64,${mEncodedFile.trim { it <= ' ' }}")
                    jsnobject.put("uaati", "72")

                    val jsn = JSONArray()
                    jsn.put(jsnobject)

                    client.AddParam("file", jsn.toString())

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {

                client.AddParam("udti", "")
                client.AddParam("udiv", "")
                client.AddParam("udfn", mIdName)
                client.AddParam("udp", mIdNumber)

                try{
                    val jsnobject = JSONObject()
                    jsnobject.put("upfile", "data:image/jpeg;base64,${mEncodedFile.trim { it <= ' ' }}")
                    jsnobject.put("uaati", "188")

                    // Rear image entry is sent after the front one
                    val jsnobject1 = JSONObject()
                    jsnobject1.put("upfile", "data:image/jpeg;base64,${mEncodedRearFile.trim { it <= ' ' }}")
                    jsnobject1.put("uaati", "188")

                    // The front entry is placed at index 0 and the rear entry at index 1.
                    val jsn = JSONArray()

                    jsn.put(jsnobject)
                    jsn.put(jsnobject1)

                    client.AddParam("file", jsn.toString())

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            try {
                // A thrown exception is only logged; the response is read regardless, and a null
                // or empty body sends onPostExecute to the no-connection message.
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()

            }

            getFavResult = client.getResponse()

            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            // Only a non-empty body is parsed; a null or empty one shows the no-connection notice
            // instead.
            if (getFavResult != null && getFavResult!!.isNotEmpty()) {
                try {
                    // getString throws JSONException when the reply has no "error" key, and the
                    // outer catch then passes the whole body to tranSuccess.
                    var errorCode =
                        JSONObject(getFavResult).getString("error")
                    if (errorCode.isNotEmpty()) {
                        try {
                            // For {"error":{"message":"Invalid ID"}}, the error object comes back
                            // as text, is parsed again, and the dialog shows "Invalid ID"; if the
                            // parse fails, no dialog appears.
                            val message = JSONObject(errorCode).getString("message")
                            val builder = AlertDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setTitle("Zapp")
                                .setMessage(message)
                                .setPositiveButton(
                                    "Close",
                                    DialogInterface.OnClickListener { dialog, which -> })
                            val alert = builder.create()
                            alert.show()
                        } catch (e: Exception) {

                        }

                        AppProgressBar.getInstance().cancelProgress()
                    } else {

                        try {

                            // This branch is reached when "error" is present but empty, and it
                            // reads transaction_pin_confirm from the "data" object, comparing it
                            // without regard to case.
                            val getResult =
                                JSONObject(getFavResult).getString("data")
                            val json_data = JSONObject(getResult)
                            val pinConfStatus = json_data.getString("transaction_pin_confirm")
                            if (pinConfStatus.equals("Yes", ignoreCase = true)) {

                            } else {
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                } catch (e: Exception) {
                    tranSuccess(getFavResult!!)
                }
                super.onPostExecute(result)

            } else {

                Utility.getInstance().nointernetConnection(mActivity)
            }

        }
    }

    /**
     * Parses the "data" object from the reply, logs it and reads its "type"; a missing key is
     * caught and only logged.
     */
    fun tranSuccess(result: String) {
        try {
            val mainResult = JSONObject(result).getString("data")

            val json_data = JSONObject(mainResult)
            Log.i("tag", "check json object::" + json_data)
            val typeID = json_data.getString("type")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

}
