/*
 * Hosts a two-page deposit pager, with online deposit at position 0 and cards deposit at position
 * 1, linked both ways to a TabLayout and a CircleIndicator. onAttach stores the context,
 * onCreateView inflates the layout and looks up the views, and every onResume rebuilds the page
 * fragments, the adapter and the tab listeners. That order matters: the lateinit views and
 * mContext must already be set when onResume runs tabLayoutSetup.
 */
package com.pelneno.UChatPay.upay.fragment.deposit

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.cardsdeposit.CardsDepositDetailsFragmentView
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.OnlineDepositDetailsFragmentView
import com.pelneno.UChatPay.upay.utility.customview.CustomViewPager

import java.util.Vector

import me.relex.circleindicator.CircleIndicator

class DepositMenuFragmentView : Fragment() {

    var indicator: CircleIndicator? = null

    lateinit var mView: View
    lateinit var mContext: Context
    private var mPagerAdapter: PagerAdapter? = null
    lateinit var viewPager: CustomViewPager
    lateinit var tabLayout: TabLayout
    private var pageChangeListener: TabLayout.TabLayoutOnPageChangeListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_deposit_menu_fragment_view, container, false)
        initView()
        return mView
    }

    fun initView() {
        viewPager = mView.findViewById(R.id.viewPager)
        indicator = mView.findViewById<View>(R.id.indicator) as CircleIndicator
        tabLayout = mView.findViewById<View>(R.id.tabLayout) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as CustomViewPager
        Log.e("page", "started")

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    /**
     * Handling Click Events and Tab Swapping
     */
    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        viewPager.offscreenPageLimit = 0
        // This runs on every resume, so the listener added last time is removed first; otherwise
        // each resume would stack another listener on the pager.
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        // Keeps the selected tab in step when the user swipes between pages, while the tab
        // listener below moves the pager when a tab is tapped.
        val listener = TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        pageChangeListener = listener
        viewPager.addOnPageChangeListener(listener)
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                /**
                 * Fragment Transition & Updating Tab layout.
                 */
                viewPager.currentItem = tab.position
                when (tab.position) {
                    0 -> {
                        viewPager.currentItem = 0
                    }
                    1 -> {
                        viewPager.currentItem = 1
                    }

                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        // Each resume starts again on the online deposit page.
        viewPager.currentItem = 0


    }


    private fun initialisePaging() {
        mPagerAdapter = null

        val fragments: MutableList<Fragment> = Vector()

        // The order of adds sets the page indexes: index 0 is online deposit and index 1 is cards
        // deposit, matching the tab positions handled in tabLayoutSetup.
        fragments.add(Fragment.instantiate(mContext, OnlineDepositDetailsFragmentView::class.java.name))
        fragments.add(Fragment.instantiate(mContext, CardsDepositDetailsFragmentView::class.java.name))

        // The pages are child fragments, so their lifecycle follows this fragment rather than the
        // activity.
        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments)

        viewPager.setAdapter(mPagerAdapter)
        // Needs initView to have run first; the indicator then draws one dot for each page of the
        // adapter just set.
        indicator!!.setViewPager(viewPager)
    }

    override fun onResume() {
        super.onResume()
        tabLayoutSetup()
    }

    inner class ScreenSlidePagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>
    ) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

}
