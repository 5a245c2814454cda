package com.pelneno.UChatPay.upay.fragment.transactionHistory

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

/**
 * Transaction history screen: a "Daily" tab (DailyTransactionFragment, one day of the current
 * month) and a "Monthly" tab (MonthlyTransactionFragment). Each tab loads its own history.
 */
class TransactionHistoryFragmentView : Fragment() {

    lateinit var mView: View
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_transaction_history, container, false)
        tabLayout = mView.findViewById(R.id.tabLayout)
        viewPager = mView.findViewById(R.id.viewPager)
        // Child fragments belong to this fragment, so they go away with it when the home screen
        // switches tabs.
        viewPager.adapter = HistoryPagerAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        return mView
    }

    inner class HistoryPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val titles = arrayOf(getString(R.string.daily), getString(R.string.monthly))

        override fun getItem(position: Int): Fragment {
            return if (position == 0) DailyTransactionFragment() else MonthlyTransactionFragment()
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
