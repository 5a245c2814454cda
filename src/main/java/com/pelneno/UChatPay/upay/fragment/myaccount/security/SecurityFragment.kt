/*
 * Shows the signed-in user's name, username and secure image, and handles changes to the password,
 * transaction PIN and secure image, either in this screen or by opening separate activities.
 * onCreateView inflates the layout and initUI reads the static account JSON on BaseActivity, binds
 * the views, chooses the secure-image endpoint from the account type and attaches one shared click
 * listener. Validation methods copy the form inputs into fragment fields, which the AsyncTask
 * subclasses then read on a background thread to send POST requests. Each task stores the raw
 * response in its own nullable field, parses it on the main thread and reports through
 * requestMessage, using trimMessage to flatten server error text. A grid click records the chosen
 * image's code, path and position, and the image confirm button checks that position before
 * posting.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.security

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.Register.SecurityImageAdapter
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.SecurityImageChangeActivity
import com.pelneno.UChatPay.upay.activity.ui.SecurityTransactionPinChangeActivity
import com.pelneno.UChatPay.upay.old.adapter.SecurityImagesObject
import com.pelneno.UChatPay.upay.old.others.MCrypt
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class SecurityFragment : Fragment() {
    /**
     * Assigned only in getSecurityImagesAsyntask.onPostExecute once a non-empty image list
     * arrives; GridViewItemClickListener dereferences it, so grid clicks rely on that load having
     * finished.
     */
    internal lateinit var securityImageAdapter: SecurityImageAdapter
    internal lateinit var security_imageGridView: GridView

    /**
     * Backs the image grid: onItemClick positions index straight into this list, so it must hold
     * the same items the adapter was built with.
     */
    internal var imageItems: ArrayList<SecurityImagesObject> = ArrayList()
    private var pChangePasswordProgress: ProgressDialog? = null
    private var pChangePinProgress: ProgressDialog? = null
    private var pSecureImageProgress: ProgressDialog? = null

    lateinit var main_layout: ConstraintLayout
    /**
     * Stays empty until initUI reads the account JSON; "Basic" selects the uba endpoint and the
     * uba_image field, and any other non-empty value selects upa.
     */
    var account_type: String = ""
    /**
     * These six inputs are captured on the main thread by isValidPassword and performPinChange and
     * read later by the post tasks in doInBackground; reading them before validation has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var new_password: String
    lateinit var old_password: String
    lateinit var retype_password: String
    lateinit var new_pin: String
    lateinit var old_pin: String
    lateinit var retype_pin: String
    /**
     * Fallback image URL from the account JSON, used only when BaseActivity.securityImage is
     * empty.
     */
    var secret_image = ""
    /**
     * Assigned in initUI only when account_type is non-empty; the images task appends it to the
     * main URL.
     */
    lateinit var security_image_link: String
    /**
     * Each task writes its raw response body to its own field in doInBackground and reads it back
     * in onPostExecute, so the AsyncTask return value carries nothing.
     */
    private var getResult: String? = null
    private var getPasswordResult: String? = null
    private var getPinResult: String? = null
    private var getSecureImageResult: String? = null
    /**
     * Set together by a grid click: the code is posted as secure_image_id, and the path is loaded
     * into the profile circle once the post succeeds.
     */
    lateinit var getImageCode: String
    lateinit var getImagePath: String
    var uchat_name: String = ""
    var username: String = ""


    lateinit var mView: View
    lateinit var iv_edit:ImageView
    lateinit var security_pin_cancel_button: Button
    lateinit var security_upa_button: Button
    lateinit var security_uba_button: Button
    lateinit var security_transPinEdit: Button
    lateinit var security_passwordEdit: Button
    lateinit var security_profilePic: CircleImageView
    lateinit var security_image_confirm_button: Button
    lateinit var security_current_password: EditText
    lateinit var security_new_password: EditText
    lateinit var security_retype_password: EditText
    lateinit var security_txt_password_error: TextView
    lateinit var security_current_pin: EditText
    lateinit var security_new_pin: EditText
    lateinit var security_retype_pin: EditText
    lateinit var security_txt_pin_error: TextView
    lateinit var security_image_cancel_button: Button
    lateinit var security_password_confirm_button: Button
    lateinit var security_password_cancel_button: Button
    lateinit var security_pin_confirm_button: Button
    lateinit var security_security_image_layout: RelativeLayout
    lateinit var edit_pin_layout: ConstraintLayout
    lateinit var edit_password_layout: ConstraintLayout

    /**
     * Returns the MCrypt output decoded as a String with Kotlin's default UTF-8 charset, or null
     * if encryption throws.
     */
    fun getCryptPassword(getPassword: String): String? {
        val mcrypt = MCrypt()
        var cryptPassword: String? = null
        try {
            cryptPassword = String(mcrypt.encrypt(getPassword))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cryptPassword
    }

    /**
     * Expects a JSON object with a "message" key and returns "" when the input is not such an
     * object. If the message is itself an object whose values are JSON arrays, every array entry
     * is joined with blank lines, e.g. {"message":{"pin":["Too short","Wrong"]}} gives "Too
     * short\n\nWrong". Otherwise the message text is returned as it stands. Callers pass the
     * "error" value, so that value must itself carry the "message" key.
     */
    fun trimMessage(json: String): String {
        var trimmedString = ""

        val message: String
        message = try {
            val obj = JSONObject(json)
            obj.getString("message")
        } catch (e: Exception) {
            // Returning the empty initial value means the dialog opens with no text.
            return trimmedString
        }

        // The message is either a JSON object of error arrays or plain text
        try {
            val obj = JSONObject(message)
            val keys = obj.keys()
            while (keys.hasNext()) {
                // getString gives the nested array as JSON text for JSONArray to parse; if any
                // value is not an array, the catch below replaces whatever was joined so far with
                // the whole message.
                val str = obj.getString(keys.next())
                val ar = JSONArray(str)
                for (i in 0 until ar.length()) {
                    val stri = ar.getString(i)
                    // The first entry is added without a separator, so the result never starts
                    // with blank lines.
                    trimmedString = if (trimmedString.isEmpty()) {
                        trimmedString + stri
                    } else {
                        "$trimmedString\n\n$stri"
                    }
                }
            }
        } catch (e: Exception) {
            trimmedString = message
        }

        return trimmedString
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_security_new, container, false)
        // Must run before the view is returned, because every lateinit view and the shared
        // listener are bound here.
        initUI()
        return mView
    }

    private fun initUI() {
        // When the JSON is null, the names and account_type stay "" and the image link is never
        // set; a missing key makes getString throw a JSONException that nothing here catches.
        if (BaseActivity.accountDetailsJSON != null) {
            val jsonObj = JSONObject(BaseActivity.accountDetailsJSON)
            secret_image = jsonObj.getString("secure_image")
            account_type = jsonObj.getString("account_group_type")
            username= jsonObj.getString("username")
            uchat_name=jsonObj.getString("uchat_name")
        }
        // Order matters: initImageView reads secret_image and initTextView reads uchat_name and
        // username, so both run after the JSON fields are copied.
        initLayout()

        initGridView()

        initImageView()


        initTextView()
        initButton()
        initEdittext()
        // Both branches hide the uba and upa buttons and differ only in the endpoint; an empty
        // account_type leaves security_image_link unassigned.
        if (!account_type.isNullOrEmpty()) {
            if (account_type == "Basic") {
                security_image_link = "/api/secure-image/uba"
                security_uba_button.visibility = View.GONE
                security_upa_button.visibility = View.GONE
            } else {
                security_image_link = "/api/secure-image/upa"
                security_uba_button.visibility = View.GONE
                security_upa_button.visibility = View.GONE
            }
        }

        // Registers the shared listener on these six views; clickListener then dispatches on the
        // view id.
        iv_edit.setOnClickListener (clickListener)
        security_transPinEdit.setOnClickListener (clickListener)
        security_pin_cancel_button.setOnClickListener (clickListener)
        security_pin_confirm_button.setOnClickListener (clickListener)
        security_image_confirm_button.setOnClickListener (clickListener)
        security_image_cancel_button.setOnClickListener (clickListener)

    }

    private fun initGridView() {
        security_imageGridView = mView!!.findViewById(R.id.security_imageGridView)
        // An inner class instance, so the click can write the selection into this fragment's
        // fields.
        security_imageGridView!!.onItemClickListener = GridViewItemClickListener()
    }


    /**
     * "No" only returns to the main layout; any other value also posts the selected image. Both
     * paths restore main_layout first, so the progress bar and result dialog appear over the main
     * screen.
     */
    private fun performAction(actionName: String) {
        if (actionName == "No") {
            main_layout.visibility = View.VISIBLE
            security_security_image_layout.visibility = View.GONE
        } else {
            main_layout.visibility = View.VISIBLE
            security_security_image_layout.visibility = View.GONE
            postSecureImageAsyntask().execute()
        }
    }


    private fun initEdittext() {


        security_current_password = mView.findViewById(R.id.security_current_password)
        security_new_password = mView.findViewById(R.id.security_new_password)
        security_retype_password = mView.findViewById(R.id.security_retype_password)


        security_current_pin = mView.findViewById(R.id.security_current_pin)
        security_new_pin = mView.findViewById(R.id.security_new_pin)
        security_retype_pin = mView.findViewById(R.id.security_retype_pin)

        // Hides the mismatch error as soon as the retyped password is edited, so an error from a
        // previous confirm does not linger; edits to the new-password field do not clear it.
        security_retype_password.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                security_txt_password_error.visibility = View.GONE
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // Same behaviour for the PIN form: any edit to the retyped PIN, deletions included, hides
        // the PIN mismatch error.
        security_retype_pin.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                security_txt_pin_error.visibility = View.GONE
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

    }

    private fun initButton() {
        security_image_confirm_button = mView!!.findViewById(R.id.security_image_confirm_button)
        security_image_cancel_button = mView!!.findViewById(R.id.security_image_cancel_button)
        security_transPinEdit = mView!!.findViewById(R.id.security_transPinEdit)
        security_upa_button = mView!!.findViewById(R.id.security_upa_button)
        security_uba_button = mView!!.findViewById(R.id.security_uba_button)
        security_pin_confirm_button = mView!!.findViewById(R.id.security_pin_confirm_button)
        security_pin_cancel_button = mView!!.findViewById(R.id.security_pin_cancel_button)


    }

    private fun initTextView() {
        security_txt_password_error = mView!!.findViewById(R.id.security_txt_password_error)
        security_txt_pin_error = mView!!.findViewById(R.id.security_txt_pin_error)
        val tvProfileName=mView!!.findViewById<TextView>(R.id.tvProfileName)
        tvProfileName.text=uchat_name
        val tvZappId=mView!!.findViewById<TextView>(R.id.tvZappId)
        tvZappId.text=username
    }

    /**
     * Prefers the image URL cached on BaseActivity over the one in the account JSON; the !!
     * requires BaseActivity.securityImage to be non-null here.
     */
    private fun initImageView() {
        iv_edit=mView!!.findViewById(R.id.iv_edit)
        security_profilePic = mView!!.findViewById(R.id.security_profilePic)
        val savedImage: String? = BaseActivity.securityImage
        if (!savedImage!!.isNullOrEmpty()) {
            // The placeholder drawable is shown while Picasso loads the image, and also stays in
            // place if loading fails.
            val picasso = Picasso.get().load(BaseActivity.securityImage).placeholder(R.drawable.ic_upay_home)
            picasso.into(security_profilePic)
        } else {
            if(!secret_image.isNullOrEmpty()) {
                val picasso = Picasso.get().load(secret_image).placeholder(R.drawable.ic_upay_home)
                picasso.into(security_profilePic)
            }
        }
    }

    private fun initLayout() {
        main_layout = mView!!.findViewById(R.id.main_layout)
        security_security_image_layout = mView!!.findViewById(R.id.security_security_image_layout)

    }


    /**
     * An empty field returns without any message. Each PIN must be exactly 6 characters long,
     * since the length checks reject both shorter and longer input: "12345" shows "Invalid Old
     * Pin". Checks run in order and only the first failure is reported. Nothing compares the old
     * PIN with the new one.
     */
    private fun performPinChange() {
        old_pin = security_current_pin.text.toString()
        new_pin = security_new_pin.text.toString()
        retype_pin = security_retype_pin.text.toString()

        if (old_pin.isEmpty()) {
            return
        } else if (new_pin.isEmpty()) {
            return
        } else if (retype_pin.isEmpty()) {
            return
        } else if (old_pin.length < 6 || old_pin.length > 6) {
            Toast.makeText(activity, "Invalid Old Pin", Toast.LENGTH_SHORT).show()
            return
        } else if (new_pin.length < 6 || new_pin.length > 6) {
            Toast.makeText(activity, "Invalid New Pin", Toast.LENGTH_SHORT).show()
            return
        } else if (retype_pin.length < 6 || retype_pin.length > 6) {
            Toast.makeText(activity, "Invalid Retyped Pin", Toast.LENGTH_SHORT).show()
            return
        } else if (new_pin != retype_pin) {
            security_txt_pin_error.visibility = View.VISIBLE
            return
        } else {
            // The request is sent only after new and retyped PINs match, so the task can send
            // retype_pin as the new PIN.
            security_txt_pin_error.visibility = View.GONE
            postPinChangeAsyntask().execute()
        }
    }


    /**
     * As a side effect, copies all three fields into the properties read by
     * postPasswordChangeAsyntask. Lengths 8 to 12 inclusive pass, so 7 characters are rejected and
     * 12 are accepted. A mismatch shows the inline error instead of a toast. Returns true only
     * when every check passes.
     */
    private fun isValidPassword(): Boolean {
        old_password = security_current_password.text.toString()
        new_password = security_new_password.text.toString()
        retype_password = security_retype_password.text.toString()
        if (old_password.isEmpty()) {
            Toast.makeText(activity, "Please fill in the Old Password", Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (new_password.isEmpty()) {
            Toast.makeText(activity, "Please fill in the New Password", Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (retype_password.isEmpty()) {
            Toast.makeText(activity, "Please fill in Retyped Password", Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (old_password.length < 8 || old_password.length > 12) {
            Toast.makeText(activity, "Incorrect current password entered.", Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (new_password.length < 8 || new_password.length > 12) {
            Toast.makeText(activity, "Invalid New Password", Toast.LENGTH_SHORT).show()
            return false
        } else if (retype_password.length < 8 || retype_password.length > 12) {
            Toast.makeText(activity, "Invalid Retyped Password", Toast.LENGTH_SHORT).show()
            return false
        } else if (new_password != retype_password) {
            security_txt_password_error.visibility = View.VISIBLE
            return false
        }



        return true
    }


    /**
     * execute returns at once and onPostExecute runs later on this main thread, so the clear below
     * always runs before the new items are appended.
     */
    private fun requestSecurityImages() {
        getSecurityImagesAsyntask().execute()
        imageItems.clear()

    }


    /**
     * Not cancelable, so the dialog can only be closed with Okay; the empty listener relies on the
     * default dismissal of AlertDialog buttons.
     */
    private fun requestMessage(tac_status: String) {

        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("Zapp")
            .setMessage(tac_status)
            .setPositiveButton(
                "Okay",
                DialogInterface.OnClickListener { dialog, which ->
                })
            .show()

    }

    private fun clearEditPasswordFields() {


    }

    private fun clearEditPinFields() {


    }

    /**
     * Dispatches on the view id: two ids open separate activities, and the rest drive the
     * in-screen image, PIN and password forms.
     */
    private val clickListener = View.OnClickListener { v ->
        when(v.id)
        {
            R.id.iv_edit ->  startActivity(Intent(context, SecurityImageChangeActivity::class.java))
            R.id.security_transPinEdit ->  startActivity(Intent(context!!, SecurityTransactionPinChangeActivity::class.java))
            R.id.security_image_confirm_button -> {
                // sSelected is a class-level value on the adapter, written by
                // GridViewItemClickListener; a negative value means no cell has been chosen.
                if (SecurityImageAdapter.sSelected < 0) {
                    Toast.makeText(activity, "Please select an image", Toast.LENGTH_SHORT).show()
                } else {
                    performAction("Yes")
                }
            }
            R.id.security_image_cancel_button -> performAction("No")



            R.id.security_pin_cancel_button -> clearEditPinFields()
            R.id.security_pin_confirm_button -> performPinChange()
            R.id.security_password_cancel_button -> clearEditPasswordFields()
            // Validation has to run first, because it fills the password fields the task sends.
            R.id.security_password_confirm_button -> if (isValidPassword()) {
                postPasswordChangeAsyntask().execute()
            }
        }
    }

    private inner class GridViewItemClickListener : AdapterView.OnItemClickListener {

        /**
         * Reads the position straight from imageItems, which works because the adapter was built
         * over this same list.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val item = imageItems!![position]


            getImageCode = item.id
            getImagePath = item.image_path
            // Redraws the grid so the adapter can highlight the newly selected position.
            SecurityImageAdapter.sSelected = position
            securityImageAdapter!!.notifyDataSetChanged()

        }
    }

    /**
     * Sends a GET with only an Accept header, without a bearer token. Failures in Execute1 are
     * printed and swallowed, so onPostExecute decides the outcome from whatever client.response
     * holds.
     */
    private inner class getSecurityImagesAsyntask : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + security_image_link)
            client.AddHeader("Accept", "application/json")

            try {

                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {
            // A null or empty body shows the generic string resource instead of parsing.
            if (getResult != null && getResult!!.isNotEmpty()) {
                try {
                    val obj = JSONObject(getResult)

                    // "data" is read as a string and then parsed again, so it has to be a JSON
                    // array.
                    val jsonArray = JSONArray(obj.getString("data"))
                    Log.d("jsonarray", jsonArray.toString())
                    val size = jsonArray.length()

                    // With no images the picker stays hidden and the user remains on the main
                    // layout.
                    if (size == 0) {
                        security_security_image_layout.visibility = View.GONE
                        main_layout!!.visibility = View.VISIBLE
                        requestMessage("No Image Found")
                    } else {

                        for (i in 0 until size) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val id = jsonObject.getString("id")
                            val image_path = jsonObject.getString("image_path")
                            var image_file = ""
                            // Uses the same "Basic" rule as initUI to choose which image field
                            // fills each grid item.
                            if (account_type == "Basic") {
                                image_file = jsonObject.getString("uba_image")
                            } else {
                                image_file = jsonObject.getString("upa_image")
                            }


                            imageItems.add(SecurityImagesObject(id, image_file, image_path))

                        }
                        // Switches to the picker and builds a new adapter over imageItems on each
                        // successful load.
                        security_security_image_layout.visibility = View.VISIBLE
                        main_layout!!.visibility = View.GONE
                        securityImageAdapter =
                            SecurityImageAdapter(
                                activity,
                                R.layout.adapter_security_image_new,
                                imageItems
                            )

                        // Set the Adapter to GridView
                        security_imageGridView!!.adapter = securityImageAdapter
                    }

                } catch (e: Exception) {
                    // Any parse failure, such as an item missing "id", ends the loop; items
                    // already added stay in imageItems.
                    requestMessage("Something went wrong")
                }

                super.onPostExecute(result)
            } else {
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
            }
        }


    }

    /**
     * Sends a POST with the bearer token from PrefManager, an "sk" value from
     * BaseActivity.getSK("editSecureImage"), the current password as uop and the retyped password
     * as up.
     */
    private inner class postPasswordChangeAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/cp")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("uop", old_password)
            // The retyped password is sent, which isValidPassword has confirmed equals
            // new_password.
            client.AddParam("up", retype_password)

            try {

                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getPasswordResult = client.response

            return ""
        }

        override fun onPostExecute(result: String) {
            // The progress bar is cancelled before the response is checked, so later
            // cancelProgress calls only repeat this one.
            AppProgressBar.getInstance().cancelProgress()

            if (getPasswordResult != null && getPasswordResult!!.isNotEmpty()) {
                try {
                    val obj = JSONObject(getPasswordResult)
                    // A present, non-null "error" is flattened by trimMessage; otherwise "data"
                    // must parse as a JSON object, or the catch shows "Something went wrong".
                    if (!obj.isNull("error")) {
                        val message = obj.getString("error")
                        val message_str = trimMessage(message)
                        AppProgressBar.getInstance().cancelProgress()
                        requestMessage(message_str)
                    } else {
                        val data = obj.getString("data")
                        val settings_obj = JSONObject(data)
                        Log.d("settings_response", settings_obj.toString())
                        val security_image_path_response = settings_obj.toString()
                        if (!security_image_path_response.isNullOrEmpty()) {
                            requestMessage("Account password changed successfully")
                        } else {
                            requestMessage("Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    requestMessage("Something went wrong")
                }

                super.onPostExecute(result)
            } else {
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
                AppProgressBar.getInstance().cancelProgress()
            }
        }
    }
    /**
     * Same request and response handling as the password task, posting to edit-pin with
     * old_transaction_pin and the retyped PIN as transaction_pin.
     */
    private inner class postPinChangeAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/edit-pin")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("old_transaction_pin", old_pin)
            client.AddParam("transaction_pin", retype_pin)

            try {

                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getPinResult = client.response

            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()

            if (getPinResult != null && getPinResult!!.isNotEmpty()) {
                try {
                    val obj = JSONObject(getPinResult)
                    // The "error" value goes through trimMessage, so a server error object whose
                    // message holds arrays of text is shown as one entry per paragraph.
                    if (!obj.isNull("error")) {
                        val message = obj.getString("error")
                        val message_str = trimMessage(message)
                        AppProgressBar.getInstance().cancelProgress()
                        requestMessage(message_str)
                    } else {
                        val data = obj.getString("data")
                        val settings_obj = JSONObject(data)
                        val security_image_path_response = settings_obj.toString()
                        if (!security_image_path_response.isNullOrEmpty()) {
                            requestMessage("Transaction PIN has been successfully changed")
                            clearEditPinFields()
                        } else {
                            requestMessage("Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    requestMessage("Something went wrong")
                }

                super.onPostExecute(result)
            } else {
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
                AppProgressBar.getInstance().cancelProgress()
            }
        }
    }


    /**
     * The confirm handler starts this only once sSelected is non-negative, and a grid click sets
     * sSelected together with getImageCode, which is sent as secure_image_id.
     */
    private inner class postSecureImageAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/edit-secure-image")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("secure_image_id", getImageCode)

            try {

                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getSecureImageResult = client.response

            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()

            if (getSecureImageResult != null && getSecureImageResult!!.isNotEmpty()) {
                try {
                    val obj = JSONObject(getSecureImageResult)
                    if (!obj.isNull("error")) {
                        val message = obj.getString("error")
                        val message_str = trimMessage(message)
                        requestMessage(message_str)
                    } else {
                        val data = obj.getString("data")
                        val settings_obj = JSONObject(data)
                        val security_image_path_response = settings_obj.toString()
                        if (!security_image_path_response.isNullOrEmpty()) {
                            // On success only the profile circle changes: neither
                            // BaseActivity.securityImage nor secret_image is updated here, and an
                            // empty path leaves the old picture in place.
                            if (getImagePath.isNotEmpty()) {
                                val picasso = Picasso.get().load(getImagePath)
                                    .placeholder(R.drawable.ic_upay_home)
                                picasso.into(security_profilePic)
                            }
                        } else {
                            requestMessage("Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    requestMessage("Something went wrong")
                }

                super.onPostExecute(result)
            } else {
                // The progress bar was already cancelled at the top of onPostExecute, so this path
                // only needs the dialog.
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
            }
        }
    }

}
