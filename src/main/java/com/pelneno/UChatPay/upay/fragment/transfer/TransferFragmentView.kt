/*
 * Hosts a two-page pager whose TabLayout takes its labels from the adapter's page titles, while
 * the adapter creates each page as a child fragment when it is needed.
 */
package com.pelneno.UChatPay.upay.fragment.transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.localbanktransfer.LocalBankTransferFragmentView
import com.pelneno.UChatPay.upay.fragment.upaytransfer.UpayTransferFragmentMenuView

/**
 * The wallet's transfer entry: one tab sends to another wallet user (UpayTransferFragmentMenuView,
 * which also takes a recipient preset in BaseActivity.friendsID, e.g. from a chatroom) and one
 * sends to a local bank account (LocalBankTransferFragmentView).
 */
class TransferFragmentView : Fragment() {

    lateinit var mView: View
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_transfer_fragment_view, container, false)
        tabLayout = mView.findViewById(R.id.tabLayout)
        viewPager = mView.findViewById(R.id.viewPager)
        // Using childFragmentManager ties the pages to this fragment's lifecycle, so they are
        // removed along with it.
        viewPager.adapter = TransferPagerAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        return mView
    }

    inner class TransferPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * getString needs an attached fragment, and the adapter is only built in onCreateView,
         * when that holds.
         */
        private val titles = arrayOf(getString(R.string.transfer_to_wallet), getString(R.string.transfer_to_bank))

        override fun getItem(position: Int): Fragment {
            // Any position other than 0 yields the bank page, and getCount keeps positions to 0
            // and 1.
            return if (position == 0) UpayTransferFragmentMenuView() else LocalBankTransferFragmentView()
        }

        override fun getCount(): Int {
            // The page count follows the titles array, so a new page needs both a title and a
            // getItem branch.
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
