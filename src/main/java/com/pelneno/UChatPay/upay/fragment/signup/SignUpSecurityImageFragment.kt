/*
 * Shows a three-column grid of security images fetched from the server during sign-up, and lets
 * the user pick one before moving to the terms step. initView wires the grid, the adapter's
 * selection callback and the Next button, then starts the fetch. The background task hands back
 * the response body, or an empty string on error, and onPostExecute routes it on the main thread
 * to the success, failure or no-connection callback. onSuccess turns the "data" array into models
 * for the adapter. onImageSelected stores the choice and enables Next, which saves three fields
 * through the activity and swaps in the terms fragment.
 */
package com.pelneno.UChatPay.upay.fragment.signup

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
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView
import com.pelneno.UChatPay.upay.fragment.signup.adapter.SignupSecurityImageRecyclerAdapter
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request

import org.json.JSONObject

class SignUpSecurityImageFragment : Fragment(), SignupSecurityImageRecyclerAdapter.SecurityImageSelected {
    private val imageAdapter: SignupSecurityImageRecyclerAdapter = SignupSecurityImageRecyclerAdapter()
    private lateinit var mView: View
    private lateinit var selectedImageModel : SecurityImageModel
    /**
     * Stays false until onImageSelected runs, so the Next handler never reads selectedImageModel
     * before it has been assigned.
     */
    private var isNextClickable : Boolean = false;
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_sign_up_security_image, container, false)
        initView()
        return mView
    }


    /**
     * Every activity call casts to SignUpActivityView, so hosting this fragment in any other
     * activity throws ClassCastException.
     */
    private fun initView() {
        (activity as SignUpActivityView).setCurrentFragment(SignUpSecurityImageFragment())
        (activity as SignUpActivityView).showHideNavigatorBar(false)
        mView.findViewById<RecyclerView>(R.id.rcvSecurityImage).let {
            it.layoutManager = GridLayoutManager(
                context, 3
            )
        }
        mView.findViewById<RecyclerView>(R.id.rcvSecurityImage).adapter = imageAdapter
        // The listener is attached before the data arrives, so any tap on a loaded item reaches
        // onImageSelected.
        imageAdapter.setListener(this);
        getImageList()

        mView.findViewById<Button>(R.id.btnSecurityImageNext).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // With no selection yet, the click only shows a toast and stays on this screen.
                if (isNextClickable){
                    (activity as SignUpActivityView).writeDataToPaperDb("securityimageID", selectedImageModel.id)
                    (activity as SignUpActivityView).writeDataToPaperDb("securityimageUbaImage", selectedImageModel.ubaImage)
                    (activity as SignUpActivityView).writeDataToPaperDb("securityimageImagePath", selectedImageModel.imagePath)
                    val ft = (activity as SignUpActivityView).supportFragmentManager.beginTransaction()
                    ft.replace(com.jaeger.library.R.id.container ,
                        SignUpTermsAndConditionFragment()
                        , "SignUpTermsAndConditionFragment")
                    // Putting the transaction on the back stack lets the back button return to
                    // this image grid.
                    ft.addToBackStack("root_fragment")
                    ft.commit()
                }else{
                    Toast.makeText(context!!,"Select an image",Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun getImageList() {
        AppProgressBar.getInstance().showProgress(activity)

        // The callback is the task's only argument, and doInBackground reads it back as params[0].
        GetSecurityImageAsyncTask().execute(object : SignUpHttpCallBack {
            override fun onSuccess(data: String) {
                Log.d("ajsdhkahdjkas",data)

                var list = ArrayList<SecurityImageModel>();

                // Expects a JSON object whose "data" field is an array of image objects, each
                // mapped field by field onto SecurityImageModel.
                val jArray = JSONObject(data).getJSONArray("data")
                val len = jArray.length()
                for(i in 0 until len){
                    val obj = jArray.getJSONObject(i);
                    val cnObj  = Gson().fromJson<SecurityImageModel>(obj.toString(), SecurityImageModel::class.java)
                    list.add(cnObj);
                }
                imageAdapter.setData(list)
                // The progress bar is dismissed only after the adapter has its data. A parse error
                // before this point still dismisses it through onFailure.
                AppProgressBar.getInstance().cancelProgress()

            }

            override fun onFailure(data: String) {
                AppProgressBar.getInstance().cancelProgress()
                // The message shown is the raw response body, not a parsed error text.
                imageLoadFailed(data)
            }

            override fun onNoConnection() {
                AppProgressBar.getInstance().cancelProgress()
                Log.d("ajsdhkahdjkas","no internet connection")
                nointernetConnection()

            }
        })

    }

    override fun onImageSelected(selectedImage: SecurityImageModel) {
        isNextClickable = true;
        Log.d("ajsdhkahdjkas","id :: "+selectedImage.id+" ... imageurl :: "+selectedImage.imagePath)
        selectedImageModel = selectedImage
        mView.findViewById<Button>(R.id.btnSecurityImageNext).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.white
            )
        )

        mView.findViewById<Button>(R.id.btnSecurityImageNext).setBackgroundResource(R.drawable.button_round)
    }
    fun imageLoadFailed(getString : String){
        // The task can finish after the fragment has been detached, and requireContext would then
        // throw, so the dialog is skipped.
        if (!isAdded) return
        AlertDialog.Builder(context).setCancelable(false)
            .setTitle(requireContext().resources.getString(R.string.app_name))
            .setMessage(getString)
            .setPositiveButton("RETRY"){
                    // RETRY re-runs the whole fetch, including showing the progress bar again.
                    di, i ->
                getImageList()
            }.show()
    }
    /**
     * A plain nested class rather than an inner one, so it holds no reference to the fragment
     * itself, only to the callback it is given.
     */
    private class GetSecurityImageAsyncTask : AsyncTask<Any, Void, String>() {

        private lateinit var listener : SignUpHttpCallBack


        override fun doInBackground(vararg params: Any?): String? {
            // Assigned on the background thread and read in onPostExecute, which AsyncTask runs on
            // the main thread after doInBackground returns.
            listener = params[0] as SignUpHttpCallBack
            val okHttpClient = OkHttpClient()
            val request = Request.Builder()
                .url("${BaseActivity.getMainURL()}/api/secure-image/uba")
                .addHeader("Accept", "application/json").build()
            // OkHttp returns a response for any HTTP status, so an error page still comes back as
            // a non-empty body. Only a thrown exception produces the empty string.
            return try {
                val response = okHttpClient.newCall(request).execute()
                val body = response.body().string()
                body
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        override fun onPostExecute(result: String) {
            // An empty result means the request itself failed
            if (result.isEmpty()) {
                listener.onNoConnection()
            } else {
                // Any exception thrown inside onSuccess, such as a JSON or Gson parse error, is
                // caught here and reported through onFailure with the same body.
                try {
                    listener.onSuccess(result)
                } catch (e: Exception) {
                    listener.onFailure(result)
                }

            }
            super.onPostExecute(result)
        }
    }
    fun userfailed(getString: String) {
        val alertbox = android.app.AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(requireContext().resources.getString(R.string.app_name))
            .setMessage(getString)
            .setPositiveButton("BACK") { di, i -> }.show()
    }
    /**
     * Shows a fixed string resource instead of a passed-in message, and its button only closes the
     * dialog.
     */
    fun nointernetConnection(){
        if (!isAdded) return
        android.app.AlertDialog.Builder(activity).setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(resources.getString(R.string.something_wrong_try_again_later))
            .setPositiveButton("Okay") { di, i -> }.show()
    }
}
