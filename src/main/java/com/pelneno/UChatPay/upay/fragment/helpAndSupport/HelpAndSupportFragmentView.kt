/*
 * Builds a help-and-support screen: a swipeable pager with two child pages, FAQ and then contact,
 * plus a tab strip and a dot indicator kept in step with it, under a custom header whose back
 * control closes the host activity. onCreateView inflates the layout and runs initView, which
 * looks up views, hides the activity's own title and toolbar, and wires the pager. newHeaderSetup
 * must run after initView because it searches inside the header view that initView stores. The
 * starting page is chosen from the shared BaseActivity.HelpType value.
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
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.utility.PrefManager
import java.util.Vector
import me.relex.circleindicator.CircleIndicator

class HelpAndSupportFragmentView : Fragment() {

    lateinit var mView: View
    /**
     * Assigned in onAttach, which runs before onCreateView, so initialisePaging can use it to
     * build the child pages.
     */
    lateinit var mContext: Context

    lateinit var header: View

    lateinit var iv_search: ImageView
    lateinit var iv_center: ImageView
    lateinit var iv_contact: ImageView
    lateinit var iconLeft: RelativeLayout
    lateinit var iconRight: RelativeLayout
    lateinit var imglogo: ImageView
    lateinit var txt_upaychat: TextView
    lateinit var rl_search_tab: RelativeLayout
    lateinit var txt_search: TextView


    lateinit var rel_headermain: RelativeLayout
    lateinit var prefManager: PrefManager
    lateinit var viewPager: ViewPager
    private lateinit var mPagerAdapter: PagerAdapter
    lateinit var tabLayout: TabLayout
    lateinit var txtTitle: TextView
    lateinit var viewToolbar: View
    var indicator: CircleIndicator? = null



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is not attached to the container here, because the fragment manager adds the
        // returned view itself.
        mView = inflater.inflate(R.layout.fragment_help_and_support, container, false)
        initView()
        newHeaderSetup()
        return mView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    private fun initView() {
        // Kept as a plain View; newHeaderSetup later finds the header's buttons and texts inside
        // it.
        header = mView.findViewById<View>(R.id.header) as RelativeLayout
        rel_headermain = mView.findViewById<View>(R.id.rel_headermain) as RelativeLayout
        prefManager = PrefManager(activity)
        viewPager = mView.findViewById(R.id.viewPager)
        indicator = this.mView.findViewById<View>(R.id.indicator) as CircleIndicator
        tabLayout = mView.findViewById<View>(R.id.tabs) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager
        // These views belong to the host activity's layout, not this fragment's. Hiding them
        // leaves the custom header as the only title bar, and nothing here shows them again.
        txtTitle = activity!!.findViewById<TextView>(R.id.txt_title)
        viewToolbar = activity!!.findViewById<View>(R.id.toolbar)

        txtTitle.visibility = View.GONE
        viewToolbar.visibility = View.GONE
        tabLayoutSetup()


    }


    //******************** TAB LAYOUT **************
    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        initialisePaging()

        // Swiping the pager moves the tab selection; the listener below does the reverse, so tab
        // position n opens page n.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        // Jumping to page 1 and back to 0 produces real page changes, so the listeners above run
        // and the tabs and indicator show page 0 before HelpType is checked.
        viewPager.currentItem = 1
        viewPager.currentItem = 0


        // "1" opens the FAQ page and "2" the contact page; any other value, null included, leaves
        // the pager on page 0.
        if(BaseActivity.HelpType == "1"){
            viewPager.currentItem = 0
        }else if(BaseActivity.HelpType == "2"){
            viewPager.currentItem = 1
        }

    }

    private fun initialisePaging() {

        // The order of insertion sets the page order: index 0 is FAQ and index 1 is contact.
        val fragments = Vector<Fragment>()

        fragments.add(Fragment.instantiate(mContext, FAQFragment::class.java.name))
        fragments.add(Fragment.instantiate(mContext, ContactUsFragment::class.java.name))
        // The child fragment manager ties both pages to this fragment's lifecycle rather than the
        // activity's.
        this.mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments)
        viewPager.setAdapter(mPagerAdapter)
        // Called after setAdapter so the indicator can read the page count, drawing one dot for
        // each of the two pages.
        indicator!!.setViewPager(viewPager)

    }

    /**
     * Serves the prebuilt fragment instances by index, so getCount is 2 and position 1 returns the
     * contact page.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return this.fragments[position]
        }

        override fun getCount(): Int {
            return this.fragments.size
        }
    }


    //*****************  NEW HEADER TOOLBAR  **************

    fun newHeaderSetup() {


        iv_center = header.findViewById(R.id.iv_center)
        iconRight = header.findViewById<View>(R.id.rel_user_button) as RelativeLayout
        iv_contact = header.findViewById<View>(R.id.iv_contact) as ImageView
        iconLeft = header.findViewById<View>(R.id.rel_back_button) as RelativeLayout
        iv_search = header.findViewById<View>(R.id.iv_search) as ImageView
        txt_upaychat = header.findViewById(R.id.txt_upaychat) as TextView
        txt_upaychat.text = getString(R.string.help_support)

        rl_search_tab = header.findViewById(R.id.rl_search_tab) as RelativeLayout
        txt_search = header.findViewById(R.id.txt_search) as TextView
        // The search icon slot is reused to show the back arrow image.
        iv_search.setBackgroundResource(R.drawable.back_icon_black)


        imglogo = header.findViewById(R.id.imglogo)
        imglogo.visibility = View.GONE
        txt_upaychat.visibility = View.VISIBLE
        txt_upaychat.setText(getString(R.string.help_n_support))

        // The right-hand user button is hidden on this screen.
        iconRight.visibility = View.GONE

        //--------------Back Button----------------------

        iconLeft.setOnClickListener {
            BaseActivityChat.singleClickOnly(it)
            onBackPressed()
        }
    }

    /**
     * Finishes the whole host activity instead of popping back to an earlier fragment.
     */
    fun onBackPressed() {

        activity!!.finish()

    }

}
