/*
 * Runs the fingerprint step of wallet activation inside UpdateSecurityPinActivity and casts its
 * host to that type. "Yes" starts a KFingerprintManager authentication dialog with this fragment
 * as the callback. A successful scan stores "true" under "isFingerPrintAvailable", and "No" stores
 * "false". Either path then swaps ActivateWalletSecurityImageFragment into actPinContainer. The
 * other callbacks only show a toast and leave the user on this screen.
 */
package com.pelneno.UChatPay.upay.fragment.activateWallet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.login.UpdateSecurityPinActivity
import com.jesusm.kfingerprintmanager.KFingerprintManager

class ActivateWalletFingerPrintFragment : Fragment(), KFingerprintManager.AuthenticationCallback {
    private lateinit var mView: View
    /**
     * Never reassigned in this class, so 0 is the value handed to setAuthenticationDialogStyle.
     */
    private var dialogTheme: Int = 0
    /**
     * Passed to the activity's setCurrentFragment each time the view is built.
     */
    val ACTIVATE_WALLET_FINGER_PRINT_FRAGMETN = "ActiveWalletFingerPrintFragment"
    private lateinit var mContext: Context
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_sign_up_finger_print_setup, container, false)
        // Runs on every view creation, so the button listeners are bound again after returning
        // from the back stack.
        initView()
        return mView
    }

    private fun initView() {
        (activity as UpdateSecurityPinActivity).setCurrentFragment(ACTIVATE_WALLET_FINGER_PRINT_FRAGMETN)
        mView.findViewById<Button>(R.id.btnFingerprintYes).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                setupKFingerPrint()
            }
        })

        mView.findViewById<Button>(R.id.btnFingerprintNo).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                (activity as UpdateSecurityPinActivity).writeDataToPaperDb("isFingerPrintAvailable","false")
                // Reaches the activity through mContext, which onAttach sets before onCreateView
                // runs.
                val transaction = (mContext as UpdateSecurityPinActivity).supportFragmentManager.beginTransaction()
                transaction.replace(R.id.actPinContainer, ActivateWalletSecurityImageFragment(),"ActivateWalletSecurityImageFragment")
                // On the back stack, so Back from the security image step returns here.
                transaction.addToBackStack("sub_upgrade_pin_fragment")
                transaction.commit()
            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so the click handler and onAuthenticationSuccess can reach the host activity's
        // fragment manager.
        mContext = context
    }

    private fun setupKFingerPrint() {

        // context!! throws if the fragment has been detached when the button is tapped.
        val builder = KFingerprintManager(context!!, "KEY")
        builder.setAuthenticationDialogStyle(dialogTheme)

        // The dialog is shown through the activity's fragment manager, and its outcome arrives in
        // the callback methods below.
        builder.authenticate(this, fragmentManager = activity!!.supportFragmentManager)
    }

    /**
     * Same navigation as the "No" button, but it records "true" instead of "false".
     */
    override fun onAuthenticationSuccess() {
        (activity as UpdateSecurityPinActivity).writeDataToPaperDb("isFingerPrintAvailable","true")
        val transaction =
            (mContext as UpdateSecurityPinActivity).supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.actPinContainer,
            ActivateWalletSecurityImageFragment(),
            "ActivateWalletSecurityImageFragment"
        )
        transaction.addToBackStack("sub_upgrade_pin_fragment")
        transaction.commit()
    }

    /**
     * Only shows the entered text, and the flow does not advance.
     */
    override fun onSuccessWithManualPassword(password: String) {
        Toast.makeText(context!!, "Manual password: $password", Toast.LENGTH_SHORT).show()
    }

    override fun onFingerprintNotRecognized() {
        Toast.makeText(context!!, "Fingerprint not recognized", Toast.LENGTH_SHORT).show()
    }

    /**
     * The help text may be null, and it is passed to the toast unchanged.
     */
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
