/*
 * Gets an OAuth access token by posting an authorization code to the token endpoint, then uploads
 * a zip archive to Google Drive in two steps. callAccessToken hands its request to httpEnginePost,
 * which passes the raw reply text to a GDriveUploadListener; parseJSONAccessToken can map that
 * text onto AccessTokenModel. With a token, startResumeableSession posts only metadata to open a
 * resumable session, and on success calls initFileUpload, which PUTs the whole file to the session
 * URI and reports to an UploadListener. Every request goes through one shared OkHttpClient with
 * 360-second timeouts and is enqueued, so listener callbacks arrive later on OkHttp worker
 * threads.
 */
package com.pelneno.UChatPay.chat.googledrive

import android.os.Environment
import android.util.Log

import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject

/**
 * The user ID names the uploaded archive, and a single client is reused for every request this
 * object makes.
 */
class GoogleDriveUpload(userID: String) {
    private var userID = userID

    // on below line we are creating a variable
    // for our http client.
    private val httpClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(360, TimeUnit.SECONDS)
        .writeTimeout(360, TimeUnit.SECONDS).readTimeout(360, TimeUnit.SECONDS).build()

    /**
     * Uses the authorization_code grant; only the FormBody fields are sent, and the reply reaches
     * httpListener through httpEnginePost whatever its status.
     */
    fun callAccessToken(authCode: String, clientId: String, clientSecret: String, httpListener: GDriveUploadListener) {

        Log.d("googledrivedebug", "client_id :: $clientId")

        val params = ArrayList<BasicNameValuePair>(1)
        params.add(BasicNameValuePair("grant_type", "authorization_code"))
        params.add(BasicNameValuePair("client_id", clientId))
        params.add(BasicNameValuePair("client_secret", clientSecret))
        params.add(BasicNameValuePair("redirect_uri", "http://example.com/bin/showcase/servlet/googlecallback"))
        params.add(BasicNameValuePair("code", authCode))

        // FormBody URL-encodes each field, matching the form Content-Type header set on the
        // request below.
        val body: RequestBody = FormBody.Builder()
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .add("code", authCode)
            .add("grant_type", "authorization_code")
            .build()

        val callAccessToken = Request.Builder()
            .header("Host", "www.googleapis.com")
            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
            .header("Accept-Language", "en-US,en;q=0.5")
            .header("Connection", "keep-alive")
            .header("Referer", "https://accounts.google.com/o/oauth2/token")
            .header("Content-Type", "application/x-www-form-urlencoded")
            .url(ACCESS_TOKEN_URL)
            .post(body)
            .build()

        // Returns at once; the token reply arrives later on a worker thread.
        httpEnginePost(callAccessToken, httpListener)
    }

