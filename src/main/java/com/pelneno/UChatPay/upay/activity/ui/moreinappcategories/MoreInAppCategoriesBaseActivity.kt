/*
 * Hosts the in-app categories list fragment and turns a category tap into a launch of the online
 * shopping screen. onCreate sets the layout, colors the status bar on Lollipop and later, then
 * calls initView, which places the fragment in the container and registers this activity as its
 * click listener. When a category is picked, its merchant list and name go out as intent extras,
 * with a key that selects category-wise listing in the shopping activity.
 */
package com.pelneno.UChatPay.upay.activity.ui.moreinappcategories

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.online_shopping.MainOnlineShoppingActivity
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.interfaces.OnOnlineMerchantCategoryClickListener
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategegoryOnlineMerchantsModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.fragment.MoreInAppCategoriesFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants

class MoreInAppCategoriesBaseActivity : AppCompatActivity(), OnOnlineMerchantCategoryClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_in_app_categories_base)

        // statusBarColor exists only from Lollipop on, and the system-bar-backgrounds flag must be
        // set for that color to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }

        initView()
    }

    fun initView() {
        try {
            var ft: FragmentTransaction = supportFragmentManager.beginTransaction()
            val fragment:Fragment = MoreInAppCategoriesFragmentView()
            (fragment as MoreInAppCategoriesFragmentView).onOnlineMerchantCategoryClickListener = this
            // replace removes whatever fragment already sits in the container, and the listener is
            // set on the instance before the commit so the first tap can reach this activity.
            ft.replace(R.id.container, fragment, PostMainActivity.FRAG_TAG)
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onOnlineMerchantCategoryClick(onlineMerchants: MoreInAppCategegoryOnlineMerchantsModel) {
        // These extras must match what MainOnlineShoppingActivity.initUI reads in its
        // category-wise branch: the merchant list key and the page title.
        startActivity(
            Intent(this, MainOnlineShoppingActivity::class.java)
                .putExtra(AppConstants.KEY_FRAGMENT,AppConstants.ONLINE_SHOPPING_CATEGORY_WISE_LISTING)
                .putParcelableArrayListExtra(AppConstants.MORE_IN_APP_ONLINE_MERCHANTS_DATA,onlineMerchants.list)
                .putExtra(AppConstants.PAGE_TITLE,onlineMerchants.name))
    }
}
