/*
 * Builds an about screen that pages through three child fragments in a ViewPager, kept in step
 * with a TabLayout and a circle indicator. onCreateView inflates the layout and then runs
 * initView, which finds the views, hides the host activity's title and toolbar, and sets up the
 * pager. It then runs newHeaderSetup, which fills the custom header. newHeaderSetup must run
 * second because it reads the header view that initView assigns. The left header icon closes the
 * whole host activity.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.utility.PrefManager
import java.util.Vector
import me.relex.circleindicator.CircleIndicator

class AboutFragmentView : Fragment() {

    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var iv_center: ImageView
    lateinit var iconRight: RelativeLayout
    lateinit var iv_contact: ImageView
    lateinit var iconLeft: RelativeLayout
    lateinit var rl_search_tab: RelativeLayout
    lateinit var iv_search: ImageView
    lateinit var txt_upaychat: TextView
    lateinit var txt_search: TextView
    lateinit var imglogo: ImageView
    lateinit var header: View

    lateinit var prefManager: PrefManager
    lateinit var viewPager: androidx.viewpager.widget.ViewPager
    var indicator: CircleIndicator? = null
    lateinit var tabLayout: TabLayout
    private var mPagerAdapter: androidx.viewpager.widget.PagerAdapter? = null
    lateinit var txtTitle: TextView
    lateinit var viewToolbar: View
    lateinit var rel_headermain: RelativeLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // The view is inflated without attaching to the container, because the fragment manager
        // adds the returned view itself.
        mView = inflater.inflate(R.layout.fragment_about, container, false)
        initView()
        newHeaderSetup()
        return mView
    }
    fun onBackPressed() {
        // This finishes the host activity rather than popping a back stack entry, and it throws if
        // the fragment is no longer attached.
        activity!!.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This context is kept for initialisePaging, which can rely on it because onAttach runs
        // before onCreateView.
        mContext = context
    }


    private fun initView() {
        header = mView.findViewById(R.id.header) as RelativeLayout
        rel_headermain = mView.findViewById(R.id.rel_headermain) as RelativeLayout
        prefManager = PrefManager(activity)

        viewPager = mView!!.findViewById(R.id.viewPager)
        indicator = mView.findViewById(R.id.indicator) as CircleIndicator
        tabLayout = mView.findViewById(R.id.tabLayout) as TabLayout
        viewPager = mView.findViewById(R.id.viewPager) as ViewPager
        // These views are looked up in the host activity, not in this fragment's layout, and are
        // hidden while this screen shows its own header.
        txtTitle = activity!!.findViewById<TextView>(R.id.txt_title)
        viewToolbar = activity!!.findViewById(R.id.toolbar)

        txtTitle.visibility = View.GONE
        viewToolbar.visibility = View.GONE

        tabLayoutSetup()


    }

    private fun tabLayoutSetup() {
        // GRAVITY_FILL spreads the tabs evenly across the full width.
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        initialisePaging()


        // A swipe on the pager selects the matching tab, and the tab listener below moves the
        // pager when a tab is tapped, so the two stay in sync in both directions.
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        )

        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                val position = tab.position

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // On a new pager that is already at page 0, setting 0 alone reports no change. Moving to
        // page 1 and back to 0 forces page-change callbacks, so the first tab ends up selected.
        viewPager.currentItem = 1
        viewPager.currentItem = 0

    }

    /**
     * The adapter hands out the fragments built in initialisePaging by list index, so getItem
     * returns the same instance for a given position and getCount is 3 here.
     */
    inner class ScreenSlidePagerAdapter(
        fm: androidx.fragment.app.FragmentManager,
        private val fragments: List<androidx.fragment.app.Fragment>
    ) :
        androidx.fragment.app.FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return this.fragments[position]
        }

        override fun getCount(): Int {
            return this.fragments.size
        }
    }

    private fun initialisePaging() {

        // The order of these additions sets the page order: index 0, then 1, then 2.
        val fragments = Vector<Fragment>()
        fragments.add(Fragment.instantiate(mContext, AboutUchatFragment::class.java.name))
        fragments.add(Fragment.instantiate(mContext, PrivacyPolicyFragment::class.java.name))
        fragments.add(Fragment.instantiate(mContext, TermsofServiceFragment::class.java.name))

        mPagerAdapter =
            ScreenSlidePagerAdapter(
                childFragmentManager,
                fragments
            )
        viewPager.adapter = mPagerAdapter
        // The indicator is linked only after the adapter is set, so it can read the three-page
        // count when it draws its dots.
        indicator!!.setViewPager(viewPager)


    }

    fun newHeaderSetup() {
        iv_center = header.findViewById(R.id.iv_center)
        iconRight = header.findViewById(R.id.iconRight) as RelativeLayout
        iv_contact = header.findViewById(R.id.iv_contact) as ImageView
        iconLeft = header.findViewById(R.id.iconLeft) as RelativeLayout
        iv_search = header.findViewById(R.id.iv_search) as ImageView
        txt_upaychat = header.findViewById(R.id.txt_upaychat) as TextView
        // This text is replaced by the about_us string set a few lines below, so the later value
        // is the one shown.
        txt_upaychat.setText(getString(R.string.about))
        rl_search_tab = header.findViewById(R.id.rl_search_tab) as RelativeLayout
        txt_search = header.findViewById(R.id.txt_search) as TextView
        imglogo = header.findViewById<ImageView>(R.id.imglogo)


        imglogo.visibility = View.GONE

        txt_upaychat.visibility = View.VISIBLE
        txt_upaychat.setText(getString(R.string.about_us))
        // The back arrow is drawn on the header's iv_search image, but the click handler that goes
        // back is on iconLeft.
        iv_search.setBackgroundResource(R.drawable.back_icon_black)
        iconRight.visibility = View.GONE
        iconLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                BaseActivityChat.singleClickOnly(view)
                onBackPressed()
            }
        })
    }
}
