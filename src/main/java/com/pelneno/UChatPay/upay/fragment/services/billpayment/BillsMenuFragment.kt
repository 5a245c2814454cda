/*
 * Hosts a two-page, tab-driven pager for bill payments: page 0 is
 * SelectAccountPayBillsFragmentView and page 1 is MyFavouriteFragment. onCreateView reads the
 * service category type from the arguments and then calls initView. initView wires the toolbar
 * back button, finds the pager, indicator and tabs, and builds the pager through tabLayoutSetup
 * and initialisePaging. The activity's home icon is shown while this view exists and hidden again
 * in onDestroyView. onResume refreshes BaseActivity.user_name from the stored account JSON, and a
 * completed voucher request rebuilds the pager and its listeners.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.favourite.MyFavouriteFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import me.relex.circleindicator.CircleIndicator
import org.json.JSONObject
import java.util.Vector

class BillsMenuFragment : Fragment(),
    ServiceCallBack {

    private var mPagerAdapter: PagerAdapter? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var mView: View
    var jsonResult: String = ""
    var indicator: CircleIndicator? = null
    lateinit var img_home: ImageView
    lateinit var mContext: Context
    var _serviceCategoryType = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_bills_menu, container, false)
        // Read before initView so the value is ready when the adapter creates page 1; it stays an
        // empty string when the argument is absent.
        if (arguments?.getString(AppConstants.serviceCategoryType) != null) {
            _serviceCategoryType =
                arguments?.getString(AppConstants.serviceCategoryType)!!
        }
        initView()
        return mView
    }

    fun initView() {

        (requireActivity().findViewById(R.id.toolbarBackBtn) as ImageView).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        viewPager = mView.findViewById(R.id.viewPager)
        indicator = mView.findViewById(R.id.indicator)
        tabLayout = mView.findViewById(R.id.tabLayout)
        viewPager = mView.findViewById(R.id.viewPager)
        // ViewPager treats a limit below 1 as 1, so the page next to the current one is still
        // created and kept.
        viewPager.offscreenPageLimit = 0

        tabLayoutSetup()

        img_home = requireActivity().findViewById(R.id.img_home)
        // Shown here and hidden in onDestroyView, so the icon is visible only while this fragment
        // has a view.
        img_home.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        try {
            // If the JSON is missing or has no username key, the exception is printed and
            // user_name keeps its earlier value.
            val jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
            BaseActivity.user_name = jsonObject.getString("username")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        img_home.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Runs from initView and again after a voucher response. Each step therefore removes the
     * listener left by the previous run before adding a new one; otherwise tab and page events
     * would fire duplicate handlers.
     */
    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        pageChangeListener?.let { viewPager!!.removeOnPageChangeListener(it) }
        // This listener moves the tab selection when the user swipes the pager; the tab listener
        // below does the reverse.
        pageChangeListener = TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        viewPager!!.addOnPageChangeListener(pageChangeListener!!)
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                // Positions 0 and 1 select the matching page, and any other position falls back to
                // page 0. A tab at position 2 would first set page 2 in the line above and then be
                // moved back to 0.
                when (tab.position) {
                    0 -> {
                        viewPager.currentItem = 0
                    }
                    1 -> {
                        viewPager.currentItem = 1
                    }
                    else -> {
                        viewPager.currentItem = 0
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener!!)
    }

    private fun initialisePaging() {
        mPagerAdapter = null
        // The order of this list fixes the page order: index 0 is the account selection page and
        // index 1 is the favourites page.
        val fragments = Vector<Fragment>()
        fragments.add(
            SelectAccountPayBillsFragmentView()
        )
        fragments.add(MyFavouriteFragment())
        val activity: Activity = requireActivity()
        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments, activity)
        viewPager!!.adapter = mPagerAdapter
        // Linked after the adapter is set, so the dot indicator reflects the two pages.
        indicator!!.setViewPager(viewPager)
    }

    /**
     * Serves the listed fragments by position and attaches each one's arguments when the pager
     * asks for it. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed
     * and the other stays started.
     */
    inner class ScreenSlidePagerAdapter(
        fm: FragmentManager,
        fragments: List<Fragment>,
        val mActivity: Activity
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragments: List<Fragment>
        /**
         * FragmentPagerAdapter calls getItem only when the manager has no fragment for that
         * position yet, so arguments are set once per created page. Page 0 gets the voucher key
         * with the value OnClick, and every other position gets the category type.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    val bundle = Bundle()
                    bundle.putString(AppConstants.KEY_MY_VOUCHER_FRAGMENT, "OnClick")
                    fragments[position].arguments = bundle
                    fragments[position]
                }
                else -> {
                    val bundle = Bundle()
                    bundle.putString(AppConstants.serviceCategoryType, _serviceCategoryType)
                    fragments[position].arguments = bundle
                    fragments[position]
                }
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }

        init {
            this.fragments = fragments
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GET_VOUCHER) {
            // Cleared first so a response that fails to parse leaves an empty string rather than
            // the previous result.
            jsonResult = ""
            try {
                val jsonReq = JSONObject(result.toString())
                jsonResult = jsonReq.toString()
                // Rebuilds the pager adapter and reattaches the tab and page listeners.
                tabLayoutSetup()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancelled and failed requests are ignored, so the current pages stay as they are.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}
    override fun onError(errorMessage: String, apiNumber: Int) {}
}
