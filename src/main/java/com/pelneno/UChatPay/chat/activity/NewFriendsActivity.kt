/*
 * Lets the user look up another user by a typed ID or a scanned QR code, shows what the lookup
 * returns, and from there opens a private chat or sends an add-friend request. Each lookup or
 * request is sent as a JSON envelope through WebSocket.sendWebsocket. Replies are handled by one
 * BroadcastReceiver that is registered for two local-broadcast actions in onCreate and
 * unregistered in onDestroy. Three panels (scan bar, result found, no result) are swapped by
 * visibility, and any edit to the search text returns the screen to the scan bar. A QR lookup runs
 * through RxPermissions, gotoScanActivity, onRequestPermissionsResult, the QRScan screen and
 * finally onActivityResult, in that order.
 */
package com.pelneno.UChatPay.chat.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.login.QRScan
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.tbruyelle.rxpermissions2.RxPermissions

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONArray
import org.json.JSONObject

/**
 * The search results, the two button handlers and the reply handler all live in the receiver built
 * in onCreate, so the screen only changes state when a matching local broadcast arrives.
 */
class NewFriendsActivity : BaseActivityChat() {

    // Initialize Header Views from include
    lateinit var header: View

    /**
     * These header views are set only by newHeaderSetup. Because they are lateinit, reading any of
     * them before that call throws.
     */
    lateinit var iconRight: RelativeLayout
    lateinit var iv_contact: ImageView
    lateinit var iconLeft: RelativeLayout
    lateinit var iv_search: ImageView
    lateinit var txt_upaychat: TextView
    lateinit var rl_search_tab: RelativeLayout
    lateinit var txt_search: EditText
    lateinit var imglogo: ImageView
    lateinit var iv_center: ImageView
    var prefManager: PrefManager? = null
    /**
     * Created in onCreate and registered under both action strings. onDestroy unregisters it with
     * a single call.
     */
    lateinit var broadcastReceiver: BroadcastReceiver
    /**
     * Passed by gotoScanActivity and onRequestPermissionsResult, and matched in
     * onRequestPermissionsResult to decide whether to open the scanner.
     */
    private val MY_CAMERA_REQUEST_CODE = 100
    /**
     * Request code used to start QRScan. onActivityResult acts only on results that carry this
     * code and RESULT_OK.
     */
    private val REQUEST_TO_QR_SCAN = 1

    /**
     * The receiver branches on these two actions: this one carries lookup results, and the next
     * one carries the reply to an add-friend request.
     */
    val GET_DATA_FROM_SERVER = "getDataFromServer"
    val GET_DATA_FROM_SERVER_ADD_FRIENDS = "getDataFromServerAddFriends"

    var qrcode = false

