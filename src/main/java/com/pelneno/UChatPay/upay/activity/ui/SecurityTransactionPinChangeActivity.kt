/*
 * Lets a signed-in user change a six-digit transaction PIN with an on-screen keypad. The user
 * enters the current PIN, then the new PIN, then a confirmation, all in one PinEntryEditText. The
 * instruction TextView's text serves as the step marker: onOkPressed compares it with fixed
 * strings to pick which field to fill, then clears the entry for the next step. Once the
 * confirmation matches the new PIN, PostPinChangeAsyntask posts the old and new PINs with a bearer
 * token and reports back through a SignUpHttpCallBack. On success a full-screen dialog leads back
 * to the home screen; on failure all three fields and the prompt go back to the first step.
 */
package com.pelneno.UChatPay.upay.activity.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONObject

class SecurityTransactionPinChangeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Current PIN from the first step, sent as old_transaction_pin; cleared with the other two PIN
     * fields whenever the flow restarts.
     */
    private var securityPin:String= ""
    private var confirmSecurityPin:String=""
    private var newSecurityPin:String=""

    lateinit var mContext: Context
    lateinit var viewSecurity: View
    lateinit var imgSecurity: ImageView
    lateinit var txtSecurityTiitle: TextView
    lateinit var tvTransactionPinInstruction: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_transaction_pin_change_new);
        initView()
    }

    fun initView() {
        // Focus the PIN field so its cursor shows at once; digits reach it through the keypad
        // buttons wired in setUPKeyBoard.
        val myPinCursor: PinEntryEditText? = findViewById(R.id.pedtSecurityNumber) as PinEntryEditText
        myPinCursor!!.focus()
        tvTransactionPinInstruction=findViewById(R.id.tvTransactionPinInstruction)


        val imgReturnBack = findViewById(R.id.imgReturnBack) as ImageView
        imgReturnBack!!.setOnClickListener {
            finish()
        }

        var tvTitle=findViewById(R.id.tlTitle) as TextView
        tvTitle.setText("Change Transaction PIN")

        setUPKeyBoard()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.linSecurityViewBack -> {
                finish()
            }
        }
    }



    /**
     * Each digit layout passes its digit as a string, which takeValue turns into an Int and
     * onKeyPressed appends back as text.
     */
    fun setUPKeyBoard() {
        findViewById<LinearLayout>(R.id.one_btn).setOnClickListener { takeValue("1") }
        findViewById<LinearLayout>(R.id.two_btn).setOnClickListener { takeValue("2") }
        findViewById<LinearLayout>(R.id.three_btn).setOnClickListener { takeValue("3") }
        findViewById<LinearLayout>(R.id.four_btn).setOnClickListener { takeValue("4") }
        findViewById<LinearLayout>(R.id.five_btn).setOnClickListener { takeValue("5") }
        findViewById<LinearLayout>(R.id.six_btn).setOnClickListener { takeValue("6") }
        findViewById<LinearLayout>(R.id.seven_btn).setOnClickListener { takeValue("7") }
        findViewById<LinearLayout>(R.id.eight_btn).setOnClickListener { takeValue("8") }
        findViewById<LinearLayout>(R.id.nine_btn).setOnClickListener { takeValue("9") }
        findViewById<LinearLayout>(R.id.zero_btn).setOnClickListener { takeValue("0") }

        findViewById<LinearLayout>(R.id.del_btn).setOnClickListener {
            onOnDeletePressed(it)
        }

        findViewById<ImageButton>(R.id.submit_btn).setOnClickListener {
            onOkPressed(it)
        }
    }

    private fun takeValue(num : String) {
        onKeyPressed(num.toInt())
    }

    fun onOnDeletePressed (v : View) {
        //Clear pin
        clearText()
    }
    /**
     * Drops the last digit: "1234" becomes "123", and a single digit "5" leaves inputPinText
     * empty, so the field is cleared.
     */
    private fun clearText()
    {
        val view = findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)

        val inputPin = view.text.toString()

        if (inputPin.length > 0)
        {
            Log.d("inputpinasdasd", "input pin length :: " + inputPin.length)
            var inputPinText = ""

            if(inputPin.length > 1)
            {
                inputPinText = inputPin.substring(0, inputPin.length - 1)
            }


            if (inputPin.length<1)
            {
                findViewById<ImageButton>(R.id.submit_btn).setBackgroundResource(0)

            }


            findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText(inputPinText.toString())

        }
    }


    private fun onKeyPressed(value : Int) {

        val view = findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)

        // Caps entry at six digits, so with "123456" shown, further key presses are ignored.
        if (view.getText().toString().length < 6) appendText("" + value)


    }

    // Steps through current PIN, new PIN and confirmation based on the instruction text
    fun onOkPressed(v:View) {
        // With fewer than six digits only a toast appears, and neither the step nor the stored
        // PINs change.
        if (findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString().length>5) {
            val submit_btn = findViewById(R.id.submit_btn) as ImageButton
            submit_btn!!.setClickable(true)

            // These prompt literals are the flow's state, so changing one here without changing
            // the matching setText calls and the reset code breaks the step sequence.
            if (tvTransactionPinInstruction.text == "Enter Current Transaction PIN" && findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text!!.length == 6) {
                tvTransactionPinInstruction.text = "Enter New Transaction PIN"
                securityPin = findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString()
                findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")

            }

            else if (tvTransactionPinInstruction.text == "Enter New Transaction PIN" && findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text!!.length == 6) {
                tvTransactionPinInstruction.text = "Confirm New Transaction PIN"
                newSecurityPin = findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString()
                findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")

            }
            else if (newSecurityPin.length == 6 && findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString().length == 6) {
                confirmSecurityPin =findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString()
                if (newSecurityPin == confirmSecurityPin) {
                    // The arguments must stay in this order because doInBackground reads them by
                    // index 0, 1 and 2 with casts. confirmSecurityPin equals newSecurityPin here,
                    // as checked above.
                    PostPinChangeAsyntask().execute(
                        securityPin,
                        confirmSecurityPin,
                        object : SignUpHttpCallBack {

                            override fun onSuccess(data: String) {
                                showSuccessDialog(data)

                            }

                            // Resets to the first step before handing the raw server JSON to
                            // Utility's error handler, so the user must re-enter all three PINs.
                            override fun onFailure(data: String) {

                                securityPin = ""
                                newSecurityPin = ""
                                confirmSecurityPin = ""


                                findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")
                                tvTransactionPinInstruction.text = "Enter Current Transaction PIN"

                                Utility.getInstance().onErrorResponse(this@SecurityTransactionPinChangeActivity, data)

                            }

                            // Keeps the step and the six entered digits, so pressing submit again
                            // repeats the same request.
                            override fun onNoConnection() {
                                showDialog(resources.getString(R.string.something_wrong_try_again_later))
                            }
                        })


                } else {

                    pinNotMatch()
                }
            } else {

                pinNotMatch()
            }

        }else
        {
            Toast.makeText(this,"Incorrect Transaction Pin",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog cannot be cancelled, and the stored PINs and the prompt are reset only when Okay
     * is pressed.
     */
    fun pinNotMatch()
    {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle("Incorrect Transaction PIN")
            .setMessage("Please try again.")
            .setPositiveButton(
                "Okay"
            ) { dialog, whichButton ->
                securityPin = ""
                newSecurityPin = ""
                confirmSecurityPin = ""

                findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")
                tvTransactionPinInstruction.text = "Enter Current Transaction PIN"
            }.show()
    }

    /**
     * Rebuilds the whole text and sets it again instead of inserting at the cursor, so each digit
     * always goes at the end.
     */
    private fun appendText(key: String) {
        val view = findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)

        val inputPin = view.text.toString() + key

        findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText(inputPin)

        if (inputPin.length == 6) {

            findViewById<ImageButton>(R.id.submit_btn).setBackgroundResource(R.drawable.ic_red_circle_arrow_right)

        } else {

            findViewById<ImageButton>(R.id.submit_btn).setBackgroundResource(R.drawable.ic_red_circle_arrow_right)


        }


    }

    /**
     * Reuses a generic success layout: the two tick images are hidden and the large animation
     * image is shown instead.
     */
    fun showSuccessDialog(message: String) {
        val dialogPin = Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPin.setContentView(R.layout.success_dialog)

        val btnBack = dialogPin.findViewById<Button>(R.id.succesDoneBtn)
        val tvMessage = dialogPin.findViewById<TextView>(R.id.successMessage)
        val tvStatus = dialogPin.findViewById<TextView>(R.id.successTvStatus)
        val imgLarge = dialogPin.findViewById<ImageView>(R.id.ivZappLogo)
        val imgSad = dialogPin.findViewById<ImageView>(R.id.ivCircleBackground)
        val imgHappy = dialogPin.findViewById<ImageView>(R.id.ivWhiteTick)

        imgSad.visibility=View.GONE
        imgHappy.visibility=View.GONE
        imgLarge.visibility=View.VISIBLE
        imgLarge.setImageResource(R.drawable.zapp_eva_dancing)
        tvStatus.text="Change Successful"
        tvMessage.text="Great! Your account details have been updated."


        val succesDoneBtn=dialogPin.findViewById<Button>(R.id.succesDoneBtn)
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing home screen in the task,
        // and finish() removes this screen as well.
        succesDoneBtn.setOnClickListener {
            dialogPin.dismiss()
            val intent = Intent(this, HomeScreenActivityViewNew::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        dialogPin.show()
    }


    /**
     * Plain notice dialog whose Okay button only dismisses it.
     */
    fun showDialog(message: String) {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(getString(R.string.app_name))
            .setMessage(message)
            .setPositiveButton(
                "Okay"
            ) { dialog, whichButton ->

            }.show()
    }

    /**
     * Declared without inner, so it holds no reference to the activity; the callback passed as the
     * third parameter is its only link back.
     */
    private class PostPinChangeAsyntask : AsyncTask<Any, String, String>() {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
         * after the background work finishes.
         */
        private lateinit var httpListener: SignUpHttpCallBack

        override fun doInBackground(vararg params: Any): String? {

            val strOldPin=params[0] as String
            val strNewPin=params[1] as String

            httpListener = params[2] as SignUpHttpCallBack

            // Calls the edit-pin endpoint with the saved access token as a bearer token and an
            // "sk" parameter from BaseActivity.getSK.
            val mClient = RestClient(BaseActivity.getMainURL() + "/api/users/edit-pin")
            mClient.AddHeader(
                "Authorization", "Bearer " + PrefManager.getPassaccessToken()
            )
            mClient.AddHeader("Accept", "application/json")
            mClient.AddParam("sk", BaseActivity.getSK("editSecureImage"))

            mClient.AddParam("old_transaction_pin",strOldPin)
            mClient.AddParam("transaction_pin",strNewPin)

            // Exceptions from the request are only printed, and whatever getResponse then holds is
            // returned; onPostExecute treats an empty result as no connection.
            try {
                mClient.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return mClient.getResponse()

        }

        override fun onPostExecute(result: String) {
            if (result.length != 0) {
                try {
                    val jObj = JSONObject(result)

                    // A non-null "error" key sends the whole JSON text to onFailure, so
                    // {"error":"x"} arrives as the string {"error":"x"}.
                    if (jObj.isNull("error") == false) {
                        val error_message= jObj.getString("error")
                        var errorMsg=jObj.toString()
                        httpListener.onFailure(errorMsg)
                    } else {
                        // "data" must parse as a JSON object; a missing key or a non-object value
                        // throws, and the catch below reports "Something went wrong".
                        var pinsetData: String =jObj.getString("data").toString()
                        var pindataObject : JSONObject =JSONObject(pinsetData)
                        var pindataDataObject: String =pindataObject.toString()

                        // For {"data":{}} the re-serialised object is "{}", length 2, so the fixed
                        // success message is sent to onSuccess.
                        if (pindataDataObject!!.length != 0) {
                            httpListener.onSuccess("Transaction PIN has been successfully changed")

                        } else {

                            httpListener.onFailure("Something went wrong")
                        }

                    }
                } catch (e: Exception) {

                    httpListener.onFailure("Something went wrong")
                }

            } else {

                httpListener.onNoConnection()
            }
        }


    }
}
