// Stand-in for KFingerprintManager (com.jesusm.kfingerprintmanager): fingerprint authentication in a dialog, with a typed password as the alternative.
package com.jesusm.kfingerprintmanager

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class KFingerprintManager(private val context: Context, private val keyName: String) {

    private var authenticationDialogStyle: Int = 0

    interface AuthenticationCallback {
        fun onAuthenticationSuccess()
        fun onSuccessWithManualPassword(password: String)
        fun onFingerprintNotRecognized()
        fun onAuthenticationFailedWithHelp(help: String?)
        fun onFingerprintNotAvailable()
        fun onCancelled()
    }

    fun setAuthenticationDialogStyle(style: Int) {
        authenticationDialogStyle = style
    }

    /** Without a sensor or an enrolled finger the callback hears onFingerprintNotAvailable at once. */
    fun authenticate(authenticationCallback: AuthenticationCallback, fragmentManager: FragmentManager) {
        val fingerprints = FingerprintManagerCompat.from(context)
        if (!fingerprints.isHardwareDetected || !fingerprints.hasEnrolledFingerprints()) {
            authenticationCallback.onFingerprintNotAvailable()
            return
        }
        val dialog = FingerprintDialog()
        dialog.callback = authenticationCallback
        dialog.style = authenticationDialogStyle
        dialog.show(fragmentManager, keyName)
    }

    class FingerprintDialog : DialogFragment() {

        var callback: AuthenticationCallback? = null
        var style: Int = 0
        private var cancellation: CancellationSignal? = null
        private var finished = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = AlertDialog.Builder(requireContext(), style)
                .setTitle("Fingerprint")
                .setMessage("Touch the fingerprint sensor")
                .setNegativeButton(android.R.string.cancel) { _, _ -> finish { it.onCancelled() } }
                .setNeutralButton("Use password") { _, _ -> askPassword() }
                .create()
            return dialog
        }

        override fun onResume() {
            super.onResume()
            if (callback == null) {
                dismissAllowingStateLoss()
                return
            }
            val signal = CancellationSignal()
            cancellation = signal
            // No CryptoObject is passed, and keyName only serves as the dialog fragment's tag, so
            // no Keystore key is created or checked, whereas the library ties the fingerprint
            // check to a key stored under keyName.
            FingerprintManagerCompat.from(requireContext()).authenticate(null, 0, signal,
                object : FingerprintManagerCompat.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                        finish { it.onAuthenticationSuccess() }
                    }

                    override fun onAuthenticationFailed() {
                        callback?.onFingerprintNotRecognized()
                    }

                    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                        callback?.onAuthenticationFailedWithHelp(helpString?.toString())
                    }

                    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                        if (!signal.isCanceled) finish { it.onAuthenticationFailedWithHelp(errString?.toString()) }
                    }
                }, null)
        }

        override fun onPause() {
            cancellation?.cancel()
            cancellation = null
            super.onPause()
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            finish { it.onCancelled() }
        }

        private fun askPassword() {
            val owner = callback ?: return
            finished = true
            cancellation?.cancel()
            val input = EditText(requireContext())
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            AlertDialog.Builder(requireContext(), style)
                .setTitle("Password")
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ -> owner.onSuccessWithManualPassword(input.text.toString()) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> owner.onCancelled() }
                .setOnCancelListener { owner.onCancelled() }
                .show()
        }

        private fun finish(report: (AuthenticationCallback) -> Unit) {
            if (finished) return
            finished = true
            cancellation?.cancel()
            callback?.let(report)
            dismissAllowingStateLoss()
        }
    }
}
