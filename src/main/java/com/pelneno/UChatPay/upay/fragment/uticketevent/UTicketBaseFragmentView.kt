/*
 * Hosts an event list and a ticket history as two pages of a ViewPager tied to a TabLayout, with
 * back and home buttons that both finish the host activity. onAttach stores the context, then
 * onCreateView inflates the layout and calls initView, which binds the views and runs
 * tabLayoutSetup. tabLayoutSetup builds the pager adapter before anything reads it. A shared
 * static value on BaseActivity equal to "spin" opens the second page once, after which it is
 * cleared.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.EventMenuListFragmentView
import com.pelneno.UChatPay.upay.fragment.uticketevent.myticket.MyTicketHistoryFragmentView

import java.util.Vector

class UTicketBaseFragmentView : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so initialisePaging can pass it to
     * Fragment.instantiate.
     */
    lateinit var mContext: Context
    private var mPagerAdapter: PagerAdapter? = null
    lateinit var mView: View
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var imgBack: ImageView
    lateinit var imgHome: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView =
            inflater.inflate(R.layout.fragment_uticket_base_fragment_view, container, false)
        initView()
        return mView
    }

    fun initView() {
        viewPager = mView.findViewById(R.id.viewPager)
        tabLayout = mView.findViewById<View>(R.id.tabBookings) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager
        imgBack = mView.findViewById(R.id.img_back)
        imgHome = mView.findViewById(R.id.img_home)
        imgBack.setOnClickListener(this)
        imgHome.setOnClickListener(this)
        tabLayoutSetup()
    }

    /**
     * getPageTitle indexes tabTitles by the same position as the fragment list, so the list must
     * not hold more entries than the two titles.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
        FragmentStatePagerAdapter(fm) {

        private val tabTitles = arrayOf("Event", "My Ticket")

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }


        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles[position]
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(view: View?) {
        // Both buttons end the host activity the same way, and activity!! throws if the fragment
        // is no longer attached.
        when (view!!.id) {
            R.id.img_back -> {
                activity!!.finish()
            }
            R.id.img_home -> {
                activity!!.finish()
            }
        }


    }

    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        // This runs only after initialisePaging has set the adapter, so the pager starts at item 0
        // and 0 + 1 selects the "My Ticket" page. Clearing the value makes later openings start on
        // the first page.
        if (BaseActivity.eventID == "spin") {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true)

            viewPager.getAdapter()!!.notifyDataSetChanged()
            BaseActivity.eventID = ""

        }

        // Keeps the selected tab in step with swipes, while the listener below does the reverse.
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )
        // Tapping tab n shows page n, and the position branches set that same item again.
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)
                when (tab.position) {
                    0 -> {
                        viewPager.setCurrentItem(0)


                    }
                    1 -> {
                        viewPager.setCurrentItem(1)


                    }

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

    }

    private fun initialisePaging() {
        // The order of the adds sets the page order, with position 0 as the event list and 1 as
        // the ticket history, matching tabTitles.
        val fragments = Vector<Fragment>()
        fragments.add(
            Fragment.instantiate(
                mContext,
                EventMenuListFragmentView::class.java.name
            )
        )
        fragments.add(
            Fragment.instantiate(
                mContext,
                MyTicketHistoryFragmentView::class.java.name
            )
        )


        // childFragmentManager ties the pages to this fragment's lifecycle, and setupWithViewPager
        // then builds the tabs from getPageTitle.
        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments)
        viewPager.setAdapter(mPagerAdapter)
        tabLayout.setupWithViewPager(viewPager)
    }
}
