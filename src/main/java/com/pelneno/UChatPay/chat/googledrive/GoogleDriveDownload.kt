/*
 * Downloads the contents of a Drive file over HTTP with OkHttp. getDriveFiles builds a GET request
 * for GET_URL with the access token in a bearer Authorization header. httpEngineGet enqueues the
 * request, so it runs in the background and the listener is called later on an OkHttp worker
 * thread, not on the caller's thread. The listener gets the whole body as a string on success, or
 * an error text on a network failure or a non-2xx status.
 */
package com.pelneno.UChatPay.chat.googledrive

import android.util.Log

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class GoogleDriveDownload() {


    /**
     * One client per instance, shared by every request it sends.
     */
    private val httpClient = OkHttpClient()

    companion object {
        // A var, so the target can be changed at runtime. alt=media asks Drive for the file
        // contents, not its metadata.
        var GET_URL = "https://www.googleapis.com/drive/v3/files/0B9jNhSvVjoIVM3dKcGRKRmVIOVU?alt=media"

    }

    fun getDriveFiles(accessToken: String,httpListener: GDriveDownloadListener) {

        Log.d("googledrivedebug","code :: received")

        val httpRequest = Request.Builder()
            .header("Authorization", "Bearer " + accessToken)
            .url(GET_URL)
            .get()
            .build()

        httpEngineGet(httpRequest,httpListener)
    }


    private fun httpEngineGet(httpRequest: Request,httpListener:GDriveDownloadListener){
        // enqueue returns at once, so network errors arrive in onFailure. This catch only covers
        // an IOException thrown while setting up the call.
        try {

            httpClient.newCall(httpRequest).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d("googledrivedebugsdf","response body :: "+e)
                    httpListener.onDownloadError(e.toString())
                    //call your listener NETWORK FAILURE

                }

                // OkHttp calls this for every HTTP status, including 401 and 404. An error status is
                // therefore reported to the error callback.
                override fun onResponse(call: Call, response: Response) {
                    Log.d("googledrivedebugsdf","response message :: "+response.body)
                    if (!response.isSuccessful) {
                        httpListener.onDownloadError("HTTP " + response.code)
                        response.close()
                        return
                    }
                    // Reached only for a 2xx status. string() reads the whole body into memory and
                    // closes the response.
                    httpListener.onDownloadSuccess(response.body?.string()!!) //call your listener with the response body
                }
            })

        } catch (e: IOException) {
            Log.d("googledriveupload","response error :: "+e)
            httpListener.onDownloadError(e.toString()) // CALL your FAILURE listener and exit
        }
    }


    /**
     * The error text is either the exception's toString or "HTTP " plus the status code, for
     * example "HTTP 404".
     */
    interface GDriveDownloadListener {
        fun onDownloadSuccess(response:String)
        fun onDownloadError(error:String?)
    }

}