    /**
     * setContentView must run first, because the receiver, newHeaderSetup and initView all look up
     * views in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_friends)
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == GET_DATA_FROM_SERVER) {
                    if (intent.hasExtra("dataFromServer")) {
                        // The progress bar is cancelled only when the payload is non-null, so a
                        // broadcast with a null payload leaves the spinner showing.
                        if (intent.getStringExtra("dataFromServer") != null) {
                            AppProgressBar.getInstance().cancelProgress()
                            val output = intent.getStringExtra("dataFromServer")
                            // The payload must be a JSON object with a "contacts" array; the array
                            // is read as a string and parsed again. A missing key or malformed
                            // JSON throws here, and no catch in this handler stops it.
                            val OBJoutput = JSONObject(output)
                            val tempDataFromServerOBJ=OBJoutput.get("contacts").toString()
                            val arrTransactionsOBJ = JSONArray(tempDataFromServerOBJ)
                            val finalJsonObject : JSONObject
                            // An empty array hides both the scan bar and the result panel and
                            // shows the no-result panel instead.
                            if(arrTransactionsOBJ.length()==0){
                                val clScanQrBar=findViewById<ConstraintLayout>(R.id.clScanQrBar)
                                clScanQrBar.visibility = View.GONE

                                val clResultFound=findViewById<ConstraintLayout>(R.id.clResultFound)
                                clResultFound.visibility = View.GONE

                                val clNoResult=findViewById<ConstraintLayout>(R.id.clNoResult)
                                clNoResult.visibility = View.VISIBLE
                            }else{
                                // Only the first contact is shown; any later entries in the array
                                // are ignored.
                                val value = arrTransactionsOBJ.get(0).toString()
                                finalJsonObject=JSONObject(value)

                                val clScanQrBar=findViewById<ConstraintLayout>(R.id.clScanQrBar)
                                clScanQrBar.visibility = View.GONE

                                val clNoResult=findViewById<ConstraintLayout>(R.id.clNoResult)
                                clNoResult.visibility = View.GONE

                                val clResultFound=findViewById<ConstraintLayout>(R.id.clResultFound)
                                clResultFound.visibility = View.VISIBLE

                                // When "username" is absent, the name field keeps whatever text it
                                // had from an earlier result.
                                if(finalJsonObject.has("username")){
                                    val tvUserName=findViewById<TextView>(R.id.tvUserName)
                                    tvUserName.setText(finalJsonObject.get("username").toString())
                                }

                                // A non-empty pic_profile is Base64-decoded into bytes and handed
                                // to Glide. An empty string loads the default contact drawable,
                                // and a missing key leaves the current image in place.
                                if(finalJsonObject.has("pic_profile")){
                                    if(finalJsonObject.get("pic_profile")!=""){
                                        val bs=finalJsonObject.get("pic_profile").toString()
                                        val decodedString = Base64.decode(bs, Base64.DEFAULT)
                                        Glide.with(this@NewFriendsActivity).load(decodedString).into(findViewById<CircleImageView>(R.id.ivUserProfilePic))
                                    }else{
                                        Glide.with(this@NewFriendsActivity).load(R.drawable.contactnew).into(findViewById<CircleImageView>(R.id.ivUserProfilePic))
                                    }
                                }

                                // The value is compared as a boxed object with the integer 1, so
                                // only a numeric 1 hides the add button. Any other value shows it,
                                // and a missing key leaves its visibility unchanged.
                                if(finalJsonObject.has("friend")){
                                    if(finalJsonObject.get("friend")==1){
                                        val btnAddToContact=findViewById<Button>(R.id.btnAddToContact)
                                        btnAddToContact.visibility = View.GONE
                                    }else{
                                        val btnAddToContact=findViewById<Button>(R.id.btnAddToContact)
                                        btnAddToContact.visibility = View.VISIBLE
                                    }
                                }

                                // A new listener is set on every result, replacing the previous
                                // one, so the button always acts on the latest finalJsonObject.
                                findViewById<Button>(R.id.btnMessage).setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(p0: View?) {
                                        AppProgressBar.getInstance().showProgress(this@NewFriendsActivity)
                                        BaseActivityChat.contactAdd()

                                        // getString requires each of these keys. If one is
                                        // missing, getString throws before any database write or
                                        // navigation takes place.
                                        val profilenumber = finalJsonObject.getString("number")
                                        val profilealias=
                                            finalJsonObject.getString("username").trim()
                                        val profileStatus= finalJsonObject.getString("status").trim()
                                        val profilepic= if(finalJsonObject.getString("pic_profile")!=null)
                                            finalJsonObject.getString("pic_profile")
                                        else ""
                                        val profileNickName= finalJsonObject.getString("uchat_name").trim()
                                        val profilekey = finalJsonObject.getString("key")
                                        val profileUserName = finalJsonObject.getString("username").trim()

                                        // When "blocked" is absent, the contact is stored with
                                        // block status "0".
                                        val block_status = if(finalJsonObject.has("blocked"))finalJsonObject.getString(
                                            "blocked") else "0"

                                        // The display name falls back in three steps: the alias if
                                        // it is non-empty, then the phone-directory name for the
                                        // number, then uchat_name. For example, alias "",
                                        // directory "" and uchat_name "Ann " give "Ann".
                                        var profileName= if(finalJsonObject.getString("alias")!="")
                                            finalJsonObject.getString("alias").trim()
                                        else BaseActivityChat.getUserNameFromPhoneDirectory(profilenumber).trim()
                                        if(profileName=="")profileName=profileNickName.trim()

                                        // A known username gets its picture, name and key updated.
                                        // Otherwise any row for that username is deleted, and then
                                        // a full record is inserted with type "contact".
                                        if (BaseActivityChat.dBContact.checkUser(profileUserName)) {
                                            BaseActivityChat.dBContact.updateRecord(profileUserName, "Chat", profilepic, profileName)
                                            BaseActivityChat.dBContact.updateRecordUsingKey("user_key", profilekey, profileUserName)
                                        } else {
                                            BaseActivityChat.dBContact.deleteRecord(profileUserName)

                                            BaseActivityChat.dBContact.insertRecord(profileUserName, profilealias, "Chat", profilenumber, profilepic,
                                                profileUserName, "", profileStatus, profileNickName, profilekey, profileName, false, "contact", block_status)
                                        }

                                        // Stored undecrypted messages for this user are passed one
                                        // by one to WebSocket.message before the chat opens. The
                                        // finally block closes the cursor even if a row throws.
                                        val chatroomData = BaseActivityChat.dBChatroom.getAllUndecryptedRecord(profileUserName)
                                        try {
                                            if (chatroomData.count > 0) {
                                                chatroomData.moveToFirst()
                                                do {
                                                    val socketData = chatroomData.getString(chatroomData.getColumnIndex("message"))

                                                    WebSocket.message(socketData)

                                                } while (chatroomData.moveToNext())
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        } finally {
                                            chatroomData.close()
                                        }
                                        // The chat screen receives the username, the "private"
                                        // marker, the friend flag as a string and a "from" tag
                                        // that names this screen.
                                        val intent = Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.putExtra(BaseActivityChat.uChatID_name, finalJsonObject.get("username").toString())
                                        intent.putExtra(BaseActivityChat.privateFriends, "private")
                                        intent.putExtra("isFriend", finalJsonObject.get("friend").toString())
                                        intent.putExtra("from","newFriendsActivity")
                                        startActivity(intent)
                                        // The screen finishes right after starting the chat, and
                                        // the spinner shown at the start of the click is cancelled
                                        // here.
                                        finish()
                                        AppProgressBar.getInstance().cancelProgress()
                                    }
                                })

                                // Sends an envelope with code "2" and type "f1", whose data holds
                                // the contact username and method "id". The spinner stays up until
                                // the add-friends reply cancels it.
                                findViewById<Button>(R.id.btnAddToContact).setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(p0: View?) {
                                        val jsonDATA = JSONObject()
                                        val dataArr = JSONArray()
                                        val contactArr = finalJsonObject.get("username").toString()
                                        dataArr.put(contactArr)

                                        jsonDATA.put("contact", finalJsonObject.get("username").toString())
                                        jsonDATA.put("method", "id")

                                        val json = JSONObject()
                                        json.put("code", "2")
                                        json.put("type", "f1")
                                        json.put("data", jsonDATA)

                                        val socketData = json.toString()
                                        WebSocket.sendWebsocket(socketData)
                                        AppProgressBar.getInstance().showProgress(this@NewFriendsActivity)
                                    }
                                })
                            }

                        }
                    }
                }else if (intent?.action == GET_DATA_FROM_SERVER_ADD_FRIENDS) {
                    if (intent.hasExtra("dataFromServer")) {

                        if (intent.getStringExtra("dataFromServer") != null) {

                            val output = intent.getStringExtra("dataFromServer")
                            val OBJoutput = JSONObject(output)

                            var uChatName: String? = null
                            var username = ""
                            var profile_pic: String? = null
                            var profileAlias: String? = null
                            var profileKey: String? = null
                            var profileStatus: String? = null
                            var profileNumber: String? = null

                            // Several profile fields are read here, but only username goes into
                            // the intent below. It defaults to "" when absent, so the chat then
                            // opens with an empty ID.
                            if(OBJoutput.has("username")){
                                username= OBJoutput.get("username").toString()
                            }
                            if(OBJoutput.has("uchat_name")){
                                uChatName= OBJoutput.get("uchat_name").toString()
                            }
                            // Unlike the other fields, this one is read with get rather than
                            // checked with has, so a reply without "pic_profile" throws here.
                            if (OBJoutput.get("pic_profile") != null){
                                profile_pic= OBJoutput.get("pic_profile").toString()
                            }
                            if (OBJoutput.has("alias")){
                                profileAlias= OBJoutput.get("alias").toString()
                            }
                            if (OBJoutput.has("key")){
                                profileKey= OBJoutput.get("key").toString()
                            }
                            if (OBJoutput.has("number")){
                                profileNumber= OBJoutput.get("number").toString()
                            }
                            if (OBJoutput.has("status")){
                                profileStatus= OBJoutput.get("status").toString()
                            }

                            AppProgressBar.getInstance().cancelProgress()
                            val ctx = BaseActivityChat.getActiveContext()

                            // This path sets only CLEAR_TOP and passes only the ID and the
                            // "private" marker, with no friend flag and no "from" tag.
                            val intent = Intent(ctx, ChatroomActivityChat::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra(BaseActivityChat.uChatID_name, username)
                            intent.putExtra(BaseActivityChat.privateFriends, "private")

                            startActivity(intent)
                            finish()

                        }
                        // Logs the raw payload whenever the extra exists, including when its value
                        // is null.
                        BaseActivityChat.showLOG("response data ::" + intent.getStringExtra("dataFromServer"))

                    }
                }

            }
        }

        // The same receiver is registered under two filters.
        // LocalBroadcastManager.unregisterReceiver removes every registration of a receiver, so
        // the single call in onDestroy covers both.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter(GET_DATA_FROM_SERVER))
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter(GET_DATA_FROM_SERVER_ADD_FRIENDS))

        // The header must be bound before initView, and both run after the receiver is in place.
        newHeaderSetup()
        initView()

    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Wires the search field, the search and close icons, and the scan-QR link to the three result
     * panels.
     */
    fun initView(){

        // Both icons are raised above the overlapping search field so that they get the taps.
        findViewById<ImageView>(R.id.ivSearch).bringToFront()
        findViewById<ImageView>(R.id.ivCloseSearch).bringToFront()

        findViewById<ImageView>(R.id.ivSearch).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {

                // Hides the keyboard before the lookup, so the result panels are not covered by
                // it.
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch).windowToken,
                    InputMethodManager.RESULT_UNCHANGED_SHOWN)

