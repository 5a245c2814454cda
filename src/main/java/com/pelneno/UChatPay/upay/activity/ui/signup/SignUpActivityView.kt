/*
 * Runs the sign-up screen: it colours the status bar, saves any referral code from an incoming
 * Firebase dynamic link, wipes the Paper book on a fresh start, and loads the personal-info
 * fragment as the root of the back stack. Fragments call back into it to set the toolbar title,
 * show or hide the navigator bar, toggle a progress indicator, and share sign-up values through
 * the default Paper book. Back presses pop one fragment at a time, and from the root they go to
 * the login screen. The companion's success dialog opens the home screen and finishes whatever
 * activity is registered as the active context.
 */
package com.pelneno.UChatPay.upay.activity.ui.signup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.LoginActivityChatNew
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.signup.SignUpPersonalInfoFragment
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager

import io.paperdb.Paper

class SignUpActivityView : AppCompatActivity() {
    private var prefManager: PrefManager? = null

    private val TAG = SignUpActivityView::class.java.simpleName

    var uChatId: String = ""

    private val BACK_STACK_ROOT_TAG = "root_fragment"

    private var currentFragment: Fragment = SignUpPersonalInfoFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // let the window draw the status bar background so its colour can be set
            with(window) {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                statusBarColor = Color.parseColor("#f23836")
            }
        }




        // prefManager must be set before getDynamicLink, because the success listener calls it
        // with !! when the link resolves later.
        prefManager = PrefManager(this)
        getDynamicLink()
        // displayDialog later finishes the activity registered here, so this sign-up screen is the
        // one closed on success.
        BaseActivityChat.setActiveContext(this)
        Paper.init(this)


        // Paper.init must come before this; the stored book is wiped on every fresh start, so sign-up
        // data never carries over from an earlier session.
        if (savedInstanceState == null) clearPaperDB()

        initView()
    }

    /**
     * The lookup runs asynchronously, and both listeners are tied to this activity. A null result
     * means no link came with the intent, and then nothing is stored.
     */
    private fun getDynamicLink(){
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, OnSuccessListener<PendingDynamicLinkData?> { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    val deepLink: Uri? = pendingDynamicLinkData.link
                    var receivedCode: String
                    // the referral code sits between the first '=' and the following separator
                   if(deepLink.toString().contains("%26dfl")){
                       val startIndex =
                           deepLink.toString().indexOf("=") + 1
                       val endIndex = deepLink.toString().indexOf("%26")
                       receivedCode =
                           deepLink.toString().substring(startIndex, endIndex)
                   }else{
                       val startIndex =
                           deepLink.toString().indexOf("=") + 1
                       // With no '&', the code runs to the end of the string. For example,
                       // "...?ref=AB12" gives "AB12". If the link has no '=', indexOf returns -1,
                       // so startIndex becomes 0.
                       val endIndex = deepLink.toString().indexOf("&").let { if (it < 0) deepLink.toString().length else it }
                       receivedCode =
                           deepLink.toString().substring(startIndex, endIndex)
                   }
                    prefManager!!.setReferralCode(receivedCode)


                }
            })
            .addOnFailureListener(this) { e ->
                Log.w(
                    TAG,
                    "getDynamicLink:onFailure",
                    e
                )
            }

    }
    private fun initView() {
        // load the default fragment
        val manager: FragmentManager = supportFragmentManager
        // The root fragment is added only when the container is empty. After a recreation, the
        // restored fragment stays in place instead of being replaced.
        if (manager.findFragmentById(com.jaeger.library.R.id.container) == null) {
        // This clears any stack entries from the root tag upward, so the new root becomes the only
        // entry.
        manager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The root transaction is added under BACK_STACK_ROOT_TAG, so a back stack count of 1
        // means only this root is showing, which onBackPressed relies on.
        manager.beginTransaction().replace(com.jaeger.library.R.id.container, SignUpPersonalInfoFragment(),"SignUpPersonalInfoFragment")
            .addToBackStack(BACK_STACK_ROOT_TAG).commit()
        }

        val back = findViewById(R.id.imageView3) as ImageView
        back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@SignUpActivityView.onBackPressed()
            }
        })


    }

    fun setToolbarTitle(title: String) {
        val tlTitle = findViewById(R.id.tlTitle) as TextView
        tlTitle.text = title
    }

    fun showHideNavigatorBar(visible: Boolean) {
        // GONE also frees the bar's layout space, unlike INVISIBLE.
        if (visible) (findViewById(
            R.id.clNavigatorBar
        ) as ConstraintLayout).visibility = View.VISIBLE
        else (findViewById(R.id.clNavigatorBar) as ConstraintLayout).visibility = View.GONE
    }

    /**
     * Values go into the default Paper book, which every sign-up step shares and which
     * clearPaperDB wipes.
     */
    fun writeDataToPaperDb(key: String, value: String) {
        Paper.book().write(key, value)
    }

    /**
     * Reads from the same default book that writeDataToPaperDb writes to.
     */
    fun readDataFromPaperDb(key: String): String {
        return Paper.book().read(key)
    }

    fun clearPaperDB() {
        // This deletes every key in the default book, not just the sign-up keys written here.
        Paper.book().destroy()
    }

    fun setCurrentFragment(fragment: Fragment) {
        currentFragment = fragment
    }



    /**
     * Progress bar functions
     */
    fun showLoading(context: Context) {
        // AppProgressBar is a shared single instance, so removeLoading cancels whichever progress
        // display showLoading started.
        AppProgressBar.getInstance().showProgress(context)
    }

    fun removeLoading() {
        AppProgressBar.getInstance().cancelProgress()
    }
    companion object {

        /**
         * Builds a full-screen dialog with a transparent background from the success_dialog layout
         * and shows it in the given context.
         */
        fun displayDialog(context: Context){
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.success_dialog)
            val window: Window = dialog.getWindow()!!
            window
                .setBackgroundDrawableResource(android.R.color.transparent)
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val buttonLogin: Button = dialog.findViewById(R.id.succesDoneBtn)
            val successTvStatus: TextView = dialog.findViewById(R.id.successTvStatus)
            val successMessage: TextView = dialog.findViewById(R.id.successMessage)

            successTvStatus.setText("Sign Up Successful")
            successMessage.setText("Yippee! We\u2019re excited that you\u2019re officially a Zapper.")

            val iv = dialog.findViewById(R.id.ivZappLogo) as ImageView
            val blackCIrcle = dialog.findViewById(R.id.ivCircleBackground) as ImageView
            val check = dialog.findViewById(R.id.ivWhiteTick) as ImageView

            // The circle and tick images are hidden and the logo image is shown in their place.
            blackCIrcle.setVisibility(View.GONE)
            check.setVisibility(View.GONE)
            iv.setVisibility(View.VISIBLE)
            iv.setImageResource(R.drawable.zapp_all_family)

            buttonLogin.setText("Go To Homepage")
            buttonLogin.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent: Intent
                    // The intent is built from the registered active context, but it is started
                    // through the context passed to displayDialog.
                    intent = Intent(BaseActivityChat.getActiveContext(), HomeScreenActivityViewNew::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                    // This finishes the active context registered in onCreate and then dismisses
                    // the dialog.
                    BaseActivityChat.getActiveContext().finish()
                    dialog.dismiss()
                }

            })

            dialog.show()
        }
    }

    override fun onBackPressed() {
        val supportFragmentManager: FragmentManager = supportFragmentManager
        // A count of 1 means only the root personal-info entry is left. Going back from it opens
        // the login screen with CLEAR_TOP and finishes this activity instead of leaving an empty
        // container.
        if (supportFragmentManager.backStackEntryCount == 1) {
            val intent = Intent(this, LoginActivityChatNew::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            this.finish()
        }else {
              // Any deeper step goes back exactly one fragment.
              supportFragmentManager.popBackStack()
        }
    }
}
