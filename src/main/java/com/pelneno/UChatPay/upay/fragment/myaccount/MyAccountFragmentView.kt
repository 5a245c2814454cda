/*
 * Shows the account screen as three swipeable pages, Profile, Security and Settings, under a tab
 * strip. onCreateView inflates the layout and stores it in mView before initUI looks up the pager
 * and the tabs, so both must exist in that layout. Paging is set up first so that the tabs are
 * built from the adapter's titles. Listeners then keep the selected tab and the visible page in
 * step in both directions, and the pager finally lands on the first page.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.myaccount.profile.ProfileFragment
import com.pelneno.UChatPay.upay.fragment.myaccount.security.SecurityFragment
import com.pelneno.UChatPay.upay.fragment.myaccount.settings.SettingsFragment

class MyAccountFragmentView : Fragment() {

    lateinit var mView: View
    lateinit var tabLayout: TabLayout
    var viewPager: ViewPager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val returnView = inflater.inflate(R.layout.activity_my_account, container, false)
        mView = returnView
        // initUI reads from mView, so mView must be assigned before this call.
        initUI()
        return mView
    }

    private fun initUI() {
        viewPager = mView.findViewById<View>(R.id.pager) as ViewPager
        tabLayout = mView.findViewById<View>(R.id.tabs) as TabLayout
        tabLayoutSetup()
    }

    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        // Swiping the pager moves the tab indicator, and the tab listener below handles the other
        // direction.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions match page indexes because both come from the same adapter order.
                viewPager!!.currentItem = tab.position
                val cur_index = tab.position
                when (cur_index) {
                    0 -> {
                    }
                    1 -> {
                    }
                    2 -> {
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        //for setting current tab position
        viewPager!!.currentItem = 1
        // The pager ends on Profile at index 0 after first moving to index 1.
        viewPager!!.setCurrentItem(0)

    }

    private fun initialisePaging() {
        if (viewPager != null) {
            // Throws if the fragment is not attached, because childFragmentManager is unavailable then.
            val pagerAdapter = ViewPagerAdapter(childFragmentManager)
            pagerAdapter.addFragment(ProfileFragment(), "Profile")
            pagerAdapter.addFragment(SecurityFragment(), "Security")
            pagerAdapter.addFragment(SettingsFragment(), "Settings")
            viewPager!!.adapter = pagerAdapter
            // This is called after the adapter is set, so one tab is created per page and titled
            // by getPageTitle.
            tabLayout.setupWithViewPager(viewPager)
        }
    }

}
