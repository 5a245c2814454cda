/*
 * Builds the contact screen: it binds five rows and gives each a click handler that opens an email
 * draft, places a phone call or opens a link, using contact values held on BaseActivityChat.
 * Calling needs CALL_PHONE, so the permission is checked both when the view is created and on tap.
 * A granted request result places the call at once; a denied one shows a toast.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat

class ContactUsFragment : Fragment() {
    internal lateinit var mView: View
    var mContext: Context? = null
    lateinit var lin_email: LinearLayout
    lateinit var lin_contact: LinearLayout
    lateinit var lin_mail: LinearLayout
    lateinit var lin_fb: LinearLayout
    lateinit var lin_instagram: LinearLayout
    private val MAKE_CALL_PERMISSION_REQUEST_CODE = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_contact_us, container, false)
        initView()
        // This request goes through ActivityCompat on the host activity. The tap handler below
        // instead uses the fragment's requestPermissions, whose result comes back to
        // onRequestPermissionsResult here.
        if (!checkPermission(Manifest.permission.CALL_PHONE))
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CALL_PHONE),
                        MAKE_CALL_PERMISSION_REQUEST_CODE);
        return mView
    }

    fun initView() {
        lin_email = mView.findViewById(R.id.lin_email)
        lin_contact = mView.findViewById(R.id.lin_contact)
        lin_mail = mView.findViewById(R.id.lin_mail)
        lin_fb = mView.findViewById(R.id.lin_fb)
        lin_instagram = mView.findViewById(R.id.lin_instagram)
        lin_email.setOnClickListener(View.OnClickListener {
            // The recipient travels in EXTRA_EMAIL rather than in the URI, along with a fixed
            // subject.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")) // only email apps should handle this
            emailIntent.putExtra(Intent.EXTRA_EMAIL, BaseActivityChat.supportContactEmail)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Uchat Support")
            // resolveActivity returns null when no app can take the intent, and the tap then does
            // nothing.
            if (emailIntent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(emailIntent)
            }
        })
        lin_mail.setOnClickListener(View.OnClickListener
        {
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")) // only email apps should handle this
            emailIntent.putExtra(Intent.EXTRA_EMAIL, BaseActivityChat.supportContactEmail)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Uchat Support")
            if (emailIntent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(emailIntent)
            }
        })

        lin_contact.setOnClickListener(View.OnClickListener {
            // ACTION_CALL dials without asking the user, so it needs CALL_PHONE. Without that
            // permission the tap only requests it, and the call is placed from the result handler
            // if the user allows.
            if (checkPermission(Manifest.permission.CALL_PHONE)) startActivity(Intent(
                Intent.ACTION_CALL, Uri.parse("tel:" + BaseActivityChat.supportConytactPhone)))
            else  requestPermissions(arrayOf(Manifest.permission.CALL_PHONE)
                , MAKE_CALL_PERMISSION_REQUEST_CODE);
        })
        // Each link row opens its BaseActivityChat URI with ACTION_VIEW, and the system picks the
        // app that handles it.
        lin_fb.setOnClickListener(View.OnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(BaseActivityChat.supportConytactFB)))

        })
        lin_instagram.setOnClickListener(View.OnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(BaseActivityChat.supportConytactInstagram)))

        })
    }

    /**
     * setCancelable(false) means the dialog closes only through its two buttons, whose handlers
     * add nothing to the default dismissal.
     */
    protected fun alertConfirm(getString: String) {
        AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Transfer fund")
                .setMessage(getString)
                .setPositiveButton("Proceed") { dialog, which -> }
                .setNegativeButton("Back") { dialog, which -> }
                .show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * activity!! throws if the fragment is not attached to an activity.
     */
    private fun checkPermission(permission: String): Boolean {
        val result: Int = ContextCompat.checkSelfPermission(activity!!.applicationContext, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MAKE_CALL_PERMISSION_REQUEST_CODE -> {
                // An empty grantResults array means the request was interrupted, and it is treated
                // as a denial. Only the first entry is read because only one permission is
                // requested.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    startActivity(Intent(
                        Intent.ACTION_CALL, Uri.parse("tel:" + BaseActivityChat.supportConytactPhone)))
                } else {
                    Toast.makeText(activity, "Call permission required", Toast.LENGTH_LONG).show()
                }
                return
            }
        }
    }

}
