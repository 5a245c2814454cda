/*
 * Runs the Transaction PIN step of sign-up: a custom on-screen keypad fills a six-digit PIN field,
 * and the first OK press stores the PIN while the second must match it. A matching PIN is saved
 * through the host activity, and the flow then moves to the fingerprint setup or security image
 * step depending on the device's fingerprint hardware. The two PIN fields hold the state shared
 * across presses, and an empty securityPin means the first entry is still pending. Each step
 * reaches the host by casting activity or mContext to SignUpActivityView, so it only works inside
 * that activity.
 */
package com.pelneno.UChatPay.upay.fragment.signup

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.fragment.app.Fragment

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView

class SignUpSecurityFragment : Fragment() {

    /**
     * The inflated layout, which every PIN field and keypad lookup goes through, so it must be
     * assigned before initView or setUPKeyBoard runs.
     */
    lateinit var mView: View
    /**
     * Assigned in onAttach, which runs before onCreateView, and later cast to SignUpActivityView
     * to reach its supportFragmentManager.
     */
    lateinit var mContext: Context
    /**
     * Blank means the first entry phase; once set, the next OK press is treated as the
     * confirmation.
     */
    private var securityPin = ""
    private var confirmSecurityPin = ""

    /**
     * These three header views are found in the activity's layout, not in mView, so they outlive
     * this fragment's view.
     */
    lateinit var txtSecurityTiitle: TextView
    lateinit var viewSecurity: View
    lateinit var imgSecurity: ImageView

    lateinit var tvTransactionPinInstruction: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Both PINs are reset on every view creation, so a re-created view always starts back at
        // the first entry phase.
        mView = inflater.inflate(R.layout.fragment_sign_up_security, container, false);
        securityPin = ""
        confirmSecurityPin = ""

