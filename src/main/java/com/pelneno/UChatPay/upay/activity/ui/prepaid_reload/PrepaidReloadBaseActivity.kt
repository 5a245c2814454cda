/*
 * Hosts the prepaid reload flow in a single fragment container: onCreate colours the status bar,
 * then initView sets the toolbar title and places PrepaidMenuFragment in the container, tagged
 * with the prepaid favourites category. The toolbar's home icon is turned into a favourites button
 * that swaps in ManageMyAllFavAccountsFragment on the back stack. onBackPressed looks at whatever
 * fragment occupies the container and swallows back while the payment success screen is shown.
 */
package com.pelneno.UChatPay.upay.activity.ui.prepaid_reload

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
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.PrepaidMenuFragment
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.PrepaidPaymentSuccessFragmentView
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

class PrepaidReloadBaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepaid_reload_base)
        // statusBarColor exists only from API 21, and it takes effect only when the window draws
        // its own system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }
        initView()
    }

    fun initView() {
        try {
            val mTitle = findViewById<TextView>(R.id.toolbarTvTitle)
            mTitle.text = resources.getString(R.string.prepaid_title)
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = PrepaidMenuFragment()
            val bundle = Bundle()
            // Both fragments get this same category key and value, so the menu and the favourites
            // screen work on the same prepaid list.
            bundle.putString(AppConstants.serviceCategoryType, ServiceCallBack.API_FAV_LIST_PREPAID_CAT)
            fragment.arguments = bundle
            // After recreation, such as rotation, the fragment manager restores the earlier
            // fragment into the container, so adding again would stack a second menu on top of it.
            if (supportFragmentManager.findFragmentById(R.id.container) == null) {
                transaction.add(R.id.container, fragment, PostMainActivity.FRAG_TAG)
                transaction.commit()
            }
            // The home image is reused as the favourites entry point: its drawable is swapped here
            // and it is made visible below.
            this.findViewById<ImageView>(R.id.img_home)
                    .setImageDrawable(ContextCompat.getDrawable(this@PrepaidReloadBaseActivity, R.drawable.ic_manage_fav_menu))
            val img = this.findViewById<ImageView>(R.id.img_home)
            img.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.img_home).setOnClickListener {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                val manageMyFavAccountsFragment = ManageMyAllFavAccountsFragment()
                val bundle = Bundle()
                bundle.putString(AppConstants.serviceCategoryType, ServiceCallBack.API_FAV_LIST_PREPAID_CAT)
                manageMyFavAccountsFragment.arguments = bundle
                // Replace plus addToBackStack means back pops this screen and brings the prepaid
                // menu back.
                fragmentTransaction.replace(R.id.container, manageMyFavAccountsFragment,
                        ManageMyAllFavAccountsFragment.TAG)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        } catch (e: Exception) {
            // Any failure during setup is only printed, which can leave the title, the menu or the
            // favourites button unset.
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Only the container's current fragment is checked, so back works normally on every other
        // screen in this flow.
        if (supportFragmentManager.findFragmentById(R.id.container) is PrepaidPaymentSuccessFragmentView) {
            // back is ignored while the payment success screen is shown
        } else {
            super.onBackPressed()
        }
    }
}
