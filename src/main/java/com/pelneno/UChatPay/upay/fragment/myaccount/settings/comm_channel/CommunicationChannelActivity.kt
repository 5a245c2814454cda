/*
 * Shows a settings screen where the user switches account contact by SMS, call and email on or
 * off, with one master toggle that drives all three. On create it reads the username from
 * BaseActivity.accountDetailsJSON and asks CommChannelViewModel for the stored settings. The reply
 * arrives in onRequestComplete, which records the server values as a baseline and sets the toggles
 * to match. Toggle listeners compare each new state against that baseline, and the update button
 * only sends a request after at least one change flag is set. A successful update moves the
 * baseline to the values that were sent.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.customview.LeavingNowBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.viewmodel.CommChannelViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility
import com.zcw.togglebutton.ToggleButton

import org.json.JSONObject

class CommunicationChannelActivity : AppCompatActivity(), ServiceCallBack, LeavingNowBottomDialogFragment.OnClickLeavingNowButton {
    lateinit var commChannelViewModel : CommChannelViewModel
    /**
     * Master on/off state as last reported by the server; optInt in onRequestComplete leaves it 0
     * when the key is absent.
     */
    var communication_status = 0
    var sms_status = 0         //holds current status of toggle button (0,1)
    var email_status = 0
    var call_status = 0
    /**
     * Set by the master toggle listener and compared there against communication_status to decide
     * whether all channels count as changed.
     */
    var communication_flag = 0  //single update (0,1)
    /**
     * Per-channel flags sent with the update request: 1 marks a channel whose state differs from
     * its baseline, or every channel after any master toggle change.
     */
    var sms_flag = 0
    var email_flag = 0
    var call_flag = 0
    /**
     * Baseline for the change checks: loaded from the fetch reply and overwritten with the sent
     * statuses after a successful update.
     */
    var response_sms_status = 0 //responsed status of toggle button (0,1)
    var response_call_status = 0
    var response_email_status = 0

    /**
     * Only validateButton reads these; any one of them being true makes the update button active.
     */
    private var isCommChannelChanged = false
    private var isSmsChanged = false
    private var isCallChanged = false
    private var isEmailChanged = false

    private var isClickable = false

    lateinit var controller_layout : LinearLayout
    lateinit var channel_update_button : Button
    lateinit var comm_channel_toggle : ToggleButton
    lateinit var username : String

    lateinit var sms_toggle : ToggleButton
    lateinit var call_toggle : ToggleButton
    lateinit var email_toggle : ToggleButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_communication_channel)

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.statusBarColor = ContextCompat.getColor(this,R.color.zap_red_color)
        }

        // Must run before the first web call, which reads the lateinit username; if
        // accountDetailsJSON is null, username stays unset and the screen closes.
        getData()
        if (!::username.isInitialized) {
            finish()
            return
        }

        initView()
        initToolbar()
        setListeners()
        commChannelViewModel = CommChannelViewModel()
        commChannelViewModel.callChannelWebservice(this,this,ServiceCallBack.API_COMM_CHANNEL,username)
    }

    private fun getData(){

        if(BaseActivity.accountDetailsJSON != null ){
            var demoJSON = JSONObject(BaseActivity.accountDetailsJSON)
            Log.d("accountDetailsJSON", demoJSON.toString())

            // org.json getString throws when the key is missing, and that exception is not caught
            // here.
            username = demoJSON.getString("username")


        }
    }

    private fun setListeners() {
        // Turning the master toggle on or off forces all three channels to the same state and
        // marks all their flags as 1. For example, with communication_status 1, switching the
        // master off gives communication_flag 0, and every status becomes 0. Because 0 differs
        // from 1, all four changed markers are set. If the new state equals communication_status,
        // the markers are not cleared here.
        comm_channel_toggle.setOnToggleChanged {
            if (it.toString() == "true") {
                communication_flag = 1
                controller_layout.visibility = View.VISIBLE
                sms_toggle.setToggleOn()
                email_toggle.setToggleOn()
                call_toggle.setToggleOn()
            } else {
                communication_flag = 0
                controller_layout.visibility = View.GONE
                sms_toggle.setToggleOff()
                email_toggle.setToggleOff()
                call_toggle.setToggleOff()
            }
            sms_flag=1
            call_flag=1
            email_flag=1


            sms_status=communication_flag
            call_status=communication_flag
            email_status=communication_flag

            if (communication_flag != communication_status) {
                isCommChannelChanged = true
                isSmsChanged = true
                isCallChanged = true
                isEmailChanged = true
            }
            validateButton()

        }

        // Example: with response_sms_status 1, switching SMS off gives sms_status 0 and sms_flag
        // 1, and the button turns active. Switching it back on makes 1 equal 1 again, which clears
        // isSmsChanged and sets sms_flag to 0. The button greys out again only if no other marker
        // is still set.
        sms_toggle.setOnToggleChanged {
            if (it.toString() == "true") {
                sms_status = 1
            } else {
                sms_status = 0
            }
            isSmsChanged = sms_status != response_sms_status
            if (isSmsChanged) {
                sms_flag = 1
            } else {
                sms_flag = 0
            }
            validateButton()
        }
        call_toggle.setOnToggleChanged {
            if (it.toString() == "true") {
                call_status = 1
            } else {
                call_status = 0
            }
            isCallChanged = call_status != response_call_status
            if (isCallChanged) {
                call_flag = 1
            } else {
                call_flag = 0
            }
            validateButton()
        }
        email_toggle.setOnToggleChanged {
            if (it.toString() == "true") {
                email_status = 1
            } else {
                email_status = 0
            }
            isEmailChanged = email_status != response_email_status
            if (isEmailChanged) {
                email_flag = 1
            } else {
                email_flag = 0
            }
            validateButton()
        }
        channel_update_button.setOnClickListener {
            // perform action here when user clicks on button
            if (isClickable) {
                Log.d("sms_status", sms_status.toString())
                Log.d("sms_flag", sms_flag.toString())
                Log.d("call_status", call_status.toString())
                Log.d("call_flag", call_flag.toString())
                Log.d("email_status", email_status.toString())
                Log.d("email_flag", email_flag.toString())

                commChannelViewModel.callUpdateChannelWebservice(this,this,
                    ServiceCallBack.API_UPDATE_COMM_CHANNEL,username,call_status.toString(),
                    sms_status.toString(),email_status.toString(),sms_flag.toString(),
                    email_flag.toString(),call_flag.toString())


            }
        }
        // This replaces the back-press listener that initToolbar set earlier on the same view,
        // because a view holds a single click listener. Tapping it therefore opens the leaving
        // dialog, and finishing happens in onLeavingNowButtonClick.
        findViewById<ImageView>(R.id.imageView3).setOnClickListener {
            val actionBottomDialog = LeavingNowBottomDialogFragment.newInstance(this@CommunicationChannelActivity,"")!!
            actionBottomDialog.show(supportFragmentManager, "ActionBottomDialogFragment.TAG")
        }

    }

    /**
     * Only the background drawable and isClickable depend on the change markers; the text colour
     * is white in both branches.
     */
    private fun validateButton() {
        if (!isCommChannelChanged && !isSmsChanged && !isCallChanged && !isEmailChanged) {
            channel_update_button.setTextColor(ContextCompat.getColor(this, R.color.white))
            channel_update_button.setBackgroundResource(R.drawable.button_round_grey)
            isClickable = false
        } else {
            channel_update_button.setTextColor(ContextCompat.getColor(this, R.color.white))
            channel_update_button.setBackgroundResource(R.drawable.button_round)
            isClickable = true
        }
    }


    private fun initToolbar() {
        val sTitle = findViewById<TextView>(R.id.tlTitle)
        sTitle.text = getString(R.string.communication_channel)

        val menu = findViewById<ImageView>(R.id.imageView3)
        menu.setOnClickListener {
            onBackPressed()
        }


    }

    private fun initView() {
        comm_channel_toggle = findViewById(R.id.comm_channel_toggle)

        sms_toggle = findViewById(R.id.sms_toggle)
        call_toggle = findViewById(R.id.call_toggle)
        email_toggle = findViewById(R.id.email_toggle)

        controller_layout = findViewById(R.id.controller_layout)
        channel_update_button = findViewById(R.id.channel_update_button)

        // Hidden until the fetched communication_status, or a master toggle change, shows it.
        controller_layout.visibility = View.GONE

    }

    /**
     * Mirrors the fetched values onto the toggles. The master toggle follows communication_status,
     * while each channel toggle follows its own response value.
     */
    private fun setToggleState() {

        if (communication_status != 0) {
            comm_channel_toggle.setToggleOn()
            controller_layout.visibility = View.VISIBLE
        }else{
            comm_channel_toggle.setToggleOff()
            controller_layout.visibility = View.GONE
        }
        if (response_call_status != 0) {
            call_toggle.setToggleOn()
        }else{
            call_toggle.setToggleOff()
        }
        if (response_sms_status != 0) {
            sms_toggle.setToggleOn()
        }else{
            sms_toggle.setToggleOff()
        }
        if (response_email_status != 0) {
            email_toggle.setToggleOn()
        }else{
            email_toggle.setToggleOff()
        }

    }


    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    /**
     * The request type is chosen by apiNumber: API_COMM_CHANNEL loads settings and
     * API_UPDATE_COMM_CHANNEL confirms a save. Parse failures, such as a missing "data" object,
     * are only printed.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_COMM_CHANNEL){
            try {
                val jsonObject = JSONObject(result.toString())
                val data = jsonObject.getJSONObject("data")
                communication_status = data.optInt("communication_status")
                response_call_status = data.optInt("call_status")
                response_sms_status = data.optInt("sms_status")
                response_email_status = data.optInt("email_status")

                // The current statuses start equal to the baseline, so an untouched channel
                // compares as unchanged in its listener.
                sms_status = response_sms_status
                call_status = response_call_status
                email_status = response_email_status

                setToggleState()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        else if (apiNumber == ServiceCallBack.API_UPDATE_COMM_CHANNEL) {
            try {
                val jsonObject = JSONObject(result.toString())
                val data = jsonObject.getJSONObject("data")
                var status = data.getString("status")


                // The comparison ignores case. Any other status leaves the baseline unchanged, so
                // the same changes can be sent again. On success the change markers and button
                // state stay as they were.
                if (status.equals("success",true)) {
                    response_sms_status = sms_status
                    response_call_status = call_status
                    response_email_status = email_status
                    Utility.instance.showSuccessDialog(this, "Upgrade Successful!", "Great! Your account details have been updated.")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The passed value is ignored; any click closes the screen.
     */
    override fun onLeavingNowButtonClick(value: Boolean) {
        finish()

    }
}