        // Must follow the inflation above because initView reads mView.
        initView()
        return mView
    }

    fun initView() {
        (activity as SignUpActivityView).setCurrentFragment(SignUpSecurityFragment())
        (activity as SignUpActivityView).setToolbarTitle("Security")

        mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).focus()

        // The step header is looked up through requireActivity and coloured red to mark this step.
        imgSecurity = requireActivity().findViewById(R.id.img_security)
        txtSecurityTiitle = requireActivity().findViewById(R.id.txt_security_title)
        viewSecurity = requireActivity().findViewById(R.id.view_security)

        tvTransactionPinInstruction = mView.findViewById(R.id.tvTransactionPinInstruction)

        imgSecurity.setBackgroundResource(R.drawable.ic_security_red)
        txtSecurityTiitle.setTextColor(Color.parseColor("#fc4745"))
        viewSecurity.setBackgroundColor(Color.parseColor("#fc4745"))

        setUPKeyBoard()
    }

    /**
     * Rebuilds the field text by concatenation, so "12345" plus "6" becomes "123456". onKeyPressed
     * guarantees the result never goes past six digits.
     */
    private fun appendText(s: String) {
        val pinLength = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        val appendedText = pinLength.text.toString() + s
        mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText(appendedText)

        // Length 6 marks a complete PIN, which onOkPressed then accepts.
        if (appendedText.length == 6) {
            mView.isClickable = true
            mView.findViewById<ImageButton>(R.id.submit_btn).setBackgroundResource(R.drawable.ic_red_circle_arrow_right)
        } else {
            mView.findViewById<ImageButton>(R.id.submit_btn).setBackgroundResource(R.drawable.ic_red_circle_arrow_right)
        }
    }

    /**
     * Removes the last digit, so "123" becomes "12" and a single "1" becomes "". Does nothing on
     * an empty field.
     */
    private fun clearText() {
        val pinLength = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        val inputPinLength = pinLength.text.toString()
        if (inputPinLength.isNotEmpty()) {
            Log.d("inputpinasdasd", "input pin length :: " + inputPinLength.length)

            mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText(
                    if (inputPinLength.isNotEmpty() && inputPinLength.length > 1) {
                        inputPinLength.substring(0, inputPinLength.length - 1)
                    } else {
                        ""
                    }
            )

            if (inputPinLength.length != 6) {

            }

        }
    }

    fun onOnDeletePressed(v: View?) {
        this.clearText()
    }

    /**
     * Caps input at six digits: a seventh press is ignored and never reaches appendText.
     */
    private fun onKeyPressed(value: Int) {
        val pinLength = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        val inputPinLength = pinLength.text.toString()
        if (inputPinLength.length < 6) {
            appendText(value.toString())
        }
    }

    /**
     * A length above 5 with the keypad's cap means exactly six digits. Anything shorter only shows
     * a toast and leaves the stored PINs untouched.
     */
    fun onOkPressed(v: View?) {
        val pinLength = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        if (pinLength.text.toString().length > 5) {
            mView.isClickable = true
            // First entry stores the PIN, second entry must confirm it
            if (securityPin.isBlank()) {
                // Moves to the confirm phase: the first entry is kept, and the field is cleared so
                // the same keypad can take the second entry.
                tvTransactionPinInstruction.text = "Confirm Transaction PIN"
                securityPin = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString()
                mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")

            } else {
                confirmSecurityPin = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString()
                // On a match, the PIN is stored under the key "securityPin" before navigation, so
                // the next steps can read it. On a mismatch, the PINs stay set until the dialog is
                // dismissed.
                if (securityPin == confirmSecurityPin) {
                    (activity as SignUpActivityView).writeDataToPaperDb("securityPin", securityPin)
                    checkFingerPrintAvailable()
                } else {
                    pinNotMatch()
                }
            }
        } else {
            Toast.makeText(activity, "Incorrect Transaction Pin", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is Okay, which clears both PINs and the
     * field and returns to the first entry phase.
     */
    fun pinNotMatch() {
        AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("Incorrect Transaction PIN")
                .setMessage("Please try again.")
                .setPositiveButton("Okay", { dialogInterface, i ->
                    securityPin = ""
                    confirmSecurityPin = ""
                    mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")
                    tvTransactionPinInstruction.text = "Create Transaction PIN"
                })
                .show()
    }

    /**
     * Each digit button sends its label through takeValue, then onKeyPressed, then appendText.
     * Delete calls clearText and submit calls onOkPressed.
     */
    fun setUPKeyBoard() {
        mView.findViewById<LinearLayout>(R.id.one_btn).setOnClickListener { takeValue("1") }
        mView.findViewById<LinearLayout>(R.id.two_btn).setOnClickListener { takeValue("2") }
        mView.findViewById<LinearLayout>(R.id.three_btn).setOnClickListener { takeValue("3") }
        mView.findViewById<LinearLayout>(R.id.four_btn).setOnClickListener { takeValue("4") }
        mView.findViewById<LinearLayout>(R.id.five_btn).setOnClickListener { takeValue("5") }
        mView.findViewById<LinearLayout>(R.id.six_btn).setOnClickListener { takeValue("6") }
        mView.findViewById<LinearLayout>(R.id.seven_btn).setOnClickListener { takeValue("7") }
        mView.findViewById<LinearLayout>(R.id.eight_btn).setOnClickListener { takeValue("8") }
        mView.findViewById<LinearLayout>(R.id.nine_btn).setOnClickListener { takeValue("9") }
        mView.findViewById<LinearLayout>(R.id.zero_btn).setOnClickListener { takeValue("0") }
        mView.findViewById<LinearLayout>(R.id.del_btn).setOnClickListener { view: View -> onOnDeletePressed(view) }

        mView.findViewById<ImageButton>(R.id.submit_btn).setOnClickListener { view: View -> onOkPressed(view) }
    }

    /**
     * Parses the label to an Int, which onKeyPressed turns back into text, so "7" becomes 7 and
     * then "7" again.
     */
    private fun takeValue(s: String) {
        val value = s.toInt()
        this.onKeyPressed(value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Called only after the PIN has been saved. Without fingerprint hardware, it records
     * "isFingerPrintAvailable" as "false" and opens SignUpSecurityImageFragment. With hardware,
     * whether or not fingerprints are enrolled, it hides the navigator bar, retitles the toolbar
     * and opens SignUpFingerPrintSetupFragment. Each route replaces R.id.container and adds the
     * transaction to the "root_fragment" back stack.
     */
    private fun checkFingerPrintAvailable() {
        val mFingerPrintManager = FingerprintManagerCompat.from(requireContext())
        if (!mFingerPrintManager.isHardwareDetected()) {
            (activity as SignUpActivityView).writeDataToPaperDb("isFingerPrintAvailable", "false")
            (mContext as SignUpActivityView).supportFragmentManager.beginTransaction().replace(R.id.container, SignUpSecurityImageFragment(), "SignUpSecurityImageFragment").addToBackStack("root_fragment").commit()
        } else {
            if (!mFingerPrintManager.hasEnrolledFingerprints()) {
                (activity as SignUpActivityView).showHideNavigatorBar(false)
                (activity as SignUpActivityView).setToolbarTitle("Activate Wallet")
                (mContext as SignUpActivityView).supportFragmentManager.beginTransaction().replace(R.id.container, SignUpFingerPrintSetupFragment(), "SignUpFingerPrintSetupFragment").addToBackStack("root_fragment").commit()
            } else {
                (activity as SignUpActivityView).showHideNavigatorBar(false)
                (activity as SignUpActivityView).setToolbarTitle("Activate Wallet")
                (mContext as SignUpActivityView).supportFragmentManager.beginTransaction().replace(R.id.container, SignUpFingerPrintSetupFragment(), "SignUpFingerPrintSetupFragment").addToBackStack("root_fragment").commit()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showEnableFingerPrintDialog() {
        securityPin = ""
        confirmSecurityPin = ""
        mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")
        AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(resources.getString(R.string.app_name))
                .setMessage("Would you like to enable fingerprint?")
                .setPositiveButton("YES", { dialogInterface, i ->
                    (activity as SignUpActivityView).showHideNavigatorBar(false)
                    (activity as SignUpActivityView).setToolbarTitle("Activate Wallet")
                    (mContext as SignUpActivityView).supportFragmentManager.beginTransaction().replace(R.id.container, SignUpFingerPrintSetupFragment(), "SignUpFingerPrintSetupFragment").addToBackStack("root_fragment").commit()
                })
                .setNegativeButton("NO", { dialogInterface, i ->
                    (activity as SignUpActivityView).writeDataToPaperDb("isFingerPrintAvailable", "false")
                    (mContext as SignUpActivityView).supportFragmentManager.beginTransaction().replace(R.id.container, SignUpSecurityImageFragment(), "SignUpSecurityImageFragment").addToBackStack("root_fragment").commit()

                })
                .show()
    }
}