    /**
     * The POST carries only JSON metadata naming the file "<userID>.zip", so userID "42" gives
     * "42.zip"; the zip bytes follow in initFileUpload, sent to the session URI the server
     * returns.
     */
    @Throws(IOException::class, JSONException::class)
    fun startResumeableSession(accessToken: String, zipDestinationPath: String, listener: UploadListener) {
        Log.d("googledrivedebug", "init upload")
        // on below line we are creating a json object.
        val jsonBody: JSONObject = JSONObject().put("name", "$userID.zip")
        // Content-Length below is taken from this body, so the header matches the bytes of the
        // JSON text.
        val body: RequestBody =
            jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val initUploadRequest: Request = Request.Builder()
            .header("Authorization", "Bearer $accessToken")
            .header("Content-Type", "application/zip; charset=UTF-8")
            .header("Content-Length", body.contentLength().toString())
            .url(UPLOAD_URL)
            .post(body)
            .build()
        try {
            httpClient.newCall(initUploadRequest).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    listener.onUploadError(e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response when the block ends; initFileUpload reads the
                    // Location header synchronously inside the block, before that close.
                    response.use {
                        if (response.isSuccessful) {
                            initFileUpload(0, 0, zipDestinationPath, response, listener)
                        } else {
                            listener.onUploadError(" response not successful")
                        }
                    }
                }
            })
        } catch (e: IOException) {
            Log.d("googledrivedebug", "response error :: $e")
            listener.onUploadError(e.toString())
        }
    }

    /**
     * Sends the whole zip in one PUT to the session URI from the Location header of the
     * session-opening response. That response must carry Location, because header!! throws
     * NullPointerException when it is absent.
     */
    fun initFileUpload(chunkStart: Int, uploadedBytes: Int, zipDestinationPath: String, response: Response, listener: UploadListener) {
        Log.d("googledrivedebug", "initFileUpload() header :: " + response.header("Location"))
        Log.d("googledrivedebug", "initFileUpload() header :: $zipDestinationPath")
        // the session URI returned by the resumable upload request
        val header = response.header("Location")
        val filePath: String = Environment.getExternalStorageDirectory().toString() + "/UChatBackup/Backups/" + "Samsung Notes.PDF"
        // A missing zip is logged and reported through onUploadError.
        if (File(zipDestinationPath).exists()) {
            // The whole file is sent in one PUT as the raw request body.
            val requestBuilder: Request.Builder =
                Request.Builder()
                    .header("Content-Type", "application/zip")
                    .header("Content-Length", File(zipDestinationPath).length().toString())
            // asRequestBody reads the file from disk when the request is written, so the zip must
            // still exist and keep its length until the upload ends.
            val uploadFileRequest: Request = requestBuilder.url(header!!).put(File(zipDestinationPath).asRequestBody(MEDIA_TYPE_ZIP)).build()
            try {
                // on below line we are making a call with our
                // http client and a request.
                httpClient.newCall(uploadFileRequest).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        listener.onUploadError(e.toString())
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        // Success means a 2xx status; the reply body text is passed on unchanged
                        // as the result.
                        if (response.isSuccessful) {
                            Log.d("googledrivedebug", "upload response header :: " + response.header("Content-Length"))
                            listener.onUploadCompleted(response.body?.string()!!)
                        } else {
                            listener.onUploadError(
                                "upload response not successful :: " + response.body?.string()!! + " "
                            )
                        }
                    }
                })
            } catch (e: Exception) {
                Log.d("googledrivedebug", "response error :: $e")
                listener.onUploadError(e.toString())
            }
        } else {
            Log.d("googledrivedebug", "file not exist")
            listener.onUploadError("file not exist")
        }
    }

    /**
     * Transport failures go to onResponseError, but any HTTP reply, error statuses included, goes
     * to onResponseSuccess with its body text, so the listener must check that text itself.
     */
    private fun httpEnginePost(request: Request, httpListener: GDriveUploadListener) {
        try {
            httpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d("googledrivedebugsdf", "response body :: $e")
                    httpListener.onResponseError(e.toString())
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // Only the body object is logged here, because string() consumes the body and
                    // can be read once; the text is read once, on the next line.
                    Log.d("googledrivedebugsdf", "response message :: " + response.body)
                    httpListener.onResponseSuccess(response.body?.string()!!)
                }
            })

        } catch (e: IOException) {
            Log.d("googledriveupload", "response error :: $e")
            httpListener.onResponseError(e.toString())
        }
    }


    // model class for our access token.
    class AccessTokenModel {
        // below is the variable for access token.
        var accessToken = ""

        // below is the variable for expires in.
        var expires = ""

        // below is the variable for scope
        var scope = ""

        // below is the variable for token type.
        var tokenType = ""

        // below is the variable for id token.
        var idToken = ""
    }

    /**
     * onResponseSuccess receives the raw token reply text, which parseJSONAccessToken can turn
     * into an AccessTokenModel.
     */
    interface GDriveUploadListener {
        fun onResponseSuccess(result: String)
        fun onResponseError(result: String)
    }

    /**
     * Receives the outcome of startResumeableSession and initFileUpload; errors arrive as plain
     * message strings.
     */
    interface UploadListener {
        fun onUploadCompleted(result: String)
        fun onUploadError(error: String)
    }

    companion object {
        // variable for media type and url for our build methods for files.
        private var ACCESS_TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token"
        /**
         * uploadType=resumable makes the server answer the metadata POST with a session URI in the
         * Location header rather than storing file data.
         */
        private var UPLOAD_URL = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable"
        private val MEDIA_TYPE_ZIP: MediaType? = "application/zip".toMediaTypeOrNull()
        private val MEDIA_TYPE_PDF: MediaType? = "application/pdf".toMediaTypeOrNull()
        /**
         * Gson matches JSON keys to field names exactly; keys without a matching field are
         * skipped, and unmatched fields keep their empty-string defaults.
         */
        fun parseJSONAccessToken(jsonString: String): AccessTokenModel {
            return Gson().fromJson(jsonString, AccessTokenModel::class.java)
        }
    }
}
