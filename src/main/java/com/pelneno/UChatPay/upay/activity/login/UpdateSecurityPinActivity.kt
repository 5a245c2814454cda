/*
 * Hosts a fragment-based security PIN flow in one container, starting at
 * ActivateWalletEnterPinFragment, and offers public helpers for a key-value Paper store, the
 * toolbar title and a progress overlay. On a fresh start it resets the fragment back stack and
 * wipes the default Paper book, so values written during the flow come only from the current run.
 * Back presses pop fragments until only the root entry remains, then return to the home screen.
 */
package com.pelneno.UChatPay.upay.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.activateWallet.ActivateWalletEnterPinFragment
import com.pelneno.UChatPay.upay.utility.AppProgressBar

import io.paperdb.Paper

class UpdateSecurityPinActivity : AppCompatActivity() {

    /**
     * Back stack name given to the root transaction; initView pops by this name before adding it
     * again.
     */
    private val BACK_STACK_ROOT_TAG = "sub_upgrade_pin_fragment"
    val ACTIVATE_WALLET_ENTER_PIN_FRAGMETN: String = "ActiveWalletEnterPinFragment"
    val ACTIVATE_WALLET_SECURITY_IMAGE_FRAGMETN: String = "ActiveWalletSecurityImageFragment"
    val ACTIVATE_WALLET_FINGER_PRINT_FRAGMETN: String = "ActiveWalletFingerPrintFragment"
    val ACTIVATE_WALLET_TERMS_CONDITION_FRAGMETN: String = "ActiveWalletTermsConditionFragment"
    private var currentFragment: String = ACTIVATE_WALLET_ENTER_PIN_FRAGMETN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_security_pin)
        BaseActivityChat.setActiveContext(this)
        // Init must come before any Paper.book() call. On a fresh start, destroying the default
        // book right after discards values left by an earlier run of this flow.
        Paper.init(this)
        // Only a fresh start resets the flow; on recreation the FragmentManager restores its
        // fragments and the Paper data written so far is kept.
        if (savedInstanceState == null) {
            initView()
            clearPaperDB()
        }

        findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener { onBackPressed() }
    }

    fun initView() {
        var fragmentManager: FragmentManager = supportFragmentManager
        // Inclusive pop removes the named root entry and everything above it, so a restart never
        // stacks a second root.
        fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Adding the root to the back stack makes the entry count 1 while it is shown, which
        // onBackPressed treats as the first step.
        fragmentManager.beginTransaction().replace(R.id.actPinContainer, ActivateWalletEnterPinFragment(), "ActivateWalletEnterPinFragment").addToBackStack(BACK_STACK_ROOT_TAG).commit()

    }

    fun writeDataToPaperDb(key: String, value: String) {
        Paper.book().write(key, value)
    }

    fun readDataFromPaperDb(key: String): String {
        return Paper.book().read(key)
    }

    fun clearPaperDB() {
        Paper.book().destroy()
    }

    fun setToolbarTitle(title: String) {
        findViewById<TextView>(R.id.toolbarTvTitle).text = title
    }

    fun setCurrentFragment(fragment: String) {
        currentFragment = fragment
    }

    fun showLoading(context: Context) {
        AppProgressBar.getInstance().showProgress(context)
    }

    fun removeLoading() {
        AppProgressBar.getInstance().cancelProgress()
    }

    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        // With only the root PIN fragment left (count 1), back leaves the flow; with a deeper step
        // (count 3) it pops to the previous step.
        if (count == 1) {
            val intent = Intent(this, HomeScreenActivityViewNew::class.java)
            // CLEAR_TOP reuses an existing home screen in the task and removes activities above it
            // instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

}