                // A lookup is sent only when online and the field is not empty. Typing "bob" sends
                // code "2", type "f5" and data {name: "bob", method: "id"}, and swaps the search
                // icon for the close icon.
                if(BaseActivityChat.intenetConnectionOn){
                    if(findViewById<EditText>(R.id.etSearch).text.length > 0){
                        AppProgressBar.getInstance().showProgress(this@NewFriendsActivity)
                        findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivCloseSearch).visibility = View.VISIBLE

                        val jsonDATA = JSONObject()
                        val dataArr = JSONArray()
                        val contactArr = findViewById<EditText>(R.id.etSearch).text.toString()
                        dataArr.put(contactArr)

                        jsonDATA.put("name", findViewById<EditText>(R.id.etSearch).text.toString())
                        jsonDATA.put("method", "id")

                        val json = JSONObject()
                        json.put("code", "2")
                        json.put("type", "f5")
                        json.put("data", jsonDATA)

                        val socketData = json.toString()
                        WebSocket.sendWebsocket(socketData)

                    }
                    else{
                        Toast.makeText(this@NewFriendsActivity,"Please enter an UChatID to search",Toast.LENGTH_LONG).show()
                    }
                }else{
                    // When offline, any spinner is cancelled and a toast is shown; nothing is
                    // sent.
                    AppProgressBar.getInstance().cancelProgress()
                    Toast.makeText(this@NewFriendsActivity,"There is no internet connected.",Toast.LENGTH_LONG).show()
                }
            }
        })

        // Restores the starting state: search icon shown, both result panels hidden, scan bar
        // shown, text cleared and focus returned to the field.
        findViewById<ImageView>(R.id.ivCloseSearch).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivCloseSearch).visibility = View.GONE

                findViewById<ConstraintLayout>(R.id.clNoResult).visibility = View.GONE

                findViewById<ConstraintLayout>(R.id.clResultFound).visibility = View.GONE

                findViewById<ConstraintLayout>(R.id.clScanQrBar).visibility = View.VISIBLE

                // Clearing the text also fires onTextChanged, which sets the same visibilities
                // again.
                findViewById<EditText>(R.id.etSearch).text.clear()
                findViewById<EditText>(R.id.etSearch).requestFocus()

            }
        })

        findViewById<EditText>(R.id.etSearch).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<EditText>(R.id.etSearch).requestFocus()
            }

        })

        // Any edit hides an earlier result and shows the scan bar again, so a stale result never
        // stays beside new text.
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivCloseSearch).visibility = View.GONE

                findViewById<ConstraintLayout>(R.id.clNoResult).visibility = View.GONE

                findViewById<ConstraintLayout>(R.id.clResultFound).visibility = View.GONE

                findViewById<ConstraintLayout>(R.id.clScanQrBar).visibility = View.VISIBLE
            }
        })

        // When RxPermissions reports the camera granted, gotoScanActivity continues the scan flow.
        // On denial the user is sent to settings through goToSettings.
        findViewById<TextView>(R.id.tvScanQR).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                RxPermissions(this@NewFriendsActivity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            gotoScanActivity()
                        } else {
                            BaseActivityChat.goToSettings()
                        }
                    }
            }
        })
    }

    /**
     * Binds the shared header for this screen. Field names and view ids differ here; for example,
     * iconLeft comes from R.id.iv_search and is turned into the back button.
     */
    fun newHeaderSetup(){
        header = findViewById<View>(R.id.header) as RelativeLayout

        iconRight = header.findViewById(R.id.iv_contact) as RelativeLayout
        iv_contact = header.findViewById(R.id.img_chat) as ImageView

        iconLeft = header.findViewById(R.id.iv_search) as RelativeLayout
        iv_search = header.findViewById(R.id.img_search) as ImageView

        txt_upaychat = header.findViewById(R.id.txt_upaychat) as TextView
        txt_upaychat.visibility = View.VISIBLE
        txt_upaychat.setText("New Friends")

        rl_search_tab = header.findViewById(R.id.rl_search_tab) as RelativeLayout
        txt_search = header.findViewById(R.id.txt_search) as EditText

        imglogo = header.findViewById<ImageView>(R.id.imglogo)
        imglogo.visibility = View.GONE

        iv_center = header.findViewById(R.id.iv_center)

        // Gives the left icon a back-arrow background, hides the right icon and the logo, and
        // shows the title "New Friends".
        iv_search.setBackgroundResource(R.drawable.back_icon_black)
        iconRight.visibility = View.GONE

        // singleClickOnly runs on the tapped view before the back navigation.
        iconLeft.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                BaseActivityChat.singleClickOnly(view)
                onBackPressed()
            }
        })

    }

    /**
     * Clears BaseActivity.qrCodeResult and requests the camera permission with
     * MY_CAMERA_REQUEST_CODE, using the active context. The scanner itself is opened only from
     * onRequestPermissionsResult; exceptions are printed and otherwise ignored.
     */
    internal fun gotoScanActivity() {
        try {
            BaseActivity.qrCodeResult = ""
            ActivityCompat.requestPermissions(
                BaseActivityChat.getActiveContext(),
                arrayOf(Manifest.permission.CAMERA),
                MY_CAMERA_REQUEST_CODE
            )

            val permissionResult =
                ContextCompat.checkSelfPermission(BaseActivityChat.getActiveContext(), Manifest.permission.CAMERA)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scan result is split on commas and only the second field is sent as the name. For
        // example, "a,user01" sends "user01". A result with no comma is dropped without sending.
        // When offline, the scan is dropped without any message.
        if (requestCode == REQUEST_TO_QR_SCAN && resultCode == Activity.RESULT_OK) {

            if (data != null && data.hasExtra("result")) {

                BaseActivityChat.showLOG("get result ::$data")
                // The "result" extra was checked to exist, but if its value is null the !! here
                // throws.
                val result = data.getStringExtra("result")!!
                val parts = result.split(",")

                if(BaseActivityChat.intenetConnectionOn && parts.size > 1){
                    val jsonDATA = JSONObject()
                    val dataArr = JSONArray()
                    val contactArr = parts[1].toString()
                    dataArr.put(contactArr)
                    jsonDATA.put("name",parts[1].toString())
                    // Uses the same envelope as the typed search, with method "qr" instead of
                    // "id".
                    jsonDATA.put("method","qr")

                    val json = JSONObject()
                    json.put("code", "2")
                    json.put("type", "f5")
                    json.put("data", jsonDATA)

                    val socketData=json.toString()
                    WebSocket.sendWebsocket(socketData)
                    // The spinner is shown after sending and is cancelled when the lookup reply
                    // broadcast arrives with a non-null payload.
                    AppProgressBar.getInstance().showProgress(this@NewFriendsActivity)
                }

            }
        }
    }

    /**
     * When the camera is granted, QRScan is opened for a result under REQUEST_TO_QR_SCAN, with a
     * "from" tag naming this screen. When it is denied or the results are empty, the permission is
     * requested again with the same code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == MY_CAMERA_REQUEST_CODE) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this@NewFriendsActivity,QRScan::class.java)
                intent.putExtra("from","newFriendsActivity")
                startActivityForResult(intent, REQUEST_TO_QR_SCAN)
            } else {
                ActivityCompat.requestPermissions(this@NewFriendsActivity, arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
            }

        }

    }

}
