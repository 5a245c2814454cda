/*
 * Runs the security image step of wallet activation. On each view creation it fetches the image
 * list from the server in an AsyncTask and fills a three-column grid. Tapping an image calls
 * onImageSelected, which records it and enables Next. Next stores the image's id, ubaImage and
 * imagePath through the activity, then swaps ActivateWalletTermsCondition into actPinContainer.
 * Every fetch outcome dismisses the progress bar. A parse failure offers a retry dialog, and an
 * empty response shows a plain notice.
 */
package com.pelneno.UChatPay.upay.fragment.activateWallet

import android.app.AlertDialog
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.login.UpdateSecurityPinActivity
import com.pelneno.UChatPay.upay.fragment.signup.adapter.SignupSecurityImageRecyclerAdapter
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import org.json.JSONObject

class ActivateWalletSecurityImageFragment : Fragment(), SignupSecurityImageRecyclerAdapter.SecurityImageSelected {
    /**
     * Called by the adapter once setListener has registered this fragment; white text and the
     * round background mark Next as active.
     */
    override fun onImageSelected(selectedImage: SecurityImageModel) {
        isNextClickable = true
        Log.d("ajsdhkahdjkas", "id :: ${selectedImage.id} ... imageurl :: ${selectedImage.imagePath}")
        this.selectedImageModel = selectedImage
        mView.findViewById<Button>(R.id.btnSecurityImageNext).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.white
            )
        )
        mView.findViewById<Button>(R.id.btnSecurityImageNext).setBackgroundResource(R.drawable.button_round)
    }

    /**
     * Read only when isNextClickable is true, and that flag is set in the same call that assigns
     * this.
     */
    private lateinit var selectedImageModel: SecurityImageModel
    private lateinit var mView: View
    val ACTIVATE_WALLET_SECURITY_IMAGE_FRAGMETN = "ActiveWalletSecurityImageFragment"
    /**
     * Starts false, so Next shows a "Select an image" toast until an image is tapped.
     */
    private var isNextClickable: Boolean = false
    /**
     * Held by the fragment rather than the view, so a recreated view reattaches the same adapter.
     */
    private val imageAdapter = SignupSecurityImageRecyclerAdapter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_sign_up_security_image, container, false)
        initView()
        return mView
    }

    private fun initView() {

        (activity as UpdateSecurityPinActivity).setCurrentFragment(ACTIVATE_WALLET_SECURITY_IMAGE_FRAGMETN)
        // Three columns: for example, 7 images fill two full rows and one image in a third row.
        mView.findViewById<RecyclerView>(R.id.rcvSecurityImage).layoutManager =
            GridLayoutManager(context, 3)
        mView.findViewById<RecyclerView>(R.id.rcvSecurityImage).adapter = imageAdapter
        imageAdapter.setListener(this)
        // Also runs when the view is recreated from the back stack, so the list is fetched again.
        getImageList()

        mView.findViewById<Button>(R.id.btnSecurityImageNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isNextClickable) {
                    (activity as UpdateSecurityPinActivity).writeDataToPaperDb(
                        "securityimageID",
                        selectedImageModel.id
                    )
                    (activity as UpdateSecurityPinActivity).writeDataToPaperDb(
                        "securityimageUbaImage",
                        selectedImageModel.ubaImage
                    )
                    (activity as UpdateSecurityPinActivity).writeDataToPaperDb(
                        "securityimageImagePath",
                        selectedImageModel.imagePath
                    )
                    // Added to the back stack so Back returns to image selection.
                    val transaction =
                        (activity as UpdateSecurityPinActivity).supportFragmentManager.beginTransaction()
                    transaction.replace(
                        R.id.actPinContainer,
                        ActivateWalletTermsCondition(),
                        "ActivateWalletTermsCondition"
                    )
                    transaction.addToBackStack("sub_upgrade_pin_fragment")
                    transaction.commit()

                } else
                    Toast.makeText(context!!, "Select an image", Toast.LENGTH_SHORT).show()
            }
        })
    }


    private fun getImageList() {
        // Shown here and cancelled in each of the three callbacks below.
        AppProgressBar.getInstance().showProgress(activity)
        // The callback is the only argument to execute, and the task reads it as params[0].
        GetSecurityImageAsyncTask().execute(object : SignUpHttpCallBack {
            override fun onSuccess(data: String) {
                Log.d("ajsdhkahdjkas", data)
                val imageList = ArrayList<SecurityImageModel>()
                val jObj = JSONObject(data)
                // Expects a top-level object with a "data" array; if it is missing, the
                // JSONException is caught in onPostExecute and routed to onFailure.
                val jArray = jObj.getJSONArray("data")
                // An empty array gives the range 0..-1, so the adapter receives an empty list.
                for (i in 0..(jArray.length() - 1)) {
                    val jsonObject = jArray.getJSONObject(i)
                    // Each element is turned back into a string and mapped field by field by Gson
                    // into a SecurityImageModel.
                    imageList.add(
                        Gson().fromJson(
                            jsonObject.toString(),
                            SecurityImageModel::class.java
                        )
                    )
                }
                imageAdapter.setData(imageList)
                AppProgressBar.getInstance().cancelProgress()
            }

            override fun onFailure(data: String) {
                AppProgressBar.getInstance().cancelProgress()
                imageLoadFailed(data)
            }

            override fun onNoConnection() {
                AppProgressBar.getInstance().cancelProgress()
                Log.d("ajsdhkahdjkas", "no internet connection")
                nointernetConnection()
            }
        })
    }

    /**
     * A nested class, not inner, so it reaches the fragment only through the listener it is given.
     */
    private class GetSecurityImageAsyncTask : AsyncTask<Any, Void, String>() {

        private lateinit var listener: SignUpHttpCallBack

        override fun doInBackground(vararg params: Any?): String {
            // Assigned on the background thread and read later in onPostExecute, which depends on
            // this having run first.
            listener = params[0] as SignUpHttpCallBack
            val client: OkHttpClient = OkHttpClient()
            val request: Request = com.squareup.okhttp.Request.Builder()
                .url(BaseActivity.getMainURL() + "/api/secure-image/uba")
                .addHeader("Accept", "application/json")
                .build()
            try {
                // The body is read without checking the HTTP status, so an error body that is not
                // empty goes to onSuccess and fails there during parsing.
                return client.newCall(request).execute().body()
                    .string()
            } catch (e: Exception) {
                e.printStackTrace()
                // A successful response with an empty body takes this same empty-string path.
                return ""
            }
        }

        // An empty result means the request itself failed
        override fun onPostExecute(result: String) {
            if (result.length == 0) {
                listener.onNoConnection()
            } else {
                try {
                    // Any exception from onSuccess, parsing errors included, sends the same raw
                    // text to onFailure, which shows it as the dialog message.
                    listener.onSuccess(result)
                } catch (e: Exception) {
                    listener.onFailure(result)
                }
            }
            super.onPostExecute(result)
        }
    }

    fun imageLoadFailed(getString: String) {
        // The task may finish after the user has left, so no dialog is built once the fragment is
        // detached.
        if (!isAdded) return
        // Not cancelable; RETRY calls getImageList again, which shows the progress bar and starts
        // a new task.
        val alertDialog = AlertDialog.Builder(context).setCancelable(false)
            .setTitle(context!!.resources.getString(R.string.app_name))
            .setMessage(getString).setPositiveButton(
                "RETRY"
            ) { dialogInterface, i -> getImageList() }.show()
    }

    fun userfailed(getString: String) {
        // The BACK button only dismisses the dialog.
        val alertDialog = AlertDialog.Builder(context).setCancelable(false)
            .setTitle(requireContext().resources.getString(R.string.app_name))
            .setMessage(getString).setPositiveButton("BACK") { dialogInterface, i -> }.show()
    }

    fun nointernetConnection() {
        if (!isAdded) return
        // "Okay" only dismisses the dialog and nothing reloads, so the grid stays empty until the
        // view is created again.
        val alertDialog = AlertDialog.Builder(activity).setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(resources.getString(R.string.something_wrong_try_again_later))
            .setPositiveButton("Okay") { dialogInterface, i -> }.show()
    }
}
