/*
 * Shows a rewards screen whose scrolling layout holds a two-page ViewPager, a TabLayout and a
 * CircleIndicator. onCreateView inflates the layout, and initView then finds the widgets and calls
 * tabLayoutSetup. initialisePaging builds the two page fragments and places them in an adapter on
 * the child fragment manager. Listeners keep the tab selection and the pager page in step. The
 * toolbar back button finishes the host activity. mContext must be set in onAttach before
 * onCreateView runs, because initialisePaging reads it.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import java.util.Vector
import me.relex.circleindicator.CircleIndicator

class UpointMainScreenView : Fragment(), View.OnClickListener {
    lateinit var contentView: View
    lateinit var imgBack: ImageView
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var mView: View
    var indicator: CircleIndicator? = null
    lateinit var mContext: Context
    private var mPagerAdapter: PagerAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView =
            inflater.inflate(R.layout.fragment_upoint_main_screen_view, container, false)
        initView()
        return mView
    }

    fun initView() {
        val scview = mView.findViewById(R.id.srl_upoint) as ScrollView
        // With fillViewport on, the ScrollView stretches its child to the full visible height when
        // the content is shorter than the screen.
        scview.isFillViewport = true
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager
        indicator = mView.findViewById<View>(R.id.indicator) as CircleIndicator
        tabLayout = mView.findViewById<View>(R.id.tabLayout) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager
        imgBack = mView.findViewById<View>(R.id.toolbarBackBtn) as ImageView
        val pageTitleTV = mView.findViewById(R.id.toolbarTvTitle) as TextView
        pageTitleTV.text = "Rewards"
        imgBack.setOnClickListener(this)
        tabLayoutSetup()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.dialog_tv_close_click, R.id.toolbarBackBtn -> activity!!.finish()
            else -> {
            }
        }
    }


    /**
     * Inflates three layouts with no parent. Only the content layout's pager, indicator and tabs
     * are picked up here, and they replace the fields before tabLayoutSetup wires them.
     */
    private fun loadViewForCode() {
        val toolbarLayout =
            LayoutInflater.from(activity).inflate(R.layout.fragment_upoint_header_view, null, false)
        val zoomlayout = LayoutInflater.from(activity).inflate(R.layout.fragment_upoint_zoom_view, null, false)
        contentView =
            LayoutInflater.from(activity).inflate(R.layout.fragment_upoint_content_view, null, false)
        viewPager = contentView.findViewById(R.id.viewPager)
        indicator = contentView.findViewById<View>(R.id.indicator) as CircleIndicator
        tabLayout = contentView.findViewById(R.id.tabLayout)
        viewPager = contentView.findViewById(R.id.viewPager)
        tabLayoutSetup()
    }

    /**
     * initialisePaging runs first so the pager has its adapter before the listeners are attached.
     */
    private fun tabLayoutSetup() {
        tabLayout!!.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        // This listener moves the tab selection when the user swipes the pager, and the tab
        // listener below moves the pager in the other direction.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // For example, tapping the tab at position 1 sets the pager to page 1, which is
                // the history fragment.
                viewPager!!.currentItem = tab.position

                when (tab.position) {
                    0 -> viewPager!!.currentItem = 0
                    1 -> viewPager!!.currentItem = 1
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // There are only two pages, so a limit of 2 keeps both page fragments alive instead of
        // destroying one when it goes off screen.
        viewPager!!.setOffscreenPageLimit(2)
    }

    private fun initialisePaging() {
        // The order of the adds fixes the page indexes: page 0 is the information fragment and
        // page 1 is the history fragment.
        val fragments = Vector<Fragment>()
        fragments.add(
            Fragment.instantiate(
                mContext,
                UpointInformationScreenFragmentView::class.java.name
            )
        )
        fragments.add(
            Fragment.instantiate(
                mContext,
                UpointHistoryFragment::class.java.name
            )
        )
        // The child manager ties the page fragments to this fragment's lifecycle rather than the
        // activity's.
        val manager: FragmentManager = childFragmentManager
        mPagerAdapter = ScreenSlidePagerAdapter(manager, fragments)
        viewPager!!.setAdapter(mPagerAdapter)
        // The indicator is bound after the adapter is set, so it takes its dot count, two, from
        // the adapter.
        indicator!!.setViewPager(viewPager)
    }

    // - - - - - - - - - AdapterClassFor Floating Tabs - - - - - - - - - - - - - - //
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
        FragmentPagerAdapter(fm) {
        /**
         * Returns the prebuilt instance for the position. FragmentPagerAdapter calls this only
         * when its manager has no fragment stored for that position yet.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
