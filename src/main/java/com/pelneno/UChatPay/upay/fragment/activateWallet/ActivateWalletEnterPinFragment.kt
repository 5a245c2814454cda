/*
 * Collects a six-digit transaction PIN from an on-screen keypad in two passes, first to create it
 * and then to confirm it. The PIN then goes to the host activity's writeDataToPaperDb and the flow
 * moves on to the next activation screen. Keypad clicks go through takeValue and onKeyPressed into
 * appendText, delete goes to clearText, and submit goes to onOkPressed. The fields securityPin and
 * confirmSecurityPin hold the state between passes. The host must be UpdateSecurityPinActivity,
 * because every step casts activity or mContext to it.
 */
package com.pelneno.UChatPay.upay.fragment.activateWallet

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.fragment.app.Fragment

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.login.UpdateSecurityPinActivity

class ActivateWalletEnterPinFragment : Fragment() {

    lateinit var mView: View
    lateinit var mContext: Context
    /**
     * While empty, the next valid OK is taken as the create pass, because onOkPressed checks
     * isBlank on this field to choose between storing the entry and comparing it.
     */
    private var securityPin: String = ""
    private var confirmSecurityPin: String = ""
    /**
     * Tag handed to the host through setCurrentFragment in initView.
     */
    val ACTIVATE_WALLET_ENTER_PIN_FRAGMETN = "ActiveWalletEnterPinFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_activate_wallet_enter_pin, container, false)
        // Has to run after mView is assigned, because setUPKeyBoard looks up every keypad button
        // inside mView.
        initView()
        return mView
    }

    /**
     * The cast throws ClassCastException if this fragment is placed in any other activity.
     */
    fun initView() {
        (activity as UpdateSecurityPinActivity).setToolbarTitle("Activate Wallet")
        (activity as UpdateSecurityPinActivity).setCurrentFragment(ACTIVATE_WALLET_ENTER_PIN_FRAGMETN)
        setUPKeyBoard()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so the fragment transactions can cast it to the host activity; onAttach runs before
        // onCreateView, so it is set before any keypad click.
        mContext = context
    }

    /**
     * Reads the field, appends the key and writes the text back. It is only reached through
     * onKeyPressed, which appends only below six characters, so v never goes past six.
     */
    private fun appendText(key: String) {
        val pinET = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        var v: String = pinET.text.toString()
        v += key
        mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText(v)

            // For example, "12345" plus "6" gives length 6, so the submit button switches to the
            // red arrow drawable; deleting digits does not switch it back.
            if (v.length == 6) {
                mView.isClickable = true
                mView.findViewById<ImageButton>(R.id.submit_btn).setBackgroundResource(R.drawable.ic_red_circle_arrow_right)
            }

    }

    /**
     * Drops the last character; an empty field is left unchanged.
     */
    private fun clearText() {
        val pinET = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        val v: String = pinET.text.toString()
        if (v.isNotEmpty()) {
            Log.d("inputpinasdasd","input pin length :: ${v.length}")
            val newText = when {
                // For example, "1234" becomes "123", while a single character falls to the else
                // branch and becomes "".
                v.length > 1 -> v.substring(0, v.length!! - 1)
                else -> ""
            }
            if (v.length == 0) {
            }
            mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText(newText)
        }
    }

    // events from UI /keypad
    fun onOnDeletePressed(v: View?) {
        clearText()
    }

    private fun onKeyPressed(value: Int) {

        var textET = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        val length = textET.text.toString().length
        // Caps the PIN at six digits; presses on a full field are ignored.
        if (length < 6) {
            appendText(value.toString())
        }
    }

    /**
     * First valid OK stores the entry and clears the field for confirmation; the second compares
     * the new entry with the stored one.
     */
    fun onOkPressed(v: View) {
        var textET = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber)
        val length = textET.text.toString().length
        // Given the six-digit cap, this means exactly six digits. Shorter input only shows a toast
        // and leaves the stage unchanged.
        if (length > 5) {
            mView.isClickable = true
            if (securityPin.isBlank()) {
                    mView.findViewById<TextView>(R.id.tvTransactionPinInstruction).setText("Confirm Transaction PIN")
                    securityPin = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString()
                    mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")
            } else {
                confirmSecurityPin = mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).text.toString()
                // A match stores the PIN under the key "securityPin" and moves on to the
                // fingerprint check; a mismatch shows the dialog that resets both passes.
                if (securityPin == confirmSecurityPin) {
                    (activity as UpdateSecurityPinActivity).writeDataToPaperDb("securityPin", securityPin)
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
     * The dialog can't be cancelled, so only Close resets both PINs, the field and the instruction
     * text, returning to the create pass.
     */
    fun pinNotMatch() {
        AlertDialog.Builder(context).setCancelable(false)
                .setTitle("Incorrect Transaction PIN")
                .setMessage("You have entered an Incorrect Transaction PIN.")
                .setPositiveButton("Close") { _, _ ->
                    securityPin = ""
                    confirmSecurityPin = ""
                    mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")
                    mView.findViewById<TextView>(R.id.tvTransactionPinInstruction).setText("Create Transaction PIN")
                }.show()
    }



    /**
     * Each digit button passes its character to takeValue, while delete and submit pass the
     * clicked view.
     */
    fun setUPKeyBoard() {

        // Sets up the onClickListeners for the key buttons.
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
        mView.findViewById<LinearLayout>(R.id.del_btn).setOnClickListener { onOnDeletePressed(it) }
        mView.findViewById<ImageButton>(R.id.submit_btn).setOnClickListener { onOkPressed(it) }


    }

    private fun takeValue(num: String) {
        // The listeners pass only "0" to "9", so toInt always gets a single digit.
        onKeyPressed(num.toInt())
    }

    /**
     * With no fingerprint hardware, it stores "false" and goes straight to the security image
     * screen; otherwise the enable dialog is shown whether or not fingerprints are enrolled.
     */
    private fun checkFingerPrintAvailable() {

        // Requires the fragment to still be attached, since context!! throws when it is null.
        val fingerprintManagerCompat = FingerprintManagerCompat.from(context!!)
        if (!fingerprintManagerCompat.isHardwareDetected) {
            (activity as UpdateSecurityPinActivity).writeDataToPaperDb("isFingerPrintAvailable", "false")
            val fragmentTransaction = (mContext as UpdateSecurityPinActivity).supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.actPinContainer, ActivateWalletSecurityImageFragment(), "ActivateWalletSecurityImageFragment")
            // Adding to the back stack lets Back return to this fragment instead of leaving the
            // flow.
            fragmentTransaction.addToBackStack("sub_upgrade_pin_fragment")
            fragmentTransaction.commit()

        } else if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
            // This happens when no fingerprints are registered.
            showEnableFingerPrintDialog()
        } else {
            showEnableFingerPrintDialog()
        }
    }


    private fun showEnableFingerPrintDialog() {

        // Resets the two-pass state before leaving, so the next OK on this fragment counts as a
        // new create pass.
        securityPin = ""
        confirmSecurityPin = ""
        mView.findViewById<PinEntryEditText>(R.id.pedtSecurityNumber).setText("")
        AlertDialog.Builder(context).setCancelable(false)
                .setTitle(resources.getString(R.string.app_name))
                .setMessage("Would you like to enable fingerprint?")
                .setPositiveButton("YES") { _, _ ->
                    (activity as UpdateSecurityPinActivity).setToolbarTitle("Activate Wallet")
                    // YES opens the fingerprint screen without writing the flag; NO writes "false"
                    // and opens the security image screen, as the no-hardware path does.
                    val fragmentTransaction = (mContext as UpdateSecurityPinActivity).supportFragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.actPinContainer, ActivateWalletFingerPrintFragment(), "ActivateWalletFingerPrintFragment")
                    fragmentTransaction.addToBackStack("sub_upgrade_pin_fragment")
                    fragmentTransaction.commit()
                }.setNegativeButton("NO") { _, _ ->
                    (activity as UpdateSecurityPinActivity).writeDataToPaperDb("isFingerPrintAvailable", "false")
                    val fragmentTransaction = (mContext as UpdateSecurityPinActivity).supportFragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.actPinContainer, ActivateWalletSecurityImageFragment(), "ActivateWalletSecurityImageFragment")
                    fragmentTransaction.addToBackStack("sub_upgrade_pin_fragment")
                    fragmentTransaction.commit()
                }.show()
    }

}// Required empty public constructor
