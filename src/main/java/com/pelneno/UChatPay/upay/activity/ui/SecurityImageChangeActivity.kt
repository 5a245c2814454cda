/*
 * Lets a signed-in user pick a new security image from a grid and submit it. When the screen is
 * created, a background task fetches the image list. Each element of the response's "data" array
 * is parsed into a SecurityImageModel and handed to the grid adapter, and tapping an image records
 * it and enables the Next button. Next posts the chosen id with a bearer token: on success the
 * image path is stored on BaseActivity and the app returns to the home screen, otherwise a dialog
 * shows the message. Both tasks report back through a SignUpHttpCallBack, where an empty response
 * means no connection.
 */
package com.pelneno.UChatPay.upay.activity.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.signup.adapter.SignupSecurityImageRecyclerAdapter
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the adapter's selection listener, so onImageSelected is the only place
 * selectedImageModel and isNextClickable get set.
 */
class SecurityImageChangeActivity : AppCompatActivity(), SignupSecurityImageRecyclerAdapter.SecurityImageSelected {

    private val imageAdapter = SignupSecurityImageRecyclerAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_image_change)
        initView()
    }

    private fun initView() {
        back = findViewById(R.id.imageView3)
        back.setOnClickListener(clickListener)
        val securityImageRecycler = findViewById<RecyclerView>(R.id.rcvSecurityImage)
        // Three images per row.
        securityImageRecycler.layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcvSecurityImage).adapter = imageAdapter
        imageAdapter.setListener(this)

        // The fetch starts only after the adapter and its listener are attached, so setData and
        // taps reach a bound grid.
        getImageList()

        findViewById<Button>(R.id.btnSecurityImageNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isNextClickable guards the lateinit selectedImageModel, which would throw if
                // read before any image was tapped.
                if(isNextClickable) {
                    // The post is sent only when Utility's doubleClickPrevent returns true.
                    if (Utility.getInstance().doubleClickPrevent()) {
                        PostSecureImageAsyntask()
                                .execute(selectedImageModel.id, object : SignUpHttpCallBack {
                                    override fun onSuccess(data: String) {
                                        // The new path is saved to the shared BaseActivity field
                                        // before leaving this screen.
                                        BaseActivity.securityImage = selectedImageModel.imagePath
                                        userSuccess(data!!)
                                    }

                                    override fun onFailure(data: String) {
                                        userfailed(data!!)
                                    }

                                    override fun onNoConnection() {
                                        userfailed(resources.getString(R.string.something_wrong_try_again_later))
                                    }
                                })
                    }
                } else {
                    Toast.makeText(this@SecurityImageChangeActivity, "Select an image", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun getImageList() {
        AppProgressBar.getInstance().showProgress(this)
        // The callback runs from onPostExecute on the main thread, so it can update the adapter
        // and show dialogs directly.
        GetSecurityImageAsyncTask().execute(object : SignUpHttpCallBack {
            override fun onSuccess(data: String) {
                Log.d("ajsdhkahdjkas", data)
                val imageList = ArrayList<SecurityImageModel>()
                val jsonObject = JSONObject(data)
                val dataArray: JSONArray = jsonObject.getJSONArray("data")
                for (i in 0 until dataArray.length()) {
                    val dataJsonObject = dataArray.getJSONObject(i)
                    // Each element is turned back into a string and parsed separately by Gson. A
                    // parse error thrown here escapes onSuccess, and the task catches it and calls
                    // onFailure with the raw body.
                    val image = Gson().fromJson(dataJsonObject.toString(), SecurityImageModel::class.java)
                    imageList.add(image)
                }

                imageAdapter.setData(imageList)
                AppProgressBar.getInstance().cancelProgress()
            }

            // Here data is the whole response body rather than a message, because
            // GetSecurityImageAsyncTask passes its result unchanged on failure.
            override fun onFailure(data: String) {
                AppProgressBar.getInstance().cancelProgress()
                imageLoadFailed(data!!)
            }

            override fun onNoConnection() {
                AppProgressBar.getInstance().cancelProgress()
                Log.d("ajsdhkahdjkas", "no internet connection")
                nointernetConnection()
            }

        })
    }

    /**
     * Called by the adapter on each tap, and a later tap replaces the earlier selection.
     */
    override fun onImageSelected(selectedImage: SecurityImageModel) {
        isNextClickable = true
        Log.d("ajsdhkahdjkas", "id :: ${selectedImage!!.id} ... imageurl :: ${selectedImage.imagePath}")
        selectedImageModel = selectedImage
        // Restyles Next to show that it is now active.
        findViewById<Button>(R.id.btnSecurityImageNext).setTextColor(
                ContextCompat.getColor(this, R.color.white))
        findViewById<Button>(R.id.btnSecurityImageNext).setBackgroundResource(R.drawable.button_round)
    }

    /**
     * Shows a non-cancellable dialog whose RETRY button reruns the whole fetch, progress bar
     * included.
     */
    fun imageLoadFailed(message: String) {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("RETRY",
                        { dialog: DialogInterface, which: Int ->
                            getImageList()
                        })
                .show()
    }

    /**
     * NEW_TASK with CLEAR_TOP starts home and removes activities above an existing home instance,
     * and finish closes this screen so Back cannot return to it.
     */
    fun userSuccess(data: String) {
        val homeIntent = Intent(this, HomeScreenActivityViewNew::class.java)
                        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(homeIntent)
                        finish()
    }

    /**
     * BACK only dismisses the dialog, so the user stays here and can pick again.
     */
    fun userfailed(message: String) {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK",
                        { dialog: DialogInterface, which: Int ->
                        })
                .show()
    }

    /**
     * Shows the same message that a failed post uses on its no-connection path.
     */
    fun nointernetConnection() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(this.getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay",
                        { dialog: DialogInterface, which: Int ->
                        })
                .show()
    }

    /**
     * Set only in onImageSelected.
     */
    private lateinit var selectedImageModel : SecurityImageModel
    lateinit var back: ImageView
    private var isNextClickable = false

    /**
     * Only the back arrow is wired to this listener, and it closes the screen.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when {
                v!!.id == R.id.imageView3 -> finish()
            }
        }
    }

    /**
     * params[0] must be the callback. It is stored during doInBackground and read in
     * onPostExecute, which runs after it.
     */
    private class GetSecurityImageAsyncTask : AsyncTask<Any, Void, String>() {
        private lateinit var listener: SignUpHttpCallBack

        override fun doInBackground(vararg params: Any): String {
            listener = params[0] as SignUpHttpCallBack

            val client = OkHttpClient()
            val request = Request.Builder()
                    .url(BaseActivity.getMainURL() + "/api/secure-image/uba")
                    .addHeader("Accept", "application/json")
                    .build()

            // Any exception, including a network or body-read error, falls through to the
            // empty-string return.
            try {
                val response = client.newCall(request).execute()
                return response.body().string()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // An empty result is treated as no connection
            return ""
        }

        override fun onPostExecute(result: String?) {

            // A thrown IOException yields "", which becomes onNoConnection. A non-empty body goes
            // to onSuccess, and if onSuccess throws, for instance because the body lacks a "data"
            // array, the same body is passed to onFailure.
            if (result!!.length == 0) {
                listener.onNoConnection()
            } else {
                try {
                    listener.onSuccess(result)
                } catch (e: Exception) {
                    listener.onFailure(result)
                }
            }
            super.onPostExecute(result)
        }


    }

    /**
     * Expects params[0] to be the image id as a String and params[1] to be the callback.
     */
    class PostSecureImageAsyntask : AsyncTask<Any, String, String>() {

        private lateinit var httpListener: SignUpHttpCallBack

        override fun doInBackground(vararg params: Any?): String? {
            val secureImageId = params[0] as String
            httpListener = params[1] as SignUpHttpCallBack
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/edit-secure-image")
            // The token comes from PrefManager, and sk comes from BaseActivity.getSK with the
            // action name.
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("secure_image_id", secureImageId)

            // Errors from Execute1 are swallowed, so the outcome then depends only on what
            // getResponse returns.
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            return client.getResponse()
        }

        override fun onPostExecute(getSecureImageResult: String?) {
            // An empty response is reported as no connection.
            if (getSecureImageResult!!.length == 0) {
                httpListener.onNoConnection()
            } else {
                try {
                    val jsonObject = JSONObject(getSecureImageResult.toString())
                    // A non-null "error" field takes priority: for example, {"error":"Invalid"}
                    // calls onFailure("Invalid"). Otherwise "data" must hold a JSON object, so
                    // {"data":{"id":1}} sends {"id":1} to onSuccess. A non-JSON body or a missing
                    // "data" field ends in "Something went wrong".
                    if (!jsonObject.isNull("error")) {
                        val msg = jsonObject.getString("error")
                        httpListener.onFailure(msg)
                    } else {
                        val data = jsonObject.getString("data")
                        // Re-parsing checks that data is an object, so a string or array value
                        // throws and lands in the catch.
                        val message = JSONObject(data).toString()
                        if (message.length > 0) {
                            httpListener.onSuccess(data)
                        } else {
                            httpListener.onFailure("Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    httpListener.onFailure("Something went wrong")
                }
            }
        }
    }
}
