/*
 * Shows the account's settings and sends the user's edits to the server: three numeric limits
 * chosen with seek bars and plus/minus image buttons, three on/off flags with toggles, and a
 * language choice. onCreateView runs initData first, which reads the cached account JSON into
 * fields and picks the seek bar maxima from the account group type. It then runs initUI, which
 * binds the views and seeds them from those fields. Toggle and language listeners write the flag
 * fields, while the seek bars and buttons only update the number text views. The confirm button
 * starts an AsyncTask that posts the flags and the texts of the number views, and its result
 * dialog's OK asks the view model to reload account details.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.settings

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel
import com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.CommunicationChannelActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager

import org.json.JSONObject

class SettingsFragment : Fragment(), ServiceCallBack {

    private val TAG = SettingsFragment::class.java.simpleName
    lateinit var mView: View
    /**
     * Maxima for the three seek bars. They stay 0 unless initData finds a non-empty
     * account_group_type, and then all three take the same per-group size.
     */
    var wallet_size_highest_value: Int = 0
    var transfer_limit_highest_value: Int = 0
    var tac_highest_value: Int = 0
    /**
     * Raw response body, written by doInBackground on the worker thread and read by onPostExecute
     * on the main thread; the task's return value does not carry it.
     */
    private var getSettingsResult: String? = null

    private var pChangeSettingsProgress: ProgressDialog? = null

    lateinit var wallet_sizeSeekBar: SeekBar
    lateinit var transfer_limit_sizeSeekBar: SeekBar
    lateinit var amount_to_prompt_sizeSeekBar: SeekBar

    lateinit var wallet_sizeNumber: TextView
    lateinit var transfer_limit_integer_number: TextView
    lateinit var amount_to_prompt_integer_number: TextView

    lateinit var wallet_size_lowestPrice: TextView
    lateinit var wallet_size_highestPrice: TextView
    lateinit var transfer_limit_lowestPrice: TextView
    lateinit var transfer_limit_highestPrice: TextView
    lateinit var amount_to_prompt_lowestPrice: TextView
    lateinit var amount_to_prompt_highestPrice: TextView

    lateinit var wallet_size_decrease: ImageView
    lateinit var wallet_size_increase: ImageView
    lateinit var transfer_limit_decrease: ImageView
    lateinit var transfer_limit_increase: ImageView
    lateinit var amount_to_prompt_decrease: ImageView
    lateinit var amount_to_prompt_increase: ImageView

    lateinit var settings_confirm_button: Button
    lateinit var comm_channel_button: Button


    lateinit var notification_toggle: com.zcw.togglebutton.ToggleButton
    lateinit var fingerprint_toggle: com.zcw.togglebutton.ToggleButton

    lateinit var transfer_tac_toggle: com.zcw.togglebutton.ToggleButton

    lateinit var englishLanguageButton: ToggleButton

    /**
     * Starting values read from the account JSON. Moving a seek bar never writes back to these;
     * the post reads the number text views instead.
     */
    var wallet_size: Int = 0
    var transfer_limit: Int = 0
    var amount_to_prompt: Int = 0
    /**
     * Per-group limits; initData copies one of them into all three seek bar maxima.
     */
    var uba_account_size: Int = 0
    var upa_account_size: Int = 0

    lateinit var account_type: String

    /**
     * Flags sent as "0" or "1". Any non-zero value from the JSON turns its toggle on, and the
     * toggle listeners reset the field to exactly 0 or 1.
     */
    var account_notication: Int = 0
    var account_fingerprint: Int = 0
    var account_tac: Int = 0

    lateinit var mHomeScreenActivityViewModel: HomeScreenActivityViewModel

    /**
     * Steps used by clickListener; both are added to the current progress, so decreasing adds -1.
     */
    var toBeIncreasedBy: Int = 1
    var toBeDecreasedBy: Int = -1

    /**
     * Kept when there is no account JSON or it lacks language_id.
     */
    var account_language: Int = 195

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A new view model on every view creation; only requestMessage uses it, to refetch account
        // details.
        mHomeScreenActivityViewModel = HomeScreenActivityViewModel();

        mView = inflater.inflate(R.layout.fragment_settings, container, false)
        // Must run before initUI, because the seek bar maxima, progress and toggle states are all
        // taken from the fields set here.
        initData()
        initUI()
        return mView
    }

    private fun initData() {
        // With no cached JSON every field keeps its default, so all seek bars get a maximum of 0.
        if (BaseActivity.accountDetailsJSON != null) {
            // The org.json constructor throws JSONException on malformed text, and nothing here
            // catches it.
            var jsonObj = JSONObject(BaseActivity.accountDetailsJSON)

            // A missing or mistyped key leaves only that field at its default, and the other
            // keys are still read. A missing account_type is empty, so the length check below
            // skips it.
            account_type = jsonObj.optString("account_group_type")
            wallet_size = jsonObj.optInt("wallet_size", wallet_size)
            transfer_limit = jsonObj.optInt("per_trans_limit", transfer_limit)
            amount_to_prompt = jsonObj.optInt("tac_threshold", amount_to_prompt)
            uba_account_size = jsonObj.optInt("uba_account_size", uba_account_size)
            upa_account_size = jsonObj.optInt("upa_account_size", upa_account_size)
            account_notication = jsonObj.optInt("notification", account_notication)
            account_fingerprint = jsonObj.optInt("fingerprint", account_fingerprint)
            account_tac = jsonObj.optInt("tac", account_tac)
            account_language = jsonObj.optInt("language_id", account_language)

            if (account_type.length != 0) {
                // Exact, case-sensitive match: "Basic" uses uba_account_size, and any other
                // non-empty group uses upa_account_size. For example, with uba_account_size 500, a
                // Basic account gets 500 as every maximum.
                if (account_type.equals("Basic")) {
                    wallet_size_highest_value = uba_account_size
                    transfer_limit_highest_value = uba_account_size
                    tac_highest_value = uba_account_size
                } else {
                    wallet_size_highest_value = upa_account_size
                    transfer_limit_highest_value = upa_account_size
                    tac_highest_value = upa_account_size
                }
            }
        }
    }

    private fun initUI() {


        initTextViews()
        initSeekBars()
        initImageViews()
        initToggleButtons()
        initLanguageButtons()
        initButton()
    }


    private fun initButton() {
        settings_confirm_button = mView.findViewById(R.id.settings_confirm_button)
        comm_channel_button = mView.findViewById(R.id.comm_channel_button)


        settings_confirm_button.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // A new task per click, since an AsyncTask instance can be executed only once.
                postSettingsChangeAsyntask().execute()

            }
        })

        comm_channel_button.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                startActivity(Intent(context, CommunicationChannelActivity::class.java))

            }
        })


    }

    private fun initSeekBars() {
        wallet_sizeSeekBar = mView.findViewById(R.id.wallet_sizeSeekBar)
        transfer_limit_sizeSeekBar = mView.findViewById(R.id.transfer_limit_sizeSeekBar)
        amount_to_prompt_sizeSeekBar = mView.findViewById(R.id.amount_to_prompt_sizeSeekBar)


        wallet_sizeSeekBar.incrementProgressBy(0)


        // The maxima are set before the progress values because SeekBar clamps progress to its
        // current maximum (100 by default). For example, wallet_size 300 with a maximum of 500
        // would otherwise be cut to 100.
        wallet_sizeSeekBar.setMax(wallet_size_highest_value)
        transfer_limit_sizeSeekBar.setMax(transfer_limit_highest_value)
        amount_to_prompt_sizeSeekBar.setMax(tac_highest_value)

        // A stored value above the maximum is clamped on the bar, but the text views below still
        // show the unclamped stored value.
        wallet_sizeSeekBar.setProgress(wallet_size)
        transfer_limit_sizeSeekBar.setProgress(transfer_limit)
        amount_to_prompt_sizeSeekBar.setProgress(amount_to_prompt)

        wallet_sizeNumber.text = wallet_size.toString()
        transfer_limit_integer_number.text = transfer_limit.toString()
        amount_to_prompt_integer_number.text = amount_to_prompt.toString()

        wallet_sizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                // Only drags by the user update the text here; programmatic setProgress calls from
                // clickListener write the text themselves.
                if (b) {
                    // A drag to 0 shows "1" while the bar stays at 0. The posted wallet_size is
                    // the text, so it is sent as 1.
                    if (i < 1) {
                        wallet_sizeNumber.text = 1.toString()
                    } else
                        wallet_sizeNumber.text = i.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // No fromUser check, so this also fires on setProgress from clickListener. The click
        // handler then overwrites the text with the real progress.
        transfer_limit_sizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                // Example: progress 1 and a tap on decrease gives setProgress(0). This listener
                // writes "1", then clickListener writes "0", so the shown and posted value is 0.
                if (i < 1) {
                    transfer_limit_integer_number.text = 1.toString()
                } else
                    transfer_limit_integer_number.text = i.toString()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        amount_to_prompt_sizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                if (i < 1) {
                    amount_to_prompt_integer_number.text = 1.toString()
                } else
                    amount_to_prompt_integer_number.text = i.toString()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }


    private fun requestMessage(tac_status: String) {
        // activity!! throws if the fragment is detached; onPostExecute checks isAdded before
        // calling this.
        AlertDialog.Builder(activity!!)
            .setCancelable(false)
            .setTitle("Zapp")
            .setMessage(tac_status)
            .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {

                    // OK refetches account details with this fragment as the ServiceCallBack, so
                    // the result arrives in onRequestComplete or onError with tag
                    // API_ACCOUNT_DETAILS.
                    mHomeScreenActivityViewModel.callFirstWebservice(activity!!,this@SettingsFragment,false, ServiceCallBack.API_ACCOUNT_DETAILS);

                }
            })
            .show()
    }


    /**
     * One listener for all six plus/minus images, dispatched on view id. SeekBar clamps progress
     * to [0, max], so plus at the maximum or minus at 0 leaves the bar unchanged. For example,
     * with max 500 and progress 500, plus calls setProgress(501), the bar stays at 500 and the
     * text shows "500".
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.wallet_size_increase -> {
                    // Progress is read back after setProgress, so the text shows the clamped value
                    // rather than the requested one.
                    wallet_sizeSeekBar.setProgress(wallet_sizeSeekBar.getProgress() + toBeIncreasedBy);
                    wallet_sizeNumber.setText(wallet_sizeSeekBar.getProgress().toString())
                }
                R.id.wallet_size_decrease -> {
                    wallet_sizeSeekBar.setProgress(wallet_sizeSeekBar.getProgress() + toBeDecreasedBy);
                    wallet_sizeNumber.setText(wallet_sizeSeekBar.getProgress().toString())
                }
                R.id.transfer_limit_increase -> {
                    transfer_limit_sizeSeekBar.setProgress(transfer_limit_sizeSeekBar.getProgress() + toBeIncreasedBy);
                    transfer_limit_integer_number.setText(transfer_limit_sizeSeekBar.getProgress().toString())
                }
                R.id.transfer_limit_decrease -> {
                    transfer_limit_sizeSeekBar.setProgress(
                        transfer_limit_sizeSeekBar.getProgress() + toBeDecreasedBy
                    );
                    transfer_limit_integer_number.setText(transfer_limit_sizeSeekBar.getProgress().toString())
                }
                R.id.amount_to_prompt_increase -> {
                    amount_to_prompt_sizeSeekBar.setProgress(amount_to_prompt_sizeSeekBar.getProgress() + toBeIncreasedBy);
                    amount_to_prompt_integer_number.setText(amount_to_prompt_sizeSeekBar.getProgress().toString())
                }
                R.id.amount_to_prompt_decrease -> {
                    amount_to_prompt_sizeSeekBar.setProgress(
                        amount_to_prompt_sizeSeekBar.getProgress() + toBeDecreasedBy
                    );
                    amount_to_prompt_integer_number.setText(amount_to_prompt_sizeSeekBar.getProgress().toString())
                }
            }
        }
    }


    private fun initImageViews() {
        wallet_size_decrease = mView.findViewById(R.id.wallet_size_decrease)
        wallet_size_increase = mView.findViewById(R.id.wallet_size_increase)
        transfer_limit_decrease = mView.findViewById(R.id.transfer_limit_decrease)
        transfer_limit_increase = mView.findViewById(R.id.transfer_limit_increase)
        amount_to_prompt_decrease = mView.findViewById(R.id.amount_to_prompt_decrease)
        amount_to_prompt_increase = mView.findViewById(R.id.amount_to_prompt_increase)

        // Each image shares clickListener, so a new image id also needs a branch in its when
        // block.
        wallet_size_decrease.setOnClickListener(clickListener)
        wallet_size_increase.setOnClickListener(clickListener)
        transfer_limit_decrease.setOnClickListener(clickListener)
        transfer_limit_increase.setOnClickListener(clickListener)
        amount_to_prompt_decrease.setOnClickListener(clickListener)
        amount_to_prompt_increase.setOnClickListener(clickListener)
    }

    private fun initTextViews() {
        wallet_sizeNumber = mView.findViewById(R.id.wallet_sizeNumber)
        transfer_limit_integer_number = mView.findViewById(R.id.transfer_limit_integer_number)
        amount_to_prompt_integer_number = mView.findViewById(R.id.amount_to_prompt_integer_number)

        wallet_size_lowestPrice = mView.findViewById(R.id.wallet_size_lowestPrice)
        wallet_size_highestPrice = mView.findViewById(R.id.wallet_size_highestPrice)
        transfer_limit_lowestPrice = mView.findViewById(R.id.transfer_limit_lowestPrice)
        transfer_limit_highestPrice = mView.findViewById(R.id.transfer_limit_highestPrice)
        amount_to_prompt_lowestPrice = mView.findViewById(R.id.amount_to_prompt_lowestPrice)
        amount_to_prompt_highestPrice = mView.findViewById(R.id.amount_to_prompt_highestPrice)

        // The maxima come from initData and read "0" when there was no account JSON.
        wallet_size_highestPrice.text = "" + wallet_size_highest_value
        transfer_limit_highestPrice.text = "" + transfer_limit_highest_value
        amount_to_prompt_highestPrice.text = "" + tac_highest_value
    }

    private fun initLanguageButtons() {

        englishLanguageButton = mView.findViewById(R.id.englishLanguageButton)

        // Language id 195 is English; other ids leave the English button unchecked
        when (account_language) {
            // Ids 196 and 197 uncheck the button. Any id outside 195–197 matches no branch and
            // leaves the button in its layout state.
            195 -> englishLanguageButton.isChecked = true
            196 -> englishLanguageButton.isChecked = false
            197 -> englishLanguageButton.isChecked = false
        }

        // A click sets 195 whether it checked or unchecked the button, so after any click the post
        // sends 195.
        englishLanguageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                account_language = 195
            }
        })
    }

    private fun initToggleButtons() {
        notification_toggle = mView.findViewById(R.id.notification_toggle)
        fingerprint_toggle = mView.findViewById(R.id.fingerprint_toggle)

        transfer_tac_toggle = mView.findViewById(R.id.transfer_tac_toggle)

        // The initial states are set before the listeners are registered at 385, so these calls
        // cannot reach the listeners and leave the fields as read from the JSON.
        if (account_notication != 0) {
            notification_toggle.setToggleOn()
        } else {
            notification_toggle.setToggleOff()
        }
        if (account_fingerprint != 0) {
            fingerprint_toggle.setToggleOn()
        } else {
            fingerprint_toggle.setToggleOff()
        }
        if (account_tac != 0) {
            transfer_tac_toggle.setToggleOn()
        } else {
            transfer_tac_toggle.setToggleOff()
        }


        notification_toggle.setOnToggleChanged(object : com.zcw.togglebutton.ToggleButton.OnToggleChanged {
            override fun onToggle(on: Boolean) {
                // Comparing the string form with "false" is the same as testing !on.
                if (on.toString() == "false") {
                    account_notication = 0
                } else {
                    account_notication = 1
                }
            }
        })

        fingerprint_toggle.setOnToggleChanged(object : com.zcw.togglebutton.ToggleButton.OnToggleChanged {
            override fun onToggle(on: Boolean) {
                if (on.toString() == "false") {
                    account_fingerprint = 0
                } else {
                    account_fingerprint = 1
                }
            }
        })


        transfer_tac_toggle.setOnToggleChanged(object : com.zcw.togglebutton.ToggleButton.OnToggleChanged {
            override fun onToggle(on: Boolean) {
                if (on.toString() == "false") {
                    account_tac = 0
                } else {
                    account_tac = 1
                }
            }
        })
    }

    override fun onRequestComplete(result: Any, tag: Int) {

    }

    override fun onError(result: String, tag: Int) {

    }

    override fun onRequestCancel(result: String, tag: Int) {

    }


    /**
     * An inner class, so it can read the fragment's fields and views. doInBackground reads
     * TextView text from the worker thread.
     */
    private inner class postSettingsChangeAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            // Runs on the main thread before doInBackground; cancelProgress in onPostExecute
            // closes it.
            AppProgressBar.getInstance().showProgress(activity)


        }

        override fun doInBackground(vararg params: String): String? {

            // Endpoint built from BaseActivity's base URL; the bearer token comes from
            // PrefManager.
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/edit-setting");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            // Flags and language id go as strings of the fields. The three limits go as the number
            // views' text, not as the seek bar progress.
            client.AddParam("notification", "" + account_notication)
            client.AddParam("fingerprint", "" + account_fingerprint)
            client.AddParam("language_id", "" + account_language)
            client.AddParam("wallet_size", wallet_sizeNumber.text.toString())
            client.AddParam("per_trans_limit", transfer_limit_integer_number.text.toString())
            client.AddParam("tac", "" + account_tac)
            client.AddParam("tac_threshold", amount_to_prompt_integer_number.text.toString())

            // Failures are only printed. The response is still read afterwards, and onPostExecute
            // treats a null or empty body as failure.
            try {

                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getSettingsResult = client.getResponse()


            // The return value is not used; the response travels through getSettingsResult.
            return ""
        }

        override fun onPostExecute(result: String) {
            // Closed before the isAdded check, so the progress indicator is dismissed even when
            // the fragment has been detached.
            AppProgressBar.getInstance().cancelProgress()

            // After detach, resources and activity!! in requestMessage would throw, so no dialog
            // is shown.
            if (!isAdded) {
                return
            }

            if (getSettingsResult == null || getSettingsResult!!.length == 0) {

                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
                return
            }

            try {

                val jObject = JSONObject(getSettingsResult!!)


                // A present, non-null error holds a JSON object with a message. getString returns
                // either a string or the nested object's text, so both forms parse. For example,
                // {"error":{"message":"Invalid"}} shows "Invalid".
                if (!jObject.isNull("error")) {
                    var error_message = jObject.getString("error")
                    val json_Object = JSONObject(error_message)
                    error_message = json_Object.getString("message")

                    requestMessage(error_message)
                } else {
                    // data must parse as a JSON object; an array, a plain string or a missing key
                    // falls into the catch below. Even an empty object "{}" has text length 2 and
                    // counts as success.
                    var message = jObject.getString("data")
                    val json_Object = JSONObject(message)

                    Log.d("settings_response",json_Object.toString())
                    if (json_Object.toString().length != 0) {
                        requestMessage("Account settings changed successfully")
                    } else {
                        requestMessage("Something went wrong")
                    }
                }
            } catch (e: Exception) {
                // Covers every parse failure above, including an error object without a message.
                requestMessage("Something went wrong")
            }

            super.onPostExecute(result)
        }
    }


}
