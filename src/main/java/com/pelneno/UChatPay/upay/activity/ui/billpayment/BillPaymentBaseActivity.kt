/*
 * Hosts the bill-payment flow in a single container view. onCreate sets the layout, tints the
 * status bar on API 21 and later, then calls initView to title the toolbar and place a bills menu
 * fragment keyed to the bills category. The toolbar's img_home icon becomes a shortcut that swaps
 * in the favourite-accounts manager on the back stack, so Back returns to the menu. Back handling
 * closes the whole screen once the success fragment is showing, instead of stepping back through
 * earlier payment fragments.
 */
package com.pelneno.UChatPay.upay.activity.ui.billpayment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.favourite.ManageMyAllFavAccountsFragment
import com.pelneno.UChatPay.upay.fragment.services.billpayment.BillPaymentSuccessFragmentView
import com.pelneno.UChatPay.upay.fragment.services.billpayment.BillsMenuFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

class BillPaymentBaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_payment_base)
        // statusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for the window to paint that color at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }
        initView()
    }

    /**
     * Everything sits in one try block, so an exception from a lookup or cast is printed and any
     * later steps, such as the click listener, are left undone.
     */
    fun initView() {
        try {
            val toolbarTvTitle = findViewById(R.id.toolbarTvTitle) as TextView
            toolbarTvTitle.text = resources.getString(R.string.pay_bills)
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val recentDiscountsFragment = BillsMenuFragment()
            val arg = Bundle()
            // The favourites fragment opened from the icon gets this same category value under the
            // same key.
            arg.putString(AppConstants.serviceCategoryType, ServiceCallBack.API_FAV_LIST_BILLS_CAT)
            recentDiscountsFragment.arguments = arg
            // After a recreation the fragment manager restores the previous fragment into the
            // container, so adding here would stack a second menu; the begun transaction is then
            // simply never committed.
            if (fragmentManager.findFragmentById(R.id.container) == null) {
                fragmentTransaction.add(R.id.container, recentDiscountsFragment, PostMainActivity.FRAG_TAG)
                fragmentTransaction.commit()
            }

            // header icon that opens the favourite accounts manager
            val toolbarSearchIcon  =  findViewById(R.id.img_home) as ImageView
            toolbarSearchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_manage_fav_menu))

            // This looks up the same img_home view as above, so icon, visibility and click
            // listener all apply to one view.
            val imageView = findViewById(R.id.img_home) as ImageView
            imageView.visibility=View.VISIBLE
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val fragmentManager = supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    val fragment: ManageMyAllFavAccountsFragment =  ManageMyAllFavAccountsFragment()
                    var arg=Bundle()
                    arg.putString(AppConstants.serviceCategoryType, ServiceCallBack.API_FAV_LIST_BILLS_CAT)
                    fragment.arguments=arg
                    // replace drops the menu from the container, and addToBackStack(null) lets
                    // Back undo that transaction and restore the menu.
                    fragmentTransaction.replace(R.id.container, fragment, ManageMyAllFavAccountsFragment.TAG)
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                }
            })


        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * With the success fragment on top the activity finishes; in every other case the default
     * handling pops the back stack or closes the screen when the stack is empty.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is BillPaymentSuccessFragmentView) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

}
