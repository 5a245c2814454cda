/*
 * A sign-up step that asks whether fingerprint login should be enabled. Yes opens the
 * KFingerprintManager authentication dialog, and a successful scan stores "isFingerPrintAvailable"
 * as "true". No stores "false" without scanning. Both paths then replace the screen with
 * SignUpSecurityImageFragment. The other authentication callbacks only show toasts, so the user
 * stays on this step. The host activity must be a SignUpActivityView, because the fragment casts
 * to it.
 */
package com.pelneno.UChatPay.upay.fragment.signup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView
import com.jesusm.kfingerprintmanager.KFingerprintManager

class SignUpFingerPrintSetupFragment : Fragment(), KFingerprintManager.AuthenticationCallback {

    private lateinit var mContext: Context
    private lateinit var mView: View

    /**
     * Passed as the style of the authentication dialog; it stays 0 because nothing here assigns
     * it.
     */
    private var dialogTheme: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_sign_up_finger_print_setup, container, false)
        initView()
        return mView
    }

    /**
     * The activity is told about a new instance of this fragment rather than this one.
     */
    private fun initView() {
        (activity as SignUpActivityView).setCurrentFragment(SignUpFingerPrintSetupFragment())

        mView.findViewById<Button>(R.id.btnFingerprintYes).setOnClickListener { setupKFingerPrint() }

        mView.findViewById<Button>(R.id.btnFingerprintNo).setOnClickListener {
            (activity as SignUpActivityView).writeDataToPaperDb("isFingerPrintAvailable", "false")
            // The transaction is added to the back stack under "root_fragment", so pressing Back
            // returns to this step.
            val ft = (mContext as SignUpActivityView).supportFragmentManager.beginTransaction()
            val sampleFragment = SignUpSecurityImageFragment()
            ft.replace(com.jaeger.library.R.id.container, sampleFragment, "SignUpSecurityImageFragment")
            ft.addToBackStack("root_fragment")
            ft.commit()
        }
    }

    /**
     * mContext is set here, before onCreateView runs, so the click handlers can later cast it to
     * the host activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun setupKFingerPrint() {
        try {
            // Exceptions from building the manager or starting authentication are only logged, so
            // the Yes button then shows nothing.
            val mFingerPrintManager = KFingerprintManager(context!!, "KEY")
            mFingerPrintManager.setAuthenticationDialogStyle(dialogTheme)
            mFingerPrintManager.authenticate(this, activity!!.supportFragmentManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAuthenticationSuccess() {
        (activity as SignUpActivityView).writeDataToPaperDb("isFingerPrintAvailable", "true")
        // Same navigation as the No button, but only after "true" has been stored.
        val ft = (mContext as SignUpActivityView).supportFragmentManager.beginTransaction()
        val sampleFragment = SignUpSecurityImageFragment()
        ft.replace(com.jaeger.library.R.id.container, sampleFragment, "SignUpSecurityImageFragment")
        ft.addToBackStack("root_fragment")
        ft.commit()
    }

    /**
     * A manual password is acknowledged with a toast, but nothing is stored and the screen does
     * not change.
     */
    override fun onSuccessWithManualPassword(password: String) {
        Toast.makeText(context!!, "Manual password entered", Toast.LENGTH_SHORT).show()
    }

    override fun onFingerprintNotRecognized() {
        Toast.makeText(context!!, "Fingerprint not recognized", Toast.LENGTH_SHORT).show()
    }

    override fun onAuthenticationFailedWithHelp(help: String?) {
        Toast.makeText(context!!, help, Toast.LENGTH_SHORT).show()
    }

    override fun onFingerprintNotAvailable() {
        Toast.makeText(context!!, "Fingerprint not available", Toast.LENGTH_SHORT).show()
    }

    override fun onCancelled() {
        Toast.makeText(context!!, "Operation cancelled by user", Toast.LENGTH_SHORT).show()
    }
}
