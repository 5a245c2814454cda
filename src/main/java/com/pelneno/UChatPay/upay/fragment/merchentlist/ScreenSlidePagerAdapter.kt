/*
 * Pager adapter that serves a caller-supplied list of fragments as pages, each paired with a fixed
 * tab title by position.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.pelneno.UChatPay.upay.fragment.merchentlist.adapter.MyPagerAdapter

class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : MyPagerAdapter(fm) {
    /**
     * Titles line up with fragment positions, so the fragment list is expected in Deals, Gallery,
     * Reviews order.
     */
    private val tabTitles = arrayOf("Deals", "Gallery", "Reviews")
    // Returns total number of pages
    override fun getCount(): Int {
        return fragments.size
    }

    // Returns the fragment to display for that page
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Position 0 yields "Deals" and position 2 yields "Reviews".
        return tabTitles[position]
    }
}
