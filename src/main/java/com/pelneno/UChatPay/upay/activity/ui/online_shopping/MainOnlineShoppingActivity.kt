/*
 * Hosts the online shopping flow in one container: a listing fragment first, then web view
 * fragments stacked on top when an item is clicked. initUI reads the launching intent's
 * KEY_FRAGMENT extra to build the listing's arguments. It reattaches itself as listener to a
 * listing restored by the fragment manager, or else adds a new listing on the back stack.
 * onOnlineShoppingClick pushes a web view fragment carrying the item's url and name, and
 * onBackPressed pops these until only the listing entry remains, then finishes.
 */
package com.pelneno.UChatPay.upay.activity.ui.online_shopping

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.online_shopping.OnlineShoppingListingFragment
import com.pelneno.UChatPay.upay.fragment.online_shopping.OnlineShoppingWebViewFragment
import com.pelneno.UChatPay.upay.fragment.online_shopping.model.OnlineShoppingModel
import com.pelneno.UChatPay.upay.fragment.online_shopping.shoppin_interface.OnlineShoppingClickListener
import com.pelneno.UChatPay.upay.utility.AppConstants

class MainOnlineShoppingActivity : AppCompatActivity(), OnlineShoppingClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_online_shopping)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }

        initUI()
    }

    private fun initUI() {
        try {
            val keyFragment = intent.getStringExtra(AppConstants.KEY_FRAGMENT)
            val bundle = Bundle()
            // There are three cases. A plain listing passes its key through. Category-wise passes
            // the merchant list and page title but no KEY_FRAGMENT. Any other or missing key, null
            // included, falls to the else branch and sends the string "0".
            if (keyFragment ==AppConstants.ONLINE_SHOPPING_LISTING) {
                bundle.putString(AppConstants.KEY_FRAGMENT,AppConstants.ONLINE_SHOPPING_LISTING)
            } else if (keyFragment ==AppConstants.ONLINE_SHOPPING_CATEGORY_WISE_LISTING) {
                val inAppMchnts = intent.getParcelableArrayListExtra<Parcelable>(AppConstants.MORE_IN_APP_ONLINE_MERCHANTS_DATA)
                bundle.putParcelableArrayList(AppConstants.MORE_IN_APP_ONLINE_MERCHANTS_DATA, inAppMchnts)
                bundle.putString(AppConstants.PAGE_TITLE,intent.getStringExtra(AppConstants.PAGE_TITLE))
            } else {
                bundle.putString(AppConstants.KEY_FRAGMENT, "0")
            }

            // After recreation the fragment manager restores the listing by its tag but not a
            // listener assigned in code. It is reattached here and no second listing is added, so
            // the restored fragment keeps its original arguments.
            val restoredListing = supportFragmentManager.findFragmentByTag(AppConstants.ONLINE_SHOPPING_LISTING) as? OnlineShoppingListingFragment
            if (restoredListing != null) {
                restoredListing.onlineShoppingClickListener = this
                return
            }

            var ft: FragmentTransaction = supportFragmentManager.beginTransaction()
            val listingFragment:Fragment = OnlineShoppingListingFragment()
            (listingFragment as OnlineShoppingListingFragment).onlineShoppingClickListener = this
            listingFragment.setArguments(bundle)

            ft.add(R.id.container, listingFragment, AppConstants.ONLINE_SHOPPING_LISTING)
            // The listing is put on the back stack too, so it counts as the first entry, which
            // onBackPressed treats as the floor.
            ft.addToBackStack(AppConstants.ONLINE_SHOPPING_LISTING)
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // With only the listing entry left (count 1), finishing avoids popping to an empty
        // container. With a web view on top, for example count 2, one pop returns to the listing.
        if (fm.backStackEntryCount <= 1) {
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onOnlineShoppingClick(model: OnlineShoppingModel) {
        val bundle = Bundle()
        bundle.putString(AppConstants.KEY_FRAGMENT,AppConstants.ONLINE_SHOPPING_INDIVIDUAL)
        bundle.putString(AppConstants.ONLINE_SHOPPING_URL, model.url)
        bundle.putString(AppConstants.ONLINE_SHOPPING_NAME, model.name)

        var ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment:Fragment = OnlineShoppingWebViewFragment()
        (fragment as OnlineShoppingWebViewFragment).setArguments(bundle)

        // add keeps the listing under the web view instead of destroying it, and each click stacks
        // another entry. Three clicks give a count of 4 and need three backs to reach the listing.
        ft.add(R.id.container,fragment,AppConstants.ONLINE_SHOPPING_INDIVIDUAL)
        ft.addToBackStack(AppConstants.ONLINE_SHOPPING_INDIVIDUAL)
        ft.commit()
    }
}
