/*
 * Support contact screen that shows the email and phone values held in BaseActivityChat. Its
 * buttons open an email app, place a call, or open the social links. Calling runs through a
 * permission flow: checkPermission is tried first, a missing permission is requested, and a
 * granted result places the call in onRequestPermissionsResult.
 */
package com.pelneno.UChatPay.upay.activity.contactUs

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat

class ContactUsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Ties the request made in onClick to the check in onRequestPermissionsResult.
     */
    private val MAKE_CALL_PERMISSION_REQUEST_CODE: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contact_us)

        // Registers this screen as the active context in BaseActivityChat before any views are set
        // up.
        BaseActivityChat.setActiveContext(this)

        initView()
    }

    fun initView(){
        findViewById<Button>(R.id.contactUsBtnEmail).setOnClickListener(this)


        findViewById<Button>(R.id.contactUsBtnPhone).setOnClickListener(this)


        findViewById<LinearLayout>(R.id.contactUsLlFacebk).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.contactUsLlInstargram).setOnClickListener(this)


        findViewById<TextView>(R.id.contactUsTvEmail).text = BaseActivityChat.supportContactEmail;

        findViewById<TextView>(R.id.contactUsTvPhoneNumber).text=BaseActivityChat.supportConytactPhone


        // These handles are fixed text, while tapping the rows opens the URIs in BaseActivityChat,
        // so the shown text and the opened link can differ.
        findViewById<TextView>(R.id.contactUsTvFaceBookAddrs).text = "facebook.com/examplebrand"

        findViewById<TextView>(R.id.contactUsTvInstarAddrs).text = "@examplebrand"

        findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)


        findViewById<TextView>(R.id.toolbarTvTitle).text="Contact Us"
    }

    override fun onClick(v: View?) {
        // Listeners are registered only on the five views in initView, and a null view would throw
        // here.
        when(v!!.id){
            R.id.contactUsBtnEmail -> {
                // ACTION_SENDTO with a mailto URI lets only email apps respond, and if none is
                // installed the tap does nothing.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.setData(Uri.parse("mailto:" + BaseActivityChat.supportContactEmail))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Support");
                if (emailIntent.resolveActivity(packageManager) != null) {
                    startActivity(emailIntent)
                }
            }

            R.id.contactUsBtnPhone -> {
                // ACTION_CALL needs the CALL_PHONE runtime permission. Without it the permission
                // is requested, and the call is placed later in onRequestPermissionsResult.
                if(checkPermission(Manifest.permission.CALL_PHONE))
                {
                    val phoneUri = "tel:" + BaseActivityChat.supportConytactPhone
                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse(phoneUri)))
                }else{
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),
                        MAKE_CALL_PERMISSION_REQUEST_CODE)
                }
            }

            R.id.contactUsLlFacebk -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivityChat.supportConytactFB)))
            }

            R.id.contactUsLlInstargram -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivityChat.supportConytactInstagram)))
            }

            R.id.toolbarBackBtn ->{
               finish()
            }
        }
    }

    /**
     * Tries the app page URI first, and if startActivity throws, falls back to the URI in
     * supportConytactFB.
     */
    fun callFaceBook(){
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/000000000000000")))//Page ID
        } catch (e: Exception) {

            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(BaseActivityChat.supportConytactFB)))
        }
    }

    fun callSecond(){

        try {
            // getPackageInfo throws when com.facebook.katana is not installed, which sends control
            // to the web-URI fallback. Otherwise the installed version code picks which app URI is
            // used.
            val versionCode =
                packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
            if (versionCode >= 3002850) {
                val fbUrl = "fb://facewebmodal/f?href=www.facebook.com/examplebrand"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl)))
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("fb://page/000000000000000")))//Page ID
            }
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(BaseActivityChat.supportConytactFB)))
        }
    }

    private fun checkPermission(permission: String): Boolean {
        val check: Int = ContextCompat.checkSelfPermission(this, permission)
        // Returns true only when the permission is currently granted.
        return check == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray
    ) {
        if (requestCode == MAKE_CALL_PERMISSION_REQUEST_CODE) {
            // grantResults can be empty when the request is cancelled, so its size is checked
            // before indexing. Any other outcome shows a toast instead of calling.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val phoneUri = "tel:" + BaseActivityChat.supportConytactPhone
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse(phoneUri)))

            } else {
                Toast.makeText(this, "Call permission required", Toast.LENGTH_LONG).show()
            }
        }
    }
}
